/*
 * Holds discounts for pairs of policy and article, each row with a generated _id, so one policy
 * can give different discounts to many articles. existeDescuento tells whether a pair is present,
 * updateDescuento changes its discount, descuentoCliente returns the matching rows, and
 * eliminaPolitica drops every article of a policy at once. Reads and the delete use the static
 * connection opened by openOpenHelper. Insert and update use their own connection from
 * VentasDataSource.openHelper.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DescuentoArticulosDetalleBD {
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public DescuentoArticulosDetalleBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    public static final String DESCUENTOS_ART__DETALLE_TABLE_NAME="TECNEG_DESCUENTOS_ARTICULOS_DETALLE";
    public static final String CREATE_DESC_ART_DETALLE_SCRIPT ="create table "+ DESCUENTOS_ART__DETALLE_TABLE_NAME+"("
            +DescuentoArticulosDetalleBD.ColumnDescArtDet.DESC_ART_DETALLE_ID +" integer primary key,"
            + ColumnDescArtDet.POLITICA + " integer not null,"
            + ColumnDescArtDet.ARTICULO + " integer not null,"
            + ColumnDescArtDet.DESCUENTO +" real"
            +");";

    public static class ColumnDescArtDet implements BaseColumns {
        private static final String DESC_ART_DETALLE_ID = "_id";
        private static final String POLITICA="POLITICA";
        private static final String ARTICULO="ARTICULO";
        private static final String DESCUENTO="DESCUENTO";
    }

    /**
     * _id is left out so that SQLite assigns it; the schema does not stop a second row for the
     * same policy and article, so existeDescuento is what tells whether the pair is already
     * stored.
     */
    public static void insertDatosArt(int politica,int articulo,double descuento){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnDescArtDet.POLITICA,politica);
        values.put(ColumnDescArtDet.ARTICULO,articulo);
        values.put(ColumnDescArtDet.DESCUENTO,descuento);
        database.insert(DESCUENTOS_ART__DETALLE_TABLE_NAME,null,values);
        database.close();
    }

    public void updateDescuento(int politica,int articulo,double desc){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        // Every row with this policy and article gets the new discount; the double is written into
        // the SQL as its Java text form, for example 12.5.
        database.execSQL("update "+ DescuentoArticulosDetalleBD.DESCUENTOS_ART__DETALLE_TABLE_NAME+" set "+DescuentoArticulosDetalleBD.ColumnDescArtDet.DESCUENTO+"="+desc+" " +
                " where "+DescuentoArticulosDetalleBD.ColumnDescArtDet.POLITICA+"="+politica+" and "+ ColumnDescArtDet.ARTICULO+"="+articulo);
        database.close();
    }

    public boolean existeDescuento(int politica, int articulo){
        boolean r=false;
        openOpenHelper();
        // The count query always returns one row, so r is true exactly when at least one row has
        // this policy and article.
        Cursor cu=database.rawQuery("select count("+DescuentoArticulosDetalleBD.ColumnDescArtDet.DESC_ART_DETALLE_ID +") as num from "+DESCUENTOS_ART__DETALLE_TABLE_NAME+" where "+ DescuentoArticulosDetalleBD.ColumnDescArtDet.POLITICA+"=? and "+ColumnDescArtDet.ARTICULO +"=? ",new String[]{politica+"",articulo+""});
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

    public Cursor descuentoCliente(int politica,int articulo){
        openOpenHelper();
        // The shared connection stays open for the returned cursor; the caller closes the cursor
        // and then calls closeOpenHelper.
        Cursor cu=database.rawQuery("select * from "+DescuentoArticulosDetalleBD.DESCUENTOS_ART__DETALLE_TABLE_NAME+" where "+ DescuentoArticulosDetalleBD.ColumnDescArtDet.POLITICA+"=? and "+ColumnDescArtDet.ARTICULO +"=?",new String[]{politica+"",articulo+""});
        return cu;
    }

    /*-----------------------------------------------
    Elimina política del articulo
    ------------------------------------------------*/
    public void eliminaPolitica(int pol){
        openOpenHelper();
        // Deletes all article rows of policy pol and leaves the rows of other policies untouched.
        database.execSQL("delete from "+DESCUENTOS_ART__DETALLE_TABLE_NAME+" where "+ColumnDescArtDet.POLITICA+"="+pol);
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
