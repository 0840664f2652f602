/*
 * Keeps one row of sales-app settings in the SQLite table TECNEG_CONFIGURACION and reads or
 * changes single fields of it. The constructor sets the static helper and database that all the
 * other methods share, so one instance must be built before any static method runs. Most methods
 * reopen the database, run one query or update, read only the first result row and close the
 * database again. Yes/no settings are stored as text and only the exact value "S" counts as true.
 * Each document type P, R, O and V has its own series, consecutive number and enable flag, and
 * reiniciaBase empties the app's tables.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.Calculos.AjustarCadenas;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.TipoDocumento;

import java.util.ArrayList;

/**
 * Single-row configuration store. Getters fall back to a default (0, "", null or -1) when the
 * table has no row, because each one only reads the row if moveToNext succeeds.
 */
public class VentasDataSource {
	/**
	 * Shared by every instance and static method; each method assigns it again from openHelper
	 * before use, since most methods close it before they return.
	 */
	private static SQLiteDatabase database;
	/**
	 * Assigned only in the constructor, so calling a static method before any VentasDataSource
	 * exists dereferences a null helper.
	 */
	protected static ManejadorBD openHelper;
	public static final String CONFIGURACION_TABLE_NAME = "TECNEG_CONFIGURACION";
	
	// Tipos de datos
	public static final String STRING_TYPE = "text";
	public static final String INT_TYPE = "integer";
	/**
	 * SQLite gives the declared type TIMESTAMP numeric affinity; ULTIMA_SINCRONIZACION is still
	 * written and read as a string.
	 */
	public static final String DATE_TYPE = "TIMESTAMP";
	public static final String BLOB_TYPE = "BLOB";
	public static final String REAL_TYPE = "real";

	
	/**
	 * Builds the CREATE TABLE text by joining each column name with one of the type constants
	 * above; for example the serie_p part becomes "SERIE_P text not null". The first block of
	 * columns up to LISTA_PRECIO_DEFAULT, plus VAL_LIMITE and MAC, are NOT NULL; the rest,
	 * including LOGO and INDICE_CLAVES_ALTERNAS, may be null.
	 */
	public static final String CREATE_CONFIGURACION_SCRIPT = "create table "+CONFIGURACION_TABLE_NAME
			+"("+ColumnConfiguracion.CONFIGURACION_ID+" "+INT_TYPE+" primary key,"+ColumnConfiguracion.NOMBRE
			+" "+STRING_TYPE+ " not null,"+ColumnConfiguracion.serie_p+" "+STRING_TYPE+" not null,"
			+ColumnConfiguracion.consecutivo_p+" "+INT_TYPE+" not null,"+ColumnConfiguracion.TIPO_DOC_P+
			" "+STRING_TYPE+" not null,"+ColumnConfiguracion.serie_r+" "+STRING_TYPE+" not null,"
			+ColumnConfiguracion.consecutivo_r+" "+INT_TYPE+" not null,"+ColumnConfiguracion.TIPO_DOC_R+
			" "+STRING_TYPE+" not null,"+ColumnConfiguracion.serie_o+" "+STRING_TYPE+" not null,"
			+ColumnConfiguracion.consecutivo_o+" "+INT_TYPE+" not null,"+ColumnConfiguracion.TIPO_DOC_O+
			" "+STRING_TYPE+" not null,"+ColumnConfiguracion.serie_v+" "+STRING_TYPE+" not null,"
			+ColumnConfiguracion.consecutivo_v+" "+INT_TYPE+" not null,"+ColumnConfiguracion.TIPO_DOC_V+
			" "+STRING_TYPE+" not null,"+ColumnConfiguracion.seriePagos+" "+STRING_TYPE+" not null,"+
			ColumnConfiguracion.saldoVencido+" "+STRING_TYPE+" not null,"+ColumnConfiguracion.DIAS_GRACIA+
			" "+INT_TYPE+" not null,"+ColumnConfiguracion.consecutivoPagos+" "+INT_TYPE+" not null,"+
			ColumnConfiguracion.ultima_sincronizacion+" "+DATE_TYPE+" not null,"+ColumnConfiguracion.url+" "+
			STRING_TYPE+" not null,"+ColumnConfiguracion.LIMITE_DEFAULT+" "+REAL_TYPE+" not null,"+
			ColumnConfiguracion.LISTA_PRECIO_DEFAULT+" "+INT_TYPE+" not null,"+ColumnConfiguracion.esnuevo+" "+STRING_TYPE+" ,"
			+ColumnConfiguracion.FORZAR_LOCALIZACION+" "+STRING_TYPE+" ,"+ColumnConfiguracion.MOD_DESCUENTO+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.MAX_DESCUENTO+" "+REAL_TYPE+" ,"+ColumnConfiguracion.AUTH_NCLIENTES+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.AUTH_COBROS+" "+STRING_TYPE+" ,"+ColumnConfiguracion.DISP_VENTA_RAPIDA+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.CLIENTE_DEFAULT_ID+" "+INT_TYPE+" ,"+ColumnConfiguracion.LOGO+" "+BLOB_TYPE+" ,"+
			ColumnConfiguracion.UNICO_PRECIO+" "+STRING_TYPE+" ,"+ColumnConfiguracion.VAL_LIMITE+" "+STRING_TYPE+" not null,"+
			ColumnConfiguracion.NOMBRE_EMPRESA+" "+STRING_TYPE+" ,"+ColumnConfiguracion.DIRECCION_EMPRESA+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.TELEFONO1+" "+STRING_TYPE+" ,"+ColumnConfiguracion.TELEFONO2+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.INDICE_SINC+" "+STRING_TYPE+" ,"+ColumnConfiguracion.ACTUALIZADO+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.LICENCIA+" "+STRING_TYPE+" ,"+ColumnConfiguracion.EXISTENCIA+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.FORZAR_VISITA+" "+STRING_TYPE+" ,"+ColumnConfiguracion.PRECIO_MANUAL+" "+STRING_TYPE+" ,"+
			ColumnConfiguracion.MAC+" "+STRING_TYPE+" not null,"+ColumnConfiguracion.INDICE_CLAVES_ALTERNAS+" "+INT_TYPE+");";
	
	
	/**
	 * Replaces the shared helper with one bound to this context and opens a writable database; a
	 * later instance replaces the helper for all static callers too.
	 */
	public VentasDataSource(Context context) {
		openHelper = new ManejadorBD(context);
		database = openHelper.getWritableDatabase();
	}	
	
