/*
 * Wraps a Google Play Services LocationClient so that one Context can receive fused location
 * updates. start() creates and connects the client, and the connection callback then requests
 * high-accuracy updates and records the last known fix. Each later update is forwarded to the
 * registered OnFusedLocationListener, and stop() removes updates and disconnects. The listener
 * should be set before start(), because updates that arrive earlier are dropped.
 */
package com.raltavio.sabarimala.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class FusedLocationListener implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    Context mContext;
    private LocationClient locationClient;
    private double latitudeLastLocation, longitudeLastLocation;
    private Location mLocation;
    private LocationRequest locationRequest;
    OnFusedLocationListener listener;

    public static interface OnFusedLocationListener {
        void onReceiveLocation(Location location);
    }

    public void setOnFusedLocationListener(OnFusedLocationListener listener) {
        this.listener = listener;
    }

    private void startPeriodicUpdates() {
        // With an interval of 5000 ms and a fastest interval of 1000 ms, updates come about every
        // 5 s, but never more often than once a second when other clients drive the provider.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(1000);
        // Passing this registers onLocationChanged as the receiver, so updates only flow after a
        // successful connection.
        locationClient.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        startPeriodicUpdates();

        // getLastLocation can return null when no fix is known; then both coordinates stay 0.0 and
        // getLocation() returns null.
        if (locationClient.getLastLocation() != null) {
            latitudeLastLocation = locationClient.getLastLocation().getLatitude();
            longitudeLastLocation = locationClient.getLastLocation().getLongitude();
            mLocation = locationClient.getLastLocation();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public FusedLocationListener(Context context) {
        this.mContext = context;
    }

    public void start() {
        try {
            // Construction or connect failures are swallowed silently, which leaves locationClient
            // unusable or null for stop().
            locationClient = new LocationClient(mContext, this, this);
            locationClient.connect();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // If no listener was set, the NullPointerException is caught and printed, and that
            // update is lost.
            listener.onReceiveLocation(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // Before start(), locationClient is null. The outer catch and the empty inner catch both
        // absorb the resulting exceptions. A client still connecting is disconnected too, so it
        // never starts its updates.
        try {
            if (locationClient.isConnected()) {
                locationClient.removeLocationUpdates(this);
            }
            locationClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                locationClient.disconnect();
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Set only once, in onConnected; later updates through onLocationChanged do not change it.
     */
    public double getLatLastLocation() {
        return latitudeLastLocation;
    }

    public double getLngLastLocation() {
        return longitudeLastLocation;
    }

    public Location getLocation() {
        return mLocation;
    }
}
