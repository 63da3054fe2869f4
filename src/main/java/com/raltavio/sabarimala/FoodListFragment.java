/*
 * Lists places whose category code matches a "food key" fragment argument, along three routes, in
 * an expandable list. onCreate reads the argument, and onCreateView starts a background task that
 * parses three route JSON strings from default shared preferences. The task keeps only entries
 * whose locationcategory matches the code chosen by the argument. Matching place types and names
 * are grouped under three fixed route headers and shown through FoodListAdapter, with only one
 * group expanded at a time. onPreExecute must create the lists before doInBackground fills them.
 */
package com.raltavio.sabarimala;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.raltavio.sabarimala.data.DataPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * A fragment listing places of the selected kind along each route.
 */
public class FoodListFragment extends Fragment {
    ExpandableListView lv;
    List<GeoPoint> route1Markers;
    List<GeoPoint> route2Markers;
    List<GeoPoint> route3Markers;
    /**
     * For each route, the name list holds the location_type and the address list holds the
     * place_name of the same entry at the same index.
     */
    List<String> route1Name;
    List<String> route1Address;
    List<String> route2Name;
    List<String> route2Address;
    List<String> route3Name;
    List<String> route3Address;
    List<String> routeHeader;
    private Bundle bdl;
    /**
     * The selector read from the "food key" argument. "food" keeps code "1", "fual" keeps code "2"
     * and "res" keeps code "3". Any other value keeps nothing, so every group is empty.
     */
    private String myBdlValue;

    /**
     * Both maps are keyed by route header text.
     */
    HashMap<String, List<String>> childName;
    HashMap<String, List<String>> childAddress;

    JSONArray route1Details = null;
    JSONArray route2Details = null;
    JSONArray route3Details = null;

    FoodListAdapter listAdapter;

    public FoodListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been given arguments that contain a "food key" string
        // before onCreate runs.
        bdl = getArguments();
        myBdlValue = bdl.getString("food key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_food_list, container, false);
        lv = (ExpandableListView) rootView.findViewById(R.id.food_list);
        // The list is filled asynchronously, after the view has been returned.
        new GetRoute().execute();
        return rootView;
    }

    public class GetRoute extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and creates fresh lists on each run, so
            // a rerun does not append to older results.
            route1Markers = new ArrayList<>();
            route2Markers = new ArrayList<>();
            route3Markers = new ArrayList<>();
            routeHeader = new ArrayList<>();
            childName = new HashMap<>();
            childAddress = new HashMap<>();
            // Header order fixes group order: route 1 is group 0, route 2 is group 1 and route 3
            // is group 2.
            routeHeader.add("Erumeli - Pamba:");
            routeHeader.add("Laha - Pamba:");
            routeHeader.add("KK Road:");