	/**
	 * Inserts the configuration row from the arguments. Argument names do not follow the column
	 * order: serieP and folioP fill the payment series and consecutive, altaC fills
	 * AUTH_NCLIENTES, sv SALDO_VENCIDO, dg DIAS_GRACIA, lim LIMITE_DEFAULT, and nom, dir, t1, t2
	 * the company name, address and phones. LOGO is left unset and filled later by updateLogo.
	 */
	public static void insertConfiguracion(int id,String nombre,String serie_p,int folio_p,String tipo_doc_p,String serie_r,
			int folio_r,String tipo_doc_r,String serie_o,int folio_o,String tipo_doc_o,String serie_v,int folio_v,
			String tipo_doc_v,String autcobros,String dispVentaRapida,int clienteDefaultId,String serieP,int folioP,String sv,int dg,String altaC,
			double lim,String loc,String mod_d,double max_d,int listaprecios,String unicoPrecio,String valLimite
			,String existencia,String forzar_visita,String precio_manual,String nom,
			String dir,String t1,String t2,
			String ultima_sinc,String mac,String url,String actualizado,String licencia){
		// Opened again here because an earlier call may have closed the shared database.
		database = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(ColumnConfiguracion.CONFIGURACION_ID, id);
		values.put(ColumnConfiguracion.NOMBRE,nombre);
		values.put(ColumnConfiguracion.serie_p, serie_p);
		values.put(ColumnConfiguracion.consecutivo_p,folio_p);
		values.put(ColumnConfiguracion.TIPO_DOC_P,tipo_doc_p);
		values.put(ColumnConfiguracion.serie_r,serie_r);
		values.put(ColumnConfiguracion.consecutivo_r,folio_r);
		values.put(ColumnConfiguracion.TIPO_DOC_R,tipo_doc_r);
		values.put(ColumnConfiguracion.serie_o,serie_o);
		values.put(ColumnConfiguracion.consecutivo_o,folio_o);
		values.put(ColumnConfiguracion.TIPO_DOC_O,tipo_doc_o);
		values.put(ColumnConfiguracion.serie_v, serie_v);
		values.put(ColumnConfiguracion.consecutivo_v, folio_v);
		values.put(ColumnConfiguracion.TIPO_DOC_V, tipo_doc_v);
		values.put(ColumnConfiguracion.seriePagos,serieP);
		values.put(ColumnConfiguracion.consecutivoPagos,folioP);
		values.put(ColumnConfiguracion.ultima_sincronizacion,ultima_sinc);
		values.put(ColumnConfiguracion.url,url);
		values.put(ColumnConfiguracion.LIMITE_DEFAULT,lim);
		// A newly inserted configuration is always marked "S" here; setEstado changes it later and
		// getEstado reads it.
		values.put(ColumnConfiguracion.esnuevo,"S");
		values.put(ColumnConfiguracion.FORZAR_LOCALIZACION,loc);
		values.put(ColumnConfiguracion.MOD_DESCUENTO,mod_d);
		values.put(ColumnConfiguracion.MAX_DESCUENTO,max_d);
		values.put(ColumnConfiguracion.AUTH_NCLIENTES,altaC);
		values.put(ColumnConfiguracion.AUTH_COBROS,autcobros);
		values.put(ColumnConfiguracion.DISP_VENTA_RAPIDA, dispVentaRapida);
		values.put(ColumnConfiguracion.CLIENTE_DEFAULT_ID, clienteDefaultId);
		
		values.put(ColumnConfiguracion.NOMBRE_EMPRESA, nom);
		values.put(ColumnConfiguracion.DIRECCION_EMPRESA, dir);
		values.put(ColumnConfiguracion.TELEFONO1, t1);
		values.put(ColumnConfiguracion.TELEFONO2, t2);
		values.put(ColumnConfiguracion.MAC, mac); 
		
		// The sync index starts at "MOTIVOS"; updateIndice replaces it and getIndice reads it.
		values.put(ColumnConfiguracion.INDICE_SINC,"MOTIVOS");	
		values.put(ColumnConfiguracion.LICENCIA,"PRUEBA");
		values.put(ColumnConfiguracion.ACTUALIZADO,actualizado);
		values.put(ColumnConfiguracion.LICENCIA, licencia);
		values.put(ColumnConfiguracion.saldoVencido, sv);
		values.put(ColumnConfiguracion.DIAS_GRACIA, dg);
		values.put(ColumnConfiguracion.LISTA_PRECIO_DEFAULT, listaprecios);
		values.put(ColumnConfiguracion.UNICO_PRECIO, unicoPrecio);
		values.put(ColumnConfiguracion.VAL_LIMITE, valLimite);
		
		values.put(ColumnConfiguracion.EXISTENCIA, existencia);
		values.put(ColumnConfiguracion.FORZAR_VISITA, forzar_visita);
		values.put(ColumnConfiguracion.PRECIO_MANUAL, precio_manual);
		// The alternate-key counter always starts at 1 and is then moved by
		// updateIndiceClavesAlternas and lessIndiceClavesAlternas.
		values.put(ColumnConfiguracion.INDICE_CLAVES_ALTERNAS, 1);
 
		// The row id returned by insert is discarded. SQLiteDatabase.insert returns -1 instead of
		// throwing when a NOT NULL column gets null or the _id already exists, so in those cases
		// no row is written and the caller is not told.
		database.insert(CONFIGURACION_TABLE_NAME, null, values);
        database.close();
	}
	
	/**
	 * Stores the image bytes in LOGO. Passing an empty where clause to update applies it to all
	 * rows of the table.
	 */
	public static void updateLogo(byte[] imagen){
		ContentValues values = new ContentValues();
		
		values.put(ColumnConfiguracion.LOGO,imagen);
		database = openHelper.getWritableDatabase();
		database.update(CONFIGURACION_TABLE_NAME, values, "", null);
		database.close();
	}
	
