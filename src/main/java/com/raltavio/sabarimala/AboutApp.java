/*
 * Shows the about screen: onCreate only inflates activity_about, so the name and text come
 * entirely from that layout.
 */
package com.raltavio.sabarimala;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * About screen: the app's name and a short text about it.
 */
public class AboutApp extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
