/*
 * Tests the pooja entry at home-grid position 0. Online, the fetch has no url, and OK on the
 * no-pooja dialog fills the date row with the default text. A date chosen in the picker reaches
 * the follow-up dialog as year-month-day with the month counted from 1. Offline, times cached in
 * preferences fill a two-group expandable list, and the picker only shows a toast. setUp runs
 * tasks inline and opens a fresh HomeActivity before every test.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltavio.sabarimala.data.DataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PoojaTest {

	/**
	 * Single-quoted JSON, which org.json accepts. It holds nine morning entries and seven evening
	 * entries, both stored under the one morning key.
	 */
	private static final String CACHED = "{'Morning Pooja':[{'Opening':'3.00 AM',"
			+ "'NirmalyaDarshanam':'3.05 AM','GanapatiHomam':'3.30 AM',"
			+ "'Neyyabhishekam':'3.30 AM','UshaPooja':'7.30 AM',"
			+ "'Kalabhabhishekam':'12.00 PM','UchaPooja':'12.30 PM',"
			+ "'Closing':'1.00 PM','PadiPooja':'11.00 AM'}],"
			+ "'Evening Pooja':[{'Opening':'4.00 PM','Deeparadhana':'6.30 PM',"
			+ "'Pushpabhishekam':'7.00 PM','AthazhaPooja':'9.30 PM',"
			+ "'Harivarasanam':'10.50 PM','Closing':'11.00 PM',"
			+ "'PadiPooja':'7.30 PM'}]}";

	private HomeActivity home;

	@Before
	public void setUp() {
		Screens.inlineTasks();
		home = Screens.home();
	}

	private String text(int id) {
		// Expected texts are read from resources, so the tests keep passing when the wording
		// changes.
		return home.getResources().getString(id);
	}

	private static String dateRow(DetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.pooja_date)).getText().toString();
	}

	/** Opens the picker, sets 5 March 2024 and presses OK. */
	private static void pickDate(DetailActivity detail) {
		detail.findViewById(R.id.pooja_image_picker).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(picker).getView()).updateDate(2024, 2, 5);
		// OK fires the picker's listener, and idling lets the work it posts reach the screen.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	@Test
	public void onlineFetchFailsAndNoPoojaOkSetsDefaultDate() {
		DetailActivity detail = Screens.openFromHome(home, 0);
		// Read by reflection: null means the entry's fragment had no address to fetch from.
		assertNull(ReflectionHelpers.getField(Screens.content(detail), "url"));
		AlertDialog noPooja = ShadowAlertDialog.getLatestAlertDialog();
		// startsWith is used because the dialog may add text after the resource message.
		assertTrue(shadowOf(noPooja).getMessage().toString()
				.startsWith(text(R.string.poojaNoDialogMsg)));
		noPooja.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(text(R.string.poojaDate), dateRow(detail));
	}

	@Test
	public void pickedDateReachesStartPoojaAsYearMonthDay() {
		DetailActivity detail = Screens.openFromHome(home, 0);
		pickDate(detail);
		// The suffix shows the picked values, with the month index 2 shown as 3.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
				.toString().endsWith("(2024-3-5)"));
	}

	@Test
	public void offlineShowsCachedTimesInTwoGroups() {
		Screens.setOnline(false);
		PreferenceManager.getDefaultSharedPreferences(home).edit()
				.putString(DataPreferences.KEY_POOJA_TIME_MORNING, CACHED).commit();
		DetailActivity detail = Screens.openFromHome(home, 0);
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.list_pooja);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(text(R.string.poojaMorning), list.getExpandableListAdapter().getGroup(0));
		// On opening, only the first group is expanded.
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		// Child 4 of group 1 is the fifth evening key in CACHED (Opening, Deeparadhana,
		// Pushpabhishekam, AthazhaPooja, Harivarasanam).
		View row = list.getExpandableListAdapter().getChildView(1, 4, false, null, list);
		assertEquals("Harivarasanam", ((TextView) row.findViewById(R.id.list_item_line1)).getText());
		assertEquals("10.50 PM", ((TextView) row.findViewById(R.id.list_item_line2)).getText());
		assertEquals(text(R.string.poojaDate), dateRow(detail));
		// Another date needs the network: offline the picker only toasts.
		pickDate(detail);
		assertEquals(text(R.string.poojaToast), ShadowToast.getTextOfLatestToast());
	}
}