	/**
	 * Returns the LOGO bytes of the first row, or null when the table is empty or no logo was
	 * stored.
	 */
	public byte[] getLogo(){
		byte[] imagen=null;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select LOGO from TECNEG_CONFIGURACION", null);
 
		if(cu.moveToNext()){
			imagen = cu.getBlob(cu.getColumnIndex(ColumnConfiguracion.LOGO));
		}
		cu.close();
		database.close();
		return imagen;
	}
	
	/**
	 * Updates a subset of settings: document series, document consecutives, document enable flags,
	 * URL, MAC, logo, licence and company data are not touched. Boxed Double values are passed as
	 * given to ContentValues.
	 */
	public void updateConfiguracion(String nombre,String autCo,String serP,int conP,String sv,int dg,String authC,
			String dispVentaRapida,int clienteDefaultId,Double limD,String forzarLoc,String camDesc,Double descMax,int lp,
			String up,String valLimite,String exitencia,String forzar_visita,String precio_manual){
		database = openHelper.getWritableDatabase();
		// Reads the current payment consecutive first so the stored value never goes backwards.
		// For example, with 15 stored and conP = 10, 15 is written; with conP = 20, 20 is written.
		// With no row the argument is used as is.
		Cursor cu = database.rawQuery("select CONSECUTIVO_PAGOS FROM TECNEG_CONFIGURACION",null);
		if(cu.moveToNext()){
			int conP_local = cu.getInt(cu.getColumnIndex(ColumnConfiguracion.consecutivoPagos));
			if(conP_local > conP)
				conP = conP_local;
		}
			ContentValues values = new ContentValues();
	
			values.put(ColumnConfiguracion.NOMBRE,nombre);
			values.put(ColumnConfiguracion.AUTH_COBROS,autCo);
			values.put(ColumnConfiguracion.seriePagos,serP);
			values.put(ColumnConfiguracion.consecutivoPagos, conP);
			values.put(ColumnConfiguracion.AUTH_NCLIENTES,authC);
			values.put(ColumnConfiguracion.DISP_VENTA_RAPIDA, dispVentaRapida);
			values.put(ColumnConfiguracion.CLIENTE_DEFAULT_ID, clienteDefaultId);
			values.put(ColumnConfiguracion.LIMITE_DEFAULT, limD);
			values.put(ColumnConfiguracion.FORZAR_LOCALIZACION, forzarLoc);
			values.put(ColumnConfiguracion.MOD_DESCUENTO, camDesc);
			values.put(ColumnConfiguracion.MAX_DESCUENTO, descMax);
			values.put(ColumnConfiguracion.saldoVencido, sv);
			values.put(ColumnConfiguracion.DIAS_GRACIA,dg);
			values.put(ColumnConfiguracion.LISTA_PRECIO_DEFAULT,lp);
			values.put(ColumnConfiguracion.UNICO_PRECIO,up);
			values.put(ColumnConfiguracion.VAL_LIMITE, valLimite);
			values.put(ColumnConfiguracion.EXISTENCIA, exitencia);
			values.put(ColumnConfiguracion.FORZAR_VISITA, forzar_visita);
			values.put(ColumnConfiguracion.PRECIO_MANUAL, precio_manual);
	 
			// Reopened before the update, which again uses an empty where clause and so changes
			// all rows.
			database = openHelper.getWritableDatabase();
			database.update(CONFIGURACION_TABLE_NAME, values, "", null);
			cu.close();
			database.close();
	}
	
	/**
	 * Writes the licence string into LICENCIA of all rows.
	 */
	public static void updateLicencia(String licencia){
		ContentValues values = new ContentValues();
		
		values.put(ColumnConfiguracion.LICENCIA,licencia);
		database = openHelper.getWritableDatabase();
		database.update(CONFIGURACION_TABLE_NAME, values, "", null);
		database.close();
	}
	
	/**
	 * Returns LICENCIA from the first row, or null when the table is empty.
	 */
	public String getLicencia(){
		String licencia=null;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select LICENCIA from TECNEG_CONFIGURACION", null);
 
		if(cu.moveToNext()){
			licencia = cu.getString(cu.getColumnIndex(ColumnConfiguracion.LICENCIA));
		}
		database.close();
		return licencia;
	}
	
