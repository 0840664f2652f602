/*
 * Keeps discount policies in TECNEG_POLITICAS_DESC, each row holding a caller-supplied id, a
 * NOMBRE, FECHA_I and FECHA_F stored from strings, and an EXCLUSIVA text. Writes open their own
 * database from VentasDataSource.openHelper and close it. Reads go through the static database
 * field set by openOpenHelper.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PoliticasDescBD {
    //Script de creación de la tabla POLITICAS_DESC
    public static final String CREATE_POLITICAS_SCRIPT="create table "+
            PoliticasDescBD.POLITICAS_DESC_TABLE_NAME+"("+
            ColumnPoliticasDesc.POLIC_PROM_ID +" integer primary key,"+
            ColumnPoliticasDesc.NOMBRE +" text not null,"+
            ColumnPoliticasDesc.FECHA_I +" TIMESTAMP ,"+
            ColumnPoliticasDesc.FECHA_F +" TIMESTAMP,"+
            ColumnPoliticasDesc.EXCLUSIVA +" text);";

    //Definición de la tabla POLITICAS_DESC
    public static final String POLITICAS_DESC_TABLE_NAME="TECNEG_POLITICAS_DESC";


    /**
     * Static, so the most recent constructor call decides which helper every instance reads
     * through.
     */
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public PoliticasDescBD(Context context){
        openHelper=new ManejadorBD(context);

    }

    /**
     * The caller supplies _id, so the row keeps that id rather than a generated one;
     * SQLiteDatabase.insert reports a clash with an existing id by returning -1 rather than
     * throwing.
     */
    public  static void  insertDatosPolitica(int id, String nombre,String fechai,String fechaf,String e){
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnPoliticasDesc.POLIC_PROM_ID, id);
        values.put(ColumnPoliticasDesc.NOMBRE, nombre);
        values.put(ColumnPoliticasDesc.FECHA_I, fechai);
        values.put(ColumnPoliticasDesc.FECHA_F, fechaf);
        values.put(ColumnPoliticasDesc.EXCLUSIVA,e);

        database.insert(POLITICAS_DESC_TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Every policy row and column, unfiltered; the connection stays open for the cursor until
     * closeOpenHelper is called.
     */
    public Cursor getDescPromArt(){
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+POLITICAS_DESC_TABLE_NAME,null);
        return cu;
    }
    /**
     * Counts rows with _id idP, which is concatenated into the SQL; a count of 1 gives true and 0
     * gives false.
     */
    public boolean  existePolitica(int idP){
        boolean r=false;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count("+ColumnPoliticasDesc.POLIC_PROM_ID+") as num"+
                                             " from "+POLITICAS_DESC_TABLE_NAME+
                                             " where "+ColumnPoliticasDesc.POLIC_PROM_ID+"="+idP,null);

        if(cu.moveToNext()){
            int numC=cu.getInt(cu.getColumnIndex("num"));
            if(numC>0){
                r=true;
            }else{
                r=false;
            }
        }
        cu.close();
        closeOpenHelper();
        return r;
    }


   /**
    * Rewrites NOMBRE, the two dates and EXCLUSIVA of the row with _id id; when no row matches,
    * nothing is inserted and no error is raised.
    */
   public void updatePolitica(int id,String nombre,String fi,String ff,String ex){
       SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
       ContentValues values = new ContentValues();
       values.put(ColumnPoliticasDesc.NOMBRE, nombre);
       values.put(ColumnPoliticasDesc.FECHA_I,fi);
       values.put(ColumnPoliticasDesc.FECHA_F, ff);
       values.put(ColumnPoliticasDesc.EXCLUSIVA, ex);
       database.update(POLITICAS_DESC_TABLE_NAME, values,ColumnPoliticasDesc.POLIC_PROM_ID +"="+id, null);
       database.close();

   }

   //Columnas de la tabla POLITICAS_DESC
    public static class ColumnPoliticasDesc implements BaseColumns{
        //Definición de las columnas de la tabla POLITICAS_DESC
        private static final String POLIC_PROM_ID ="_id",NOMBRE="NOMBRE",FECHA_I="FECHA_I",FECHA_F="FECHA_F";
        protected static final String EXCLUSIVA="EXCLUSIVA";

    }

    //Cierra la conexion a la base de datos
    public void closeOpenHelper() {
        // Closes the connection that the latest openOpenHelper stored in the static field.
        database.close();
    }

    //Abre la conexion a la base de datos
    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }
}
