/*
 * Fetches a parking status list from a service and shows each area in a list row coloured by its
 * status. onCreateView resolves the URL and starts GetParkingStatus only when the network check
 * passes. The task shows a progress dialog that cannot be cancelled, fills two parallel lists of
 * area and status in the background, and on success hands them to ParkingAdapter. The two lists
 * are fields reset in onPreExecute and must stay the same length, because the adapter reads both
 * at the same position.
 */
package com.raltavio.sabarimala;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavio.sabarimala.data.DataPreferences;
import com.raltavio.sabarimala.data.ServiceHandler;
import com.raltavio.sabarimala.data.StatusChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingFragment extends Fragment {

	/**
	 * Set in onCreateView before the task starts; doInBackground reads it on the background
	 * thread.
	 */
	private String URL;
	ListView mParkingList;
	JSONArray mParking = null;

	/**
	 * Parallel lists: index i of each holds the area and status of the same JSON entry.
	 */
	List<String> mListParking;
	List<String> mListStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must be resolved before execute below, because doInBackground reads URL.
		URL = DataPreferences.parse(getResources().getString(
				R.string.u_park));

		View rootView = inflater.inflate(R.layout.fragment_parking, container,
				false);
		mParkingList = (ListView) rootView.findViewById(R.id.parking_list);

		if (new StatusChecker(getActivity()).isNetworkAvailable()) {
			new GetParkingStatus(getActivity()).execute();
		} else {
			// Without a network the task never runs, so the list keeps no adapter and stays empty.
			Toast.makeText(getActivity(), "Internet not available",
					Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	public class GetParkingStatus extends AsyncTask<String, Void, Boolean> {

		ProgressDialog pDialog;
		Context context;

		public GetParkingStatus(Context c) {
			this.context = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mListParking = new ArrayList<String>();
			mListStatus = new ArrayList<String>();

			// The dialog can't be dismissed by back or an outside touch; only onPostExecute closes
			// it.
			pDialog = new ProgressDialog(context);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage(getResources().getString(R.string.ParkDialog));
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			Boolean b;
			// Making a request to url and getting response
			String parking = sh
					.makeServiceCall(URL, 1);

			// A null response skips parsing and reports false, which shows the error toast.
			if (parking != null) {
				try {
					JSONObject jsonObj = new JSONObject(parking);
					// Getting JSON Array node
					mParking = jsonObj.getJSONArray("parking");

					for (int i = 0; i < mParking.length(); i++) {
						JSONObject jobj = mParking.getJSONObject(i);

						// Both keys are required; a missing one throws JSONException, and entries
						// added before it stay in the lists but are never shown because the result
						// is false.
						String place = jobj.getString("area");
						String status = jobj.getString("status");

						// Adding area and status to the lists
						mListParking.add(place);
						mListStatus.add(status);

					}
					b = true;
				} catch (JSONException e) {
					e.printStackTrace();
					b = false;
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
				}
			} else {
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A screen left or recreated meanwhile has nothing left to show the result on.
			if (!isAdded())
				return;
			pDialog.dismiss();

			if (result) {
				// The adapter keeps references to the field lists themselves, so both must not
				// change while it is attached.
				mParkingList.setAdapter(new ParkingAdapter(context,
						mListParking, mListStatus));
			} else {
				Toast.makeText(context, "something went wrong",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	public class ParkingAdapter extends BaseAdapter {

		Context context;
		List<String> place;
		List<String> status;

		private LayoutInflater inflater = null;

		/**
		 * Compared case-insensitively with each status in getView to pick a row colour.
		 */
		private String AVAILABLE = "Available";
		private String FILLING_FAST = "Filling Fast";
		private String NOT_AVAILABLE = "Not available";

		public ParkingAdapter(Context context, List<String> place,
				List<String> status) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.place = place;
			this.status = status;
		}

		@Override
		public int getCount() {
			return place.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the area or status at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolderParking holder = null;

			// A new row is inflated only when no recycled view is given; the holder stored as its
			// tag lets recycled rows skip findViewById.
			if (convertView == null) {

				view = inflater.inflate(R.layout.parking_list_item, parent, false);
				holder = new ViewHolderParking();

				holder.mParking = (TextView) view.findViewById(R.id.pPlace);
				holder.mStatus = (TextView) view.findViewById(R.id.pStatus);

				view.setTag(holder);
			} else {
				holder = (ViewHolderParking) view.getTag();
			}

			holder.mParking.setText(place.get(position));
			holder.mStatus.setText(status.get(position));

			// "Available" in any case gets the first colour, "Filling Fast" the second, and every
			// other status the third.
			if (status.get(position).equalsIgnoreCase(AVAILABLE)) {
				view.setBackgroundColor(Color.parseColor("#2a8c03"));
			} else if (status.get(position).equalsIgnoreCase(FILLING_FAST)) {
				view.setBackgroundColor(Color.parseColor("#b59717"));
			} else {
				view.setBackgroundColor(Color.parseColor("#c11c27"));
			}

			return view;
		}

	}

	/**
	 * Caches a row's two text views so getView can reuse them.
	 */
	class ViewHolderParking {
		TextView mParking, mStatus;
	}

}
