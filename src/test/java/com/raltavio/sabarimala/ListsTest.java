/*
 * Checks the expandable lists behind the rest, food, fuel, emergency, train and traffic screens,
 * reading each row back as its visible lines joined by "|". Some tests edit stored preferences
 * before opening a screen to show how missing or odd data is handled. The traffic tests start
 * StandInServer on port 8765 and stop it in tearDown.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltavio.sabarimala.data.DataPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private HttpServer server;

	@Before
	public void setUp() {
		Screens.inlineTasks();
	}

	@After
	public void tearDown() {
		// Only tests that started the server set this field.
		if (server != null)
			server.stop(0);
	}

	/** The child row's visible lines, joined by "|". */
	private static String row(ExpandableListView lv, int group, int child) {
		// Builds a fresh row with no view to recycle; its children are taken to be the four line
		// TextViews.
		ViewGroup v = (ViewGroup) lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
		String s = "";
		// Hidden lines are skipped, but visible empty ones still add a separator. Office "B",
		// number "04735202101" and an empty Pamba number give "B|04735202101|".
		for (int i = 0; i < v.getChildCount(); i++)
			if (v.getChildAt(i).getVisibility() == View.VISIBLE)
				s += (i > 0 ? "|" : "") + ((TextView) v.getChildAt(i)).getText();
		return s;
	}

	@Test
	public void restFoodAndFuelListsKeepOnlyTheirCategoryPerRoute() {
		HomeActivity home = Screens.home();
		// counts[p - 2][g] is the row count of route group g for positions 2 (rest), 3 (food) and
		// 4 (fuel).
		int[][] counts = { { 1, 1, 2 }, { 2, 1, 1 }, { 1, 1, 1 } };
		String[] first = { "Idathavalam|Erumeli Devaswom", "Hotel|Erumeli Town", "Petrol Pump|Kanamala" };
		for (int p = 2; p <= 4; p++) {
			ExpandableListView lv = (ExpandableListView) Screens.openFromHome(home, p).findViewById(R.id.food_list);
			ExpandableListAdapter a = lv.getExpandableListAdapter();
			assertEquals("KK Road:", a.getGroup(2));
			for (int g = 0; g < 3; g++)
				assertEquals(counts[p - 2][g], a.getChildrenCount(g));
			assertEquals(first[p - 2], row(lv, 0, 0));
			// The first route group opens already expanded.
			assertTrue(lv.isGroupExpanded(0));
		}

		// A route not stored yet leaves the other two listed.
		PreferenceManager.getDefaultSharedPreferences(home).edit().remove(DataPreferences.KEY_ROUTEPOINT2).commit();
		// With KEY_ROUTEPOINT2 removed, the second route group is empty while the first keeps its
		// count.
		ExpandableListAdapter a = ((ExpandableListView) Screens.openFromHome(home, 2).findViewById(R.id.food_list)).getExpandableListAdapter();
		assertEquals(counts[0][0], a.getChildrenCount(0));
		assertEquals(0, a.getChildrenCount(1));
	}

	@Test
	public void emergencyNumbersShowInFiveGroupsWithStdCodeOnShortOnes() {
		ExpandableListView lv = (ExpandableListView) Screens.openFromHome(Screens.home(), 5)
				.findViewById(R.id.list_emergency);
		assertEquals(5, lv.getExpandableListAdapter().getGroupCount());
		// The first number carries the STD code in front; the second, already ten digits, has
		// none.
		assertEquals("Safezone Control Room, Ilavunkal|04735205100|9400000101", row(lv, 0, 0));
		assertEquals("Devaswom Board Office|04735202028|9400000102", row(lv, 4, 0));
	}

	@Test
	public void emergencyDropsUnknownCategoryAndLeavesEmptyNumbersBare() {
		HomeActivity home = Screens.home();
		// Overwrites the stored emergency data before the screen opens, with one unknown category
		// and one empty Pamba number.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString(DataPreferences.KEY_EMERGENCY,
				"{importantno:[{Category:'Temple',Office:'A',STDCode:'04735',PhoneSabarimala:'1',PhonePamba:'2'},"
						+ "{Category:'Hospitals',Office:'B',STDCode:'04735',PhoneSabarimala:'202101',PhonePamba:''}]}")
				.commit();
		ExpandableListView lv = (ExpandableListView) Screens.openFromHome(home, 5).findViewById(R.id.list_emergency);
		int rows = 0;
		for (int g = 0; g < 5; g++)
			rows += lv.getExpandableListAdapter().getChildrenCount(g);
		// The 'Temple' entry fits no group and is dropped, leaving only the Hospitals row, which
		// sits in group 2.
		assertEquals(1, rows);
		// STD code '04735' joined to '202101' gives the second line; the empty Pamba number stays
		// empty.
		assertEquals("B|04735202101|", row(lv, 2, 0));
	}

	@Test
	public void trainsShowByDirectionAndARowOpensTheBookingSite() {
		DetailActivity detail = Screens.openFromHome(Screens.home(), 6);
		ExpandableListView lv = (ExpandableListView) detail.findViewById(R.id.train_list);
		assertEquals("Towards North:", lv.getExpandableListAdapter().getGroup(0));
		// A train row shows station:number, the times, the train and its days, one per line.
		assertEquals("Chengannur:12624|17:13 - 17:15|Thiruvananthapuram - Chennai Mail|Daily", row(lv, 0, 0));
		assertEquals("Kottayam:17230|10:12 - 10:15|Sabari Express to Thiruvananthapuram|Daily", row(lv, 1, 1));
		// Position 1 of the flat list lies just below the first header. Tapping it opens the
		// booking site in a view intent.
		lv.performItemClick(null, 1, 0);
		Intent site = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://irctc.co.in", site.getDataString());
	}

	@Test
	public void trafficEntriesGroupByRouteId() throws Exception {
		server = StandInServer.start(8765);
		DetailActivity detail = Screens.openFromHome(Screens.home(), 5);
		FragmentManager fm = Screens.content(detail).getFragmentManager();
		// TrafficFragment replaces whatever the content fragment's sub_frame held;
		// executePendingTransactions makes that happen before the next line.
		fm.beginTransaction().replace(R.id.sub_frame, new TrafficFragment()).commit();
		fm.executePendingTransactions();
		Screens.idle();
		ExpandableListView lv = (ExpandableListView) detail.findViewById(R.id.traffic_list);
		// Entries sharing a route id land in one group, two per group here.
		assertEquals("Erumeli|HIGH", row(lv, 0, 0));
		assertEquals("Kanamala|LOW", row(lv, 0, 1));
		assertEquals("Nilakkal|HIGH", row(lv, 1, 1));
		assertEquals("Mundakkayam|CONGESTED", row(lv, 2, 1));
		for (int g = 0; g < 3; g++)
			assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(g));
	}

	@Test
	public void trafficFetchEndingAfterTheScreenIsGoneIsDropped() throws Exception {
		server = StandInServer.start(8765);
		ActivityController<DetailActivity> detail = Screens.detailFromHome(Screens.home(), 5);
		List<Runnable> held = Screens.holdTasks();
		FragmentManager fm = Screens.content(detail.get()).getFragmentManager();
		fm.beginTransaction().replace(R.id.sub_frame, new TrafficFragment()).commit();
		fm.executePendingTransactions();
		ExpandableListView lv = (ExpandableListView) detail.get().findViewById(R.id.traffic_list);
		detail.pause().stop().destroy();
		// The first held task runs only after the activity is destroyed, so the fetch finishes
		// with no screen. The list must be left without an adapter.
		held.get(0).run();
		Screens.idle();
		assertNull(lv.getExpandableListAdapter());
	}
}
