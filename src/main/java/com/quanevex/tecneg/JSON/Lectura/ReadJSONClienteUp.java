/*
 * Parses a CLIENTES array from a JSON stream on a background thread and upserts each client into
 * the local clients table during an update run. readObjetoClientes locates the array,
 * readJSONArrayClientes walks it, and readMessage builds one Cliente per element. The client is
 * inserted when its id is not yet stored; otherwise the stored row is rewritten. One sync-log row
 * is written only when the whole read ends without an IOException. onPostExecute then asks the
 * synchronization screen to run the FORMASCOBRO update step.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONClienteUp extends AsyncTask<String, Integer, Long> {

    /**
     * Static, so all instances share one reader reference; it is assigned in readObjetoClientes
     * and closed in doInBackground's finally block.
     */
    private static JsonReader reader = null;

    private InputStream jsonClientes;
    private Cliente c;

    private SincronizacionPrincipal p;

    private ClientesBD tablaClientes;

    public ReadJSONClienteUp(InputStream jsonClientes, SincronizacionPrincipal p) {
        this.p = p;
        this.jsonClientes = jsonClientes;
        // Opened with the application context from UILApplication rather than the screen held in
        // p.
        tablaClientes = new ClientesBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs on the UI thread; the result is always null, so the next step runs after a failed
        // read as well.
        p.ejecutaActualizacion("FORMASCOBRO");
        super.onPostExecute(aLong);
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            readObjetoClientes();
            // Written only after a read with no IOException; only the CLIENTES entry is logged
            // here, with no discount row.
            LogSincronizacionBD.insertLogSincronizacion(10,"CLIENTES","S","S","CORRECTO");


        } catch (IOException e) {
            Log.e("Error","Error leyendo JSON de clientes");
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

    public void readObjetoClientes() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(jsonClientes, "UTF-8"));

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Top-level keys other than CLIENTES are skipped whole.
        reader.beginObject();
        while (reader.hasNext()){
            String names = reader.nextName();
            if(names.equals("CLIENTES")){
                Log.i("Prueba","En la lectura de CLIENTES actualizacion");
                readJSONArrayClientes(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Método para el manejo del arreglo de los clientes
     * @param reader
     * @throws IOException
     */
    public void readJSONArrayClientes(JsonReader reader) throws IOException {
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
        c = new Cliente();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("cliente_id")) {

                c.set_id(reader.nextInt());

            } else if (name.equals("clave_cliente")) {
                String valor = reader.nextString();
                // An empty clave_cliente leaves clave unset.
                if(valor.length()>0){
                    c.setClave(valor);
                }

            }else if (name.equals("nombre")) {
                c.setNombre(reader.nextString());

            }
            else if(name.equals("rfc")){
                c.setRfc(reader.nextString());
            }
            else if(name.equals("limite_credito")){
                // An unparseable limit, such as "", is not consumed by nextDouble; it falls back
                // to 0.0 and skipValue moves past it.
                try {
                    c.setLimite(reader.nextDouble());
                } catch (NumberFormatException e) {
                    c.setLimite(0.0);
                    reader.skipValue();
                    Log.e("Error","Limite de crédito no existe");
                }
            }

            else if(name.equals("zona_id")){
                // A bad zona_id, tipo_id, direccion_id or policy id is skipped, and the Cliente
                // keeps its default for that field.
                try{
                    c.setZonaId(reader.nextInt());
                } catch (NumberFormatException e){
                    reader.skipValue();
                    Log.e("Error","Zona no existe");
                }
            }

            else if(name.equals("tipo_id")){
                try{
                    c.setTipoId(reader.nextInt());
                } catch (NumberFormatException e){
                    reader.skipValue();
                    Log.e("Error","tipo de cliente no encontrado");
                }
            }
            else if(name.equals("direccion_id")){
                try{
                    c.set_direccion(reader.nextInt());
                } catch (NumberFormatException e){
                    reader.skipValue();
                    Log.e("Error","direccion de cliente no encontrado");
                }
            }
            else if(name.equals("status")){

                c.setSTATUS(reader.nextString());
            }
            else if(name.equals("id_precio")){

                // id_precio uses an unguarded nextInt, so an unparseable value propagates out of
                // readMessage.
                c.setLISTA_PRECIOS(reader.nextInt());
            }
            else if(name.equals("id_pol_dscto_art")){
                try{
                    c.setPOLITICA_DESCUENTO_ARTICULO(reader.nextInt());
                } catch (NumberFormatException e){
                    reader.skipValue();
                    Log.e("Error","Sin politica descuento articulo");
                }
            }

            else{
                // Anything not listed is skipped whole, including address text fields.
                reader.skipValue();
            }
        }
        reader.endObject();

        // One lookup per client by cliente_id decides between a fresh insert through the static
        // helper and updateDatosCliente on the instance table.
        if(!tablaClientes.seEncuentraCliente(c.get_id())){
            //Se agrega a la base de datos del dispositivo
            ClientesBD.insertDatosCliente(c);
        }else{
            tablaClientes.updateDatosCliente(c);
        }
    }
}
