/*
 * Places two markers on an osmdroid map: one at the given user location, on which the map centres,
 * and one at a fixed Sabarimala point. When StatusChecker reports a network, it also starts a
 * GetAddressTask whose result replaces the user marker's title. Each call adds two new overlays
 * and does not remove earlier ones.
 */
package com.raltavio.sabarimala.location;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.raltavio.sabarimala.R;
import com.raltavio.sabarimala.data.StatusChecker;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class PlaceMarker {
    Marker myLocationMarker;
    Context mContext;
    GetAddressTask addressTask;

    public PlaceMarker(Context context) {
        this.mContext = context;
        // This task is replaced inside setMyLocation before it is ever executed.
        this.addressTask = new GetAddressTask(mContext);
    }

    public void setMyLocation(final MapView map, IMapController mapController, Location location) {
        final GeoPoint myLocation = new GeoPoint(location);
        // Fixed latitude 9.4132091 and longitude 77.0701084 for the Sabarimala marker.
        final GeoPoint sabarimala = new GeoPoint(9.4132091, 77.0701084);
        mapController.setCenter(myLocation);
        myLocationMarker = new Marker(map);
        myLocationMarker.setPosition(myLocation);
        // Centre-bottom anchoring puts the bottom middle of the icon on the coordinate.
        myLocationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        myLocationMarker.setIcon(mContext.getResources().getDrawable(R.drawable.square_marker));
        myLocationMarker.setTitle("My Location");
        // A task runs only once, so each call looks its address up with a new one.
        addressTask = new GetAddressTask(mContext);
        // The callback reads the myLocationMarker field when it runs, so a late result retitles
        // the marker from the most recent call.
        addressTask.setOnAddressCompleted(new GetAddressTask.OnAddressCompleted() {
            @Override
            public void onAddressCompleted(String address) {
                // A null address means the geocoder failed or found nothing, so the default title
                // is kept.
                if (address != null){
                    myLocationMarker.setTitle(address);
                } else {
                    myLocationMarker.setTitle("My Location");
                }
            }
        });

        Marker sabarimalaMarker = new Marker(map);
        sabarimalaMarker.setPosition(sabarimala);
        sabarimalaMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        sabarimalaMarker.setIcon(mContext.getResources().getDrawable(R.drawable.square_marker));
        sabarimalaMarker.setTitle("Sabarimala");

        // Overlays are drawn in list order, so sabarimalaMarker draws over myLocationMarker.
        map.getOverlays().add(myLocationMarker);
        map.getOverlays().add(sabarimalaMarker);

        // With no network, no lookup runs, the title stays "My Location" and only a short toast is
        // shown.
        if (new StatusChecker(mContext).isNetworkAvailable()){
            addressTask.execute(location);
        } else {
            Toast.makeText(mContext, "Please enable your internet connection to get live map!", Toast.LENGTH_SHORT).show();
        }
    }
}
