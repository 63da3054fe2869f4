/*
 * Passes locations then statuses to GroupListAdapter, giving two-line rows whose count per route
 * is set by the locations map.
 */
package com.raltavio.sabarimala;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Traffic per route: each row shows the location and its traffic status.
 */
public class TrafficListAdapter extends GroupListAdapter {
    public TrafficListAdapter(Context context, List<String> headers, HashMap<String, List<String>> locations,
                              HashMap<String, List<String>> statuses) {
        super(context, headers, locations, statuses);
    }
}
