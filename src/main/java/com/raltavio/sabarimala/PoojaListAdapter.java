/*
 * Passes two maps, names then times, so each row shows two lines and the names map sets each
 * group's row count.
 */
package com.raltavio.sabarimala;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Pooja times: one group per header (morning, evening), each row a pooja name and its time.
 */
public class PoojaListAdapter extends GroupListAdapter {
	public PoojaListAdapter(Context context, List<String> headers,
			HashMap<String, List<String>> names,
			HashMap<String, List<String>> times) {
		super(context, headers, names, times);
	}
}
