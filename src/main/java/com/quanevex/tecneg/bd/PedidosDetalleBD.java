/*
 * Stores and reads the article lines of orders in TECNEG_PEDIDOS_DETALLE. Insert, update and
 * delete each take a fresh writable database from VentasDataSource.openHelper and close it before
 * returning. The read methods call openOpenHelper, which puts a connection from this class's own
 * helper into the static database field. Methods that reduce a query to a number or flag close
 * that connection themselves with closeOpenHelper. Methods that return a Cursor leave it open so
 * the cursor stays readable, and it is closed later through closeOpenHelper. Order totals are
 * computed in SQL as units times price, less the discount percentage.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.ventasruta.Visitas.Pedidos.DetallePedido;

/**
 * Data access for TECNEG_PEDIDOS_DETALLE, one row per article line of an order. Every method opens
 * a writable database; the query methods store it in a static field shared by all instances.
 */
public class PedidosDetalleBD {

    /**
     * Static, so every instance shares one helper; each constructor call replaces it for all of
     * them.
     */
    private static ManejadorBD openHelper;
    /**
     * Connection set by openOpenHelper and closed by closeOpenHelper; because it is static, a
     * second open from any instance overwrites the reference held for the first.
     */
    private static SQLiteDatabase database;
//Script de creación de la tabla PEDIDOS_DETALLE
    public static final String CREATE_PEDIDOS_DET_SCRIPT = "create table " +
            PedidosDetalleBD.PEDIDOS_DET_TABLE_NAME + "(" +
            ColumnPedidosDet.PEDIDO_DET_ID + " integer primary key," +
            ColumnPedidosDet.ARTICULO + " integer not null ," +
            ColumnPedidosDet.PEDIDO + " integer ," +
            ColumnPedidosDet.UNIDADES + " real ," +
            ColumnPedidosDet.PRECIO_UNITARIO + " real ," +
            ColumnPedidosDet.PRECIO_UNITARIO_S + " real ," +
            ColumnPedidosDet.PORCENTAJE_DESCUENTO + " real ,"+
            "FOREIGN KEY(" + ColumnPedidosDet.ARTICULO + ") REFERENCES TECNEG_ARTICULOS(_id)" +
            ",FOREIGN KEY(" + ColumnPedidosDet.ARTICULO + ") REFERENCES TECNEG_ARTICULOS(_id)" +
            ",FOREIGN KEY("+ ColumnPedidosDet.PEDIDO+") REFERENCES TECNEG_PEDIDOS(_id));";

    //Definición de la tabla PEDIDOS_DETALLE
    public static final String PEDIDOS_DET_TABLE_NAME = "TECNEG_PEDIDOS_DETALLE";



    //Constructor de la clase PedidosDetalleBD
    public PedidosDetalleBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    //Inserta un detalle de pedido
    public void insertDatosPedidoDetalle(DetallePedido det) {
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ColumnPedidosDet.ARTICULO, det.getArticulo());
        values.put(ColumnPedidosDet.PEDIDO, det.getPedido());
        values.put(ColumnPedidosDet.UNIDADES, det.getUnidades());
        values.put(ColumnPedidosDet.PRECIO_UNITARIO,det.getPrecioUnitario());
        values.put(ColumnPedidosDet.PRECIO_UNITARIO_S, det.getPrecioUnitarioSI());
        values.put(ColumnPedidosDet.PORCENTAJE_DESCUENTO, det.getPorcentajeDescuento());

        // No _id is put, so the integer primary key takes the rowid SQLite assigns; the declared
        // foreign keys tie ARTICULO to TECNEG_ARTICULOS and PEDIDO to TECNEG_PEDIDOS.
        database.insert(PEDIDOS_DET_TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Rewrites all six data columns of the line whose _id equals det.getId(); the id is written
     * into the WHERE text rather than bound, and when no row has that id nothing changes.
     */
    public void updatePedidosDetalle(DetallePedido det){
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnPedidosDet.ARTICULO, det.getArticulo());
        values.put(ColumnPedidosDet.PEDIDO, det.getPedido());
        values.put(ColumnPedidosDet.UNIDADES, det.getUnidades());
        values.put(ColumnPedidosDet.PRECIO_UNITARIO,det.getPrecioUnitario());
        values.put(ColumnPedidosDet.PRECIO_UNITARIO_S, det.getPrecioUnitarioSI());
        values.put(ColumnPedidosDet.PORCENTAJE_DESCUENTO, det.getPorcentajeDescuento());
       database.update(PEDIDOS_DET_TABLE_NAME, values, ColumnPedidosDet.PEDIDO_DET_ID + "=" + det.getId(), null);
        database.close();
    }

