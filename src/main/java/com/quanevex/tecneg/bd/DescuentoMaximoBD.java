/*
 * Records the highest discount allowed for each article, kept in the ARTICULO column, and answers
 * lookups for it. The table declares a foreign key from ARTICULO to TECNEG_ARTICULOS.
 * existeDescuento and getDescMax use the static shared connection through openOpenHelper and
 * closeOpenHelper. Inserts and updates open their own connection from VentasDataSource.openHelper.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DescuentoMaximoBD {
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public DescuentoMaximoBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    public static final String DESCUENTOS_MAX_TABLE_NAME="TECNEG_DESCUENTOS_MAX";
    public static final String CREATE_DESC_MAX_SCRIPT ="create table "+DESCUENTOS_MAX_TABLE_NAME+"("
            +ColumnDescProm.DESC_VOL_ID +" integer primary key,"
            + ColumnDescProm.ARTICULO + " integer not null,"
            + ColumnDescProm.DESCUENTO +" real"
            +",FOREIGN KEY("+ColumnDescProm.ARTICULO+") REFERENCES TECNEG_ARTICULOS(_id)"
            +");";

    public static class ColumnDescProm implements BaseColumns {
        private static final String DESC_VOL_ID = "_id";
        private static final String ARTICULO="ARTICULO";
        private static final String DESCUENTO="DESCUENTO";
    }

    /**
     * _id is generated and the schema does not make ARTICULO unique, so inserting twice for one
     * article gives two rows.
     */
    public static void insertDatosMax(int articulo,double descuento){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnDescProm.ARTICULO,articulo);
        values.put(ColumnDescProm.DESCUENTO,descuento);
        database.insert(DESCUENTOS_MAX_TABLE_NAME,null,values);
        database.close();
    }
    public void updateDescuento(int art,double desc){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        // Sets the new discount on every row for this article; if the article has no row, nothing
        // changes.
        database.execSQL("update "+DESCUENTOS_MAX_TABLE_NAME+" set "+ColumnDescProm.DESCUENTO+"="+desc+" where "+ColumnDescProm.ARTICULO+"="+art);
        database.close();
    }

    public boolean existeDescuento(int idA){
        boolean r=false;
        openOpenHelper();
        // The count query always returns one row, so r is true exactly when the article has at
        // least one row.
        Cursor cu=database.rawQuery("select count("+ColumnDescProm.DESC_VOL_ID +") as num from "+DESCUENTOS_MAX_TABLE_NAME+" where "+ColumnDescProm.ARTICULO+"=? ",new String[]{idA+""});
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

    public Double getDescMax(int articulo){
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnDescProm.DESCUENTO+" from "+DESCUENTOS_MAX_TABLE_NAME+" where "+ColumnDescProm.ARTICULO+"=?",new String[]{articulo+""});
        // When the article has no row, 100 is returned; when it has several rows, the first row
        // the query returns wins.
        double max=100;
        if(cu.moveToNext()){
            max=cu.getDouble(cu.getColumnIndex(ColumnDescProm.DESCUENTO));
        }
        cu.close();
        closeOpenHelper();
        return max;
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
