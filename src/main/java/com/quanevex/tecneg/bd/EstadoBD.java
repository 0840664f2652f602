/*
 * Keeps the states table TECNEG_ESTADOS, in which each state points at a country in TECNEG_PAISES.
 * Rows are inserted through VentasDataSource.openHelper, while getEstados reads through the static
 * helper set by the constructor. getEstados leaves the connection open because the returned cursor
 * still needs it, so the caller closes the cursor and then calls closeOpenHelper.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EstadoBD {
    
    public static final String ESTADOS_TABLE_NAME="TECNEG_ESTADOS";
    /**
     * The foreign key names ID_PAIS, which is the value of ColumnEstados.PAIS.
     */
    public static final String CREATE_ESTADOS_SCRIPT = "create table TECNEG_ESTADOS("
            + ColumnEstados.ESTADO_ID + " integer primary key,"
            + ColumnEstados.PAIS + " integer not null,"
            + ColumnEstados.NOMBRE_ESTADO + " text ,"
            + ColumnEstados.ES_NUEVO + " text not null,"
            + "FOREIGN KEY(ID_PAIS) REFERENCES TECNEG_PAISES(_id)"
            +");";
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public EstadoBD(Context context) {
        EstadoBD.openHelper = new ManejadorBD(context);
    }

    public static class ColumnEstados implements BaseColumns {
        
        private static final String ESTADO_ID="_id";
        private static final String NOMBRE_ESTADO="NOMBRE_ESTADO";
        private static final String PAIS="ID_PAIS";
        private static final String ES_NUEVO="ES_NUEVO";
        
    }
    
    /**
     * Every state inserted this way is stored with ES_NUEVO set to "N", whatever the caller
     * passes.
     */
    public static void insertDatosEstado(int id, String nombre, int pais){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(ColumnEstados.ESTADO_ID, id);
        values.put(ColumnEstados.NOMBRE_ESTADO, nombre);
        values.put(ColumnEstados.PAIS, pais);
        values.put(ColumnEstados.ES_NUEVO, "N");//fijo en N
        
        database.insert(ESTADOS_TABLE_NAME, null, values);
        database.close();
    }
    
    /**
     * Returns the states of one country sorted by name; the shared connection stays open for as
     * long as the cursor is in use.
     */
    public Cursor getEstados(int pais){
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from "+ESTADOS_TABLE_NAME+" where ID_PAIS=? order by "+EstadoBD.ColumnEstados.NOMBRE_ESTADO, new String[]{""+pais});
        
        return cu;
    }
    
    public void closeOpenHelper() {
        EstadoBD.database.close();
    }

    public void openOpenHelper() {
        EstadoBD.database = EstadoBD.openHelper.getWritableDatabase();
    }
    
}
