/*
 * Stores reasons as id and description pairs in TECNEG_MOTIVOS, whose create script onCreate runs.
 * Inserts go through a separate helper and close at once, while getMotivos opens the connection
 * held in a static field shared by all instances.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public  class MotivosBD  {
    public static class ColumnMotivos implements BaseColumns {
        private static final String MOTIVO_ID = "_id";
        private static final String DESCRIPCION = "DESCRIPCION_MOTIVO";

    }

    public static final String MOTIVOS_TABLE_NAME = "TECNEG_MOTIVOS";
    public static final String CREATE_MOTIVOS_SCRIPT = "create table " + MOTIVOS_TABLE_NAME
            + "("
            + ColumnMotivos.MOTIVO_ID + " integer primary key,"
            + ColumnMotivos.DESCRIPCION + " text not null"
            + ");";



    private static SQLiteDatabase database;
    private static ManejadorBD openHelper;

    public MotivosBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    /**
     * The caller's id becomes the primary key, so for an id that already exists
     * SQLiteDatabase.insert reports a conflict and returns -1, and that result is not checked
     * here.
     */
    public static void insertDatosMotivo(int motivoId, String motivo)
    {
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ColumnMotivos.MOTIVO_ID,motivoId);
        values.put(ColumnMotivos.DESCRIPCION, motivo);

        database.insert(MOTIVOS_TABLE_NAME, null, values);

        database.close();
    }

    /**
     * Sorted by description text; the connection stays open for the cursor until closeOpenHelper
     * is called.
     */
    public   Cursor getMotivos()
    {
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+MOTIVOS_TABLE_NAME
                +" order by "+ColumnMotivos.DESCRIPCION,null);
        return cu;
    }

    public void closeOpenHelper() {
        database.close();
    }

    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }
}
