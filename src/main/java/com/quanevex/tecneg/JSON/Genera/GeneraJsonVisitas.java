/*
 * Builds a JSON text by hand from the local visits table on a background thread, then either hands
 * it to SincronizacionDatosRutaVisitas or calls sincronizarDatosVenta on the given
 * SincronizacionPrincipal. getVisitas walks the visits cursor but writes out only its last row.
 * getPedidosVisita adds that visit's order folios with their document types, and getCobrosVisita
 * adds its payment folios as plain strings; all of them append to the shared JSONVisitas string.
 * onPostExecute reads JSONVisitas, hayVisitas and idVisita, which getVisitas fills during
 * doInBackground.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaVisitas;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

public class GeneraJsonVisitas extends AsyncTask<String, Integer, Long> {

    //VARIABLES PARA VISITAS
    private int idVisita;
    private int idCliente;
    private String fecha;
    private String hora;
    private double latitud;
    private double longitud;
    private String observaciones;
    private String efectiva;
    private int motivo;
    private double duracion;
    private VisitasBD tablaVisitas;
    private Cursor visitas;

    private PedidosBD tablaPedidos;
    private Cursor pedidos;

    //Variables para obtener los pedidos
    private String folio;

    private CobrosDB tablaCobros;
    private Cursor cobros;
    /**
     * Filled from the TIPO_DOC column of each order row in getPedidosVisita.
     */
    private String tipo;

    //JSON
    private String JSONVisitas="";
    String URIVE;
    private Inicio inicio;
    /**
     * Starts true and is cleared only when the visits cursor has no rows; it decides which branch
     * enviarJSON takes.
     */
    private boolean hayVisitas;

    private SincronizacionPrincipal sincronizacionPrincipal;

    /**
     * The same Inicio object is passed to all three table helpers and later to the send task. The
     * log line here prints JSONVisitas while it is still empty.
     */
    public GeneraJsonVisitas(String URIVE, Inicio inicio, SincronizacionPrincipal sp) {
        Log.i("JSON",JSONVisitas+"JSON com.quanevex.tecneg.JSON.Genera.GenerarJsonVisitas::contruct()");
        this.inicio=inicio;
        this.URIVE=URIVE;
        this.sincronizacionPrincipal=sp;
        tablaVisitas= new VisitasBD(this.inicio);
        tablaPedidos= new PedidosBD(this.inicio);
        tablaCobros= new CobrosDB(this.inicio);
        idVisita=0;
        hayVisitas=true;

    }

    /**
     * The String arguments are never read and the result is always null.
     */
    @Override
    protected Long doInBackground(String... strings) {
        getVisitas();
        return null;
    }

    /**
     * Runs on the main thread after getVisitas has finished building JSONVisitas.
     */
    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        enviarJSON();
    }

    public void enviarJSON(){
        if(hayVisitas){
            // idVisita holds the id of the cursor's last row, which is the same visit whose data
            // is in the JSON.
            SincronizacionDatosRutaVisitas srv = new SincronizacionDatosRutaVisitas(URIVE,inicio,sincronizacionPrincipal,JSONVisitas,idVisita);
            srv.execute();
        }else{
            sincronizacionPrincipal.sincronizarDatosVenta();
        }
    }
    /**
     * Unlike the orders builder, this method closes the visits cursor and helper once, after both
     * branches. An empty cursor gives an empty "visitas" array and sets hayVisitas to false.
     */
    public void getVisitas(){
        visitas=tablaVisitas.getVisita();
        Log.i("JSON","Obteniendo visitas");
        JSONVisitas = "{\n" +
            "\"visitas\":\n"+
            "[";
        if (visitas.moveToFirst()) {
            Log.i("JSON","Se encontro primero");
            //Recorremos el cursor hasta que no haya más registros; solo se envía la última visita
            int idV_col =visitas.getColumnIndex("_id");
            int idC_col =visitas.getColumnIndex("CLIENTE_ID");
            int fecha_col =visitas.getColumnIndex("FECHA");
            int hora_col =visitas.getColumnIndex("HORA");
            int latitud_col =visitas.getColumnIndex("LATITUD");
            int longitud_col =visitas.getColumnIndex("LONGITUD");
            int duracion_col =visitas.getColumnIndex("DURACION");
            int obser_col =visitas.getColumnIndex("OBSERVACIONES");
            int efectiva_col =visitas.getColumnIndex("EFECTIVA");
            int motivo_col=visitas.getColumnIndex("MOTIVO");
            visitas.moveToFirst();



            do {
                idVisita= visitas.getInt(idV_col);
                Log.i("JSON","Id visita"+idVisita);
                idCliente= visitas.getInt(idC_col);
                Log.i("JSON","IdCliente"+idCliente);
                fecha = visitas.getString(fecha_col);
                Log.i("JSON","Fecha visita"+fecha);
                hora = visitas.getString(hora_col);
                Log.i("JSON","Hora visita"+hora);
                latitud = visitas.getDouble(latitud_col);
                Log.i("JSON","latitud visita"+latitud);
                longitud = visitas.getDouble(longitud_col);
                Log.i("JSON","longitud visita"+longitud);
                duracion = visitas.getDouble(duracion_col);
                Log.i("JSON","duracion visita"+duracion);
                observaciones= visitas.getString(obser_col);
                if(observaciones!=null){
                    observaciones = remplazaCaracteres(observaciones);
                }
                Log.i("JSON","observaciones visita"+observaciones);
                efectiva= visitas.getString(efectiva_col);
                Log.i("JSON","eectiva visita"+efectiva);
                motivo= visitas.getInt(motivo_col);
                Log.i("JSON","motivo visita"+motivo);
                // Only the last row is appended, so "visitas" holds at most one object and needs
                // no separator.
                if(visitas.isLast()){
                    JSONVisitas=JSONVisitas+ "\n{\"visita_id\":\""+idVisita+"\",\n"+
                            "\"cliente_id\":\""+idCliente+"\",\n"+
                            "\"latitud\":\""+latitud+"\",\n"+
                            "\"longitud\":\""+longitud+"\",\n"+
                            "\"fecha\":\""+fecha+"\",\n"+
                            "\"hora\":\""+hora+"\",\n"+
                            "\"duracion\":\""+duracion+"\",\n"+
                            "\"observaciones\":\""+observaciones+"\",\n"+
                            "\"efectiva\":\""+efectiva+"\",\n"+
                            "\"motivos\":\""+motivo+"\",\n"+
                            "\"pedidos\":[";
                    // "pedidos" and "cobros" are opened and closed around the two helper calls, so
                    // each stays a valid empty array when the visit has no rows.
                    getPedidosVisita(idVisita);
                    JSONVisitas=JSONVisitas+"],\t\n" +
                            "\"cobros\":[";
                    getCobrosVisita(idVisita);
                    JSONVisitas=JSONVisitas+"]\t\n" +
                            "        }";
                }
            } while(visitas.moveToNext());
            JSONVisitas=JSONVisitas+"    ]\n" +
                    "}";
        }else{
            hayVisitas=false;
            JSONVisitas=JSONVisitas+"    ]\n" +
                    "}";
            Log.i("VISITAS ", "NO TIENE DATOS");
        }
        visitas.close();
        tablaVisitas.closeOpenHelper();
    }

    /**
     * Appends objects of the form {"folio":"...","tipo":"..."}, with a comma after every one
     * except the last.
     */
    private void getPedidosVisita(int idv){
        pedidos=tablaPedidos.getFoliosxVisita(idv);
        if(pedidos.moveToFirst()){
            int fol_col =pedidos.getColumnIndex("FOLIO");
            int tipo_col =pedidos.getColumnIndex("TIPO_DOC");
            pedidos.moveToFirst();

            do {
                folio= pedidos.getString(fol_col);
                tipo= pedidos.getString(tipo_col);
                if(!pedidos.isLast()){
                    JSONVisitas=JSONVisitas+ "{\"folio\":\""+folio+"\",\"tipo\":\""+tipo+"\"},";
                }else{
                    JSONVisitas=JSONVisitas+"{\"folio\":\""+folio+"\",\"tipo\":\""+tipo+"\"}";
                }

            } while(pedidos.moveToNext());


        }
        pedidos.close();
        tablaPedidos.closeOpenHelper();
    }

    /**
     * Unlike the orders list, payments are written as a plain array of folio strings, for example
     * "A1","A2". This method reuses the folio field.
     */
    private void getCobrosVisita(int idV){
        cobros=tablaCobros.getFoliosxVisita(idV);
        if(cobros.moveToFirst()){
            int fol_col =cobros.getColumnIndex("FOLIO");
            cobros.moveToFirst();

            do {
                folio= cobros.getString(fol_col);
                if(!cobros.isLast()){
                    JSONVisitas=JSONVisitas+ "\""+folio+"\",";

                }else{
                    JSONVisitas=JSONVisitas+"\""+folio+"\"";

                }

            } while(cobros.moveToNext());


        }
        cobros.close();
        tablaCobros.closeOpenHelper();
    }

    /**
     * Applies the same replacements as the orders builder so that the observations can sit inside
     * quotes: tab and newline become a space, a double quote becomes ', and a backslash becomes /.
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