            route1Name = new ArrayList<>();
            route1Address = new ArrayList<>();
            route2Name = new ArrayList<>();
            route2Address = new ArrayList<>();
            route3Name = new ArrayList<>();
            route3Address = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            try {
                // A missing key reads as a route with no points. All three routes share one try,
                // so a failure in any route returns false and no adapter is set, even if other
                // routes parsed.
                String route1 = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(DataPreferences.KEY_ROUTEPOINT1, DataPreferences.NO_ROUTE);
                String route2 = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(DataPreferences.KEY_ROUTEPOINT2, DataPreferences.NO_ROUTE);
                String route3 = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(DataPreferences.KEY_ROUTEPOINT3, DataPreferences.NO_ROUTE);
                // Routes are parsed in the order 2, 1, 3. Each route writes only its own lists, so
                // this order does not change the result.
                if (route2 != null) {
                    JSONObject jsonObj = new JSONObject(route2);
                    route2Details = jsonObj.getJSONArray("Map Details");
                    for (int i = 0; i < route2Details.length(); i++) {
                        JSONObject c = route2Details.getJSONObject(i);
                        String locationCategory = c.getString("locationcategory");
                        String locationType = c.getString("location_type");
                        String placeName = c.getString("place_name");
                        String lat = c.getString("lat");
                        String lng = c.getString("lng");
                        // lat and lng are read as strings and parsed here. A non-numeric value
                        // throws NumberFormatException, which the catch below turns into a false
                        // result for the whole task.
                        GeoPoint g = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lng));
                        // At most one branch matches an entry, since each pairs a different
                        // selector with a different code. Entries with any other code are skipped.
                        // Example: with myBdlValue "fual", an entry whose locationcategory is "2"
                        // is added and one with "1" is not.
                        if (myBdlValue.equals("food") && locationCategory.equals("1")) {
                            route2Markers.add(g);
                            route2Name.add(locationType);
                            route2Address.add(placeName);
                        } else if (myBdlValue.equals("fual") && locationCategory.equals("2")) {
                            route2Markers.add(g);
                            route2Name.add(locationType);
                            route2Address.add(placeName);
                        } else if (myBdlValue.equals("res") && locationCategory.equals("3")) {
                            route2Markers.add(g);
                            route2Name.add(locationType);
                            route2Address.add(placeName);
                        }
                    }

                }
                if (route1 != null) {
                    JSONObject jsonObj = new JSONObject(route1);
                    route1Details = jsonObj.getJSONArray("Map Details");
                    for (int i = 0; i < route1Details.length(); i++) {
                        JSONObject c = route1Details.getJSONObject(i);
                        String locationCategory = c.getString("locationcategory");
                        String locationType = c.getString("location_type");
                        String placeName = c.getString("place_name");
                        String lat = c.getString("lat");
                        String lng = c.getString("lng");
                        GeoPoint g = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lng));
                        if (myBdlValue.equals("food") && locationCategory.equals("1")) {
                            route1Markers.add(g);
                            route1Name.add(locationType);
                            route1Address.add(placeName);
                        } else if (myBdlValue.equals("fual") && locationCategory.equals("2")) {
                            route1Markers.add(g);
                            route1Name.add(locationType);
                            route1Address.add(placeName);
                        } else if (myBdlValue.equals("res") && locationCategory.equals("3")) {
                            route1Markers.add(g);
                            route1Name.add(locationType);
                            route1Address.add(placeName);
                        }
                    }
                }
                if (route3 != null) {
                    JSONObject jsonObj = new JSONObject(route3);
                    route3Details = jsonObj.getJSONArray("Map Details");
                    for (int i = 0; i < route3Details.length(); i++) {
                        JSONObject c = route3Details.getJSONObject(i);
                        String locationCategory = c.getString("locationcategory");
                        String locationType = c.getString("location_type");
                        String placeName = c.getString("place_name");
                        String lat = c.getString("lat");
                        String lng = c.getString("lng");
                        GeoPoint g = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lng));
                        if (myBdlValue.equals("food") && locationCategory.equals("1")) {
                            route3Markers.add(g);
                            route3Name.add(locationType);
                            route3Address.add(placeName);
                        } else if (myBdlValue.equals("fual") && locationCategory.equals("2")) {
                            route3Markers.add(g);
                            route3Name.add(locationType);
                            route3Address.add(placeName);
                        } else if (myBdlValue.equals("res") && locationCategory.equals("3")) {
                            route3Markers.add(g);
                            route3Name.add(locationType);
                            route3Address.add(placeName);
                        }
                    }
                }

                // Empty lists are still stored, so every route header appears even when none of
                // its entries matched.
                childName.put(routeHeader.get(0), route1Name);
                childAddress.put(routeHeader.get(0), route1Address);
                childName.put(routeHeader.get(1), route2Name);
                childAddress.put(routeHeader.get(1), route2Address);
                childName.put(routeHeader.get(2), route3Name);
                childAddress.put(routeHeader.get(2), route3Address);

                return true;
            } catch (Exception e) {
                // On false, onPostExecute sets no adapter and the list stays empty.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The adapter gets the same header list that keys both maps. Changing a header
                // string after the maps are filled would break those lookups.
                listAdapter = new FoodListAdapter(getActivity(), routeHeader, childName, childAddress);
                lv.setAdapter(listAdapter);
                // The route 1 group opens by default. This happens before the collapse listener is
                // attached, so it collapses nothing.
                lv.expandGroup(0);
                // Keep only one group expanded at a time
                lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Example: expanding group 1 of 3 collapses groups 0 and 2.
                        int len = listAdapter.getGroupCount();
                        for (int i = 0; i < len; i++) {
                            if (i != groupPosition) {
                                lv.collapseGroup(i);
                            }
                        }
                    }
                });
            }

        }
    }
}
