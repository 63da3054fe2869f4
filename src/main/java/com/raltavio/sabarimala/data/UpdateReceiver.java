/*
 * Starts the Updater service for any broadcast it receives, but only when a network connection is
 * available. Any exception while checking or starting is swallowed, so the broadcast is dropped
 * quietly.
 */
package com.raltavio.sabarimala.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			StatusChecker checkStatus = new StatusChecker(context);
			if (checkStatus.isNetworkAvailable()) {
				Intent service = new Intent(context, Updater.class);
				context.startService(service);
			}

		} catch (Exception e) {
		}
	}
}
