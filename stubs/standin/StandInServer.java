// Stand-in server for the app's traffic server and the directions service (neither is reachable
// here). It serves the sample traffic status in stubs/standin/traffic.json at /traffic (the
// u_traffic URL) and answers /maps/api/directions/json?origin=lat,lng&destination=lat,lng with
// one route computed from those two points: a straight line, split into two steps, each step's
// points in the encoded-polyline format. The directions host reaches it through the JVM's
// http.proxyHost/http.proxyPort, so requests may carry an absolute URI; only the path is matched.
// Run from the project root: java stubs/standin/StandInServer.java [port]  (default 8765)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandInServer {

	/** Points along the line; steps hold points 0..2 and 2..4. */
	private static final int SEGMENTS = 4;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/traffic", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				send(ex, 200, new String(Files.readAllBytes(Paths.get("stubs/standin/traffic.json")),
						StandardCharsets.UTF_8));
			}
		});
		server.createContext("/maps/api/directions/json", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body;
				try {
					body = directions(param(ex, "origin"), param(ex, "destination"));
				} catch (RuntimeException e) {
					body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
				}
				send(ex, 200, body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Stand-in server on http://localhost:" + port + "/");
	}

	private static String param(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		throw new IllegalArgumentException("missing " + name);
	}

	/** A straight line from origin to destination ("lat,lng" each), as two steps. */
	static String directions(String origin, String destination) {
		// Origin and destination must be "lat,lng" pairs; the real Directions service also takes
		// addresses and place names, which end in the INVALID_REQUEST reply here.
		String[] o = origin.split(","), d = destination.split(",");
		double lat0 = Double.parseDouble(o[0].trim()), lng0 = Double.parseDouble(o[1].trim());
		double lat1 = Double.parseDouble(d[0].trim()), lng1 = Double.parseDouble(d[1].trim());
		double[][] pts = new double[SEGMENTS + 1][];
		for (int i = 0; i <= SEGMENTS; i++) {
			double f = (double) i / SEGMENTS;
			pts[i] = new double[] { lat0 + (lat1 - lat0) * f, lng0 + (lng1 - lng0) * f };
		}
		int mid = SEGMENTS / 2;
		// One route, one leg and two steps that carry only polyline points; the real service also
		// sends distances, durations, instructions, bounds and an overview polyline.
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":["
				+ step(pts, 0, mid) + "," + step(pts, mid, SEGMENTS) + "]}]}]}";
	}

	private static String step(double[][] pts, int from, int to) {
		StringBuilder enc = new StringBuilder();
		long prevLat = 0, prevLng = 0;
		for (int i = from; i <= to; i++) {
			long lat = Math.round(pts[i][0] * 1e5), lng = Math.round(pts[i][1] * 1e5);
			encode(lat - prevLat, enc);
			encode(lng - prevLng, enc);
			prevLat = lat;
			prevLng = lng;
		}
		// Encoded characters run from '?' to '~'; only the backslash needs escaping in JSON.
		return "{\"polyline\":{\"points\":\"" + enc.toString().replace("\\", "\\\\") + "\"}}";
	}

	/** Encoded-polyline value: zig-zag the delta, then 5-bit chunks, low first, each + 63. */
	private static void encode(long delta, StringBuilder out) {
		long v = delta < 0 ? ~(delta << 1) : delta << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
