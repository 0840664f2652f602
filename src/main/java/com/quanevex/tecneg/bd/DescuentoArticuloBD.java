/*
 * Stores one discount per article. The caller's id is written into _id, together with a name and
 * the discount amount. Reads, updates through actualizarDescuento, and deletes use the static
 * shared connection: openOpenHelper opens it and closeOpenHelper closes it, so the two are called
 * in pairs and all instances share that state. insertDatosArt and updateDescuento instead take a
 * fresh connection from VentasDataSource.openHelper. Because _id is the primary key, an insert for
 * an id already present is rejected. existeDescuento tells whether to insert or to update.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DescuentoArticuloBD {
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public DescuentoArticuloBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    public static final String DESCUENTOS_ART_TABLE_NAME="TECNEG_DESCUENTOS_ARTICULOS";
    public static final String CREATE_DESC_ART_SCRIPT ="create table "+DESCUENTOS_ART_TABLE_NAME+"("
            +DescuentoArticuloBD.ColumnDescArt.DESC_ART_ID+" integer primary key,"
            + ColumnDescArt.NOMBRE + " text not null,"
            + ColumnDescArt.DESCUENTO +" real"
            +");";

    public static class ColumnDescArt implements BaseColumns {
        private static final String DESC_ART_ID = "_id";
        private static final String NOMBRE="NOMBRE";
        private static final String DESCUENTO="DESCUENTO";
    }

    public static void insertDatosArt(int id,String nombre,double descuento){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The caller's id becomes the row key, so each id has at most one row in this table.
        values.put(ColumnDescArt.DESC_ART_ID,id);
        values.put(ColumnDescArt.NOMBRE,nombre);
        values.put(ColumnDescArt.DESCUENTO,descuento);
        database.insert(DESCUENTOS_ART_TABLE_NAME,null,values);
        database.close();
    }

    /*-----------------------------------------------
    Actualizar descuento
    ------------------------------------------------*/
    public void actualizarDescuento(int id,String nombre,double descuento){
        openOpenHelper();
        ContentValues values = new ContentValues();
        values.put(ColumnDescArt.NOMBRE,nombre);
        values.put(ColumnDescArt.DESCUENTO,descuento);
        // Changes the name and discount of the row with this id; if no such row exists, no row is
        // created.
        database.update(DESCUENTOS_ART_TABLE_NAME,values,ColumnDescArt.DESC_ART_ID+"="+id,null);
        closeOpenHelper();
    }

    public void updateDescuento(int id,String nombre,double desc){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        // The bound arguments follow the placeholders in order: discount, then name, then id.
        database.execSQL("update "+DESCUENTOS_ART_TABLE_NAME+" set "+DescuentoArticuloBD.ColumnDescArt.DESCUENTO+"=?, "+ColumnDescArt.NOMBRE+"=? where "+DescuentoArticuloBD.ColumnDescArt.DESC_ART_ID+"=?",new Object[]{desc,nombre,id});
        database.close();
    }

    public boolean existeDescuento(int id){
        boolean r=false;
        openOpenHelper();
        // The count query always returns one row, so r becomes true exactly when a row with this
        // id exists.
        Cursor cu=database.rawQuery("select count("+DescuentoArticuloBD.ColumnDescArt.DESC_ART_ID+") as num from "+DESCUENTOS_ART_TABLE_NAME+" where "+ColumnDescArt.DESC_ART_ID+"=? ",new String[]{id+""});
        int numC;
        if(cu.moveToNext()){
            numC=cu.getInt(cu.getColumnIndex("num"));
            if(numC>0){
                r=true;
            }else {
                r=false;
            }
        }
        cu.close();
        closeOpenHelper();
        return r;
    }

    public double getDescuento(int idP){
        // Stays 0 when the id has no row, so a missing entry reads as a discount of 0.
        double d=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnDescArt.DESCUENTO+" from "+DESCUENTOS_ART_TABLE_NAME+" where "+ColumnDescArt.DESC_ART_ID+"=? ",new String[]{""+idP});
        if(cu.moveToNext()){
            d=cu.getDouble(cu.getColumnIndex(ColumnDescArt.DESCUENTO));
        }
        cu.close();
        closeOpenHelper();
        return d;
    }

    /*-----------------------------------------------
    Elimina política del articulo
    ------------------------------------------------*/
    public void eliminaPolitica(int pol){
        openOpenHelper();
        // Removes the row whose _id equals pol, which is the same key that insertDatosArt writes.
        database.execSQL("delete from "+DESCUENTOS_ART_TABLE_NAME+" where "+ColumnDescArt.DESC_ART_ID+"="+pol);
        closeOpenHelper();
    }

    /*------------------------------------------------
    cerrar Open Helper
    ---------------------------------------------------*/
    public void closeOpenHelper(){
        database.close();
    }

    /*------------------------------------------------
    abrir Open Helper
    ---------------------------------------------------*/
    public void openOpenHelper(){
        database=openHelper.getWritableDatabase();
    }
}
