/*
 * Reads the new-client rows from the local clients table on a background thread and builds a JSON
 * document with one "clientes" array holding the last of those rows. Back on the UI thread, it
 * either hands that text to SincronizacionDatosRutaClientesNuevos for upload or, when there were
 * no rows, moves the main sync straight on to sales data. getClientes fills the JSONClientes and
 * hayClientes fields that enviarJSON reads afterwards, so the build must finish before the send.
 * The AsyncTask split between doInBackground and onPostExecute keeps that order.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaClientesNuevos;
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

public class GeneraJsonClientes extends AsyncTask<String, Integer, Long> {
    private Cliente cliente;
    private Cursor clientes;
    private ClientesBD tablaClientes;
    private String JSONClientes = "";
    /**
     * Starts true and is cleared only by getClientes when the cursor has no rows; enviarJSON uses
     * it to choose between uploading and skipping ahead to sales sync.
     */
    private boolean hayClientes;
    private Inicio inicio;
    private SincronizacionPrincipal sincronizacionPrincipal;
    /**
     * Endpoint handed unchanged to the upload task; nothing else in this class reads it.
     */
    String URICLI;

    @Override
    protected Long doInBackground(String... params) {

        // Cursor reading and string building run off the UI thread; the Long result is unused, so
        // null is returned.
        getClientes();

        return null;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);

        // Runs on the UI thread after getClientes has returned, so JSONClientes and hayClientes
        // already hold their final values here.
        enviarJSON();

    }

    public GeneraJsonClientes(String URI, Inicio i, SincronizacionPrincipal sp) {
        inicio = i;
        URICLI = URI;
        sincronizacionPrincipal = sp;
        // The helper opened here is closed at the end of getClientes.
        tablaClientes = new ClientesBD(i);
        hayClientes = true;
    }

    public void enviarJSON() {
        if (hayClientes) {
            SincronizacionDatosRutaClientesNuevos srv =
                    new SincronizacionDatosRutaClientesNuevos(URICLI, inicio, sincronizacionPrincipal, JSONClientes);
            srv.execute();
        }
        // ENVIAR LOS DATOS DE RUTA
        else {
            // With no new clients there is nothing to upload, so the chain continues directly with
            // the sales-data step.
            sincronizacionPrincipal.sincronizarDatosVenta();
        }
    }

    public void getClientes() {
        clientes = tablaClientes.getClienteNuevo();
        // Opens the object and the array; both branches below append the matching closing
        // brackets, so zero rows still give a well-formed document with an empty array.
        JSONClientes = "{\n" +
                "\"clientes\":\n" +
                "[";

        int indiceClientesId, indiceClientesClave, indiceClientesNombre, indiceClientesRfc,
                indiceClientesZonaId, indiceClientesTipoId,
                indiceDireccionId, indiceCalle, indiceNi, indiceNe, indiceColonia, indiceCiudadId, indiceCp;
        // A false result means the query returned no rows; column indexes are looked up only when
        // there is a row to read.
        if (clientes.moveToFirst()) {
            indiceClientesId = clientes.getColumnIndex("_id");
            indiceClientesClave = clientes.getColumnIndex("CLAVE");
            indiceClientesNombre = clientes.getColumnIndex("NOMBRE");
            indiceClientesRfc = clientes.getColumnIndex("RFC");
            indiceClientesZonaId = clientes.getColumnIndex("ZONA_ID");
            indiceClientesTipoId = clientes.getColumnIndex("TIPO_ID");
            indiceDireccionId = clientes.getColumnIndex("ID_DIRECCION");
            indiceCalle = clientes.getColumnIndex("CALLE");
            indiceNi = clientes.getColumnIndex("N_INTERIOR");
            indiceNe = clientes.getColumnIndex("N_EXTERIOR");
            indiceColonia = clientes.getColumnIndex("COLONIA");
            indiceCiudadId = clientes.getColumnIndex("ID_CIUDAD");
            indiceCp = clientes.getColumnIndex("CP");

            // The cursor is already on the first row from the check above; the loop then walks
            // until it passes the last row.
            clientes.moveToFirst();
            while (!clientes.isAfterLast()) {
                cliente = new Cliente();
                cliente.set_id(clientes.getInt(indiceClientesId));
                cliente.setClave(clientes.getString(indiceClientesClave));
                cliente.setNombre(clientes.getString(indiceClientesNombre));
                cliente.setRfc(clientes.getString(indiceClientesRfc));
                cliente.setZonaId(clientes.getInt(indiceClientesZonaId));
                cliente.setTipoId(clientes.getInt(indiceClientesTipoId));
                cliente.set_direccion(clientes.getInt(indiceDireccionId));
                cliente.setCalle(clientes.getString(indiceCalle));
                cliente.setNi(clientes.getString(indiceNi));
                cliente.setNe(clientes.getString(indiceNe));
                cliente.setColonia(clientes.getString(indiceColonia));
                cliente.setCiudad_id(clientes.getInt(indiceCiudadId));
                cliente.setCP(clientes.getString(indiceCp));

                // solo se agrega al JSON el ultimo cliente del cursor
                if (clientes.isLast()) {

                    // Every field, the numeric ids included, is written as a JSON string; text
                    // fields go through escapar so quotes or backslashes in stored values cannot
                    // end the string early.
                    JSONClientes += "\n{\"cliente_id\":\"" + cliente.get_id() + "\"," +
                            "\n\"clave_cliente\":\"" + escapar(cliente.getClave()) + "\"," +
                            "\n\"nombre\":\"" + escapar(cliente.getNombre()) + "\"," +
                            "\n\"rfc\":\"" + escapar(cliente.getRfc()) + "\"," +
                            "\n\"tipo_cliente\":\"" + cliente.getTipoId() + "\"," +
                            "\n\"zona_cliente\":\"" + cliente.getZonaId() + "\"," +
                            "\n\"direccion_id\":\"" + cliente.get_id_direccion() + "\"," +
                            "\n\"calle\":\"" + escapar(cliente.getCalle()) + "\"," +
                            "\n\"no_exterior\":\"" + escapar(cliente.getNe()) + "\"," +
                            "\n\"no_interior\":\"" + escapar(cliente.getNi()) + "\"," +
                            "\n\"colonia\":\"" + escapar(cliente.getColonia()) + "\"," +
                            "\n\"ciudad_id\":\"" + cliente.getCiudad_id() + "\"," +
                            "\n\"co_postal\":\"" + escapar(cliente.getCP()) + "\"\n }";
                }
                clientes.moveToNext();
            }

            JSONClientes += "    ]\n" +
                    "}";
        } else {
            hayClientes = false;

            JSONClientes += "    ]\n" +
                    "}";
            Log.e("CLIENTES ", "NO TIENE DATOS");
        }
        // The cursor is closed before the helper that produced it.
        clientes.close();
        tablaClientes.closeOpenHelper();
    }

    /**
     * Escapes backslashes first and quotes second, so the backslashes added in front of quotes are
     * not doubled again: a value like say "hi" becomes say \"hi\", and one backslash becomes two.
     * String.valueOf turns a null value into the text null. GeneraJsonClientesBack also calls this
     * static helper.
     */
    static String escapar(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
