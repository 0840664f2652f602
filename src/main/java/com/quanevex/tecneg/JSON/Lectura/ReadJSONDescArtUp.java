/*
 * Reads the "politicas_art" array from a JSON stream on a background thread and stores each entry
 * as an article discount. If existeDescuento finds the entry's id, the row is updated; otherwise
 * it is inserted. doInBackground calls readObjetoDescuentos, which walks the top-level object and
 * hands the array to readJSONArrayDescuentos, which calls readMessage once per element. A sync log
 * row with code 19 is written only after a read that threw no IOException. onPostExecute then
 * passes "DESCUENTOS_ART_DET" to ejecutaActualizacion on the shared SincronizacionPrincipal.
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

// Clase encargada de leer el JSON en donde se tienen descuentos articulo y actualizar su registro correspondiente de ser necesario, o en su defecto lo inserta
public class ReadJSONDescArtUp extends AsyncTask<String, Integer, Long> {

    private InputStream jsonDescuentos;
    private SincronizacionPrincipal sincronizacion;
    private DescuentoArticuloBD tablaDescuentos;
    /**
     * Static, so every instance of this class shares one reader; readObjetoDescuentos assigns it
     * and closes it in its own finally block.
     */
    private static JsonReader reader = null;

    //--------------------------------------------------------------------------------------------------


    public ReadJSONDescArtUp(InputStream jsonDescuentos, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        this.jsonDescuentos = jsonDescuentos;
        tablaDescuentos = new DescuentoArticuloBD(UILApplication.getAppContext());
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onPostExecute(Long aLong) {
        Log.i("INFORME", "Se va a detalles de descuento");
        // Runs on the UI thread after doInBackground returns, whether or not the read succeeded,
        // because the IOException is caught there, so the chain moves on in both cases.
        sincronizacion.ejecutaActualizacion("DESCUENTOS_ART_DET");
        super.onPostExecute(aLong);
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected Long doInBackground(String... strings) {
        try {
            // Se leen todos los descuentos
            readObjetoDescuentos();
            // Reached only when readObjetoDescuentos returned normally; an IOException jumps to
            // the catch and no log row with code 19 is written.
            LogSincronizacionBD.insertLogSincronizacion(19,
                    "POL DESC ARTICULOS", "S",
                    "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Descuentos articulo");
            e.printStackTrace();
        }
        // No Long result is computed, so onPostExecute always receives null and does not use it.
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

        // The finally block closes the reader, and through it the underlying input stream, even
        // when parsing throws partway through.
        try {
            reader.beginObject();

            while (reader.hasNext()){
                String name = reader.nextName();

                // Only the "politicas_art" key is read; any other top-level key is skipped whole
                // with skipValue, so extra fields in the response do not break parsing.
                if(name.equals("politicas_art")){
                    Log.i("JSON", "En la lectura de Descuentos artículo");
                    readJSONArrayDescuentos(reader);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } finally {
            if (reader != null) {
                reader.close();
            }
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
        // Defaults for missing keys: an element without "nombre" is stored with an empty name, and
        // one without "descuento" is stored with 0.0.
        int id_pol_dscto_art = 0;
        String pol_desc_articulo = "";
        double descuento = 0.0;
        // Cleared only when the id is not numeric; a missing id key leaves valido true and the id
        // at 0.
        boolean valido = true;

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id_pol_dscto_art")) {
                try{
                    // A non-numeric id is left unread by nextInt, so it is skipped and the entry is not stored.
                    id_pol_dscto_art = reader.nextInt();
                } catch (NumberFormatException n){
                    valido = false;
                    reader.skipValue();
                }
            } else if (name.equals("nombre")) {
                // nextString throws IllegalStateException when the value is neither a string nor a
                // number, for example JSON null. The value is not consumed, so skipValue discards
                // it and the name stays "".
                try{
                    pol_desc_articulo = reader.nextString();
                } catch (NumberFormatException n){
                    Log.e("Error", "El valor de nombre en descuentos articulos estaba vacío");
                    reader.skipValue();
                } catch (IllegalStateException n){
                    Log.e("Error", "El valor de nombre en descuentos articulos estaba vacío");
                    reader.skipValue();
                }
            } else if (name.equals("descuento")) {
                try{
                    descuento = reader.nextDouble();
                } catch (NumberFormatException n){
                    // A non-numeric "descuento" such as an empty string makes nextDouble throw
                    // without consuming the value, so skipValue moves past it. Example:
                    // {"id_pol_dscto_art":4,"descuento":""} stores id 4 with discount 0.0.
                    descuento = 0;
                    Log.e("Error", "El valor de descuento en descuentos Artículo estaba vacío");
                    reader.skipValue();
                }
            }  else {
                reader.skipValue();
            }
        }

        // endObject must run before the early return so the reader sits after this element and the
        // next array element can be read.
        reader.endObject();

        // Example: {"id_pol_dscto_art":"x","descuento":5} sets valido to false, so this element is
        // neither updated nor inserted.
        if (!valido) {
            return;
        }
        // Si ya existe actualiza el registro, en otro caso lo pone
        if (tablaDescuentos.existeDescuento(id_pol_dscto_art)){
            tablaDescuentos.actualizarDescuento(id_pol_dscto_art, pol_desc_articulo, descuento);
        }else{
            DescuentoArticuloBD.insertDatosArt(id_pol_dscto_art, pol_desc_articulo, descuento);
        }
    }

}
