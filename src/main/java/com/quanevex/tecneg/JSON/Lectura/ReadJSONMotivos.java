/*
 * Reads a JSON document of reasons from an input stream on a background thread and stores each one
 * through MotivosBD. doInBackground opens a streaming reader, walks the top-level object to the
 * "motivos" array and inserts one row per element. On success it also writes a sync log entry.
 * When the background work ends, whether or not it failed, onPostExecute asks the owning
 * SincronizacionPrincipal to start the "FORMASCOBRO" step, so these tasks run as a chain.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.MotivosBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONMotivos extends AsyncTask<String, Integer, Long> {

    /**
     * Static, so every instance of this class shares one reader. It is assigned in
     * readObjetoMotivos and closed in doInBackground's finally block.
     */
    private static JsonReader reader = null;
    private InputStream jsonMotivos;
    private SincronizacionPrincipal p;

    public ReadJSONMotivos(InputStream webroute, SincronizacionPrincipal p) {
        this.p = p;
        jsonMotivos = webroute;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        p.ejecutaSincronizacion("FORMASCOBRO");
    }

    @Override
    protected Long doInBackground(String... arg0) {

        try {
            readObjetoMotivos();
            // Reached only when the whole document was read without an IOException, so this entry
            // marks a complete load.
            LogSincronizacionBD.insertLogSincronizacion(2, "MOTIVOS", "S", "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de motivos");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The result is always null; onPostExecute ignores it and chooses the next step on its
        // own.
        return null;
    }

    public void readObjetoMotivos() throws IOException {

        try {
            reader = new JsonReader(new InputStreamReader(jsonMotivos, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        reader.beginObject();

        //Se lee nombre del arreglo de motivos
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("motivos")) {
                Log.i("JSON", "En la lectura de MOTIVOS");
                readJSONArrayMotivos(reader);
            } else {
                // Any key other than "motivos" is skipped together with its whole value, nested
                // content included, so the reader stays positioned on the next name.
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    //Método para leer el Array de motivos en el arreglo
    public void readJSONArrayMotivos(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);   //Método para leer el elemento de un arreglo
        }
        reader.endArray();
    }

    private void readMessage(JsonReader reader) throws IOException {
        // These defaults stay when a key is absent, so an element {"nombre":"X"} is stored with id
        // 0 and name "X".
        int idMotivo = 0;
        String nombre = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("motivo_id")) idMotivo = reader.nextInt();
            else if (name.equals("nombre")) nombre = reader.nextString();
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        MotivosBD.insertDatosMotivo(idMotivo, nombre);
    }
}
