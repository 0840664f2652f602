/*
 * An AsyncTask step of the sync chain for sale payment forms. onPreExecute opens
 * FormasCobroVentasDB on the UI thread, doInBackground streams the top-level formas array and
 * writes each record in readMessage, and onPostExecute calls back into SincronizacionPrincipal.
 * readMessage uses the table opened in onPreExecute, so the reading methods rely on execute()
 * having run that first. The JsonReader is a static field, created in readObjetoFormas and closed
 * in the finally block of doInBackground.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.FormasCobroVentasDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Update-flow reader for sale payment forms. It chooses per record between insert and update, then
 * continues with the "SALDOS" update step.
 */
public class ReadJSONFormasCobroVentasAct extends AsyncTask<String, Integer, Long>{
    private InputStream jsonFormas;
    private FormasCobroVentasDB tablaformasCV;
    private SincronizacionPrincipal p;
    /**
     * Static, so all instances of this class share it, and each read replaces it.
     */
    private static JsonReader reader = null;

    public ReadJSONFormasCobroVentasAct(InputStream is, SincronizacionPrincipal sp) {
        this.p = sp;
        this.jsonFormas = is;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Runs after a caught IOException too, because doInBackground then returns normally, so
        // SALDOS follows either way.
        p.ejecutaActualizacion("SALDOS");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Takes its context from p.getActivity(), so that activity must be available when
        // execute() is called.
        tablaformasCV =new FormasCobroVentasDB(p.getActivity());
    }

    @Override
    protected Long doInBackground(String... arg0) {
        try {
            // Only an IOException skips log entry 29. Errors of other types propagate out of
            // doInBackground.
            readObjetoFormas();
            LogSincronizacionBD.insertLogSincronizacion(29,"FORMAS COBRO VENTA","S","S","CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR", "Error en la lectura del JSON de FormasCobro");
            e.printStackTrace();
        } finally {
            try {
                // Closing the JsonReader also closes the wrapped reader and the stream passed to
                // the constructor.
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Always null, and onPostExecute only passes it on to super.
        return null;
    }


    public void readObjetoFormas() throws IOException{
        try {
            // UTF-8 is always available, so this catch is not expected to run.
            reader = new JsonReader(new InputStreamReader(jsonFormas, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }
        // Expects a single JSON object, and any member other than formas is skipped whole.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("formas")) {
                Log.i("JSON", "En la lectura de Formas de cobro");
                readJSONArrayFormas(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayFormas(JsonReader reader) throws IOException{
        // Each record is stored before the next is parsed, so forms written before a failure are
        // kept.
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    private void readMessage(JsonReader reader) throws IOException {
        // A missing forma_cobro_id leaves id 0, which is then passed to existeFormaCV and the
        // write below.
        int id=0;
        // Missing text fields stay as empty strings, so the table receives "" rather than null.
        String nombre="";
        String tipo="";
        String exceso="";
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("forma_cobro_id")) {
                id = reader.nextInt();
            } else if (name.equals("nombre_forma")) {
                nombre =  reader.nextString();
            } else if (name.equals("tipo")) {
                tipo =  reader.nextString();
            } else if (name.equals("cobrar_exceso")) {
                // nextString also accepts a bare number and returns its text, so 1 becomes "1".
                exceso =  reader.nextString();
            }else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The result of existeFormaCV(id) decides whether the record goes through
        // insertDatosFormas or updateFormasCobroV.
        if(tablaformasCV.existeFormaCV(id))
        {
            tablaformasCV.updateFormasCobroV(id,nombre,tipo,exceso);
        }
        else {
            tablaformasCV.insertDatosFormas(id, nombre, tipo, exceso);
        }
    }
}
