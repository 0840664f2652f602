package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.Calculos.DatosTiempo;

/**
 * Every SaldosDB shares one static helper and one static connection, so building a new instance
 * replaces the helper for all of them. closeOpenHelper closes whichever connection was opened
 * last.
 */
public class SaldosDB {

	public static final String SALDOS_TABLE_NAME = "TECNEG_SALDOS";

	/**
	 * FECHA and VENCIMIENTO are filled with the strings callers pass in. Sorting and comparing on
	 * VENCIMIENTO therefore compare text, which gives date order only while every value uses the
	 * same year-first layout.
	 */
	public static final String CREATE_SALDOS_SCRIPT = "create table "
													+SALDOS_TABLE_NAME
													+"("
													+ColumnSaldos._ID
													+" integer primary key,"
													+ColumnSaldos.CLIENTE
													+" integer not null ,"
													+ColumnSaldos.CONCEPTO
													+" text not null,"
													+ColumnSaldos.FOLIO
													+" text not null,"
													+ColumnSaldos.FECHA
													+" TIMESTAMP not null,"
													+ColumnSaldos.CARGO
													+" real not null,"
													+ColumnSaldos.VENCIMIENTO
													+" TIMESTAMP not null,"
													+ColumnSaldos.ESTADO
													+" text not null,"
													+"FOREIGN KEY("+ColumnSaldos.CLIENTE+")"
													+" REFERENCES "
													+"TECNEG_CLIENTES"
													+"("
													+"_id"
													+")"
													+");";

	private static ManejadorBD openHelper;
	private static SQLiteDatabase database;

	public SaldosDB(Context context){
		openHelper = new ManejadorBD(context);
	}

	/**
	 * Inserta los saldos de un cliente que se est치 importando.
	 * @param id_saldo: _id del saldo.
	 * @param id_cliente: id del cliente.
	 * @param folio: folio de la nota del saldo.
	 * @param fecha: fecha de la nota del saldo.
	 * @param cargo: cargo de la nota.
	 * @param fechaVencimiento: fecha de vencimiento de la nota
	 * @param estado: estado del saldo (A=activo,S=saldado).
	 */
	public static void insertDatosSaldos(int id_saldo,int id_cliente,String concepto,String folio,String fecha,
	double cargo,String fechaVencimiento,String estado){
		// This uses VentasDataSource's helper, not this class's, so it can run without a SaldosDB
		// instance. It opens its own connection and closes it.
		SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The id comes from the source data. insert does not overwrite an existing _id, so a row
		// that is already stored has to go through updateSaldo; existeSaldo tells the two cases
		// apart.
		values.put(ColumnSaldos._ID,id_saldo);
		values.put(ColumnSaldos.CLIENTE, id_cliente);
		values.put(ColumnSaldos.CONCEPTO, concepto);
		values.put(ColumnSaldos.FOLIO,folio);
		values.put(ColumnSaldos.FECHA,fecha);
		values.put(ColumnSaldos.CARGO,cargo);
		values.put(ColumnSaldos.VENCIMIENTO, fechaVencimiento);
		values.put(ColumnSaldos.ESTADO, estado);

		database.insert(SALDOS_TABLE_NAME, null, values);
		database.close();
	}

