/*
 * Creates and reads the TECNEG_TIPOS table. insertDatosTipo writes one row through
 * VentasDataSource's helper and closes that connection. getTipos opens this class's connection and
 * returns all rows, leaving the connection open for the cursor; closeOpenHelper closes it. The
 * constructor must run before getTipos, since it sets the static helper.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class TipoBD {

	public static final String TIPOS_TABLE_NAME = "TECNEG_TIPOS";

	public static final String CREATE_TIPOS_SCRIPT = "create table "
												+TIPOS_TABLE_NAME
												+"("
												+ColumnTipos._ID
												+" integer primary key,"
												+ColumnTipos.NOMBRE_TIPO
												+" text ,"
												+ColumnTipos.ES_NUEVO
												+" text not null"
												+");";

	/**
	 * Static, so each new TipoBD replaces the helper and connection shared by every instance.
	 */
	private static ManejadorBD openHelper;
	private static SQLiteDatabase database;

	public TipoBD(Context context){
		openHelper = new ManejadorBD(context);
	}

	/**
	 * Inserta un dato en la tabla_tipos
	 * @param id_tipo: id del tipo
	 * @param nombre: nombre 
	 */

	public static void insertDatosTipo(int id_tipo,String nombre){
		// Uses VentasDataSource's helper, so it runs without a TipoBD instance.
		SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ColumnTipos._ID,id_tipo);
		values.put(ColumnTipos.NOMBRE_TIPO, nombre);
		// Every type inserted here gets ES_NUEVO set to N.
		values.put(ColumnTipos.ES_NUEVO, "N");

		database.insert(TIPOS_TABLE_NAME, null, values);
		database.close();

	}

	public Cursor getTipos(){
		openOpenHelper();
		Cursor cu=database.rawQuery("select * from "+TIPOS_TABLE_NAME
										,null);
		return cu;
	}
	
	public void closeOpenHelper(){
		database.close();
	}

	public void openOpenHelper(){
		database = openHelper.getWritableDatabase();
	}

	public static class ColumnTipos implements BaseColumns{
		private static final String TIPO_ID = "_id";
		private static final String NOMBRE_TIPO = "NOMBRE_TIPO";
		private static final String ES_NUEVO = "ES_NUEVO";
	}

}
