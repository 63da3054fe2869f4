/*
 * Hosts a three-tab map screen inside a fragment: route, live-distance and traffic maps, each
 * created as a child fragment in the main_map_tab container. The arguments bundle is required, and
 * the same bundle is given to the route tab. Each tab switch repaints the tab backgrounds to mark
 * the selected tab. Switching to the second tab also checks GPS and, unless the user chose
 * "never", shows a dialog that can open location settings, dismiss, or store that choice.
 */
package com.raltavio.sabarimala;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavio.sabarimala.data.StatusChecker;

public class MainMapFragment extends Fragment implements TabHost.OnTabChangeListener {

    private FragmentTabHost mTabHost;

    private String bdlValue;
    private Bundle myBdl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        myBdl = getArguments();
        // getArguments must not return null here, or this call throws; a missing "food key" only
        // yields null.
        bdlValue = myBdl.getString("food key");


    }//end of the onCreate method


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Writes the value back into the same arguments bundle just before that bundle is handed
        // to the route tab.
        myBdl.putString("food key", bdlValue);

        // The tab host is built in code and is itself the view this fragment returns.
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.main_map_tab); //Use getchildfragmentManager for fragment inside fragment

        mTabHost.addTab(mTabHost.newTabSpec("tab0").setIndicator(getResources().getString(R.string.tabRoute)),
                MapFragment.class, myBdl);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getResources().getString(R.string.tabLive)),
                DistanceMapFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.tabTraffic)),
                TrafficMapFragment.class, null);

        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);


            if (tv != null) {
                tv.setTextColor(Color.WHITE);

                tv.setGravity(Gravity.CENTER);
                mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1d140d"));

                // Sets the tab height to 60 dp converted to pixels, for example 120 px at density
                // 2.0.
                mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (60 * getResources().getDisplayMetrics().density);

            }

        }
        // Marks the current tab with the selected colour; onTabChanged repeats this on every
        // switch.
        mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#6F4D2D"));


        return mTabHost;
    }

    @Override
    public void onTabChanged(String tabId) {

        // A "never" stored by the dialog's neutral button turns this check off permanently. Only
        // index 1, the live-distance tab, triggers the check.
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("GPSNever", "").equals("never")) {
            if (mTabHost.getCurrentTab() == 1) {
                try {

                    StatusChecker statusChecker = new StatusChecker(getActivity());
                    boolean gpsStatus = statusChecker.gpsStatus();
                    if (!gpsStatus) {
                        gpsShow();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Resets every tab to the unselected colour before marking the current one, so only one
        // tab stays highlighted.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1d140d")); //unselected
        }

        mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#6F4D2D")); // selected


    }

    //location check
    private void gpsShow() {

        AlertDialog.Builder errorDialogGps = new AlertDialog.Builder(getActivity());

        errorDialogGps.setTitle(getResources().getString(R.string.dialogLocationTitle));
        errorDialogGps.setMessage(getResources().getString(R.string.dialogLocationMsg));

        errorDialogGps.setIcon(R.drawable.ic_launcher);

        errorDialogGps.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Intent gpsOptionsIntent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(gpsOptionsIntent);
                    // Finishes the host activity after opening settings, so returning from
                    // settings does not come back to this screen.
                    getActivity().finish();

                } catch (Exception e) {
                    // If the settings screen cannot be opened, a short toast is shown and the
                    // activity stays open.
                    Toast.makeText(getActivity(), "We cannot start your location settings! Please do it manually and try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // *** IF NO IS CLICKED, DO NOTHING ***

            }
        }).setNeutralButton("Never show again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Read back by onTabChanged to skip the GPS check from now on.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("GPSNever", "never").commit();
            }
        });

        AlertDialog errorAlert = errorDialogGps.create();

        errorAlert.show();


    }
}
