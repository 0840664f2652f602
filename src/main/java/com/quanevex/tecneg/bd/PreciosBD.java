/*
 * Stores and looks up article prices in TECNEG_PRECIOS_ARTICULOS, where each row ties an
 * ARTICULO_ID to a price list through TIPO_PRECIO_ID and carries PRECIO_S_IMPTO, which may not be
 * null, and PRECIO_C_IMPTO. The static insert and update methods take the row id from the caller
 * and write through VentasDataSource.openHelper. existePrecio and the two lookups use the static
 * database field opened by openOpenHelper. The lookups join TECNEG_LISTA_PRECIOS to return each
 * price together with its list's NOMBRE.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PreciosBD {
    //Script de creación de la tabla PRECIOS_ARTICULOS
    public static final String CREATE_PRECIOS_ARTICULOS_SCRIPT="create table "+
            PreciosBD.PRECIOS_TABLE_NAME+"("+
            ColumnPrecios.PRECIO_ID +" integer primary key,"+
            ColumnPrecios.TIPO_PRECIO_ID +" integer not null ,"+
            ColumnPrecios.ARTICULO_ID +" integer not null,"+
            ColumnPrecios.PRECIO_S_IMPTO +" real not null,"+
            ColumnPrecios.PRECIO_C_IMPTO +" real ,"+
            "FOREIGN KEY("+ColumnPrecios.TIPO_PRECIO_ID +") REFERENCES TECNEG_LISTA_PRECIOS(_id)"+
            ",FOREIGN KEY("+ColumnPrecios.ARTICULO_ID +") REFERENCES TECNEG_ARTICULOS(_id)"+
            ");";

    //Definición de la tabla PRECIOS_ARTICULOS
    public static final String PRECIOS_TABLE_NAME="TECNEG_PRECIOS_ARTICULOS";

    /**
     * Public and static, so every instance shares it and outside code can reach it; openOpenHelper
     * replaces it and closeOpenHelper closes whatever it holds.
     */
    public static SQLiteDatabase database;
    private static ManejadorBD openHelper;

    public PreciosBD(Context context){
        openHelper=new ManejadorBD(context);
    }

    /**
     * Uses the caller's id as _id; if that id already exists, SQLiteDatabase.insert returns -1
     * rather than throwing.
     */
    public static void  insertDatosPrecio(int id, int tipo,int articulo, double precio_s, double precio_c){
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnPrecios.PRECIO_ID,id);
        values.put(ColumnPrecios.TIPO_PRECIO_ID,tipo);
        values.put(ColumnPrecios.ARTICULO_ID,articulo);
        values.put(ColumnPrecios.PRECIO_S_IMPTO,precio_s);
        values.put(ColumnPrecios.PRECIO_C_IMPTO,precio_c);

        database.insert(PRECIOS_TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Overwrites the list, the article and both prices of the row whose _id is id; no row is
     * created if the id is absent.
     */
    public static void   updateDatosPrecio(int id, int tipo,int articulo, double precio_s, double precio_c){
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnPrecios.TIPO_PRECIO_ID,tipo);
        values.put(ColumnPrecios.ARTICULO_ID,articulo);
        values.put(ColumnPrecios.PRECIO_S_IMPTO,precio_s);
        values.put(ColumnPrecios.PRECIO_C_IMPTO,precio_c);

        database.update(PRECIOS_TABLE_NAME, values,ColumnPrecios.PRECIO_ID +"="+id, null);
        database.close();
    }
    /**
     * True exactly when a row with _id idP exists; idP is concatenated into the SQL and the count
     * is compared with 0.
     */
    public boolean  existePrecio(int idP){
        boolean r=false;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count("+ColumnPrecios.PRECIO_ID+") as num"+
                " from "+PRECIOS_TABLE_NAME+
                " where "+ColumnPrecios.PRECIO_ID+"="+idP,null);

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
     * All prices of one article with their list name, ordered by
     * TECNEG_LISTA_PRECIOS.ORDEN_LISTA_PRECIO. art is bound as text, and SQLite applies numeric
     * conversion against the integer ARTICULO_ID column, so "12" matches article 12. Only prices
     * whose list exists in TECNEG_LISTA_PRECIOS come back, and the connection stays open for the
     * cursor.
     */
    public Cursor getPreciosPorArticulo(String art){
    openOpenHelper();
     Cursor cu=database.rawQuery("SELECT "+ PRECIOS_TABLE_NAME+"."+ColumnPrecios.PRECIO_ID+"," +
                                         "TECNEG_LISTA_PRECIOS.NOMBRE,"+
                                         PRECIOS_TABLE_NAME+"."+ColumnPrecios.PRECIO_S_IMPTO+","+
                                         PRECIOS_TABLE_NAME+"."+ColumnPrecios.PRECIO_C_IMPTO+
                                         " "+
                                         " FROM "+ PRECIOS_TABLE_NAME+
                                         " INNER JOIN TECNEG_LISTA_PRECIOS ON TECNEG_LISTA_PRECIOS."+
                                         "_id= "+PRECIOS_TABLE_NAME+"."+ColumnPrecios.TIPO_PRECIO_ID+
                                         " WHERE "+ PRECIOS_TABLE_NAME+"."+ ColumnPrecios.ARTICULO_ID+"=?"+
                                         "ORDER BY TECNEG_LISTA_PRECIOS.ORDEN_LISTA_PRECIO",
           new String[]{""+art});
        return cu;
    }

    /**
     * Narrows the same join to one list id, giving the article's price rows for that list with no
     * ordering. An article with no price in that list gives an empty cursor, and the connection
     * stays open as in getPreciosPorArticulo.
     */
    public Cursor getPreciosPorArticuloCliente(String art,int lista){
        openOpenHelper();
        Cursor cu=database.rawQuery("SELECT "+ PRECIOS_TABLE_NAME+"."+ColumnPrecios.PRECIO_ID+"," +
                        "TECNEG_LISTA_PRECIOS.NOMBRE,"+
                        PRECIOS_TABLE_NAME+"."+ColumnPrecios.PRECIO_S_IMPTO+","+
                        PRECIOS_TABLE_NAME+"."+ColumnPrecios.PRECIO_C_IMPTO+
                             " "+
                             " FROM "+ PRECIOS_TABLE_NAME+
                             " INNER JOIN TECNEG_LISTA_PRECIOS ON TECNEG_LISTA_PRECIOS."+
                             "_id= "+PRECIOS_TABLE_NAME+"."+ColumnPrecios.TIPO_PRECIO_ID+
                             " WHERE "+ PRECIOS_TABLE_NAME+"."+ ColumnPrecios.ARTICULO_ID+"=? AND "
                                     + "TECNEG_LISTA_PRECIOS._id=?",
                new String[]{""+art,""+lista});
        return cu;
    }
    //Definición de las columnas de la tabla PRECIOS_ARTICULOS
    public static class ColumnPrecios implements BaseColumns {
        //Definición de las columnas de la tabla PRECIOS_ARTICULOS
        private static final String PRECIO_ID = "_id", TIPO_PRECIO_ID = "TIPO_PRECIO_ID", ARTICULO_ID = "ARTICULO_ID", PRECIO_S_IMPTO = "PRECIO_S_IMPTO",
                PRECIO_C_IMPTO = "PRECIO_C_IMPTO";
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
