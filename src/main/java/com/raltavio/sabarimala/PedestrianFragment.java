/*
 * onCreate registers a location callback and fixes the two endpoints; onActivityCreated ensures a
 * child SupportMapFragment exists. On the first resume, onResume takes that fragment's map, adds
 * the endpoint markers and starts GetPolyPoints with a walking-directions request. GetPolyPoints
 * downloads the response through downloadUrl in the background and, back on the UI thread, parses
 * it with DirectionJsonParser into points drawn as a red polyline. Location updates run from
 * onResume to onPause, and map stays null until the first onResume, so a fix handled before then
 * throws inside the callback and is caught there.
 */
package com.raltavio.sabarimala;

import android.app.Activity;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raltavio.sabarimala.data.StatusChecker;
import com.raltavio.sabarimala.location.DirectionJsonParser;
import com.raltavio.sabarimala.location.FusedLocationListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows a walking route from Pamba to Azhutha on a Google map, plus a marker for the device
 * location.
 */
public class PedestrianFragment extends Fragment {

	private Polyline walkingRoute = null;
	private LatLng pamba, azhutha, myLocation;
	FusedLocationListener locationListener;
	private GoogleMap map;
	/**
	 * The only marker that is removed and re-added; the endpoint markers stay for the fragment's
	 * life.
	 */
	Marker locationMarker;
	private SupportMapFragment fragment;


	public PedestrianFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		locationListener = new FusedLocationListener(getActivity());
		locationListener.setOnFusedLocationListener(new FusedLocationListener.OnFusedLocationListener() {

			@Override
			public void onReceiveLocation(Location location) {
				try {
					myLocation = new LatLng(location.getLatitude(), location.getLongitude());
					// Removing the previous marker keeps at most one location marker on the map.
					if(locationMarker != null){
						locationMarker.remove();
					}
					locationMarker = map.addMarker(new MarkerOptions().position(myLocation).title("My Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_rounded_blue)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// These endpoints feed the markers, the first camera move and the request's origin and
		// destination.
		azhutha = new LatLng(9.443794,76.941599 );
		pamba = new LatLng(9.416536, 77.067021);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_pedestrian, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		FragmentManager fm = getChildFragmentManager();

		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_pedestrian);
		// After recreation the child manager already holds the map fragment, so a new one is added
		// only on first creation.
		if (fragment == null) {
			fragment= SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_pedestrian, fragment).commit();
		}


	}

	@Override
	public void onPause() {
		// Paired with start in onResume, so location updates flow only while the fragment is
		// resumed.
		locationListener.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		locationListener.start();
		super.onResume();
		// The null check makes this setup run once per fragment instance; later resumes keep the
		// markers and route already added. Any exception in the setup is swallowed.
		if (map == null) {

			map = fragment.getMap();

			try {
				map.getUiSettings().setZoomControlsEnabled(true);
				map.getUiSettings().setZoomGesturesEnabled(true);
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(pamba, 10));
				map.addMarker(new MarkerOptions().position(azhutha).title("Azhutha").icon(BitmapDescriptorFactory.defaultMarker()));
				map.addMarker(new MarkerOptions().position(pamba).title("Pamba").icon(BitmapDescriptorFactory.defaultMarker()));
				// Each written as "lat,lng".
				String destination = azhutha.latitude + ","+azhutha.longitude;
				String origin = pamba.latitude + "," + pamba.longitude;
				StringBuilder urlString = new StringBuilder();
				urlString
				.append("http://maps.googleapis.com/maps/api/directions/json?origin="+origin+"&destination="+destination+"&sensor=true&mode=walking");
				// The request is built anyway, but without a network only the toast is shown and
				// no route is drawn.
				if (new StatusChecker(getActivity()).isNetworkAvailable()) {
					new GetPolyPoints().execute(urlString.toString());
				}else {
					Toast.makeText(getActivity(), "Please enable your internet connection!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

		}
	}

	/** A method to download json data from url */
	private String downloadUrl(String strUrl) throws IOException {
		// Starts empty and is never null on return: any failure while connecting or reading is
		// swallowed and whatever was read so far, possibly nothing, is returned.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connecting to url
			urlConnection.connect();
			// Reading data from url
			urlConnection.getResponseCode();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			// readLine strips line breaks, so the lines are joined with no separator, which JSON
			// parsing tolerates.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
		} finally {
			try {
				if (iStream != null)
					iStream.close();
				urlConnection.disconnect();
			} catch (Exception e) {
			}
		}
		return data;
	}

	public class GetPolyPoints extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			try {
				if(result!=null){
					// Runs on the UI thread; a response that is not a JSON object, including an
					// empty one, throws here and shows the retry toast.
					JSONObject json = new JSONObject(result);
					DirectionJsonParser parser = new DirectionJsonParser();
					// Points are added to the line in the order the parser returns them.
					List<LatLng> mDirec = parser.parse(json);
					PolylineOptions line = new PolylineOptions();
					line.width(5f);
					line.color(Color.RED);
					for (LatLng point : mDirec) {
						line.add(point);
					}

					// Each run adds one more polyline; the field keeps only the latest.
					walkingRoute = map.addPolyline(line);

				}else{
					Toast.makeText(getActivity(), "A problem has occured in your device", Toast.LENGTH_SHORT).show();
				}



			} catch (Exception e) {
				// handle exceptions
				e.printStackTrace();
				Toast.makeText(getActivity(), "A problem has occured in your device! Please try again", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String tempResult = null;

			// connecting to url
			try {
				// Only the first URL passed to execute is used.
				tempResult = downloadUrl(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempResult;
		}
	}
}
