/*
 * Records client ids with a date in a temporary-clients table and uses them against
 * TECNEG_CLIENTES. actualizarTemporales sets STATUS to 'T' on clients whose recorded date is
 * earlier than DatosTiempo.getDatePhone(). getClientesTemp returns the TECNEG_CLIENTES ids that
 * are also listed here.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.Calculos.DatosTiempo;

public class ClientesTemporalesDB {

    public static class ColumnClientesTemp implements BaseColumns {
        private static final String _ID = "_id";//id  cliente
        private static final String fecha = "FECHA";

    }


    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public static final String CLIENTES_TEMP_TABLE_NAME = "TECNEG_CLIENTES_TEMPORALES";
    public static final String CREATE_CLIENTES_SCRIPT = "create table " + CLIENTES_TEMP_TABLE_NAME + "(" +
            ColumnClientesTemp._ID + " integer primary key," +
            ColumnClientesTemp.fecha + " TIMESTAMP" +
            ");";

    public ClientesTemporalesDB(Context ctx) {
        openHelper = new ManejadorBD(ctx);

    }

    /**
     * Uses VentasDataSource.openHelper. Because id is the primary key, inserting the same client
     * twice fails and the second row is not added.
     */
    public void insertClienteTemporal(int id, String fecha) {

        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ColumnClientesTemp._ID, id);
        cv.put(ColumnClientesTemp.fecha, fecha);


        database.insert(CLIENTES_TEMP_TABLE_NAME, null, cv);
        database.close();


    }


    public Cursor getClientesTemp() {
        openOpenHelper();

        // The subquery keeps only ids still present in TECNEG_CLIENTES. The caller closes the
        // cursor and then calls closeOpenHelper.
        final Cursor cu = database.rawQuery("select _id from TECNEG_CLIENTES where _id in(select _id from TECNEG_CLIENTES_TEMPORALES) ", null);

        return cu;
    }


    public void actualizarTemporales() {
        openOpenHelper();

        // Compares the stored FECHA with the phone date built into the SQL, so both must use a
        // format whose ordering matches time order for the right clients to be marked.
        database.execSQL("update TECNEG_CLIENTES set STATUS='T' where _id in (select _id from TECNEG_CLIENTES_TEMPORALES where FECHA<'"+DatosTiempo.getDatePhone()+"')");
        closeOpenHelper();
    }

    public void closeOpenHelper() {
        database.close();
    }

    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }
}
