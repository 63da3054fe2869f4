// Stand-in for Google Play services location's LocationClient (the fused location device): it
// hands on to Android's own LocationManager, GPS provider. connect() reports onConnected later on
// the main thread, as the real client does, unless disconnect() comes first.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private android.location.LocationListener forward;
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // failedListener is ignored, so onConnectionFailed is never called, unlike the Play
        // services client.
        this.callbacks = callbacks;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportConnected = new Runnable() {
        @Override
        public void run() {
            connected = true;
            callbacks.onConnected(null);
        }
    };

    public void connect() {
        handler.post(reportConnected);
    }

    public void disconnect() {
        handler.removeCallbacks(reportConnected);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // Only fastestInterval is passed on, as the minimum time, with no minimum distance; other
        // request fields are unused.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.fastestInterval, 0, forward);
    }

    public void removeLocationUpdates(LocationListener listener) {
        // The argument is ignored: this removes the last forwarder created, while the real client
        // removes the listener it is given.
        locationManager.removeUpdates(forward);
    }
}
