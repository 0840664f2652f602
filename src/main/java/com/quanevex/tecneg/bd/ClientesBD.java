/*
 * Stores and reads client records in the SQLite table TECNEG_CLIENTES: the create script, inserts
 * and updates, and searches that left-join zone, type, address, city, state and country so that
 * clients missing any of these still appear with null columns. Most instance methods call
 * openOpenHelper to put a writable handle in the static field database, run one statement, then
 * release it with closeOpenHelper or database.close(); the two static insert methods use
 * VentasDataSource.openHelper instead. Because openHelper and database are static, all instances
 * share them, and a ClientesBD must have been constructed before any method that calls
 * openOpenHelper, including the static getNClientes. Methods that return a Cursor leave the
 * connection open for the caller to read it. STATUS drives visibility: locally created rows get
 * "AN" until updateCliente or updateClienteSinId sets "A", and rows with "T" are left out of the
 * searches.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.ventasruta.Clientes.ClienteNuevo.ClienteNuevo;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

public class ClientesBD {

    //Nombre de tabla
    public static final String CLIENTES_TABLE_NAME = "TECNEG_CLIENTES";
    /**
     * Shared by every instance and replaced on each constructor call, so the helper in use is
     * always the one built from the most recently passed Context.
     */
    private static ManejadorBD openHelper;
    /**
     * Holds the handle from the last openOpenHelper call; a second open before a close simply
     * overwrites the reference, and closeOpenHelper closes whatever is stored here.
     */
    private static SQLiteDatabase database;

    //Estructura de la tabla
    public static class ColumnClientes implements BaseColumns {
        //Bases del ID de la tabla
        private static final String CLIENTE_ID = BaseColumns._ID;

        //Nombres de columnas  de la tabla
        private static final String CLAVE = "CLAVE";
        /**
         * The create script makes this column not null and unique, and ORDER sorts by the
         * unqualified name NOMBRE, so renaming the column means changing ORDER as well.
         */
        private static final String NOMBRE_CLIENTE = "NOMBRE";
        private static final String RFC_CLIENTE = "RFC";
        private static final String LIMITE_CREDITO = "LIMITE_CREDITO";
        private static final String ZONA_ID = "ZONA_ID";
        private static final String TIPO_ID = "TIPO_ID";
        private static final String DIRECCION_ID = "DIRECCION_ID";
        /**
         * Values written by this class are "AN" (insertDatosClienteNuevo), "A" (updateCliente,
         * updateClienteSinId) and "T" (liberarClientesTemporales); updateEstatusCliente and
         * insertDatosCliente store whatever the caller passes.
         */
        private static final String STATUS ="STATUS";
        private static final String LISTA_PRECIOS="LISTA_PRECIOS";
        /**
         * This column and LISTA_PRECIOS are not selected by the search queries; only
         * getPoliticaDescArt and getListaDePrecios read them back.
         */
        private static final String POLITICA_DESCUENTO_ARTICULO="POLITICA_DESCUENTO_ARTICULO";

    }

    //BASE DE LA QUERY
    public static final String CONSULTA_CLIENTE =
                                    "select \n" +
                                            CLIENTES_TABLE_NAME+"._id,\n" +
                                            CLIENTES_TABLE_NAME+".CLAVE,\n" +
                                            CLIENTES_TABLE_NAME+".NOMBRE,\n" +
                                            CLIENTES_TABLE_NAME+".RFC,\n"+
                                            CLIENTES_TABLE_NAME+".LIMITE_CREDITO,\n" +
                                            "TECNEG_ZONAS.NOMBRE_ZONA,\n"+
                                            "TECNEG_TIPOS.NOMBRE_TIPO,\n"+
                                            CLIENTES_TABLE_NAME+".DIRECCION_ID,\n" +
                                            "TECNEG_DIRS_CLIENTES.CALLE,\n"+
                                            "TECNEG_DIRS_CLIENTES.N_EXTERIOR,\n"+
                                            "TECNEG_DIRS_CLIENTES.N_INTERIOR,\n"+
                                            "TECNEG_DIRS_CLIENTES.COLONIA,\n"+
                                            "TECNEG_CIUDADES.NOMBRE_CIUDAD,\n"+
                                            "TECNEG_ESTADOS.NOMBRE_ESTADO,\n"+
                                            "TECNEG_PAISES.NOMBRE_PAIS,\n"+
                                            CLIENTES_TABLE_NAME+".STATUS,\n"+
                                            "TECNEG_DIRS_CLIENTES.CP from "+
                                            CLIENTES_TABLE_NAME+
                                            "  left join   TECNEG_ZONAS on TECNEG_ZONAS._id="+CLIENTES_TABLE_NAME+".ZONA_ID" +
                                            " left join TECNEG_TIPOS on "+CLIENTES_TABLE_NAME+".TIPO_ID=TECNEG_TIPOS._id" +
                                            " left join TECNEG_DIRS_CLIENTES on "+CLIENTES_TABLE_NAME+".DIRECCION_ID= TECNEG_DIRS_CLIENTES._id" +
                                            " left join TECNEG_CIUDADES on \n TECNEG_DIRS_CLIENTES.ID_CIUDAD=TECNEG_CIUDADES._id" +
                                            " left join TECNEG_ESTADOS on TECNEG_CIUDADES.ID_ESTADO=TECNEG_ESTADOS._id" +
                                            " left join TECNEG_PAISES on TECNEG_ESTADOS.ID_PAIS=TECNEG_PAISES._id ";

    /**
     * Same columns and joins as CONSULTA_CLIENTE plus a correlated subquery, aliased CARGOS, that
     * counts the client's TECNEG_SALDOS rows with ESTADO 'A'; getCli_sinCargos and
     * getCli_conCargos filter on that alias in the WHERE clause, which SQLite resolves. A client
     * with three such rows gets CARGOS 3.
     */
    public static final String CONSULTA_CLIENTE_NUMCARGOS=

                                    "select \n" +
                                            CLIENTES_TABLE_NAME+"._id,\n" +
                                            CLIENTES_TABLE_NAME+".CLAVE,\n" +
                                            CLIENTES_TABLE_NAME+".NOMBRE,\n" +
                                            CLIENTES_TABLE_NAME+".RFC,\n"+
                                            CLIENTES_TABLE_NAME+".LIMITE_CREDITO,\n" +
                                            "TECNEG_ZONAS.NOMBRE_ZONA,\n"+
                                            "TECNEG_TIPOS.NOMBRE_TIPO,\n"+
                                            CLIENTES_TABLE_NAME+".DIRECCION_ID,\n" +
                                            "TECNEG_DIRS_CLIENTES.CALLE,\n"+
                                            "TECNEG_DIRS_CLIENTES.N_EXTERIOR,\n"+
                                            "TECNEG_DIRS_CLIENTES.N_INTERIOR,\n"+
                                            "TECNEG_DIRS_CLIENTES.COLONIA,\n"+
                                            "TECNEG_CIUDADES.NOMBRE_CIUDAD,\n"+
                                            "TECNEG_ESTADOS.NOMBRE_ESTADO,\n"+
                                            "TECNEG_PAISES.NOMBRE_PAIS,\n"+
                                            CLIENTES_TABLE_NAME+".STATUS,\n"+
                                            "TECNEG_DIRS_CLIENTES.CP, \n"+
                                            "(select count(*) from TECNEG_SALDOS where " +
                                                "TECNEG_SALDOS.CLIENTE="+CLIENTES_TABLE_NAME+"._id" +
                                                " and TECNEG_SALDOS.ESTADO='A') as CARGOS" +
                                                " from "+ CLIENTES_TABLE_NAME+
                                            "  left join   TECNEG_ZONAS on TECNEG_ZONAS._id="+CLIENTES_TABLE_NAME+".ZONA_ID" +
                                            " left join TECNEG_TIPOS on "+CLIENTES_TABLE_NAME+".TIPO_ID=TECNEG_TIPOS._id" +
                                            " left join TECNEG_DIRS_CLIENTES on "+CLIENTES_TABLE_NAME+".DIRECCION_ID= TECNEG_DIRS_CLIENTES._id" +
                                            " left join TECNEG_CIUDADES on \n TECNEG_DIRS_CLIENTES.ID_CIUDAD=TECNEG_CIUDADES._id" +
                                            " left join TECNEG_ESTADOS on TECNEG_CIUDADES.ID_ESTADO=TECNEG_ESTADOS._id" +
                                            " left join TECNEG_PAISES on TECNEG_ESTADOS.ID_PAIS=TECNEG_PAISES._id ";

    /**
     * CARGOS_VENC counts the client's ESTADO 'A' rows whose VENCIMIENTO is on or before
     * date('now'); because of >=, a row due today already counts. date('now') yields a YYYY-MM-DD
     * text in UTC, so the comparison is textual and only works if VENCIMIENTO is stored in that
     * same form.
     */
    public static final String CONSULTA_CLIENTE_CARGOSVENC =

                                    "select \n" +
                                    CLIENTES_TABLE_NAME+"._id,\n" +
                                    CLIENTES_TABLE_NAME+".CLAVE,\n" +
                                    CLIENTES_TABLE_NAME+".NOMBRE,\n" +
                                    CLIENTES_TABLE_NAME+".RFC,\n"+
                                    CLIENTES_TABLE_NAME+".LIMITE_CREDITO,\n" +
                                    "TECNEG_ZONAS.NOMBRE_ZONA,\n"+
                                    "TECNEG_TIPOS.NOMBRE_TIPO,\n"+
                                    CLIENTES_TABLE_NAME+".DIRECCION_ID,\n" +
                                    "TECNEG_DIRS_CLIENTES.CALLE,\n"+
                                    "TECNEG_DIRS_CLIENTES.N_EXTERIOR,\n"+
                                    "TECNEG_DIRS_CLIENTES.N_INTERIOR,\n"+
                                    "TECNEG_DIRS_CLIENTES.COLONIA,\n"+
                                    "TECNEG_CIUDADES.NOMBRE_CIUDAD,\n"+
                                    "TECNEG_ESTADOS.NOMBRE_ESTADO,\n"+
                                    "TECNEG_PAISES.NOMBRE_PAIS,\n"+
                                    CLIENTES_TABLE_NAME+".STATUS,\n"+
                                    "TECNEG_DIRS_CLIENTES.CP, \n"+
                                    "(select count(*) as num from TECNEG_SALDOS where " +
                                    "date('now')>=VENCIMIENTO and ESTADO='A' and " +
                                            "CLIENTE="+CLIENTES_TABLE_NAME+"._id"+
                                            ") as CARGOS_VENC" +
                                            " from "+ CLIENTES_TABLE_NAME+
                                    "  left join   TECNEG_ZONAS on TECNEG_ZONAS._id="+CLIENTES_TABLE_NAME+".ZONA_ID" +
                                    " left join TECNEG_TIPOS on "+CLIENTES_TABLE_NAME+".TIPO_ID=TECNEG_TIPOS._id" +
                                    " left join TECNEG_DIRS_CLIENTES on "+CLIENTES_TABLE_NAME+".DIRECCION_ID= TECNEG_DIRS_CLIENTES._id" +
                                    " left join TECNEG_CIUDADES on \n TECNEG_DIRS_CLIENTES.ID_CIUDAD=TECNEG_CIUDADES._id" +
                                    " left join TECNEG_ESTADOS on TECNEG_CIUDADES.ID_ESTADO=TECNEG_ESTADOS._id" +
                                    " left join TECNEG_PAISES on TECNEG_ESTADOS.ID_PAIS=TECNEG_PAISES._id ";

    //VARIABLES PARA EL QRY
    private final static String CLAVE_CLIENTE_QRY = " where upper(" +CLIENTES_TABLE_NAME+"."+ColumnClientes.CLAVE+") =upper(?)";
    /**
     * Both placeholders receive the same term; callers wrap it as %term%, so "ana" matches any
     * client whose name or clave contains it. The parentheses keep the OR together so the STATUS
     * condition appended after it applies to both branches.
     */
    private final static String QRY_CLIENTE_ALL = " where ("+CLIENTES_TABLE_NAME+"."+ColumnClientes.NOMBRE_CLIENTE+" like ?" +
                                                                    " or "+CLIENTES_TABLE_NAME+"."+ColumnClientes.CLAVE+" like ? )";
    /**
     * A NULL STATUS makes this comparison NULL rather than true, so rows with no status are hidden
     * from the searches and from getClientePorClave just like rows marked 'T'.
     */
    private final static String STATUS_CLIENTE_QRY=" and "+CLIENTES_TABLE_NAME+"."+ColumnClientes.STATUS+"!='T'";

    //COMPLEMENTO DE LA QUERY
    private final static String ORDER = " order by NOMBRE asc" ;






    //Constructor
    public ClientesBD(Context context) {
        // Overwrites the static helper that every instance shares.
        openHelper = new ManejadorBD(context);
    }

    //script para crear la tabla

    public static final String CREATE_CLIENTES_SCRIPT = "create table " + CLIENTES_TABLE_NAME+"(" +
            ColumnClientes.CLIENTE_ID + " integer primary key," +
            ColumnClientes.CLAVE + " text unique," +
            ColumnClientes.NOMBRE_CLIENTE + " text not null unique," +
            ColumnClientes.RFC_CLIENTE + " text ," +
            ColumnClientes.LIMITE_CREDITO + " real not null," +
            ColumnClientes.ZONA_ID + " integer ," +
            ColumnClientes.TIPO_ID + " integer ," +
            ColumnClientes.DIRECCION_ID + " integer , "+
            ColumnClientes.LISTA_PRECIOS+" integer," +
            ColumnClientes.POLITICA_DESCUENTO_ARTICULO + " integer," +
            ColumnClientes.STATUS + " text," +
            "FOREIGN KEY(" + ColumnClientes.ZONA_ID + ") REFERENCES TECNEG_ZONAS(_id)," +
            "FOREIGN KEY(" + ColumnClientes.TIPO_ID + ") REFERENCES TECNEG_TIPOS(_id));";

    /**
     * Writes every column including an explicit _id taken from the Cliente, so the local id
     * mirrors the one carried in the object. The connection comes from
     * VentasDataSource.openHelper, not from this class's static helper.
     */
    public static void insertDatosCliente(Cliente c){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();

        ContentValues insertValues=new ContentValues();
        insertValues.put(ColumnClientes.CLIENTE_ID,c.get_id());
        insertValues.put(ColumnClientes.CLAVE,c.getClave());
        insertValues.put(ColumnClientes.NOMBRE_CLIENTE,c.getNombre());
        insertValues.put(ColumnClientes.RFC_CLIENTE,c.getRfc());
        insertValues.put(ColumnClientes.LIMITE_CREDITO,c.getLimite());
        insertValues.put(ColumnClientes.ZONA_ID,c.getZonaId());
        insertValues.put(ColumnClientes.TIPO_ID,c.getTipoId());
        insertValues.put(ColumnClientes.DIRECCION_ID,c.get_id_direccion());
        insertValues.put(ColumnClientes.STATUS,c.getSTATUS());
        insertValues.put(ColumnClientes.LISTA_PRECIOS,c.getLISTA_PRECIOS());
        insertValues.put(ColumnClientes.POLITICA_DESCUENTO_ARTICULO,c.getPOLITICA_DESCUENTO_ARTICULO());

        // insert returns -1 when a row is rejected, for instance on a duplicate _id, CLAVE or
        // NOMBRE; that value is not passed back to the caller here.
        database.insert(CLIENTES_TABLE_NAME,null,insertValues);
        database.close();
    }

    /**
     * Leaves _id out so SQLite assigns it through the integer primary key, and forces STATUS to
     * "AN", which is what getClientesNuevos, getClienteNuevo, getNumClientesNuevos and esNuevo
     * look for. The outcome is reported through the ClienteNuevo callbacks, not through a return
     * value.
     */
    public static void insertDatosClienteNuevo(Cliente c, ClienteNuevo cn){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();

        ContentValues insertValues=new ContentValues();
        insertValues.put(ColumnClientes.CLAVE,c.getClave());
        insertValues.put(ColumnClientes.NOMBRE_CLIENTE,c.getNombre());
        insertValues.put(ColumnClientes.RFC_CLIENTE,c.getRfc());
        insertValues.put(ColumnClientes.LIMITE_CREDITO,c.getLimite());
        insertValues.put(ColumnClientes.ZONA_ID,c.getZonaId());
        insertValues.put(ColumnClientes.TIPO_ID,c.getTipoId());
        insertValues.put(ColumnClientes.DIRECCION_ID,c.get_id_direccion());
        insertValues.put(ColumnClientes.STATUS,"AN");
        insertValues.put(ColumnClientes.LISTA_PRECIOS,c.getLISTA_PRECIOS());
        insertValues.put(ColumnClientes.POLITICA_DESCUENTO_ARTICULO,c.getPOLITICA_DESCUENTO_ARTICULO());

      // Exactly one callback fires; -1 comes back, for example, when NOMBRE already exists, since
      // that column is not null and unique.
      if(database.insert(CLIENTES_TABLE_NAME,null,insertValues)==-1){
          cn.falloOperacion();
      }else{
          cn.exitoOperacion();
      }

        database.close();
    }

    /**
     * Rewrites every column except _id on the row whose _id equals c.get_id(); if no row has that
     * id nothing changes and nothing is reported. The id is concatenated into the where clause as
     * an int.
     */
    public void updateDatosCliente(Cliente c){
        SQLiteDatabase database=VentasDataSource.openHelper.getWritableDatabase();

        ContentValues updateValues=new ContentValues();
        updateValues.put(ColumnClientes.CLAVE,c.getClave());
        updateValues.put(ColumnClientes.NOMBRE_CLIENTE,c.getNombre());
        updateValues.put(ColumnClientes.RFC_CLIENTE,c.getRfc());
        updateValues.put(ColumnClientes.LIMITE_CREDITO,c.getLimite());
        updateValues.put(ColumnClientes.ZONA_ID,c.getZonaId());
        updateValues.put(ColumnClientes.TIPO_ID,c.getTipoId());
        updateValues.put(ColumnClientes.DIRECCION_ID,c.get_id_direccion());
        updateValues.put(ColumnClientes.STATUS,c.getSTATUS());
        updateValues.put(ColumnClientes.LISTA_PRECIOS,c.getLISTA_PRECIOS());
        updateValues.put(ColumnClientes.POLITICA_DESCUENTO_ARTICULO,c.getPOLITICA_DESCUENTO_ARTICULO());

        database.update(CLIENTES_TABLE_NAME,updateValues,ColumnClientes.CLIENTE_ID+"="+c.get_id(),null);
        database.close();
    }


    /**
     * Searches by name or clave with the term bound twice, e.g. "ana" becomes "%ana%" for both
     * placeholders, sorted by name. The connection is not closed because the returned cursor still
     * reads from it, so the caller owns the cursor.
     */
    public Cursor getClientes(String qry){
       openOpenHelper();
         Cursor cu=database.rawQuery(CONSULTA_CLIENTE+QRY_CLIENTE_ALL+STATUS_CLIENTE_QRY+ORDER,new String[]{"%"+qry+"%","%"+qry+"%"});
        return  cu;
    }

    /**
     * Same search, keeping only clients whose CARGOS count is 0; together with getCli_conCargos it
     * splits the results of getClientes into two disjoint sets.
     */
    public Cursor getCli_sinCargos(String qry){
        openOpenHelper();
        Cursor cu=database.rawQuery(CONSULTA_CLIENTE_NUMCARGOS+QRY_CLIENTE_ALL+STATUS_CLIENTE_QRY+"  and CARGOS=0"+ORDER,new String[]{"%"+qry+"%","%"+qry+"%"});
        return  cu;
    }

    /**
     * Keeps clients with at least one ESTADO 'A' row in TECNEG_SALDOS.
     */
    public Cursor getCli_conCargos(String qry){
        openOpenHelper();
        Cursor cu=database.rawQuery(CONSULTA_CLIENTE_NUMCARGOS+QRY_CLIENTE_ALL+STATUS_CLIENTE_QRY+"  and CARGOS>0"+ORDER,new String[]{"%"+qry+"%","%"+qry+"%"});
        return  cu;
    }

    /**
     * Keeps clients with at least one ESTADO 'A' row that is due today or earlier, per
     * CARGOS_VENC.
     */
    public Cursor getCli_CargosVenc(String qry){
        openOpenHelper();
        Cursor cu=database.rawQuery(CONSULTA_CLIENTE_CARGOSVENC+QRY_CLIENTE_ALL+STATUS_CLIENTE_QRY+"  and CARGOS_VENC>0"+ORDER,new String[]{"%"+qry+"%","%"+qry+"%"});
        return  cu;
    }

    /**
     * Static, yet it goes through openOpenHelper, so it depends on a constructor having set
     * openHelper. _id is the integer primary key and never NULL, so count(_id) equals the number
     * of rows, including rows with STATUS 'T'.
     */
    public static int getNClientes(){
        int n=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count("+ColumnClientes.CLIENTE_ID+") as id from "+CLIENTES_TABLE_NAME,null);
        // count always yields exactly one row, so n stays 0 only when the table is empty.
        if(cu.moveToNext()){
            n=cu.getInt(cu.getColumnIndex("id"));
        }
        cu.close();
        closeOpenHelper();
        return n;
    }

    /**
     * Reaches the same number as getNClientes by loading every row and taking the cursor's count;
     * this method closes the cursor but does not call closeOpenHelper.
     */
    public int getTotalClientes(){
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+CLIENTES_TABLE_NAME,null);
        int n=cu.getCount();
        cu.close();
        return n;
    }

    /**
     * Case-insensitive exact match on the clave, since both sides go through upper(): "ab12" finds
     * "AB12". Rows with STATUS 'T' or NULL are excluded, and only the first matching row is read.
     * On a miss the returned Cliente has only its name set, to a not-found message, so callers
     * cannot tell a miss from the id alone.
     */
    public Cliente getClientePorClave(String cod) {
        openOpenHelper();
        Cursor cu=database.rawQuery(CONSULTA_CLIENTE+CLAVE_CLIENTE_QRY+STATUS_CLIENTE_QRY, new String[]{cod});
        Cliente c=new Cliente();
        if(cu.moveToNext()){
            // The query selects TECNEG_CLIENTES._id, which the cursor exposes under the plain name
            // _id, so the BaseColumns constant finds it; the joined names like NOMBRE_ZONA are
            // looked up as literals.
            c.set_id( cu.getInt(cu.getColumnIndex(ColumnClientes.CLIENTE_ID)));
            c.setClave(cu.getString(cu.getColumnIndex(ColumnClientes.CLAVE)));
            c.setNombre(cu.getString(cu.getColumnIndex(ColumnClientes.NOMBRE_CLIENTE)));
            c.setRfc(cu.getString(cu.getColumnIndex(ColumnClientes.RFC_CLIENTE)));
            c.setLimite(cu.getDouble(cu.getColumnIndex(ColumnClientes.LIMITE_CREDITO)));
            c.setZonaNombre(cu.getString(cu.getColumnIndex("NOMBRE_ZONA")));
            c.set_direccion(cu.getInt(cu.getColumnIndex(ColumnClientes.DIRECCION_ID)));
            c.setCalle(cu.getString(cu.getColumnIndex("CALLE")));
            c.setNe(cu.getString(cu.getColumnIndex("N_EXTERIOR")));
            c.setNi(cu.getString(cu.getColumnIndex("N_INTERIOR")));
            c.setColonia(cu.getString(cu.getColumnIndex("COLONIA")));
            c.setCiudad(cu.getString(cu.getColumnIndex("NOMBRE_CIUDAD")));
            c.setEstado(cu.getString(cu.getColumnIndex("NOMBRE_ESTADO")));
            c.setPais(cu.getString(cu.getColumnIndex("NOMBRE_PAIS")));
            c.setSTATUS(cu.getString(cu.getColumnIndex(ColumnClientes.STATUS)));
            c.setCP(cu.getString(cu.getColumnIndex("CP")));
        }else{
            c.setNombre("Cliente no encontrado en la base de datos");
        }

        cu.close();
        closeOpenHelper();
        return  c;
    }

    /**
     * Reads the row directly without joins and ignores STATUS; it fills only id, clave, name, RFC
     * and credit limit. On a miss the fresh Cliente is returned with none of these set by this
     * method.
     */
    public Cliente getClientePorId(int id){
        openOpenHelper();
        Cursor cu=database.rawQuery("select * from "+CLIENTES_TABLE_NAME+" where "+ColumnClientes.CLIENTE_ID+"=?",new String[]{""+id});
        Cliente c=new Cliente();
        if(cu.moveToNext()){
            c.set_id( cu.getInt(cu.getColumnIndex(ColumnClientes.CLIENTE_ID)));
            c.setClave(cu.getString(cu.getColumnIndex(ColumnClientes.CLAVE)));
            c.setNombre(cu.getString(cu.getColumnIndex(ColumnClientes.NOMBRE_CLIENTE)));
            c.setRfc(cu.getString(cu.getColumnIndex(ColumnClientes.RFC_CLIENTE)));
            c.setLimite(cu.getDouble(cu.getColumnIndex(ColumnClientes.LIMITE_CREDITO)));
        }
        cu.close();
        closeOpenHelper();
        return c;
    }

    /**
     * Like getClientePorClave's join chain but without zone and type, looked up by id and
     * regardless of STATUS. Only _id is qualified, because every joined table has one; the other
     * names are unqualified, so a same-named column added to any joined table would make the query
     * ambiguous.
     */
    public Cliente getClienteCompletoPorId(int id){
        openOpenHelper();
        Cursor cu=database.rawQuery(
                   "select " +CLIENTES_TABLE_NAME+"._id,"
                                                                          +"CLAVE,"
                                                                          +"NOMBRE,"
                                                                          +"RFC,"
                                                                          +"LIMITE_CREDITO,"
                                                                          +"CALLE,"
                                                                          +"N_EXTERIOR,"
                                                                          +"N_INTERIOR,"
                                                                          +"COLONIA,\n"
                                                                          +"CP,"
                                                                          +"NOMBRE_CIUDAD,"
                                                                          +"NOMBRE_ESTADO,"
                                                                          +"NOMBRE_PAIS from "+CLIENTES_TABLE_NAME
                                                                  +" left join TECNEG_DIRS_CLIENTES \n"
                                                                          +"on "+CLIENTES_TABLE_NAME+"."+ColumnClientes.DIRECCION_ID+"=TECNEG_DIRS_CLIENTES._id \n"
                                                                  +"left join TECNEG_CIUDADES ON TECNEG_DIRS_CLIENTES.ID_CIUDAD=TECNEG_CIUDADES._id\n"
                                                                  +"left join TECNEG_ESTADOS on TECNEG_CIUDADES.ID_ESTADO=TECNEG_ESTADOS._id\n"
                                                                  +"left join TECNEG_PAISES on TECNEG_ESTADOS.ID_PAIS=TECNEG_PAISES._id\n"
                                                                  +"where "+CLIENTES_TABLE_NAME+"._id=?",new String[]{""+id});
        Cliente c=new Cliente();
        if(cu.moveToNext()){
            c.set_id( cu.getInt(cu.getColumnIndex(ColumnClientes.CLIENTE_ID)));
            c.setClave(cu.getString(cu.getColumnIndex(ColumnClientes.CLAVE)));
            c.setNombre(cu.getString(cu.getColumnIndex(ColumnClientes.NOMBRE_CLIENTE)));
            c.setRfc(cu.getString(cu.getColumnIndex(ColumnClientes.RFC_CLIENTE)));
            c.setLimite(cu.getDouble(cu.getColumnIndex(ColumnClientes.LIMITE_CREDITO)));
            c.setCalle(cu.getString(cu.getColumnIndex("CALLE")));
            c.setNe(cu.getString(cu.getColumnIndex("N_EXTERIOR")));
            c.setNi(cu.getString(cu.getColumnIndex("N_INTERIOR")));
            c.setColonia(cu.getString(cu.getColumnIndex("COLONIA")));
            c.setCP(cu.getString(cu.getColumnIndex("CP")));
            c.setCiudad(cu.getString(cu.getColumnIndex("NOMBRE_CIUDAD")));
            c.setEstado(cu.getString(cu.getColumnIndex("NOMBRE_ESTADO")));
            c.setPais(cu.getString(cu.getColumnIndex("NOMBRE_PAIS")));

        }

        cu.close();
        closeOpenHelper();
        return c;
    }

    /**
     * Returns every client with STATUS "AN" along with its address row; the address _id is aliased
     * ID_DIRECCION so it does not clash with the client _id, and the city comes back as the raw
     * ID_CIUDAD rather than a name. The connection stays open for the returned cursor.
     */
    public Cursor getClientesNuevos(){
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+CLIENTES_TABLE_NAME+"._id,TECNEG_DIRS_CLIENTES._id as ID_DIRECCION "
                +",CLAVE,NOMBRE,RFC,ZONA_ID,TIPO_ID,CALLE,N_EXTERIOR,N_INTERIOR,COLONIA, ID_CIUDAD,CP from "
                +CLIENTES_TABLE_NAME+" left join  "
                + "TECNEG_DIRS_CLIENTES"
                +" on "+CLIENTES_TABLE_NAME+"."+ColumnClientes.DIRECCION_ID+"=TECNEG_DIRS_CLIENTES._id "
                +"where "+ColumnClientes.STATUS+"=?",new String[]{"AN"});
        return  cu;
    }

    /**
     * Same query limited to one row; with no order by, which "AN" client comes back is not fixed.
     */
    public Cursor getClienteNuevo(){
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+CLIENTES_TABLE_NAME+"._id,TECNEG_DIRS_CLIENTES._id as ID_DIRECCION "
                +",CLAVE,NOMBRE,RFC,ZONA_ID,TIPO_ID,CALLE,N_EXTERIOR,N_INTERIOR,COLONIA, ID_CIUDAD,CP from "
               +CLIENTES_TABLE_NAME+" left join  "
                + "TECNEG_DIRS_CLIENTES"
                +" on "+CLIENTES_TABLE_NAME+"."+ColumnClientes.DIRECCION_ID+"=TECNEG_DIRS_CLIENTES._id "
                +"where "+ColumnClientes.STATUS+"=? LIMIT 1",new String[]{"AN"});
        return  cu;
    }

    /**
     * Moves a locally created row from oldId to the id given by newId, sets STATUS "A" so it drops
     * out of the "AN" queries, and points it at newDir. Only this table is touched; rows elsewhere
     * that hold oldId keep it.
     */
    public void updateCliente(int oldId,int newId,int newDir){
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnClientes.CLIENTE_ID,newId);
        values.put(ColumnClientes.STATUS,"A");
        values.put(ColumnClientes.DIRECCION_ID,newDir);

        database.update(CLIENTES_TABLE_NAME,values,ColumnClientes.CLIENTE_ID+"="+oldId,null);
        closeOpenHelper();
    }
    /**
     * Sets the price list and the discount policy of one client, matched by _id; no check is made
     * that either referenced value exists.
     */
    public void updatePolitica(int idcliente,int listaprecios,int idpolitica){
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnClientes.LISTA_PRECIOS,listaprecios);
        values.put(ColumnClientes.POLITICA_DESCUENTO_ARTICULO,idpolitica);
        database.update(CLIENTES_TABLE_NAME,values,ColumnClientes.CLIENTE_ID+"="+idcliente,null);
        closeOpenHelper();
    }

    /**
     * Same as updateCliente but keeps the id: newId is used only as the match key for the row to
     * mark "A" and repoint to newDir.
     */
    public void updateClienteSinId(int newId,int newDir){
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnClientes.STATUS,"A");
        values.put(ColumnClientes.DIRECCION_ID,newDir);

        database.update(CLIENTES_TABLE_NAME,values,ColumnClientes.CLIENTE_ID+"="+newId,null);
        closeOpenHelper();
    }

    /**
     * Reads the client's price list, or keeps 0 when the client is missing, then asks
     * TiposPreciosBD whether that list exists; if not, the default from VentasDataSource is
     * returned instead. For example a client stored with list 7 when no list 7 exists gets the
     * default. The local connection is closed before those other objects are used.
     */
    public int getListaDePrecios(int idCliente){
        int idlista=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnClientes.LISTA_PRECIOS+" from "+ CLIENTES_TABLE_NAME
                +" where _id=? ",new String[]{""+idCliente});
        if(cu.moveToNext()){
            idlista=cu.getInt(cu.getColumnIndex(ColumnClientes.LISTA_PRECIOS));
        }
        cu.close();
        closeOpenHelper();
        TiposPreciosBD tp=new TiposPreciosBD(UILApplication.getAppContext());
        VentasDataSource ds=new VentasDataSource(UILApplication.getAppContext());
        if(!tp.existeListaPrecios(idlista)){
            idlista=ds.getListaPreciosDefault();
        }
        return idlista;
    }

    /**
     * Unlike getListaDePrecios, the stored value is returned as is with no existence check or
     * default; a missing client yields 0.
     */
    public int getPoliticaDescArt(int idCliente){
        int idpolitica=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnClientes.POLITICA_DESCUENTO_ARTICULO+" from "+ CLIENTES_TABLE_NAME
                +" where _id=? ",new String[]{""+idCliente});
        if(cu.moveToNext()){
            idpolitica=cu.getInt(cu.getColumnIndex(ColumnClientes.POLITICA_DESCUENTO_ARTICULO));
        }
        cu.close();
        closeOpenHelper();
        return idpolitica;
    }

    /**
     * Counts the rows still marked "AN", i.e. the ones getClientesNuevos would return.
     */
    public int getNumClientesNuevos(){
        int num=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count(_id) as num"
                +" from "+CLIENTES_TABLE_NAME+" where "+ColumnClientes.STATUS+"=? ",new String[]{"AN"});
        if(cu.moveToNext()){
            num=cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        closeOpenHelper();
        return  num;
    }

    /**
     * Returns an empty string when no client has that id.
     */
    public String getNombreCliente(int id){
        String nom="";
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnClientes.NOMBRE_CLIENTE+
                                    " from "+CLIENTES_TABLE_NAME+" where _id=?",new String[]{""+id});
        if(cu.moveToNext()){
            nom=cu.getString(cu.getColumnIndex(ColumnClientes.NOMBRE_CLIENTE));
        }
        cu.close();
        closeOpenHelper();
        return nom;
    }

    /**
     * A missing client returns 0, which the caller cannot tell apart from a stored limit of 0.
     */
    public double getlimiteCliente(int id){
        double limit=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnClientes.LIMITE_CREDITO+" from "+ CLIENTES_TABLE_NAME+" where _id=?",new String[]{""+id});
        if(cu.moveToNext()){
            limit=cu.getDouble(cu.getColumnIndex(ColumnClientes.LIMITE_CREDITO));
        }

        cu.close();
        closeOpenHelper();
        return limit;
    }

    /**
     * True when a row with that id exists, whatever its STATUS.
     */
    public boolean seEncuentraCliente(int id){
        boolean si=false;
        int num=0;
        openOpenHelper();

        Cursor cu=database.rawQuery("select count(_id)as num from "+CLIENTES_TABLE_NAME+" where _id=?",new String[]{""+id});
        if(cu.moveToNext()){
            num=cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        closeOpenHelper();
        if(num>0){
            si=true;
        }
        return si;
    }

    /**
     * Stores any status text for the client matched by _id; "T" hides it from the searches and
     * "AN" makes it count as new.
     */
    public void updateEstatusCliente(int idC,String e){
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnClientes.STATUS,e);
        database.update(CLIENTES_TABLE_NAME,values,ColumnClientes.CLIENTE_ID+"="+idC,null);
        closeOpenHelper();
    }

    /**
     * CLAVE is unique in the create script, so a clave already used by another client makes this
     * update fail.
     */
    public void updateClaveCliente(int idC,String c){
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnClientes.CLAVE,c);
        database.update(CLIENTES_TABLE_NAME,values,ColumnClientes.CLIENTE_ID+"="+idC,null);
        closeOpenHelper();
    }

    /**
     * Marks with STATUS 'T' every client whose _id appears in TECNEG_CLIENTES_TEMPORALES; the rows
     * are updated, not removed, and stay reachable by id but disappear from the searches.
     */
    public  void liberarClientesTemporales(){
        openOpenHelper();
        final String QRY_BORRAR="update "+CLIENTES_TABLE_NAME+" set STATUS='T' where _id in (select _id from TECNEG_CLIENTES_TEMPORALES)";

        database.execSQL(QRY_BORRAR);

        closeOpenHelper();
    }

    /**
     * True only when the row exists and its STATUS equals "AN" exactly, case included. It releases
     * the connection with database.close(), which has the same effect as closeOpenHelper.
     */
    public boolean esNuevo(int idCli){
        openOpenHelper();
        boolean nuevo=false;

        Cursor cu=database.rawQuery("select * from "+CLIENTES_TABLE_NAME+" where "+ColumnClientes.CLIENTE_ID+"=?",new String[]{""+idCli});
        if(cu.moveToNext()){
            nuevo=true;
            String estatus=cu.getString(cu.getColumnIndex(ColumnClientes.STATUS));
            // A NULL STATUS counts as not new.
            if(!"AN".equals(estatus)){
                nuevo=false;
            }
        }
        cu.close();
        database.close();
        return nuevo;
    }


    /**
     * Returns MAX(_id)+1, e.g. ids 3 and 8 give 9. The aggregate always returns one row; on an
     * empty table the maximum is NULL, which the cursor reads as 0, giving 1. The id is not
     * reserved, so two calls before an insert return the same value.
     */
    public int nextID(){
        openOpenHelper();
        int id=0;
        Cursor cursor = database.rawQuery("SELECT MAX("+ColumnClientes.CLIENTE_ID+") AS MAX_ID FROM "+CLIENTES_TABLE_NAME, null);
        if (cursor.moveToFirst())
        {
            id = cursor.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
            id++;
        }
        cursor.close();
        database.close();
        return id;
    }

    /**
     * Changes only the _id of the matching row; STATUS and address stay as they were.
     */
    public void updateIdCliente(int oldId,int newId){
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnClientes.CLIENTE_ID,newId);
        database.update(CLIENTES_TABLE_NAME,values,ColumnClientes.CLIENTE_ID+"="+oldId,null);
        database.close();
    }

    /**
     * Matches on DIRECCION_ID rather than _id, so every client pointing at oldIdDir is repointed
     * to newIdDir at once.
     */
    public void updateDireccion(int oldIdDir,int newIdDir){
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnClientes.DIRECCION_ID,newIdDir);
        database.update(CLIENTES_TABLE_NAME,values,ColumnClientes.DIRECCION_ID+"="+oldIdDir,null);
        database.close();
    }

    /**
     * Closes whatever handle the last openOpenHelper stored, so it must follow a call to
     * openOpenHelper.
     */
    public static void closeOpenHelper(){
        database.close();
    }
    /**
     * Needs openHelper to have been set by a constructor; each call replaces the shared database
     * reference.
     */
    public static void openOpenHelper(){
        database=openHelper.getWritableDatabase();
    }

}
