/*
 * Holds a home grid entry's title and icon drawable id; both are set in the constructor and never
 * change.
 */
package com.raltavio.sabarimala;

/**
 * One home grid entry: its title and the drawable id of its icon.
 */
public class GridItem {
	private String title;
	private int icon;

	public GridItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
