/*
 * Applies the server's reply about clients created on the device. It parses a JSON object whose
 * "agregados" and "existentes" arrays pair each client's tn_cliente_id with an mc_cliente_id, and
 * each address's tg_direccion_id with an mc_direccion_id, then rewrites those ids in the client,
 * address, visit and location tables. Parsing runs in doInBackground and descends from
 * readObjetoClientes through recorreObjeto to one reader per array and one per entry; each entry
 * fixes its address before its client. When a target id is already held by another row marked new,
 * that row is first moved to the table's next id. onPostExecute then returns control to the
 * SincronizacionPrincipal it was given.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.DireccionesBD;
import com.quanevex.tecneg.bd.UbicacionesClientesBD;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONRespuestaClientesNuevos extends AsyncTask<String, Integer, Long> {
    /**
     * The reader is static, so every instance of this task shares it; the value set by
     * readObjetoClientes is the one doInBackground closes in its finally block.
     */
    private static JsonReader reader = null;
    private ClientesBD tablaClientes;
    private DireccionesBD tablaDirecciones;
    private VisitasBD tablaVisitas;
    private UbicacionesClientesBD tablaUbicaciones;
    private InputStream jsonClientes;
    private SincronizacionPrincipal p;
    /**
     * The four table helpers are built from the capture's activity, so the SincronizacionPrincipal
     * must already have one when the task is created; the stream itself is read only later, in
     * doInBackground.
     */
    public ReadJSONRespuestaClientesNuevos(InputStream strm, SincronizacionPrincipal captura){
        p = captura;
        jsonClientes = strm;
        tablaClientes = new ClientesBD(captura.getActivity());
        tablaDirecciones = new DireccionesBD(captura.getActivity());
        tablaVisitas = new VisitasBD(captura.getActivity());
        tablaUbicaciones = new UbicacionesClientesBD(captura.getActivity());
    }

    /**
     * Runs on the UI thread after doInBackground, which always returns null, so the next client
     * synchronization step starts even when reading the JSON failed.
     */
    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        p.sincronizacionClientesNuevos();
    }

    /**
     * A wrongly typed field (for example nextInt on a text value) ends as a RuntimeException and a
     * broken stream as an IOException; both are only logged, entries applied before the failure
     * stay applied, and the reader is closed in every case.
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
        }finally{
            try{
                if(reader != null) reader.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Wraps the stream as UTF-8 and consumes the root object's opening brace, because
     * recorreObjeto expects to start inside that object.
     */
    public void readObjetoClientes() throws IOException{
        try{
            reader = new JsonReader(new InputStreamReader(jsonClientes, "UTF-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        reader.beginObject();
        recorreObjeto(reader);
    }

    /**
     * Each array key is followed by beginArray here because the array readers start already inside
     * the array; any other key is skipped whole, so extra fields in the reply are ignored.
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
     * Consumes the closing bracket after the last entry so that recorreObjeto can go on with the
     * next key.
     */
    public void readJSONArrayClientes(JsonReader reader)throws IOException{
        while(reader.hasNext()){
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Fields absent from the entry stay 0. The address is rewritten before the client, so the
     * mc_direccion_id later passed to updateCliente already names the address's final row.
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
        // Example: tn 5 maps to mc 12 while another client already uses 12. If that client is new,
        // updateIdClienteExite moves it and its visits and locations to nextID, then 5 becomes 12.
        // If it is not new, only an error is logged and client 5 keeps its id, although its
        // address was already rewritten.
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
            // Reached when the ids are equal or mc_id is not in use; with equal ids the rewrite
            // targets the same id.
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
     * Also reads "clave", which is empty when the field is missing. The key is stored after
     * updateCliente because updateClaveCliente looks the client up by mc_id, which only exists
     * once the rewrite has run.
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
     * Example: tg 3 maps to mc 8 while a new local address 8 exists. Address 8 moves to nextID,
     * say 20, clients pointing at 8 are repointed to 20, and only then 3 becomes 8; renaming 3
     * first would leave two addresses with id 8. If address 8 is not new, address 3 is left
     * unchanged.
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
     * Frees mc_id by moving the client row and its visit and location rows to the next client id;
     * it must run before tn_id is rewritten to mc_id.
     */
    private void updateIdClienteExite(int mc_id){
        int nuevo_id = tablaClientes.nextID();
        tablaClientes.updateIdCliente(mc_id, nuevo_id);
        tablaVisitas.updateCliente(mc_id, nuevo_id);
        tablaUbicaciones.updateCliente(mc_id, nuevo_id);
    }
}
