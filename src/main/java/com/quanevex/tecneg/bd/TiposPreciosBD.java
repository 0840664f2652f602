package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * The helper and connection are static, so each new instance replaces the helper used by all of
 * them.
 */
public class TiposPreciosBD {

    public static final String LISTA_PRECIOS_TABLE_NAME = "TECNEG_LISTA_PRECIOS";

	private static ManejadorBD openHelper;

	private static SQLiteDatabase database;

	public static final String CREATE_LISTA_PRECIOS_SCRIPT = "create table "
												+LISTA_PRECIOS_TABLE_NAME
												+"("
												+ColumnListaPrecios.LISTA_PRECIOS_ID
												+" integer primary key,"
												+ColumnListaPrecios.NOMBRE
												+" text not null, "
												+ColumnListaPrecios.ORDEN_LISTA_PRECIO
												+" integer not null"
												+");";

	public TiposPreciosBD(Context context){
		openHelper = new ManejadorBD(context);
	}

	/**
	 * Ingresar los datos de una lista de precios a la base de datos
	 * @param id Id de la lista de precios.
	 * @param nombre Hace referencia al nombre que tiene la lista de precios
	 * @param orden Orden de la lista de precios
	 */
	public static void insertDatosTiposPrecios(int id,String nombre,int orden){
		// This uses VentasDataSource's helper, so it runs without an instance. The id is taken
		// from the caller, and insert does not overwrite an existing id; existeListaPrecios can
		// check for one first.
		SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ColumnListaPrecios.LISTA_PRECIOS_ID, id);
		values.put(ColumnListaPrecios.NOMBRE, nombre);
		values.put(ColumnListaPrecios.ORDEN_LISTA_PRECIO,orden);

		database.insert(LISTA_PRECIOS_TABLE_NAME, null, values);

		database.close();
	}

    /**
     * Verifica si existe una lista de precios o no.
     * @param idLista id de la lista de precios.
     * @return true-Existe / false-No existe
     */
    public boolean existeListaPrecios(int idLista){
        int num=0;

        openOpenHelper();

        Cursor cu = database.rawQuery("select count("+ColumnListaPrecios.LISTA_PRECIOS_ID+")as num from "+LISTA_PRECIOS_TABLE_NAME
                +" where "+ColumnListaPrecios.LISTA_PRECIOS_ID+"=?"
                ,new String[]{""+idLista});

        if(cu.moveToNext()){
            num=cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        // The connection is closed before the count is tested, so both results leave it closed.
        closeOpenHelper();
        if(num>0){
            return true;
        }
        else{
            return false;
        }
    }

	/**
	 * Obtiene todas las listas de precios que se encuentran en la base de datos
	 * @return regresa un cursor con todas las listas de precios guardadas en la base de datos
	 */
	public Cursor getListaPrecios(){
		// The connection stays open for the returned cursor, and the caller closes it.
		openOpenHelper();
		Cursor cu=database.rawQuery("select * from "+LISTA_PRECIOS_TABLE_NAME
										,null);
		return cu;
	}

	/**
	 * This is static and closes the shared connection no matter which instance opened it.
	 */
	public static void closeOpenHelper(){
		database.close();
	}

	public void openOpenHelper(){
		database = openHelper.getWritableDatabase();
	}

	public static class ColumnListaPrecios implements BaseColumns{
		private static final String LISTA_PRECIOS_ID = "_id";
		private static final String NOMBRE = "NOMBRE";
		private static final String ORDEN_LISTA_PRECIO = "ORDEN_LISTA_PRECIO";
	}

}
