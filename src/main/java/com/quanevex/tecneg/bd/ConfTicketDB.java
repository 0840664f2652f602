/*
 * Stores the ticket printing settings (format, maximum length, title and printer) in a table that
 * is treated as a single record, and reads them back. Each method opens the database through this
 * instance's ManejadorBD, runs one insert, update or query, and closes the database before it
 * returns. The updates change every row, and the getters read only the first row a query returns.
 * The updates change nothing until insertDatosTicket has created a row.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ConfTicketDB{
	private ManejadorBD dbms;
	private SQLiteDatabase database;

	public ConfTicketDB(Context context) {
		dbms = new ManejadorBD(context);
	}

	public static final String TICKET_TABLE_NAME="TECNEG_TICKET";
	/**
	 * IMPRESORA and TITULO may be null, but FORMATO_TICKET and TICKET_MAXLONG are not null, so
	 * every insert must supply both of them.
	 */
	public static final String CREATE_TICKET_SCRIPT = "create table "+TICKET_TABLE_NAME+"("+ConfTicketDB.ColumnTicket.TICKET_ID+" integer primary key," +
			ConfTicketDB.ColumnTicket.IMPRESORA+" text ,"+
			ConfTicketDB.ColumnTicket.FORMATO_TICKET + " text not null," +
			ConfTicketDB.ColumnTicket.TICKET_MAXLONG + " integer not null,"+
			ConfTicketDB.ColumnTicket.TITULO + " text "+
			");";


	public static class ColumnTicket implements BaseColumns{
		private static final String TICKET_ID="_id";
		private static final String IMPRESORA="IMPRESORA";
		private static final String FORMATO_TICKET="FORMATO_TICKET";
		private static final String TICKET_MAXLONG="TICKET_MAXLONG";
		private static final String TITULO="TITULO";
	}

	public void insertDatosTicket(String formato, int maxlong, String titulo){
		database=dbms.open();
		ContentValues values = new ContentValues();
		values.put(ColumnTicket.FORMATO_TICKET,formato);
		values.put(ColumnTicket.TICKET_MAXLONG,maxlong);
		values.put(ColumnTicket.TITULO,titulo);
		// The printer column is not set here, so a new row starts with a null printer until
		// updateImpresora fills it in.
		database.insert(TICKET_TABLE_NAME,null,values);
		database.close();
	}

	public String getFormato(){
		database=dbms.open();
		String formato=null;
		Cursor cu=database.rawQuery("select "+ColumnTicket.FORMATO_TICKET+" as F from "+TICKET_TABLE_NAME,null);
		if(cu.moveToNext()){
			formato=cu.getString(cu.getColumnIndex("F"));
		}
		cu.close();
		database.close();
		return formato;
	}

	public int getMaxlong(){
		database=dbms.open();
		// This default of 32 is returned when the table has no row yet.
		int maxlong=32;
		Cursor cu=database.rawQuery("select "+ColumnTicket.TICKET_MAXLONG +" from "+TICKET_TABLE_NAME,null);
		if(cu.moveToNext()){
			maxlong=cu.getInt(cu.getColumnIndex(ColumnTicket.TICKET_MAXLONG));
		}
		cu.close();
		database.close();
		return maxlong;
	}

	public void updateFormato(String f, int m,String t){
		database=dbms.open();
		ContentValues values = new ContentValues();
		values.put(ColumnTicket.FORMATO_TICKET,f);
		values.put(ColumnTicket.TICKET_MAXLONG,m);
		values.put(ColumnTicket.TITULO,t);
		// An empty where clause adds no WHERE to the statement, so every row in the table receives
		// these values.
		database.update(TICKET_TABLE_NAME,values,"",null);
		database.close();
	}

	public void updateImpresora(String impresora){
		database=dbms.open();
		ContentValues values = new ContentValues();
		values.put(ColumnTicket.IMPRESORA,impresora);
		// Like updateFormato, this writes the printer into every row; if the table is empty,
		// nothing is stored.
		database.update(TICKET_TABLE_NAME,values,"",null);
		database.close();
	}

	public String getImpresora(){
		database=dbms.open();
		String impresora=null;
		Cursor cu=database.rawQuery("select "+ColumnTicket.IMPRESORA +" from "+TICKET_TABLE_NAME,null);
		if(cu.moveToNext()){
			impresora=cu.getString(cu.getColumnIndex(ColumnTicket.IMPRESORA));
		}
		cu.close();
		database.close();
		return impresora;
	}

	public String getTitulo(){
		database=dbms.open();
		String titulo=null;
		Cursor cu=database.rawQuery("select "+ColumnTicket.TITULO+" from "+TICKET_TABLE_NAME,null);
		if(cu.moveToNext()){
			titulo=cu.getString(cu.getColumnIndex(ColumnTicket.TITULO));
		}
		cu.close();
		database.close();
		return titulo;
	}

}
