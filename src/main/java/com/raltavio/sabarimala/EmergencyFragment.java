/*
 * Shows emergency contact numbers in an expandable list, with one group for each category. When
 * the view is created, a background task reads a JSON string from default shared preferences. It
 * sorts each entry into one of five name, phone and phone list triples by its category text, then
 * maps those triples to five fixed group headers. onPreExecute must build the headers and empty
 * lists before doInBackground fills them. onPostExecute then passes the three maps to
 * EmergencyListAdapter and keeps only one group expanded at a time.
 */
package com.raltavio.sabarimala;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

/**
 * A fragment listing emergency contact numbers grouped by category.
 */
public class EmergencyFragment extends Fragment {
    ExpandableListView expListView;
    EmergencyListAdapter listAdapter;
    List<String> listDataHeader;
    /**
     * Keyed by header text. For each header the three maps hold lists of equal length, where index
     * i in childName, childPh1 and childPh2 describes the same office.
     */
    HashMap<String, List<String>> childName;
    HashMap<String, List<String>> childPh1;
    HashMap<String, List<String>> childPh2;
    /**
     * Holds the last parsed "importantno" array and is reassigned on each run of the task.
     */
    JSONArray emergencyArray = null;
    /**
     * Per-category lists. onPreExecute replaces them with fresh empty lists, so a second run does
     * not append to the first run's data.
     */
    List<String> nmSafe;
    List<String> ph1Safe;
    List<String> ph2Safe;
    List<String> nmPolice;
    List<String> ph1Police;
    List<String> ph2Police;
    List<String> nmOthers;
    List<String> ph1Others;
    List<String> ph2Others;
    List<String> nmHospitals;
    List<String> ph1Hospitals;
    List<String> ph2Hospitals;
    List<String> nmFire;
    List<String> ph1Fire;
    List<String> ph2Fire;

    public EmergencyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contact_numbers, container, false);
        expListView = (ExpandableListView) rootView.findViewById(R.id.list_emergency);
        // The task runs asynchronously, so the list is still empty when the view is returned and
        // is filled in onPostExecute.
        new GetEmergency().execute();
        return rootView;
    }

    public class GetEmergency extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An absent key yields the empty string, which the JSONObject constructor rejects,
                // so the catch below returns false and no adapter is set.
                String emer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(DataPreferences.KEY_EMERGENCY, "");
                if (emer != null) {
                    String std, emHead, office, phS = "", phP = "";
                    JSONObject jsonObj = new JSONObject(emer);
                    emergencyArray = jsonObj.getJSONArray("importantno");
                    // Every entry must have all five string fields, because getString throws on a
                    // missing one and that aborts the whole parse, not just that entry.
                    for (int i = 0; i < emergencyArray.length(); i++) {
                        JSONObject c = emergencyArray.getJSONObject(i);
                        emHead = c.getString("Category");
                        office = c.getString("Office");
                        std = c.getString("STDCode");
                        phS = c.getString("PhoneSabarimala");
                        phP = c.getString("PhonePamba");
                        // Short local numbers get the STD code prepended
                        if (!TextUtils.isEmpty(std)) {
                            // Example: std "0481" and phP "123456" (six characters) gives
                            // "0481123456". A number of seven or more characters is left as is,
                            // and an empty number stays empty.
                            if (phP.length() <= 6 && !TextUtils.isEmpty(phP)) phP = std + phP;

                            if (phS.length() <= 6 && !TextUtils.isEmpty(phS)) phS = std + phS;
                        }
                        // Category text must match exactly, and entries with any other category
                        // are skipped. Each matched entry adds to all three lists of its group,
                        // which keeps their indexes aligned.
                        if (emHead.equals("Safezone Helpline Numbers")) {
                            nmSafe.add(office);
                            ph1Safe.add(phS);
                            ph2Safe.add(phP);
                        } else if (emHead.equals("Kearala Police at Sabarimala")) {
                            nmPolice.add(office);
                            ph1Police.add(phS);
                            ph2Police.add(phP);
                        } else if (emHead.equals("Hospitals")) {
                            nmHospitals.add(office);
                            ph1Hospitals.add(phS);
                            ph2Hospitals.add(phP);
                        } else if (emHead.equals("Fire Force")) {
                            nmFire.add(office);
                            ph1Fire.add(phS);
                            ph2Fire.add(phP);
                        } else if (emHead.equals("Other")) {
                            nmOthers.add(office);
                            ph1Others.add(phS);
                            ph2Others.add(phP);
                        }
                    }
                    // Header positions 0 to 4 follow the order added in onPreExecute. So entries
                    // with category "Other" end up under the header "Others", and the police
                    // category lands under "Police".
                    childName.put(listDataHeader.get(0), nmSafe);
                    childPh1.put(listDataHeader.get(0), ph1Safe);
                    childPh2.put(listDataHeader.get(0), ph2Safe);
                    childName.put(listDataHeader.get(1), nmPolice);
                    childPh1.put(listDataHeader.get(1), ph1Police);
                    childPh2.put(listDataHeader.get(1), ph2Police);
                    childName.put(listDataHeader.get(2), nmHospitals);
                    childPh1.put(listDataHeader.get(2), ph1Hospitals);
                    childPh2.put(listDataHeader.get(2), ph2Hospitals);
                    childName.put(listDataHeader.get(3), nmFire);
                    childPh1.put(listDataHeader.get(3), ph1Fire);
                    childPh2.put(listDataHeader.get(3), ph2Fire);
                    childName.put(listDataHeader.get(4), nmOthers);
                    childPh1.put(listDataHeader.get(4), ph1Others);
                    childPh2.put(listDataHeader.get(4), ph2Others);
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On false the list gets no adapter and stays empty.
            if (result) {
                listAdapter = new EmergencyListAdapter(getActivity(), listDataHeader, childName, childPh1, childPh2);
                expListView.setAdapter(listAdapter);
                // Group 0, the safezone group, is opened by default. This happens before the
                // listener below is attached, so it collapses nothing.
                expListView.expandGroup(0);
                // Keep only one group expanded at a time
                expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Example: expanding group 2 of 5 collapses groups 0, 1, 3 and 4.
                        int len = listAdapter.getGroupCount();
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
            // Runs on the UI thread before doInBackground, so these collections exist before the
            // background code adds to them.
            listDataHeader = new ArrayList<>();
            listDataHeader.add("Safezone Helpline Numbers");
            listDataHeader.add("Police");
            listDataHeader.add("Hospitals");
            listDataHeader.add("Fire Force");
            listDataHeader.add("Others");

            childName = new HashMap<>();
            childPh1 = new HashMap<>();
            childPh2 = new HashMap<>();

            nmSafe = new ArrayList<>();
            nmPolice = new ArrayList<>();
            nmHospitals = new ArrayList<>();
            nmFire = new ArrayList<>();
            nmOthers = new ArrayList<>();

            ph1Safe = new ArrayList<>();
            ph1Police = new ArrayList<>();
            ph1Hospitals = new ArrayList<>();
            ph1Fire = new ArrayList<>();
            ph1Others = new ArrayList<>();

            ph2Safe = new ArrayList<>();
            ph2Police = new ArrayList<>();
            ph2Hospitals = new ArrayList<>();
            ph2Fire = new ArrayList<>();
            ph2Others = new ArrayList<>();
        }
    }
}
