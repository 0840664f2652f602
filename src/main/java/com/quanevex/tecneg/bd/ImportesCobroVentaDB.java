/*
 * Records the amounts paid toward each order (PEDIDO) in TECNEG_IMPORTES_COBRO_VENTA, one row per
 * payment, plus the single change row per order that insertCambio maintains. TIPO tells the rows
 * apart: payments are stored as 'C' and change as 'A'. The total and detail queries leave 'A' rows
 * out, while getCambio reads only those. Method details come from joining FORMA_COBRO to
 * TECNEG_FORMAS_COBRO_VENTAS. Each method opens its own connection through ManejadorBD.open() and
 * closes it, except the two that return a cursor, which leave it open for closeDB.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.Calculos.Redondeo;

public class ImportesCobroVentaDB {
    
    public static final String IMPORTES_COBRO_VENTA_TABLE_NAME="TECNEG_IMPORTES_COBRO_VENTA";
    /**
     * _id is an integer primary key, so insertImporte and insertCambio, which leave it out, get
     * ids assigned by SQLite.
     */
    public static final String CREATE_IMPORTES_COBRO_VENTA_SCRIPT = "create table "+ IMPORTES_COBRO_VENTA_TABLE_NAME+"("
            + ColumnImporteCobroVenta.IMPORTE_COBRO_ID + " integer primary key,"
            + ColumnImporteCobroVenta.PEDIDO + " integer  , "
            + ColumnImporteCobroVenta.FORMA_COBRO + " integer  , "
            + ColumnImporteCobroVenta.IMPORTE + " real , "
            + ColumnImporteCobroVenta.TIPO + " text not null, "
            + "FOREIGN KEY("+ColumnImporteCobroVenta.PEDIDO+") REFERENCES TECNEG_PEDIDOS(_id), "
            + "FOREIGN KEY("+ColumnImporteCobroVenta.FORMA_COBRO+") REFERENCES TECNEG_FORMAS_COBRO_VENTAS(_id)"
            +");";
    private SQLiteDatabase database;
    private ManejadorBD dbms;
    
    
   public ImportesCobroVentaDB(Context c){
        dbms= new ManejadorBD(c);
    }
    
    /**
     * Adds one payment row. Nothing here merges rows, so an order can hold several payments with
     * the same method; existeFormaCobro tests for that beforehand.
     */
    public void insertImporte(int idPed, int idFCobro, double importe){
        database=dbms.open();
        
        ContentValues values = new ContentValues();
        values.put(ColumnImporteCobroVenta.PEDIDO, idPed);
        values.put(ColumnImporteCobroVenta.FORMA_COBRO, idFCobro);
        values.put(ColumnImporteCobroVenta.IMPORTE, importe);
        values.put(ColumnImporteCobroVenta.TIPO, "C");//Fijado para cobros normales
                
        database.insert(IMPORTES_COBRO_VENTA_TABLE_NAME, null, values);
        database.close();
    }
    
    /**
     * Replaces the change of an order. Deleting first keeps at most one 'A' row per order, so
     * calling with 5.0 and then 3.5 leaves one row of 3.5.
     */
    public void insertCambio(int idPed, double importe){
        database=dbms.open();
        
        // Elimina el cambio previo del pedido, si existe
        database.delete(IMPORTES_COBRO_VENTA_TABLE_NAME, ColumnImporteCobroVenta.PEDIDO+"=? and "+
                ColumnImporteCobroVenta.TIPO+"='A'",new String[]{""+idPed});
        
        ContentValues values = new ContentValues();
        values.put(ColumnImporteCobroVenta.PEDIDO, idPed);
        values.put(ColumnImporteCobroVenta.FORMA_COBRO, 67);//ID dedicado a cambios
        values.put(ColumnImporteCobroVenta.IMPORTE, importe);
        values.put(ColumnImporteCobroVenta.TIPO, "A");
        
        database.insert(IMPORTES_COBRO_VENTA_TABLE_NAME, null, values);
        database.close();
    }
    
    /**
     * Sums the payment amounts of an order while skipping change; e.g. rows 100 'C', 50 'C' and 30
     * 'A' give 150. SUM returns one row even when no rows match.
     */
    public double getTotalImportes(int idPed){
        double totalImportes=0;
        database=dbms.open();
        
        Cursor cu = database.rawQuery("select sum("+ColumnImporteCobroVenta.IMPORTE+")"+
                    " as TOTA_IMPORTES from "+IMPORTES_COBRO_VENTA_TABLE_NAME+" where "+
                    ColumnImporteCobroVenta.PEDIDO+"=? and "+ColumnImporteCobroVenta.TIPO+"!='A' " , 
                new String[]{""+idPed});
        if(cu.moveToNext()){
            totalImportes=cu.getDouble(cu.getColumnIndex("TOTA_IMPORTES"));
        }
        cu.close();
        database.close();
        return totalImportes;
    }
    
    /**
     * Lists the payments of an order with their method name. The left join keeps payments whose
     * method is missing from TECNEG_FORMAS_COBRO_VENTAS, with a null name. Change rows are
     * excluded, and the connection stays open for the cursor.
     */
    public Cursor getDetalleImportes(int idPed){
        database=dbms.open();
        Cursor cu= database.rawQuery("select "+ImportesCobroVentaDB.IMPORTES_COBRO_VENTA_TABLE_NAME+"._ID, "+FormasCobroVentasDB.FORMAS_COBRO_VENTAS_TABLE_NAME+".NOMBRE_FORMA, "+ImportesCobroVentaDB.IMPORTES_COBRO_VENTA_TABLE_NAME+"."+ImportesCobroVentaDB.ColumnImporteCobroVenta.IMPORTE+" from "+IMPORTES_COBRO_VENTA_TABLE_NAME + "  LEFT JOIN "+FormasCobroVentasDB.FORMAS_COBRO_VENTAS_TABLE_NAME+" ON "+FormasCobroVentasDB.FORMAS_COBRO_VENTAS_TABLE_NAME+"._ID="+IMPORTES_COBRO_VENTA_TABLE_NAME+"."+ColumnImporteCobroVenta.FORMA_COBRO+"  where "+IMPORTES_COBRO_VENTA_TABLE_NAME+"."+ColumnImporteCobroVenta.PEDIDO+"=? and "+ IMPORTES_COBRO_VENTA_TABLE_NAME +"." + ColumnImporteCobroVenta.TIPO+"!='A'",
                new String[]{""+idPed});
        
        return cu;
    }

    /**
     * Returns every row of the order, change included; the connection stays open for the cursor.
     */
    public Cursor getCobrosImportes(int idPed){
        database=dbms.open();

        Cursor cu=database.rawQuery("select * from "+IMPORTES_COBRO_VENTA_TABLE_NAME+" where "+ColumnImporteCobroVenta.PEDIDO+"=? ", new String[]{""+idPed});

        return cu;
    }

    /**
     * Reads the order's change rounded with Redondeo.DosDecimales, or 0 when the order has no
     * change row; only the first row is read, and insertCambio keeps just one.
     */
    public double getCambio(int idPed){
        double cambio=0;
        database=dbms.open();
        Cursor cu  = database.rawQuery("select "+ColumnImporteCobroVenta.IMPORTE+" from "
                +IMPORTES_COBRO_VENTA_TABLE_NAME+" where "+ColumnImporteCobroVenta.PEDIDO+"=? and "+
                ColumnImporteCobroVenta.TIPO+"='A'", new String[]{""+idPed});
        
        if(cu.moveToNext()){
            cambio=Redondeo.DosDecimales(cu.getDouble(cu.getColumnIndex(ColumnImporteCobroVenta.IMPORTE)));
        }
        cu.close();
        database.close();
        return cambio;
    }
    
    /**
     * Removes every row of the order, payments and change alike, and returns how many rows were
     * deleted.
     */
    public int deleteImportes(int id_pedido){
        int records=0;
        database=dbms.open();
        records=database.delete(IMPORTES_COBRO_VENTA_TABLE_NAME, ColumnImporteCobroVenta.PEDIDO+"=?", new String[]{""+id_pedido});
        database.close();
        return records;
    }
    
    /**
     * Deletes one row by its _id and returns 1, or 0 if no row has that id.
     */
    public int deleteImporte(int id_impt){
        int rec=0;
        database = dbms.open();
        rec=database.delete(IMPORTES_COBRO_VENTA_TABLE_NAME, ColumnImporteCobroVenta.IMPORTE_COBRO_ID+"=?", new String[]{""+id_impt});
        database.close();
        return  rec;
    }
    
    /**
     * Deletes only the order's change rows and leaves its payments in place; returns the number
     * removed.
     */
    public int deleteCambio(int idPed){
        database =dbms.open();
        int rec=database.delete(IMPORTES_COBRO_VENTA_TABLE_NAME, ColumnImporteCobroVenta.PEDIDO+"=? and "+ColumnImporteCobroVenta.TIPO+"='A'", new String[]{""+idPed});
        database.close();
        
        return  rec;
    }
    
    /**
     * True when the order already has a row with this payment method. Change rows are stored with
     * FORMA_COBRO 67, so idForma 67 matches them too.
     */
    public boolean existeFormaCobro(int idPed, int idForma){
        boolean ext = false;
        database=dbms.open();
        
        Cursor cu = database.rawQuery(  "select FORMA_COBRO from "+IMPORTES_COBRO_VENTA_TABLE_NAME+
                                        " where "+ColumnImporteCobroVenta.PEDIDO+"=? and "+
                                        " FORMA_COBRO=?",new String[]{""+idPed,""+idForma});
        if(cu.moveToNext()){
            ext = true;
        }
        cu.close();
        database.close();
        
        return  ext;
    }

    /**
     * True when any row of the order uses a method whose TIPO is 'R'. For a method missing from
     * TECNEG_FORMAS_COBRO_VENTAS the left join gives a null TIPO, which the where clause rejects.
     */
    public boolean existeCredito(int idPed){
        boolean ext = false;
        database=dbms.open();

        Cursor cu = database.rawQuery(  "select "+IMPORTES_COBRO_VENTA_TABLE_NAME+"."+ColumnImporteCobroVenta.FORMA_COBRO+" from "+
                                        IMPORTES_COBRO_VENTA_TABLE_NAME+" left join "+
                                        FormasCobroVentasDB.FORMAS_COBRO_VENTAS_TABLE_NAME+" "+
                                        "on "+FormasCobroVentasDB.FORMAS_COBRO_VENTAS_TABLE_NAME+"."+
                                        "_id="+
                                        IMPORTES_COBRO_VENTA_TABLE_NAME+"."+ColumnImporteCobroVenta.FORMA_COBRO+
                                        " where "+IMPORTES_COBRO_VENTA_TABLE_NAME+"."+ColumnImporteCobroVenta.PEDIDO+
                                        "=? and  "+FormasCobroVentasDB.FORMAS_COBRO_VENTAS_TABLE_NAME+".TIPO"+
                                        "='R'",
                                        new String[]{""+idPed});
        if(cu.moveToNext()){
            ext = true;
        }
        cu.close();
        database.close();

        return  ext;
    }
    
    public static class ColumnImporteCobroVenta implements  BaseColumns{
        private static final String IMPORTE_COBRO_ID="_id";
        private static final String PEDIDO = "PEDIDO";
        private static final String FORMA_COBRO = "FORMA_COBRO";
        private static final String IMPORTE = "IMPORTE";
        private static final String TIPO = "TIPO";

        
    }
    
    /**
     * Closes the connection kept open for a returned cursor; it closes whichever connection open()
     * returned last.
     */
    public void closeDB(){
        database.close();
    }
}
