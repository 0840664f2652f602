/*
 * Off the UI thread, reads a "ciudades" array from a JSON stream and inserts each city (id, name,
 * state id) through CiudadBD, then logs the step. When done, the public actualizado flag chooses
 * whether the coordinator continues the update flow or the initial sync flow, both at
 * "DIRECCIONES". Parsing flows from doInBackground to readObjetoCiudades, then
 * readJSONArrayCiudades, then readMessage.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.CiudadBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONCiudad extends AsyncTask<String, Integer, Long> {

    private static JsonReader reader = null;
    private InputStream jsonCiudad;

    private SincronizacionPrincipal p;
    /**
     * Public and set from outside after construction. It defaults to false, so unless a caller
     * sets it before the task finishes, onPostExecute takes the initial sync path.
     */
    public boolean actualizado;

    public ReadJSONCiudad(InputStream prod, SincronizacionPrincipal sp){
        this.p=sp;
        this.jsonCiudad = prod;
    }

    @Override
    protected void onPostExecute(Long resultado) {
        if(actualizado) p.ejecutaActualizacion("DIRECCIONES");
        else p.ejecutaSincronizacion("DIRECCIONES");
        super.onPostExecute(resultado);
    }
    @Override
    protected Long doInBackground(String... params) {

        try {
            readObjetoCiudades();
            // Logs step 8 only when the read completed without an IOException.
            LogSincronizacionBD.insertLogSincronizacion(8, "CIUDADES", "S", "S", "CORRECTO");
        } catch (IOException ex) {
            Log.e("ERROR", "Error en la lectura del JSON de Ciudades");
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only the "ciudades" key is read. Other top-level keys are skipped whole.
     */
    public void readObjetoCiudades() throws IOException{
        try {
            reader = new JsonReader(new InputStreamReader(jsonCiudad, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        reader.beginObject(); //leo el primer objeto
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("ciudades")) {
                Log.i("JSON","En la lectura de CIUDADES");
                readJSONArrayCiudades(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayCiudades(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Locals are fresh for each element, so a missing key yields 0 or "".
     * {"ciudad_id":3,"nombre_ciudad":"X"} inserts (3, "X", 0).
     */
    private void readMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        int id = 0, estado = 0;
        String nombre="";

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("ciudad_id")) {
                id = reader.nextInt();
            } else if (name.equals("nombre_ciudad")) {
                nombre = reader.nextString();
            } else if (name.equals("estado_id")) {
                estado = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Always an insert. No existence check is made before writing the city.
        CiudadBD.insertDatosCiudad(id,nombre,estado);
    }
}
