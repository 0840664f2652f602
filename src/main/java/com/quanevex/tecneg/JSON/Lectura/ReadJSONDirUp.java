/*
 * Reads addresses from a JSON stream in the background and writes each one to the local addresses
 * table. An id that is already stored is updated, and any other id is inserted. The parse runs
 * from doInBackground through readObjetoDirs, which finds the "direcciones" array, and
 * readJSONArrayDirecciones, which calls readMessage once per element. A success entry goes to the
 * sync log only when the parse finishes. onPostExecute then asks the coordinator to run its
 * "CLIENTES" update step whatever the outcome.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.DireccionesBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONDirUp extends AsyncTask<String, Integer, Long> {
    /**
     * Static, so every instance of this class shares one reader slot; doInBackground closes
     * whichever reader it holds when the read ends.
     */
    private static JsonReader reader = null;
    private InputStream jsonDirsClientes;
    private SincronizacionPrincipal sincronizacion;
    private DireccionesBD tablaDirs;

    public ReadJSONDirUp(InputStream entrada, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        jsonDirsClientes = entrada;
        tablaDirs = new DireccionesBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs on the UI thread after every run, including a failed one, because doInBackground
        // always returns null and the value is never checked.
        sincronizacion.ejecutaActualizacion("CLIENTES");
        super.onPostExecute(aLong);
    }

    @Override
    protected Long doInBackground(String... strings) {
        try {
            readObjetoDirs();
            // Reached only when readObjetoDirs returns normally, so a failed read leaves no
            // success entry in the log.
            LogSincronizacionBD.insertLogSincronizacion(9, "DIRECCIONES", "S", "S", "CORRECTO");
        } catch (IOException e) {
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

    public void readObjetoDirs() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(jsonDirsClientes, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // The payload must be a JSON object; members other than "direcciones" are skipped whole,
        // so their position does not matter.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("direcciones")) {
                Log.i("JSON", "En la lectura de direcciones");
                readJSONArrayDirecciones(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayDirecciones(JsonReader reader)
            throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    private void readMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        String calle = "";
        String ne = "", ni = "", codigo_postal = "", colonia = "";
        // Fields absent from an element keep these defaults, so an element without direccion_id is
        // saved under id 0.
        int id = 0;
        int ciudad = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("direccion_id")) {
                try {
                    // If the value cannot be parsed as an int, nextInt throws
                    // NumberFormatException without consuming it, so skipValue moves past it and
                    // id stays 0.
                    id = reader.nextInt();
                } catch (NumberFormatException e) {
                    reader.skipValue();
                    Log.e("Error", "No hay id de Direccion");
                }
            } else if (name.equals("calle")) {
                // leerCadena turns a JSON null into an empty string, so the text fields passed to
                // the table are never null.
                calle = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("num_exterior")) {
                ne = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("num_interior")) {
                ni = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("colonia")) {
                colonia = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("codigo_postal")) {
                codigo_postal = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("ciudad_id")) {
                try {
                    ciudad = reader.nextInt();
                } catch (NumberFormatException e) {
                    reader.skipValue();
                    Log.e("Error", "No hay id de Ciudad");
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Upsert by direccion_id: an id already in the table has its row updated with these
        // values; otherwise a new row is inserted.
        if (!tablaDirs.existeDireccion(id)) {
            DireccionesBD.insertDatosDirecciones(id, calle, ne, ni, colonia, codigo_postal, ciudad);
        } else {
            DireccionesBD.updateDatosDirecciones(id, calle, ne, ni, colonia, codigo_postal, ciudad);
        }
    }
}
