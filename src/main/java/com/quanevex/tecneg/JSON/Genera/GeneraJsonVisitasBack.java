/*
 * Builds, on a background thread, a JSON text describing the visit read from the local visits
 * table, with the order folios and payment folios linked to that visit nested inside it, then
 * hands it to the route synchronization step. getVisitas runs in doInBackground and grows the
 * shared JSONVisitas field. It calls getPedidosVisita and then getCobrosVisita, so their output
 * lands inside the open pedidos and cobros arrays. onPostExecute then runs on the UI thread and
 * reads JSONVisitas, idVisita and hayVisitas, which getVisitas must have set first. When the table
 * has no rows, it skips sending visits and starts order synchronization directly.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaVisitasBack;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.VisitasBD;

/**
 * Clase para construir el JSON de visitas que se envia al servidor
 *
 */

public class GeneraJsonVisitasBack extends AsyncTask<String,Integer,Long> {
    String URL;
    private Context mContext;

    //Tablas de visitas, pedidos y cobros
    private VisitasBD tablaVisitas;
    private PedidosBD tablaPedidos;
    private CobrosDB tablaCobros;
    /**
     * Shared accumulator: getVisitas, getPedidosVisita and getCobrosVisita all append to it, so
     * the order of their calls fixes the final structure.
     */
    private String JSONVisitas="";
    private Cursor visitas,pedidos,cobros;
    /**
     * Overwritten on every cursor step; after getVisitas, idVisita holds the id of the last visit
     * row, which enviarJSON sends along with the JSON.
     */
    private int idVisita,idCliente,motivo;
    private String fecha,hora,observaciones,efectiva,folio,tipo;
    private double latitud,longitud,duracion;
    /**
     * Stays true until getVisitas meets an empty visits cursor; enviarJSON branches on it.
     */
    private boolean hayVisitas;

    private SincronizacionBack sincronizacionBack;

    @Override
    protected Long doInBackground(String... Path) {
        // The result is left in fields rather than returned; the return value is always null.
        getVisitas();
        return null;
    }

    @Override
    protected void onPostExecute(Long resultado) {
        super.onPostExecute(resultado);
        enviarJSON();

    }

    /**
     * Constructor donde se define la URL y el contexto
     * @param context Contexto donde se ejecuta
     */
    public GeneraJsonVisitasBack(String URL,Context context) {
        Log.i("JSON",JSONVisitas+"JSON com.quanevex.tecneg.JSON.Genera.GenerarJsonVisitas::contruct()");

        mContext = context;
        this.URL = URL;


        //Definir la tabla visitas
        tablaVisitas = new VisitasBD(mContext);

        //Definir la tabla pedidos
        tablaPedidos = new PedidosBD(mContext);

        //Definir la tabla cobros
        tablaCobros = new CobrosDB(mContext);

        idVisita=0;
        hayVisitas=true;

        sincronizacionBack = new SincronizacionBack(context,URL);
    }

    public void enviarJSON(){
        // When there are visits, the JSON and the last visit id go to a separate task that
        // performs the send; otherwise order synchronization starts directly.
        if(hayVisitas){
            SincronizacionDatosRutaVisitasBack srv = new  SincronizacionDatosRutaVisitasBack(URL,mContext,JSONVisitas, idVisita );
            srv.execute();
        }else{
            sincronizacionBack.sincronizacionPedidos();
        }

    }


