// Stand-in for the maps library's SupportMapFragment in its support-library form with getMap()
// (no such Google Maps library is available here, and a real map needs Play services). Its view
// is a plain list of the markers the app put on the map: icon, title and position, under a line
// with the camera's centre and zoom.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();
    private LinearLayout contenido;

    public SupportMapFragment() {
        mapa.alCambiar = new Runnable() {
            @Override
            public void run() {
                dibuja();
            }
        };
    }

    /**
     * The library's getMap gives null until the fragment has been through onCreateView, or when
     * Google Play services is not available; this stub returns the same GoogleMap at any time from
     * construction on, and whatever the app sets on it before the view exists is kept and listed
     * once onCreateView draws.
     */
    public GoogleMap getMap() {
        return mapa;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context contexto = inflater.getContext();
        ScrollView desplazable = new ScrollView(contexto);
        contenido = new LinearLayout(contexto);
        contenido.setOrientation(LinearLayout.VERTICAL);
        int margen = dp(contexto, 8);
        contenido.setPadding(margen, margen, margen, margen);
        desplazable.addView(contenido, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dibuja();
        return desplazable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contenido = null;
    }

    private void dibuja() {
        if (contenido == null) {
            return;
        }
        Context contexto = contenido.getContext();
        contenido.removeAllViews();

        TextView camara = new TextView(contexto);
        LatLng centro = mapa.getCentro();
        camara.setText("Centro: " + (centro != null ? centro.toString() : "sin definir")
                + "   Zoom: " + mapa.getZoom()
                + (mapa.isMiUbicacion() ? "   Mi ubicación: activa" : ""));
        contenido.addView(camara);

        for (MarkerOptions marcador : mapa.getMarcadores()) {
            LinearLayout fila = new LinearLayout(contexto);
            fila.setOrientation(LinearLayout.HORIZONTAL);
            fila.setPadding(0, dp(contexto, 6), 0, 0);

            if (marcador.getIcon() != null) {
                ImageView icono = new ImageView(contexto);
                icono.setImageResource(marcador.getIcon().getIdRecurso());
                int lado = dp(contexto, 32);
                fila.addView(icono, new LinearLayout.LayoutParams(lado, lado));
            }

            TextView texto = new TextView(contexto);
            LatLng posicion = marcador.getPosition();
            texto.setText((marcador.getTitle() != null ? marcador.getTitle() : "")
                    + "\n" + (posicion != null ? posicion.toString() : ""));
            texto.setPadding(dp(contexto, 8), 0, 0, 0);
            fila.addView(texto);

            contenido.addView(fila);
        }
    }

    private static int dp(Context contexto, int valor) {
        return Math.round(valor * contexto.getResources().getDisplayMetrics().density);
    }
}
