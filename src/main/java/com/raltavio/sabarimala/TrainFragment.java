/*
 * Shows two groups of train timings in an expandable list, built from a JSON document saved in the
 * default shared preferences under the train key. onCreateView inflates the layout and starts
 * GetTrain. Its onPreExecute creates the header list, the four per-group maps and the eight row
 * lists on the UI thread. doInBackground then fills them from the JSON, and onPostExecute hands
 * them to a BusTrainListAdapter. These fields are shared between the three steps, so they must
 * exist before parsing starts, which the AsyncTask call order ensures. Only one group stays
 * expanded at a time, and tapping any train opens a fixed web page.
 */
package com.raltavio.sabarimala;

import android.content.Intent;
import android.net.Uri;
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

public class TrainFragment extends Fragment{

    /**
     * Kept as a field so the group-expand listener can ask it for the group count.
     */
    BusTrainListAdapter listAdapter;
    ExpandableListView lv;
    /**
     * Group titles; entries 0 and 1 are also the keys into the four child maps.
     */
    List<String> busHeader;
    /**
     * Each child map links a group title to one column of row texts; lists at the same index
     * across the four maps describe the same train.
     */
    HashMap<String, List<String>> childName;
    HashMap<String, List<String>> childTime;
    HashMap<String, List<String>> childVia;
    HashMap<String, List<String>> childDay;
    /**
     * Holds whichever JSON array is being read; the same field is reused for both arrays.
     */
    JSONArray trainArray = null;

    /**
     * Rows parsed from the "to_s" array, shown under the first header.
     */
    List<String> fromName;
    List<String> fromTime;
    List<String> fromVia;
    List<String> fromDay;

    /**
     * Rows parsed from the "from_s" array, shown under the second header.
     */
    List<String> toName;
    List<String> toTime;
    List<String> toVia;
    List<String> toDay;

    public TrainFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_train, container, false);
        lv = (ExpandableListView) v.findViewById(R.id.train_list);
        // The list view is looked up first because the task's onPostExecute sets its adapter.
        new GetTrain().execute();

        return v;
    }

    /**
     * Returns true only when both arrays were read without an exception.
     */
    public class GetTrain extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // With no saved data the default is "", which the JSONObject constructor rejects
                // with an exception, so the task ends false and the list keeps no adapter.
                String jsonStr = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(DataPreferences.KEY_TRAIN, "");
                if (jsonStr != null) {
                    JSONObject jsonObj;
                    jsonObj = new JSONObject(jsonStr);
                    // A missing key in any entry throws and aborts parsing; the partly filled
                    // lists are then never shown, because the result is false.
                    trainArray = jsonObj.getJSONArray("to_s");
                    for (int i = 0; i < trainArray.length(); i++) {
                        JSONObject c = trainArray.getJSONObject(i);
                        String trStart = c.getString("Station");
                        String trDays = c.getString("Available Days");
                        String trArr = c.getString("Arrival Time");
                        String trDep = c.getString("Departure");
                        String trNo = c.getString("Train Number");
                        String trDetails = c.getString("Train Details");
                        // The name column joins station and train number, so station "A" with
                        // number "123" gives "A:123"; the time column reads "arrival - departure".
                        String trAll = trStart+":"+trNo;
                        fromName.add(trAll);
                        fromTime.add(trArr + " - "+ trDep);
                        fromVia.add(trDetails);
                        fromDay.add(trDays);
                    }

                    // The same field and the same per-entry handling are reused for the second
                    // array.
                    trainArray = jsonObj.getJSONArray("from_s");
                    for (int i = 0; i < trainArray.length(); i++) {
                        JSONObject c = trainArray.getJSONObject(i);
                        String trStart = c.getString("Station");
                        String trDays = c.getString("Available Days");
                        String trArr = c.getString("Arrival Time");
                        String trDep = c.getString("Departure");
                        String trNo = c.getString("Train Number");
                        String trDetails = c.getString("Train Details");
                        String trAll = trStart+":"+trNo;
                        toName.add(trAll);
                        toTime.add(trArr + " - "+ trDep);
                        toVia.add(trDetails);
                        toDay.add(trDays);
                    }

                    // The maps are filled only after both loops finish, with header 0 taking the
                    // lists built from "to_s".
                    childName.put(busHeader.get(0), fromName);
                    childTime.put(busHeader.get(0), fromTime);
                    childVia.put(busHeader.get(0), fromVia);
                    childDay.put(busHeader.get(0), fromDay);

                    childName.put(busHeader.get(1), toName);
                    childTime.put(busHeader.get(1), toTime);
                    childVia.put(busHeader.get(1), toVia);
                    childDay.put(busHeader.get(1), toDay);

                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // The adapter is attached only on success; otherwise the list stays empty.
            if(res) {
                listAdapter = new BusTrainListAdapter(getActivity(), busHeader, childName, childTime, childVia, childDay);
                lv.setAdapter(listAdapter);
                // The first group opens at start.
                lv.expandGroup(0);

                lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapses every group except the one just opened, so at most one stays
                        // expanded.
                        int len = listAdapter.getGroupCount();
                        for (int i = 0; i < len; i++) {
                            if (i != groupPosition) {
                                lv.collapseGroup(i);
                            }
                        }
                    }
                });

                lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {

                        try {

                            // Every child opens the same page whatever its position; if no app can
                            // handle the intent, the exception is swallowed.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://irctc.co.in")));

                        } catch (Exception x) {
                            //Do nothing
                        }
                        // Returning false leaves the click unconsumed.
                        return false;
                    }
                });

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created fresh on the UI thread for each run, before doInBackground appends to them.
            busHeader = new ArrayList<String>();
            childName = new HashMap<String, List<String>>();
            childTime = new HashMap<String, List<String>>();
            childVia = new HashMap<String, List<String>>();
            childDay = new HashMap<String, List<String>>();

            // The order of these titles fixes which data lands in group 0 and which in group 1.
            busHeader.add("Towards North:");
            busHeader.add("Towards South:");

            fromName = new ArrayList<String>();
            fromTime = new ArrayList<String>();
            fromVia = new ArrayList<String>();
            fromDay = new ArrayList<String>();

            toName = new ArrayList<String>();
            toTime = new ArrayList<String>();
            toVia = new ArrayList<String>();
            toDay = new ArrayList<String>();
        }
    }

}
