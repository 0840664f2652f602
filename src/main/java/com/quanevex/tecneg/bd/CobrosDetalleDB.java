/*
 * Stores the individual amounts (abonos) that make up each payment in TECNEG_COBROS_DETALLE. Each
 * row ties one amount to a payment through COBRO and to a balance document through DOCTO_SALDO.
 * Like CobrosDB, it keeps one static database handle shared by all instances; aggregate reads
 * close it, while cursor-returning queries leave it open for the caller. The ESTADO letters decide
 * which rows count: 'A' rows are listed as pending, updateCobrosDet moves them to 'E', and 'C'
 * rows are left out of sums.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CobrosDetalleDB {
	/**
	 * A separate nested class from CobrosDB.ColumnCobros despite the shared name; its private
	 * names are visible only inside CobrosDetalleDB.
	 */
	public static class ColumnCobros implements BaseColumns {
		private static final String COBROS_DETALLE_ID = "_id";
		private static final String DOCTO_SALDO = "DOCTO_SALDO";
		private static final String COBRO = "COBRO";
		private static final String ABONO = "ABONO";
		private static final String ESTADO = "ESTADO";
	}
    /**
     * The table name.
     */
    public static final String COBROS_DETALLE_TABLE_NAME = "TECNEG_COBROS_DETALLE";
    /**
     * The statements used to create the table TECNEG_COBROS_DETALLE.
     */
	public static final String CREATE_COBROS_SCRIPT=
			"create table "+ COBROS_DETALLE_TABLE_NAME +
	        "("
	            + CobrosDetalleDB.ColumnCobros.COBROS_DETALLE_ID + " integer primary key,"
	            + CobrosDetalleDB.ColumnCobros.DOCTO_SALDO + " integer,"
	            + CobrosDetalleDB.ColumnCobros.COBRO + " integer,"
	            + CobrosDetalleDB.ColumnCobros.ABONO + " real ,"
	            + CobrosDetalleDB.ColumnCobros.ESTADO + " text "
	            + ",FOREIGN KEY("+ CobrosDetalleDB.ColumnCobros.DOCTO_SALDO +") REFERENCES "+CobrosDB.COBROS_TABLE_NAME+"(_id)"
	        + ");";
    /**
     * Shared by every instance: constructing a new CobrosDetalleDB replaces openHelper for all of
     * them, and db always holds the handle opened last.
     */
    private static SQLiteDatabase db;
    private static ManejadorBD openHelper;

    @SuppressWarnings("deprecation")
	public CobrosDetalleDB(Context context) {
        openHelper = new ManejadorBD(context);
    }
    
	/**
	 * Static, so it can be called without an instance; it uses VentasDataSource's helper and
	 * closes the handle afterwards. Its body matches insertDatosCobros.
	 */
	public static void insertDatosCobro(int Docto_saldo, int Cobro, double Abono, String Estado) {
		db = VentasDataSource.openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CobrosDetalleDB.ColumnCobros.DOCTO_SALDO, Docto_saldo);
		values.put(CobrosDetalleDB.ColumnCobros.COBRO, Cobro);
		values.put(CobrosDetalleDB.ColumnCobros.ABONO, Abono);
		values.put(CobrosDetalleDB.ColumnCobros.ESTADO, Estado);
		db.insert(COBROS_DETALLE_TABLE_NAME, null, values);
		db.close();
    }
	public void insertDatosCobros(int Docto_saldo, int Cobro, double Abono,
			String Estado) {
		db = VentasDataSource.openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CobrosDetalleDB.ColumnCobros.DOCTO_SALDO, Docto_saldo);
		values.put(CobrosDetalleDB.ColumnCobros.COBRO, Cobro);
		values.put(CobrosDetalleDB.ColumnCobros.ABONO, Abono);
		values.put(CobrosDetalleDB.ColumnCobros.ESTADO, Estado);
		db.insert(COBROS_DETALLE_TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Returns only 'A' details of the payment, all columns; the database stays open for the
	 * cursor.
	 */
	public Cursor getPagosCobro(int pedido) {
		openOpenHelper();
		Cursor cobros = db.rawQuery("select * from "+
			COBROS_DETALLE_TABLE_NAME+" "+
			"where "+CobrosDetalleDB.ColumnCobros.COBRO+"="+pedido+" and "+CobrosDetalleDB.ColumnCobros.ESTADO+"='A'", null);

		return cobros;
	}
	/**
	 * The left join keeps details whose DOCTO_SALDO matches no TECNEG_SALDOS row, giving null
	 * FECHA and VENCIMIENTO for them.
	 */
	public Cursor getPagosCobroAndFechas(int pedido) {
		openOpenHelper();
		Cursor cobros = db.rawQuery("select "
			+"d._id,"
			+"d.DOCTO_SALDO,"
			+"d.COBRO,"
			+"d.ABONO,"
			+"d.ESTADO,"
			+"s.FECHA,"
			+"s.VENCIMIENTO from TECNEG_COBROS_DETALLE d " 
			+"left join TECNEG_SALDOS s on d.DOCTO_SALDO=s._id "
			+"where d.COBRO="+pedido+" and d.ESTADO='A'", null);

		return cobros;
	}

	/**
	 * Moves every 'A' detail in the whole table to 'E', not just those of one payment.
	 */
	public void updateCobrosDet() {
		openOpenHelper();
		db.execSQL("update "+COBROS_DETALLE_TABLE_NAME+" set "+CobrosDetalleDB.ColumnCobros.ESTADO+"='E' where "+CobrosDetalleDB.ColumnCobros.ESTADO+"='A'");
		db.close();
	}

	/**
	 * Returns details of the payment in every state, unlike getPagosCobro.
	 */
	public Cursor getDetallesPorCobros(int id_cobro) {
		openOpenHelper();
		Cursor cu =  db.rawQuery("select * from "+COBROS_DETALLE_TABLE_NAME+" "+" where COBRO=?", new String[] { id_cobro+"" });
		return cu;
	}	
	public Cursor getDetallePorCobros(int id_cobro) {
		openOpenHelper();
		Cursor cu =  db.rawQuery("select "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+"."+CobrosDetalleDB.ColumnCobros.COBROS_DETALLE_ID+", "
			+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+"."+CobrosDetalleDB.ColumnCobros.ABONO+", "
			+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+"."+CobrosDetalleDB.ColumnCobros.ESTADO+", "
			+"TECNEG_SALDOS.FOLIO from "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+" "
			+" left join TECNEG_SALDOS "
			+" on TECNEG_SALDOS._id="
			+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+"."+ColumnCobros.DOCTO_SALDO+" where COBRO=?", new String[] { id_cobro+"" });
		return cu;
	}		
	/**
	 * A SUM without GROUP BY returns one row even when nothing matches, so moveToNext succeeds.
	 * Rows in state 'C' or with NULL ESTADO are excluded: abonos 100 'A', 50 'E' and 30 'C' on one
	 * document give 150.
	 */
	public double getSaldo(int id) {
		openOpenHelper();
		double resultado=0;
		Cursor cu =  db.rawQuery("select sum("+ColumnCobros.ABONO+") as SALDO from "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+" where "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".DOCTO_SALDO="+id+" and "+ColumnCobros.ESTADO+"!='C'", null);
    	if(cu.moveToNext())
    	{
    		resultado = cu.getDouble(cu.getColumnIndex("SALDO"));
    	}
    	cu.close();
    	closeOpenHelper();
		return resultado;
	}
	/**
	 * Same aggregation as getSaldo, keyed by payment (COBRO) instead of document.
	 */
	public double getMontoCobro(int id){
		double monto=0;
		openOpenHelper();
		Cursor cu =  db.rawQuery("select sum("+ColumnCobros.ABONO+") as monto from "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+" where "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+".COBRO="+id+" and "+ColumnCobros.ESTADO+"!='C'", null);
    	if(cu.moveToNext())
    	{
    		monto = cu.getDouble(cu.getColumnIndex("monto"));
    	}
    	cu.close();
    	closeOpenHelper();
		return monto;
	}
	/**
	 * The WHERE test on TECNEG_SALDOS.ESTADO removes rows with no matching balance, so the left
	 * join returns only details whose document exists and is 'A'.
	 */
	public Cursor getCobrosPorCliente(int id_cliente) {
		openOpenHelper();
		
		Cursor cu =  db.rawQuery("select "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+"."+CobrosDetalleDB.ColumnCobros.COBROS_DETALLE_ID+", "
			+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+"."+CobrosDetalleDB.ColumnCobros.ABONO+" "
			+"from "+CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+" "+" left join TECNEG_SALDOS on "
			  +"TECNEG_SALDOS._id="
			  +CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME+"."+CobrosDetalleDB.ColumnCobros.DOCTO_SALDO+" "
			  +"where CLIENTE=? and "
			  +"TECNEG_SALDOS.ESTADO='A'", new String[] { id_cliente+"" });
		return cu;
	}
	/**
	 * Replaces the amount of the single detail row whose _id equals pagoCobro, leaving its state
	 * unchanged.
	 */
	public void updateCantidadCobro(int pagoCobro, double abonoCobro) {
		openOpenHelper();
		ContentValues values = new ContentValues();
		values.put(CobrosDetalleDB.ColumnCobros.ABONO, abonoCobro);
		db.update(CobrosDetalleDB.COBROS_DETALLE_TABLE_NAME, values, CobrosDetalleDB.ColumnCobros.COBROS_DETALLE_ID+"="+pagoCobro, null);
		db.close();
	}

	public void closeOpenHelper(){
		db.close();
	}
	public void openOpenHelper(){
		db = (SQLiteDatabase) openHelper.getWritableDatabase();
	}
    
}
