/*
 * Stores alternate codes (clave) for articles in a table whose key is _idca, linked to articles
 * through articulo_id. Every data method opens VentasDataSource.openHelper, not the helper the
 * constructor stores, and closes the database before returning. The schema does not stop duplicate
 * code rows, so existeClaveArticulo lets a caller check for one before inserting.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ClavesAlternasArticulosDB {

	 private static ManejadorBD openHelper;
	 private static SQLiteDatabase database;
	 
	 /**
	  * There is no unique constraint on (articulo_id, clave), so the same pair can be stored more
	  * than once.
	  */
	 public static String table="CREATE TABLE TECNEG_CLAVES_ALTERNAS(\n" +
			 "_idca  INTEGER primary key, \n" +
			 "clave  TEXT, \n" +
			 "articulo_id INTEGER, \n" +
			 "FOREIGN KEY(articulo_id) REFERENCES TECNEG_ARTICULOS(_id))";

	 public ClavesAlternasArticulosDB(Context context)
		{
            openHelper = new ManejadorBD(context);	
		}
	 
	 public void insertarClaveAlterna(int articulo_id, String clave){
				database = VentasDataSource.openHelper
	             .getWritableDatabase();

			 ContentValues cv = new ContentValues();
	          cv.put("clave",clave);
	          cv.put("articulo_id",articulo_id);
	         
	          database.insert("TECNEG_CLAVES_ALTERNAS", null, cv);
			  database.close(); 
		}
	
	 /**
	  * Returns true when at least one row pairs this article with this code. The article id is
	  * joined into the SQL as an int, and the code is bound as a parameter.
	  */
	 public boolean  existeClaveArticulo(int idA,String clave){
		 boolean r=false;
		 database = VentasDataSource.openHelper.getWritableDatabase();
		 Cursor cu=null;
		 try{
			int numC;
			cu= database.rawQuery("select count(_idca) as num from TECNEG_CLAVES_ALTERNAS where articulo_id="
					+idA+" and clave=?",new String[]{String.valueOf(clave)});
			
		    if(cu.moveToNext()){
		    	numC=cu.getInt(cu.getColumnIndex("num"));
		    	 if(numC>0){
                     	r= true;
					}else r= false;
		    	} 
		 }finally{
			 if(cu!=null){
				 cu.close();
			 }
		 }
		   		 
	   	 database.close();
		return r;  
	 }
	 
	 /**
	  * Writes each code for the article to standard output as "articulo_id:clave" and returns
	  * nothing.
	  */
	 public void getClavesAlternasArticulo(String id){
		 database = VentasDataSource.openHelper.getWritableDatabase();
		 final Cursor cu = database.rawQuery("SELECT * FROM TECNEG_CLAVES_ALTERNAS WHERE articulo_id = ?",
				 new String[]{String.valueOf(id)});
		 
		 while(cu.moveToNext()){
			 System.out.println(">>>"+cu.getString(cu.getColumnIndex("articulo_id"))
	    			 +":"+cu.getString(cu.getColumnIndex("clave")));
	    	 }
		 cu.close();
		 database.close(); 
	 }


	 /**
	  * Deletes every row but keeps the table itself.
	  */
	 public void reset(){
		 database = VentasDataSource.openHelper.getWritableDatabase();
		 database.execSQL("DELETE FROM TECNEG_CLAVES_ALTERNAS;");
		 database.close();  
	 }

}
