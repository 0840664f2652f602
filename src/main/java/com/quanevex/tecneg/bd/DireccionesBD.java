/*
 * Stores and reads client addresses in the TECNEG_DIRS_CLIENTES table of a SQLite database, whose
 * city column points at TECNEG_CIUDADES. The static insert and update methods take their
 * connection from VentasDataSource.openHelper. The remaining methods go through the static
 * openHelper set by the constructor and the shared static database field, which openOpenHelper
 * opens and closeOpenHelper closes. Because those fields are static, a DireccionesBD must be
 * constructed before getDireccion or any instance method runs, and each new instance replaces the
 * helper used by all the others. Each call opens a connection and closes it before returning.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DireccionesBD {

    public static final String DIRS_TABLE_NAME="TECNEG_DIRS_CLIENTES";
    /**
     * _id is declared integer primary key, so SQLite fills it with the next rowid when an insert
     * leaves it out, as insertDireccionNueva does.
     */
    public static final String CREATE_DIRS_CLIENTES_SCRIPT = "create table TECNEG_DIRS_CLIENTES("
            + ColumnDirecciones.DIRECCION_ID + " integer primary key,"
            + ColumnDirecciones.CALLE + " text not null,"
            + ColumnDirecciones.N_EXTERIOR + " text ,"
            + ColumnDirecciones.N_INTERIOR + " text ,"
            + ColumnDirecciones.COLONIA + " text,"
            + ColumnDirecciones.CP + " text ,"
            + ColumnDirecciones.ID_CIUDAD + " integer,"
            + "FOREIGN KEY(ID_CIUDAD) REFERENCES TECNEG_CIUDADES(_id)"
            +");";
    
    /**
     * Shared by every instance and by the static getDireccion; it is replaced each time the
     * constructor runs.
     */
    private static ManejadorBD openHelper;
    /**
     * Holds the connection between a call to openOpenHelper and the matching closeOpenHelper, so
     * methods that read it must open first.
     */
    private static SQLiteDatabase database;
    
    public DireccionesBD(Context context) {
        DireccionesBD.openHelper = new ManejadorBD(context);
    }
    
    public static class ColumnDirecciones implements BaseColumns{
        private static final String DIRECCION_ID = "_id";
        private static final String CALLE = "CALLE";
        private static final String N_EXTERIOR = "N_EXTERIOR";
        private static final String N_INTERIOR = "N_INTERIOR";
        private static final String COLONIA = "COLONIA";
        private static final String CP = "CP";
        private static final String ID_CIUDAD = "ID_CIUDAD";
        
    }
    
    /**
     * Inserts a row whose _id is supplied by the caller, unlike insertDireccionNueva, which lets
     * SQLite choose it.
     */
    public static void insertDatosDirecciones(int id, String calle, String ne, String ni, String colonia, String cp,
                                              int id_ciudad){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(ColumnDirecciones.DIRECCION_ID, id);
        values.put(ColumnDirecciones.CALLE, calle);
        values.put(ColumnDirecciones.N_EXTERIOR, ne);
        values.put(ColumnDirecciones.N_INTERIOR, ni);
        values.put(ColumnDirecciones.COLONIA, colonia);
        values.put(ColumnDirecciones.CP, cp);
        values.put(ColumnDirecciones.ID_CIUDAD, id_ciudad);
        
        database.insert(DIRS_TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Overwrites every column except _id in the row matching id; if no row matches, nothing
     * changes. The id is an int, so it is concatenated into the where clause without bind
     * arguments.
     */
    public static void updateDatosDirecciones(int id, String calle, String ne,String ni, String colonia, String cp,
                                              int id_ciudad){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(ColumnDirecciones.CALLE, calle);
        values.put(ColumnDirecciones.N_EXTERIOR, ne);
        values.put(ColumnDirecciones.N_INTERIOR, ni);
        values.put(ColumnDirecciones.COLONIA, colonia);
        values.put(ColumnDirecciones.CP, cp);
        values.put(ColumnDirecciones.ID_CIUDAD, id_ciudad);
        
        database.update(DIRS_TABLE_NAME, values, ColumnDirecciones.DIRECCION_ID+"="+id, null);
        database.close();
    }
    
    /**
     * Leaves _id out so SQLite assigns it, and returns the new row id from insert, which is -1 if
     * the insert fails.
     */
    public static long insertDireccionNueva(String calle, String numExt, String numInt, String colonia, String cp,
                                            int ciudadID){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(ColumnDirecciones.CALLE, calle);
        values.put(ColumnDirecciones.N_EXTERIOR, numExt);
        values.put(ColumnDirecciones.N_INTERIOR, numInt);
        values.put(ColumnDirecciones.COLONIA, colonia);
        values.put(ColumnDirecciones.CP, cp);
        values.put(ColumnDirecciones.ID_CIUDAD, ciudadID);
        
        long idr = database.insert(DIRS_TABLE_NAME, null, values);
        database.close();
        return idr;
    }
    
    /**
     * Renumbers an address by rewriting its primary key from oldId to newId; rows elsewhere that
     * hold oldId, such as TECNEG_CLIENTES.DIRECCION_ID, are not changed here.
     */
    public void updateDireccion(int oldId,int newId){
        openOpenHelper();
        ContentValues values= new ContentValues();
        
        values.put(ColumnDirecciones.DIRECCION_ID, newId);
        
        database.update(DIRS_TABLE_NAME, values, ColumnDirecciones.DIRECCION_ID+"="+oldId, null);
        
        closeOpenHelper();        
        
    }
    
    /**
     * Counts the rows with this _id; since _id is the primary key the count is 0 or 1, and the
     * result is true only when it is above zero.
     */
    public boolean existeDireccion(int idD){
        boolean ext=true;
        int num=0;
        
        openOpenHelper();
        
        // count() always returns exactly one row, so moveToFirst succeeds even for a missing id,
        // and num then reads 0.
        Cursor cu = database.rawQuery("select count(_id)as num from "+DIRS_TABLE_NAME+" where _id=?", new String[]{""+idD});
        
        if(cu.moveToFirst()){
            num = cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        
        closeOpenHelper();
        
        if(num>0){
            ext=true;
        }else{
            ext=false;
        }
        
        return ext;
    }
    
    
    public void eliminaDireccion(int idD){
        openOpenHelper();
        closeOpenHelper();
    }
    
    /**
     * Builds a one-line address for a client looked up by the client's _id in TECNEG_CLIENTES, not
     * by an address id. Left joins walk from client to address to city to state to country. For
     * example, the parts Calle 5, 12, B, Centro, city, state, country and 72000 give "Calle 5 #12
     * B , Centro city state country CP: 72000". Returns an empty string when no client has this
     * id. It is static, so it needs openHelper set by an earlier constructor call.
     */
    public static String getDireccion(int id){
        String direccion="";
        openOpenHelper();
        
        Cursor cu = database.rawQuery("select TECNEG_CLIENTES._id"
                +","+"CALLE,N_EXTERIOR,N_INTERIOR,COLONIA,\n" +
                "CP,NOMBRE_CIUDAD,NOMBRE_ESTADO,NOMBRE_PAIS from TECNEG_CLIENTES left join "+
                DireccionesBD.DIRS_TABLE_NAME+" \n" +
                "on TECNEG_CLIENTES.DIRECCION_ID="+DireccionesBD.DIRS_TABLE_NAME+"._id \n" +
                "left join TECNEG_CIUDADES ON "+DireccionesBD.DIRS_TABLE_NAME+".ID_CIUDAD=TECNEG_CIUDADES._id\n" +
                "left join TECNEG_ESTADOS on TECNEG_CIUDADES.ID_ESTADO=TECNEG_ESTADOS._id\n" +
                "left join TECNEG_PAISES on TECNEG_ESTADOS.ID_PAIS=TECNEG_PAISES._id\n" +
                "where TECNEG_CLIENTES._id=?"
                , new String[]{""+id});
        
        
        if (cu.moveToNext()){
            direccion = cu.getString(cu.getColumnIndex(DireccionesBD.ColumnDirecciones.CALLE));
            direccion += " #"+cu.getString(cu.getColumnIndex(DireccionesBD.ColumnDirecciones.N_EXTERIOR));
            direccion += " "+cu.getString(cu.getColumnIndex(DireccionesBD.ColumnDirecciones.N_INTERIOR));
            direccion += " , "+cu.getString(cu.getColumnIndex(DireccionesBD.ColumnDirecciones.COLONIA));
            
            direccion += " "+cu.getString(cu.getColumnIndex("NOMBRE_CIUDAD"));
            direccion += " "+cu.getString(cu.getColumnIndex("NOMBRE_ESTADO"));
            direccion += " "+cu.getString(cu.getColumnIndex("NOMBRE_PAIS"));
            direccion += " CP: "+cu.getString(cu.getColumnIndex(DireccionesBD.ColumnDirecciones.CP));
            
        }
        cu.close();
        
        closeOpenHelper();
        
        return direccion;
    }
     
    /**
     * True only when the first client found with this DIRECCION_ID has STATUS "AN"; another
     * status, or no client using the address, gives false.
     */
    public boolean esNuevo(int idDir){
        boolean es=true;
        
        openOpenHelper();
        
        Cursor cu = database.rawQuery("select STATUS from TECNEG_CLIENTES where DIRECCION_ID=?",
                    new String[]{""+idDir} );
        if(cu.moveToNext()){
            String estatus = cu.getString(cu.getColumnIndex("STATUS"));
            database.close();
            if("AN".equals(estatus)){
                es=true;
            }else{
                es=false;
            }
        }else{
            es=false;
            database.close();
        }
        cu.close();
        return es;
    }
    
    /**
     * Returns MAX(_id)+1 as the next id, e.g. ids 3, 7 and 9 give 10. An aggregate always yields
     * one row, so moveToFirst succeeds even on an empty table.
     */
    public int nextID(){
        int id=0;
        openOpenHelper();
        Cursor cursor =database.rawQuery("SELECT MAX(_id) AS MAX_ID FROM "+DIRS_TABLE_NAME,null);
        
        if(cursor.moveToFirst()){
            id=cursor.getInt(0)+1;
            
        }
        cursor.close();
        database.close();
        return id;
    }
    
    /**
     * Static so that getDireccion can use it; it closes whichever connection openOpenHelper stored
     * last.
     */
    public static void closeOpenHelper() {
        DireccionesBD.database.close();
    }

    public static void openOpenHelper() {
        DireccionesBD.database = DireccionesBD.openHelper.getWritableDatabase();
    }
}
