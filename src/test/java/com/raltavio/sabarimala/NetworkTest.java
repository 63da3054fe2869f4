/*
 * Robolectric tests for the app's network paths. A connectivity broadcast must start the Updater
 * service only while an active network is reported, and an Updater run directly must leave
 * preferences and notifications as they were. ServiceHandler is run against StandInServer on local
 * port 8765. Screens supplies the network switch and the main-looper draining used between steps.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.raltavio.sabarimala.data.ServiceHandler;
import com.raltavio.sabarimala.data.Updater;
import com.raltavio.sabarimala.location.DirectionJsonParser;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The background update, and ServiceHandler against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void connectivityChangeStartsUpdaterOnlyWithNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		// No active network info is set, which the app's receiver should treat as offline.
		Screens.setOnline(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast receivers run on the main looper, so it must be drained before asking whether
		// a service was started.
		Screens.idle();
		assertNull(shadowOf(app).getNextStartedService());

		Screens.setOnline(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle();
		// The first check found no intent, so the intent seen here is the one the online broadcast
		// produced.
		assertEquals(Updater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void updaterWithHiddenUrlsChangesNothing() {
		HomeActivity home = Screens.home();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// A snapshot of every preference, taken before the service runs, to compare with
		// afterwards.
		Map<String, ?> before = new HashMap<String, Object>(prefs.getAll());
		// handleIntent runs the service's work on this thread, so nothing needs idling before the
		// checks.
		Robolectric.buildIntentService(Updater.class, new Intent(home, Updater.class)).create().handleIntent();
		assertEquals(before, prefs.getAll());
		// Zero notifications posted: the run reported nothing to the user.
		assertEquals(0, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void getWithParamsAgainstStandInServer() throws Exception {
		// The server binds port 8765, and the finally block stops it even when an assertion fails,
		// so the port is free for the next run.
		HttpServer server = StandInServer.start(8765);
		try {
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> params = Arrays.<NameValuePair>asList(
					new BasicNameValuePair("origin", "9.416536,77.067021"),
					new BasicNameValuePair("destination", "9.443794,76.941599"));
			// The resource string must resolve to a path on this local server for the call to
			// succeed.
			String traffic = sh.makeServiceCall(RuntimeEnvironment.getApplication().getString(R.string.u_traffic), 1, params);
			assertEquals(6, new JSONObject(traffic).getJSONArray("traffic").length());

			// DirectionJsonParser turns the directions reply into a list of points, checked below
			// against the requested origin and destination.
			List<LatLng> line = new DirectionJsonParser().parse(new JSONObject(
					sh.makeServiceCall("http://localhost:8765/maps/api/directions/json", 1, params)));
			assertTrue(line.size() > 2);
			LatLng first = line.get(0), last = line.get(line.size() - 1);
			assertEquals(9.416536, first.latitude, 1e-5);
			assertEquals(77.067021, first.longitude, 1e-5);
			assertEquals(9.443794, last.latitude, 1e-5);
			assertEquals(76.941599, last.longitude, 1e-5);
			// The expression is the 2D cross product of p minus first and last minus first, which
			// is zero when p lies on the line. The line is about 0.128 degrees long, so the 2e-6
			// tolerance allows roughly 1.6e-5 degrees of sideways drift.
			for (LatLng p : line) // every point lies on the straight line between the two
				assertEquals(0, (p.latitude - first.latitude) * (last.longitude - first.longitude)
						- (p.longitude - first.longitude) * (last.latitude - first.latitude), 2e-6);

			// Nothing listens on port 1, so the connection fails, and makeServiceCall reports that
			// as null rather than throwing.
			assertNull(sh.makeServiceCall("http://localhost:1/traffic", 1, params));
		} finally {
			// Stops at once, with no grace period.
			server.stop(0);
		}
	}
}