	/**
	 * Obtiene los saldos (concepto, folio, fecha, cargo,vencimiento,saldo total) de un cliente.
	 * @param idC: id del cliente que tiene los saldos
	 * @return Cursor con la consulta.
	 */
	public Cursor getSaldosXCLiente(int idC){
		// The cursor is returned while the connection is still open, and the caller closes it.
		// SALDOT is the charge minus the summed payments: a charge of 500 with payments of 100 and
		// 150 gives 250. With no payment rows, total() gives 0, so SALDOT is the whole
		// charge. Joining TECNEG_PRE_ABONO repeats each payment row once per pre-abono row, so the
		// sum matches the payments only while a saldo has at most one pre-abono.
		openOpenHelper();
        Cursor cu=database.rawQuery("select "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID+","
                                                +ColumnSaldos.CLIENTE+","
                                                +ColumnSaldos.CONCEPTO+","
                                                +SALDOS_TABLE_NAME+"."+ColumnSaldos.FOLIO+","
                                                +ColumnSaldos.FECHA+","
                                                +ColumnSaldos.CARGO+","
                                                +ColumnSaldos.VENCIMIENTO+","
                                                +"(CARGO-total(TECNEG_COBROS_DETALLE.ABONO))as SALDOT,"
				+"TECNEG_PRE_ABONO.ABONO,"
				+"TECNEG_PRE_ABONO._id as IDPRE"
                                                +" from "+SALDOS_TABLE_NAME

                                                +" left join TECNEG_COBROS_DETALLE"
                                                +" on "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
                                                +"=TECNEG_COBROS_DETALLE.DOCTO_SALDO"
				+" left join TECNEG_PRE_ABONO on "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
				+"=TECNEG_PRE_ABONO.DOCTO_SALDO"


                                                +" where "+ColumnSaldos.CLIENTE+"=? and "+SALDOS_TABLE_NAME+"."+ColumnSaldos.ESTADO+"=? "
                                                +" group by  "
                                                +SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
                                                +" order by "+ColumnSaldos.VENCIMIENTO
                                                +"  asc"


                                ,new String[]{""+idC,"A"});

		return cu;
	}

	/**
	 * Verifica si el cliente tiene saldos que no estén saldados.
	 * @param idC: id del cliente.
	 * @return True = tiene saldos, false = no tiene.
	 */
	public boolean haySaldosCliente(int idC){
		// This counts every state other than 'S', while the cursor queries keep only 'A'. The two
		// agree only while 'A' and 'S' are the only states.
		boolean r=false;
		openOpenHelper();
		Cursor cu = database.rawQuery("select count("+ColumnSaldos.SALDO_ID+") as num from "
										+SALDOS_TABLE_NAME
										+" where "+ColumnSaldos.CLIENTE
										+"=? and "
										+ColumnSaldos.ESTADO+"!=?"
				,new String[]{""+idC,"S"});
		if(cu.moveToNext()){
			int numC=cu.getInt(cu.getColumnIndex("num"));
			if(numC>0){
				r=true;
			}
			else{
				r=false;
			}
		}
		cu.close();
		closeOpenHelper();
		return r;

	}
	/**
	 * Obtiene el id y el saldo actual de los saldos activos de un cliente.
	 * @param idC: id del cliente.
	 * @return Cursor con la consulta.
	 */
	public Cursor getSoloSaldosCliente(int idC){
		openOpenHelper();
        // This is the same SALDOT as getSaldosXCLiente without the pre-abono join, and it is the charge
        // for a saldo with no payments. The connection stays open for the returned cursor.
        Cursor cu=database.rawQuery("select "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID+","
                                                +"(CARGO-total(TECNEG_COBROS_DETALLE.ABONO))as SALDOT "
                                                +" from "+SALDOS_TABLE_NAME

                                                +" left join TECNEG_COBROS_DETALLE"
                                                +" on "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
                                                +"=TECNEG_COBROS_DETALLE.DOCTO_SALDO"

                                                +"  where "+ColumnSaldos.CLIENTE+"=? and "+SALDOS_TABLE_NAME+"."+ColumnSaldos.ESTADO+"=? "
                                                +" group by  "
                                                +SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
                                                +" order by "+ColumnSaldos.VENCIMIENTO
                                                +"  asc"


                                ,new String[]{""+idC,"A"});

		return cu;
	}