    public void getVisitas(){
        //Obtener todas las visitas
        visitas= tablaVisitas.getVisita();
        Log.i("JSON", "Obteniendo visitas");
        // Opens the root object and the visitas array; both are closed on either branch, so with
        // no rows the text is {\n"visitas":\n[    ]\n}.
        JSONVisitas = "{\n\"visitas\":\n[";
        if(visitas.moveToFirst()) {
            Log.i("JSON","Se encontro primero");
            int indiceColumnaID = visitas.getColumnIndex("_id");
            int indiceColumnaCliente = visitas.getColumnIndex("CLIENTE_ID");
            int indiceColumnaFecha = visitas.getColumnIndex("FECHA");
            int indiceColumnaHora = visitas.getColumnIndex("HORA");
            int indiceColumnaLatitud = visitas.getColumnIndex("LATITUD");
            int indiceColumnaLongitud = visitas.getColumnIndex("LONGITUD");
            int indiceColumnaDuracion = visitas.getColumnIndex("DURACION");
            int indiceColumnaObservaciones = visitas.getColumnIndex("OBSERVACIONES");
            int indiceColumnaEfectiva = visitas.getColumnIndex("EFECTIVA");
            int indiceColumnaMotivo = visitas.getColumnIndex("MOTIVO");
            // Every row is read, but only the row where isLast is true is written, so the array
            // holds zero or one visit object.
            for(visitas.moveToFirst();!visitas.isAfterLast(); visitas.moveToNext())
            {
                idVisita = visitas.getInt(indiceColumnaID);
                Log.i("JSON","Id visita"+idVisita);
                idCliente =  visitas.getInt(indiceColumnaCliente);
                Log.i("JSON","IdCliente"+idCliente);
                fecha =  visitas.getString(indiceColumnaFecha);
                Log.i("JSON","Fecha visita"+fecha);
                hora = visitas.getString(indiceColumnaHora);
                Log.i("JSON","Hora visita"+hora);
                latitud =  visitas.getDouble(indiceColumnaLatitud);
                Log.i("JSON","latitud visita"+latitud);
                longitud =  visitas.getDouble(indiceColumnaLongitud);
                Log.i("JSON","longitud visita"+longitud);
                duracion =  visitas.getDouble(indiceColumnaDuracion);
                Log.i("JSON","duracion visita"+duracion);
                observaciones =  visitas.getString(indiceColumnaObservaciones);
                // Needed because remplazaCaracteres calls length(); a null observation is
                // concatenated as the text null.
                if(observaciones!=null){
                    observaciones = remplazaCaracteres(observaciones);
                }
                Log.i("JSON","observaciones visita"+observaciones);
                efectiva =  visitas.getString(indiceColumnaEfectiva);
                Log.i("JSON","eectiva visita"+efectiva);
                motivo =  visitas.getInt(indiceColumnaMotivo);
                Log.i("JSON","motivo visita"+motivo);

                //Solo se agrega la ultima visita
                if(visitas.isLast()){
                    // All values are written as JSON strings: a latitude of 19.5 becomes "19.5"
                    // and a duration read as 5 becomes "5.0". Only observaciones is sanitized.
                    JSONVisitas += "\n{\"visita_id\":\"" + idVisita+ "\",\n"
                            + "\"cliente_id\":\"" + idCliente+ "\",\n"
                            + "\"latitud\":\"" + latitud+ "\",\n"
                            + "\"longitud\":\"" + longitud+ "\",\n"
                            + "\"fecha\":\"" + fecha+ "\",\n"
                            + "\"hora\":\"" + hora+ "\",\n"
                            + "\"duracion\":\"" + duracion+ "\",\n"
                            + "\"observaciones\":\"" + observaciones+ "\",\n"
                            + "\"efectiva\":\"" + efectiva+ "\",\n"
                            + "\"motivos\":\"" + motivo+ "\",\n"
                            + "\"pedidos\":[";
                    //Obtener los pedidos
                    getPedidosVisita(idVisita);
                    //Se termina el bloque de pedidos
                    JSONVisitas +="],\t\n\"cobros\":[";
                    //Obtener los cobros
                    getCobrosVisita(idVisita);
                    //Última linea sin coma
                    JSONVisitas +="]\t\n        }";
                }
            }
            JSONVisitas +="    ]\n}";
        } else {
            hayVisitas=false;
            JSONVisitas +="    ]\n}";
            Log.i("VISITAS ","NO TIENE DATOS");
        }
        visitas.close();
        tablaVisitas.closeOpenHelper();
    }

    /**
     * Appends one folio/tipo object per order row linked to the visit, with a comma after every
     * row except the last; rows A/P and B/R give
     * {"folio":"A","tipo":"P"},{"folio":"B","tipo":"R"}. An empty cursor appends nothing, leaving
     * "pedidos":[].
     */
    private void getPedidosVisita(int idv){
        pedidos= tablaPedidos.getFoliosxVisita(idv);
        if(pedidos.moveToFirst()) {
            int indiceFolio = pedidos.getColumnIndex("FOLIO");
            int indiceTipo = pedidos.getColumnIndex("TIPO_DOC");
            for(pedidos.moveToFirst();!pedidos.isAfterLast(); pedidos.moveToNext())
            {
                folio = pedidos.getString(indiceFolio);
                tipo = pedidos.getString(indiceTipo);
                if (!pedidos.isLast()) {
                    JSONVisitas += "{\"folio\":\""+ folio + "\",\"tipo\":\"" + tipo + "\"}," ;
                } else {
                    JSONVisitas += "{\"folio\":\""+ folio + "\",\"tipo\":\"" + tipo + "\"}";
                }
            }

        }
        pedidos.close();
        tablaPedidos.closeOpenHelper();
    }

    /**
     * Appends the payment folios as bare JSON strings, for example "F1","F2", using the same
     * last-row comma rule as the orders list; no rows leave "cobros":[].
     */
    private void getCobrosVisita(int idV){
        cobros= tablaCobros.getFoliosxVisita(idV);
        if(cobros.moveToFirst()) {
            int indiceFolio = cobros.getColumnIndex("FOLIO");
            for(cobros.moveToFirst();!cobros.isAfterLast(); cobros.moveToNext())
            {
                folio = cobros.getString(indiceFolio);
                if (!cobros.isLast()) {
                    JSONVisitas += "\""+ folio + "\"," ;
                } else {
                    JSONVisitas += "\""+ folio + "\"";
                }
            }

        }
        cobros.close();
        tablaCobros.closeOpenHelper();
    }

    /**
     * Keeps observations from breaking the hand-built JSON string: tabs and newlines become
     * spaces, double quotes become single quotes and backslashes become slashes, so ab"c\d turns
     * into ab'c/d. Empty input is returned unchanged; null must be filtered out by the caller.
     */
    private String remplazaCaracteres(String cadena){
        if(cadena.length()>0){
            cadena = cadena.replace("\t", " ");
            cadena = cadena.replace("\n", " ");
            cadena = cadena.replace("\"", "'");
            cadena = cadena.replace("\\", "/");
        }

        return cadena;
    }

}
