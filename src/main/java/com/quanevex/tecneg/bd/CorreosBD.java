/*
 * Keeps e-mail address strings in their own table. It can add an address, delete one by exact
 * value, count them, and return a cursor over all of them. The helper and connection fields are
 * static, so all instances share the helper that the last constructor created and the connection
 * that was last opened. Inserts and deletes open and close their own connection from
 * VentasDataSource.openHelper. getCorreos and nCorreos use the shared field through openOpenHelper
 * instead.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CorreosBD {
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public CorreosBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    public static final String CORREOS_TABLE_NAME="TECNEG_CORREOS";
    public static final String CREATE_CIUDADES_SCRIPT ="create table "+CORREOS_TABLE_NAME+"("
            +CorreosBD.ColumnCorreos.CORREO_ID+" integer primary key,"
            + ColumnCorreos.CORREO + " integer not null "+
            ");";

    public static class ColumnCorreos implements BaseColumns {
        private static final String CORREO_ID = "_id";
        private static final String CORREO="CORREO";
    }

    /*------------------------------------------------
    insertar datos a la BDD
    ---------------------------------------------------*/
    public void insertDatosCorreo(String correo){
        SQLiteDatabase database= VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnCorreos.CORREO,correo);
        database.insert(CORREOS_TABLE_NAME,null,values);
        database.close();
    }

    /*------------------------------------------------
    Obtener datos de la BDD
    ---------------------------------------------------*/
    public Cursor getCorreos(){
        // The connection is left open so that the returned cursor can still be read; the caller
        // closes the cursor and then calls closeOpenHelper.
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+CORREOS_TABLE_NAME,null);
        return cu;
    }
    /*------------------------------------------------
    Borrar correo de la BDD
    ---------------------------------------------------*/
    public int borrarCorreo(String c){
        SQLiteDatabase database= VentasDataSource.openHelper.getWritableDatabase();
        // Every row holding exactly this string is removed, and the number of deleted rows is
        // returned, 0 if there was no match.
        int num=database.delete(CORREOS_TABLE_NAME,ColumnCorreos.CORREO+"=?",new String[]{c});
        database.close();
        return num;
    }
    /*------------------------------------------------
    Obtener número de correos en la BDD
    ---------------------------------------------------*/
    public int nCorreos(){
        int num=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count("+ CorreosBD.ColumnCorreos.CORREO_ID +")as num from "+CORREOS_TABLE_NAME+" ",null);
        // A count query always yields one row, so on an empty table num is read as 0 rather than
        // left at its default.
        if(cu.moveToNext()){
            num=cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        closeOpenHelper();
        return num;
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
