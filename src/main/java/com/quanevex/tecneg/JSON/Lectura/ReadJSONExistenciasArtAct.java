/*
 * An AsyncTask step of the sync chain. doInBackground streams the JSON body given to the
 * constructor, finds the top-level articulos array and hands each record to readMessage, which
 * writes its stock through ArticulosBD.updateExistenciasArticulo. onPostExecute then runs on the
 * UI thread and calls back into SincronizacionPrincipal. The JsonReader lives in a static field,
 * created by readObjetoArticulos and closed in the finally block of doInBackground.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads per-article stock from the "articulos" array into ArticulosBD, then continues with the
 * "PAISES" update step.
 */
public class ReadJSONExistenciasArtAct extends AsyncTask<String, Integer, Long> {

    private InputStream jsonExistencias;
    /**
     * Static, so every instance of this class shares one reader, and each read replaces it.
     */
    private static JsonReader reader = null;
    private SincronizacionPrincipal sincronizacion;
    private ArticulosBD tablaArticulos;

    public ReadJSONExistenciasArtAct(InputStream entrada, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        jsonExistencias = entrada;
        tablaArticulos = new ArticulosBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long aLong)  {
        // Also reached after a caught IOException, since doInBackground still returns normally, so
        // the chain moves on to PAISES either way.
        sincronizacion.ejecutaActualizacion("PAISES");
    }

    @Override
    protected Long doInBackground(String... strings) {
        try {
            readObjetoArticulos();
            // Logged as step 21 only when the read finished without an IOException.
            LogSincronizacionBD.insertLogSincronizacion(21,"EXISTENCIAS","S","S","CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Existencias");
            e.printStackTrace();
        } finally {
            try {
                // Closing the JsonReader closes the InputStreamReader and, with it, the stream
                // passed to the constructor.
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void readObjetoArticulos() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(jsonExistencias, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // The body must be one JSON object, and members other than articulos are skipped whole,
        // nested content included.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articulos")) {
                Log.i("JSON", "En la lectura de existencias");
                readJSONArrayExistencias(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayExistencias(JsonReader reader)
            throws IOException {
        // Each record is written before the next is read, so rows updated before a failure stay
        // updated.
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Only articulo_id and existencia are used. A missing field writes 0, so a record without an
     * id targets article 0.
     */
    private void readMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        int articulo_id = 0;
        double existencia = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articulo_id")) {
                // nextInt also parses a quoted number such as "12", and nextDouble below does the
                // same for existencia.
                articulo_id = reader.nextInt();
            } else if (name.equals("existencia")) {
                existencia = reader.nextDouble();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Only the stock value is written; there is no insert path here, unlike the address
        // readers.
        tablaArticulos.updateExistenciasArticulo(articulo_id, existencia);
    }
}
