/*
 * Reads the "descuentos_vol" array from a JSON stream on a background thread and inserts one
 * volume-discount row per element, holding its article, units, policy and discount. doInBackground
 * calls readObjetoDescuentos, which locates the array and passes it to readJSONArrayDescuentos,
 * which calls readMessage per element. A sync log row with code 17 follows a read that threw no
 * IOException, and doInBackground closes the shared static reader in its finally block.
 * onPostExecute passes "DESCUENTOS_MAX" to ejecutaSincronizacion.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.DescuentosVolumenBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONDescVol  extends AsyncTask<String, Integer, Long> {

    private InputStream jsonDescuentos;
    private SincronizacionPrincipal sincronizacion;
    /**
     * Static, so it is shared by all instances; it is set by readObjetoDescuentos and closed by
     * doInBackground.
     */
    private static JsonReader reader = null;

    //--------------------------------------------------------------------------------------------------

    public ReadJSONDescVol(InputStream jsonDescuentos, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        this.jsonDescuentos = jsonDescuentos;
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs after doInBackground in both outcomes it handles, so the "DESCUENTOS_MAX" step
        // starts even after an IOException.
        sincronizacion.ejecutaSincronizacion("DESCUENTOS_MAX");

        super.onPostExecute(aLong);
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected Long doInBackground(String... strings) {
        try {
            // Se leen todos los descuentos

            readObjetoDescuentos();

            // Skipped when the read throws an IOException, so only a complete read leaves the code
            // 17 log row.
            LogSincronizacionBD.insertLogSincronizacion(17,
                    "DESCUENTOS VOLUMEN", "S",
                    "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Descuentos");
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed only here, so it is released after both a complete and a
                // failed read.
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //--------------------------------------------------------------------------------------------------

    // Se define el objeto principal del JSON
    public void readObjetoDescuentos() throws IOException {

        try{
            reader = new JsonReader(new InputStreamReader(this.jsonDescuentos, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        reader.beginObject();

        while (reader.hasNext()){
            String name = reader.nextName();
            // Any other top-level key is skipped whole with skipValue.
            if(name.equals("descuentos_vol")){
                Log.i("JSON", "En la lectura de Descuentos volumen");
                readJSONArrayDescuentos(reader);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    //--------------------------------------------------------------------------------------------------

    // Se define la logica de la construccion del objeto Descuentos en la base de datos
    public void readJSONArrayDescuentos(JsonReader reader) throws IOException{
        reader.beginArray();

        while (reader.hasNext()){
            readMessage(reader);
        }

        reader.endArray();

    }

    //--------------------------------------------------------------------------------------------------

    // Se define el modelo a seguir en la representacion del objeto Descuentos
    private void readMessage(JsonReader reader) throws IOException {
        int id_articulo = 0;
        double descuento = 0.0;
        // An element without "politica" is stored with an empty policy string; missing numeric
        // keys are stored as 0 or 0.0.
        String politica = "";
        double unidades = 0.0;


        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articulo_id")) {
                id_articulo = reader.nextInt();
            } else if (name.equals("unidades_n")) {
                // Read as a double, so a count of 12 arrives as 12.0, and the numeric string "12"
                // is accepted too.
                unidades = reader.nextDouble();
            } else if (name.equals("politica")) {
                politica = reader.nextString();
            } else if (name.equals("descuento")) {
                descuento = reader.nextDouble();
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // Every element is inserted without checking for an existing row. The argument order is
        // article, units, policy, discount.
        DescuentosVolumenBD.insertDatosProm(id_articulo, unidades, politica, descuento);


    }
}
