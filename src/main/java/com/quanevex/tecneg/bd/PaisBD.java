/*
 * Holds countries in TECNEG_PAISES and provides the create script that onCreate runs. The static
 * insertDatosPais writes through a separate helper and closes at once, while getPaises reads
 * through the connection held in static fields that every instance shares.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public  class PaisBD {
    public static final String PAISES_TABLE_NAME = "TECNEG_PAISES";
    /**
     * ColumnPaises is declared further down, but its constants are compile-time string literals,
     * so this script can use them here.
     */
    public static final String CREATE_PAISES_SCRIPT = "create table " + PAISES_TABLE_NAME
            + "("
            + ColumnPaises.PAIS_ID + " integer primary key,"
            + ColumnPaises.NOMBRE_PAIS + " text ,"
            + ColumnPaises.ES_NUEVO + " text not null"
            + ");";

    private static SQLiteDatabase database;

    private static ManejadorBD openHelper;

    /**
     * Creates a new PaisBD obj.
     *
     * @param context context used to open the database.
     */
    public PaisBD(final Context context) {
        openHelper = new ManejadorBD(context);
    }



    public static void insertDatosPais(int paisId, String nombre)
    {
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ColumnPaises.PAIS_ID,paisId);
        values.put(ColumnPaises.NOMBRE_PAIS, nombre);
        // ES_NUEVO is declared not null, so this insert must supply it; rows written here get "N".
        values.put(ColumnPaises.ES_NUEVO, "N");

        database.insert(PAISES_TABLE_NAME, null, values);

        database.close();
    }



    /**
     * There is no order by, so rows come back in whatever order SQLite returns; the connection
     * stays open for the cursor until closeOpenHelper is called.
     */
    public   Cursor getPaises()
    {
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+PAISES_TABLE_NAME,null);
        return cu;
    }



    public void closeOpenHelper() {
        database.close();
    }

    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }

        public static class ColumnPaises implements BaseColumns {
        private static final String PAIS_ID = "_id";
        private static final String NOMBRE_PAIS = "NOMBRE_PAIS";
        private static final String ES_NUEVO = "ES_NUEVO";
    }

}