	/**
	 * Obtiene el saldo total de un cliente.
	 * @param idC: id del cliente.
	 * @return El saldo total
	 */
	public double getSaldoTCliente(int idC){
		double s=0.00;
		openOpenHelper();
		// Payments are summed with total(), so a saldo with no payments adds its whole charge. Example:
		// saldos of 500 with no payments and 300 with 100 paid give 700. For a client with no
		// active saldos the sum is NULL, which reads here as 0.
		Cursor cu=database.rawQuery("select sum(SALDOT)as SALDOTOTAL from (select (CARGO-total(TECNEG_COBROS_DETALLE.ABONO))as SALDOT"
										+" from  "+SALDOS_TABLE_NAME
										+"  left join TECNEG_COBROS_DETALLE"
										+" on "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
										+"=TECNEG_COBROS_DETALLE.DOCTO_SALDO"
										+" where "+ColumnSaldos.CLIENTE+"=? and "+SALDOS_TABLE_NAME+"."+ColumnSaldos.ESTADO+"=? group by "
										+" "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID+" )"

				,new String[]{""+idC,"A"});

		if(cu.moveToNext()){
			s=cu.getDouble(cu.getColumnIndex("SALDOTOTAL"));
		}
		cu.close();
		closeOpenHelper();
		return s;
	}

	/**
	 * Obtiene el id de los saldos pendientes de un cliente y el cargo de cada saldo.
	 * @param idC: id del cliente.
	 * @return Cursor con la consulta.
	 */
	public Cursor getSaldosActualizar(int idC){
        // This does not open the connection. A call to openOpenHelper must come first, and the
        // connection must not have been closed since. ABONOS is NULL for a saldo with no payments.
        Cursor cu=database.rawQuery("select "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID+","
                                                +SALDOS_TABLE_NAME+"."+ColumnSaldos.CARGO+", "
                                                +"(sum(TECNEG_COBROS_DETALLE"
                                                +".ABONO))as ABONOS"
                                                +"  from "+SALDOS_TABLE_NAME
                                                +"  left join TECNEG_COBROS_DETALLE"
                                                +" on"+"  "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
                                                +"=TECNEG_COBROS_DETALLE.DOCTO_SALDO"
                                                +"  where "+ColumnSaldos.CLIENTE
                                                +"=? and "+SALDOS_TABLE_NAME+"."+ColumnSaldos.ESTADO
                                                +"=?   group by "+" "
                                                +SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
                                                +" order by  "+ColumnSaldos.VENCIMIENTO+"   asc"
                                              ,new String[]{""+idC,"A"});
		return cu;
	}

	/**
	 * Verifica si el saldo existe o no.
	 * @param idS: id del saldo.
	 * @return True = existe false = no existe.
	 */
	public boolean existeSaldo(int idS){
		boolean r=false;
		openOpenHelper();
		Cursor cu=database.rawQuery("select count("+ColumnSaldos.SALDO_ID+") as num"
										+" from "+SALDOS_TABLE_NAME
										+" where "+ColumnSaldos.SALDO_ID
										+"="+idS
										,null);
		if(cu.moveToNext()){
			int numC=cu.getInt(cu.getColumnIndex("num"));
			if(numC>0){
				r=true;
			}
			else{
				r=false;
			}
		}
		cu.close();
		closeOpenHelper();
		return r;
	}

	/**
	 * Actualiza un saldo.
	 * @param id: id del saldo.
	 * @param id_cliente: id del cliente al que pertenece el saldo.
	 * @param folio: folio de la nota del saldo.
	 * @param fecha: fecha de la nota del saldo.
	 * @param cargo: cargo total de la nota del saldo.
	 * @param fechaVencimiento: fecha en la que vence el saldo.
	 * @param estado: estado en el que esta el saldo (A=activo,S=saldado).
	 */
	public void updateSaldo(int id,int id_cliente,String concepto,String folio,String fecha,
							double cargo,String fechaVencimiento,String estado){
		// This uses VentasDataSource's helper and closes its own connection. _ID is not part of
		// the values, so the row keeps its id.
		SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ColumnSaldos.CLIENTE, id_cliente);
		values.put(ColumnSaldos.CONCEPTO, concepto);
		values.put(ColumnSaldos.FOLIO,folio);
		values.put(ColumnSaldos.FECHA,fecha);
		values.put(ColumnSaldos.CARGO,cargo);
		values.put(ColumnSaldos.VENCIMIENTO, fechaVencimiento);
		values.put(ColumnSaldos.ESTADO, estado);

