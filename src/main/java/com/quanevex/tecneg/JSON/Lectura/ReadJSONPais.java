/*
 * Reads a JSON document of countries from an input stream in the background. Each element of the
 * "paises" array is inserted through PaisBD, and a log entry is written when no IOException
 * occurs. The public actualizado flag starts false in the constructor. In onPostExecute it chooses
 * whether the chain continues with an update or with a full sync of "ESTADOS", so a caller has to
 * set it before the task finishes.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.PaisBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONPais extends AsyncTask<String, Integer, Long> {

    private SincronizacionPrincipal p;
    private static JsonReader reader = null;
    private InputStream jsonPaises;
    /**
     * Read only in onPostExecute: true sends the next step to ejecutaActualizacion, and false
     * sends it to ejecutaSincronizacion.
     */
    public boolean actualizado;

    public ReadJSONPais(InputStream webroute, SincronizacionPrincipal p) {
        this.p = p;
        jsonPaises = webroute;
        actualizado = false;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        if (actualizado) {
            p.ejecutaActualizacion("ESTADOS");
        } else {
            p.ejecutaSincronizacion("ESTADOS");
        }
    }

    @Override
    protected Long doInBackground(String... arg0) {

        try {
            readObjetoPaises();
            LogSincronizacionBD.insertLogSincronizacion(6, "PAICES", "S", "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error al leer el JSON de países");
            e.printStackTrace();
        } finally {
            try {
                // This close runs even after a parse error, so the stream is released before
                // onPostExecute moves the chain on.
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void readObjetoPaises() throws IOException {

        try {
            reader = new JsonReader(new InputStreamReader(jsonPaises, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        reader.beginObject();


        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("paises")) {
                Log.i("JSON", "En la lectura de PAISES");
                readJSONArrayPaises(reader);
            } else {
                // Unknown top-level keys are skipped whole, so only the "paises" array is read.
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    //Método para leer el Array de países en el arreglo
    public void readJSONArrayPaises(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    private void readMessage(JsonReader reader) throws IOException {
        // An element missing "pais_id" or "nombre_pais" is still inserted, with 0 or an empty name
        // in place of the missing value.
        int idPais = 0;
        String nombre = "";

        reader.beginObject();
        while (reader.hasNext()) {

            String name = reader.nextName();
            if (name.equals("pais_id")) idPais = reader.nextInt();
            else if (name.equals("nombre_pais")) nombre = reader.nextString();
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

        //Insertamos datos en base de datos
        PaisBD.insertDatosPais(idPais, nombre);
    }
}
