// Stand-in for the maps library's MarkerOptions (no usable Google Maps library is available
// here): the position, title and icon of one marker, set in the chained style the app uses.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng posicion;
    private String titulo;
    private BitmapDescriptor icono;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    public MarkerOptions title(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icono) {
        this.icono = icono;
        return this;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public String getTitle() {
        return titulo;
    }

    public BitmapDescriptor getIcon() {
        return icono;
    }
}
