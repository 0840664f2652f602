/*
 * Reads discount policies from a JSON input stream in the background. Each element of
 * "politicas_descuento" is inserted through PoliticasDescBD with its id, name, start and end dates
 * and "exclusiva" value; everything except the id is kept as a string. A log entry with code 15 is
 * written only when reading finishes without an IOException. onPostExecute then always moves the
 * chain on to the "DESCUENTOS" sync step.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.PoliticasDescBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONPolicDesc extends AsyncTask<String, Integer, Long> {

    private SincronizacionPrincipal p;
    /**
     * Static and shared by all instances; readObjetoPoliticas assigns it, and the finally block in
     * doInBackground closes it.
     */
    private static JsonReader reader = null;
    private InputStream jsonPoliticas;

    public ReadJSONPolicDesc(InputStream webroute, SincronizacionPrincipal p) {
        this.p = p;
        jsonPoliticas = webroute;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        p.ejecutaSincronizacion("DESCUENTOS");
    }

    @Override
    protected Long doInBackground(String... arg0) {

        try {
            readObjetoPoliticas();
            LogSincronizacionBD.insertLogSincronizacion(15, "POL DESCTO PROMO", "S", "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Politicas Descuentos");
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

    public void readObjetoPoliticas() throws IOException {

        try {
            reader = new JsonReader(new InputStreamReader(jsonPoliticas, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        reader.beginObject();

        //Se lee nombre del arreglo de politicas
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("politicas_descuento")) {
                Log.i("JSON", "En la lectura de Politicas descuentos");
                readJSONArrayPoliticas(reader);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    //Método para leer el Array de politicas en el arreglo
    public void readJSONArrayPoliticas(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);   //Método para leer el elemento de un arreglo
        }
        reader.endArray();

    }

    private void readMessage(JsonReader reader) throws IOException {
        int idPolitica = 0;
        // fi, ff and e hold the raw "fecha_ini", "fecha_fin" and "exclusiva" strings, and each
        // stays empty if its key is missing.
        String nombre = "", fi = "", ff = "", e = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("politica_id")) idPolitica = reader.nextInt();
            else if (name.equals("nombre")) {
                try {
                    nombre = reader.nextString();
                } catch (IllegalStateException ex) {
                    Log.e("Error", "El valor de nombre en politicas descuento estaba vacío");
                    reader.skipValue();
                }
            }
            else if (name.equals("fecha_ini")) fi = reader.nextString();
            else if (name.equals("fecha_fin")) ff = reader.nextString();
            else if (name.equals("exclusiva")) e = reader.nextString();
            else {
                reader.skipValue();
            }

        }
        reader.endObject();

        // Every element is inserted as a new row; this class never checks for an existing policy
        // with the same id.
        PoliticasDescBD.insertDatosPolitica(idPolitica, nombre, fi, ff, e);
    }
}
