// Stand-in for the maps library's GoogleMap (no usable Google Maps library is available here, and
// a real map needs Play services). It draws nothing itself: it records the markers and the
// camera the app sets, and SupportMapFragment lists them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<MarkerOptions> marcadores = new ArrayList<MarkerOptions>();
    private LatLng centro;
    private float zoom = 2f;
    private boolean miUbicacion;

    /**
     * Set by SupportMapFragment to redraw its list after each change.
     */
    Runnable alCambiar;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean habilitado) {
        miUbicacion = habilitado;
        avisa();
    }

    public void addMarker(MarkerOptions opciones) {
        marcadores.add(opciones);
        avisa();
    }

    public void moveCamera(CameraUpdate actualizacion) {
        aplica(actualizacion);
    }

    /**
     * Nothing is animated here; the camera ends where the animation would end.
     */
    public void animateCamera(CameraUpdate actualizacion) {
        aplica(actualizacion);
    }

    List<MarkerOptions> getMarcadores() {
        return Collections.unmodifiableList(marcadores);
    }

    LatLng getCentro() {
        return centro;
    }

    float getZoom() {
        return zoom;
    }

    boolean isMiUbicacion() {
        return miUbicacion;
    }

    private void aplica(CameraUpdate actualizacion) {
        if (actualizacion.centro != null) {
            centro = actualizacion.centro;
        }
        if (actualizacion.zoom != null) {
            zoom = actualizacion.zoom;
        }
        avisa();
    }

    private void avisa() {
        if (alCambiar != null) {
            alCambiar.run();
        }
    }
}
