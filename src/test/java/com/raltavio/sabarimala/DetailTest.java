/*
 * Opens each of the ten home grid positions in turn. For each, it checks that DetailActivity shows
 * the fragment class, title, subtitle, icon and pooja view that belong to that position.
 */
package com.raltavio.sabarimala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() {
		Screens.inlineTasks();
	}

	@Test
	public void eachGridPositionOpensItsFragmentWithTitleAndIcon() {
		HomeActivity home = Screens.home();
		Class<?>[] opened = { PoojaFragment.class, VehicleFragment.class,
				FoodListFragment.class, FoodListFragment.class,
				FoodListFragment.class, EmergencyFragment.class,
				TrainFragment.class, ParkingFragment.class,
				MainMapFragment.class, PedestrianFragment.class };
		// Positions 2 to 4 all open FoodListFragment and differ only by their "food key" argument;
		// the null entries are never checked.
		String[] foodKeys = { null, null, "res", "food", "fual" };
		String[] titles = home.getResources().getStringArray(
				R.array.grid_items_english);
		int[] icons = { R.drawable.grid_pooja, R.drawable.grid_vehicle,
				R.drawable.grid_rest, R.drawable.grid_food,
				R.drawable.grid_fuel, R.drawable.grid_emergency,
				R.drawable.grid_train, R.drawable.grid_parking,
				R.drawable.grid_route, R.drawable.grid_pedestrian };
		for (int p = 0; p < 10; p++) {
			DetailActivity detail = Screens.openFromHome(home, p);
			Fragment shown = Screens.content(detail);
			assertEquals(opened[p], shown.getClass());
			if (p >= 2 && p <= 4) {
				assertEquals(foodKeys[p], shown.getArguments().getString("food key"));
			}
			// The grid title is used both as the activity title and as the subtitle text.
			assertEquals(titles[p], detail.getTitle().toString());
			assertEquals(titles[p], ((TextView) detail
					.findViewById(R.id.detail_activity_subtitle)).getText()
					.toString());
			// The icon is compared by the drawable resource it was created from.
			assertEquals(icons[p], shadowOf(((ImageView) detail
					.findViewById(R.id.detail_activity_image)).getDrawable())
					.getCreatedFromResId());
			// The pooja view is shown for position 0 only.
			assertEquals(p == 0 ? View.VISIBLE : View.GONE, detail
					.findViewById(R.id.poojaView).getVisibility());
		}
	}
}