    /**
     * Deletes a single line by its _id; since _id is the primary key, the returned count is 0 or
     * 1.
     */
    public int deletePedidosDetalle(int id) {
     SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
    int recordsAffected = database.delete(PEDIDOS_DET_TABLE_NAME,
        ColumnPedidosDet.PEDIDO_DET_ID + "=?",
        new String[] { id+"" });
        database.close();
     return recordsAffected;
}

    /**
     * Deletes every line of one order, matched on PEDIDO, and returns how many were removed, which
     * is 0 when the order had none.
     */
    public int  eliminarPedidoDetalle(int id_pedido){
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        int records =database.delete(PEDIDOS_DET_TABLE_NAME,
                ColumnPedidosDet.PEDIDO + "=?",
                new String[]{id_pedido+""});
        database.close();

        return records;
    }

    /**
     * Lines of one order joined to their article's NOMBRE and keys, highest _id first. The inner
     * join drops any line whose ARTICULO has no row in TECNEG_ARTICULOS. The int is bound as a
     * string, and SQLite converts it to a number when comparing it with the integer PEDIDO column.
     */
    public Cursor getArticulosXPedido(int id_pedido){
        openOpenHelper();
        Cursor cu= database.rawQuery("select " +
                                                 PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO_DET_ID+","
                                                 +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.ARTICULO+","
                                                 +"TECNEG_ARTICULOS.NOMBRE,"
                                                 +"TECNEG_ARTICULOS.CLAVE_PRINCIPAL,"
                                                 +"TECNEG_ARTICULOS.CLAVE_ALTERNA,"
                                                 +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+","
                                                 +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.UNIDADES+","
                                                 +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PRECIO_UNITARIO+","
                                                 +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PRECIO_UNITARIO_S+", "
                                                 +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PORCENTAJE_DESCUENTO+""
                                                 +" from " +PEDIDOS_DET_TABLE_NAME+
                " inner join TECNEG_ARTICULOS"+
                " on TECNEG_ARTICULOS._id="+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.ARTICULO   +
                "  where "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+"=? ORDER BY "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO_DET_ID+" DESC",
                new String[]{""+id_pedido});
     // The connection stays open for the cursor; close it with closeOpenHelper once the cursor has
     // been read.
     return cu;
    }

    /**
     * Net amount of an order: the sum over its lines of units × price, minus that product ×
     * discount/100. For example, 3 units at 10.0 with 15 percent give 30 − 4.5 = 25.5.
     */
    public double getImportePorPedido(int id_pedido){
        double importe=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select sum((" +ColumnPedidosDet.UNIDADES+"*"+ColumnPedidosDet.PRECIO_UNITARIO+")-((" +ColumnPedidosDet.UNIDADES+"*"+ColumnPedidosDet.PRECIO_UNITARIO+") * ("+ColumnPedidosDet.PORCENTAJE_DESCUENTO+" / 100))) as importe"+
                " from "+PEDIDOS_DET_TABLE_NAME+" where "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+"= ?",
                new String[]{""+id_pedido});

        // An aggregate query always yields one row, so this succeeds even when the order has no
        // lines.
        if(cu.moveToNext()){
            importe=cu.getDouble(cu.getColumnIndex("importe"));
        }
        cu.close();
        closeOpenHelper();
    System.out.println("PedidsoDetalleDB.getImportePorPedido()  neto: "+importe);
       // The sum passes through Redondeo.TrunkDosDecimales before the sign check below.
       importe= Redondeo.TrunkDosDecimales(importe);

        System.out.println("PedidsoDetalleDB.getImportePorPedido()  fixed: "+importe);
     // A discount above 100 percent makes a line negative: 3 × 10.0 at 110 percent gives 30 − 33 =
     // −3. A negative total is reported as 0.
     if(importe<0){
         importe=0;
      }

     return importe;

    }

    /**
     * Lines of one order without the article join. IMPORTE here is units × price before any
     * discount, so 4 units at 2.5 give 10.0 whatever PORCENTAJE_DESCUENTO holds. The connection
     * stays open for the cursor.
     */
    public  Cursor getArticulosPedido(int id_pedido){
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.ARTICULO+","
                                                +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+","
                                                +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.UNIDADES+","
                                                +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PRECIO_UNITARIO+","
                                                +PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PORCENTAJE_DESCUENTO+","
                                                +" ("+PEDIDOS_DET_TABLE_NAME+"."+ ColumnPedidosDet.UNIDADES+"*"+PEDIDOS_DET_TABLE_NAME+"." +ColumnPedidosDet.PRECIO_UNITARIO+")AS IMPORTE"
                                                +" from "+PEDIDOS_DET_TABLE_NAME+
                " where  "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+"=?",
                new String[]{""+id_pedido});

        return cu;
    }

    /**
     * Only the article id and quantity of each line of the order; the connection is left open for
     * the returned cursor.
     */
    public Cursor getUnidadesArtPedido(int idPedido){

        openOpenHelper();

        Cursor cu= database.rawQuery("select "+ColumnPedidosDet.ARTICULO+","+ColumnPedidosDet.UNIDADES+
                        " from "+PEDIDOS_DET_TABLE_NAME+"  where "+ColumnPedidosDet.PEDIDO+"=?",
                new String[]{""+idPedido});
        return cu;
    }


    /**
     * Counts the lines of an order through a join with TECNEG_PEDIDOS. Lines whose PEDIDO has no
     * order row are not counted, and an order without lines yields 0.
     */
    public int getNumeroArticulosPedido(int idPedido){
        int num=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count(TECNEG_PEDIDOS._id)as num"+
                                                   " from TECNEG_PEDIDOS inner join "+PEDIDOS_DET_TABLE_NAME+
                " on "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+"=TECNEG_PEDIDOS._id"+
                " where TECNEG_PEDIDOS._id=?",
                new String[]{""+idPedido});
        if(cu.moveToNext()){
             num=cu.getInt(cu.getColumnIndex("num"));
        }

        cu.close();
        closeOpenHelper();
