/*
 * Keeps one row per synchronized resource in a SQLite log table and stamps each write with the
 * current local time as text. The static insertLogSincronizacion updates or inserts by id through
 * another class's helper and closes its own connection. The instance methods go through
 * openOpenHelper, which stores the connection in a static field shared by every instance. The read
 * methods leave that connection open for the cursor they return, while updateRecurso and
 * existeRegistro close it themselves.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public  class LogSincronizacionBD {
    /**
     * Its constants are private, so only this outer class can build SQL with them; LOG_ID reuses
     * the "_id" name that BaseColumns declares.
     */
    public static class ColumnLogSincronizacion implements BaseColumns {
        private static final String LOG_ID = "_id";
        private static final String RECURSO = "RECURSO";
        private static final String ULTIMA_SINCRONIZACION = "ULTIMA_SINCRONIZACION";
        private static final String CONEXION = "CONEXION";
        private static final String DATOS = "DATOS";
        private static final String DESCRIPCION = "DESCRIPCION";
    }

    public static final String LOG_SINCRONIZACION_TABLE_NAME = "TECNEG_LOG_SINCRONIZACION";
    public static final String CREATE_LOG_SINCRONIZACION_SCRIPT = "create table " + LOG_SINCRONIZACION_TABLE_NAME + "("
            + ColumnLogSincronizacion.LOG_ID + " integer primary key,"
            + ColumnLogSincronizacion.RECURSO + " text not null ,"
            + ColumnLogSincronizacion.ULTIMA_SINCRONIZACION + " TIMESTAMP ,"
            + ColumnLogSincronizacion.CONEXION + " text ,"
            + ColumnLogSincronizacion.DATOS + " text ,"
            + ColumnLogSincronizacion.DESCRIPCION + " text " +
            ");";

    /**
     * Static, so each constructor call replaces the helper used by every instance of this class.
     */
    private static ManejadorBD openHelper;

    /**
     * Holds the connection from the most recent openOpenHelper call by any instance, so closing
     * through one instance closes it for all of them.
     */
    private static SQLiteDatabase database;

    public LogSincronizacionBD(Context context) {
        openHelper = new ManejadorBD(context);
    }

    /**
     * Closes the connection stored by the last openOpenHelper call.
     */
    public void closeOpenHelper() {
        database.close();
    }

    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }


    // Updates the entry with the given id if it exists, otherwise inserts it.
    public  static void insertLogSincronizacion(int id,String recurso, String conexion, String datos, String desc) {

        // Opens through VentasDataSource.openHelper instead of this class's helper, so no instance
        // is needed.
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The time is formatted once, so the update and insert paths store the same value; the
        // zero-padded 24-hour pattern makes these strings sort in time order.
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String current_f = df.format(cal.getTime());
        // The int id is concatenated into the SQL, so no bound arguments are needed; the row is
        // only used to choose between update and insert, and its content is never read.
        Cursor cu=database.rawQuery("select * from "+LOG_SINCRONIZACION_TABLE_NAME+" where "+
                ColumnLogSincronizacion.LOG_ID +" = "+id, null);
        if(cu.moveToFirst()){
            values.put(ColumnLogSincronizacion.RECURSO, recurso);
            values.put(ColumnLogSincronizacion.ULTIMA_SINCRONIZACION, current_f);
            values.put(ColumnLogSincronizacion.CONEXION, conexion);
            values.put(ColumnLogSincronizacion.DATOS, datos);
            values.put(ColumnLogSincronizacion.DESCRIPCION, desc);

            database.update(LOG_SINCRONIZACION_TABLE_NAME,values,ColumnLogSincronizacion.LOG_ID+"="+id,null);
        }
        else{
            // The id is written explicitly so the new row keeps the caller's key instead of one
            // SQLite assigns.
            values.put(ColumnLogSincronizacion.LOG_ID, id);
            values.put(ColumnLogSincronizacion.RECURSO, recurso);
            values.put(ColumnLogSincronizacion.ULTIMA_SINCRONIZACION, current_f);
            values.put(ColumnLogSincronizacion.CONEXION, conexion);
            values.put(ColumnLogSincronizacion.DATOS, datos);
            values.put(ColumnLogSincronizacion.DESCRIPCION, desc);
            database.insert(LOG_SINCRONIZACION_TABLE_NAME, null, values);
        }

        // The cursor is closed before the connection it reads from.
        cu.close();
        database.close();
    }

    /**
     * Matches the stored text exactly, so fecha must use the same yyyy/MM/dd HH:mm:ss pattern,
     * down to the second, to match any row. The connection stays open so the cursor can still be
     * read; the caller closes the cursor and then calls closeOpenHelper.
     */
    public Cursor getRecursos(String fecha) {
        openOpenHelper();

        Cursor cu=database.rawQuery("select * from "+LOG_SINCRONIZACION_TABLE_NAME+" where "+
                ColumnLogSincronizacion.ULTIMA_SINCRONIZACION +"=? " ,new String[]{ fecha});
        return cu;
    }

    public Cursor getRecurso(int recurso_id){
        openOpenHelper();

        Cursor cu=database.rawQuery("select * from "+LOG_SINCRONIZACION_TABLE_NAME+" where "+
                ColumnLogSincronizacion.LOG_ID +" = "+recurso_id, null);
        return cu;
    }

    /**
     * Only rewrites an existing row and refreshes its timestamp; if no row has recurso_id, update
     * affects zero rows and, unlike insertLogSincronizacion, nothing is inserted.
     */
    public void updateRecurso(int recurso_id,String recurso, String conexion, String datos, String desc){
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String current_f = df.format(cal.getTime());
        openOpenHelper();
        ContentValues values = new ContentValues();

        values.put(ColumnLogSincronizacion.RECURSO, recurso);
        values.put(ColumnLogSincronizacion.ULTIMA_SINCRONIZACION, current_f);
        values.put(ColumnLogSincronizacion.CONEXION, conexion);
        values.put(ColumnLogSincronizacion.DATOS, datos);
        values.put(ColumnLogSincronizacion.DESCRIPCION, desc);
        database.update(LOG_SINCRONIZACION_TABLE_NAME,values,ColumnLogSincronizacion.LOG_ID+"="+recurso_id,null);
        closeOpenHelper();
    }

    /**
     * Because _id is the primary key, the count is 0 or 1, so the result tells whether that id is
     * present; the cursor and the connection are both closed before returning.
     */
    public boolean existeRegistro(int log_id) {
        int num=0;
        openOpenHelper();

        Cursor cu=database.rawQuery("select count("+ ColumnLogSincronizacion.LOG_ID +")as NUM from "
                + LOG_SINCRONIZACION_TABLE_NAME + " where "+ ColumnLogSincronizacion.LOG_ID +"=?" ,
                new String[]{""+log_id});

        if(cu.moveToFirst()){
            num=cu.getInt(cu.getColumnIndex("NUM"));
        }
        cu.close();
        closeOpenHelper();
        return (num > 0);
    }
}
