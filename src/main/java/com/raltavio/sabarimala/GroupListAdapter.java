/*
 * Rows are built purely by looking up each header in the given maps: the header string is the key,
 * and the child position indexes the list found there. Group views show the header alone. Child
 * views fill up to four TextViews, one per map in the order given. Subclasses only choose which
 * maps to pass and in what order.
 */
package com.raltavio.sabarimala;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The expandable list behind the place, emergency, train and traffic screens: one group per
 * header, and under it one row per entry, showing that entry of each given map as its own line.
 * The first map decides how many rows a group has.
 */
class GroupListAdapter extends BaseExpandableListAdapter {
    /**
     * Line ids in display order: map i fills LINES[i], and maps beyond the fourth are never shown.
     */
    private static final int[] LINES = {R.id.list_item_line1, R.id.list_item_line2,
            R.id.list_item_line3, R.id.list_item_line4};
    private Context context;
    private List<String> headers;
    /**
     * Every map must hold a list under every header, and each list must be at least as long as the
     * first map's list for that header, or getChildView throws.
     */
    private HashMap<String, List<String>>[] lines;

    @SafeVarargs
    GroupListAdapter(Context context, List<String> headers, HashMap<String, List<String>>... lines) {
        this.context = context;
        this.headers = headers;
        this.lines = lines;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With headers ["North", "South"] and three names under "South", group 1 has 3 rows.
        return lines[0].get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the first map's entry alone, such as a name, not the whole row.
        return lines[0].get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions within a group, so two groups share ids; hasStableIds returning
        // false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A header view is inflated only when there is none to recycle; its text is set either
            // way.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.list_header)).setText(headers.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        // Lines beyond the maps given stay hidden.
        for (int i = 0; i < LINES.length; i++) {
            TextView line = (TextView) convertView.findViewById(LINES[i]);
            if (i < lines.length) {
                line.setText(lines[i].get(headers.get(groupPosition)).get(childPosition));
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on rows reach the list's child click handling.
        return true;
    }
}
