/*
 * Passes four maps to GroupListAdapter, filling all four row lines in the order names, times, via,
 * days. The names map sets the row count, so each other map needs lists at least that long.
 */
package com.raltavio.sabarimala;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Trains per direction: each row shows station and number, times, train details and days.
 */
public class BusTrainListAdapter extends GroupListAdapter {
    public BusTrainListAdapter(Context context, List<String> headers, HashMap<String, List<String>> names,
                               HashMap<String, List<String>> times, HashMap<String, List<String>> via,
                               HashMap<String, List<String>> days) {
        super(context, headers, names, times, via, days);
    }
}
