/*
 * Keeps zones in the TECNEG_ZONAS table, each with an id, a name and an ES_NUEVO flag. Zones are
 * inserted with their id supplied by the caller and are read back all at once as a Cursor.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ZonaBD {
    public static final String ZONAS_TABLE_NAME="TECNEG_ZONAS";
    public static final String CREATE_ZONAS_SCRIPT="create table "+ZONAS_TABLE_NAME+"("+ColumnZonas.ZONA_ID+" integer primary key" +
            ","+ColumnZonas.NOMBRE_ZONA+" text "+
            ","+ColumnZonas.ES_NUEVO+" text not null"+
            ");";
    /**
     * Static and shared by every ZonaBD, so constructing a new instance replaces the helper.
     */
    private static ManejadorBD openHelper=null;
    private static SQLiteDatabase database = null;

    public  ZonaBD(Context context)
    {
        openHelper = new ManejadorBD(context);

    }

    public static class ColumnZonas implements BaseColumns
    {
        private static final String ZONA_ID = "_id";
        private static final String NOMBRE_ZONA = "NOMBRE_ZONA";
        private static final String ES_NUEVO="ES_NUEVO";
    }

    /**
     * Static and uses VentasDataSource's helper. It stores the given id as the key and always sets
     * ES_NUEVO to "N". An id that already exists makes the insert fail, and the insert's result is
     * not returned.
     */
    public static void insertDatosZona(int id,String nombre)
    {
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(ColumnZonas.ZONA_ID,id);
        values.put(ColumnZonas.NOMBRE_ZONA,nombre);
        values.put(ColumnZonas.ES_NUEVO,"N");
        database.insert(ZONAS_TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Returns every zone. The database stays open so the cursor can be read, and closeOpenHelper
     * closes it afterwards.
     */
    public Cursor getZonas()
    {
        openOpenHelper();
        Cursor cu=  database.rawQuery("select * from "+ZONAS_TABLE_NAME, null);
        return cu;
    }

    public void closeOpenHelper()
    {
        database.close();
    }

    public void openOpenHelper()
    {
        database = openHelper.getWritableDatabase();
    }

}