	/**
	 * Reads the visit's document type from TECNEG_VISITAS. The int id is concatenated into the
	 * SQL, so only numeric text can reach the query. The result is "" when no visit has that id.
	 */
	public static String getTipoDoc(int idVisita){
		String tipo="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select TIPO_DOC from TECNEG_VISITAS where _id = "+idVisita,null);
		if(cu.moveToNext()){
			tipo = cu.getString(cu.getColumnIndex("TIPO_DOC"));
		}
		cu.close();
		return tipo;
	}
	
	/**
	 * True only when EXISTENCIA is exactly "S". The comparison is case-sensitive, so "s" or "N"
	 * give false, and false is also returned when there is no row.
	 */
	public boolean showExistencias(){
		boolean band = false;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select EXISTENCIA from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			if(cu.getString(cu.getColumnIndexOrThrow(ColumnConfiguracion.EXISTENCIA)).equals("S"))
				band = true;
		}
		cu.close();
		database.close();
		return band;
	}
	
	/**
	 * True only when DISP_VENTA_RAPIDA is exactly "S", false otherwise or with no row.
	 */
	public boolean esDispVentaRapida(){
		boolean band = false;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select DISP_VENTA_RAPIDA from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			if(cu.getString(cu.getColumnIndexOrThrow(ColumnConfiguracion.DISP_VENTA_RAPIDA)).equals("S"))
				band = true;
		}
		cu.close();
		database.close();
		return band;
	}
	
	/**
	 * Returns CLIENTE_DEFAULT_ID, or 0 when the table is empty.
	 */
	public int getClienteDefault(){
		int cliente = 0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select CLIENTE_DEFAULT_ID from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			cliente = cu.getInt(cu.getColumnIndex(ColumnConfiguracion.CLIENTE_DEFAULT_ID));
		}
		cu.close();
		database.close();
		return cliente;
	}
	
	/**
	 * Runs the same query as getClienteDefault and returns the same integer id, not a name.
	 */
	public int getNombreClienteDefault(){
		int cliente = 0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select CLIENTE_DEFAULT_ID from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			cliente = cu.getInt(cu.getColumnIndex(ColumnConfiguracion.CLIENTE_DEFAULT_ID));
		}
		cu.close();
		database.close();
		return cliente;
	}
	
	/**
	 * Returns the current alternate-key counter, or 0 when there is no row.
	 */
	public int getIndiceClavesAlternas(){
		int indice = 0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select INDICE_CLAVES_ALTERNAS from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			indice = cu.getInt(cu.getColumnIndex(ColumnConfiguracion.INDICE_CLAVES_ALTERNAS));
		}
		cu.close();
		database.close();
		return indice;
	}
	
	/**
	 * Increments the counter inside SQL in one statement, so the value is not read into Java
	 * first; every row of the table is updated.
	 */
	public static void updateIndiceClavesAlternas(){
		database = openHelper.getWritableDatabase();
		database.execSQL("UPDATE TECNEG_CONFIGURACION SET INDICE_CLAVES_ALTERNAS = INDICE_CLAVES_ALTERNAS+1");
		database.close();
	}
	
	/**
	 * Decrements the counter the same way, with no lower bound: from 1 it becomes 0, and further
	 * calls make it negative.
	 */
	public static void lessIndiceClavesAlternas(){
		database = openHelper.getWritableDatabase();
		database.execSQL("UPDATE TECNEG_CONFIGURACION SET INDICE_CLAVES_ALTERNAS = INDICE_CLAVES_ALTERNAS-1");
		database.close();
	}

	/**
	 * True only when FORZAR_VISITA is exactly "S".
	 */
	public boolean isForzarVisitas(){
		boolean band=false;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select FORZAR_VISITA from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			if(cu.getString(cu.getColumnIndexOrThrow(ColumnConfiguracion.FORZAR_VISITA)).equals("S"))
				band=true;
		}
		cu.close();
		database.close();
		return band;
	}
	
	/**
	 * Builds the list of document types whose enable flag is "S", always in the order P, R, O, V.
	 * With P = "S", V = "S" and the others "N", the result is [Pedido/P, Venta Mostrador/V]. An
	 * empty table leaves all four names as "" and returns an empty list.
	 */
	public static ArrayList<TipoDocumento> getNombreDoc(){
		ArrayList<TipoDocumento> tipos = new ArrayList<TipoDocumento>();
		String nombreP="";
		String nombreR="";
		String nombreO="";
		String nombreV="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select TIPO_DOC_P,TIPO_DOC_R,TIPO_DOC_O,TIPO_DOC_V from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			nombreP = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TIPO_DOC_P));
			nombreR = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TIPO_DOC_R));
			nombreO = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TIPO_DOC_O));
			nombreV = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TIPO_DOC_V));
		}
		// The cursor and database are closed before the list is built, since only the four copied
		// strings are needed after this point.
		cu.close();
		database.close();
		if(nombreP.equals("S")){
			TipoDocumento tipoP = new TipoDocumento();
			tipoP.setNombre("Pedido");
			tipoP.setValor("P");
			tipos.add(tipoP);
		}if(nombreR.equals("S")){
			TipoDocumento tipoR = new TipoDocumento();
			tipoR.setNombre("Nota Remisi\u00f3n");
			tipoR.setValor("R");
			tipos.add(tipoR);
		}if(nombreO.equals("S")){
			TipoDocumento tipoO = new TipoDocumento();
			tipoO.setNombre("Orden Venta");
			tipoO.setValor("O");
			tipos.add(tipoO);
		}if(nombreV.equals("S")){
			TipoDocumento tipoV = new TipoDocumento();
			tipoV.setNombre("Venta Mostrador");
			tipoV.setValor("V");
			tipos.add(tipoV);
		}
		return tipos;
	}
	
	/**
	 * Maps a visit's document code to its display name: P Pedido, R Nota Remisión, O Orden Venta,
	 * V Venta Mostrador, and any other code gives "".
	 */
	public static String getNombreDocVisita(int idVisita){
		String tipo=null;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select TIPO_DOC from TECNEG_VISITAS where _id="+idVisita, null);
		if(cu.moveToNext()){
			tipo = cu.getString(cu.getColumnIndex("TIPO_DOC"));
		}
		cu.close();
		database.close();
		String nombre =null;
		if(tipo.equals("P")){
			nombre = "Pedido";
		}else if(tipo.equals("R")){
			nombre = "Nota Remisi\u00f3n";
		}else if(tipo.equals("O")){
			nombre = "Orden Venta";
		}else if(tipo.equals("V")){
			nombre = "Venta Mostrador";
		}else{
			nombre ="";
		}
		return nombre;
	}
	
	/**
	 * Returns the raw TIPO_DOC code of the visit, or null when no visit has that id;
	 * getNombreDocVisita maps the same code to a label.
	 */
	public static String getTipoDocVisita(int idVisita){
		String tipo=null;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select TIPO_DOC from TECNEG_VISITAS where _id="+idVisita, null);
		if(cu.moveToNext()){
			tipo = cu.getString(cu.getColumnIndex("TIPO_DOC"));
		}
		cu.close();
		database.close();
		return tipo;
	}
	
	/**
	 * Maps the stored TIPO_DOC code to a plural label. R, O and V each have their own text, and
	 * any other value, including P and the "" used when there is no row, falls back to "Pedidos".
	 */
	public static String getPluralDoc(){
		String plural="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select TIPO_DOC from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			plural = cu.getString(cu.getColumnIndex("TIPO_DOC"));
		}
		cu.close();
		database.close();
		
		if(plural.equals("R")){
			plural = "Remisi\u00f3nes";
		}else if(plural.equals("O")){
			plural = "Ordenes Venta";
		}else if(plural.equals("V")){
			plural = "Ventas Mostrador";
		}else{
			plural = "Pedidos";
		}
		return plural;
	}
	
	/**
	 * Same mapping as getPluralDoc, but the label includes the Spanish article. Unmatched codes
	 * fall back to "el Pedido".
	 */
	public static String getPronombreDoc(){
		String pronombre="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select TIPO_DOC from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			pronombre = cu.getString(cu.getColumnIndex("TIPO_DOC"));
		}
		cu.close();
		database.close();
		
		if(pronombre.equals("R")){
			pronombre = " la Remisi\u00f3n";
		}else if(pronombre.equals("O")){
			pronombre = "la Orden de Venta";
		}else if(pronombre.equals("V")){
			pronombre = " la Venta de Mostrador";
		}else{
			pronombre = "el Pedido";
		}
		return pronombre;
	}
	
	/**
	 * Replaces the sync index INDICE_SINC in all rows.
	 */
	public static void updateIndice(String indice){
		ContentValues values = new ContentValues();
		
		values.put(ColumnConfiguracion.INDICE_SINC,indice);
		database = openHelper.getWritableDatabase();
		database.update(CONFIGURACION_TABLE_NAME, values, "", null);
		database.close();
	}
	
	/**
	 * Returns INDICE_SINC, or null when the table is empty.
	 */
	public String getIndice(){
		String indice=null;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select INDICE_SINC from TECNEG_CONFIGURACION", null);
 
		if(cu.moveToNext()){
			indice = cu.getString(cu.getColumnIndex(ColumnConfiguracion.INDICE_SINC));
		}
		cu.close();
		database.close();
		return indice;
	}
	
	/**
	 * Returns LISTA_PRECIO_DEFAULT, or 0 with no row; getListaPreciosDefault reads the same column
	 * through an alias.
	 */
	public int getListaDefault(){
		int lista = 0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select LISTA_PRECIO_DEFAULT from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			lista= cu.getInt(cu.getColumnIndex(ColumnConfiguracion.LISTA_PRECIO_DEFAULT));
		}
		cu.close();
		database.close();
		return lista;
	}
	
	/**
	 * Stores the given domain in the URL column of all rows; getURL reads it back.
	 */
	public void updateDominio(String dominio){
		ContentValues values = new ContentValues();
		
		values.put(ColumnConfiguracion.url,dominio);
		database = openHelper.getWritableDatabase();
		database.update(CONFIGURACION_TABLE_NAME, values, "", null);
		database.close();
	}
	
	/**
	 * Builds a three-line header: company name, "Direccion: " plus the address, and " Telefonos: "
	 * plus both phones separated by two spaces. String concatenation turns a null field into the
	 * text "null", which is what every field becomes when the table is empty.
	 */
	public String getCabeceraTicket(){
		String nombre=null;
		String direccion=null;
		String telefono=null;
		String telefono2=null;
		
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select NOMBRE_EMPRESA,DIRECCION_EMPRESA,TELEFONO1,TELEFONO2 from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			nombre = cu.getString(cu.getColumnIndex(ColumnConfiguracion.NOMBRE_EMPRESA));
			direccion = cu.getString(cu.getColumnIndex(ColumnConfiguracion.DIRECCION_EMPRESA));
			telefono = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TELEFONO1));
			telefono2 = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TELEFONO2));
		}
		
		String cabecera = nombre+"\n"+"Direccion: "+direccion+"\n"+" Telefonos: "+telefono+"  "+telefono2;
		cu.close();
		database.close();
		return cabecera;
	}
	
	/**
	 * Same fields as getCabeceraTicket(), but each of the three lines is passed with longitud to
	 * AjustarCadenas.formatoCadena. The results are joined by newlines after a leading newline.
	 */
	public String getCabeceraTicket(int longitud){
		String nombre=null;
		String direccion=null;
		String telefono=null;
		String telefono2=null;
		
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select NOMBRE_EMPRESA,DIRECCION_EMPRESA,TELEFONO1,TELEFONO2 from TECNEG_CONFIGURACION", null);
		if(cu.moveToNext()){
			nombre = cu.getString(cu.getColumnIndex(ColumnConfiguracion.NOMBRE_EMPRESA));
			direccion = cu.getString(cu.getColumnIndex(ColumnConfiguracion.DIRECCION_EMPRESA));
			telefono = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TELEFONO1));
			telefono2 = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TELEFONO2));
		}
		
		nombre = AjustarCadenas.formatoCadena(nombre,longitud);
		direccion = AjustarCadenas.formatoCadena("Direccion: "+direccion,longitud);
		String telefonos = AjustarCadenas.formatoCadena(" Telefonos: "+telefono+"  "+telefono2,longitud);
		
		String cabecera = "\n"+nombre+"\n"+direccion+"\n"+telefonos;
		cu.close();
		database.close();
		return cabecera;
	}
	
	/**
	 * Counts configuration rows whose MAC equals the given value; a null mac is looked up as
	 * "virtual". The value is bound as a query argument. A result of 0 means no row for this
	 * device, for example right after reiniciaBase.
	 */
	public int checkConfiguracion(String mac){
		database = openHelper.getWritableDatabase();
		int v=0;
		String s;
		if(mac== null){
			s="virtual";
		}else{
			s=mac;
		}
		Cursor cu = database.rawQuery("select count("+ColumnConfiguracion.CONFIGURACION_ID+") as num from "+
		CONFIGURACION_TABLE_NAME+" where "+ColumnConfiguracion.MAC+"= ? ", new String[]{s});  
		if(cu.moveToNext()){
			v = cu.getInt(cu.getColumnIndex("num"));
		}
		database.close();
		return v;
	}

	/**
	 * Returns URL, or "" when there is no row.
	 */
	public static String getURL(){
		String v="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.url+" as url from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			v = cu.getString(cu.getColumnIndex("url"));
		}
		cu.close();
		database.close();
		return v;
	}

	/**
	 * Returns _id of the first row, or 0 when the table is empty. The update methods below use it
	 * in their where clause.
	 */
	public static int getID(){
		int i=0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.CONFIGURACION_ID+" as id from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			i = cu.getInt(cu.getColumnIndex("id"));
		}
		cu.close();
		database.close();
		return i;
	}
	
	/**
	 * Returns LIMITE_DEFAULT as a double, or 0 with no row.
	 */
	public static double getLimite(){
		double l=0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.LIMITE_DEFAULT+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			l = cu.getDouble(cu.getColumnIndex(ColumnConfiguracion.LIMITE_DEFAULT));
		}
		cu.close();
		database.close();
		return l;
	}

	/**
	 * Returns the ES_NUEVO value, which insertConfiguracion sets to "S"; "" when there is no row.
	 */
	public static String getEstado(){
		String e="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.esnuevo+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			e = cu.getString(cu.getColumnIndex(ColumnConfiguracion.esnuevo));
		}
		cu.close();
		database.close();
		return e;
	}
	
	/**
	 * Returns NOMBRE, a different column from NOMBRE_EMPRESA read by getNombreEmp.
	 */
	public static String getNombre(){
		String e="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.NOMBRE+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			e = cu.getString(cu.getColumnIndex(ColumnConfiguracion.NOMBRE));
		}
		cu.close();
		database.close();
		return e;
	}
	
	public static String getNombreEmp(){
		String e="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.NOMBRE_EMPRESA+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			e = cu.getString(cu.getColumnIndex(ColumnConfiguracion.NOMBRE_EMPRESA));
		}
		cu.close();
		database.close();
		return e;
	}
	
	public static String getDireccion(){
		String dir="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.DIRECCION_EMPRESA+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			dir = cu.getString(cu.getColumnIndex(ColumnConfiguracion.DIRECCION_EMPRESA));
		}
		cu.close();
		database.close();
		return dir;
	}
	
	/**
	 * Joins both phones with one space, for example "555 777". With no row the result stays "".
	 */
	public static String getTelefonos(){
		String tels="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.TELEFONO1+","+
		ColumnConfiguracion.TELEFONO2+"  from "+CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			tels = cu.getString(cu.getColumnIndex(ColumnConfiguracion.TELEFONO1));
			tels += " "+cu.getString(cu.getColumnIndex(ColumnConfiguracion.TELEFONO2));
		}
		cu.close();
		database.close();
		return tels;
	}
	
	/**
	 * Returns DIAS_GRACIA read through the alias dg, or 0 with no row.
	 */
	public int getDiasGracia(){
		int i=0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.DIAS_GRACIA+" as dg from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			i = cu.getInt(cu.getColumnIndex("dg"));
		}
		cu.close();
		database.close();
		return i;
	}
	
	public int getListaPreciosDefault(){
		int i=0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.LISTA_PRECIO_DEFAULT+" as lp from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			i = cu.getInt(cu.getColumnIndex("lp"));
		}
		cu.close();
		database.close();
		return i;
	}
	
	/**
	 * Returns the last-sync value as stored text, or "" with no row.
	 */
	public static String getUltimaSincronizacion(){
		String e="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.ultima_sincronizacion+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			e = cu.getString(cu.getColumnIndex(ColumnConfiguracion.ultima_sincronizacion));
		}
		cu.close();
		database.close();
		return e;
	}
	
	/**
	 * True only when FORZAR_LOCALIZACION is "S". The starting "" makes an empty table return
	 * false.
	 */
	public boolean forzarLocalizacion(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.FORZAR_LOCALIZACION+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.FORZAR_LOCALIZACION));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	
	/**
	 * True only when PRECIO_MANUAL is "S"; the same pattern follows for UNICO_PRECIO, AUTH_COBROS,
	 * SALDO_VENCIDO, VAL_LIMITE, AUTH_NCLIENTES and MOD_DESCUENTO.
	 */
	public boolean precioManual(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.PRECIO_MANUAL+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.PRECIO_MANUAL));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	
	public boolean unico_precio(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.UNICO_PRECIO+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.UNICO_PRECIO));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	
	public boolean autorizaCobros(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.AUTH_COBROS+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.AUTH_COBROS));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	
	public boolean saldoVencido(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.saldoVencido+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.saldoVencido));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	
	public boolean validarLimite(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.VAL_LIMITE+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.VAL_LIMITE));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	
	public boolean autorizaClientesNuevos(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.AUTH_NCLIENTES+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.AUTH_NCLIENTES));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	public boolean modificaDescuento(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.MOD_DESCUENTO+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.MOD_DESCUENTO));
		}
		cu.close();
		database.close();
		return s.equals("S");
	}
	
	/**
	 * Returns MAX_DESCUENTO as a double, or 0 when there is no row or, through getDouble, when the
	 * value is null.
	 */
	public double maxDescuento(){
		double r=0;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.MAX_DESCUENTO+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			r = cu.getDouble(cu.getColumnIndex(ColumnConfiguracion.MAX_DESCUENTO));
		}
		cu.close();
		database.close();
		return r;
		
	}
	
	/**
	 * Picks the series column for the document code. tipoDoc must be one of P, R, O or V, because
	 * only those branches create the cursor. columna keeps the chosen name so the value can be
	 * read after the branches.
	 */
	public String getSerie(String tipoDoc){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = null;
		String columna="";
		if(tipoDoc.equals("P")){
			columna = ColumnConfiguracion.serie_p;
			cu = database.rawQuery("select "+ColumnConfiguracion.serie_p+"  from "+
					CONFIGURACION_TABLE_NAME, null);
		}
		if(tipoDoc.equals("R")){
			columna = ColumnConfiguracion.serie_r;
			cu = database.rawQuery("select "+ColumnConfiguracion.serie_r+"  from "+
					CONFIGURACION_TABLE_NAME, null);
		}
		if(tipoDoc.equals("O")){
			columna = ColumnConfiguracion.serie_o;
			cu = database.rawQuery("select "+ColumnConfiguracion.serie_o+"  from "+
					CONFIGURACION_TABLE_NAME, null);
		}
		if(tipoDoc.equals("V")){
			columna = ColumnConfiguracion.serie_v;
			cu = database.rawQuery("select "+ColumnConfiguracion.serie_v+"  from "+
					CONFIGURACION_TABLE_NAME, null);
		}
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(columna));
		}
		cu.close();
		database.close();
		return s;
	}
	
	/**
	 * Returns SERIE_PAGOS, the series used for payments, or "" with no row.
	 */
	public String  getSeriePagos(){
		String s="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.seriePagos+"  from "+
					CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			s = cu.getString(cu.getColumnIndex(ColumnConfiguracion.seriePagos));
		}
		cu.close();
		database.close();
		return s;
	}
	
	/**
	 * Reads the consecutive for the document code. It returns -1 when there is no row, so callers
	 * can tell that from a stored 0. tipoDoc must be P, R, O or V for a cursor to exist.
	 */
	public int getConsecutivo(String tipoDoc){
		int c=-1;
		database = openHelper.getWritableDatabase();
		Cursor cu = null;
		String columna="";
		if(tipoDoc.equals("P")){
			columna = ColumnConfiguracion.consecutivo_p;
			cu = database.rawQuery("select "+ColumnConfiguracion.consecutivo_p+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		}
		if(tipoDoc.equals("R")){
			columna = ColumnConfiguracion.consecutivo_r;
			cu = database.rawQuery("select "+ColumnConfiguracion.consecutivo_r+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		}
		if(tipoDoc.equals("O")){
			columna = ColumnConfiguracion.consecutivo_o;
			cu = database.rawQuery("select "+ColumnConfiguracion.consecutivo_o+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		}
		if(tipoDoc.equals("V")){
			columna = ColumnConfiguracion.consecutivo_v;
			cu = database.rawQuery("select "+ColumnConfiguracion.consecutivo_v+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		}
		
		
		if(cu.moveToNext()){
			c = cu.getInt(cu.getColumnIndex(columna));
		}
		cu.close();
		database.close();
		// Writes the column name and value to standard output on every call.
		System.out.println(columna+" VentasDataSource::getConsecutivo() c = "+c);
		return c;
	}
	
	/**
	 * Returns CONSECUTIVO_PAGOS, or -1 when the table is empty.
	 */
	public int getConsecutivoPagos(){
		int c=-1;
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.consecutivoPagos+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			c = cu.getInt(cu.getColumnIndex(ColumnConfiguracion.consecutivoPagos));
		}
		cu.close();
		database.close();
		return c;
	}
	
	/**
	 * Stores c as the consecutive of the given document type, limited to the row whose _id matches
	 * getID().
	 */
	public void updateConsecutivo(String tipo_doc,int c){
		ContentValues values = new ContentValues();
		// getID opens and closes the shared database itself, so it runs before the database is
		// reopened for the update below.
		int id = getID();
		
		if(tipo_doc.equals("P")){
			values.put(ColumnConfiguracion.consecutivo_p,c);
		}
		if(tipo_doc.equals("R")){
			values.put(ColumnConfiguracion.consecutivo_r,c);
		}
		if(tipo_doc.equals("O")){
			values.put(ColumnConfiguracion.consecutivo_o,c);
		}
		// A code other than P, R, O or V leaves values empty, and SQLiteDatabase.update then
		// throws IllegalArgumentException.
		if(tipo_doc.equals("V")){
			values.put(ColumnConfiguracion.consecutivo_v,c);
		}
		
		
		database = openHelper.getWritableDatabase();
        // If the table is empty, getID returned 0, and the where clause "_id=0" updates no rows
        // unless a row has id 0.
        database.update(CONFIGURACION_TABLE_NAME, values, ColumnConfiguracion.CONFIGURACION_ID+"="+id, null); 
        database.close();
	}
	
	/**
	 * Stores c as the payment consecutive of the current row. Unlike updateConfiguracion, it does
	 * not compare c with the stored value, so it can lower the number.
	 */
	public void updateConsecutivoPagos(int c){
		ContentValues values = new ContentValues();
		int id = getID();
		
		values.put(ColumnConfiguracion.consecutivoPagos,c);
		database = openHelper.getWritableDatabase();
        database.update(CONFIGURACION_TABLE_NAME, values, ColumnConfiguracion.CONFIGURACION_ID+"="+id, null); 
        database.close();
	}
	
	/**
	 * Sets ES_NUEVO on the current row; getEstado reads it back.
	 */
	public static void setEstado(String e){
		ContentValues values = new ContentValues();
		int id = getID();
		values.put(ColumnConfiguracion.esnuevo,e);
	
		database = openHelper.getWritableDatabase();
        database.update(CONFIGURACION_TABLE_NAME, values, ColumnConfiguracion.CONFIGURACION_ID+"="+id, null); 
        database.close();
	}
	
	/**
	 * Sets ACTUALIZADO on the current row; Actualizado() is true only when it is "S".
	 */
	public static void setActualizado(String e){
		ContentValues values = new ContentValues();
		int id = getID();
		values.put(ColumnConfiguracion.ACTUALIZADO,e);
	
		database = openHelper.getWritableDatabase();
        database.update(CONFIGURACION_TABLE_NAME, values, ColumnConfiguracion.CONFIGURACION_ID+"="+id, null); 
        database.close();
	}
	
	public static boolean Actualizado(){
		String e="";
		database = openHelper.getWritableDatabase();
		Cursor cu = database.rawQuery("select "+ColumnConfiguracion.ACTUALIZADO+"  from "+
				 CONFIGURACION_TABLE_NAME, null);
		if(cu.moveToNext()){
			e = cu.getString(cu.getColumnIndex(ColumnConfiguracion.ACTUALIZADO));
		}
		cu.close();
		database.close();
		return e.equals("S");
	}
	
	/**
	 * Deletes all rows from the app's tables, ending with the configuration, ticket and sync-log
	 * tables; the tables themselves stay. Detail tables such as TECNEG_PEDIDOS_DETALLE are emptied
	 * before TECNEG_PEDIDOS, and TECNEG_DESCUENTOS_ARTICULOS_DETALLE before
	 * TECNEG_DESCUENTOS_ARTICULOS. Each statement runs on its own, with no transaction around
	 * them.
	 */
	public void reiniciaBase(){
		database = openHelper.getWritableDatabase();
		database.execSQL("delete from TECNEG_DESCUENTOS_PROM");
		database.execSQL("delete from TECNEG_POLITICAS_DESC");
		database.execSQL("delete from TECNEG_CORREOS");		
		database.execSQL("delete from TECNEG_CLIENTES_TEMPORALES");
        database.execSQL("delete from TECNEG_PRE_ABONO");
        database.execSQL("delete from TECNEG_COBROS_DETALLE");
        database.execSQL("delete from TECNEG_FORMAS_COBRO");
        database.execSQL("delete from TECNEG_IMPORTES_COBRO_VENTA");
        database.execSQL("delete from TECNEG_FORMAS_COBRO_VENTAS");
        database.execSQL("delete from TECNEG_DESCUENTOS_VOL");
        database.execSQL("delete from TECNEG_DESCUENTOS_MAX");
        database.execSQL("delete from TECNEG_DESCUENTOS_ARTICULOS_DETALLE");
        database.execSQL("delete from TECNEG_DESCUENTOS_ARTICULOS");
        database.execSQL("delete from TECNEG_ARTICULOS_EXISTENCIAS");
        database.execSQL("delete from TECNEG_PEDIDOS_DETALLE");
        database.execSQL("delete from TECNEG_PEDIDOS");
        database.execSQL("delete from TECNEG_VISITAS");
        database.execSQL("delete from TECNEG_PRECIOS_ARTICULOS");
        database.execSQL("delete from TECNEG_LISTA_PRECIOS");
        database.execSQL("delete from TECNEG_ARTICULOS");
        database.execSQL("delete from TECNEG_UBICACIONES_CLIENTES");
        database.execSQL("delete from TECNEG_DIRS_CLIENTES");
        database.execSQL("delete from TECNEG_CIUDADES");
        database.execSQL("delete from TECNEG_ESTADOS");
        database.execSQL("delete from TECNEG_PAISES");
        database.execSQL("delete from TECNEG_TIPOS");
        database.execSQL("delete from TECNEG_ZONAS");
        database.execSQL("delete from TECNEG_COBROS");
        database.execSQL("delete from TECNEG_SALDOS");
        database.execSQL("delete from TECNEG_CLIENTES");
        database.execSQL("delete from TECNEG_MOTIVOS");
        // Once the configuration row is gone, the getters return their defaults and
        // checkConfiguracion returns 0 until insertConfiguracion runs again.
        database.execSQL("delete from TECNEG_CONFIGURACION");
        database.execSQL("delete from TECNEG_TICKET");
        database.execSQL("delete from TECNEG_LOG_SINCRONIZACION");
        database.close();
	}
	
	/**
	 * Column names of TECNEG_CONFIGURACION. The constants are private but still usable by the
	 * enclosing class, because it is nested. BaseColumns._ID is also "_id", the same name as
	 * CONFIGURACION_ID.
	 */
	public static class ColumnConfiguracion implements BaseColumns{
		private static final String CONFIGURACION_ID = "_id";
		private static final String NOMBRE="NOMBRE";
		private static final String serie_p = "SERIE_P";
		private static final String consecutivo_p = "CONSECUTIVO_P";
		private static final String TIPO_DOC_P="TIPO_DOC_P";
		private static final String serie_r = "SERIE_R";
		private static final String consecutivo_r = "CONSECUTIVO_R";
		private static final String TIPO_DOC_R="TIPO_DOC_R";
		private static final String serie_o = "SERIE_O";
		private static final String consecutivo_o = "CONSECUTIVO_O";
		private static final String TIPO_DOC_O="TIPO_DOC_O";
		private static final String serie_v = "SERIE_V";
		private static final String consecutivo_v = "CONSECUTIVO_V";
		private static final String TIPO_DOC_V = "TIPO_DOC_V";
		private static final String seriePagos ="SERIE_PAGOS";
		private static final String consecutivoPagos ="CONSECUTIVO_PAGOS";
		private static final String ultima_sincronizacion="ULTIMA_SINCRONIZACION";
		private static final String url="URL";
		private static final String LIMITE_DEFAULT = "LIMITE_DEFAULT";
		private static final String LISTA_PRECIO_DEFAULT ="LISTA_PRECIO_DEFAULT";
		private static final String esnuevo="ES_NUEVO";
		private static final String FORZAR_LOCALIZACION = "FORZAR_LOCALIZACION";
		private static final String MOD_DESCUENTO = "MOD_DESCUENTO";
		private static final String MAX_DESCUENTO = "MAX_DESCUENTO";
		private static final String AUTH_NCLIENTES = "AUTH_NCLIENTES";
		private static final String AUTH_COBROS = "AUTH_COBROS";
		private static final String saldoVencido = "SALDO_VENCIDO";
		private static final String DIAS_GRACIA = "DIAS_GRACIA";
		private static final String DISP_VENTA_RAPIDA = "DISP_VENTA_RAPIDA";
		private static final String CLIENTE_DEFAULT_ID = "CLIENTE_DEFAULT_ID";
		private static final String LOGO = "LOGO";
		private static final String UNICO_PRECIO = "UNICO_PRECIO";
		private static final String VAL_LIMITE = "VAL_LIMITE";
		private static final String EXISTENCIA = "EXISTENCIA";
		private static final String FORZAR_VISITA = "FORZAR_VISITA";
		private static final String PRECIO_MANUAL = "PRECIO_MANUAL";
		private static final String NOMBRE_EMPRESA = "NOMBRE_EMPRESA";
		private static final String DIRECCION_EMPRESA = "DIRECCION_EMPRESA";
		private static final String TELEFONO1 = "TELEFONO1";
		private static final String TELEFONO2 = "TELEFONO2";
		private static final String INDICE_SINC = "INDICE_SINC";
		private static final String ACTUALIZADO = "ACTUALIZADO";
		private static final String LICENCIA = "LICENCIA";
		/**
		 * The device identifier that checkConfiguracion compares with when looking up the row.
		 */
		private static final String MAC="MAC";
		private static final String INDICE_CLAVES_ALTERNAS = "INDICE_CLAVES_ALTERNAS";
	}
}
