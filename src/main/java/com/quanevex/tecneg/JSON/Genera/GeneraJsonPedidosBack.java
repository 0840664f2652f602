/*
 * Builds a JSON text by hand from the local orders table on a background thread, then either hands
 * it to SincronizacionDatosRutaPedidosBack or, when the table yields no rows, calls
 * sincronizacionCobranzas on SincronizacionBack. getPedidos walks the orders cursor but writes out
 * only its last row. getArticulosPedido adds that order's lines, and getImportes adds its payments
 * when the type is "V"; each appends to the shared JSONPedidos string. Instance fields carry each
 * row's values and the final order id between these methods. onPostExecute reads JSONPedidos,
 * hayPedidos and idPedido, so it relies on getPedidos having finished in doInBackground first.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaPedidosBack;
import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.ImportesCobroVentaDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;

public class GeneraJsonPedidosBack extends AsyncTask<String, Integer, Long> {

    //Variables para obtener los pedidos con Folio
    private int idPedido;
    private  String folio;
    private  String fecha;
    private  String hora;
    private  int idCliente;
    private  String descripcion;
    private double importe;
    private PedidosBD tablaPedidos;
    private ArticulosBD tablaArticulos;
    private Cursor pedidos;

    //Cobros venta
    private double importeCobro;
    private  int formaID;
    private String tipoImpt;
    private ImportesCobroVentaDB tablaCobrosVenta;
    private Cursor importesVenta;

    //Variables para obtener los articulos d pedido
    private PedidosDetalleBD tablaPedidosDetalle;
    private Cursor articulosPedidos;
    private  int idArticulo;
    private  double unidades;
    private  double precioUnitario;
    private  double porcentajeDescuento;
    private  double importeArt;
    private  String claveArticulo;

    //JSON
    private String JSONPedidos="";
    /**
     * Used twice: once for the fallback SincronizacionBack built in the constructor, and again for
     * the send task in enviaJSON.
     */
    String URL;
    private Context mContext;
    private SincronizacionBack sincronizacionBack;
    /**
     * Starts true and is cleared by getPedidos only when the orders cursor has no rows; it decides
     * which branch enviaJSON takes.
     */
    private boolean hayPedidos;



    /**
     * Creates one helper per table and the fallback sync object up front. idPedido stays 0 and
     * hayPedidos stays true until getPedidos runs.
     */
    public GeneraJsonPedidosBack(String URL, Context mContext) {
        this.mContext=mContext;
        this.URL=URL;
        tablaPedidos = new PedidosBD(this.mContext);
        tablaPedidosDetalle = new PedidosDetalleBD(this.mContext);
        tablaArticulos = new ArticulosBD(this.mContext);
        tablaCobrosVenta = new ImportesCobroVentaDB(this.mContext);
        sincronizacionBack=new SincronizacionBack(mContext,URL);
        hayPedidos=true;
        idPedido=0;
    }

    /**
     * Only the query and string building run off the main thread. The String arguments are never
     * read and the result is always null.
     */
    @Override
    protected Long doInBackground(String... strings) {
        getPedidos();
        return null;
    }

    /**
     * Runs on the main thread after doInBackground returns, so JSONPedidos is already complete
     * when it is sent.
     */
    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        enviaJSON();
    }

    private void enviaJSON(){
        if(hayPedidos){
            // idPedido holds the id of the cursor's last row, which is the same order whose data
            // is in JSONPedidos.
            SincronizacionDatosRutaPedidosBack sdp = new SincronizacionDatosRutaPedidosBack(URL,mContext,JSONPedidos,idPedido);
            sdp.execute();
        }else{
            sincronizacionBack.sincronizacionCobranzas();
        }
    }

    /**
     * Example: if the rows have ids 4, 7 and 9, idPedido ends as 9 and "documentos" holds only
     * order 9. An empty cursor gives just an empty "documentos" array and sets hayPedidos to
     * false.
     */
    public void getPedidos(){
        pedidos= tablaPedidos.getPedido();
        JSONPedidos=   "{\n" +
                "\"documentos\":\n"+
                "["
        ;
        if (pedidos.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros; solo se envía el último pedido
            int idPedido_col =pedidos.getColumnIndex("_id");
            int folio_col =pedidos.getColumnIndex("FOLIO");
            int fecha_col =pedidos.getColumnIndex("FECHA");
            int hora_col =pedidos.getColumnIndex("HORA");
            int idCliente_col =pedidos.getColumnIndex("CLIENTE_ID");
            int descripcion_col =pedidos.getColumnIndex("DESCRIPCION");
            int tipoDoc_col =pedidos.getColumnIndex("TIPO_DOC");
            String tipoDoc;
            pedidos.moveToFirst();
            do {
                idPedido= pedidos.getInt(idPedido_col);
                folio = pedidos.getString(folio_col);
                fecha = pedidos.getString(fecha_col);
                hora = pedidos.getString(hora_col);
                idCliente = pedidos.getInt(idCliente_col);
                descripcion = pedidos.getString(descripcion_col);
                if(descripcion!=null){
                    descripcion = remplazaCaracteres(descripcion);
                }
                tipoDoc = pedidos.getString(tipoDoc_col);
                // The amount is queried from the detail table for every row, even though only the
                // last row is written.
                importe = tablaPedidosDetalle.getImportePorPedido(idPedido);
                // Because only the last row is appended, "documentos" holds at most one object, so
                // no comma between objects is ever needed.
                if(pedidos.isLast()){
                    JSONPedidos=JSONPedidos+ "\n{\"id_pedido\":\""+idPedido+"\",\n"+
                            "\"folio\":\""+folio+"\",\n"+
                            "\"fecha\":\""+fecha+"\",\n"+
                            "\"hora\":\""+hora+"\",\n"+
                            "\"cliente_id\":\""+idCliente+"\",\n"+
                            "\"importe\":\""+importe+"\",\n"+
                            "\"descripcion\":\""+descripcion+"\",\n"+
                            "\"tipo_doc\":\""+tipoDoc+"\",\n"+
                            "\t\"articulos\":\n"+
                            "\t[";
                    getArticulosPedido(idPedido);
                    JSONPedidos=JSONPedidos+ "]";
                    // The "cobros" key is added only for type "V". It is preceded by a comma that
                    // follows the closing bracket of "articulos".
                    if(tipoDoc.equals("V")){
                        JSONPedidos=JSONPedidos+ ",\n" +
                                "\t\"cobros\":\n" +
                                "\t\t[";
                        getImportes(idPedido);
                        JSONPedidos=JSONPedidos+ "]" ;

                    }
                    JSONPedidos=JSONPedidos+ "\n" +
                            "\t}";

                }
            } while(pedidos.moveToNext());
            // Closes the "documentos" array and the root object after the loop.
            JSONPedidos=JSONPedidos+ "]\n" +
                    "}";
            // The cursor and the helper are closed on both branches, once the loop has finished or
            // immediately when there are no rows.
            pedidos.close();
            tablaPedidos.closeOpenHelper();


        }else{
            JSONPedidos=JSONPedidos+ "]\n" +
                    "}";
            hayPedidos=false;
            pedidos.close();
            tablaPedidos.closeOpenHelper();
        }
    }

    //Se crea el json con los articulos del pedido
    private void getArticulosPedido(int pedido){

        // Appends one object per line of the given order. With no rows nothing is appended, so the
        // caller's brackets leave "articulos" as an empty array.
        articulosPedidos=tablaPedidosDetalle.getArticulosPedido(pedido);
        if (articulosPedidos.moveToFirst()) {

            int indiceColumnaArticulo = articulosPedidos.getColumnIndex("ARTICULO");
            articulosPedidos.getColumnIndex("PEDIDO");
            int unidades_col = articulosPedidos.getColumnIndex("UNIDADES");
            int precioUnitario_col = articulosPedidos.getColumnIndex("PRECIO_UNITARIO");
            int porcentajeDescuento_col = articulosPedidos.getColumnIndex("PORCENTAJE_DESCUENTO");
            int importe_col = articulosPedidos.getColumnIndex("IMPORTE");
            articulosPedidos.moveToFirst();

            do {
                idArticulo = articulosPedidos.getInt(indiceColumnaArticulo);
                unidades =articulosPedidos.getDouble(unidades_col);
                precioUnitario =articulosPedidos.getDouble(precioUnitario_col);
                porcentajeDescuento=articulosPedidos.getDouble(porcentajeDescuento_col);
                importeArt=articulosPedidos.getDouble(importe_col);
                // The article key is looked up in the articles table separately for each line.
                claveArticulo=tablaArticulos.getClaves(idArticulo);
                // Every object except the last gets a trailing comma. Example: two lines give
                // "{...},{...}".
                if(!articulosPedidos.isLast()){
                    // Every value is written inside quotes. Doubles use Java's default text form,
                    // so 2 units becomes "2.0".
                    JSONPedidos=JSONPedidos+ "{\"articulo_id\":\""+idArticulo+"\",\n" +
                            "\t\t\"clave_articulo\":\""+claveArticulo+"\"," +
                            "\t\t\n" +
                            "\t\t\"unidades\":\""+unidades+"\",\n" +
                            "\t\t\"precio_unitario\":\""+precioUnitario+"\",\n" +
                            "\t\t\"pctje_dscto\":\""+porcentajeDescuento+"\",\n" +
                            "\t\t\"precio_total\":\""+importeArt+"\"\n" +
                            "\t\t},";

                }else{
                    JSONPedidos=JSONPedidos+ "{\"articulo_id\":\""+idArticulo+"\",\n" +
                            "\t\t\"clave_articulo\":\""+claveArticulo+"\"," +
                            "\t\t\n" +
                            "\t\t\"unidades\":\""+unidades+"\",\n" +
                            "\t\t\"precio_unitario\":\""+precioUnitario+"\",\n" +
                            "\t\t\"pctje_dscto\":\""+porcentajeDescuento+"\",\n" +
                            "\t\t\"precio_total\":\""+importeArt+"\"\n" +
                            "\t\t}";
                }
            } while(articulosPedidos.moveToNext());

        }
        // Runs even when the cursor is empty, so the cursor and the detail helper are always
        // closed here.
        articulosPedidos.close();
        tablaPedidosDetalle.closeOpenHelper();
    }

    //Se crea el json con el desglose de los cobros del pedido
    private void getImportes(int pedido){

        // Same comma scheme as the article lines. Each payment is written as an object with its
        // form id, type and amount.
        importesVenta=tablaCobrosVenta.getCobrosImportes(pedido);
        if (importesVenta.moveToFirst()) {
            int formPago_col = importesVenta.getColumnIndex("FORMA_COBRO");
            int importe_col = importesVenta.getColumnIndex("IMPORTE");
            int tipoPago_col = importesVenta.getColumnIndex("TIPO");
            importesVenta.moveToFirst();

            do {

                formaID =importesVenta.getInt(formPago_col);
                importeCobro =importesVenta.getDouble(importe_col);
                tipoImpt =importesVenta.getString(tipoPago_col);
                if(!importesVenta.isLast()){
                    JSONPedidos=JSONPedidos+ "{\"forma_id\":\""+formaID+"\",\n" +
                            "\t\t\"tipo\":\""+ tipoImpt +"\",\n" +
                            "\t\t\"importe\":\""+importeCobro+"\"\n" +
                            "\t\t},";

                }else{
                    JSONPedidos=JSONPedidos+ "{\"forma_id\":\""+formaID+"\",\n" +
                            "\t\t\"tipo\":\""+tipoImpt+"\",\n" +
                            "\t\t\"importe\":\""+importeCobro+"\"\n" +
                            "\t\t}";

                }
            } while(importesVenta.moveToNext());

        }
        importesVenta.close();
        tablaCobrosVenta.closeDB();

    }

    /**
     * Makes free text fit inside a hand-built JSON string: tabs and newlines become spaces, double
     * quotes become single quotes and backslashes become slashes. Example: a"b\c becomes a'b/c. An
     * empty string is returned unchanged.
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
