/*
 * Reads discount policies from a JSON input stream for an update, following the same read path as
 * the plain policy load. For each element of "politicas_descuento", it checks whether the policy
 * id already exists, then updates that row or inserts a new one. Reading and the log entry with
 * code 15 happen in doInBackground. Afterwards onPostExecute continues the chain with the
 * "DESCUENTOS" update step rather than a full sync.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.PoliticasDescBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONPolicDescAct extends AsyncTask<String, Integer, Long> {

    private SincronizacionPrincipal p;
    private static JsonReader reader = null;
    private InputStream jsonPoliticas;
    /**
     * Built in the constructor from the application context. Its instance methods existePolitica
     * and updatePolitica carry out the update half, while new rows go through the static
     * insertDatosPolitica.
     */
    private PoliticasDescBD tablaPoliticas;

    public ReadJSONPolicDescAct(InputStream webroute, SincronizacionPrincipal p) {
        this.p = p;
        jsonPoliticas = webroute;
        tablaPoliticas = new PoliticasDescBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // Runs after doInBackground even when reading failed, so the update chain always advances.
        p.ejecutaActualizacion("DESCUENTOS");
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

        // Keyed on idPolitica only. For example, an element with politica_id 7 updates policy 7 if
        // it exists and is inserted otherwise; an element without "politica_id" is looked up as
        // policy 0.
        if (tablaPoliticas.existePolitica(idPolitica)) {
            tablaPoliticas.updatePolitica(idPolitica, nombre, fi, ff, e);
        } else {
            PoliticasDescBD.insertDatosPolitica(idPolitica, nombre, fi, ff, e);
        }
    }
}
