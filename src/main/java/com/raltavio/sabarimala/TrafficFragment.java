/*
 * Fetches road traffic entries from a web service and shows them as an expandable list, with one
 * group per route and each group's rows pairing a location with its traffic status. onCreateView
 * starts the GetTraffic task only when StatusChecker reports a network. Otherwise it shows a toast
 * and the list stays empty. GetTraffic.onPreExecute builds the headers and empty lists on the UI
 * thread, and doInBackground fills them on a worker thread. onPostExecute then hands them to
 * TrafficListAdapter, so these fields are shared across the task's three steps in that order.
 */
package com.raltavio.sabarimala;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.raltavio.sabarimala.data.ServiceHandler;
import com.raltavio.sabarimala.data.StatusChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficFragment extends Fragment {

	ExpandableListView expListView;
	TrafficListAdapter listAdapter;

	/**
	 * Group titles in display order; indexes 0, 1 and 2 pair with route ids "1", "2" and "3" and
	 * are also the keys of both child maps.
	 */
	List<String> trafficHeader;
	/**
	 * childLocation and childStatus hold parallel lists per header, so the nth location and the
	 * nth status of a group come from the same JSON entry.
	 */
	HashMap<String, List<String>> childLocation;
	HashMap<String, List<String>> childStatus;

	String url;
	JSONArray trafficJson = null;

	List<String> route1Location;
	List<String> route1Status;

	List<String> route2Location;
	List<String> route2Status;

	List<String> route3Location;
	List<String> route3Status;

	public TrafficFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_traffic, container,
				false);

		expListView = (ExpandableListView) rootView
				.findViewById(R.id.traffic_list);

		// Read here on the UI thread before the task starts, because doInBackground only reads the
		// field.
		url = getResources().getString(R.string.u_traffic);

		StatusChecker statusChecker = new StatusChecker(getActivity());
		if (statusChecker.isNetworkAvailable()) {
			new GetTraffic().execute();
		} else
			Toast.makeText(getActivity(), "Internet not available",
					Toast.LENGTH_LONG).show();

		return rootView;
	}

	public class GetTraffic extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog pDialog;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ServiceHandler sh = new ServiceHandler();
				// A null reply returns false, so no adapter is set and the list stays empty.
				String trafficStr = sh.makeServiceCall(url, 1);

				if (trafficStr != null) {
					JSONObject jsonObj = new JSONObject(trafficStr);
					trafficJson = jsonObj.getJSONArray("traffic");

					for (int i = 0; i < trafficJson.length(); i++) {
						JSONObject c = trafficJson.getJSONObject(i);
						String location = c.getString("location");
						String routeId = c.getString("routeid");
						String status = c.getString("trafficstatus");

						// Route ids are compared as strings; an entry with any other id, for
						// example "4", is parsed but dropped.
						if (routeId.equals("1")) {
							route1Location.add(location);
							route1Status.add(status);
						} else if (routeId.equals("2")) {
							route2Location.add(location);
							route2Status.add(status);
						} else if (routeId.equals("3")) {
							route3Location.add(location);
							route3Status.add(status);
						}
					}

					childLocation.put(trafficHeader.get(0), route1Location);
					childStatus.put(trafficHeader.get(0), route1Status);

					childLocation.put(trafficHeader.get(1), route2Location);
					childStatus.put(trafficHeader.get(1), route2Status);

					childLocation.put(trafficHeader.get(2), route3Location);
					childStatus.put(trafficHeader.get(2), route3Status);

					return true;
				} else
					return false;

			} catch (Exception e) {
				// A missing key or malformed reply lands here; lists filled part way are never
				// shown, because a false result skips the adapter.
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A screen left or recreated meanwhile has nothing left to show the result on.
			if (!isAdded())
				return;
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (result) {
				listAdapter = new TrafficListAdapter(getActivity(),
						trafficHeader, childLocation, childStatus);

				// setting list adapter
				expListView.setAdapter(listAdapter);

				// Opens the first route when the list appears.
				expListView.expandGroup(0);

				expListView
						.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

							@Override
							public void onGroupExpand(int groupPosition) {
								int len = listAdapter.getGroupCount();

								// Collapsing every other group keeps at most one route open:
								// expanding group 2 collapses groups 0 and 1.
								for (int i = 0; i < len; i++) {
									if (i != groupPosition) {
										expListView.collapseGroup(i);
									}
								}
							}
						});
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage("Checking traffic status...");
			pDialog.show();

			// Fresh lists are made on each run before doInBackground starts, so it can add without
			// null checks and never appends to an earlier run's data.
			trafficHeader = new ArrayList<String>();
			trafficHeader.add("Pathanamthitta - Erumeli - Pamba:");
			trafficHeader.add("Laha - Pamba:");
			trafficHeader.add("KK Road:");

			childLocation = new HashMap<String, List<String>>();
			childStatus = new HashMap<String, List<String>>();

			route1Location = new ArrayList<String>();
			route1Status = new ArrayList<String>();

			route2Location = new ArrayList<String>();
			route2Status = new ArrayList<String>();

			route3Location = new ArrayList<String>();
			route3Status = new ArrayList<String>();
		}

	}

}
