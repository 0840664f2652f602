/*
 * Reads the "descuentos_promo" array from a JSON stream on a background thread. For each element,
 * it updates the promotion-discount row matching its article and policy, or inserts a new one.
 * doInBackground calls readObjetoDescuentos, which finds the array and passes it to
 * readJSONArrayDescuentos, which calls readMessage per element. A sync log row with code 16
 * follows a read that threw no IOException, and the shared static reader is closed in
 * doInBackground's finally block. onPostExecute passes "DESCUENTOS_ART" to ejecutaActualizacion.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.DescuentosPromBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

// Clase encargada de leer el JSON en donde se tienen descuentos promo y actualizar su registro correspondiente de ser necesario, o en su defecto lo inserta
public class ReadJSONDescPromAct extends AsyncTask<String, Integer, Long> {

    private InputStream jsonDescuentos;
    private SincronizacionPrincipal sincronizacion;
    /**
     * Static, so it is shared by all instances; it is set in readObjetoDescuentos and closed by
     * doInBackground.
     */
    private static JsonReader reader = null;
    /**
     * Built in the constructor from the application context; readMessage uses it for the existence
     * check and the update.
     */
    private DescuentosPromBD tablaDescuentos;

    //--------------------------------------------------------------------------------------------------

    public ReadJSONDescPromAct(InputStream jsonDescuentos, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        this.jsonDescuentos = jsonDescuentos;
        tablaDescuentos = new DescuentosPromBD(UILApplication.getAppContext());
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs after doInBackground even when an IOException was caught, so the "DESCUENTOS_ART"
        // update step starts in both cases.
        sincronizacion.ejecutaActualizacion("DESCUENTOS_ART");
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected Long doInBackground(String... strings) {
        try {
            // Se leen todos los descuentos

            readObjetoDescuentos();

            // Uses code 16 and the same text as the insert-only promotion reader, so both kinds of
            // load produce matching log rows.
            LogSincronizacionBD.insertLogSincronizacion(16,
                    "DESCUENTOS PROMOCION", "S",
                    "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Descuentos");
            e.printStackTrace();
        } finally {
            try {
                // The only place the reader is closed, covering both a full read and an
                // IOException.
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
            if(name.equals("descuentos_promo")){
                Log.i("JSON", "En la lectura de Descuentos promocion");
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
        // Missing keys keep these defaults, which also feed the lookup: an element without
        // "id_politica" is matched against policy 0.
        int id_articulo = 0;
        double descuento = 0.0;
        int id_politica = 0;


        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articulo_id")) {
                id_articulo = reader.nextInt();
            } else if (name.equals("id_politica")) {
                id_politica = reader.nextInt();
            } else if (name.equals("descuento")) {
                descuento = reader.nextDouble();
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // An article and policy pair identifies a row. Example:
        // {"articulo_id":7,"id_politica":2,"descuento":5} updates the row for 7 and 2 if one
        // exists, else inserts it. A later element with the same pair is matched against the row
        // the earlier one left.
        if (tablaDescuentos.existeDescuento(id_articulo, id_politica)){
            tablaDescuentos.updateDescuento(id_articulo, id_politica, descuento);
        }else{
            DescuentosPromBD.insertDatosProm(id_articulo, id_politica, descuento);
        }

    }
}
