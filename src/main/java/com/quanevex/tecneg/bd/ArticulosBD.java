/*
 * Stores and queries articles in the TECNEG_ARTICULOS SQLite table. Reads go through
 * openOpenHelper, which opens a writable database into a static field. Methods that return a value
 * close it again through closeOpenHelper, while methods that return a Cursor leave both cursor and
 * database open for the caller to close. Writers get a writable database themselves and close it
 * afterwards; insertDatosArticulo, insertarClaveAlternaArticulo and updateArticulo take it from
 * VentasDataSource.openHelper rather than this class's helper. Searches that filter by status
 * accept only A or C, and several also look up keys in TECNEG_CLAVES_ALTERNAS.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class ArticulosBD {

    /**
     * Each constant is private, so only code in this file can use these column names. ARTICULO_ID
     * is "_id", the same name as BaseColumns._ID, so the create script and the queries refer to
     * one column.
     */
    public static class ColumnArticulos implements BaseColumns {
        private static final String
                NOMBRE = "NOMBRE",
                EXISTENCIAS = "EXISTENCIAS",
                UNI_MINIMA = "UNI_MINIMA",
                ESTATUS = "ESTATUS",
                CLAVE_PRINCIPAL = "CLAVE_PRINCIPAL",
                CLAVE_ALTERNA = "CLAVE_ALTERNA",
                CLAVE_ALTERNA_2 = "CLAVE_ALTERNA_2",
                CLAVE_ALTERNA_3 = "CLAVE_ALTERNA_3",
                CLAVE_ALTERNA_4 = "CLAVE_ALTERNA_4",
                CLAVE_ALTERNA_5 = "CLAVE_ALTERNA_5",
                ARTICULO_ID = "_id";
    }

    public static final String ARTICULOS_TABLE_NAME = "TECNEG_ARTICULOS";
    /**
     * _id is an integer primary key and NOMBRE is not null, so inserting an existing id or a null
     * name fails; SQLiteDatabase.insert reports that by returning -1 rather than throwing.
     */
    public static final String CREATE_ARTICULOS_SCRIPT = "create table " + ARTICULOS_TABLE_NAME + "(" +
            BaseColumns._ID + " integer primary key," +
            ColumnArticulos.NOMBRE + " text not null ," +
            ColumnArticulos.EXISTENCIAS + " real ," +
            ColumnArticulos.UNI_MINIMA + " real ," +
            ColumnArticulos.ESTATUS + " text ," +
            ColumnArticulos.CLAVE_PRINCIPAL + " text ," +
            ColumnArticulos.CLAVE_ALTERNA + " text ," +
            ColumnArticulos.CLAVE_ALTERNA_2 + " text ," +
            ColumnArticulos.CLAVE_ALTERNA_3 + " text ," +
            ColumnArticulos.CLAVE_ALTERNA_4 + " text ," +
            ColumnArticulos.CLAVE_ALTERNA_5 + " text" + ");";

    /**
     * These are static, so every instance shares one database and one helper, and each new
     * ArticulosBD overwrites openHelper.
     */
    private static SQLiteDatabase database;
    private static ManejadorBD openHelper;

    /**
     * Must run before any instance method that uses openHelper, since openOpenHelper and the
     * update methods dereference it.
     */
    public ArticulosBD(Context context){
        openHelper = new ManejadorBD(context);
    }

    /**
     * Static and independent of this class's helper, so it works without an instance. It writes
     * only the principal and first alternate key, leaving CLAVE_ALTERNA_2 to CLAVE_ALTERNA_5 null.
     */
    public static void insertDatosArticulo(int  id, String nombre, double exist, double min, String claveP, String claveA, String status) {

        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ColumnArticulos.ARTICULO_ID, id);
        values.put(ColumnArticulos.NOMBRE, nombre);
        values.put(ColumnArticulos.EXISTENCIAS, exist);
        values.put(ColumnArticulos.UNI_MINIMA, min);
        values.put(ColumnArticulos.CLAVE_PRINCIPAL, claveP);
        values.put(ColumnArticulos.CLAVE_ALTERNA, claveA);
        values.put(ColumnArticulos.ESTATUS, status);

        database.insert(ARTICULOS_TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Sets one numbered alternate key, 2 to 5, on an existing article. For any other numClave only
     * _id is in the values, so the update rewrites the id with itself and nothing visible changes.
     * An unknown id matches no row.
     */
    public void insertarClaveAlternaArticulo(int articuloID,String claveAlterna,int numClave){

        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ColumnArticulos.ARTICULO_ID, articuloID);

        switch (numClave){
            case 2:
                values.put(ColumnArticulos.CLAVE_ALTERNA_2, claveAlterna);
                break;
            case 3:
                values.put(ColumnArticulos.CLAVE_ALTERNA_3, claveAlterna);
                break;
            case 4:
                values.put(ColumnArticulos.CLAVE_ALTERNA_4, claveAlterna);
                break;
            case 5:
                values.put(ColumnArticulos.CLAVE_ALTERNA_5, claveAlterna);
                break;
            default:
                break;
        }

        database.update(ARTICULOS_TABLE_NAME, values, ColumnArticulos.ARTICULO_ID + " = " + articuloID, null);
        database.close();
    }

    /**
     * Case-insensitive substring search: qry is wrapped as %qry% and both sides are upper-cased,
     * so "tor" matches a name "Motor". Only NOMBRE, CLAVE_PRINCIPAL and CLAVE_ALTERNA are
     * searched. Because qry becomes a LIKE pattern, any % or _ it contains acts as a wildcard.
     */
    public Cursor getArticulos2(String qry) {
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where (upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.NOMBRE + ") like upper(?) " +
                "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_PRINCIPAL + ") like upper(?) " +
                "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA + ") like upper(?)) " +
                "and (" + ColumnArticulos.ESTATUS + "=? or " + ColumnArticulos.ESTATUS + "=?)" +
                " order by " + ColumnArticulos.NOMBRE + " asc", new String[]{"%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "A", "C"});
        return cu;
    }

    /**
     * Widens the search to all five numbered alternate keys and to keys stored in
     * TECNEG_CLAVES_ALTERNAS. The argument array must keep eight patterns followed by A and C, in
     * placeholder order. If the query throws, the exception is printed and null is returned, so
     * callers must check for null.
     */
    public Cursor getArticulos(String qry) {
        openOpenHelper();
        Cursor cu = null;
        try {
            cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where (upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.NOMBRE + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_PRINCIPAL + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA + ") like upper(?)" +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_2 + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_3 + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_4 + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_5 + ") like upper(?) " +
                    "or "+ARTICULOS_TABLE_NAME+"."+ColumnArticulos.ARTICULO_ID+" in(select articulo_id from TECNEG_CLAVES_ALTERNAS where upper(clave) like upper(?))) " +
                    "and (" + ColumnArticulos.ESTATUS + "=? or " + ColumnArticulos.ESTATUS + "=?)" +
                    " order by " + ColumnArticulos.NOMBRE + " asc", new String[]{"%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%","%" + qry + "%", "A", "C"});
        }catch (Exception e){
            e.printStackTrace();
        }

        return cu;
    }

    /**
     * Runs the same query as getArticulos but copies each row into an Articulo and closes cursor
     * and database before returning. If anything throws midway, the rows read so far are returned
     * and both are still closed; with no match the list is empty.
     */
    public ArrayList<Articulo> getArticulosArray(String qry, Context context){
        openOpenHelper();
        ArrayList<Articulo> articulos = new ArrayList<>();
        Cursor cu = null;
        try {
            cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where (upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.NOMBRE + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_PRINCIPAL + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA + ") like upper(?)" +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_2 + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_3 + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_4 + ") like upper(?) " +
                    "or upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA_5 + ") like upper(?) " +
                    "or "+ARTICULOS_TABLE_NAME+"."+ColumnArticulos.ARTICULO_ID+" in(select articulo_id from TECNEG_CLAVES_ALTERNAS where upper(clave) like upper(?))) " +
                    "and (" + ColumnArticulos.ESTATUS + "=? or " + ColumnArticulos.ESTATUS + "=?)" +
                    " order by " + ColumnArticulos.NOMBRE + " asc", new String[]{"%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%", "%" + qry + "%","%" + qry + "%", "A", "C"});
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cu.moveToFirst();
            while (!cu.isAfterLast()){
                Articulo articulo = new Articulo();
                articulo.setARTICULO_ID(cu.getInt(cu.getColumnIndex(ColumnArticulos.ARTICULO_ID)));
                articulo.setNOMBRE(cu.getString(cu.getColumnIndex(ColumnArticulos.NOMBRE)));
                articulo.setEXISTENCIAS(cu.getDouble(cu.getColumnIndex(ColumnArticulos.EXISTENCIAS)));
                articulo.setUNI_MINIMA(cu.getDouble(cu.getColumnIndex(ColumnArticulos.UNI_MINIMA)));
                articulo.setESTATUS(cu.getString(cu.getColumnIndex(ColumnArticulos.ESTATUS)));
                articulo.setCLAVE_PRINCIPAL(cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_PRINCIPAL)));
                articulo.setCLAVE_ALTERNA(cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_ALTERNA)));
                articulo.setCLAVE_ALTERNA_2(cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_ALTERNA_2)));
                articulo.setCLAVE_ALTERNA_3(cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_ALTERNA_3)));
                articulo.setCLAVE_ALTERNA_4(cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_ALTERNA_4)));
                articulo.setCLAVE_ALTERNA_5(cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_ALTERNA_5)));
                articulos.add(articulo);
                cu.moveToNext();
            }
            cu.close();
            closeOpenHelper();
        }catch (Exception e){
            e.printStackTrace();
            if (cu != null) cu.close();
            closeOpenHelper();
        }
        return articulos;
    }

    /**
     * Exact match on CLAVE_PRINCIPAL, ignoring case, among A or C articles.
     */
    public Cursor getArticuloXClaveP(String qry) {
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where (upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_PRINCIPAL + ")=upper(?)) and (" + ColumnArticulos.ESTATUS + "=? or " + ColumnArticulos.ESTATUS + "=?)", new String[]{qry, "A", "C"});
        return cu;
    }

    /**
     * Same as getArticuloXClaveP but compares CLAVE_ALTERNA.
     */
    public Cursor getArticuloXClaveA(String qry) {
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where (upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.CLAVE_ALTERNA + ")=upper(?)) and (" + ColumnArticulos.ESTATUS + "=? or " + ColumnArticulos.ESTATUS + "=?)", new String[]{qry, "A", "C"});
        return cu;
    }

    /**
     * Exact, case-insensitive match against keys in TECNEG_CLAVES_ALTERNAS, returning the matching
     * A or C articles.
     */
    public Cursor getArticuloXClavesA(String qry) {
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where ("+ARTICULOS_TABLE_NAME+"."+ColumnArticulos.ARTICULO_ID+" in (select articulo_id from TECNEG_CLAVES_ALTERNAS where upper(clave)=upper(?))) and (" + ColumnArticulos.ESTATUS + "=? or " + ColumnArticulos.ESTATUS + "=?)", new String[]{qry, "A", "C"});
        return cu;
    }

    /**
     * No status filter, so articles with status B are returned as well.
     */
    public Cursor getArticuloXId(int id) {
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where " + ColumnArticulos.ARTICULO_ID + "=?", new String[]{id + ""});
        return cu;
    }

    /**
     * qry is used as the LIKE pattern unchanged, so the caller supplies any % wildcards; no status
     * filter is applied.
     */
    public Cursor getArticuloXNombre(String qry) {
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME + " where upper(" + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.NOMBRE + ") like upper(?)", new String[]{qry});
        return cu;
    }

    /**
     * Returns the principal key, falls back to CLAVE_ALTERNA when that is null, and returns an
     * empty string when both are null or the id does not exist.
     */
    public String getClaves(int art) {
        String claveP = "";
        openOpenHelper();
        Cursor cu = database.rawQuery("select " + ColumnArticulos.CLAVE_PRINCIPAL + "," + ColumnArticulos.CLAVE_ALTERNA + " from " + ARTICULOS_TABLE_NAME + " where " + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.ARTICULO_ID + "=?", new String[]{art + ""});
        // On a fresh cursor moveToNext moves to the first row, so only the first match is read.
        if (cu.moveToNext()) {
            claveP = cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_PRINCIPAL));
            if (claveP == null) {
                claveP = cu.getString(cu.getColumnIndex(ColumnArticulos.CLAVE_ALTERNA));
                if (claveP == null) {
                    claveP = "";
                }
            }
        }
        cu.close();
        closeOpenHelper();
        return claveP;
    }

    /**
     * Returns 0 when the id is not found.
     */
    public Double getCantidadMinima(int art) {
        double min = 0;
        openOpenHelper();
        Cursor cu = database.rawQuery("select " + ColumnArticulos.UNI_MINIMA + " from " + ARTICULOS_TABLE_NAME + " where " + ARTICULOS_TABLE_NAME + "." + ColumnArticulos.ARTICULO_ID + "=?", new String[]{art + ""});
        if (cu.moveToNext()) {
            min = cu.getDouble(cu.getColumnIndex(ColumnArticulos.UNI_MINIMA));
        }
        cu.close();
        closeOpenHelper();
        return min;
    }

    /**
     * True when the table has at least one row, whatever its status.
     */
    public boolean existenArticulos() {
        boolean existArticulos = false;
        openOpenHelper();
        Cursor cu = database.rawQuery("select count(" + ColumnArticulos.ARTICULO_ID + ") as num from " + ARTICULOS_TABLE_NAME, null);
        if (cu.moveToNext()) {
            int numC = cu.getInt(cu.getColumnIndex("num"));
            if (numC > 0)
                existArticulos = true;
            else
                existArticulos = false;
        }
        cu.close();
        closeOpenHelper();
        return existArticulos;
    }

    /**
     * Counts by loading every row, including status B rows, into a cursor and taking its count.
     */
    public int getTotalArticulos() {
        openOpenHelper();
        Cursor cu = database.rawQuery("select * from " + ARTICULOS_TABLE_NAME, null);
        int count = cu.getCount();
        cu.close();
        closeOpenHelper();
        return count;
    }

    /**
     * Sets stock to an absolute value; an unknown id updates nothing.
     */
    public void updateExistenciasArticulo(int idArticulo, double  existencia) {
        ContentValues values = new ContentValues();
        values.put(ColumnArticulos.EXISTENCIAS, existencia);
        database = openHelper.getWritableDatabase();
        database.update(ARTICULOS_TABLE_NAME, values, ColumnArticulos.ARTICULO_ID+"=" + idArticulo, null);
        database.close();
    }

    /**
     * Subtracts a sold quantity from current stock: with 10 in stock and existVendid 3, 7 is
     * stored. The result is written even when negative, and an unknown id leaves the table
     * untouched.
     */
    public void aplicaExiVentaArticulos(int idArticulo, double existVendid){
        database = openHelper.getWritableDatabase();

        double exiActual = 0;
        Cursor cu = database.rawQuery("select "+ColumnArticulos.EXISTENCIAS+" from "+ARTICULOS_TABLE_NAME+" where "+ColumnArticulos.ARTICULO_ID+"="+idArticulo, null);
        if(cu.moveToNext()){
            exiActual = cu.getDouble(cu.getColumnIndex(ColumnArticulos.EXISTENCIAS));

            exiActual -= existVendid;

            ContentValues values = new ContentValues();
            values.put(ColumnArticulos.EXISTENCIAS, exiActual);
            database = openHelper.getWritableDatabase();
            database.update(ARTICULOS_TABLE_NAME, values, ColumnArticulos.ARTICULO_ID+"=" + idArticulo, null);
        }
        cu.close();
        database.close();
    }

    /**
     * Overwrites UNI_MINIMA for one article; an unknown id updates nothing.
     */
    public void updateCantidadesMinimas(int idArticulo, double  minimo) {
        ContentValues values = new ContentValues();
        values.put(ColumnArticulos.UNI_MINIMA, minimo);
        database = openHelper.getWritableDatabase();
        database.update(ARTICULOS_TABLE_NAME, values, ColumnArticulos.ARTICULO_ID+"=" + idArticulo, null);
        database.close();
    }

    /**
     * Rewrites the main fields of an existing article; CLAVE_ALTERNA_2 to CLAVE_ALTERNA_5 are kept
     * and an unknown id changes nothing.
     */
    public void updateArticulo( int  id, String nombre, double exist, double min, String claveP, String claveA, String status){
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnArticulos.NOMBRE, nombre);
        values.put(ColumnArticulos.EXISTENCIAS, exist);
        values.put(ColumnArticulos.UNI_MINIMA, min);
        values.put(ColumnArticulos.CLAVE_PRINCIPAL, claveP);
        values.put(ColumnArticulos.CLAVE_ALTERNA, claveA);
        values.put(ColumnArticulos.ESTATUS, status);
        database.update(ARTICULOS_TABLE_NAME, values, ColumnArticulos.ARTICULO_ID+"=" + id, null);
        database.close();
    }

    /**
     * Status B is outside the A or C filter used by the searches, so the article drops out of them
     * while its row stays in the table.
     */
    public void updateEstatusExcluido(int idArticulo){
        database = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnArticulos.ESTATUS, "B");
        database.update(ARTICULOS_TABLE_NAME, values, ColumnArticulos.ARTICULO_ID+"=" + idArticulo, null);
        database.close();
    }

    /**
     * True when at least one row has this id, regardless of status.
     */
    public boolean existeArticulo(int idA){
        boolean r = false;
        openOpenHelper();
        Cursor cu = database.rawQuery("select count(" + ColumnArticulos.ARTICULO_ID + ") as num from " + ARTICULOS_TABLE_NAME+" where "+ColumnArticulos.ARTICULO_ID+"="+idA, null);
        if (cu.moveToNext()) {
            int numC = cu.getInt(cu.getColumnIndex("num"));
            if (numC > 0)
                r = true;
            else
                r = false;
        }
        cu.close();
        closeOpenHelper();
        return r;
    }

    /**
     * Returns an empty string when the id is not found.
     */
    public String getNombreArticulo(int art){
        String nom = "";
        openOpenHelper();
        Cursor cu = database.rawQuery("select "+ColumnArticulos.NOMBRE+" from "+ARTICULOS_TABLE_NAME+" where "+ARTICULOS_TABLE_NAME+"."+ColumnArticulos.ARTICULO_ID+"=?",new String[]{art+""});
        if(cu.moveToNext()){
            nom = cu.getString(cu.getColumnIndex(ColumnArticulos.NOMBRE));
        }
        cu.close();
        closeOpenHelper();
        return nom;
    }

    /**
     * Closes the shared static database; calling it before openOpenHelper has ever run throws,
     * because database is still null.
     */
    public void closeOpenHelper() {
        database.close();
    }

    /**
     * Needs an instance to have been constructed first so openHelper is set, and reassigns the
     * shared database field on every call.
     */
    public void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }
}
