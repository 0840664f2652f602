// Stand-in for the maps library's BitmapDescriptorFactory (no usable Google Maps library is
// available here): only fromResource, which the app calls for its marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int idRecurso) {
        return new BitmapDescriptor(idRecurso);
    }
}
