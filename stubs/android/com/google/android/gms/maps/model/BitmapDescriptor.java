// Stand-in for the maps library's BitmapDescriptor (no usable Google Maps library is available
// here): it only remembers the drawable resource the marker icon was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int idRecurso;

    BitmapDescriptor(int idRecurso) {
        this.idRecurso = idRecurso;
    }

    public int getIdRecurso() {
        return idRecurso;
    }
}
