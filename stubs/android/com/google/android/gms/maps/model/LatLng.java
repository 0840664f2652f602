// Stand-in for the maps library's LatLng (no usable Google Maps library is available here): a
// latitude/longitude pair in degrees, with only what the app and the other stand-ins use.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
