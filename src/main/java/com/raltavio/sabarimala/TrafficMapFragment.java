/*
 * Shows a Google map with the user's current position, five fixed driving routes drawn as lines,
 * and coloured traffic markers from a web service. onResume starts location updates and, on the
 * first successful pass, points the camera and starts PolyPoints. PolyPoints downloads the five
 * Directions replies, draws them, then starts GetTraffic, which parses traffic entries into
 * markers. The progress dialog is shared: PolyPoints opens it, and GetTraffic or a PolyPoints
 * failure closes it. The routesRequested flag keeps this chain from running again unless a step
 * fails, and onPause stops the location listener that onResume starts.
 */
package com.raltavio.sabarimala;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raltavio.sabarimala.data.ServiceHandler;
import com.raltavio.sabarimala.data.StatusChecker;
import com.raltavio.sabarimala.location.DirectionJsonParser;
import com.raltavio.sabarimala.location.FusedLocationListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficMapFragment extends Fragment {

	private SupportMapFragment fragment;
	private GoogleMap map;
	private LatLng centreLocation;
	private LatLng latLng;
	/**
	 * Zero until the first fix arrives; only the location callback writes these.
	 */
	private double lat = 0;
	private double lng = 0;

	FusedLocationListener locationListener;
	Marker locationMarker;

	ProgressDialog pDialog;
	String url;
	JSONArray trafficJson = null;

	List<MarkerOptions> markerList;

	// Set once the routes are asked for; a failed attempt clears it so the next resume tries again.
	private boolean routesRequested = false;

	public TrafficMapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Each fix replaces the previous "My Location" marker, so at most one is on the map. If
		// map is not yet set (it is first assigned in onResume), the exception is caught and that
		// fix is dropped.
		locationListener = new FusedLocationListener(getActivity());
		locationListener
				.setOnFusedLocationListener(new FusedLocationListener.OnFusedLocationListener() {

					@Override
					public void onReceiveLocation(Location loc) {
						try {
							lat = loc.getLatitude();

							lng = loc.getLongitude();

							latLng = new LatLng(lat, lng);

							if (locationMarker != null)
								locationMarker.remove();

							locationMarker = map.addMarker(new MarkerOptions()
									.position(latLng)
									.title("My Location")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.marker_rounded_blue)));

						} catch (Exception e) {
						}

					}
				});

		// Same point as the pamba route end below; the camera centres here at zoom 10.
		centreLocation = new LatLng(9.415927, 77.068118);

		url = getResources().getString(R.string.u_traffic);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_traffic_map,
				container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map lives in a child fragment, which is reused if the child manager already holds
		// one, so a recreated view does not add a second map.
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_traffic);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_traffic, fragment).commit();
		}
	}

	public void onPause() {
		locationListener.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Started on every resume and stopped in onPause, so location updates only arrive while
		// the screen is visible.
		locationListener.start();

		super.onResume();

		// Setup runs once per fragment instance, so routes and markers are not redrawn on every
		// resume, unless the last attempt failed.
		if (!routesRequested) {
			routesRequested = true;
			// Any exception from here on, such as a null map, is swallowed, yet routesRequested
			// stays true, so later resumes skip setup.
			map = fragment.getMap();

			try {
				map.getUiSettings().setZoomControlsEnabled(true);
				map.getUiSettings().setZoomGesturesEnabled(true);

				map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						centreLocation, 10));

				String kottayam = "9.5937652,76.5238677";
				String mundakkayam = "9.536912,76.886594";
				String kumily = "9.618215,77.158136";
				String pamba = "9.415927,77.068118";
				String vandiperiyar = "9.569330,77.086419";
				String pathanamthitta = "9.2647582,76.7870414";

				// Each URL is a Directions API request between two "lat,lng" points; route5 ends
				// at a literal coordinate rather than a named one.
				StringBuilder route1 = new StringBuilder(
						"http://maps.googleapis.com/maps/api/directions/json?");
				route1.append("origin=" + kottayam);
				route1.append("&destination=" + mundakkayam);
				route1.append("&sensor=true");

				StringBuilder route2 = new StringBuilder(
						"http://maps.googleapis.com/maps/api/directions/json?");
				route2.append("origin=" + mundakkayam);
				route2.append("&destination=" + vandiperiyar);
				route2.append("&sensor=true");

				StringBuilder route3 = new StringBuilder(
						"http://maps.googleapis.com/maps/api/directions/json?");
				route3.append("origin=" + mundakkayam);
				route3.append("&destination=" + pamba);
				route3.append("&sensor=true");

				StringBuilder route4 = new StringBuilder(
						"http://maps.googleapis.com/maps/api/directions/json?");
				route4.append("origin=" + vandiperiyar);
				route4.append("&destination=" + kumily);
				route4.append("&sensor=true");

				StringBuilder route5 = new StringBuilder(
						"http://maps.googleapis.com/maps/api/directions/json?");
				route5.append("origin=" + pathanamthitta);
				route5.append("&destination=9.398382,76.992205");
				route5.append("&sensor=true");

				StatusChecker statusChecker = new StatusChecker(getActivity());
				if (statusChecker.isNetworkAvailable()) {
					// Clearing first removes the lines and markers of any earlier attempt before
					// new ones are drawn.
					map.clear();
					PolyPoints drawPoints = new PolyPoints();
					drawPoints.execute(route1.toString(), route2.toString(),
							route3.toString(), route4.toString(),
							route5.toString());
				} else {
					Toast.makeText(getActivity(),
							"Please enable your internet connection!",
							Toast.LENGTH_SHORT).show();
					// Resetting the flag makes the next resume try again once a network is back.
					routesRequested = false;
				}
			} catch (Exception e) {
			}
		}
	}

	public class PolyPoints extends AsyncTask<String, Void, List<String>> {

		@Override
		protected List<String> doInBackground(String... urls) {
			List<String> routeList = new ArrayList<String>();
			try {

				// downloadUrl catches every failure and returns "" instead, so all five entries
				// are normally present and a failed download only shows up when its "" fails to
				// parse in onPostExecute.
				String route1 = downloadUrl(urls[0]);
				String route2 = downloadUrl(urls[1]);
				String route3 = downloadUrl(urls[2]);
				String route4 = downloadUrl(urls[3]);
				String route5 = downloadUrl(urls[4]);
				routeList.add(route1);
				routeList.add(route2);
				routeList.add(route3);
				routeList.add(route4);
				routeList.add(route5);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routeList;
		}

		@Override
		protected void onPostExecute(List<String> result) {

			try {
				// The list is empty only if doInBackground stopped before the adds, for example
				// when fewer than five URLs were passed.
				if (!result.isEmpty()) {
					for (int j = 0; j < result.size(); j++) {
						// A route that fails to parse jumps to the catch below; lines already
						// drawn for earlier routes stay on the map.
						JSONObject json = new JSONObject(result.get(j));
						List<LatLng> mDirec = new DirectionJsonParser()
								.parse(json);
						PolylineOptions line = new PolylineOptions();
						line.width(5);
						line.color(Color.BLACK);
						for (LatLng point : mDirec) {
							line.add(point);
						}
						map.addPolyline(line);
					}
					// Markers are added only after all lines, because GetTraffic starts only once
					// every route has been drawn.
					result.clear();

					// The progress dialog opened in onPreExecute stays up until GetTraffic
					// finishes; its onPostExecute dismisses it. A failure here dismisses it below.
					new GetTraffic().execute();
				} else {
					Toast.makeText(getActivity(),
							"A problem has occured in your device",
							Toast.LENGTH_SHORT).show();
					pDialog.dismiss();
					routesRequested = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						"A problem has occured in your device! Please try again",
						Toast.LENGTH_SHORT).show();
				pDialog.dismiss();
				routesRequested = false;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage(getResources().getString(R.string.TrafficDialog));
			pDialog.show();
		}

	}

	/**
	 * Returns the whole response body with line breaks removed, which still parses as JSON. Any
	 * failure returns "" or whatever was read before it.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.connect();

			urlConnection.getResponseCode();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(
					new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {

		} finally {
			// A stream that was never opened is not closed; the connection is released either way.
			try {
				// The disconnect sits inside the same try, so a null connection after a bad URL
				// raises an exception that is caught here.
				if (iStream != null)
					iStream.close();
				urlConnection.disconnect();
			} catch (Exception e) {
			}
		}
		return data;
	}

	public class GetTraffic extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ServiceHandler sh = new ServiceHandler();
				// Uses the same traffic service URL as TrafficFragment, but it also reads lat and
				// lng to place markers.
				String trafficStr = sh.makeServiceCall(url, 1);

				if (trafficStr != null) {
					JSONObject jsonObj = new JSONObject(trafficStr);
					trafficJson = jsonObj.getJSONArray("traffic");

					for (int i = 0; i < trafficJson.length(); i++) {
						JSONObject c = trafficJson.getJSONObject(i);
						String location = c.getString("location");
						// The value is unused, but getString throws when the key is missing, so an
						// entry without routeid fails the whole task.
						c.getString("routeid");
						String status = c.getString("trafficstatus");
						String lat = c.getString("lat");
						String lng = c.getString("lng");
						MarkerOptions mr = null;
						// Entries with an empty lat or lng are skipped; a non-numeric value makes
						// parseDouble throw and the task returns false with no markers.
						if (lat.length() > 0 && lng.length() > 0) {
							LatLng latlng = new LatLng(Double.parseDouble(lat),
									Double.parseDouble(lng));
							// Status is matched ignoring case: HIGH gives a yellow marker,
							// CONGESTED red and LOW green.
							if (status.equalsIgnoreCase("HIGH")) {
								mr = new MarkerOptions()
										.position(latlng)
										.title(location)
										.snippet(status)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.marker_yellow));
							} else if (status.equalsIgnoreCase("CONGESTED")) {
								mr = new MarkerOptions()
										.position(latlng)
										.title(location)
										.snippet(status)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.marker_red));
							} else if (status.equalsIgnoreCase("LOW")) {
								mr = new MarkerOptions()
										.position(latlng)
										.title(location)
										.snippet(status)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.marker_green));
							}
							// A status outside the three gets no marker.
							if (mr != null)
								markerList.add(mr);
						}
					}

					return true;
				} else
					return false;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is closed whether or not parsing succeeded, which ends the wait started
			// by PolyPoints.
			if (pDialog.isShowing())
				pDialog.dismiss();
			try {
				if (result) {
					// Markers are added here on the UI thread, because doInBackground only builds
					// the options.
					for (MarkerOptions mo : markerList) {
						map.addMarker(mo);
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A fresh list per run, so markers from an earlier run are not added twice.
			markerList = new ArrayList<MarkerOptions>();
		}
	}
}
