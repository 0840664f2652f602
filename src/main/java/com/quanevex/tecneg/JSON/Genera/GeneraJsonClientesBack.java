/*
 * Background variant of the new-client upload that works from a plain Context instead of a screen
 * and a main-sync object. It builds the same single-array clients JSON from the local clients
 * table. If there are new clients, it passes that text to
 * SincronizacionDatosRutaClientesNuevosBack. Otherwise it starts one pending route-data upload
 * through the SincronizacionBack created in the constructor. getClientes sets JSONClientes and
 * hayClientes, and enviarJSON reads them once the AsyncTask returns to the UI thread. Text values
 * go through GeneraJsonClientes.escapar, so both classes write the same JSON for the same rows.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaClientesNuevosBack;
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

public class GeneraJsonClientesBack extends AsyncTask<String, Integer, Long> {
    private Cliente cliente;
    private Cursor clientes;
    private ClientesBD tablaClientes;
    private String JSONClientes = "";
    private boolean hayClientes;
    private Context mContext;
    /**
     * These three helpers are only created inside enviarJSON, on the no-clients path, to count
     * pending visits, orders and payments.
     */
    private PedidosBD tablaPedidos;
    private CobrosDB tablaCobros;
    private VisitasBD tablaVisitas;
    /**
     * Built in the constructor with the same context and URL, so it is ready when the no-clients
     * path needs it.
     */
    private SincronizacionBack sincronizacionBack;
    String URL;

    @Override
    protected Long doInBackground(String... params) {

        getClientes();

        return null;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);

        enviarJSON();

    }

    /**
     * Opens the clients helper and the sync helper up front; hayClientes starts true and only
     * getClientes can clear it.
     */
    public GeneraJsonClientesBack(String url, Context i) {
        URL = url;
        mContext = i;
        tablaClientes = new ClientesBD(mContext);
        hayClientes = true;
        sincronizacionBack = new SincronizacionBack(i, url);
    }

    public void enviarJSON() {
        if (hayClientes) {
            SincronizacionDatosRutaClientesNuevosBack srv =
                    new SincronizacionDatosRutaClientesNuevosBack(URL, mContext, JSONClientes);
            // The upload task receives the finished JSON text; this class does nothing further on
            // this path.
            srv.execute();
        }
        // ENVIAR LOS DATOS DE RUTA
        else {
            // Created here rather than in the constructor because only this branch uses them.
            tablaVisitas = new VisitasBD(mContext);
            tablaPedidos = new PedidosBD(mContext);
            tablaCobros = new CobrosDB(mContext);
            Log.i("Sincronizacion", "Enviando datos de ruta2");
            // Picks one upload in priority order: visits, then orders, then payments. For example,
            // with 2 effective visits and 3 effective orders, only sincronizacionVisitas is called
            // from here.
            int numV = tablaVisitas.getNumVisitasEfectivas();
            if (numV > 0) {
                sincronizacionBack.sincronizacionVisitas();
            } else {
                if (tablaPedidos.getNumPedidosEfectivos() > 0) {
                    sincronizacionBack.sincronizacionPedidos();
                } else {
                    // Reached only when there are no effective visits or orders. Each entry of the
                    // shared damaged-order list is logged, then the list is emptied before
                    // payments are checked.
                    for (String o : UILApplication.getPedidosDañados()) {
                        Log.e("PEDIDOS REPETIDO", o);
                    }

                    UILApplication.getPedidosDañados().clear();

                    // When the payment count is also zero, nothing is started and the method only
                    // logs the end.
                    if (tablaCobros.getNumCobrosEfectivos() > 0) {
                        sincronizacionBack.sincronizacionCobranzas();
                    }
                }
            }
            // Logged on every no-clients path, whether or not an upload was started.
            Log.i("Sincronizacion", "TERMINA SINCRO DATOSVENTA");
        }
    }

    public void getClientes() {
        clientes = tablaClientes.getClienteNuevo();
        // Same envelope as in GeneraJsonClientes; the closing brackets are appended in both
        // branches below.
        JSONClientes = "{\n" +
                "\"clientes\":\n" +
                "[";

        int indiceClientesId, indiceClientesClave, indiceClientesNombre, indiceClientesRfc,
                indiceClientesZonaId, indiceClientesTipoId,
                indiceDireccionId, indiceCalle, indiceNi, indiceNe, indiceColonia, indiceCiudadId, indiceCp;
        // An empty cursor clears hayClientes in the else branch, which sends enviarJSON down the
        // route-data path instead of the client upload.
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

            clientes.moveToFirst();
            // Each row is mapped into a Cliente, but only the row for which isLast is true is
            // appended to the text.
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

                    // Numeric ids are quoted as strings, and text values are escaped by the static
                    // helper in GeneraJsonClientes.
                    JSONClientes += "\n{\"cliente_id\":\"" + cliente.get_id() + "\"," +
                            "\n\"clave_cliente\":\"" + GeneraJsonClientes.escapar(cliente.getClave()) + "\"," +
                            "\n\"nombre\":\"" + GeneraJsonClientes.escapar(cliente.getNombre()) + "\"," +
                            "\n\"rfc\":\"" + GeneraJsonClientes.escapar(cliente.getRfc()) + "\"," +
                            "\n\"tipo_cliente\":\"" + cliente.getTipoId() + "\"," +
                            "\n\"zona_cliente\":\"" + cliente.getZonaId() + "\"," +
                            "\n\"direccion_id\":\"" + cliente.get_id_direccion() + "\"," +
                            "\n\"calle\":\"" + GeneraJsonClientes.escapar(cliente.getCalle()) + "\"," +
                            "\n\"no_exterior\":\"" + GeneraJsonClientes.escapar(cliente.getNe()) + "\"," +
                            "\n\"no_interior\":\"" + GeneraJsonClientes.escapar(cliente.getNi()) + "\"," +
                            "\n\"colonia\":\"" + GeneraJsonClientes.escapar(cliente.getColonia()) + "\"," +
                            "\n\"ciudad_id\":\"" + cliente.getCiudad_id() + "\"," +
                            "\n\"co_postal\":\"" + GeneraJsonClientes.escapar(cliente.getCP()) + "\"\n }";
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
        // The cursor is closed first, then the clients helper opened in the constructor.
        clientes.close();
        tablaClientes.closeOpenHelper();
    }
}
