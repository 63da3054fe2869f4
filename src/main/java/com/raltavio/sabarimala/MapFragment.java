/*
 * Shows the points of up to three stored routes as markers on a tiled map, filtered by the kind of
 * place the fragment was opened for. onCreateView sets up the map view and starts GetMap. The
 * task's onPreExecute creates the three marker lists, doInBackground reads each route's JSON from
 * default shared preferences and fills the lists, and onPostExecute adds the markers as overlays
 * and centres the map. The lists, map and mapController are fields shared between the fragment and
 * the task, so the lists must exist before doInBackground runs, which AsyncTask ensures by calling
 * onPreExecute first.
 */
package com.raltavio.sabarimala;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltavio.sabarimala.data.DataPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapFragment extends Fragment {
	MapView map;
	IMapController mapController;


	/**
	 * Parsed "Map Details" arrays, one per route; set only inside GetMap.doInBackground.
	 */
	JSONArray route1Details = null;
	JSONArray route2Details = null;
	JSONArray route3Details = null;

	/**
	 * Null until GetMap.onPreExecute runs; filled on the background thread and read in
	 * onPostExecute.
	 */
	List<Marker> route2Markers;
	List<Marker> route1Markers;
	List<Marker> route3Markers;


	// Bundle food value
	private String myBdlValue;
	private Bundle bdl;


	public MapFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This fragment must be created with an arguments Bundle holding "food key".
		bdl = getArguments();

		// GetMap compares this value with "food", "fual", "res" and "route". Any other value
		// leaves every marker list empty. If the key is absent, the comparison throws and the task
		// reports false.
		myBdlValue = bdl.getString("food key");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container,
				false);

		map = (MapView) rootView.findViewById(R.id.map_other);

		// Serves zoom levels 5 to 16 as 256-pixel .jpg tiles, spread over the four listed base
		// addresses.
		map.setTileSource(new XYTileSource("MapQuest", ResourceProxy.string.mapquest_osm,
				5, 16, 256, ".jpg", new String[] {
						"http://otile1.mqcdn.com/tiles/1.0.0/map/",
						"http://otile2.mqcdn.com/tiles/1.0.0/map/",
						"http://otile3.mqcdn.com/tiles/1.0.0/map/",
						"http://otile4.mqcdn.com/tiles/1.0.0/map/" }));
		map.setUseDataConnection(true);
		map.setBuiltInZoomControls(true);
		map.setMultiTouchControls(true);

		mapController = map.getController();
		// Zoom 10 lies inside the 5 to 16 range the tile source above can serve.
		mapController.setZoom(10);
		
		// Started only after map and mapController are set, because the task builds each Marker on
		// map and centres through mapController.
		new GetMap().execute();
		

		return rootView;

	}

	

	/**
	 * The Boolean parameters are never read; the result is true only when route2 and every route
	 * reached after it parse without any exception.
	 */
	public class GetMap extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... arg0) {

			Boolean b;
			try {
				
				String route1;
				String route2;
				String route3;
				

				// Each key falls back to DataPreferences.NO_ROUTE. If the stored or fallback value
				// is not a JSON object holding "Map Details", the JSONObject constructor or
				// getJSONArray throws and the task reports false.
				route1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(DataPreferences.KEY_ROUTEPOINT1, DataPreferences.NO_ROUTE);
				route2 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(DataPreferences.KEY_ROUTEPOINT2, DataPreferences.NO_ROUTE);
				route3 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(DataPreferences.KEY_ROUTEPOINT3, DataPreferences.NO_ROUTE);

				// route2 gates the others: route1 is read only inside this branch and route3 only
				// inside route1's branch, so a null route2 skips all three routes and the task
				// returns false.
				if(route2 != null){

					JSONObject jsonObj = new JSONObject(route2);
					route2Details = jsonObj.getJSONArray("Map Details");

					for (int i = 0; i < route2Details.length(); i++) {
						JSONObject c = route2Details.getJSONObject(i);

						String locationCategory = c.getString("locationcategory");
						String locationType = c.getString("location_type");
						String placeName = c.getString("place_name");
						// For example, location_type "Hotel" and place_name "Annex" give the title
						// "Hotel  Annex", with two spaces between.
						String locationTypeAndName = locationType + "  " + placeName;

						String lat = c.getString("lat");
						String lng = c.getString("lng");

						// To add marker in list
						GeoPoint g = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lng));
						// A lat or lng that is not numeric makes parseDouble above throw; the task
						// then returns false, so markers already collected are never shown.
						Marker m = new Marker(map);
						m.setPosition(g);
						m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
						m.setTitle(locationTypeAndName);
						// Categories "1", "2" and "3" share the food, fuel and rest icons across
						// all routes; any other category gets this route's own icon.
						switch (locationCategory) {
						case "1":
							m.setIcon(getActivity().getResources().getDrawable(R.drawable.food_map));
							break;
						case "2":
							m.setIcon(getActivity().getResources().getDrawable(R.drawable.fuel_map));
							break;
						case "3":
							m.setIcon(getActivity().getResources().getDrawable(R.drawable.rest_map));
							break;
						default:
							m.setIcon(getActivity().getResources().getDrawable(R.drawable.route_map_2));
							break;
						}
						
						// Filter table: "food" keeps category "1", "fual" keeps "2", "res" keeps
						// "3", and "route" keeps every point. For example, with "fual" a category
						// "2" point is added but a category "1" point is dropped.
						if ((myBdlValue.equals("food")) && locationCategory.equals("1")) {
							route2Markers.add(m);
						} else if ((myBdlValue.equals("fual")) && locationCategory.equals("2")) {
							route2Markers.add(m);
						} else if ((myBdlValue.equals("res")) && locationCategory.equals("3")) {
							route2Markers.add(m);
						} else if(myBdlValue.equals("route")){
							route2Markers.add(m);
						}
					}
					
					

					if (route1 != null) {
						JSONObject jsonObj1 = new JSONObject(route1);
						route1Details = jsonObj1.getJSONArray("Map Details");

						for (int i = 0; i < route1Details.length(); i++) {
							JSONObject c = route1Details.getJSONObject(i);

							String locationCategory = c.getString("locationcategory");
							String locationType = c.getString("location_type");
							String placeName = c.getString("place_name");
							String locationTypeAndName = locationType + "  " + placeName;

							String lat = c.getString("lat");
							String lng = c.getString("lng");

							// To add marker in list
							GeoPoint g = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lng));
							Marker m = new Marker(map);
							m.setPosition(g);
							m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
							m.setTitle(locationTypeAndName);
							switch (locationCategory) {
							case "1":
								m.setIcon(getActivity().getResources().getDrawable(R.drawable.food_map));
								break;
							case "2":
								m.setIcon(getActivity().getResources().getDrawable(R.drawable.fuel_map));
								break;
							case "3":
								m.setIcon(getActivity().getResources().getDrawable(R.drawable.rest_map));
								break;
							default:
								// Only this default icon and the target list differ from the
								// route2 loop above.
								m.setIcon(getActivity().getResources().getDrawable(R.drawable.route_map_1));
								break;
							}
							
							if ((myBdlValue.equals("food")) && locationCategory.equals("1")) {
								route1Markers.add(m);
							} else if ((myBdlValue.equals("fual")) && locationCategory.equals("2")) {
								route1Markers.add(m);
							} else if ((myBdlValue.equals("res")) && locationCategory.equals("3")) {
								route1Markers.add(m);
							} else if(myBdlValue.equals("route")){
								route1Markers.add(m);
							}
						}
						
						

						if (route3 != null) {

							JSONObject jsonObj2 = new JSONObject(route3);
							route3Details = jsonObj2.getJSONArray("Map Details");

							for (int i = 0; i < route3Details.length(); i++) {
								JSONObject c = route3Details.getJSONObject(i);

								String locationCategory = c.getString("locationcategory");
								String locationType = c.getString("location_type");
								String placeName = c.getString("place_name");
								String locationTypeAndName = locationType + "  " + placeName;

								String lat = c.getString("lat");
								String lng = c.getString("lng");

								// To add marker in list
								GeoPoint g = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lng));
								Marker m = new Marker(map);
								m.setPosition(g);
								m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
								m.setTitle(locationTypeAndName);
								switch (locationCategory) {
								case "1":
									m.setIcon(getActivity().getResources().getDrawable(R.drawable.food_map));
									break;
								case "2":
									m.setIcon(getActivity().getResources().getDrawable(R.drawable.fuel_map));
									break;
								case "3":
									m.setIcon(getActivity().getResources().getDrawable(R.drawable.rest_map));
									break;
								default:
									// route_3 marks this route's points that have no shared
									// category.
									m.setIcon(getActivity().getResources().getDrawable(R.drawable.route_3));
									break;
								}
								
								if ((myBdlValue.equals("food")) && locationCategory.equals("1")) {
									route3Markers.add(m);
								} else if ((myBdlValue.equals("fual")) && locationCategory.equals("2")) {
									route3Markers.add(m);
								} else if ((myBdlValue.equals("res")) && locationCategory.equals("3")) {
									route3Markers.add(m);
								} else if(myBdlValue.equals("route")){
									route3Markers.add(m);
								}
							}
							
							
						}

					}

					// Reached only when route2 parsed; route1 or route3 being null still gives
					// true with their lists left empty.
					return true;

				}else{
					b = false;
				}

			} catch (Exception e) {
				// Every parse or lookup exception in any route lands here, so one bad entry fails
				// the whole task.
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On false nothing is added and the map is neither filled nor centred.
			if (result) {
				
				for (int i = 0; i < route2Markers.size(); i++) {
					// Overlays are drawn in list order, so route1 and route3 markers, added later,
					// are drawn over route2 markers.
					map.getOverlays().add(route2Markers.get(i));
				}
				map.invalidate();
				
				for (int i = 0; i < route1Markers.size(); i++) {
					map.getOverlays().add(route1Markers.get(i));
				}
				
				map.invalidate();
				
				for (int i = 0; i < route3Markers.size(); i++) {
					map.getOverlays().add(route3Markers.get(i));
				}

				map.invalidate();
				
				// The same fixed centre is used for every filter value, wherever the markers lie.
				GeoPoint	centreLocation = new GeoPoint(9.2647582, 76.7870414);
				mapController.setCenter(centreLocation);
				
				map.invalidate();
				
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so each execute starts with empty
			// lists; without this the first add would throw NullPointerException.
			route1Markers = new ArrayList<Marker>();
			route2Markers = new ArrayList<Marker>();
			route3Markers = new ArrayList<Marker>();

		}

	}

	

}
