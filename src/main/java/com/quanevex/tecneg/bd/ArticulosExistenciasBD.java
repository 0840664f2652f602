/*
 * Stores stock figures per article (committed, to supply, to receive, available) with a last-sync
 * timestamp in one SQLite table, always looking rows up by the ARTICULO column rather than by _id.
 * Insert does not check for an existing row, so existenDatosExistencia lets a caller choose
 * between insertExistenciasArticulos and updateExistenciasArticulo. All methods share the static
 * openHelper and database: each call reopens the connection, and every method except
 * getExistencias closes it before returning.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class ArticulosExistenciasBD {


    /**
     * The column constants are private, so only the enclosing class can use them to build its SQL.
     */
    public static class ColumnArticulosExistencias implements BaseColumns {
        private static final String ARTICULOS_EXISTENCIAS_ID = "_id";
        private static final String ARTICULO = "ARTICULO";//id  artculo
        private static final String COMPROMETIDAS = "COMPROMETIDAS";
        private static final String POR_SURTIR = "POR_SURTIR";
        private static final String POR_RECIBIR = "POR_RECIBIR";
        private static final String DISPONIBLES = "DISPONIBLES";
        private static final String ULTIMA_SINCRONIZACION = "ULTIMA_SINCRONIZACION";

    }



    /**
     * Both fields are static and shared by every instance; each constructor call replaces
     * openHelper, so all instances use the helper built last.
     */
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public static final String ARTICULOS_EXISTENCIAS_TABLE_NAME = "TECNEG_ARTICULOS_EXISTENCIAS";
    /**
     * _id is an integer primary key and is never put by insert, so SQLite assigns it.
     * ULTIMA_SINCRONIZACION receives whatever String the caller passes.
     */
    public static final String CREATE_ARTICULOS_EXISTENCIAS_SCRIPT = "create table " + ARTICULOS_EXISTENCIAS_TABLE_NAME + "(" +
            ColumnArticulosExistencias.ARTICULOS_EXISTENCIAS_ID + " integer primary key," +
            ColumnArticulosExistencias.ARTICULO + " integer not null ," +
            ColumnArticulosExistencias.COMPROMETIDAS + " real ," +
            ColumnArticulosExistencias.POR_SURTIR + " real ," +
            ColumnArticulosExistencias.POR_RECIBIR + " real ," +
            ColumnArticulosExistencias.DISPONIBLES + " real ," +
            ColumnArticulosExistencias.ULTIMA_SINCRONIZACION + " TIMESTAMP ," +
            "FOREIGN KEY(" + ColumnArticulosExistencias.ARTICULO + ") REFERENCES TECNEG_ARTICULOS(_id)" +
            ");";
    public ArticulosExistenciasBD(Context ctx) {
        openHelper = new ManejadorBD(ctx);
    }



    /**
     * Adds a new row even if one already exists for this article, which would give the article two
     * rows.
     */
    public void insertExistenciasArticulos(int idArculo, double comprometida, double surtir, double recibir, double disponible, String TS) {
        openOpenHelper();

        Log.i("INSERTANDO", "comprometida" + comprometida + "surtir" + surtir + " recibir" + recibir + " desponible" + disponible + " fecha" + TS);

        ContentValues cv = new ContentValues();

        cv.put(ColumnArticulosExistencias.ARTICULO, idArculo);
        cv.put(ColumnArticulosExistencias.COMPROMETIDAS, comprometida);
        cv.put(ColumnArticulosExistencias.POR_SURTIR, surtir);
        cv.put(ColumnArticulosExistencias.POR_RECIBIR, recibir);
        cv.put(ColumnArticulosExistencias.DISPONIBLES, disponible);
        cv.put(ColumnArticulosExistencias.ULTIMA_SINCRONIZACION, TS);


        database.insert(ARTICULOS_EXISTENCIAS_TABLE_NAME, null, cv);
        // The connection is closed right after the single insert, so the next call must reopen it.
        database.close();


    }

    /**
     * Counts the rows for the article and returns true when the count is above zero; for example,
     * two rows for article 5 give a count of 2 and return true.
     */
    public boolean existenDatosExistencia(int idArculo) {
        boolean respuesta = false;
        int id = 0;
        database = openHelper.getWritableDatabase();

        final Cursor cu = database.rawQuery("select count("
                + ColumnArticulosExistencias.ARTICULOS_EXISTENCIAS_ID + ") as id from " + ArticulosExistenciasBD.ARTICULOS_EXISTENCIAS_TABLE_NAME +
                " where " + ArticulosExistenciasBD.ColumnArticulosExistencias.ARTICULO + "=?", new String[]{idArculo + ""});
        // count() always returns one row, which is 0 when nothing matches, so the result is false
        // in that case.
        if (cu.moveToNext()) {
            id = cu.getInt(cu.getColumnIndex("id"));
        }
        if (id > 0)
            respuesta = true;
        else respuesta = false;
        cu.close();
        database.close();
        return respuesta;

    }

    /**
     * Returns the timestamp from the first row found for the article, or null when there is no row
     * or the stored value is NULL.
     */
    public String getUltimaSincronizacion(int idArculo) {
        String respuesta = null;

        database = openHelper.getWritableDatabase();

        final Cursor cu = database.rawQuery("select (" + ColumnArticulosExistencias.ULTIMA_SINCRONIZACION + ") as fecha from " + ArticulosExistenciasBD.ARTICULOS_EXISTENCIAS_TABLE_NAME +
                " where " + ArticulosExistenciasBD.ColumnArticulosExistencias.ARTICULO + "=?", new String[]{idArculo + ""});
        if (cu.moveToNext()) {
            respuesta = cu.getString(cu.getColumnIndex("fecha"));

        }
        cu.close();
        database.close();
        return respuesta;

    }

    /**
     * Returns an open cursor with every column for the article. The caller must close the cursor
     * and then call closeOpenHelper, because the shared database is left open here.
     */
    public Cursor getExistencias(int idArculo) {
        database = openHelper.getWritableDatabase();

        final Cursor cu = database.rawQuery("select *  from " + ArticulosExistenciasBD.ARTICULOS_EXISTENCIAS_TABLE_NAME +
                " where " + ArticulosExistenciasBD.ColumnArticulosExistencias.ARTICULO + "=?", new String[]{idArculo + ""});
        return cu;

    }

    /**
     * Overwrites the four quantities and the timestamp on every row for the article and leaves
     * ARTICULO unchanged. The article id is an int, so joining it into the where clause yields
     * only digits.
     */
    public void updateExistenciasArticulo(int idArculo, double comprometida, double surtir, double recibir, double disponible, String TS) {
        openOpenHelper();

        ContentValues cv = new ContentValues();
        Log.i("ACTUALIZANDO", "comprometida" + comprometida + "surtir" + surtir + " recibir" + recibir + " desponible" + disponible + " fecha" + TS + " articulo" + idArculo);
        cv.put(ColumnArticulosExistencias.COMPROMETIDAS, comprometida);
        cv.put(ColumnArticulosExistencias.POR_SURTIR, surtir);
        cv.put(ColumnArticulosExistencias.POR_RECIBIR, recibir);
        cv.put(ColumnArticulosExistencias.DISPONIBLES, disponible);
        cv.put(ColumnArticulosExistencias.ULTIMA_SINCRONIZACION, TS);

        database.update(ARTICULOS_EXISTENCIAS_TABLE_NAME, cv, ColumnArticulosExistencias.ARTICULO + "=" + idArculo, null);
        // This line is logged whatever the number of rows changed, including zero.
        Log.i("ACTUALIZANDO", "SE ACTUALIZO CORRECTAMENTE");
        closeOpenHelper();

    }



    /**
     * Closes the shared static database, so a prior open call is required.
     */
    public void closeOpenHelper() {
        database.close();
    }

    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }
}
