/*
 * Loads one price list, identified by numPrecio, into PreciosBD and then starts the task for the
 * next number, until 5 hands over to "POLITICAS". The String constructor supplies raw_json, which
 * doInBackground parses whole with org.json in readObjetoPrecios. The InputStream constructor
 * fills jsonPrecios, which only the streaming methods readObjetoPrecios2, readJSONArrayArticulos
 * and readMessage use. A JSONException stops parsing, sets errorFormato and suppresses the sync
 * log entry. onPostExecute advances the chain either way.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadJSONPreciosxTipo extends AsyncTask<String, Integer, Long> {

    private SincronizacionPrincipal p;
    private static JsonReader reader = null;
    private InputStream jsonPrecios;
    private String raw_json;
    private int numPrecio;
    /**
     * Set only by readObjetoPrecios on a JSONException; doInBackground checks it to decide whether
     * to log.
     */
    private boolean errorFormato = false;

    public ReadJSONPreciosxTipo(InputStream webroute, SincronizacionPrincipal p, int nPrec) {
        this.p = p;
        jsonPrecios = webroute;
        numPrecio = nPrec;
    }

    public ReadJSONPreciosxTipo(String webroute, SincronizacionPrincipal p, int nPrec) {
        this.p = p;
        raw_json = webroute;
        numPrecio = nPrec;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // Example: numPrecio 3 starts "PRECIOS4", while numPrecio 5 ends the price lists and
        // starts "POLITICAS".
        if (numPrecio == 5) {
            p.ejecutaSincronizacion("POLITICAS");
        } else {
            int nP = numPrecio + 1;
            p.ejecutaSincronizacion("PRECIOS" + nP);
        }
    }

    @Override
    protected Long doInBackground(String... arg0) {

        // Format errors are caught inside readObjetoPrecios, so the log line below is written only
        // if the whole list was read.
        readObjetoPrecios();
        if (!errorFormato) {
            LogSincronizacionBD.insertLogSincronizacion(14, "PRECIOS", "S", "S", "CORRECTO");
        }

        return null;
    }

    public void readObjetoPrecios() {
        System.out.println("ReadJsonPreciosxTipo::readObjetoPrecios()");
        try{
            // Newlines and tabs are removed from the whole text before parsing, including any that
            // appear inside string values.
            JSONObject jO = new JSONObject(raw_json.
                    replace("\n","").
                    replace("\t",""));
            JSONArray precios = jO.getJSONArray("precios_art");
            // Each element is inserted as soon as it is read. A JSONException at index 4 therefore
            // leaves elements 0 to 3 stored and none of the rest.
            for(int i = 0; i < precios.length(); i++) {
                JSONObject element = precios.getJSONObject(i);
                System.out.println("index: " + i);
                // getInt and getDouble throw JSONException when a key is missing or its value
                // cannot be converted, so unlike the streaming readMessage this path has no zero
                // defaults.
                int idPrecio = element.getInt("precio_art_id");
                int idTipoPrecio = element.getInt("tipo_precio");
                int idArt = element.getInt("articulo_id");
                double precio_s = element.getDouble("precio_s_impto");
                double precio_c = element.getDouble("precio_c_impto");
                PreciosBD.insertDatosPrecio(idPrecio, idTipoPrecio, idArt, precio_s, precio_c);
            }
            System.out.println("Se ingresaron todas las formas de cobro exitosamente");
        } catch (JSONException e) {
            errorFormato = true;
            Log.i("Error", "Error en formato json de formas de cobro");
            e.printStackTrace();
        }
    }


    /**
     * Streaming variant over jsonPrecios; doInBackground does not call it.
     */
    public void readObjetoPrecios2() throws IOException {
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
        // When a key is missing, its zero default is kept and the row is still inserted.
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

        PreciosBD.insertDatosPrecio(idPrecio, idTipoPrecio, idArt, precio_s, precio_c);

    }

}
