/*
 * Keeps volume discounts. Each row holds an article, a policy code stored as text, a number of
 * units, and the discount that applies at that quantity, so one article can have several tiers. A
 * tier is identified by article, policy and units together: existeDescuento checks that
 * combination and updateDescuento matches on it. getDescVol returns all tiers of an article
 * through the shared static connection and leaves that connection open for the caller.
 * eliminarDescuentos empties the whole table.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DescuentosVolumenBD {
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public DescuentosVolumenBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    public static final String DESCUENTOS_VOL_TABLE_NAME="TECNEG_DESCUENTOS_VOL";
    public static final String CREATE_DESC_VOL_SCRIPT ="create table "+DESCUENTOS_VOL_TABLE_NAME+"("
            +ColumnDescProm.DESC_VOL_ID +" integer primary key,"
            + ColumnDescProm.ARTICULO + " integer not null,"
            + ColumnDescProm.UNIDADES + " real not null,"
            + ColumnDescProm.POLITICA + " text not null,"
            + ColumnDescProm.DESCUENTO +" real"
            +",FOREIGN KEY("+ColumnDescProm.ARTICULO+") REFERENCES TECNEG_ARTICULOS(_id)"
            +");";

    public static class ColumnDescProm implements BaseColumns {
        private static final String DESC_VOL_ID = "_id";
        private static final String ARTICULO="ARTICULO";
        private static final String UNIDADES="UNIDADES";
        private static final String POLITICA="POLITICA";
        private static final String DESCUENTO="DESCUENTO";
    }

    /**
     * Each call adds a new tier row with a generated _id; repeating the same article, policy and
     * units creates a duplicate tier.
     */
    public static void insertDatosProm(int articulo,double unidades,String politica,double descuento){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnDescProm.ARTICULO,articulo);
        values.put(ColumnDescProm.UNIDADES,unidades);
        values.put(ColumnDescProm.POLITICA,politica);
        values.put(ColumnDescProm.DESCUENTO,descuento);
        database.insert(DESCUENTOS_VOL_TABLE_NAME,null,values);
        database.close();
    }

    public void updateDescuento(int art,double uni,String pol,double desc){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        // The Object array must follow the placeholders: discount, units, article, policy, units.
        // Only the tier with these units changes; the article's other tiers keep theirs.
        database.execSQL("update "+DESCUENTOS_VOL_TABLE_NAME+" set "+ColumnDescProm.DESCUENTO+"=? , "
                +ColumnDescProm.UNIDADES+"=? where "+ColumnDescProm.ARTICULO+"=? and "
                +ColumnDescProm.POLITICA+"=? and "+ColumnDescProm.UNIDADES+"=?",new Object[]{desc,uni,art,pol,uni});
        database.close();
    }

    public boolean existeDescuento(int idA,String po,double uni){
        boolean r=false;
        openOpenHelper();
        // The units are passed as their Java text, for example 10.0 for 10. The count query always
        // returns one row, so r is true exactly when the count is above zero.
        Cursor cu=database.rawQuery("select count("+ColumnDescProm.DESC_VOL_ID +") as num from "+DESCUENTOS_VOL_TABLE_NAME+" where "+ColumnDescProm.ARTICULO+"=? and "+ColumnDescProm.POLITICA+"=? and "+ColumnDescProm.UNIDADES+"=?",new String[]{idA+"",po,uni+""});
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

    public Cursor getDescVol(int articulo){
        openOpenHelper();
        // The query has no ORDER BY, so tiers come back in no set order; the cursor yields the
        // units, discount and policy columns, and the connection stays open until closeOpenHelper.
        Cursor cu=database.rawQuery("select "+ColumnDescProm.UNIDADES+","+ColumnDescProm.DESCUENTO+","+ColumnDescProm.POLITICA+" from "+DESCUENTOS_VOL_TABLE_NAME+" where "+ColumnDescProm.ARTICULO+"=?",new String[]{articulo+""});

        return cu;
    }

    /*------------------------------------------------
        Elimina Descuentos de volumen
        ---------------------------------------------------*/
    public void eliminarDescuentos(){
        openOpenHelper();
        // There is no where clause, so every tier of every article is deleted.
        database.execSQL("delete from "+ DESCUENTOS_VOL_TABLE_NAME);
        closeOpenHelper();
    }

    /*-----------------------------------------------
        Elimina política del articulo
        ------------------------------------------------*/
    public void eliminaPolitica(int pol){
        openOpenHelper();
        // The text POLITICA column is compared with the number pol, which is written straight into
        // the SQL.
        database.execSQL("delete from "+DESCUENTOS_VOL_TABLE_NAME+" where "+ColumnDescProm.POLITICA+"="+pol);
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
