/*
 * Reads states from a JSON stream in the background and inserts each element of its "estados"
 * array through EstadoBD. doInBackground parses through readObjetoEstados, readJSONArrayEstados
 * and readMessage, logs success when the parse completes, and closes the reader in every case.
 * onPostExecute then hands control to the coordinator's "CIUDADES" step and picks update or full
 * sync by the actualizado flag.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.EstadoBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONEstado extends AsyncTask<String, Integer, Long> {

    private InputStream jsonEstados;
    /**
     * Static, so it is shared by all instances; doInBackground's finally block closes it.
     */
    private static JsonReader reader = null;
    private SincronizacionPrincipal sincronizacion;
    /**
     * Set to false in the constructor and never written elsewhere in this class, so a caller must
     * set it before the task finishes for the update path to run.
     */
    public boolean actualizado;

    public ReadJSONEstado(InputStream entrada, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        jsonEstados = entrada;
        actualizado = false;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // true calls ejecutaActualizacion and false calls ejecutaSincronizacion, both for
        // "CIUDADES", whether or not the parse succeeded.
        if (actualizado) {
            sincronizacion.ejecutaActualizacion("CIUDADES");
        } else {
            sincronizacion.ejecutaSincronizacion("CIUDADES");
        }
    }

    @Override
    protected Long doInBackground(String... strings) {
        try {
            readObjetoEstados();
            // Only reached after a complete parse; the log row uses code 7 with "ESTADOS".
            LogSincronizacionBD.insertLogSincronizacion(7,"ESTADOS","S","S","CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura del JSON de estados");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void readObjetoEstados() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(jsonEstados, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // Top-level members other than "estados" are skipped whole.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("estados")) {
                Log.i("JSON", "En la lectura de ESTADOS");
                readJSONArrayEstados(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayEstados(JsonReader reader)
            throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    private void readMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        // Defaults for absent fields: an element with only nombre_estado is stored with state id 0
        // and country id 0.
        int id_estado = 0;
        int id_pais = 0;
        String nombre = "";
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("estado_id")) {
                id_estado = reader.nextInt();
            } else if (name.equals("nombre_estado")) {
                nombre = reader.nextString();
            } else if (name.equals("pais_id")) {
                id_pais = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // One insert per element, with no check for an existing state id.
        EstadoBD.insertDatosEstado(id_estado, nombre, id_pais);
    }
}
