// Stand-in for Google Maps' UiSettings: the map has no tiles and no controls, so there is
// nothing to switch.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
