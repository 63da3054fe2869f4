/*
 * Reverse-geocodes a single Location on a background thread into one address string and delivers
 * it on the UI thread to an OnAddressCompleted callback. The callback must be set before
 * execute(), because onPostExecute calls it unconditionally, even when the result is null.
 */
package com.raltavio.sabarimala.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetAddressTask extends AsyncTask<Location, Void, String> {
    OnAddressCompleted mCompleted;
    Context localContext;

    public interface OnAddressCompleted {
        void onAddressCompleted(String address);
    }

    public void setOnAddressCompleted(OnAddressCompleted completed) {
        this.mCompleted = completed;
    }

    public GetAddressTask(Context context) {
        super();
        localContext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Location... params) {
        Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

        // Only the first argument is used; calling execute() with no Location throws here.
        Location loc = params[0];

        List<Address> addresses = null;

        try {
            // Asks for at most one match. An IOException, such as no network, or an
            // IllegalArgumentException, such as an out-of-range latitude, leaves addresses null.
            addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

        } catch (IOException ignored) {
        } catch (IllegalArgumentException ex) {
        }

        // Stays null when the lookup failed or found nothing, so the callback must accept null.
        String addressText = null;
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);


            // If the address has no lines (index -1), the first part is empty, and so is a missing
            // locality or country.
            addressText = String.format("%s, %s, %s",
                    address.getMaxAddressLineIndex() >= 0 ? address
                            .getAddressLine(0) : "",
                    address.getLocality() != null ? address.getLocality() : "",
                    address.getCountryName() != null ? address.getCountryName() : "");
        }

        // For example, a match with line "Temple Road", no locality and country "India" yields
        // "Temple Road, , India".
        return addressText;
    }

    @Override
    protected void onPostExecute(String address) {
        mCompleted.onAddressCompleted(address);
    }
}
