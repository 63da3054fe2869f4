/*
 * Hosts a SimpleFragment in detail_frame, built from the intent's "fragment key" (0 when absent),
 * and titles the screen from the intent's "title". It also relays dates both ways. A date picked
 * in SimpleFragment reaches the PoojaFragment in that fragment's sub_frame through
 * onDatePickerClicked. A date set by PoojaFragment comes back through onSetDate to
 * SimpleFragment's text.
 */
package com.raltavio.sabarimala;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows SimpleFragment for the grid position HomeActivity put in the intent, and passes the dates
 * between SimpleFragment and the PoojaFragment in its sub_frame.
 */
public class DetailActivity extends ActionBarActivity implements
		SimpleFragment.OnDatePickerClicked, PoojaFragment.OnSetDate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		setTitle(getIntent().getStringExtra("title"));

		// On a restart the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			Bundle bdl = new Bundle();
			bdl.putInt("fragment key", getIntent().getIntExtra("fragment key", 0));
			SimpleFragment fragment = new SimpleFragment();
			fragment.setArguments(bdl);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.detail_frame, fragment).commit();
		}
	}

	/**
	 * The casts assume SimpleFragment sits in detail_frame with a PoojaFragment in its sub_frame;
	 * any other fragment there makes the call throw. Month 10 and day 9 give "-11-9" after the
	 * year, with no zero padding.
	 */
	@Override
	public void onDatePickerClicked(int day, int month, int year) {
		// zero-based month -> "year-month-day", as PoojaFragment builds today's date
		((PoojaFragment) getSupportFragmentManager().findFragmentById(R.id.detail_frame)
				.getChildFragmentManager().findFragmentById(R.id.sub_frame))
				.startPooja("" + year + "-" + (month + 1) + "-" + day);
	}

	/**
	 * Runs the opposite way: the date string PoojaFragment reports is handed to SimpleFragment
	 * unchanged.
	 */
	@Override
	public void onSetDate(String date) {
		((SimpleFragment) getSupportFragmentManager().findFragmentById(
				R.id.detail_frame)).updateTxtDate(date);
	}
}
