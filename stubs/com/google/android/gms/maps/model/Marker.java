// Stand-in for Google Play services maps' Marker: a marker kept by its GoogleMap stand-in;
// remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> onMap;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }
}
