/*
 * The first map sets the row count and fills line one, and the second fills line two. Lines three
 * and four stay hidden.
 */
package com.raltavio.sabarimala;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Places per route: each row shows the kind of place and its name.
 */
public class FoodListAdapter extends GroupListAdapter {
    public FoodListAdapter(Context context, List<String> headers, HashMap<String, List<String>> names,
                           HashMap<String, List<String>> addresses) {
        super(context, headers, names, addresses);
    }
}
