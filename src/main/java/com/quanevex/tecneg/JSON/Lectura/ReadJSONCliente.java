/*
 * Reads a JSON stream of clients on a background thread, saves each client to the local clients
 * table, and then hands control back to the synchronization screen. doInBackground calls
 * readObjetoClientes, which walks the top-level object to the CLIENTES array.
 * readJSONArrayClientes passes each element to readMessage, which builds one Cliente field by
 * field and inserts it as soon as its object closes. Two sync-log rows are written only if the
 * whole read finishes without an IOException. Whatever the outcome, onPostExecute then asks the
 * screen to run the SALDOS step.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONCliente extends AsyncTask<String, Integer, Long> {

    /**
     * Static, so every instance of this task shares one reader reference; readObjetoClientes
     * assigns it and the finally block in doInBackground closes whatever it holds.
     */
    private static JsonReader reader = null;

    private InputStream jsonClientes;
    /**
     * Holds the client being built; readMessage replaces it with a fresh Cliente for each array
     * element, so values never carry over from the previous client.
     */
    private Cliente c;

    private SincronizacionPrincipal p;


    public ReadJSONCliente(InputStream jsonClientes, SincronizacionPrincipal p) {
        this.p = p;
        this.jsonClientes = jsonClientes;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs on the UI thread and starts the next sync step; doInBackground returns null in
        // every case, so this call does not depend on whether reading worked.
        p.ejecutaSincronizacion("SALDOS");

        super.onPostExecute(aLong);
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            readObjetoClientes();
            // Reached only when readObjetoClientes returned normally; an IOException jumps to the
            // catch and neither log row is written.
            LogSincronizacionBD.insertLogSincronizacion(10,"CLIENTES","S","S","CORRECTO");
            LogSincronizacionBD.insertLogSincronizacion(23,"DESCUENTOS CLIENTES","S","S","CORRECTO");


        } catch (IOException e) {
            Log.e("Error","Error leyendo JSON de clientes");
            e.printStackTrace();
        } finally {
            try {
                // Closing the JsonReader also closes the wrapped InputStreamReader and the client
                // stream; the null check covers the case where no reader was ever assigned.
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
        // The stream must start with an object; any top-level key other than CLIENTES is skipped
        // whole, so extra sections in the payload do not disturb the read.
        reader.beginObject();
        while (reader.hasNext()){
            String names = reader.nextName();
            if(names.equals("CLIENTES")){
                Log.i("Prueba","En la lectura de CLIENTES");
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
        // readMessage consumes exactly one object per call, which keeps hasNext in step with the
        // array's elements.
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
                // An empty clave_cliente leaves the Cliente's clave unset instead of storing an
                // empty string.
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
                // When nextDouble cannot parse the value, for example "limite_credito": "", it
                // throws NumberFormatException without consuming it; the limit then becomes 0.0
                // and skipValue moves past the bad value so the loop stays aligned.
                try {
                    c.setLimite(reader.nextDouble());
                } catch (NumberFormatException e) {
                    c.setLimite(0.0);
                    reader.skipValue();
                    Log.e("Error","Limite de crédito no existe");
                }
            }

            else if(name.equals("zona_id")){
                // Unlike the credit limit, a bad zona_id gets no fallback: the setter is not
                // called and the Cliente keeps its default; tipo_id, direccion_id and
                // id_pol_dscto_art follow the same rule.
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

            else if(name.equals("calle")){
                // Address text fields are read through ReadJSONDirsClientes.leerCadena instead of
                // nextString.
                c.setCalle(ReadJSONDirsClientes.leerCadena(reader));
            }
            else if(name.equals("num_exterior")){
                c.setNe(ReadJSONDirsClientes.leerCadena(reader));
            }
            else if(name.equals("num_interior")){
                c.setNi(ReadJSONDirsClientes.leerCadena(reader));
            }
            else if(name.equals("colonia")) {
                c.setColonia(ReadJSONDirsClientes.leerCadena(reader));
            }
            else if(name.equals("ciudad_id")){
                // Unlike the guarded ids above, ciudad_id, estado_id, pais_id and id_precio call
                // nextInt with no catch, so an unparseable value propagates out of readMessage.
                c.setCiudad_id(reader.nextInt());
            }
            else if(name.equals("estado_id")){
                c.setEstado_id(reader.nextInt());
            }
            else if(name.equals("pais_id")){
                c.setPais_id(reader.nextInt());
            }
            else if(name.equals("codigo_postal")){

                c.setCP(ReadJSONDirsClientes.leerCadena(reader));
            }
            else if(name.equals("status")){

                c.setSTATUS(reader.nextString());
            }
            else if(name.equals("id_precio")){

                c.setLISTA_PRECIOS(reader.nextInt());
            }
            else if(name.equals("id_pol_dscto_art")){
                try{
                    c.setPOLITICA_DESCUENTO_ARTICULO(reader.nextInt());
                } catch (NumberFormatException e){
                    reader.skipValue();
                    Log.e("Error","sin politica descuento articulo");
                }
            }

            else{
                // Unknown keys are skipped whole, including nested objects or arrays, so
                // additional server fields do not break parsing.
                reader.skipValue();
            }
        }
        // The insert happens only after endObject, so a client whose object fails midway is not
        // written, while clients earlier in the array stay stored.
        reader.endObject();


          //Se agrega a la base de datos del dispositivo
        ClientesBD.insertDatosCliente(c);
    }
}
