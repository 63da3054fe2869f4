/*
 * Tests the map screens opened from grid positions 8 and 9, the home screen's stored location, the
 * location listener and DirectionJsonParser. Locations are fed by simulating GPS fixes on the
 * shadow LocationManager. Network calls go to StandInServer on port 8765, started before each
 * test, and some tests swap in a Geocoder shadow. Private map state is read by field name through
 * the get helper.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.raltavio.sabarimala.data.DataPreferences;
import com.raltavio.sabarimala.location.DirectionJsonParser;
import com.raltavio.sabarimala.location.FusedLocationListener;
import com.raltavio.sabarimala.location.PlaceMarker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	private HttpServer server;
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
	/**
	 * Milliseconds of the last simulated fix; each fix adds 10 s, so every fix carries a newer
	 * time.
	 */
	private long time;

	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, "Pamba Road");
			a.setLocality("Pamba");
			a.setCountryName("India");
			return Arrays.asList(a);
		}
	}

	@Before
	public void setUp() throws Exception {
		Screens.inlineTasks();
		server = StandInServer.start(8765);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The first fix gets time 10000 ms and elapsed time 10000 * 1000000 ns, the same instant
		// in nanoseconds.
		l.setTime(time += 10000);
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf(lm).simulateLocation(l);
		Screens.idle();
	}

	private static <T> T get(Object o, String... path) {
		// Follows private fields one by one, so get(m, "options", "snippet") reads
		// m.options.snippet.
		for (String f : path) o = ReflectionHelpers.getField(o, f);
		return (T) o;
	}

	private void tab(DetailActivity detail, int tab) {
		((FragmentTabHost) Screens.content(detail).getView()).setCurrentTab(tab);
		// In the tests below, tab 1 holds the live location map and tab 2 the traffic map.
		Screens.idle();
	}

	/**
	 * Counts points in the three stored routes whose locationcategory equals the given one, and
	 * null counts them all. A missing route key makes the JSON parse throw.
	 */
	private int points(String category) throws Exception {
		int n = 0;
		for (String key : new String[] {DataPreferences.KEY_ROUTEPOINT1, DataPreferences.KEY_ROUTEPOINT2, DataPreferences.KEY_ROUTEPOINT3}) {
			JSONArray a = new JSONObject(prefs.getString(key, "")).getJSONArray("Map Details");
			for (int i = 0; i < a.length(); i++)
				if (category == null || a.getJSONObject(i).getString("locationcategory").equals(category)) n++;
		}
		return n;
	}

	@Test
	public void routeTabMarksEveryRoutePointAndFoodKeyKeepsItsCategory() throws Exception {
		DetailActivity detail = Screens.openFromHome(Screens.home(), 8);
		// Some points fall outside categories 1 to 3, so the full count must exceed their sum.
		assertTrue(points(null) > points("1") + points("2") + points("3"));
		assertEquals(points(null), ((MapView) detail.findViewById(R.id.map_other)).getOverlays().size());
		// Category c is matched to keys[c - 1]: 1 to "food", 2 to "fual", 3 to "res".
		String[] keys = {"food", "fual", "res"};
		for (int c = 1; c <= 3; c++)
			assertEquals(points("" + c), marks(detail, keys[c - 1]));

		// A route not stored yet leaves the other two on the map.
		int all = points(null);
		int second = new JSONObject(prefs.getString(DataPreferences.KEY_ROUTEPOINT2, "")).getJSONArray("Map Details").length();
		prefs.edit().remove(DataPreferences.KEY_ROUTEPOINT2).commit();
		// The "route" key marks every point, so dropping one route removes exactly its points.
		assertEquals(all - second, marks(detail, "route"));
	}

	/** Markers that a MapFragment with this "food key" puts on its map. */
	private int marks(DetailActivity detail, String key) {
		MapFragment f = new MapFragment();
		Bundle b = new Bundle();
		b.putString("food key", key);
		f.setArguments(b);
		// Each call swaps a new MapFragment into sub_frame, so the overlays counted belong only to
		// it.
		Screens.content(detail).getFragmentManager().beginTransaction().replace(R.id.sub_frame, f).commit();
		Screens.idle();
		return ((MapView) f.getView().findViewById(R.id.map_other)).getOverlays().size();
	}

	@Test
	@Config(shadows = AddressGeocoder.class)
	public void liveTabAsksForGpsUntilNeverThenPlacesFirstFixPerResume() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		DetailActivity detail = Screens.openFromHome(Screens.home(), 8);
		tab(detail, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.dialogLocationTitle), shadowOf(dialog).getTitle());
		// The neutral button stores "never" under "GPSNever". On reentry no new dialog appears, so
		// the latest dialog is still the first.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Screens.idle();
		assertEquals("never", prefs.getString("GPSNever", ""));
		tab(detail, 0);
		tab(detail, 1);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(9.40, 77.00);
		// Two fixes arrive, but only the first is placed. That leaves two overlays: the geocoded
		// location at 9.40, then Sabarimala.
		fix(9.30, 76.90);
		List<Overlay> marks = ((MapView) detail.findViewById(R.id.map_distance)).getOverlays();
		assertEquals(2, marks.size());
		assertEquals("Pamba Road, Pamba, India", get(marks.get(0), "mTitle"));
		assertEquals(9.40, ((GeoPoint) get(marks.get(0), "mPosition")).getLatitude(), 1e-6);
		assertEquals("Sabarimala", get(marks.get(1), "mTitle"));
		tab(detail, 0);
		tab(detail, 1);
		// After leaving and reentering the tab, a new fix is placed and replaces the old markers
		// rather than adding to them.
		fix(9.20, 76.80);
		marks = ((MapView) detail.findViewById(R.id.map_distance)).getOverlays();
		assertEquals(2, marks.size());
		assertEquals(9.20, ((GeoPoint) get(marks.get(0), "mPosition")).getLatitude(), 1e-6);
	}

	@Test
	public void trafficTabDrawsFiveRouteLinesThenMarkersColouredByStatus() {
		DetailActivity detail = Screens.openFromHome(Screens.home(), 8);
		tab(detail, 2);
		Fragment traffic = Screens.content(detail)
				.getChildFragmentManager().findFragmentByTag("tab2");
		// The progress dialog is closed once loading ends.
		assertFalse(((ProgressDialog) get(traffic, "pDialog")).isShowing());
		List<Object> lines = get(traffic, "map", "polylines");
		// Five route lines are drawn; the first starts at latitude 9.59377.
		assertEquals(5, lines.size());
		LatLng kottayam = ((List<LatLng>) get(lines.get(0), "options", "points")).get(0);
		assertEquals(9.59377, kottayam.latitude, 1e-9);
		List<Object> marks = get(traffic, "map", "markers");
		assertEquals(5, marks.size());
		for (Object m : marks) {
			String status = get(m, "options", "snippet");
			// Marker colour follows status: HIGH yellow, LOW green, anything else red.
			int icon = status.equals("HIGH") ? R.drawable.marker_yellow
					: status.equals("LOW") ? R.drawable.marker_green : R.drawable.marker_red;
			assertEquals(icon, (int) get(m, "options", "icon", "resourceId"));
		}
	}

	@Test
	public void pedestrianShowsWalkingLineAndOneMovingLocationMarker() {
		DetailActivity detail = Screens.openFromHome(Screens.home(), 9);
		Fragment walk = Screens.content(detail);
		List<Object> lines = get(walk, "map", "polylines");
		List<LatLng> line = get(lines.get(0), "options", "points");
		// The walking line runs from latitude 9.41654 to 9.44379.
		assertEquals(9.41654, line.get(0).latitude, 1e-9);
		assertEquals(9.44379, line.get(line.size() - 1).latitude, 1e-9);
		fix(9.42, 77.05);
		fix(9.43, 77.00);
		List<Object> marks = get(walk, "map", "markers");
		// Two fixes still leave a single "My Location" marker beside the two named ones, and it
		// sits at the latest fix.
		assertEquals(3, marks.size());
		assertEquals(Arrays.asList("Azhutha", "Pamba", "My Location"), Arrays.asList(
				get(marks.get(0), "options", "title"), get(marks.get(1), "options", "title"), get(marks.get(2), "options", "title")));
		assertEquals(9.43, ((LatLng) get(marks.get(2), "options", "position")).latitude, 1e-9);
	}

	@Test
	public void directionsParserDecodesEveryStepOfTheFirstRoute() throws Exception {
		// Two steps: the first yields three points and the second one. Its decoding starts from
		// zero again, so its lone point repeats the first one's 38.5, -120.2.
		List<LatLng> path = new DirectionJsonParser().parse(new JSONObject("{routes:[{legs:[{steps:["
				+ "{polyline:{points:'_p~iF~ps|U_ulLnnqC_mqNvxq`@'}},{polyline:{points:'_p~iF~ps|U'}}]}]}]}"));
		double[] expected = {38.5, -120.2, 40.7, -120.95, 43.252, -126.453, 38.5, -120.2};
		assertEquals(4, path.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[2 * i], path.get(i).latitude, 1e-9);
			assertEquals(expected[2 * i + 1], path.get(i).longitude, 1e-9);
		}
	}

	@Test
	public void homeStoresTheFirstFixAfterEachResume() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// HomeActivity keeps only the first fix after a resume, stored in preferences as Gson JSON
		// under "location". The 9.20 fix is ignored, and after pause and resume 9.30 is stored.
		Screens.idle();
		fix(9.10, 76.10);
		fix(9.20, 76.20);
		assertEquals(9.10, new Gson().fromJson(prefs.getString("location", ""), Location.class).getLatitude(), 1e-9);
		home.pause().resume();
		Screens.idle();
		fix(9.30, 76.30);
		assertEquals(9.30, new Gson().fromJson(prefs.getString("location", ""), Location.class).getLatitude(), 1e-9);
	}

	@Test
	@Config(shadows = AddressGeocoder.class)
	public void placeMarkerLooksUpEachLocationItIsGiven() {
		DetailActivity detail = Screens.openFromHome(Screens.home(), 8);
		tab(detail, 1);
		MapView map = (MapView) detail.findViewById(R.id.map_distance);
		PlaceMarker marker = new PlaceMarker(detail);
		for (int i = 0; i < 2; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			// Each call with the same PlaceMarker geocodes again. The address title is on the
			// second-to-last overlay, just before the Sabarimala marker.
			marker.setMyLocation(map, map.getController(), l);
			Screens.idle();
			assertEquals("Pamba Road, Pamba, India", get(map.getOverlays().get(map.getOverlays().size() - 2), "mTitle"));
		}
	}

	@Test
	public void locationStoppedWhileConnectingSendsNoFixes() {
		final List<Location> got = new ArrayList<Location>();
		FusedLocationListener listener = new FusedLocationListener(RuntimeEnvironment.getApplication());
		listener.setOnFusedLocationListener(new FusedLocationListener.OnFusedLocationListener() {
			@Override
			public void onReceiveLocation(Location location) {
				got.add(location);
			}
		});
		listener.start();
		// Stopping right after start, before the connection is made, must keep later fixes from
		// reaching the callback.
		listener.stop();
		Screens.idle();
		fix(9.10, 76.10);
		assertTrue(got.isEmpty());
	}

	@Test
	public void trafficTabWithoutDirectionsClosesItsDialog() {
		// With the server down the directions fetch fails, and the dialog must still close.
		server.stop(0);
		DetailActivity detail = Screens.openFromHome(Screens.home(), 8);
		tab(detail, 2);
		Fragment traffic = Screens.content(detail).getChildFragmentManager().findFragmentByTag("tab2");
		assertFalse(((ProgressDialog) get(traffic, "pDialog")).isShowing());
	}
}