		database.update(SALDOS_TABLE_NAME,values,ColumnSaldos.SALDO_ID+"="+id,null);
		database.close();
	}
	
	/**
	 * Pone el estado el saldo que se le indique
	 * @param idSaldo: id del saldo
	 * @param estado: si va a ser activo 'A' o saldado 'S'
	 */
	public void actualizarEstadoSaldo(int idSaldo,String estado){
		// This neither opens nor closes the connection, so it needs one that was opened earlier
		// and is still open.
		ContentValues values = new ContentValues();
		values.put(ColumnSaldos.ESTADO,estado);
		database.update(SALDOS_TABLE_NAME , values, ColumnSaldos.SALDO_ID+"="+idSaldo, null);
	}

	/**
	 * Obtiene el cargo de un saldo.
	 * @param idS: id del saldo.
	 * @return Cargo del saldo.
	 */
	public double getCargo(int idS){
		// If the id does not exist, this returns 0.00, the same as a charge of zero.
		double c=0.00;
		openOpenHelper();

        Cursor cu=database.rawQuery("select CARGO from "+SALDOS_TABLE_NAME

                                                +"  where "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
                                                +"="+idS

                          ,null);

		if(cu.moveToNext()){
			c=cu.getDouble(cu.getColumnIndex(ColumnSaldos.CARGO));
		}
		cu.close();

		closeOpenHelper();

		return c;
	}

	/**
	 * Returns the concept of a saldo, or an empty string if the id does not exist.
	 */
	public String getConcepto(int idS){
		String con="";
		openOpenHelper();

		Cursor cu=database.rawQuery("select CONCEPTO from "+SALDOS_TABLE_NAME

				+"  where "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
				+"="+idS

				,null);

		if(cu.moveToNext()){
			con=cu.getString(cu.getColumnIndex(ColumnSaldos.CONCEPTO));
		}
		cu.close();

		closeOpenHelper();
		return con;
	}

	/**
	 * Returns the folio of a saldo, or an empty string if the id does not exist.
	 */
	public String getFolio(int idS){
		String fol="";
		openOpenHelper();

		Cursor cu=database.rawQuery("select FOLIO from "+SALDOS_TABLE_NAME

				+"  where "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID
				+"="+idS

				,null);

		if(cu.moveToNext()){
			fol=cu.getString(cu.getColumnIndex(ColumnSaldos.FOLIO));
		}
		cu.close();

		closeOpenHelper();

		return fol;
	}
	
	/**
	 * Returns null when no saldo has this folio; otherwise returns {Integer id, String folio}. If
	 * the folio repeats, only the first row found is returned, and the query sets no order.
	 */
	public Object[] existeFolio(String folio){
		Object[] r=null;
		openOpenHelper();
		Cursor cu=database.rawQuery("select "+ColumnSaldos.SALDO_ID+",folio  from "+SALDOS_TABLE_NAME
										+" where "+ColumnSaldos.FOLIO+"=?"
				,new String[]{""+folio});
		if(cu.moveToNext()){
			r=new Object[2];
			int id=cu.getInt(cu.getColumnIndex(ColumnSaldos.SALDO_ID));
			String fol=cu.getString(cu.getColumnIndex("folio"));
			r[0]=id;
			r[1]=fol;
		}
		cu.close();
		closeOpenHelper();
		return r;
	}

	/**
	 * The comparison is today >= VENCIMIENTO, so a saldo that falls due today already counts as
	 * overdue. Both sides are strings, so today's date must use the same layout as the stored
	 * dates.
	 */
	public boolean haySaldosVencidos(int cliente){
		boolean r=false;
		openOpenHelper();
		Cursor cu = database.rawQuery("select count("+ColumnSaldos.SALDO_ID+") as num from "
										+SALDOS_TABLE_NAME
										+" where ?>="+ColumnSaldos.VENCIMIENTO
										+" and "+ColumnSaldos.ESTADO
										+"!=? and "+ColumnSaldos.CLIENTE+"=?"
				,new String[]{DatosTiempo.getDatePhoneGuion(),"S",""+cliente});
		if(cu.moveToNext()){
			int numC=cu.getInt(cu.getColumnIndex("num"));
			if(numC>0){
				r=true;
			}
			else{
				r=false;
			}
		}
		cu.close();
		closeOpenHelper();
		return r;
	}

	/**
	 * Returns "N" when the client has no saldo other than 'S'. Otherwise it returns the earliest
	 * due date, even one that has already passed.
	 */
	public String getFechaMasProximaVencer(int cliente){
		String fv="N";
		openOpenHelper();
		Cursor cu = database.rawQuery("select "+ColumnSaldos.VENCIMIENTO
										+" from "+SALDOS_TABLE_NAME
										+" where "+ColumnSaldos.ESTADO
										+"!=? and "+ColumnSaldos.CLIENTE+"=?"
										+" order by "+ColumnSaldos.VENCIMIENTO+" asc LIMIT 1"
				,new String[]{"S",""+cliente});
		if(cu.moveToNext()){
			fv=cu.getString(cu.getColumnIndex(ColumnSaldos.VENCIMIENTO));
		}
		cu.close();
		closeOpenHelper();
		return fv;
	}

    /**
     * Obtiene un saldo total.
     * @param idC Cliente al cual se le buscara el saldo.
     * @return Saldo total o en caso sin saldo te devuelve 0.
     */
    public double getSaldoTotaCliente(int idC){
        // The total is computed as in getSaldoTCliente: a saldo with no payments adds its charge, and
        // an empty result reads as 0.
        double saldo=0.00;
        openOpenHelper();
        String query = "select sum(SALDOT) as SALDO_TOTAL from (\n" +
                "select("+SALDOS_TABLE_NAME+"."+ColumnSaldos.CARGO+"-total(TECNEG_COBROS_DETALLE.ABONO))as SALDOT  \n" +
                "from  "+SALDOS_TABLE_NAME+"  \n" +
                "left join TECNEG_COBROS_DETALLE \n" +
                "on "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID+"=TECNEG_COBROS_DETALLE.DOCTO_SALDO  \n" +
                "where "+ColumnSaldos.CLIENTE+"=? and "+SALDOS_TABLE_NAME+"."+ColumnSaldos.ESTADO+"='A'  \n" +
                "group by  "+SALDOS_TABLE_NAME+"."+ColumnSaldos.SALDO_ID+") ";
        Cursor cu = database.rawQuery(query,new String[]{""+idC});
        if(cu.moveToNext()){
            saldo=cu.getDouble(cu.getColumnIndex("SALDO_TOTAL"));
        }
        cu.close();
        closeOpenHelper();
        return saldo;
    }


	/**
	 * This closes the static connection shared by every instance, including one another instance
	 * opened.
	 */
	public void closeOpenHelper(){
		database.close();
	}

	public void openOpenHelper(){
		database = openHelper.getWritableDatabase();
	}


	/**
	 * Columnas de la tabla saldos.
	 */
	public static class ColumnSaldos implements BaseColumns{
		/** Columna para el _id del saldo */
		private static final String SALDO_ID = "_id";
		/** Id del cliente al cual pertenece el saldo */
		private static final String CLIENTE = "CLIENTE";
		/** Concepto del saldo */
		private static final String CONCEPTO = "CONCEPTO";
		/** Folio de la nota del saldo */
		private static final String FOLIO = "FOLIO";
		/** Fecha de la nota del saldo */
		private static final String FECHA ="FECHA";
		/** Cargo del saldo */
		private static final String CARGO ="CARGO";
		/** Fecha de vencimiento del saldo */
		private static final String VENCIMIENTO ="VENCIMIENTO";
		/** Estado del saldo */
		private static final String ESTADO ="ESTADO";
	}
}
