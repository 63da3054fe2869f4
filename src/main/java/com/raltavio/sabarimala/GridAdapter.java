/*
 * Feeds the home grid from a list of GridItem, one cell per item in list order. The list is kept
 * as given. Cells are inflated from grid_item only when the grid has no view to recycle.
 */
package com.raltavio.sabarimala;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Cells of the home grid: each shows its item's icon above its title.
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GridItem> gridItems;

	// The grid itself is not needed to build the cells.
	public GridAdapter(Context context, ArrayList<GridItem> gridItems, GridView grid) {
		this.context = context;
		this.gridItems = gridItems;
	}

	@Override
	public int getCount() {
		// The count is the list size, so an empty list gives an empty grid.
		return gridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return gridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; it follows an item only while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.grid_item_icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.grid_item_title);

		// Icon and title are both set on every call, so a recycled cell never keeps the content of
		// the item it showed before.
		imgIcon.setImageResource(gridItems.get(position).getIcon());
		txtTitle.setText(gridItems.get(position).getTitle());

		return convertView;
	}
}
