/*
 * Loads article discount policies from a JSON stream on a background thread into the local
 * article-discount table. readObjetoDescuentos finds the politicas_art array,
 * readJSONArrayDescuentos walks it, and readMessage collects an id, a name and a discount from
 * each object, inserting them once the object closes. A sync-log row is added only after a read
 * with no IOException. onPostExecute then asks the synchronization screen to run
 * DESCUENTOS_ART_DET.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.DescuentoArticuloBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONDescArt extends AsyncTask<String, Integer, Long> {

    /**
     * Static, so all instances share one reader reference; it is assigned in readObjetoDescuentos
     * and closed in doInBackground's finally block.
     */
    private static JsonReader reader = null;

    private InputStream jsonDescuentos;

    private SincronizacionPrincipal p;

    private DescuentoArticuloBD tablaDescuentos;


    public ReadJSONDescArt(InputStream jsonDescuentos, SincronizacionPrincipal p) {
        this.p = p;
        this.jsonDescuentos = jsonDescuentos;
        tablaDescuentos = new DescuentoArticuloBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs on the UI thread; doInBackground always returns null, so the next step starts even
        // after a failed read.
        p.ejecutaSincronizacion("DESCUENTOS_ART_DET");
        super.onPostExecute(aLong);
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            readObjetoDescuentos();
            // Reached only when the whole stream was read without an IOException.
            LogSincronizacionBD.insertLogSincronizacion(19,"POL DESC ARTICULOS","S","S","CORRECTO");


        } catch (IOException e) {
            Log.e("ERROR","Error en la lectura de JSON de Descuentos articulo");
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

    public void readObjetoDescuentos() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(jsonDescuentos, "UTF-8"));

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        reader.beginObject();
        while (reader.hasNext()){
            String names = reader.nextName();
            // Only the politicas_art array is read; every other top-level key is skipped whole.
            if(names.equals("politicas_art")){
                Log.i("JSON","En la lectura de Descuentos artículo");
                readJSONArrayDescuentos(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Método para el manejo del arreglo de los descuentos
     * @param reader
     * @throws IOException
     */
    public void readJSONArrayDescuentos(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Método para leer cada objeto del arreglo
     * @param reader
     * @throws IOException
     */
    private void readMessage(JsonReader reader) throws IOException {

        // These defaults are kept when a field is missing or unreadable, and readMessage always
        // inserts; an object with only "descuento": 5 is stored as id 0, empty name, discount 5.0.
        int id = 0;
        String nombre = "";
        double desc = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id_pol_dscto_art")) {
                try {
                    // An unparseable id is left unread by nextInt, so skipValue consumes it and id
                    // stays 0.
                    id = reader.nextInt();
                } catch (NumberFormatException e) {
                    Log.e("Error","El valor de nombre en descuentos articulos estaba vacío");
                    reader.skipValue();
                }

            }else if (name.equals("nombre")) {
                try {
                    // nextString throws IllegalStateException for a JSON null or a nested value,
                    // so that case is caught too; skipValue consumes the token and nombre stays
                    // empty.
                    nombre = reader.nextString();
                } catch (NumberFormatException | IllegalStateException e) {
                    Log.e("Error","El valor de nombre en descuentos articulos estaba vacío");
                    reader.skipValue();
                }

            }
            else if(name.equals("descuento")){
                try {
                    // A non-numeric discount, such as "", leaves desc at 0 and skipValue moves
                    // past the unread value.
                    desc = reader.nextDouble();
                } catch (NumberFormatException e) {
                    desc = 0;
                    Log.e("Error","El valor de descuento en descuentos Artículo estaba vacío");
                    reader.skipValue();
                }
            }
            else{
                reader.skipValue();
            }
        }
        // The row is written only after endObject, using whatever values were collected.
        reader.endObject();

        //Insertar en la base
        DescuentoArticuloBD.insertDatosArt(id,nombre,desc);

    }
}
