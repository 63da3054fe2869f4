/*
 * Shared helpers that drive the app's screens the way a user would. A test first chooses how
 * AsyncTasks run (inline, or held in a list), then whether a network is reported. It then opens
 * HomeActivity and taps its grid, and builds DetailActivity from the intent that tap started.
 * idle() drains the main looper after each of these steps, so posted work and onPostExecute have
 * run before the test asserts anything.
 */
package com.raltavio.sabarimala;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Test helper: opens the app's screens the way the app itself does.
 */
public final class Screens {

	/** AsyncTasks run doInBackground inside execute(); onPostExecute runs on idle(). */
	public static void inlineTasks() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				// Because the command runs in the caller, the background work is finished before
				// execute() returns.
				command.run();
			}
		});
	}

	/** AsyncTasks wait in the returned list until the test runs them. */
	public static List<Runnable> holdTasks() {
		// Final so the anonymous executor can add to it. Entries are run by the test, in the order
		// the tasks were queued.
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				// Only queued: nothing runs until the test calls run() on the entry.
				held.add(command);
			}
		});
		return held;
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline is expressed as no active network info at all; online is a connected Wi-Fi
		// network.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	public static void idle() {
		// Runs everything now queued on the main looper, including work that those tasks post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** HomeActivity on screen, with its first-run import done. */
	public static HomeActivity home() {
		// setup() takes the activity through create, start and resume and makes it visible; the
		// idle then lets the work it posted finish.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return home;
	}

	/** Taps the home grid at position and opens the DetailActivity it starts. */
	public static DetailActivity openFromHome(HomeActivity home, int position) {
		return detailFromHome(home, position).get();
	}

	public static ActivityController<DetailActivity> detailFromHome(HomeActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		// The click uses the adapter's own view for that position, so the grid's item listener
		// gets what a real tap gives it; the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// Robolectric records started activities instead of launching them, so the intent is taken
		// from the shadow.
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Built from that exact intent, so DetailActivity receives the same extras the app sent.
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		idle();
		return detail;
	}

	/** The entry's own fragment, in SimpleFragment's sub_frame. */
	public static Fragment content(DetailActivity detail) {
		// Two levels deep: detail_frame's fragment holds the entry's fragment in its child
		// manager. If detail_frame is empty, this throws NullPointerException.
		return detail.getSupportFragmentManager().findFragmentById(R.id.detail_frame)
				.getChildFragmentManager().findFragmentById(R.id.sub_frame);
	}
}
