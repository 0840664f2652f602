/*
 * Stores and queries payment records (cobros) in the TECNEG_COBROS SQLite table, linking each one
 * to a visit, a payment form and a client. Every method opens the database through a shared static
 * handle. Single-value lookups and writes close it again. Methods that return a Cursor leave it
 * open so the caller can read rows. Status letters in ESTADO select which rows each query sees:
 * 'A' for active, 'D', 'C', 'N', 'E' and 'BS'. Totals come from left or inner joins with
 * TECNEG_COBROS_DETALLE, summing its ABONO column per payment or per payment form.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CobrosDB {
	/**
	 * Column names are private, so only code inside CobrosDB can use them. COBROS_ID holds the
	 * same "_id" text as the inherited BaseColumns._ID that the create script uses, so both name
	 * the same column.
	 */
	public static class ColumnCobros implements BaseColumns {
		private static final String COBROS_ID = "_id";
		private static final String VISITA = "VISITA";
		private static final String FORMA_COBRO = "FORMA_COBRO";
		private static final String NUM_CUENTA = "NUM_CUENTA";
		private static final String REFERENCIA = "REFERENCIA";
		//NULLABLE
		private static final String CLIENTE = "CLIENTE";
		private static final String FOLIO = "FOLIO";
		private static final String HORA = "HORA";
		private static final String DESCRIPCION = "DESCRIPCION";
		private static final String ESTADO = "ESTADO";
	    private static final String DETALLE_ESTADO = "DETALLE_ESTADO"; 
	}
    /**
     * The table name.
     */
    public static final String COBROS_TABLE_NAME = "TECNEG_COBROS";
    /**
     * The statements used to create the table TECNEG_COBROS.
     */
	public static final String CREATE_COBROS_SCRIPT=
			"create table "+ COBROS_TABLE_NAME +
	        "("
	            + CobrosDB.ColumnCobros._ID + " integer primary key,"
	            + CobrosDB.ColumnCobros.VISITA + " integer,"
	            + CobrosDB.ColumnCobros.FORMA_COBRO + " integer,"
	            + CobrosDB.ColumnCobros.NUM_CUENTA + " text,"
	            + CobrosDB.ColumnCobros.REFERENCIA + " text,"
	            + CobrosDB.ColumnCobros.CLIENTE + " integer ,"
	            + CobrosDB.ColumnCobros.FOLIO + " text ,"
	            + CobrosDB.ColumnCobros.HORA + " TIMESTAMP ,"
	            + CobrosDB.ColumnCobros.DESCRIPCION + " text ,"
	            + CobrosDB.ColumnCobros.ESTADO + " text ,"
	    	    + CobrosDB.ColumnCobros.DETALLE_ESTADO + " text "
	            + ",FOREIGN KEY("+ CobrosDB.ColumnCobros.FORMA_COBRO +") REFERENCES TECNEG_FORMAS_COBRO(_id)"+
	            ",FOREIGN KEY("+ CobrosDB.ColumnCobros.VISITA +") REFERENCES TECNEG_VISITAS(_id)"+
	            ",FOREIGN KEY("+ CobrosDB.ColumnCobros.CLIENTE +") REFERENCES TECNEG_CLIENTES(_id)"
	        + ");";
    /**
     * Static, so every CobrosDB instance shares one database handle and one helper. Each open call
     * replaces the handle for all instances, and each close closes whichever handle was opened
     * last.
     */
    private static SQLiteDatabase db;
    private static ManejadorBD openHelper;

    /**
     * Builds a new helper and overwrites the shared static one, which also affects instances
     * created earlier.
     */
    @SuppressWarnings("deprecation")
	public CobrosDB(Context context) {
        openHelper = new ManejadorBD(context);
    }
    
	/**
	 * Opens the database through VentasDataSource's helper rather than this class's own, then
	 * inserts a row. DETALLE_ESTADO is not set and stays null. Returns the new row id, or -1 if
	 * SQLite rejects the insert.
	 */
	public long insertDatosCobro(int visita, int forma_cobro, String num_cuenta, String ref, int cliente, String folio, String hora, String desc, String estado) {
		long idCobro;
		db = VentasDataSource.openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CobrosDB.ColumnCobros.VISITA, visita);
		values.put(CobrosDB.ColumnCobros.FORMA_COBRO, forma_cobro);
		values.put(CobrosDB.ColumnCobros.NUM_CUENTA, num_cuenta);
		values.put(CobrosDB.ColumnCobros.REFERENCIA, ref);
		values.put(CobrosDB.ColumnCobros.CLIENTE, cliente);
		values.put(CobrosDB.ColumnCobros.FOLIO, folio);
		values.put(CobrosDB.ColumnCobros.HORA,hora);
		values.put(CobrosDB.ColumnCobros.DESCRIPCION,desc);
		values.put(CobrosDB.ColumnCobros.ESTADO, estado);
		idCobro = db.insert(COBROS_TABLE_NAME, null, values);
		db.close();

		return idCobro;
    }
	/**
	 * Overwrites the payment form, account, reference, folio, description and state of the row
	 * whose _id equals pedido. VISITA, CLIENTE and HORA are left as they were. If no row has that
	 * id, nothing changes.
	 */
	public void guardarEfectiva(int pedido, int forma_cobro,
			String num_cuenta, String ref, String folio,String desc,String estado) {
		openOpenHelper();
		ContentValues values = new ContentValues();
		values.put(CobrosDB.ColumnCobros.FORMA_COBRO, forma_cobro);
		values.put(CobrosDB.ColumnCobros.NUM_CUENTA, num_cuenta);
		values.put(CobrosDB.ColumnCobros.REFERENCIA, ref);
		values.put(CobrosDB.ColumnCobros.FOLIO,folio);
		values.put(CobrosDB.ColumnCobros.DESCRIPCION,desc);
		values.put(CobrosDB.ColumnCobros.ESTADO,estado);
		db.update(CobrosDB.COBROS_TABLE_NAME, values, CobrosDB.ColumnCobros.COBROS_ID+"="+pedido, null);
		db.close();
		
	}
	/**
	 * Deletes only the TECNEG_COBROS row. Any detail rows pointing at it in TECNEG_COBROS_DETALLE
	 * are not touched here.
	 */
	public void deleteCobro(int pedido) {
		openOpenHelper();
		db.delete(CobrosDB.COBROS_TABLE_NAME, CobrosDB.ColumnCobros.COBROS_ID+"="+pedido, null);
		db.close();
	}
    /**
     * Lists all active ('A') payments along with their visit's FECHA. The database is left open
     * for the returned cursor, so the caller must close the cursor. The inner join drops any
     * payment whose VISITA matches no visit.
     */
    public Cursor getCobros() {
    	openOpenHelper();
        Cursor cobros = db.rawQuery("select "+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.COBROS_ID+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.FOLIO+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.FORMA_COBRO+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.NUM_CUENTA+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.REFERENCIA+","+
        	"TECNEG_VISITAS.FECHA,"+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.CLIENTE+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.DESCRIPCION+" "+
        	"from "+COBROS_TABLE_NAME+" "+
        	"inner join TECNEG_VISITAS "+
        	"on "+COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.VISITA+"=TECNEG_VISITAS._id "+
        	"where "+COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.ESTADO+"='A'", null);

        return cobros;
    }
    
    /**
     * Same query as getCobros but with LIMIT 1 and no ORDER BY, so SQLite does not guarantee which
     * active payment is returned when several exist.
     */
    public Cursor getCobro() {
    	openOpenHelper();
        Cursor cobros = db.rawQuery("select "+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.COBROS_ID+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.FOLIO+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.FORMA_COBRO+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.NUM_CUENTA+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.REFERENCIA+","+
        	"TECNEG_VISITAS.FECHA,"+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.CLIENTE+","+
        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.DESCRIPCION+" "+
        	"from "+COBROS_TABLE_NAME+" "+
        	"inner join TECNEG_VISITAS "+
        	"on "+COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.VISITA+"=TECNEG_VISITAS._id "+
        	"where "+COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.ESTADO+"='A' LIMIT 1", null);

        return cobros;
    }
	/**
	 * Fetches one payment by id in any state. Because of the inner join, a payment without a
	 * matching visit yields an empty cursor.
	 */
	public Cursor getCobroUnico(int pedido){
		openOpenHelper();
        Cursor cobros = db.rawQuery("SELECT "+
	        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.COBROS_ID+","+
	        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.FOLIO+","+
	        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.FORMA_COBRO+","+
	        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.NUM_CUENTA+","+
	        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.REFERENCIA+","+
	        	"TECNEG_VISITAS.FECHA,"+
	        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.CLIENTE+","+
	        	COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.DESCRIPCION+" "+
	    	"FROM "+COBROS_TABLE_NAME+" "+
	    	"INNER JOIN TECNEG_VISITAS "+
	    	"ON "+COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.VISITA+"=TECNEG_VISITAS._id "+
	    	"WHERE "+COBROS_TABLE_NAME+"."+CobrosDB.ColumnCobros.COBROS_ID+" = "+pedido, null);

        return cobros;
	}
	/**
	 * Turns every 'D' payment back into 'A' across the whole table, regardless of visit.
	 */
	public void updateDaniadosActivos() {
		openOpenHelper();
		db.execSQL("UPDATE "+COBROS_TABLE_NAME+" SET "+CobrosDB.ColumnCobros.ESTADO+" = 'A' WHERE "+CobrosDB.ColumnCobros.ESTADO+" ='D'");
		db.close();
	}
    /**
     * COUNT with no GROUP BY always returns exactly one row, so moveToFirst succeeds and num is 0
     * when no payment is active.
     */
    public int getNumCobrosEfectivos(){
    	int num=0;
    	openOpenHelper();
    	Cursor cu =  db.rawQuery("select count("+ColumnCobros.COBROS_ID+")as num from "+COBROS_TABLE_NAME +" where "+ColumnCobros.ESTADO+"=?", new String[] { "A" });
    	if(cu.moveToFirst())
			num=cu.getInt( cu.getColumnIndex("num"));
    	cu.close();
    	closeOpenHelper();
    	return num;
    }
    /**
     * Same single-row count as getNumCobrosEfectivos, narrowed to one visit; the visit id is bound
     * as text.
     */
    public int getNumCobrosEfectivosPorVisita(int visita){
    	int num=0;
    	openOpenHelper();
    	Cursor cu =  db.rawQuery("select count("+ColumnCobros.COBROS_ID+")as num from "+COBROS_TABLE_NAME +" where "+ColumnCobros.ESTADO+"=? and "+ColumnCobros.VISITA+"=?", new String[] { "A", visita+""});
    	if(cu.moveToFirst())
			num=cu.getInt( cu.getColumnIndex("num"));
    	cu.close();
    	closeOpenHelper();
    	return num;
    }
    /**
     * Counts a visit's payments whose state is neither 'N' nor 'C'. A row with NULL ESTADO fails
     * both != tests in SQL and is therefore not counted. For example, states A, E, C and NULL on
     * one visit give 2.
     */
    public int getNumCobrosPorVisita(int visita){
    	int num=0;
    	openOpenHelper();
    	Cursor cu =  db.rawQuery("select count("+ColumnCobros.COBROS_ID+")as num from "+COBROS_TABLE_NAME +" where ("+ColumnCobros.ESTADO+"!=? and "+ColumnCobros.ESTADO+"!=?) and "+ColumnCobros.VISITA+"=?", new String[] { "N","C", visita+""});
    	if(cu.moveToFirst())
			num=cu.getInt( cu.getColumnIndex("num"));
    	cu.close();
    	closeOpenHelper();
    	return num;
    }
	/**
	 * Opens through the helper directly instead of openOpenHelper, which has the same effect: it
	 * replaces the shared handle, updates the row, then closes it.
	 */
	public void updateEstado(int pedido, String estado) {
		ContentValues values = new ContentValues();
		values.put(CobrosDB.ColumnCobros.ESTADO, estado);
		db = (SQLiteDatabase) openHelper.getWritableDatabase();
		db.update(CobrosDB.COBROS_TABLE_NAME, values, CobrosDB.ColumnCobros.COBROS_ID+"="+pedido, null);
		db.close();
	}
	/**
	 * Marks every payment of the visit as 'C' whatever its previous state, including ones already
	 * 'E' or 'BS'.
	 */
	public void updateEstadoCobroVisitaCancelada(int idVisita) {
		openOpenHelper();
		db.execSQL("update "+COBROS_TABLE_NAME+" set "+CobrosDB.ColumnCobros.ESTADO+"='C'"+
    	" where "+CobrosDB.ColumnCobros.VISITA+"="+idVisita);
		closeOpenHelper();
	}
	/**
	 * Sets 'BS' on every payment of the visit, overwriting any earlier state.
	 */
	public void updateEstadoCobroBorradoEnServidor(int idVisita) {
		openOpenHelper();
		db.execSQL("update "+COBROS_TABLE_NAME+" set "+CobrosDB.ColumnCobros.ESTADO+"='BS'"+
    	" where "+CobrosDB.ColumnCobros.VISITA+"="+idVisita);
		closeOpenHelper();
	}
	/**
	 * Returns one row per payment of the visit, in all states, with the payment form's name and
	 * TOTAL as the sum of its detail abonos. The left joins keep payments that have no details;
	 * for those, SUM over no rows is SQL NULL. The cursor keeps the database open.
	 */
	public Cursor getCobrosXVisita(int visita) {
		openOpenHelper();
		
		Cursor cu =  db.rawQuery("select "+
			COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+", "+
			COBROS_TABLE_NAME+"."+ColumnCobros.FOLIO+", "+
			COBROS_TABLE_NAME+"."+ColumnCobros.ESTADO+", "+
			"TECNEG_FORMAS_COBRO.NOMBRE_COBRO as FORMA_COBRO, "+
			"(sum("+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".ABONO)) as TOTAL "+
			"from "+COBROS_TABLE_NAME+" "+
				" left join "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+
				" on "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+"="+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".COBRO"+
				" left join TECNEG_FORMAS_COBRO"+
				" on TECNEG_FORMAS_COBRO._id="+COBROS_TABLE_NAME+"."+ColumnCobros.FORMA_COBRO+
			" where "+COBROS_TABLE_NAME+"."+ColumnCobros.VISITA+"=?"+" group by "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID
			, new String[] { visita+"" });
		return cu;
	}

	/**
	 * Example: with pedido 7 and the visit's payments 7 (stored 'A') and 8 (stored 'C'), the rows
	 * read 7/'E' and 8/'C'. The stored ESTADO is not changed. Both ids are concatenated into the
	 * SQL rather than bound.
	 */
	public Cursor getCobrosPorVisitaCobroSincronizado(int visita, int pedido) {
		openOpenHelper();
		
		// El cobro indicado se reporta con ESTADO 'E' (sincronizado)
		Cursor cu =  db.rawQuery("SELECT "
				+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+", "
				+COBROS_TABLE_NAME+"."+ColumnCobros.FOLIO+", "
				+"CASE "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+" WHEN "+pedido+" THEN  'E'"
				+" ELSE  "+COBROS_TABLE_NAME+"."+ColumnCobros.ESTADO+" END AS "+ColumnCobros.ESTADO+", "
				+"TECNEG_FORMAS_COBRO.NOMBRE_COBRO AS FORMA_COBRO, "
				+"(sum("+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".ABONO)) AS TOTAL FROM "+COBROS_TABLE_NAME+" "+
				" LEFT JOIN "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+
				" ON "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+"="+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".COBRO"+
				" LEFT JOIN TECNEG_FORMAS_COBRO"+
				" ON TECNEG_FORMAS_COBRO._id="+COBROS_TABLE_NAME+"."+ColumnCobros.FORMA_COBRO+
				" WHERE "+COBROS_TABLE_NAME+"."+ColumnCobros.VISITA+"= "+visita+
				" GROUP BY "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID, null);
		
		return cu;
	}
	/**
	 * Returns only the folios of active ('A') payments for the visit; the cursor keeps the
	 * database open.
	 */
	public Cursor getFoliosxVisita(int id_visita) {
		openOpenHelper();
		Cursor cu =  db.rawQuery("select "+ColumnCobros.FOLIO+" from "+COBROS_TABLE_NAME+" "+" where "+COBROS_TABLE_NAME+"."+ColumnCobros.VISITA+"=? and "+ColumnCobros.ESTADO+"='A'", new String[] { id_visita+"" });
		return cu;
	}
	/**
	 * Returns null when no payment has that id, and also when the stored HORA is null.
	 */
	public String getHoraCobro(int idcobro) {
		String res=null;
		openOpenHelper();
		Cursor cu =  db.rawQuery("select "+ColumnCobros.HORA+" as hora from "+COBROS_TABLE_NAME+" where "+ColumnCobros.COBROS_ID+"=?", new String[] { idcobro+"" });
		if(cu.moveToNext())
			res=cu.getString( cu.getColumnIndex("hora"));
		cu.close();
		closeOpenHelper();
		return res;
	}
	/**
	 * Unlike getHoraCobro, returns "" rather than null when the payment is missing or its form id
	 * matches no TECNEG_FORMAS_COBRO row, because of the inner join.
	 */
	public String getTipoPago(int idcobro) {
		String res="";
		openOpenHelper();
		Cursor cu =  db.rawQuery("select NOMBRE_COBRO as forma " +
				"from "+COBROS_TABLE_NAME+" " +
				"inner join TECNEG_FORMAS_COBRO on TECNEG_FORMAS_COBRO._id="+COBROS_TABLE_NAME+"."+ColumnCobros.FORMA_COBRO+
				" where "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+"=?", new String[] { idcobro+"" });
		if(cu.moveToNext())
			res=cu.getString( cu.getColumnIndex("forma"));
		cu.close();
		closeOpenHelper();
		return res;
	}
	/**
	 * Returns null for an unknown id, the same convention as getHoraCobro.
	 */
	public String getFolioCobro(int idcobro) {
		String res=null;
		openOpenHelper();
		Cursor cu =  db.rawQuery("select "+ColumnCobros.FOLIO+" as folio from "+COBROS_TABLE_NAME+" where "+ColumnCobros.COBROS_ID+"=?", new String[] { idcobro+"" });
		if(cu.moveToNext())
			res=cu.getString( cu.getColumnIndex("folio"));
		cu.close();
		closeOpenHelper();
		return res;
	}
	/**
	 * Ids of the visit's payments not in state 'C' or 'N'. Rows with NULL ESTADO are excluded too,
	 * because != against NULL is not true in SQL.
	 */
	public Cursor getCobrosVisita(int idVisita) {
		openOpenHelper();
		Cursor cu =  db.rawQuery("select "+ColumnCobros.COBROS_ID+" from "+COBROS_TABLE_NAME+" where "+ColumnCobros.VISITA+"=? and "+ColumnCobros.ESTADO+"!='C' and "+ColumnCobros.ESTADO+"!='N'", new String[] { idVisita+"" });
		return cu;
	}
	
	/**
	 * One row per payment whose visit FECHA lies in the inclusive BETWEEN range, with the client
	 * name, payment form and summed abonos as COBRO. All four joins are inner joins, so a payment
	 * lacking a client, visit, form or any detail row is left out. Payments in every state are
	 * included.
	 */
	public Cursor getReporteCobros(String fechaInicio,String fechaFin) {
		openOpenHelper();
		Cursor cu =  db.rawQuery("SELECT "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+", " +
				COBROS_TABLE_NAME+"."+ColumnCobros.CLIENTE+", TECNEG_CLIENTES.NOMBRE, "+
				"TECNEG_VISITAS.FECHA, "+COBROS_TABLE_NAME+"."+ColumnCobros.FOLIO+",TECNEG_FORMAS_COBRO.NOMBRE_COBRO, "
				+ "SUM(ABONO) AS COBRO FROM "+COBROS_TABLE_NAME+" INNER JOIN TECNEG_CLIENTES ON " +
						COBROS_TABLE_NAME+"."+ColumnCobros.CLIENTE+" = TECNEG_CLIENTES._id"+
				" INNER JOIN TECNEG_VISITAS ON " +
						COBROS_TABLE_NAME+"."+ColumnCobros.VISITA+" = TECNEG_VISITAS._id"+
				" INNER JOIN TECNEG_FORMAS_COBRO ON TECNEG_FORMAS_COBRO._id = "+COBROS_TABLE_NAME+"."+ColumnCobros.FORMA_COBRO+" "
				+"INNER JOIN "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+" ON "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".COBRO = "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+" "
				+ "WHERE TECNEG_VISITAS.FECHA BETWEEN ? AND ?"
				+"\nGROUP BY "+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+"  ", new String[] { fechaInicio,fechaFin });
		System.out.println("CobrosDB::getReporteCobros()");
		return cu;
	}
	
	/**
	 * Totals abonos per payment-form name for visits in the date range. For example, two cash
	 * payments with details 100 + 50 and 30 give one cash row with COBRO 180. The _id column holds
	 * one payment id from each group, not a key for the total.
	 */
	public Cursor getReporteCobrosTotales(String fechaInicio,String fechaFin) {
		openOpenHelper();
		Cursor cu =  db.rawQuery("select "
				+ COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+","
				+ "NOMBRE_COBRO,"
				+ "sum(ABONO) as COBRO from "+COBROS_TABLE_NAME+" "
				+"inner join\n"
				+ "TECNEG_VISITAS on "
				+ COBROS_TABLE_NAME+"."+ColumnCobros.VISITA+"="
				+ "TECNEG_VISITAS._id\n"
				+"inner join TECNEG_FORMAS_COBRO on "
				+"TECNEG_FORMAS_COBRO._id=\n"
				+COBROS_TABLE_NAME+"."+ColumnCobros.FORMA_COBRO+" "
				+"inner join "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+" on \n"
				+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".COBRO=\n"
				+COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID
				+" where "
				+"TECNEG_VISITAS.FECHA between ? and ?\n"
				+ "group by TECNEG_FORMAS_COBRO.NOMBRE_COBRO  ", new String[] { fechaInicio, fechaFin });
		return cu;
	}
	
	/**
	 * Returns "" when no row matches. It can return null when the stored ESTADO is null.
	 */
	public String getEstado(int idCobro){
		String estado="";
		openOpenHelper();
		Cursor cu = db.rawQuery("SELECT "+ColumnCobros.ESTADO+" FROM "+COBROS_TABLE_NAME+
					" WHERE "+ COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+"=?", 
					new String[]{""+idCobro});
		
		if(cu.moveToNext()){
			estado = cu.getString(cu.getColumnIndex(ColumnCobros.ESTADO));
		}
		
		cu.close();
		closeOpenHelper();
		
		return estado;
	}
	
	public boolean isSincronizado(int idCobro){
		String estado="";
		openOpenHelper();
		// A missing row or a stored null ESTADO gives false.
		Cursor cu = db.rawQuery("SELECT "+ColumnCobros.ESTADO+" FROM "+COBROS_TABLE_NAME+
					" WHERE "+ COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+"=?", 
					new String[]{""+idCobro});
		
		if(cu.moveToNext()){
			estado = cu.getString(cu.getColumnIndex(ColumnCobros.ESTADO));
		}
		cu.close();
		closeOpenHelper();
		
		// ESTADO 'E' indica cobro sincronizado
		if("E".equals(estado))
			return true;
		else 
			return false;
	}
	
	/**
	 * The state text is bound as a parameter, while the id is concatenated into the statement.
	 */
	public void updateDetalleEstado(int idCobro, String estado){
		openOpenHelper();
		
		db.execSQL("UPDATE "+COBROS_TABLE_NAME+
				" SET "+ColumnCobros.DETALLE_ESTADO+"=? WHERE "+ColumnCobros.COBROS_ID+" ="+idCobro, new Object[] { estado });
		closeOpenHelper();
	}
	
	/**
	 * Returns "" for a missing row. Since insertDatosCobro never sets DETALLE_ESTADO, it returns
	 * null until updateDetalleEstado has run for that payment.
	 */
	public String getDetalleEstado(int idCobro){
		String detEstado="";
		openOpenHelper();
		Cursor cu = db.rawQuery("SELECT "+ColumnCobros.DETALLE_ESTADO+" FROM "+COBROS_TABLE_NAME+
					" WHERE "+ COBROS_TABLE_NAME+"."+ColumnCobros.COBROS_ID+"=?", 
					new String[]{""+idCobro});
		
		if(cu.moveToNext()){
			detEstado = cu.getString(cu.getColumnIndex(ColumnCobros.DETALLE_ESTADO));
		}
		cu.close();
		
		closeOpenHelper();
		
		return detEstado;
	}
	/**
	 * Closes the shared static handle, which also closes it for any other CobrosDB instance or any
	 * cursor still reading through it.
	 */
	public void closeOpenHelper(){
		db.close();
	}
	/**
	 * Must run before any method that uses db, because db is only assigned here or by the insert
	 * and updateEstado paths.
	 */
	public void openOpenHelper(){
		db = (SQLiteDatabase) openHelper.getWritableDatabase();
	}
    
}
