// Stand-in for Google Play services maps' SupportMapFragment: a support Fragment holding a
// GoogleMap that exists from creation. Draws nothing.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getMap() {
        // Always ready here; the library's may return null.
        return map;
    }
}
