/*
 * Reads a CLIENTES array from a JSON stream in the background and merges it into the local clients
 * table, recording clients that did not exist before as temporary ones. readObjetoClientes finds
 * the array, readJSONArrayClientes loops over it, and readMessage builds and stores one Cliente
 * per element. A client that already exists only gets its status set to "A". A new client is
 * inserted in full and also added to the temporary-clients table with the phone's current date.
 * onPostExecute closes the initial screen's progress bar and shows a toast only when
 * doInBackground returned 1.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.Calculos.DatosTiempo;
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.ClientesTemporalesDB;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONClienteTemp extends AsyncTask<String, Integer, Long> {

    /**
     * Static, so all instances of this task share one reader reference; readObjetoClientes assigns
     * it and the finally block in doInBackground closes it.
     */
    private static JsonReader reader = null;

    private InputStream jsonClientes;
    private Cliente c;

    private PantallaInicial p;
    /**
     * Both tables receive p.getActivity() as their context in the constructor, before any
     * background work starts.
     */
    private ClientesBD tablaClientes;
    private ClientesTemporalesDB tablaClientesT;

    public ReadJSONClienteTemp(InputStream jsonClientes, PantallaInicial p) {
        this.p = p;
        this.jsonClientes = jsonClientes;
        tablaClientesT = new ClientesTemporalesDB(this.p.getActivity());
        tablaClientes = new ClientesBD(this.p.getActivity());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs on the UI thread and closes the progress bar; the toast is shown only when reading
        // did not stop on an IOException.
        p.terminarBarra();
        super.onPostExecute(aLong);
        if (aLong == null) {
            return;
        }
        Toast.makeText(p.getActivity(), "Clientes teporales guardados", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            readObjetoClientes();
            // The non-null result is the only success signal; this reader writes no sync-log rows.
            return 1L;
        } catch (IOException e) {
            Log.e("Error","Error leyendo JSON de clientes temporales");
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
                Log.i("Prueba","En la lectura de CLIENTES TEMPORALES");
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
                // An unparseable limit, such as "", leaves the value unread; the limit is set to
                // 0.0 and skipValue consumes the bad token.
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
                    Log.e("Error","politica de descuento no encontrada");
                }
            }

            else{
                // Anything not listed is skipped whole; this includes the address text fields,
                // which this reader does not store.
                reader.skipValue();
            }
        }
        reader.endObject();

        // Matching is by the id read from cliente_id; for an existing client, only the status
        // changes to "A" and the other fields read above are not written.
        if(tablaClientes.seEncuentraCliente(c.get_id())){
            tablaClientes.updateEstatusCliente(c.get_id(),"A");
        } else {
            //Se agrega a la base de datos del dispositivo
            ClientesBD.insertDatosCliente(c);
            // Only clients created in this run are recorded here, stamped with
            // DatosTiempo.getDatePhone(); clients already in the table never reach this line.
            tablaClientesT.insertClienteTemporal(c.get_id(), DatosTiempo.getDatePhone());
        }
    }
}
