/*
 * parse walks routes[0].legs[*].steps[*].polyline.points and appends each decoded step to one
 * list. The result is the whole first route as ordered points, and other routes are ignored.
 * decodePoly turns one encoded string into points, reading two signed values per point through
 * nextValue.
 */
package com.raltavio.sabarimala.location;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a directions answer into the points of its first route: every step of every leg, in order,
 * each step's encoded polyline decoded.
 */
public class DirectionJsonParser {

    public List<LatLng> parse(JSONObject jObject) throws JSONException {
        List<LatLng> path = new ArrayList<LatLng>();
        // An answer with no routes, or a route without legs, makes these getters throw
        // JSONException; legs with no steps give an empty path.
        JSONArray legs = jObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
        for (int i = 0; i < legs.length(); i++) {
            JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                path.addAll(decodePoly(steps.getJSONObject(j).getJSONObject("polyline").getString("points")));
            }
        }
        return path;
    }

    /**
     * Encoded polyline: each point is the change in latitude, then in longitude, from the point
     * before, in 1e-5 degrees, zig-zag signed and written in 5-bit groups as characters from 63.
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<LatLng>();
        // A one-element array acts as a shared cursor, so each nextValue call resumes where the
        // previous one stopped.
        int[] index = {0};
        // The running sums start at zero for every string. Each step's first point is therefore
        // absolute, and the rest are offsets from it.
        int lat = 0, lng = 0;
        while (index[0] < encoded.length()) {
            lat += nextValue(encoded, index);
            lng += nextValue(encoded, index);
            // The sums are in 1e-5 degrees, so a latitude sum of 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    private int nextValue(String encoded, int[] index) {
        int b, shift = 0, result = 0;
        do {
            // Each character less 63 is a 6-bit group, and bit 0x20 means more groups follow. A
            // string that ends inside a value makes charAt throw.
            b = encoded.charAt(index[0]++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // The low bit carries the sign. "A" gives b = 2 and result 2, which decodes to +1; "@"
        // gives 1, which decodes to ~0 = -1.
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
