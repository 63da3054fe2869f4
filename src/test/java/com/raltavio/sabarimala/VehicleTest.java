/*
 * Tests the breakdown entry at home-grid position 1. Offline, a number of fewer than ten digits is
 * refused and the prompt stays open, while a ten-digit number is saved and an SMS built from the
 * form and a saved location goes to the support number. Reporting the SMS as sent brings up a
 * thank-you dialog. Online, a failed post gives a toast and re-enables both buttons, and a post
 * still held when the screen is destroyed shows nothing.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.raltavio.sabarimala.data.DataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The breakdown alert, from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

	/**
	 * Set by open(), or directly by tests that need the controller.
	 */
	private DetailActivity detail;

	@Before
	public void setUp() {
		Screens.inlineTasks();
	}

	/**
	 * The fix is stored as Gson JSON under "location" before the screen opens, so the SMS carries
	 * lat 9.4165 and long 77.067.
	 */
	private void open(boolean online) {
		HomeActivity home = Screens.home();
		Location fix = new Location("gps");
		fix.setLatitude(9.4165);
		fix.setLongitude(77.067);
		PreferenceManager.getDefaultSharedPreferences(home).edit()
				.putString("location", new Gson().toJson(fix)).commit();
		Screens.setOnline(online);
		detail = Screens.openFromHome(home, 1);
	}

	/** Taps the button; no line number, so the prompt asks for one. */
	private AlertDialog answerPrompt(int button, String number) {
		// Idling after the click lets the prompt dialog appear before it is looked up.
		detail.findViewById(button).performClick();
		Screens.idle();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.userInput)).setText(number);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		return prompt;
	}

	@Test
	public void offlineSendsSmsAfterTenDigitNumber() throws Exception {
		open(false);
		((EditText) detail.findViewById(R.id.eVehicleNo)).setText("KL 05 AB 1234");
		((EditText) detail.findViewById(R.id.eVehicleModel)).setText("Innova");
		((EditText) detail.findViewById(R.id.eComment)).setText("Flat tyre, no spare\\|");

		AlertDialog prompt = answerPrompt(R.id.alertText1, "98765");
		// A five-digit number is refused: a toast appears and the dialog is not dismissed.
		assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isShowing());

		((EditText) prompt.findViewById(R.id.userInput)).setText("9876543210");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A valid number closes the prompt, and the number is saved under KEY_MY_NUMBER.
		assertFalse(prompt.isShowing());
		assertEquals("9876543210", PreferenceManager.getDefaultSharedPreferences(detail)
				.getString(DataPreferences.KEY_MY_NUMBER, null));

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(detail.getString(R.string.support), sms.getDestinationAddress());
		// The comma in the comment field became a space, so the commas between fields remain the
		// only separators. The trailing backslash and pipe are gone, and the text ends in $$$.
		assertEquals("phone:9876543210,vehicle:KL 05 AB 1234,model:Innova,lat:9.4165,long:77.067,"
				+ "msg:Flat tyre  no spare$$$", sms.getText());

		// Firing the sent intent with RESULT_OK reports a successful send; idling lets the app's
		// handler show the thank-you dialog.
		sms.getSentIntent().send(detail, Activity.RESULT_OK, null);
		Screens.idle();
		assertEquals(detail.getString(R.string.breakThank),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void onlinePostToHiddenUrlFailsAndButtonsComeBack() {
		open(true);
		// This tap swaps initLayout for detailedLayout.
		detail.findViewById(R.id.tAddMoreDetails).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detailedLayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.initLayout).getVisibility());

		answerPrompt(R.id.alertText2, "9876543210");
		// The post fails, and both send buttons must become usable again for a retry.
		assertEquals("not sent", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.findViewById(R.id.alertText1).isEnabled());
		assertTrue(detail.findViewById(R.id.alertText2).isEnabled());
	}

	@Test
	public void postEndingAfterBackAndLeavingIsDropped() {
		HomeActivity home = Screens.home();
		Screens.setOnline(true);
		// Only tasks started from here on are held; HomeActivity's tasks already ran inline.
		List<Runnable> held = Screens.holdTasks();
		ActivityController<DetailActivity> controller = Screens.detailFromHome(home, 1);
		detail = controller.get();
		answerPrompt(R.id.alertText1, "9876543210");
		// Cancels the latest dialog, as a back press would.
		ShadowDialog.getLatestDialog().cancel();
		// The screen is fully destroyed before the held task runs, so its result arrives with no
		// screen left.
		controller.pause().stop().destroy();
		// Runs the first task queued after holdTasks.
		held.get(0).run();
		Screens.idle();
		// No toast at all: the finished task's result must be dropped.
		assertNull(ShadowToast.getLatestToast());
	}
}
