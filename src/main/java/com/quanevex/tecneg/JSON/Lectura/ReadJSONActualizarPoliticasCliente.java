/*
 * Runs off the UI thread to read a "clientes" array from a JSON stream and apply, per client, a
 * price list and a discount policy through ClientesBD. After a successful read it records a log
 * entry, and when done it hands control back to SincronizacionPrincipal. doInBackground drives
 * readObjetoDescuentos, which finds the array, then readJSONArrayDescuentos, which walks it, then
 * readMessage, which parses and writes each element. The static reader is shared by all instances
 * and closed in doInBackground's finally block.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONActualizarPoliticasCliente extends AsyncTask<String, Integer, Long> {

    /**
     * Shared by all instances, so two tasks running at the same time would overwrite each other's
     * reader.
     */
    private static JsonReader reader = null;
    private SincronizacionPrincipal p;
    private InputStream jsonDescuentos;

    private ClientesBD tablaClientes;

    public ReadJSONActualizarPoliticasCliente(InputStream prod, SincronizacionPrincipal sp){
        this.p=sp;
        this.jsonDescuentos = prod;
        // The database helper is built with the application context, not an activity.
        tablaClientes = new ClientesBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long resultado) {
        super.onPostExecute(resultado);
        p.ejecutaActualizacion("POLITICAS_ELIMINADAS");
    }
    @Override
    protected Long doInBackground(String... params) {

        try {
            readObjetoDescuentos();
            LogSincronizacionBD.insertLogSincronizacion(23, "DESCUENTOS CLIENTES", "S", "S", "CORRECTO");
        } catch (IOException ex) {
            Log.e("ERROR", "Error en la lectura de JSON de Descuentos cliente");
            ex.printStackTrace();
        } finally {
            try {
                // The null check covers a failure before the reader was assigned.
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Only the "clientes" key is processed. Every other top-level key is skipped whole.
     */
    public void readObjetoDescuentos() throws IOException{
        try {
            reader = new JsonReader(new InputStreamReader(jsonDescuentos, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        reader.beginObject(); //leo el primer objeto
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("clientes")) {
                Log.i("JSON","En la lectura de Descuentos cliente");
                readJSONArrayDescuentos(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayDescuentos(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Each element starts from 0 for all three ids, so a missing key is written as 0. For example,
     * {"cliente_id":5,"id_precio":2,"id_pol_dscto_art":"x"} calls updatePolitica(5, 2, 0).
     */
    private void readMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        int idcliente=0,idpolitica=0,listaprecios=0;

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("cliente_id")) {
                idcliente = reader.nextInt();
            } else if (name.equals("id_precio")) {
                listaprecios = reader.nextInt();
            } else if (name.equals("id_pol_dscto_art")) {
                try{
                    idpolitica = reader.nextInt();
                } catch (NumberFormatException e){
                    // Consumes the unparsed value so parsing continues. idpolitica stays 0.
                    reader.skipValue();
                    Log.e("Error","politica de descuento no encontrada");
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Called once per array element, after endObject, so only complete objects reach the
        // table.
        tablaClientes.updatePolitica(idcliente,listaprecios,idpolitica);
    }
}
