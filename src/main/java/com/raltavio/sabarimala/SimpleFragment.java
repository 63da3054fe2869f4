/*
 * Hosts one feature screen below a header that shows a title and an icon. onCreate reads the
 * "fragment key" position from its arguments, along with the parallel title and icon arrays. In
 * onCreateView, displayView maps that position to a child fragment, puts it into sub_frame through
 * the child fragment manager and sets the header from the same position. Position 0 also reveals a
 * date row: its picker sends the chosen day, month and year to the host through
 * OnDatePickerClicked, and the host can write text back through updateTxtDate.
 */
package com.raltavio.sabarimala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class SimpleFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
	OnDatePickerClicked clicked;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private int myBundleValue;
	private ImageButton dateImage;
	private TextView txtDate;

	// Pooja view
	LinearLayout poojaLayout;
	// Detail view
	private Bundle myBundle;
	private TextView titleText;
	private ImageView titleImage;

	public SimpleFragment() {
		// required empty constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navMenuTitles = getResources().getStringArray(R.array.grid_items_english);
		navMenuIcons = getResources().obtainTypedArray(R.array.grid_images);
		myBundle = getArguments();
		// Arguments must be set before creation, with "fragment key" holding a position from 0 to
		// 9. A missing key reads as 0, which is the pooja screen.
		myBundleValue = myBundle.getInt("fragment key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_simple, container,
				false);

		// Detail view
		titleText = (TextView) rootView.findViewById(R.id.detail_activity_subtitle);
		titleImage = (ImageView) rootView.findViewById(R.id.detail_activity_image);

		txtDate = (TextView) rootView.findViewById(R.id.pooja_date);
		poojaLayout = (LinearLayout) rootView.findViewById(R.id.poojaView);
		dateImage = (ImageButton) rootView
				.findViewById(R.id.pooja_image_picker);
		dateImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCustomDatePicker();
			}
		});

		displayView(myBundleValue);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// The TypedArray from onCreate is recycled only here, so it stays usable for setDetail
		// during view creation.
		navMenuIcons.recycle();
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement OnDatePickerClicked, or attaching throws a ClassCastException.
		if (activity instanceof OnDatePickerClicked) {
			clicked = (OnDatePickerClicked) activity;
		} else {
			throw new ClassCastException();
		}

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}

	public interface OnDatePickerClicked {
		/**
		 * The month is zero-based, as the DatePicker returns it.
		 */
		public void onDatePickerClicked(int day, int month, int year);
	};

	/**
	 * Sets only the date label, and works only after onCreateView has found txtDate.
	 */
	public void updateTxtDate(String dt) {
		txtDate.setText(dt);

	}

	/**
	 * Child fragment manager to replace icon ui to content fragment
	 * */
	private void displayView(int position) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		// One Bundle is shared across the cases and reaches only the fragments that call
		// setArguments. Positions 2 to 4 share FoodListFragment and differ only in the "food key"
		// string, while 7 and 8 pass the same key to other fragment types.
		Bundle bdl = new Bundle();
		switch (position) {
			case 0 :
				fragment = new PoojaFragment();
				// Only the pooja screen shows the date row; every other position leaves
				// poojaLayout as the layout defines it.
				poojaLayout.setVisibility(View.VISIBLE);
				break;
			case 1 :
				fragment = new VehicleFragment();
				break;
			case 2 :
				fragment = new FoodListFragment();
				bdl.putString("food key", "res");
				fragment.setArguments(bdl);
				break;
			case 3 :
				fragment = new FoodListFragment();
				bdl.putString("food key", "food");
				fragment.setArguments(bdl);
				break;
			case 4 :
				fragment = new FoodListFragment();
				bdl.putString("food key", "fual");
				fragment.setArguments(bdl);
				break;
			case 5 :
				fragment = new EmergencyFragment();
				break;
			case 6 :
				fragment = new TrainFragment();
				break;
			case 7 :
				fragment = new ParkingFragment();
				bdl.putString("food key", "parking");
				fragment.setArguments(bdl);
				break;
			case 8 :
				fragment = new MainMapFragment();
				bdl.putString("food key", "route");
				fragment.setArguments(bdl);
				break;
			case 9 :
				fragment = new PedestrianFragment();
				break;
			default :
				break;
		}

		// A position outside 0 to 9 leaves fragment null, so no child is added and the header
		// stays empty.
		if (fragment != null) {
			FragmentManager fragmentManager = getChildFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.sub_frame, fragment)
					.commit();

			// The same position indexes both the title array and the icon array, so both must
			// follow the case order above; a missing icon falls back to resource id -1.
			setDetail(position);

		}
	}

	private void setDetail(int position) {
		titleImage.setImageResource(navMenuIcons.getResourceId(
				position, -1));
		titleText.setText(navMenuTitles[position]);

	}

	/**
	 * Shows a non-cancellable dialog whose OK button opens the system location settings screen.
	 */
	private void gpsShow() {
		AlertDialog.Builder errorDialogGps = new AlertDialog.Builder(
				getActivity());
		errorDialogGps.setTitle("Location not found");
		errorDialogGps.setMessage("Please enable your location");
		errorDialogGps.setIcon(R.drawable.ic_launcher);
		errorDialogGps.setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent gpsOptionsIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(gpsOptionsIntent);

					}
				});
		AlertDialog errorAlert = errorDialogGps.create();

		errorAlert.show();

	}

	public void showCustomDatePicker() {
		// The picker is inflated from its own layout, preset to today and shown inside an
		// AlertDialog, instead of using a DatePickerDialog.
		final DatePicker mDatePicker = (DatePicker) getActivity().getLayoutInflater()
				.inflate(R.layout.calander, null);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		mDatePicker.updateDate(year, month, day);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(getResources().getString(R.string.poojaDate))
				.setView(mDatePicker)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The month stays zero-based as the interface states: picking day
								// 5 of the third month sends (5, 2, year), and the host must
								// convert it.
								int day = mDatePicker.getDayOfMonth();
								int month = mDatePicker.getMonth();
								int year = mDatePicker.getYear();
								Log.i("DATEBHEB", String.valueOf(day)
										+ String.valueOf(month)
										+ String.valueOf(year));
								clicked.onDatePickerClicked(day, month, year);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel only closes the dialog, and the host is not notified.
								dialog.dismiss();
							}
						}).create().show();
	}
}
