// Stand-in for Google Maps' LatLngBounds. The screens gather points in a Builder but never build
// the bounds, so the Builder keeps nothing.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }
    }
}
