package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.ventasruta.Clientes.NuevaUbicacion.AgregarUbicacionCliente;

/**
 * The helper and connection are static and shared by every instance; creating an instance replaces
 * the helper.
 */
public class UbicacionesClientesBD {

	public static final String UBICACIONES_TABLE_NAME="TECNEG_UBICACIONES_CLIENTES";

    /**
     * _id is given no value on insert, so SQLite assigns it. The client column is named ID_CLIENTE
     * even though the foreign key points at TECNEG_CLIENTES._id.
     */
    public static final String CREATE_UBICACIONES_SCRIPT= "create table"

                            +" "+UBICACIONES_TABLE_NAME+"("+ColumnClientesUbicaciones.UBICACION_ID
    //Id primario
                            +" integer primary key,"
    //Id cliente
                            +ColumnClientesUbicaciones.CLIENTE
                            +" integer not null ,"
    //Longitud
                            +ColumnClientesUbicaciones.LONGITUD
                            +" real ,"
    //Latitud
                            +ColumnClientesUbicaciones.LATITUD
                            +" real ,"
    //Etiqueta de la ubicación
                            +ColumnClientesUbicaciones.ETIQUETA
                            +" text , "
    //Llave foranea
                            +"FOREIGN KEY("+ColumnClientesUbicaciones.CLIENTE+")"
                            +" REFERENCES "
                            +"TECNEG_CLIENTES"
                            +"("
                            +"_id"
                            +")"
                            //Fin del Create
                            +");";


	private static ManejadorBD openHelper;
	private static SQLiteDatabase database;

	public UbicacionesClientesBD(Context context){
		openHelper = new ManejadorBD(context);
	}

	/**
	 * Agrega una ubicación a un cliente
	 * @param latitud Latitud del cliente en geoposición
     * @param longitud Longitud del cliente en geoposición
	 * @param idCliente Id del cliente al que pertenece dicha ubicación
	 * @param etiqueta Etiqueta de la ubicación
	 * @param auc Se le notifica si la inserción falló o tuvo éxito
	 */
	public void insertarLocalizacion(double latitud,double longitud,String idCliente,String etiqueta,AgregarUbicacionCliente auc){
		// idCliente arrives as a String. The column's integer affinity stores numeric text as an
		// integer.
		openOpenHelper();
		ContentValues values = new ContentValues();
		values.put(ColumnClientesUbicaciones.CLIENTE,idCliente);
		values.put(ColumnClientesUbicaciones.LATITUD,latitud);
		values.put(ColumnClientesUbicaciones.LONGITUD, longitud);
        values.put(ColumnClientesUbicaciones.ETIQUETA,etiqueta);
		// insert returns -1 on failure. The callback runs before the connection is closed.
		if(database.insert(UBICACIONES_TABLE_NAME,null,values)==-1){
            auc.falloOperacion();
        }
        else{
            auc.exitoOperacion();
        }
		closeOpenHelper();
	}

	/**
	 * Obtiene las ubicaciones de un cliente
	 * @param idCliente Id del cliente del cual se buscarán las ubicaciones
	 * @return Cursor de la consulta
	 */
	public Cursor getUbicaciones(String idCliente){
        // The id is bound as text. Integer affinity on ID_CLIENTE converts numeric text before
        // comparing, so "5" matches a stored 5. The connection stays open for the returned cursor.
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+UBICACIONES_TABLE_NAME
                +" where "+ColumnClientesUbicaciones.CLIENTE+" =?"
            ,new String[]{idCliente});
        return cu;
    }

    /**
     * Update cliente
     * @param oldId id actual
     * @param newId newId
     */
    public void updateCliente(int oldId,int newId){
        // This moves every location of oldId to newId in a single update. If oldId has no rows,
        // nothing changes.
        openOpenHelper();
        ContentValues values = new ContentValues();
        values.put(ColumnClientesUbicaciones.CLIENTE,newId);
        database.update(UBICACIONES_TABLE_NAME,values,ColumnClientesUbicaciones.CLIENTE+"="+oldId,null);
        closeOpenHelper();
    }

	public static void closeOpenHelper(){
		database.close();
	}

	public void openOpenHelper(){
		database = openHelper.getWritableDatabase();
	}

	public static class ColumnClientesUbicaciones implements BaseColumns{
        /**Id primario de la ubicación*/
        private static final String UBICACION_ID = "_id";
        /**
         * Cliente al cual pertenece esa ubicación.
         */
        private static final String CLIENTE = "ID_CLIENTE";
        /**
         * Longitud de la ubicación.
         */
        private static final String LONGITUD = "LONGITUD";
        /**
         * Latitud de la ubicación.
         */
        private static final String LATITUD = "LATITUD";
        /**
         * Etiqueta de la ubicación.
         */
        private static final String ETIQUETA ="ETIQUETA";
	}

}
