/*
 * Drives the whole launch path. The manifest's launch intent builds SplashActivity, whose two
 * logos open web pages and whose timer later fills the progress bar and starts HomeActivity. The
 * home screen built from that intent must then show ten grid entries, whose titles are printed.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does (its launcher activity) and prints the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashFillsItsBarThenOpensHome() throws Exception {
		Screens.inlineTasks();
		Context app = RuntimeEnvironment.getApplication();
		// Taken from the package manager so the splash gets the same intent a launcher would send.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The two logos open their web pages.
		splash.findViewById(R.id.iView1).performClick();
		splash.findViewById(R.id.iView2).performClick();
		// Starts queue in click order, so the first logo's page comes out first.
		assertEquals("http://www.keralamvd.gov.in", shadowOf(splash).getNextStartedActivity().getDataString());
		assertEquals("http://www.appmaker.example", shadowOf(splash).getNextStartedActivity().getDataString());
		// The splash timer thread runs for about 2.5 s, then starts home and finishes.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			// Polls at most 100 times at 100 ms each, so the wait gives up after about 10 s.
			Thread.sleep(100);
		}
		// Runs UI work the timer thread posted, so the final progress value and the start of home
		// are in place.
		Screens.idle();
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress_splash)).getProgress());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		Screens.idle();
		System.out.println("Home screen: " + ((TextView) home.findViewById(R.id.activity_title)).getText());
		for (int i = 0; i < home.grid.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh cell for each title.
			TextView title = (TextView) home.grid.getAdapter().getView(i, null, home.grid)
					.findViewById(R.id.grid_item_title);
			System.out.println("  " + (i + 1) + ". " + title.getText());
		}
		assertEquals(10, home.grid.getCount());
	}
}
