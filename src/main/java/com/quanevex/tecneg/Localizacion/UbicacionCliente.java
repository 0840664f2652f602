/*
 * Shows on a map every saved location of one customer, whose id arrives as the "idCliente" string
 * extra of the launching intent. onCreate and onResume both call setUpMapIfNeeded, which obtains
 * the map from the layout's fragment once and then runs setUpMap a single time. setUpMap reads the
 * customer's rows from the local database, adds one marker per row and centres the camera on the
 * last row, or shows a toast when there are none.
 */
package com.quanevex.tecneg.Localizacion;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanevex.tecneg.bd.UbicacionesClientesBD;
import com.quanevex.tecneg.ventasruta.R;

public class UbicacionCliente extends FragmentActivity  {
    private String idCliente;
    private GoogleMap mMap;

    private BitmapFactory creaIcono;

    private double latitud;
    private double longitud;
    private String etiquetaPunto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("MENSAJE","INICIANDO MAPS");
        super.onCreate(savedInstanceState);
        // Requires the intent to carry extras with this key; getExtras returns null when there are
        // none.
        idCliente = getIntent().getExtras().getString("idCliente");
        setContentView(R.layout.activity_ubicacion_cliente);
        setUpMapIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on every resume; the markers are put on the map only once.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        if (mMap != null) {
            return;
        }
        // getMap may return null while the map is not ready; mMap then stays null and the next
        // onResume tries again.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        if (mMap != null) {
            setUpMap();
        }
    }

    private void setUpMap() {

        mMap.setMyLocationEnabled(true);

        int indiceLat;
        int indiceLong;
        int indiceEtiqueta;

        UbicacionesClientesBD uc = new UbicacionesClientesBD(this);
        Cursor ubicaciones = uc.getUbicaciones(idCliente);

        // moveToFirst is false for an empty cursor, which leads to the toast.
        if(ubicaciones.moveToFirst()) {

            indiceLat = ubicaciones.getColumnIndex("LATITUD");
            indiceLong = ubicaciones.getColumnIndex("LONGITUD");
            indiceEtiqueta = ubicaciones.getColumnIndex("ETIQUETA");

            ubicaciones.moveToFirst();
            while (!ubicaciones.isAfterLast()) {

                // These fields are overwritten on each row, so after the loop they hold the last
                // row's values.
                latitud = ubicaciones.getDouble(indiceLat);
                longitud = ubicaciones.getDouble(indiceLong);
                etiquetaPunto = ubicaciones.getString(indiceEtiqueta);

                mMap.addMarker(new MarkerOptions().position(new LatLng(latitud, longitud))
                        .title(etiquetaPunto).icon(BitmapDescriptorFactory.fromResource(R.drawable.clienteubicacion)));

                ubicaciones.moveToNext();
            }

            // Example: rows A, B and C give three markers and a camera centred on C.
            LatLng latlong = new LatLng(latitud, longitud);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latlong));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
        }
        else{
            Toast.makeText(this, "Este cliente no tiene ubicaciones registradas", Toast.LENGTH_SHORT).show();
        }

        // Reached on both branches, so the cursor and the database helper are closed whether or
        // not any rows were found.
        ubicaciones.close();
        UbicacionesClientesBD.closeOpenHelper();
    }
}
