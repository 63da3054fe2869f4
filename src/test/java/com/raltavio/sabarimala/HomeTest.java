/*
 * Tests HomeActivity under Robolectric: the first-run data import and offline map copy, the intent
 * a grid tap sends, the language switch and each menu action. Started activities queue on the
 * shadow, and getNextStartedActivity takes them out in order.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavio.sabarimala.data.DataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		Screens.inlineTasks();
	}

	/** Taps the item with this id in the popup menu shown last. */
	private static void choose(int id) {
		// The popup is read back from the application's shadow as a ListView whose items are
		// MenuItems.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
				// Every match is clicked, since the loop does not stop at the first.
				list.performItemClick(null, i, i);
			}
		}
	}

	private static String[] titles(HomeActivity home) {
		// Reads the grid adapter's items directly, so titles come out in grid order.
		String[] titles = new String[home.grid.getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((GridItem) home.grid.getAdapter().getItem(i)).getTitle();
		}
		return titles;
	}

	@Test
	public void firstRunImportsBundledDataAndCopiesOfflineMap() throws Exception {
		HomeActivity home = Screens.home();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// "done" marks that the first-run import has happened.
		assertTrue(prefs.getBoolean("done", false));
		// The stored train data must equal the asset text exactly.
		assertEquals(home.loadJSONFromAsset("jsons/train.json"), prefs.getString(DataPreferences.KEY_TRAIN, null));
		assertTrue(prefs.getString(DataPreferences.KEY_ROUTEPOINT3, "").contains("Map Details"));
		// The archive must exist at this path; opening it fails the test if it does not.
		File map = new File(Environment.getExternalStorageDirectory(), "osmdroid/mymap.zip");
		// The osmdroid offline archive, tiles of the "MapQuest" source around Sabarimala.
		assertNotNull(new ZipFile(map).getEntry("MapQuest/10/731/485.jpg"));
	}

	@Test
	public void gridTapOpensThatEntry() {
		HomeActivity home = Screens.home();
		// Position 5 is the emergency entry. Its title and fragment key are the extras
		// DetailActivity reads in onCreate.
		home.grid.performItemClick(null, 5, 5);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Emergency numbers", detail.getStringExtra("title"));
		assertEquals(5, detail.getIntExtra("fragment key", -1));
	}

	@Test
	public void languageChoiceRestartsHomeInThatLanguage() {
		HomeActivity home = Screens.home();
		String[] english = titles(home);
		home.findViewById(R.id.lang_image).performClick();
		// Choosing a language starts a new HomeActivity rather than changing the current one in
		// place.
		choose(R.id.lang_tamil);
		Intent restart = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

		HomeActivity tamilHome = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
		// Expected titles come from the same array read through a context set to locale "tm", so
		// they are the translated strings.
		Configuration tm = new Configuration();
		tm.setLocale(new Locale("tm"));
		Context tamil = RuntimeEnvironment.getApplication().createConfigurationContext(tm);
		assertArrayEquals(tamil.getResources().getStringArray(R.array.grid_items_english), titles(tamilHome));
		// Guards against the translated array simply matching English.
		assertNotEquals(english[0], titles(tamilHome)[0]);
		// The choice is kept in default preferences under "myLang".
		assertEquals("tm", PreferenceManager.getDefaultSharedPreferences(home).getString("myLang", null));
	}

	@Test
	public void menuOpensAboutAndContactMail() {
		HomeActivity home = Screens.home();
		// The menu opens from its icon and from the MENU key.
		home.findViewById(R.id.home_activity_menu).performClick();
		choose(R.id.about);
		// Opens the menu by the MENU key, so both ways into the menu are checked.
		home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		choose(R.id.about);
		// Both About clicks queued a start. Each is taken in turn and built to confirm the screen
		// shows the app name.
		for (int i = 0; i < 2; i++) {
			Intent about = shadowOf(home).getNextStartedActivity();
			assertEquals(AboutApp.class.getName(), about.getComponent().getClassName());
			AboutApp screen = Robolectric.buildActivity(AboutApp.class, about).setup().get();
			assertEquals(home.getString(R.string.app_name),
					((TextView) screen.findViewById(R.id.about_title)).getText().toString());
		}

		home.findViewById(R.id.home_activity_menu).performClick();
		choose(R.id.terms);
		// Terms and disclaimer each start a view intent for a fixed web page.
		assertEquals("http://temple-info.example/termandconditions.php",
				shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.home_activity_menu).performClick();
		choose(R.id.disclaimer);
		assertEquals("http://temple-info.example/disclaimer.php",
				shadowOf(home).getNextStartedActivity().getDataString());

		home.findViewById(R.id.home_activity_menu).performClick();
		choose(R.id.contact);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// Contact wraps a send intent in a chooser, addressed to the feedback string.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {home.getString(R.string.feedback)},
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
