/*
 * Reads the "descuentos_max" array from a JSON stream on a background thread and inserts one
 * maximum-discount row per element, holding an article and its discount. doInBackground calls
 * readObjetoDescuentos, which finds the array in the top-level object and passes it to
 * readJSONArrayDescuentos, which calls readMessage per element. After a read that threw no
 * IOException, a sync log row with code 18 is written. onPostExecute then passes "DESCUENTOS_ART"
 * to ejecutaSincronizacion on the shared SincronizacionPrincipal.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.DescuentoMaximoBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONDescMax extends AsyncTask<String, Integer, Long> {

    private InputStream jsonDescuentos;
    private SincronizacionPrincipal sincronizacion;
    private DescuentoMaximoBD tablaDescuentos;
    /**
     * Static, so it is shared by all instances; readObjetoDescuentos creates it and closes it in
     * its finally block.
     */
    private static JsonReader reader = null;

    //--------------------------------------------------------------------------------------------------

    public ReadJSONDescMax(InputStream jsonDescuentos, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        this.jsonDescuentos = jsonDescuentos;
        tablaDescuentos = new DescuentoMaximoBD(UILApplication.getAppContext());
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onPostExecute(Long aLong) {
        // Called after doInBackground whether or not parsing failed with an IOException, so the
        // "DESCUENTOS_ART" step starts either way.
        sincronizacion.ejecutaSincronizacion("DESCUENTOS_ART");
        super.onPostExecute(aLong);
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected Long doInBackground(String... strings) {
        try {
            // Se leen todos los descuentos
            readObjetoDescuentos();
            // Skipped when readObjetoDescuentos throws an IOException, so only a complete read
            // leaves the code 18 log row.
            LogSincronizacionBD.insertLogSincronizacion(18,
                    "DESCUENTOS MAXIMOS", "S",
                    "S", "CORRECTO");

        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Descuentos maximos");
            e.printStackTrace();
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
        // Closing in finally releases the reader and its underlying stream even when a parse step
        // throws.
        try {
            reader.beginObject();

            while (reader.hasNext()){
                String name = reader.nextName();
                // Any other top-level key is skipped whole with skipValue.
                if(name.equals("descuentos_max")){
                    Log.i("JSON", "En la lectura de Descuentos maximos");
                    readJSONArrayDescuentos(reader);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } finally {
            reader.close();
        }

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
        // An element without "articulo_id" is stored with article 0, and one without "descto_max"
        // with 0.0.
        int id_articulo = 0;
        double descuento = 0.0;

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articulo_id")) {
                id_articulo = reader.nextInt();
            } else if (name.equals("descto_max")) {
                try{
                    descuento = reader.nextDouble();
                } catch (NumberFormatException n){
                    // A non-numeric "descto_max" such as "" is stored as -1, unlike the 0.0 used
                    // when the key is absent. skipValue consumes the value that nextDouble left
                    // unread.
                    descuento = -1;
                    Log.e("Error", "El valor de descuento en descuentos máximos estaba vacío");
                    reader.skipValue();
                }
            }
             else {
                reader.skipValue();
            }
        }

        reader.endObject();

            // Every element is inserted; no check for an existing row for the same article is made
            // here.
            DescuentoMaximoBD.insertDatosMax(id_articulo, descuento);

    }
}
