// Stand-in for the maps library's CameraUpdate (no usable Google Maps library is available here):
// a pending change of the map's centre and/or zoom, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /**
     * null when this update keeps the current centre (or zoom).
     */
    final LatLng centro;
    final Float zoom;

    CameraUpdate(LatLng centro, Float zoom) {
        this.centro = centro;
        this.zoom = zoom;
    }
}
