/*
 * Refreshes the stored bus, train, route and emergency data in the background and notifies the
 * user of what changed. onHandleIntent gates the work: addJson downloads six JSON strings into the
 * temporary preference keys. Only when all six arrive and the staticDone flag is set does
 * checkChanges run; it compares each temporary value with its live key, copies any that differ and
 * builds the text that showNotification posts. The default shared preferences are the only state
 * passed between these steps, so addJson must finish before checkChanges reads the temporary keys.
 */
package com.raltavio.sabarimala.data;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.raltavio.sabarimala.R;
import com.raltavio.sabarimala.SplashActivity;
import com.raltavio.sabarimala.languages.MyApp;

import java.util.List;

public class Updater extends IntentService {

	/**
	 * IntentService needs a name for its worker thread, and the class name is used.
	 */
	public Updater() {
		super(Updater.class.getName());
	}

	/**
	 * Fixed id, so each notify call with it replaces the previous update notification instead of
	 * adding another.
	 */
	private static final int MY_NOTIFICATION_ID = 666;

	// notification manager
	NotificationManager notificationManager;
	NotificationCompat.Builder myNotificationBuilder;
	/**
	 * Notification text, reset and rebuilt by checkChanges on every run.
	 */
	String msg = "";

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// The short-circuit order matters: addJson runs only with a network, and staticDone is
			// read after addJson because addJson may set it on the first complete download. On
			// that run the live and temporary keys already match, so checkChanges finds nothing
			// and posts no notification. Exceptions are swallowed and the service ends quietly.
			if (new StatusChecker(getApplicationContext()).isNetworkAvailable()
					&& addJson()
					&& PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).getBoolean("staticDone", false))
				checkChanges();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true only when all six downloads are non-null. Each temporary key is written only if
	 * every earlier value was non-null, in the order train, bus, route1, route2, route3,
	 * emergency. For example, a null bus response leaves the train value written and the rest
	 * untouched.
	 */
	private boolean addJson() {
		String urlEmer = DataPreferences.parse(getResources().getString(
				R.string.u_emer));
		String urlTrain = DataPreferences.parse(getResources().getString(
				R.string.u_train));
		String urlBus = DataPreferences.parse(getResources().getString(
				R.string.u_bus));
		// The three route URLs share one decoded base and differ only by the appended digit 1, 2
		// or 3, matching route points 1 to 3.
		String urlRoute1 = DataPreferences.parse(getResources().getString(
				R.string.u_route)) + 1;
		String urlRoute2 = DataPreferences.parse(getResources().getString(
				R.string.u_route)) + 2;
		String urlRoute3 = DataPreferences.parse(getResources().getString(
				R.string.u_route)) + 3;

		ServiceHandler sh = new ServiceHandler();
		try {
			// All six requests are made before any result is stored. An exception from any of them
			// skips all storage and falls to the catch below.
			String trainTime = sh.makeServiceCall(urlTrain, 1);
			String busTime = sh.makeServiceCall(urlBus, 1);
			String route1 = sh.makeServiceCall(urlRoute1, 1);
			String route2 = sh.makeServiceCall(urlRoute2, 1);
			String route3 = sh.makeServiceCall(urlRoute3, 1);
			String emergency = sh.makeServiceCall(urlEmer, 1);
			if (trainTime != null) {
				PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).edit()
						.putString(DataPreferences.TMP_KEY_TRAIN, trainTime)
						.commit();

				if (busTime != null) {
					PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).edit()
							.putString(DataPreferences.TMP_KEY_BUS, busTime)
							.commit();

					if (route1 != null) {
						PreferenceManager.getDefaultSharedPreferences(
								getApplicationContext())
								.edit()
								.putString(DataPreferences.TMP_KEY_ROUTEPOINT1,
										route1).commit();

						if (route2 != null) {
							PreferenceManager.getDefaultSharedPreferences(
									getApplicationContext())
									.edit()
									.putString(
											DataPreferences.TMP_KEY_ROUTEPOINT2,
											route2).commit();
							if (route3 != null) {
								PreferenceManager.getDefaultSharedPreferences(
										getApplicationContext())
										.edit()
										.putString(
												DataPreferences.TMP_KEY_ROUTEPOINT3,
												route3).commit();

								if (emergency != null) {
									PreferenceManager
											.getDefaultSharedPreferences(
													getApplicationContext())
											.edit()
											.putString(
													DataPreferences.TMP_KEY_EMERGENCY,
													emergency).commit();
									// updaterDone marks that a full set of temporary values was
									// stored; the catch below resets it to false.
									PreferenceManager
											.getDefaultSharedPreferences(
													getApplicationContext())
											.edit()
											.putBoolean("updaterDone", true)
											.commit();
									// Update for static autorun
									if (!PreferenceManager
											.getDefaultSharedPreferences(
													getApplicationContext())
											.getBoolean("staticDone", false)) {
										// The first-time copy waits for the done flag. While it is
										// false, staticDone stays false and onHandleIntent skips
										// checkChanges.
										if (PreferenceManager
												.getDefaultSharedPreferences(
														getApplicationContext())
												.getBoolean("done", false)) {
											if (PreferenceManager
													.getDefaultSharedPreferences(
															getApplicationContext())
													.getBoolean(
															"updaterDone",
															false)) {
												// Copies all six downloaded values straight into the
												// live keys, then sets staticDone, so later runs
												// skip this branch and go through checkChanges
												// instead.
												PreferenceManager
														.getDefaultSharedPreferences(
																getApplicationContext())
														.edit()
														.putString(
																DataPreferences.KEY_TRAIN,
																trainTime)
														.commit();
												PreferenceManager
														.getDefaultSharedPreferences(
																getApplicationContext())
														.edit()
														.putString(
																DataPreferences.KEY_BUS,
																busTime)
														.commit();
												PreferenceManager
														.getDefaultSharedPreferences(
																getApplicationContext())
														.edit()
														.putString(
																DataPreferences.KEY_ROUTEPOINT1,
																route1).commit();
												PreferenceManager
														.getDefaultSharedPreferences(
																getApplicationContext())
														.edit()
														.putString(
																DataPreferences.KEY_ROUTEPOINT2,
																route2).commit();
												PreferenceManager
														.getDefaultSharedPreferences(
																getApplicationContext())
														.edit()
														.putString(
																DataPreferences.KEY_ROUTEPOINT3,
																route3).commit();
												PreferenceManager
														.getDefaultSharedPreferences(
																getApplicationContext())
														.edit()
														.putString(
																DataPreferences.KEY_EMERGENCY,
																emergency)
														.commit();
												PreferenceManager
														.getDefaultSharedPreferences(
																getApplicationContext())
														.edit()
														.putBoolean(
																"staticDone",
																true).commit();

											}
										}

									}
									// True is returned whether or not the first-time copy
									// happened.
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception clears updaterDone, but temporary keys already written keep their new
			// values.
			PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.edit()
					.putBoolean("updaterDone", false)
					.commit();
		}
		// Reached when any download is null; no flag is changed in that case.
		return false;

	}

	/**
	 * When an activity is visible, the notification gets an empty intent. Otherwise tapping it
	 * opens SplashActivity, where CLEAR_TOP with SINGLE_TOP reuses an instance already at the top
	 * of the task instead of stacking a new one. Exceptions are printed and dropped.
	 */
	private void showNotification(String msg) {
		try {

			PendingIntent notificationIntent;
			if (MyApp.isActivityVisible()) {
				notificationIntent = PendingIntent
						.getActivity(getApplicationContext(), 0,
								new Intent(), 0);
			} else {

				notificationIntent = PendingIntent
						.getActivity(
								getApplicationContext(),
								0,
								new Intent(getApplicationContext(),
										SplashActivity.class)
										.setFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP),
								0);
			}
			myNotificationBuilder = new NotificationCompat.Builder(
					getApplicationContext())
					.setContentTitle("Raltavio Update:")
					.setContentText(msg)
					.setWhen(System.currentTimeMillis())
					.setDefaults(
							Notification.DEFAULT_SOUND
									| Notification.DEFAULT_VIBRATE
									| Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true).setContentIntent(notificationIntent)
					.setTicker("Raltavio Alert")
					.setSmallIcon(R.drawable.ic_launcher);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(MY_NOTIFICATION_ID,
					myNotificationBuilder.build());

		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Compares the package of the top activity in the most recent task with myPackage. get(0)
	 * requires getRunningTasks to return at least one task.
	 */
	public boolean isForeground(String myPackage) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager
				.getRunningTasks(1);
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;

		return componentInfo.getPackageName().equals(myPackage);
	}

	/**
	 * Runs the same compare-and-copy for each of six data sets: a differing temporary value
	 * overwrites the live key and adds a label to msg. Missing keys read as empty strings, so a
	 * key absent on both sides counts as unchanged.
	 */
	private void checkChanges() {
		// Each run reports only its own changes.
		msg = "";

		if (!PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext())
				.getString(DataPreferences.KEY_BUS, "")
				.equals(PreferenceManager
						.getDefaultSharedPreferences(this.getApplicationContext())
						.getString(DataPreferences.TMP_KEY_BUS, ""))) {
			PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext())
					.edit()
					.putString(
							DataPreferences.KEY_BUS,
							PreferenceManager
									.getDefaultSharedPreferences(this.getApplicationContext())
									.getString(DataPreferences.TMP_KEY_BUS, ""))
					.commit();
			msg = "Bus Station Numbers ";

		}
		if (!PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext())
				.getString(DataPreferences.KEY_EMERGENCY, "")
				.equals(PreferenceManager
						.getDefaultSharedPreferences(this.getApplicationContext())
						.getString(DataPreferences.TMP_KEY_EMERGENCY, ""))) {
			PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext())
					.edit()
					.putString(
							DataPreferences.KEY_EMERGENCY,
							PreferenceManager
									.getDefaultSharedPreferences(this.getApplicationContext())
									.getString(
											DataPreferences.TMP_KEY_EMERGENCY,
											"")).commit();
			// Labels after the bus one are prefixed with "& ", so the bus label, written without a
			// prefix, has to be checked first.
			msg = msg + "& " + "Emergency Details ";

		}
		if (!PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext())
				.getString(DataPreferences.KEY_ROUTEPOINT1, "")
				.equals(PreferenceManager
						.getDefaultSharedPreferences(this.getApplicationContext())
						.getString(DataPreferences.TMP_KEY_ROUTEPOINT1, ""))) {
			PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext())
					.edit()
					.putString(
							DataPreferences.KEY_ROUTEPOINT1,
							PreferenceManager
									.getDefaultSharedPreferences(this.getApplicationContext())
									.getString(
											DataPreferences.TMP_KEY_ROUTEPOINT1,
											"")).commit();
			msg = msg + "& " + "Erumeli - Pamba: Route Details ";

		}
		if (!PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext())
				.getString(DataPreferences.KEY_ROUTEPOINT2, "")
				.equals(PreferenceManager
						.getDefaultSharedPreferences(this.getApplicationContext())
						.getString(DataPreferences.TMP_KEY_ROUTEPOINT2, ""))) {
			PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext())
					.edit()
					.putString(
							DataPreferences.KEY_ROUTEPOINT2,
							PreferenceManager
									.getDefaultSharedPreferences(this.getApplicationContext())
									.getString(
											DataPreferences.TMP_KEY_ROUTEPOINT2,
											"")).commit();
			msg = msg + "& " + "Laha - Pamba: Route Details ";

		}
		if (!PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext())
				.getString(DataPreferences.KEY_ROUTEPOINT3, "")
				.equals(PreferenceManager
						.getDefaultSharedPreferences(this.getApplicationContext())
						.getString(DataPreferences.TMP_KEY_ROUTEPOINT3, ""))) {
			PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext())
					.edit()
					.putString(
							DataPreferences.KEY_ROUTEPOINT3,
							PreferenceManager
									.getDefaultSharedPreferences(this.getApplicationContext())
									.getString(
											DataPreferences.TMP_KEY_ROUTEPOINT3,
											"")).commit();
			msg = msg + "& " + "KK Road: Route Details ";

		}
		if (!PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext())
				.getString(DataPreferences.KEY_TRAIN, "")
				.equals(PreferenceManager
						.getDefaultSharedPreferences(this.getApplicationContext())
						.getString(DataPreferences.TMP_KEY_TRAIN, ""))) {
			PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext())
					.edit()
					.putString(
							DataPreferences.KEY_TRAIN,
							PreferenceManager
									.getDefaultSharedPreferences(this.getApplicationContext())
									.getString(DataPreferences.TMP_KEY_TRAIN,
											"")).commit();
			msg = msg + "& " + "Train Timings";

		}
		// If only emergency changed, msg is "& Emergency Details ". The leading & is removed and
		// the notification reads " Emergency Details  Updated". If bus and train changed, it reads
		// "Bus Station Numbers & Train Timings Updated". An empty msg means nothing changed and
		// nothing is posted.
		if (msg.length() > 0) {
			msg = msg.startsWith("&") ? msg.substring(1) : msg;
			showNotification(msg + " Updated");

		}

	}

}
