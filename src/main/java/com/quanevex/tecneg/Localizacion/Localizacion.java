/*
 * Obtains a device position by registering itself with the system location service and keeping the
 * latest fix it is handed. setContexto must run before setProveedor, which uses the activity to
 * look up system services, and setProveedor must run before terminarLecturaLocalizacion, which
 * unregisters the listener. setProveedor prefers the network provider when it is enabled and Wi-Fi
 * or mobile data is connected, and otherwise falls back to GPS. getLocation returns null until the
 * first fix arrives.
 */
package com.quanevex.tecneg.Localizacion;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.quanevex.tecneg.ventasruta.Clientes.NuevaUbicacion.AgregarUbicacionCliente;
import com.quanevex.tecneg.ventasruta.Inicio;

public class Localizacion implements LocationListener, Runnable {
    private Activity contexto;
    private LocationManager locationManager;
    //Variables para la localizacion
    // Volatile: ObteniendoCoordenadas polls it from its worker thread while the listener writes it
    // on the main thread.
    private volatile Location location;
    private boolean redDisponible;
    private boolean gpsDisponible;
    //Variabales para tiempos y distancia minima
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5;
    /**
     * 1000 * 10 ms = 10 seconds minimum between fixes.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10;

    public Localizacion() {
        Log.i("MENSAJERIGILLO", "SE CREO OBJETO LOCALIZACION");
    }

    public void setContexto(Inicio cv) {
        contexto = cv;
    }

    public void setContexto(AgregarUbicacionCliente auc) {
        contexto = auc;
    }

    @Override
    public void run() {

    }

    @Override
    public void onLocationChanged(Location loca) {
        // Each fix replaces the previous one; only the most recent is kept.
        location = loca;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    private boolean isRedDisponible() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    private boolean isGpsDisponible() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    private boolean isWifiDisponible() {
        ConnectivityManager connManager = (ConnectivityManager) contexto.getSystemService(contexto.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null, so null counts as no Wi-Fi before the available and
        // connected checks.
        return mWifi != null && mWifi.isAvailable() && mWifi.isConnected();
    }
    private boolean isDatosDisponibles() {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(contexto.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isAvailable() && info.isConnected();
    }

    public void setProveedor() {
        // Cleared so getLocation reports null until this registration delivers a fix, instead of
        // returning one from an earlier call.
        location = null;
        locationManager = (LocationManager) contexto.getSystemService(contexto.LOCATION_SERVICE);
        // Example: the network provider is enabled but neither Wi-Fi nor mobile data is connected,
        // so this falls through to GPS if that is enabled.
        if(isRedDisponible() && (isWifiDisponible() || isDatosDisponibles())) {
            Log.i("MENSAJERIGILLO", "RED DISPONIBLE");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
        } else if(isGpsDisponible()) {
            Log.i("MENSAJERIGILLO", "GPS DISPONIBLE");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
        }
        else {
            // No listener is registered on this path, so location stays null.
            Log.i("MENSAJIRIGILLO", "NINGUN PROVEEDOR DISPONIBLE");
        }
    }

    public Location getLocation() {
        return location;
    }

    public void terminarLecturaLocalizacion() {
        locationManager.removeUpdates(this);
    }


}
