/*
 * Shows the morning and evening pooja timetable for a date in an expandable list. On view creation
 * it builds today's date as year-month-day. When a network is available it runs GetPoojaDate,
 * which posts that date to the service, caches the JSON reply in the default shared preferences
 * and then starts GetPooja. Offline it runs GetPooja directly on whatever was cached before.
 * GetPooja rebuilds the shared header, name and time fields from the fixed keys in nmMorning and
 * nmEvening, then hands them to PoojaListAdapter. The hosting activity must implement OnSetDate,
 * and it is told which date is shown, or a fallback string when a fetch fails and the dialog is
 * closed.
 */
package com.raltavio.sabarimala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavio.sabarimala.data.DataPreferences;
import com.raltavio.sabarimala.data.ServiceHandler;
import com.raltavio.sabarimala.data.StatusChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PoojaFragment extends Fragment {

	List<String> poojaHeader;
	HashMap<String, List<String>> childName;
	HashMap<String, List<String>> childTime;
	PoojaListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> morningName;
	List<String> eveningName;
	List<String> morningTime;
	List<String> eveningTime;
	String url;
	OnSetDate setDate;
	TextView empty;
	/**
	 * The key order here does two jobs: it gives the lookup keys inside the "Morning Pooja" JSON
	 * object and the row labels, so morningTime lines up index by index with morningName.
	 */
	String[] nmMorning = new String[] { "Opening", "NirmalyaDarshanam",
			"GanapatiHomam", "Neyyabhishekam", "UshaPooja", "Kalabhabhishekam",
			"UchaPooja", "Closing", "PadiPooja" };
	String[] nmEvening = new String[] { "Opening", "Deeparadhana",
			"Pushpabhishekam", "AthazhaPooja", "Harivarasanam", "Closing",
			"PadiPooja" };
	// Morning pooja times
	JSONArray morningPooja = null;
	// Evening pooja times
	JSONArray eveningPooja = null;

	public PoojaFragment() {
		// required empty constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// get pooja date url
		url = DataPreferences.parse(getResources().getString(R.string.u_pooja));

		View rootView = inflater.inflate(R.layout.fragment_pooja, container,
				false);
		// get current date
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Calendar months are zero-based, hence the +1, and nothing is zero-padded: month index 2
		// and day 5 give "...-3-5".
		String datePooja = "" + year + "-" + (month + 1) + "-" + day;

		expListView = (ExpandableListView) rootView
				.findViewById(R.id.list_pooja);

		empty = (TextView) rootView.findViewById(android.R.id.empty);
		// The empty view is hidden from the start, so a failed load leaves a blank area or the
		// dialog rather than an empty message.
		empty.setVisibility(View.GONE);

		// Online, the date is fetched first and the result is parsed afterwards. Offline, only the
		// last cached reply is parsed, and with no cache GetPooja returns false and shows nothing.
		if (new StatusChecker(getActivity()).isNetworkAvailable()) {
			new GetPoojaDate(getActivity(), datePooja).execute();
		} else {
			new GetPooja(getActivity()).execute();
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement OnSetDate; otherwise a ClassCastException is thrown, so this
		// fragment cannot be attached to any other activity.
		if (activity instanceof OnSetDate) {
			setDate = (OnSetDate) activity;
		} else {
			throw new ClassCastException();
		}

	}

	/**
	 * Reloads the timetable for another date. The list is hidden during the fetch and made visible
	 * again by GetPooja on success. Offline, only a toast appears, and the list and cache stay as
	 * they were.
	 */
	public void startPooja(String date) {

		if (new StatusChecker(getActivity()).isNetworkAvailable()) {
			new GetPoojaDate(getActivity(), date).execute();
			if (expListView.isShown()) {
				expListView.setVisibility(View.GONE);
			}

		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.poojaToast),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * msg is the requested date, shown in parentheses. The dialog cannot be cancelled, so OK is
	 * the only way out, and it reports the poojaDate resource string to the host instead of a
	 * date.
	 */
	private void noPoojaShow(String msg) {
		AlertDialog.Builder errorDialogpooja = new AlertDialog.Builder(
				getActivity());
		errorDialogpooja.setTitle(getResources().getString(
				R.string.poojaNoDialogTitle));
		errorDialogpooja.setMessage(getResources().getString(
				R.string.poojaNoDialogMsg)
				+ "(" + msg + ")");
		errorDialogpooja.setIcon(R.drawable.ic_launcher);
		errorDialogpooja.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						setDate.onSetDate(getResources().getString(
								R.string.poojaDate));
					}
				});
		AlertDialog errorAlert = errorDialogpooja.create();
		errorAlert.show();
	}

	/**
	 * This is the online half of the flow: it blocks the screen with a progress dialog, posts the
	 * date, caches the reply and chains into GetPooja only on success.
	 */
	public class GetPoojaDate extends AsyncTask<Boolean, Void, Boolean> {

		// Context
		Context context;
		String date = "";
		ProgressDialog pDialog;

		public GetPoojaDate(Context c, String date) {
			this.context = c;
			this.date = date;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancellable by back or by an outside touch, so the user waits
			// until onPostExecute dismisses it.
			pDialog = new ProgressDialog(context);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage(getResources().getString(R.string.poojaDialog)
					+ "...");
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... arg) {
			Boolean b = false;

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The date goes out as the "date" parameter. The url field is set in onCreateView,
				// so this task relies on that method having run.
				params.add(new BasicNameValuePair("date", date));

				/**
				 * Fetching the pooja time
				 */
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response
				String poojaMorning = sh.makeServiceCall(url, 1, params);

				// A reply counts as a timetable only if it is non-null, longer than 20 characters
				// and contains no "null". Anything else, or any exception, yields false, and the
				// previously cached reply is left untouched. The reply is committed before
				// returning so that GetPooja can read it.
				if (poojaMorning != null && poojaMorning.length() > 20
						&& !poojaMorning.contains("null")) {
					PreferenceManager
							.getDefaultSharedPreferences(getActivity()).edit()
							.putString(DataPreferences.KEY_POOJA_TIME_MORNING,
									poojaMorning).commit();
					b = true;
				} else
					b = false;

			} catch (Exception e) {
				b = false;
			}

			return b;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// The date is stored under "poojaDate" only on success, so GetPooja reports the
				// date of the data it actually parses.
				if (result) {
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().putString("poojaDate", date).commit();
					new GetPooja(context).execute();
				} else {
					noPoojaShow(date);
				}
			} catch (Exception c) {
				c.printStackTrace();
			}
		}
	}

	/**
	 * This is the parsing half of the flow: it reads only the cached JSON and never touches the
	 * network.
	 */
	public class GetPooja extends AsyncTask<Boolean, Void, Boolean> {

		// Context
		Context context;

		public GetPooja(Context c) {
			this.context = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Fresh collections are made on every run, so a reload replaces the previous lists
			// instead of appending to them. These are the fields the adapter receives in
			// onPostExecute.
			poojaHeader = new ArrayList<String>();
			childName = new HashMap<String, List<String>>();
			childTime = new HashMap<String, List<String>>();
			// Header order matters: index 0 is morning and index 1 is evening. They serve as the
			// map keys below, and group 0 is the one expanded by default.
			poojaHeader.add(getResources()
					.getString(R.string.poojaMorning));
			poojaHeader
					.add(getResources().getString(R.string.poojaEvening));

			morningTime = new ArrayList<String>();
			eveningTime = new ArrayList<String>();

			morningName = new ArrayList<String>();		
			for (int i = 0; i < nmMorning.length; i++) {
				morningName.add(nmMorning[i]);
			}
			eveningName = new ArrayList<String>();		
			for (int i = 0; i < nmEvening.length; i++) {
				eveningName.add(nmEvening[i]);
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... arg) {
			Boolean b = false;

			try {
				// parsing the cached json data

				String poojaMstr = PreferenceManager
						.getDefaultSharedPreferences(context).getString(
								DataPreferences.KEY_POOJA_TIME_MORNING, "");
				// An empty default means nothing was ever cached, which gives false and no list.
				if (!poojaMstr.equals("")) {
					JSONObject jsonObj = new JSONObject(poojaMstr);
					// Getting morning pooja times
					morningPooja = jsonObj.getJSONArray("Morning Pooja");
					// Only the first element of each array is read. Every key from the name arrays
					// must be present, because getString throws on a missing key and the catch
					// turns that into false.
					JSONObject c1 = morningPooja.getJSONObject(0);

					for (int i = 0; i < nmMorning.length; i++) {
						String mTime = c1.getString(nmMorning[i]);
						morningTime.add(mTime);
					}

					// Getting evening pooja times
					eveningPooja = jsonObj.getJSONArray("Evening Pooja");
					JSONObject c2 = eveningPooja.getJSONObject(0);

					for (int i = 0; i < nmEvening.length; i++) {
						String eTime = c2.getString(nmEvening[i]);
						eveningTime.add(eTime);
					}
					// The maps are filled only after both arrays have parsed fully, so a failure
					// part-way never reaches the adapter.
					childName.put(poojaHeader.get(0), morningName);
					childTime.put(poojaHeader.get(0), morningTime);
					childName.put(poojaHeader.get(1), eveningName);
					childTime.put(poojaHeader.get(1), eveningTime);
					b = true;
				} else {
					b = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				try {
					listAdapter = new PoojaListAdapter(context, poojaHeader,
							childName, childTime);
					if (!expListView.isShown()) {
						expListView.setVisibility(View.VISIBLE);
					}
					expListView.setAdapter(listAdapter);

					// The morning group opens by default.
					expListView.expandGroup(0);

					// Reports the last successfully fetched date, or the poojaDate resource if
					// none was ever stored. An offline start therefore shows the date of the
					// cached data, not today.
					setDate.onSetDate(PreferenceManager
							.getDefaultSharedPreferences(context).getString(
									"poojaDate",
									getResources().getString(
											R.string.poojaDate)));

					expListView
							.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								@Override
								public boolean onGroupClick(
										ExpandableListView parent, View v,
										int groupPosition, long id) {
									// Returning false leaves expand and collapse to the default
									// handling.
									return false;
								}
							});

					// Listview Group expanded listener
					expListView
							.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

								@Override
								public void onGroupExpand(int groupPosition) {
									// Makes the list an accordion: expanding evening (1) collapses
									// morning (0), so at most one group is open.
									int len = listAdapter.getGroupCount();
									for (int i = 0; i < len; i++) {
										if (i != groupPosition) {
											expListView.collapseGroup(i);
										}
									}
								}
							});

					// Listview Group collasped listener
					expListView
							.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

								@Override
								public void onGroupCollapse(int groupPosition) {

								}
							});

					// Listview on child click listener
					expListView
							.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

								@Override
								public boolean onChildClick(
										ExpandableListView parent, View v,
										int groupPosition, int childPosition,
										long id) {
									return false;
								}
							});
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
	}

	/**
	 * Implemented by the host activity, which receives the date string of the timetable being
	 * shown.
	 */
	public interface OnSetDate {
		public void onSetDate(String date);
	}
}
