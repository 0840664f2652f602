/*
 * Imports payment forms for the update flow by streaming JSON from an InputStream with
 * android.util.JsonReader. onPreExecute creates tablaFormaC. doInBackground calls
 * readObjetoFormas, which finds the "formas" array, and readJSONArrayFormas passes each element to
 * readMessage, which inserts one row. The reader is closed in a finally block. onPostExecute then
 * calls ejecutaActualizacion with "FORMAS_COBRO_VENTA", whatever the outcome.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.FormasCobroDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONFormasCobroAct extends AsyncTask<String, Integer, Long>{
    private InputStream jsonFormas;
    private FormasCobroDB tablaFormaC;
    private SincronizacionPrincipal p;
    /**
     * Static, so every instance of this class shares it; readObjetoFormas assigns it and
     * doInBackground closes it.
     */
    private static JsonReader reader = null;

    public ReadJSONFormasCobroAct(InputStream is, SincronizacionPrincipal sp) {
        this.p = sp;
        this.jsonFormas = is;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Continues the update chain even when reading failed, because the IOException is caught
        // in doInBackground.
        p.ejecutaActualizacion("FORMAS_COBRO_VENTA");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tablaFormaC =new FormasCobroDB(p.getActivity());
    }

    @Override
    protected Long doInBackground(String... arg0) {
        try {
            readObjetoFormas();
            // Reached only when readObjetoFormas returns without an IOException, so log entry 3 is
            // marked "CORRECTO" only on a complete read.
            LogSincronizacionBD.insertLogSincronizacion(3,"FORMAS COBRO","S","S","CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura del JSON de FormasCobro");
            e.printStackTrace();
        } finally {
            try {
                // Closing the JsonReader also closes the wrapped InputStreamReader and the
                // jsonFormas stream.
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public void readObjetoFormas() throws IOException{

        try {
            // Decodes the stream directly as UTF-8, without buffering it into a string first.
            reader = new JsonReader(new InputStreamReader(jsonFormas, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("formas")) {
                Log.i("JSON", "En la lectura de Formas de cobro");
                readJSONArrayFormas(reader);
            } else {
                // Any top-level key other than "formas" is skipped with its whole value.
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayFormas(JsonReader reader) throws IOException{
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Each element's fields reset to 0 and "", so a key absent from one element never inherits the
     * previous element's value.
     */
    private void readMessage(JsonReader reader) throws IOException {
        int id=0;
        String nombre="";
        String manejo_ref="";
        String ref_obl="";
        String num_cta_r="";
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("forma_id")) {
                id = reader.nextInt();
            } else if (name.equals("nombre_cobro")) {
                nombre =  reader.nextString();
            } else if (name.equals("manejo_refer")) {
                manejo_ref =  reader.nextString();
            } else if (name.equals("refer_obligatoria")) {
                ref_obl =  reader.nextString();
            }else if (name.equals("num_cta_req")) {
                num_cta_r =  reader.nextString();
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // One insert per array element, in array order, after the element's closing brace has been
        // read.
        tablaFormaC.insertDatosFormasCbro(id, nombre, manejo_ref, ref_obl, num_cta_r);
    }
}
