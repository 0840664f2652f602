/*
 * Keeps the payment methods table TECNEG_FORMAS_COBRO and upserts rows into it:
 * insertDatosFormasCbro asks existeForma whether the id exists and then either calls
 * updateFormaCobro or inserts a new row. The insert goes through VentasDataSource.openHelper. The
 * existence check, the update and getFormasCobro use the static openHelper set by the constructor,
 * so an instance must be built before the static methods run. Each upsert prints its progress to
 * standard output.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FormasCobroDB {
    
    public static final String FORMAS_COBRO_TABLE_NAME="TECNEG_FORMAS_COBRO";
    public static final String CREATE_FORMAS_COBRO_SCRIPT = "create table TECNEG_FORMAS_COBRO("
            + ColumnFormasCobro.FORMA_ID + " integer primary key,"
            + ColumnFormasCobro.NOMBRE_COBRO + " text,"
            + ColumnFormasCobro.MANEJO_REF + " text,"
            + ColumnFormasCobro.REF_OBLIGATORIA + " text,"
            + ColumnFormasCobro.NUM_CTA_REQ + " text  "
            +") ;";
    
    /**
     * Static, so every instance and the static methods share the helper that the last constructor
     * call created.
     */
    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;
    
    public FormasCobroDB(Context context) {
        FormasCobroDB.openHelper = new ManejadorBD(context);
    }
    
    public static class ColumnFormasCobro implements BaseColumns {
        
        private static final String FORMA_ID="_id";
        private static final String NOMBRE_COBRO="NOMBRE_COBRO";
        private static final String MANEJO_REF = "MANEJO_REF";
        private static final String REF_OBLIGATORIA = "REF_OBLIGATORIA";
        private static final String NUM_CTA_REQ = "NUM_CTA_REQ";
    }

    /**
     * Upsert keyed by id: when the id exists its row gets the new values, otherwise a row is
     * inserted with that id, so two calls with the same id leave one row.
     */
    public static void insertDatosFormasCbro(int id, String nombre, String mr, String ro, String nqr) {
        System.out.println("FormasCobroDB::insertDatosFormasCbro()");
        System.out.println("Forma de cobro recibida "+nombre);
        if (existeForma(id)){
            System.out.println("Ya existe el registro de forma de cobro: "+nombre + " -> procedendendo a actualizar");
            updateFormaCobro (id,nombre,mr,ro,nqr);
        }else {
            System.out.println("No existe el registro de forma de cobro: "+nombre + " -> procedendendo a insertar");
            SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(ColumnFormasCobro.FORMA_ID, id);
            values.put(ColumnFormasCobro.NOMBRE_COBRO, nombre);
            values.put(ColumnFormasCobro.MANEJO_REF, mr);
            values.put(ColumnFormasCobro.REF_OBLIGATORIA, ro);
            values.put(ColumnFormasCobro.NUM_CTA_REQ, nqr);

            database.insert(FORMAS_COBRO_TABLE_NAME, null, values);
            database.close();
        }
    }

    /**
     * Replaces every column except _id in the row with this id; if no row matches, nothing
     * changes. It writes to the static database field that getFormasCobro also uses.
     */
    public static void updateFormaCobro(int id, String nombre, String mr, String ro, String nqr){
        database=openHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(ColumnFormasCobro.NOMBRE_COBRO, nombre);
        values.put(ColumnFormasCobro.MANEJO_REF, mr);
        values.put(ColumnFormasCobro.REF_OBLIGATORIA, ro);
        values.put(ColumnFormasCobro.NUM_CTA_REQ, nqr);
        
        database.update(FORMAS_COBRO_TABLE_NAME, values, ColumnFormasCobro.FORMA_ID+"="+id, null);
        database.close();
    }
    
    /**
     * count() returns one row even for a missing id, so moveToNext is true and numC decides; _id
     * is the primary key, so numC is 0 or 1.
     */
    public static boolean existeForma(int idFC){
        boolean exist=false;
        int numC=0;
        database=openHelper.getWritableDatabase();
        Cursor cu = database.rawQuery("select count("+ColumnFormasCobro.FORMA_ID+") as num from "+
                FORMAS_COBRO_TABLE_NAME+" where "+ColumnFormasCobro.FORMA_ID+"="+idFC, null);
        
        if(cu.moveToNext()){
            numC=cu.getInt(cu.getColumnIndex("num"));
            
            if(numC>0){
                exist=true;
            }else{
                exist=false;
            }
        }
        cu.close();
        database.close();
        return exist;
    }
    
    /**
     * Returns every payment method; the connection stays open for the cursor and is closed
     * afterwards with closeOpenHelper.
     */
    public Cursor getFormasCobro(){
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from "+
                FORMAS_COBRO_TABLE_NAME, null);
        
        return cu;
    }
    
    public void closeOpenHelper() {
        FormasCobroDB.database.close();
    }

    public void openOpenHelper() {
        FormasCobroDB.database = FormasCobroDB.openHelper.getWritableDatabase();
    }
}
