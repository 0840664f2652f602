/*
 * Stores amounts in TECNEG_PRE_ABONO, each row linking a DOCTO_SALDO id that references
 * TECNEG_SALDOS and a COBRO id that references TECNEG_COBROS to an ABONO amount. Rows are added
 * one at a time, changed only in their amount, and removed all together. Writes use
 * VentasDataSource.openHelper, while getAbonos reads through the static connection.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PreAbonoBD {

    //Script de creación de la tabla PRE_ABONO
    public static final String CREATE_PRE_ABONO_SCRIPT="create table "+
                                PreAbonoBD.PRE_ABONO_TABLE_NAME+"("+
                                ColumnPreAbono.PRE_ABONO_ID +" integer primary key,"+
                                ColumnPreAbono.DOCTO +" integer  ,"+
                                ColumnPreAbono.COBRO +" integer  ,"+
                                ColumnPreAbono.ABONO +" real ,"+
                                "FOREIGN KEY("+ColumnPreAbono.COBRO +") REFERENCES TECNEG_COBROS(_id)"+
                                "FOREIGN KEY("+ColumnPreAbono.DOCTO +") REFERENCES TECNEG_SALDOS(_id)"+
                                ");";

    //Definición de la tabla PRE_ABONO
    public static final String PRE_ABONO_TABLE_NAME="TECNEG_PRE_ABONO";

    private static ManejadorBD openHelper;
    private static SQLiteDatabase database;

    public PreAbonoBD(Context context){
        openHelper=new ManejadorBD(context);
    }

    /**
     * _id is left out, so SQLite assigns the rowid. Nothing checks for an existing row with the
     * same document and cobro, so repeated calls add separate rows.
     */
    public void insertPreAbono(int idDoc,int idCobro,double abono){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(ColumnPreAbono.DOCTO,idDoc);
        values.put(ColumnPreAbono.COBRO,idCobro);
        values.put(ColumnPreAbono.ABONO,abono);

        database.insert(PRE_ABONO_TABLE_NAME,null,values);
        database.close();
    }

    /**
     * All rows, unfiltered; the static connection stays open for the cursor until closeOpenHelper
     * is called.
     */
    public Cursor getAbonos(){
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+PRE_ABONO_TABLE_NAME,null);
        return cu;
    }

    /**
     * Empties the whole table in one statement, whatever documents or cobros the rows belong to.
     */
    public void deletePres(){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        database.execSQL("delete from "+PRE_ABONO_TABLE_NAME);
        database.close();

    }


    /**
     * Changes only ABONO of row idPre; DOCTO_SALDO and COBRO keep their values, and an id with no
     * row changes nothing.
     */
    public void updatePreAbono(int idPre,double ab){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(ColumnPreAbono.ABONO,ab);
        database.update(PRE_ABONO_TABLE_NAME,values,ColumnPreAbono.PRE_ABONO_ID +"="+idPre,null);
        database.close();

    }

    //Definicion de las columnas de la tabla PRE_ABONO
    public static class ColumnPreAbono implements BaseColumns {

        private static final String PRE_ABONO_ID = "_id", DOCTO ="DOCTO_SALDO", COBRO ="COBRO", ABONO ="ABONO";

    }

    //Cierra la conexion a la base de datos
    public void closeOpenHelper() {
        database.close();
    }

    //Abre la conexion a la base de datos
    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }

}
