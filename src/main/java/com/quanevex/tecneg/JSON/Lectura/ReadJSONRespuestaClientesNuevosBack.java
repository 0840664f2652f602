/*
 * Writes the server's id assignments for locally created clients into the client, address, visit
 * and location tables, without depending on a screen. The constructor receives a Context and a
 * URL: the Context backs the table helpers, and the URL is used only to build the
 * SincronizacionBack that onPostExecute calls. doInBackground calls readObjetoClientes, which
 * walks the "agregados" and "existentes" arrays through recorreObjeto and applies one entry at a
 * time. Each entry renames its address first and then its client, and moves a new local row out of
 * the way when it already holds the target id.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.DireccionesBD;
import com.quanevex.tecneg.bd.UbicacionesClientesBD;
import com.quanevex.tecneg.bd.VisitasBD;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONRespuestaClientesNuevosBack extends AsyncTask<String, Integer, Long> {
    /**
     * Static, so it is shared by every instance of this task; readObjetoClientes both assigns and
     * closes it.
     */
    private static JsonReader reader = null;
    private ClientesBD tablaClientes;
    private DireccionesBD tablaDirecciones;
    private VisitasBD tablaVisitas;
    private UbicacionesClientesBD tablaUbicaciones;
    private InputStream jsonClientes;
    private SincronizacionBack sincronizacionBack;

    /**
     * Building SincronizacionBack here, before any reading, means the object that continues the
     * chain exists when onPostExecute runs.
     */
    public ReadJSONRespuestaClientesNuevosBack(InputStream strm, Context context, String URL){
        jsonClientes = strm;
        tablaClientes = new ClientesBD(context);
        tablaDirecciones = new DireccionesBD(context);
        tablaVisitas = new VisitasBD(context);
        tablaUbicaciones = new UbicacionesClientesBD(context);
        sincronizacionBack = new SincronizacionBack(context, URL);
    }

    /**
     * Runs on the UI thread after doInBackground, which always returns null, so
     * sincronizacionClientesNuevos is called whether or not the reply was applied.
     */
    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        sincronizacionBack.sincronizacionClientesNuevos();
    }

    /**
     * Runtime errors, for example a field with the wrong JSON type, and read errors are only
     * logged; entries processed before the failure keep their changes.
     */
    @Override
    protected Long doInBackground(String... strings) {
        try {
            readObjetoClientes();
        }catch (RuntimeException e) {
            Log.e("Runtime","Read Respuesta JSON Clientes"+e.getMessage());
            e.printStackTrace();

        }catch (IOException e){
            Log.e("ERROR","Error en la lectura de JSON de confirmacion de clientes");
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Closing happens in this method's finally block, so the reader is released even when
     * beginObject or a nested read throws.
     */
    public void readObjetoClientes() throws IOException{
        try{
            reader = new JsonReader(new InputStreamReader(jsonClientes, "UTF-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        try{
            reader.beginObject();
            recorreObjeto(reader);
        }finally{
            if(reader != null){
                reader.close();
            }
        }
    }

    /**
     * Called after the root's opening brace has been consumed. The beginArray before each array
     * reader is required because those readers start inside the array; any unknown key is skipped
     * with its whole value.
     */
    public void recorreObjeto(JsonReader reader)throws IOException{
        while(reader.hasNext()){
            String name = reader.nextName();
            if(name.equals("agregados")){
                Log.i("RespuestaClientes","agregados");
                reader.beginArray();
                readJSONArrayClientes(reader);
            }else if(name.equals("existentes")){
                Log.i("RespuestaClientes","existentes");
                reader.beginArray();
                readJSONArrayClientesExistentes(reader);
            }else{
                reader.skipValue();
            }
        }
        reader.endObject();

    }

    /**
     * Reads entries until the array's end and consumes the closing bracket, leaving recorreObjeto
     * at the next key.
     */
    public void readJSONArrayClientes(JsonReader reader)throws IOException{
        while(reader.hasNext()){
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Missing id fields default to 0. Running updateDirececion first lets updateCliente store an
     * mc_direccion_id that already names the renamed address.
     */
    private void readMessage(JsonReader reader) throws IOException{
        reader.beginObject();
        int tn_id=0;
        int mc_id=0;
        int tn_idd=0;
        int mc_idd=0;
        while(reader.hasNext()){
            String name = reader.nextName();
            if(name.equals("tn_cliente_id")){
                tn_id = reader.nextInt();
            }else if(name.equals("mc_cliente_id")){
                mc_id = reader.nextInt();
            }else if(name.equals("tg_direccion_id")){
                tn_idd = reader.nextInt();
            }else if(name.equals("mc_direccion_id")){
                mc_idd= reader.nextInt();
            }else{
                reader.skipValue();
            }
        }
        reader.endObject();
        updateDirececion(tn_idd, mc_idd);
        // Example: tn 7 maps to mc 30 and a different client already has 30. If that client is
        // new, it is moved to nextID with its visits and locations, and then 7 takes 30. Otherwise
        // only an error is logged and client 7 keeps its id, although its address has already been
        // renamed.
        if(mc_id != tn_id && tablaClientes.seEncuentraCliente(mc_id)){
            if(tablaClientes.esNuevo(mc_id)){
                updateIdClienteExite(mc_id);
                tablaClientes.updateCliente(tn_id,mc_id,mc_idd);
                tablaVisitas.updateCliente(tn_id,mc_id);
                tablaUbicaciones.updateCliente(tn_id,mc_id);
                Log.i("CLIENTE","Se agrego el cliente nuevo aunque ya exitia id");
            }else{
                Log.e("CLIENTE","No se pude agregar el cliente, no es nuevo el id");
            }

        }else{
            // Taken when the ids match or mc_id is free; visits and locations follow the client to
            // the same id.
            tablaClientes.updateCliente(tn_id,mc_id,mc_idd);
            tablaVisitas.updateCliente(tn_id,mc_id);
            tablaUbicaciones.updateCliente(tn_id,mc_id);
            Log.i("CLIENTE","Se agrego el cliente nuevo");
        }
    }
    public void readJSONArrayClientesExistentes(JsonReader reader)throws IOException{
        while(reader.hasNext()){
            readMessageExistentes(reader);
        }
        reader.endArray();
    }

    /**
     * Like the added-client entry, but also reads "clave", which stays empty if missing. It is
     * written with updateClaveCliente only after the client already carries mc_id, because that
     * call is keyed by mc_id.
     */
    private void readMessageExistentes(JsonReader reader) throws IOException{
        reader.beginObject();
        int tn_id=0;
        int mc_id=0;
        int tn_idd=0;
        int mc_idd=0;
        String clave ="";
        while(reader.hasNext()){
            String name = reader.nextName();
            if(name.equals("tn_cliente_id")){
                tn_id = reader.nextInt();
            }else if(name.equals("mc_cliente_id")){
                mc_id = reader.nextInt();
            }else if(name.equals("clave")){
                clave = reader.nextString();
            }else if(name.equals("tg_direccion_id")){
                tn_idd = reader.nextInt();
            }else if(name.equals("mc_direccion_id")){
                mc_idd= reader.nextInt();
            }else{
                reader.skipValue();
            }
        }
        reader.endObject();
        updateDirececion(tn_idd, mc_idd);
        if(mc_id != tn_id && tablaClientes.seEncuentraCliente(mc_id)){
            if(tablaClientes.esNuevo(mc_id)){
                updateIdClienteExite(mc_id);
                tablaClientes.updateCliente(tn_id,mc_id,mc_idd);
                tablaClientes.updateClaveCliente(mc_id,clave);
                tablaVisitas.updateCliente(tn_id, mc_id);
                tablaUbicaciones.updateCliente(tn_id,mc_id);
                Log.i("CLIENTE","Se actualizo el cliente nuevo aunque ya exitia id");
            }else{
                Log.e("CLIENTE","No se pude actualizar el cliente, no es nuevo el id");
            }

        }else{
            tablaClientes.updateCliente(tn_id,mc_id,mc_idd);
            tablaClientes.updateClaveCliente(mc_id,clave);
            tablaVisitas.updateCliente(tn_id, mc_id);
            tablaUbicaciones.updateCliente(tn_id,mc_id);
            Log.i("CLIENTE","Se actualizo el cliente nuevo");
        }
    }

    /**
     * Example: tg 4 maps to mc 9 and a new address 9 exists. Address 9 goes to nextID, clients
     * that referenced 9 follow it, and only then 4 becomes 9, so two rows never share 9. If
     * address 9 is not new, address 4 stays as it is.
     */
    private void updateDirececion(int tn_idd, int mc_idd){
        if(mc_idd != tn_idd && tablaDirecciones.existeDireccion(mc_idd)){
            if(tablaDirecciones.esNuevo(mc_idd)){
                int nuevo_id = tablaDirecciones.nextID();
                tablaDirecciones.updateDireccion(mc_idd, nuevo_id);
                tablaClientes.updateDireccion(mc_idd, nuevo_id);
                tablaDirecciones.updateDireccion(tn_idd,mc_idd);
                Log.i("DIRECCION","Se modifico la direccion aunque ya exitia id");
            }else{
                Log.e("DIRECCION","No se pude modificar la direccion, el id no es nuevo");
            }
        }else{
            tablaDirecciones.updateDireccion(tn_idd,mc_idd);
            Log.i("DIRECCION","Se modifico la direccion nueva");
        }
    }
    /**
     * Moves the client holding mc_id, along with its visits and locations, to the next client id,
     * so that mc_id is free for the rename that follows.
     */
    private void updateIdClienteExite(int mc_id){
        int nuevo_id = tablaClientes.nextID();
        tablaClientes.updateIdCliente(mc_id, nuevo_id);
        tablaVisitas.updateCliente(mc_id, nuevo_id);
        tablaUbicaciones.updateCliente(mc_id, nuevo_id);
    }
}
