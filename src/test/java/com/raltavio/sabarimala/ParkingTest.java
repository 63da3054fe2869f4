/*
 * Tests the parking entry at home-grid position 7. They check which toast the fetch shows online
 * and offline, the background colour of each adapter row for each status, and that recreating
 * DetailActivity while fetches are pending still yields a single toast.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.BaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Parking status, from the home grid; its URL is hidden, so no list comes back. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	@Before
	public void setUp() {
		// Tasks run inline, so each fetch has finished and posted its result by the time
		// openFromHome returns, after it has idled.
		Screens.inlineTasks();
	}

	@Test
	public void hiddenUrlOnlineAndNoNetworkOffline() {
		HomeActivity home = Screens.home();
		Screens.openFromHome(home, 7);
		// The online path runs the fetch; getting no list ends in this failure toast.
		assertEquals("something went wrong", ShadowToast.getTextOfLatestToast());

		Screens.setOnline(false);
		Screens.openFromHome(home, 7);
		assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsColouredByStatus() {
		DetailActivity detail = Screens.openFromHome(Screens.home(), 7);
		// ParkingAdapter is an inner class, so it is created through a ParkingFragment instance.
		BaseAdapter adapter = new ParkingFragment().new ParkingAdapter(detail,
				Arrays.asList("Nilakkal", "Pamba Hill Top", "Chakkupalam"),
				Arrays.asList("available", "Filling Fast", "Not available"));
		// One expected colour per status, in the same order as the status list.
		int[] colours = { Color.parseColor("#2a8c03"), Color.parseColor("#b59717"), Color.parseColor("#c11c27") };
		for (int i = 0; i < colours.length; i++)
			assertEquals(colours[i], ((ColorDrawable) adapter.getView(i, null, null).getBackground()).getColor());
	}

	@Test
	public void recreatedScreenReportsOnlyItsOwnFetch() {
		HomeActivity home = Screens.home();
		// Holding the tasks keeps the first screen's fetch unfinished across recreate(), so both
		// the old screen and the new one have a fetch pending.
		List<Runnable> held = Screens.holdTasks();
		ActivityController<DetailActivity> detail = Screens.detailFromHome(home, 7);
		detail.recreate();
		for (Runnable task : held)
			task.run();
		Screens.idle();
		// Exactly one toast: a second toast would mean the destroyed screen reported its fetch as
		// well.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
