/*
 * Streams the "precios_art" array from the input stream to update one price list. For each
 * element, the price row with that precio_art_id is updated if tablaPrecios reports that it
 * exists, and inserted otherwise. A log entry with code 14 is written only when reading ends
 * without an IOException. onPostExecute then continues the update chain with the next price list,
 * or with "POLITICAS" after list 5.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.PreciosBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONPreciosxTipo_Act extends AsyncTask<String, Integer, Long> {

    private SincronizacionPrincipal p;
    /**
     * Static and shared across instances; readObjetoPrecios assigns it, and doInBackground closes
     * it in its finally block.
     */
    private static JsonReader reader = null;
    private InputStream jsonPrecios;
    private PreciosBD tablaPrecios;

    private int numPrecio;

    public ReadJSONPreciosxTipo_Act(InputStream webroute, SincronizacionPrincipal p, int nPrec) {
        this.p = p;
        jsonPrecios = webroute;
        numPrecio = nPrec;
        // Built with the owner's activity as its context and used only for the existePrecio
        // lookup.
        tablaPrecios = new PreciosBD(p.getActivity());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        if (numPrecio == 5) {
            p.ejecutaActualizacion("POLITICAS");
        } else {
            int nP = numPrecio + 1;
            // Example: numPrecio 2 starts the "PRECIOS3" update.
            p.ejecutaActualizacion("PRECIOS" + nP);
        }
    }

    @Override
    protected Long doInBackground(String... arg0) {

        try {
            readObjetoPrecios();
            LogSincronizacionBD.insertLogSincronizacion(14, "PRECIOS", "S", "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Precios");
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

    public void readObjetoPrecios() throws IOException {

        try {
            reader = new JsonReader(new InputStreamReader(jsonPrecios, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        reader.beginObject();

        //Se lee nombre del arreglo de precios
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("precios_art")) {
                Log.i("JSON", "En la lectura de Articulos y array de precios" + numPrecio);
                readJSONArrayArticulos(reader);
            } else {
                // Skipping other keys with their values keeps the reader aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
    }


    //Método para leer el Array de precios en el arreglo
    public void readJSONArrayArticulos(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);   //Método para leer el elemento de un arreglo
        }
        reader.endArray();
    }

    public void readMessage(JsonReader reader) throws IOException {
        int idArt = 0, idPrecio = 0, idTipoPrecio = 0;
        double precio_s = 0.0, precio_c = 0.0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("precio_art_id")) idPrecio = reader.nextInt();
            else if (name.equals("articulo_id")) idArt = reader.nextInt();
            else if (name.equals("precio_s_impto")) precio_s = reader.nextDouble();
            else if (name.equals("precio_c_impto")) precio_c = reader.nextDouble();
            else if (name.equals("tipo_precio")) idTipoPrecio = reader.nextInt();
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // The lookup is by idPrecio alone, so an element without "precio_art_id" is checked as id
        // 0. Both the update and the insert go through static PreciosBD methods with the same five
        // values.
        if (tablaPrecios.existePrecio(idPrecio)) {
            PreciosBD.updateDatosPrecio(idPrecio, idTipoPrecio, idArt, precio_s, precio_c);
        } else {
            PreciosBD.insertDatosPrecio(idPrecio, idTipoPrecio, idArt, precio_s, precio_c);
        }

    }

}
