/*
 * Reads addresses from a JSON stream in the background during the main sync and inserts each one
 * into the local addresses table. doInBackground calls readObjetoDirs, which finds the
 * "direcciones" array, and readJSONArrayDirecciones then calls readMessage once per element to
 * collect the fields and insert a row. A success log entry is written only if the parse finishes.
 * onPostExecute then tells the coordinator to run its "CLIENTES" sync step. leerCadena is shared
 * with the other address readers in this package.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.quanevex.tecneg.bd.DireccionesBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONDirsClientes extends AsyncTask<String, Integer, Long> {
    /**
     * Static, so all instances share it; doInBackground closes it in its finally block.
     */
    private static JsonReader reader = null;
    private InputStream jsonDirsClientes;
    private SincronizacionPrincipal sincronizacion;

    public ReadJSONDirsClientes(InputStream entrada, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        jsonDirsClientes = entrada;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Called whatever the outcome, because doInBackground returns null on every path.
        sincronizacion.ejecutaSincronizacion("CLIENTES");
        super.onPostExecute(aLong);
    }

    @Override
    protected Long doInBackground(String... strings) {
        try {
            readObjetoDirs();
            // Only reached after a complete parse; the log row uses code 9 with "DIRECCIONES".
            LogSincronizacionBD.insertLogSincronizacion(9,"DIRECCIONES","S","S","CORRECTO");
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
        // The payload must open with an object; members other than "direcciones" are skipped
        // whole.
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
        int id = 0;
        // Defaults for absent fields: empty strings, with 0 for both ids.
        int ciudad = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("direccion_id")) {
                try {
                    // An unparseable value is left unconsumed by nextInt, so skipValue moves past
                    // it and id keeps 0.
                    id = reader.nextInt();
                } catch (NumberFormatException e) {
                    reader.skipValue();
                    Log.e("Error", "No hay id de Direccion");
                }
            } else if (name.equals("calle")) {
                calle = leerCadena(reader);
            } else if (name.equals("num_exterior")) {
                ne = leerCadena(reader);
            } else if (name.equals("num_interior")) {
                ni = leerCadena(reader);
            } else if (name.equals("colonia")) {
                colonia = leerCadena(reader);
            } else if (name.equals("codigo_postal")) {
                codigo_postal = leerCadena(reader);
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
        // Every element is inserted; no check is made for an id already stored.
        DireccionesBD.insertDatosDirecciones(id, calle, ne, ni, colonia, codigo_postal, ciudad);
    }

    /**
     * Returns the next value as text, or "" for a JSON null. A numeric value such as 12 comes back
     * as "12" because nextString accepts numbers as well as strings.
     */
    static String leerCadena(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader moves on to the next name.
            reader.nextNull();
            return "";
        }
        return reader.nextString();
    }
}
