/*
 * Like the full article download, this reads an "articulos" array off the UI thread. Each element
 * is written as an upsert: rows whose id already exists are updated, others are inserted. Only the
 * articles log entry is written. Completion continues the coordinator's update flow, not the
 * initial sync flow, at "ART_EXCLUIDOS". The reader is static and shared across instances, while
 * the per-article fields are reset in readMessage for each element.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONArticulosActualizados extends AsyncTask<String, Integer, Long> {

    private static JsonReader reader = null;
    private InputStream jsonArticulos;

    private SincronizacionPrincipal p;

    private String nombre,clave_p,clave_a,estatus;
    private Double minima,existencia;
    private int id;

    /**
     * Needed for the per-article existence check and update. The static insert path does not use
     * it.
     */
    private ArticulosBD tablaArticulos;

    public ReadJSONArticulosActualizados(InputStream prod, SincronizacionPrincipal sp){
        this.p=sp;
        this.jsonArticulos = prod;
        // p.getActivity() is called during construction, so the coordinator must already be
        // attached to an activity when this task is created.
        tablaArticulos = new ArticulosBD(p.getActivity());
    }

    @Override
    protected void onPostExecute(Long resultado) {
        p.ejecutaActualizacion("ART_EXCLUIDOS");
        super.onPostExecute(resultado);
    }
    @Override
    protected Long doInBackground(String... params) {

        try {
            readObjetoArticulos();
            // Only the articles entry (12) is logged. Unlike the full download, no stock entry
            // (21) is written.
            LogSincronizacionBD.insertLogSincronizacion(12, "ARTICULOS", "S", "S", "CORRECTO");
        } catch (IOException ex) {
            Log.e("Error", "Error al sincronizar el JSON de artículos");
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void readObjetoArticulos() throws IOException{
        try {
            reader = new JsonReader(new InputStreamReader(jsonArticulos, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articulos")) {
                Log.i("JSON","En la lectura de ARTICULOS");
                readJSONArrayArticulos(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayArticulos(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    private void readMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        // Per-element reset, so a missing key gives 0, 0.0 or "" rather than the previous
        // article's value.
        id = 0; existencia =0.0; minima = 0.0; estatus = ""; clave_p="";clave_a=""; nombre="";

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articulo_id")) {
                id = reader.nextInt();
            } else if (name.equals("nombre")) {
                nombre = reader.nextString();
            } else if (name.equals("existencia")) {
                try {
                    existencia = reader.nextDouble();
                } catch (NumberFormatException e) {
                    existencia = 0.0;
                    reader.skipValue();
                    Log.e("Error", "No hay existencia");
                }
            } else if (name.equals("uni_minima")) {
                try {
                    minima = reader.nextDouble();
                } catch (NumberFormatException e) {
                    minima = 0.0;
                    reader.skipValue();
                    Log.e("Error", "No hay minimo");
                }
            } else if (name.equals("clave_principal")) {
                clave_p = reader.nextString();
            } else if (name.equals("clave_alterna")) {
                clave_a = reader.nextString();
            } else if (name.equals("estatus")) {
                estatus = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Upsert by id. An element without "articulo_id" is looked up, and then updated or
        // inserted, under id 0.
        if (tablaArticulos.existeArticulo(id)) {
            tablaArticulos.updateArticulo(id, nombre, existencia, minima, clave_p, clave_a, estatus);
        }
        else {
            ArticulosBD.insertDatosArticulo(id, nombre, existencia, minima, clave_p, clave_a, estatus);
        }
    }
}
