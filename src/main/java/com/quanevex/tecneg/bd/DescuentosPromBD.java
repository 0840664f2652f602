/*
 * Stores promotional discounts as rows that link an article to a discount policy, and finds the
 * promotions in force today for an article. Both lookups join the policies table
 * TECNEG_POLITICAS_DESC. One keeps only policies whose EXCLUSIVA flag is S, the other only those
 * with N. Both keep only policies whose FECHA_I to FECHA_F range contains the current date from
 * DatosTiempo.getDatePhoneGuion. Both lookups return their cursor with the shared static
 * connection still open. Inserts and updates use a separate connection from
 * VentasDataSource.openHelper.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.Calculos.DatosTiempo;

public class DescuentosPromBD {
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public DescuentosPromBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    public static final String DESCUENTOS_PROM_TABLE_NAME="TECNEG_DESCUENTOS_PROM";
    public static final String CREATE_DESC_PROM_SCRIPT ="create table "+DESCUENTOS_PROM_TABLE_NAME+"("
            +ColumnDescProm.DESC_PROM_ID +" integer primary key,"
            + ColumnDescProm.ARTICULO + " integer not null,"
            + ColumnDescProm.POLITICA + " integer not null,"
            + ColumnDescProm.DESCUENTO +" real"
            +",FOREIGN KEY("+ColumnDescProm.ARTICULO+") REFERENCES TECNEG_ARTICULOS(_id)"
            +",FOREIGN KEY("+ColumnDescProm.POLITICA+") REFERENCES TECNEG_POLITICAS_DESC(_id)"
            +");";

    public static class ColumnDescProm implements BaseColumns {
        private static final String DESC_PROM_ID = "_id";
        private static final String ARTICULO="ARTICULO";
        private static final String POLITICA="POLITICA";
        private static final String DESCUENTO="DESCUENTO";
    }

    public static void insertDatosProm(int articulo,int politica,double descuento){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnDescProm.ARTICULO,articulo);
        values.put(ColumnDescProm.POLITICA,politica);
        values.put(ColumnDescProm.DESCUENTO,descuento);
        database.insert(DESCUENTOS_PROM_TABLE_NAME,null,values);
        database.close();
    }

    public Cursor getDescPromArtEx(int articulo){
        openOpenHelper();
        // The date is spliced into the SQL as a quoted string and compared with BETWEEN, which
        // includes both ends, so a promotion is in force on its first and its last day.
        Cursor cu=database.rawQuery("select "+DescuentosPromBD.ColumnDescProm.DESCUENTO+
                " from "+DescuentosPromBD.DESCUENTOS_PROM_TABLE_NAME+
                " inner join TECNEG_POLITICAS_DESC"+
                " on TECNEG_POLITICAS_DESC._id="
                +DescuentosPromBD.ColumnDescProm.POLITICA+
                " where "+ DescuentosPromBD.DESCUENTOS_PROM_TABLE_NAME +"."+DescuentosPromBD.ColumnDescProm.ARTICULO +"=?"+
                " and TECNEG_POLITICAS_DESC.EXCLUSIVA=? "+
                " and  '"+ DatosTiempo.getDatePhoneGuion() +"' between FECHA_I and "+
                " FECHA_F"+
                " order by "+DescuentosPromBD.DESCUENTOS_PROM_TABLE_NAME+"."+DescuentosPromBD.ColumnDescProm.DESCUENTO+
                " DESC LIMIT 1",new String[]{articulo+"","S"});
        return cu;
    }
    public Cursor getDescPromArtNEx(int articulo){
        openOpenHelper();
        // Unlike the exclusive query, this one has no ordering or limit, so the cursor may hold
        // several rows, one for each matching policy.
        Cursor cu=database.rawQuery("select "+DescuentosPromBD.ColumnDescProm.DESCUENTO+
                " from "+DescuentosPromBD.DESCUENTOS_PROM_TABLE_NAME+
                " inner join TECNEG_POLITICAS_DESC"+
                " on TECNEG_POLITICAS_DESC._id="
                +DescuentosPromBD.ColumnDescProm.POLITICA+
                " where "+ DescuentosPromBD.DESCUENTOS_PROM_TABLE_NAME +"."+DescuentosPromBD.ColumnDescProm.ARTICULO +"=? "+
                "and TECNEG_POLITICAS_DESC.EXCLUSIVA=? "+
                " and  '"+ DatosTiempo.getDatePhoneGuion() +"' between FECHA_I and "+
                " FECHA_F ",new String[]{articulo+"","N"});
        // The caller closes the cursor and then calls closeOpenHelper.
        return cu;
    }

    public boolean existeDescuento(int idA,int idP){
        boolean r=false;
        openOpenHelper();
        // The count query always returns one row, so r is true exactly when this article and
        // policy pair is stored.
        Cursor cu=database.rawQuery("select count("+ColumnDescProm.DESC_PROM_ID +") as num from "+DESCUENTOS_PROM_TABLE_NAME+" where "+ColumnDescProm.ARTICULO+"=? and "+ColumnDescProm.POLITICA+"=? ",new String[]{idA+"",idP+""});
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

    public void updateDescuento(int art,int pol,double desc){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        // Only rows with this article and policy change; the discount is written into the SQL text
        // directly.
        database.execSQL("update "+DESCUENTOS_PROM_TABLE_NAME+" set "+ColumnDescProm.DESCUENTO+"="+desc+" where "+ColumnDescProm.ARTICULO+"="+art+" and "+ColumnDescProm.POLITICA+"="+pol);
        database.close();
    }

    /*-----------------------------------------------
    Elimina política del articulo
    ------------------------------------------------*/
    public void eliminaPolitica(int pol){
        openOpenHelper();
        // Removes this policy from every article at once.
        database.execSQL("delete from "+DESCUENTOS_PROM_TABLE_NAME+" where "+ColumnDescProm.POLITICA+"="+pol);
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
