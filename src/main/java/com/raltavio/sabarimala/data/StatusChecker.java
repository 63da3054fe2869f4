/*
 * Answers two device-state questions from the stored Context: whether the GPS location provider is
 * enabled and whether an active network connection exists. UpdateReceiver and Updater use the
 * network check to decide whether to start or carry on an update.
 */
package com.raltavio.sabarimala.data;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StatusChecker {

	private Context mContext;

	public StatusChecker(Context context) {
		this.mContext = context;
	}

	/**
	 * Reports only whether the GPS provider is switched on, not whether a location fix is
	 * available.
	 */
	public boolean gpsStatus() {
		LocationManager service = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
