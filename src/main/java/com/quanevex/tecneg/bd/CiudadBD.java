/*
 * Keeps cities, each tied to a state id, in one table. Rows are inserted through
 * VentasDataSource.openHelper and read back one state at a time, sorted by name. getCiudades
 * leaves the shared connection open for its cursor until closeOpenHelper is called.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CiudadBD {

    public static class ColumnCiudades implements BaseColumns {
        private static final String CIUDAD_ID = "_id";
        private static final String ESTADO = "ID_ESTADO";
        private static final String NOMBRE_CIUDAD = "NOMBRE_CIUDAD";
        private static final String ES_NUEVO = "ES_NUEVO";
    }
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;
    public static final String CIUDADES_TABLE_NAME = "TECNEG_CIUDADES";
    /**
     * ES_NUEVO is not null, and insertDatosCiudad always fills it with "N".
     */
    public static final String CREATE_CIUDADES_SCRIPT = "create table "+CIUDADES_TABLE_NAME+"("+
            ColumnCiudades.CIUDAD_ID+" integer primary key,"+
            ColumnCiudades.ESTADO+" integer not null ,"+
            ColumnCiudades.NOMBRE_CIUDAD+" text ," +
            ColumnCiudades.ES_NUEVO+" text not null,"+
            "FOREIGN KEY("+ColumnCiudades.ESTADO+") REFERENCES TECNEG_ESTADOS(_id)"+
            ");";

    public CiudadBD(Context ctx) {
        openHelper = new ManejadorBD(ctx);

    }

    /**
     * Static, so it uses VentasDataSource.openHelper instead of this class's helper. Its local
     * database variable hides the static field. The caller's id becomes _id, so reusing an id
     * makes the insert fail and the row is not added.
     */
    public static void insertDatosCiudad(int id,String nombre,int idEstado) {

        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ColumnCiudades.CIUDAD_ID, id);
        cv.put(ColumnCiudades.NOMBRE_CIUDAD, nombre);
        cv.put(ColumnCiudades.ESTADO,idEstado);
        cv.put(ColumnCiudades.ES_NUEVO, "N");
        database.insert(CIUDADES_TABLE_NAME, null, cv);
        database.close();

    }
    /**
     * The cursor is sorted by NOMBRE_CIUDAD ascending. The caller closes the cursor and then calls
     * closeOpenHelper.
     */
    public Cursor getCiudades(int estado){
        openOpenHelper();

        final Cursor cu = database.rawQuery("select * from " + CIUDADES_TABLE_NAME +
                " where "+ColumnCiudades.ESTADO+"=? order by "+ColumnCiudades.NOMBRE_CIUDAD+" asc",new String[]{estado+""});
        return cu;
    }


    public void closeOpenHelper() {
        database.close();
    }

    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }
}
