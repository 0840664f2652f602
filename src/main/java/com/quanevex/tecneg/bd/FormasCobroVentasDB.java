/*
 * Holds the sale payment methods table TECNEG_FORMAS_COBRO_VENTAS, with a TIPO and a COBRAR_EXCESO
 * flag for each method, and answers yes/no questions about a method by filtering on those flags.
 * Unlike the classes beside it, its helper and connection are instance fields, so separate
 * instances do not share state. Each method opens a connection through ManejadorBD.open(). All of
 * them close it before returning except getFormas, whose cursor still needs it; closeDB closes it
 * afterwards.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FormasCobroVentasDB {
    
    public static final String FORMAS_COBRO_VENTAS_TABLE_NAME="TECNEG_FORMAS_COBRO_VENTAS";
    /**
     * NOMBRE_COBRO maps to the column NOMBRE_FORMA, the name ImportesCobroVentaDB uses when it
     * joins this table.
     */
    public static final String CREATE_FORMAS_COBRO_VENTAS_SCRIPT = "create table "+
            FORMAS_COBRO_VENTAS_TABLE_NAME+"("
            + ColumnFormasCobro.FORMA_ID + " integer primary key, "
            + ColumnFormasCobro.NOMBRE_COBRO + " text, "
            + ColumnFormasCobro.TIPO + " text not null, "
            + ColumnFormasCobro.COBRAR_EXCESO + " text not null  " 
            +") ;";
            
    private ManejadorBD dbms;
    private SQLiteDatabase database;
    
    public FormasCobroVentasDB(Context c){
        dbms = new ManejadorBD(c);
    }
    
    /**
     * Inserts with an id chosen by the caller and checks nothing first; existeFormaCV tests the
     * same key.
     */
    public void insertDatosFormas(int id, String nombre, String tipo, String exceso){
        database=dbms.open();
        ContentValues values = new ContentValues();
        values.put(ColumnFormasCobro.FORMA_ID, id);
        values.put(ColumnFormasCobro.NOMBRE_COBRO, nombre);
        values.put(ColumnFormasCobro.TIPO, tipo);
        values.put(ColumnFormasCobro.COBRAR_EXCESO, exceso);
        
        database.insert(FORMAS_COBRO_VENTAS_TABLE_NAME, null, values);
        database.close();
        
    }
    
    /**
     * Updates every column except _id for the given id; an unknown id changes nothing.
     */
    public void updateFormasCobroV(int id, String nombre, String tipo, String exceso){
        database=dbms.open();
        
        ContentValues values = new ContentValues();
        values.put(ColumnFormasCobro.NOMBRE_COBRO, nombre);
        values.put(ColumnFormasCobro.TIPO, tipo);
        values.put(ColumnFormasCobro.COBRAR_EXCESO, exceso);
        
        database.update(FORMAS_COBRO_VENTAS_TABLE_NAME, values, ColumnFormasCobro.FORMA_ID+"="+id, null);
        database.close();
    }
    
    public Cursor getFormas(){
        database=dbms.open();
        
        Cursor cu = database.rawQuery("select * from "+FORMAS_COBRO_VENTAS_TABLE_NAME, null);
        return cu;
    }
    
    /**
     * True only when the method exists and its COBRAR_EXCESO is exactly 'S'. Because the query
     * filters on the flag, finding any row is the answer, and any other value or a missing id
     * gives false.
     */
    public boolean cobrarExceso(int formaID){
        boolean exc=false;
        database=dbms.open();
        Cursor cu = database.rawQuery("select "+ ColumnFormasCobro.COBRAR_EXCESO+" from "+FORMAS_COBRO_VENTAS_TABLE_NAME+" where _id=? and COBRAR_EXCESO='S' ", 
                new String[]{""+formaID});
        
        if(cu.moveToNext()){
            exc=true;
        }else{
            exc=false;
        }
        cu.close();
        database.close();
        
        return exc;
    }
    
    /**
     * Same pattern on TIPO: true only when TIPO is 'R'. existeCredito in ImportesCobroVentaDB
     * applies the same 'R' test to the payments of an order.
     */
    public boolean isCredito(int idForma){
        boolean ext=false;
        
        database=dbms.open();
        
        Cursor cu= database.rawQuery("select "+ColumnFormasCobro.NOMBRE_COBRO+" from "+FORMAS_COBRO_VENTAS_TABLE_NAME+" where _id=? and "+ColumnFormasCobro.TIPO+"='R'", new String[]{""+idForma});
        
        if(cu.moveToNext()){
            ext=true;
        }else{
            ext=false;
        }
        
        cu.close();
        database.close();
        
        return ext;
    }
    
    /**
     * count() always yields one row, so moveToNext is true and the count alone decides.
     */
    public boolean existeFormaCV(int idFC){
        boolean exist=false;
        int numC=0;
        database = dbms.open();
        Cursor cu = database.rawQuery("select count("+ColumnFormasCobro.FORMA_ID+") as num from "+
                FORMAS_COBRO_VENTAS_TABLE_NAME+" where "+ColumnFormasCobro.FORMA_ID+"="+idFC, null);
        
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
    
    public static class ColumnFormasCobro implements BaseColumns {
        
        private static final String FORMA_ID="_id";
        private static final String NOMBRE_COBRO="NOMBRE_FORMA";
        private static final String TIPO = "TIPO";
        private static final String COBRAR_EXCESO ="COBRAR_EXCESO";
        
    }
    
    /**
     * Closes the connection that getFormas leaves open; call it once that cursor is closed.
     */
    public void closeDB(){
        database.close();
    }
    
}
