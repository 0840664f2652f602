/*
 * Reads the server's JSON of customer balances in the background and reconciles each document with
 * the local balance and payment tables. doInBackground opens the stream through readObjetoSaldos,
 * which walks into the "SALDOS" array, and readMessage handles one element at a time. For a known
 * document it inserts payment rows with client -1 and type "E" for the gap between server and
 * local figures, then updates the balance row. For an unknown document it inserts both rows. After
 * reading, control passes back to the caller with the "PRECIOS1" step.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONSaldosActualizados extends AsyncTask <String,Integer,Long>{ 

	/**
	 * Static, so every instance shares the same reader; doInBackground closes it in its finally
	 * block.
	 */
	private static JsonReader reader=null;
	private InputStream jsonSaldos;
	private SaldosDB tablaSaldos;
	private CobrosDetalleDB tablaAbonos;
	private SincronizacionPrincipal p;
	
	public ReadJSONSaldosActualizados(InputStream is, SincronizacionPrincipal sp){
		p = sp;
		jsonSaldos = is;
		// Both table helpers are built from the caller's activity, so sp must already have one
		// when this task is created.
		tablaSaldos = new SaldosDB(p.getActivity());
		tablaAbonos = new CobrosDetalleDB(p.getActivity());
	}
	
	@Override
	protected void onPostExecute(Long aLong) 
	{
		// Runs after doInBackground even if reading failed, because the IOException is caught
		// there, so the chain always continues.
		p.ejecutaActualizacion("PRECIOS1");
		
	 super.onPostExecute(aLong);
	}
	
	@Override
	protected Long doInBackground(String... params) {
		
		try {
			readObjetoSaldos();
			// The log row is written only when the whole stream was read without an IOException.
			LogSincronizacionBD.insertLogSincronizacion(11, "SALDOS", "S", "S", "CORRECTO");
		} catch (IOException e) {
			Log.e("Error","Error al sincronizar el JSON de Saldos");
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return null;
	}
	
	public void readObjetoSaldos() throws IOException{
		
		try {
			reader = new JsonReader(new InputStreamReader(jsonSaldos, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Only the "SALDOS" key is processed; any other top-level value is skipped.
			if (name.equals("SALDOS")){
				Log.i("JSON","En la lectura de SALDOS");
				readJSONArraySaldos(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	public void readJSONArraySaldos(JsonReader reader) throws IOException{
		reader.beginArray();
		
		while (reader.hasNext()) {
			readMessage(reader);
		}
		
		reader.endArray();
	}

	private void readMessage(JsonReader reader) throws IOException{
		reader.beginObject();
		
		// Keys absent from an element leave these defaults, zero or empty string, in place.
		int doctoId = 0;
		int cliente_Id = 0;
		double cargo = 0;
		double saldo = 0;
		String vencimiento="";
		String concepto = "";
		String folio = "";
		String fecha = "";

		while (reader.hasNext()) {

			String name = reader.nextName();
			if (name.equals("docto_id")) {
				doctoId = reader.nextInt();
			} else if (name.equals("cliente_id")){
				cliente_Id = reader.nextInt();
			} else if (name.equals("concepto")){
				concepto = reader.nextString();
			} else if (name.equals("folio")) {
				folio = reader.nextString();
			} else if (name.equals("fecha")) {
				fecha = reader.nextString();
			} else if (name.equals("cargo")) {
				// Amounts are rounded to two decimals on read, as are the local figures below, so
				// the comparisons work at the same precision.
				cargo = Redondeo.DosDecimales(reader.nextDouble());
			} else if (name.equals("vencimiento")) {
				vencimiento = reader.nextString();
			} else if (name.equals("saldo")) {
				saldo = Redondeo.DosDecimales(reader.nextDouble());
			} else {
				reader.skipValue();
			}
		}
		Log.i("SALDOS", "leyendo el saldo" + folio);
		
		reader.endObject();
		
		//verificar si existe el saldo
		if (tablaSaldos.existeSaldo(doctoId)){
			
			
			Log.i("SALDOS", "existe el saldo=" + folio);

			//buscando cobros registrados en la tabla de detalle para este saldo
			double cobroLocal= tablaAbonos.getSaldo(doctoId);
			cobroLocal = Redondeo.DosDecimales(cobroLocal);
			
			double cargoLocal= tablaSaldos.getCargo(doctoId);
			cargoLocal = Redondeo.DosDecimales(cargoLocal);
			
			// The balance implied locally is the local charge minus all payments recorded for this
			// document.
			double saldoLocal = cargoLocal - cobroLocal;
			
			//actualizando el saldo local a partir del cargo y el saldo remoto
			//solamente considerando posible cobros remotos

			double menosAbonoRemoto = saldo - saldoLocal;
			menosAbonoRemoto = Redondeo.DosDecimales(menosAbonoRemoto);
			Log.i("SALDOS", "menosAbonoRemoto=" + menosAbonoRemoto);
			// A server balance above the local one reverses payments. For example, a server
			// balance of 60 against local 100 − 50 = 50 inserts a cobro of −10.
			if (menosAbonoRemoto > 0.0){
				//ingresamos el abono remoto a la tabla de abonos
				tablaAbonos.insertDatosCobro(doctoId, -1, -1*menosAbonoRemoto, "E");
			}
			//obteniendo cobros que realmente aun no han generado ingreso
			double cobroServer = cargo - saldo;

			// Payments the server knows of beyond the local ones. For example, charge 100 and
			// balance 30 give cobroServer 70, and with 50 local the 20 is inserted.
			double masAbonoRemoto = cobroServer - cobroLocal;
			masAbonoRemoto = Redondeo.DosDecimales(masAbonoRemoto);
			Log.i("SALDOS", "masAbonoRemoto=" + masAbonoRemoto);
			if (masAbonoRemoto > 0.0){
				//ingresamos el abono remoto a la tabla de abonos
				tablaAbonos.insertDatosCobro(doctoId, -1, masAbonoRemoto, "E");
			}
			

			
			// The row takes the server's charge, with status "S" when the server balance is
			// exactly zero and "A" otherwise.
			if (saldo == 0.0){
				tablaSaldos.updateSaldo(doctoId, cliente_Id, concepto, folio, fecha, cargo, vencimiento, "S");
			}else{
				tablaSaldos.updateSaldo(doctoId, cliente_Id, concepto, folio, fecha, cargo, vencimiento, "A");
			}			
		}else{

			//si no existe el saldo en la tabla entonces, ingresar el abono correspondiente
			if (saldo > 0.0){ //si existe algun saldo para insertar a la tabla de saldos
				Log.i("SALDOS", "no existe el saldo=" + folio);
				// An unknown document is stored only when saldo > 0, with an initial payment of
				// cargo minus saldo. For example, 100 − 30 = 70. That payment is inserted even
				// when it comes out as 0.
				double aboniInicial = cargo - saldo;
				aboniInicial = Redondeo.DosDecimales(aboniInicial);
				tablaSaldos.insertDatosSaldos(doctoId, cliente_Id, concepto, folio, fecha, cargo, vencimiento, "A");
				tablaAbonos.insertDatosCobro(doctoId, -1, aboniInicial, "E");
			}//end if

		}//end else
	}
}
