/*
 * Hands three maps to GroupListAdapter, so rows show office, Sabarimala number and Pamba number,
 * and the fourth line is hidden. The office map sets each category's row count.
 */
package com.raltavio.sabarimala;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Emergency numbers per category: each row shows the office, its Sabarimala and its Pamba number.
 */
public class EmergencyListAdapter extends GroupListAdapter {
    public EmergencyListAdapter(Context context, List<String> headers, HashMap<String, List<String>> names,
                                HashMap<String, List<String>> phone1, HashMap<String, List<String>> phone2) {
        super(context, headers, names, phone1, phone2);
    }
}