return num;
    }


    /**
     * Counts the lines of one article in one order. The result is a count, not a flag, so the same
     * article entered on two lines gives 2.
     */
    public int getArticuloPedido(int pedido,int articulo){
        int num=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count(TECNEG_PEDIDOS._id)as num"+
                        " from TECNEG_PEDIDOS inner join "+
                                 PEDIDOS_DET_TABLE_NAME+
                        " on "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+"=TECNEG_PEDIDOS._id"+
                        " where TECNEG_PEDIDOS._id=?"+
                        " and "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.ARTICULO+"=?",
                new String[]{""+pedido,""+articulo});
        if(cu.moveToNext()){
            num=cu.getInt(cu.getColumnIndex("num"));
        }

        cu.close();
        closeOpenHelper();
        return num;
    }

    /**
     * Same discounted sum as getImportePorPedido, written as product/100*percent, but returned
     * without the TrunkDosDecimales step or the clamp at 0. For example, 2 units at 50.0 with 10
     * percent give 100 − 100/100*10 = 90. The order id is concatenated into the SQL rather than
     * bound.
     */
    public double getMontoPedido(int idPedido){
        double m=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select sum(("+ColumnPedidosDet.UNIDADES+"*"+ColumnPedidosDet.PRECIO_UNITARIO+")-(("+ColumnPedidosDet.UNIDADES+"*"+ColumnPedidosDet.PRECIO_UNITARIO+")/100*"+ColumnPedidosDet.PORCENTAJE_DESCUENTO+")) as monto"+
                " from "+PEDIDOS_DET_TABLE_NAME+" where "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+"="+idPedido,null);
        if(cu.moveToNext()){
             m=cu.getDouble(cu.getColumnIndex("monto"));
        }

        cu.close();
        closeOpenHelper();
        return m;
    }

    /**
     * True when any order of visit idV has a line for article idA. VISITA is unqualified, and the
     * detail table's script declares no such column, so it resolves to TECNEG_PEDIDOS.
     */
    public boolean existeArticuloEnVisita(int idV,int idA){
        boolean r=false;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count (TECNEG_PEDIDOS._id) as num"+
                               " from TECNEG_PEDIDOS inner join "+ PEDIDOS_DET_TABLE_NAME+
                               " on "+PEDIDOS_DET_TABLE_NAME+"."+ColumnPedidosDet.PEDIDO+"=TECNEG_PEDIDOS._id"+
                                " where VISITA=? and "+ColumnPedidosDet.ARTICULO+"=?",
                                 new String[]{""+idV,""+idA});
        if(cu.moveToNext()){
           int numC=cu.getInt(cu.getColumnIndex("num"));
            if(numC>0){
                r=true;
            }else{
                r=false;
            }
        }
        cu.close();
        closeOpenHelper();
        return r;
    }

    //crea la clase para definir las columnas de la tabla PEDIDOS_DETALLE
    public static class ColumnPedidosDet implements BaseColumns {
        //definicion de las columnas de la tabla PEDIDOS_DETALLE
        private static final String PEDIDO_DET_ID = "_id", ARTICULO = "ARTICULO", PEDIDO = "PEDIDO", UNIDADES = "UNIDADES"
                ,PRECIO_UNITARIO = "PRECIO_UNITARIO",PRECIO_UNITARIO_S = "PRECIO_UNITARIO_S",PORCENTAJE_DESCUENTO = "PORCENTAJE_DESCUENTO"
                ;
    }


    /**
     * Closes whatever connection the latest openOpenHelper stored, so each open pairs with one
     * close.
     */
    public void closeOpenHelper() {
        database.close();
    }

    public void openOpenHelper() {
       database = openHelper.getWritableDatabase();
    }
}
