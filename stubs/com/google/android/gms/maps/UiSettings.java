// Stand-in for Google Play services maps' UiSettings: keeps the two switches the code sets.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, zoomGestures;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
