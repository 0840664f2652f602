/*
 * Builds a JSON text of cobranza records from the local cobros tables on a background thread, then
 * hands it to a sync task on the UI thread. doInBackground runs getCobros, which walks the cobros
 * cursor into instance fields and, for the last row, appends an object whose "pagos" array
 * getPagosCobro fills from the detail table. JSONCobranza is the single string all of these
 * methods append to. hayCobranza and idCobro, set during that pass, decide in onPostExecute
 * whether enviarJSON starts SincronizacionDatosRutaCobranzaBack and which id it gets. Text columns
 * pass through remplazaCaracteres so tabs, newlines, quotes and backslashes cannot break the
 * hand-written literal.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaCobranzaBack;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;

/**
 * AsyncTask whose String params are ignored and whose Long result is always null; only the side
 * effects on JSONCobranza and hayCobranza matter.
 */
public class GeneraJsonCobranzaBack extends AsyncTask<String, Integer, Long>
{
	/**
	 * Passed unchanged to SincronizacionBack and to the cobranza sync task.
	 */
	String URL;
    private boolean hayCobranza;
    private String JSONCobranza = "";
    private Cursor cobros;
    private Cursor cobrosDet;
    private CobrosDB tablaCobros;
    private CobrosDetalleDB tablaCobrosDetalle;
    private SincronizacionBack sincronizacionBack;
    
    
    private Context mContext;
    /**
     * Holds the id of the last row read; enviarJSON sends it, and it stays 0 when the cursor is
     * empty.
     */
    private int idCobro;
    private String folio;
    private int id_tipoCobro;
    private String numcuenta;
    private String referencia;
    private String fecha;
    private int idCliente;
    private int idSaldo;
    private double abono;
    private String descripcion;
    
    @Override
	protected Long doInBackground(String... params)
	{
        // Runs on the worker thread, so the database reads and string building stay off the UI
        // thread.
        getCobros();
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result)
	{
		super.onPostExecute(result);
		// Runs on the UI thread only after getCobros has returned, so JSONCobranza and hayCobranza
		// are complete here.
		enviarJSON();
	}
    
    public GeneraJsonCobranzaBack(String result,Context context)
    {
    	mContext = context;
        URL = result;
    	tablaCobros = new CobrosDB(mContext);
    	tablaCobrosDetalle = new CobrosDetalleDB(mContext);
        sincronizacionBack = new SincronizacionBack(mContext, result);
    	// Stays false until getCobros finds a row, so calling enviarJSON before execution sends
    	// nothing.
    	hayCobranza = false;
    }
    
    public void enviarJSON()
    {
    	// With no rows nothing is sent, and no other follow-up is started.
    	if(hayCobranza)
    	{
            SincronizacionDatosRutaCobranzaBack src=new SincronizacionDatosRutaCobranzaBack(URL,mContext,JSONCobranza,idCobro);
            src.execute();
    	}
    }
    
    public void getCobros()
    {
        cobros=tablaCobros.getCobro();
        // Both branches below close this with "    ]\n}", so an empty table still yields a
        // well-formed {"cobros":[ ]}.
        JSONCobranza="{\n\"cobros\":\n[";
        
        if(cobros.moveToFirst())
        {
            hayCobranza=true;
            // Column indices are resolved once before the loop and reused for every row.
            int indiceColumnaID=cobros.getColumnIndex("_id");
            int indiceColumnaFolio=cobros.getColumnIndex("FOLIO");
            int indiceColumnaFormaCobro=cobros.getColumnIndex("FORMA_COBRO");
            int indiceColumnaNumCuenta=cobros.getColumnIndex("NUM_CUENTA");
            int indiceColumnaReferencia=cobros.getColumnIndex("REFERENCIA");
            int indiceColumnaFecha=cobros.getColumnIndex("FECHA");
            int indiceColumnaClienteID=cobros.getColumnIndex("CLIENTE");
            int indiceColumnaDescripcion=cobros.getColumnIndex("DESCRIPCION");
            
            
            cobros.moveToFirst();
            while(!cobros.isAfterLast())
            {
                idCobro=cobros.getInt(indiceColumnaID);
                folio=cobros.getString(indiceColumnaFolio);
                id_tipoCobro=cobros.getInt(indiceColumnaFormaCobro);
                numcuenta=cobros.getString(indiceColumnaNumCuenta);
                
                // The null check is needed because remplazaCaracteres calls length(); a null value
                // is later concatenated as the text null inside quotes.
                if(numcuenta!=null)
                    numcuenta=remplazaCaracteres(numcuenta);
                
                referencia=cobros.getString(indiceColumnaReferencia);
                
                if(referencia!=null)
                    referencia=remplazaCaracteres(referencia);
                
                fecha=cobros.getString(indiceColumnaFecha);
                idCliente=cobros.getInt(indiceColumnaClienteID);
                descripcion=cobros.getString(indiceColumnaDescripcion);
                
                if(descripcion!=null)
                    descripcion=remplazaCaracteres(descripcion);
                
                
                // Only the last cobro of the cursor is serialized
                if(cobros.isLast())
                {
                    // Every value, numbers included, is written as a quoted string, e.g. idCobro 7
                    // becomes "cobro_id":"7".
                    JSONCobranza+="\n{\"cobro_id\":\""       +idCobro+"\",\n"+
                	              "\"folio\":\""           +folio+"\",\n"+
                                  "\"forma_cobro\":\""     +id_tipoCobro+"\",\n"+
                                  "\"num_cuenta\":\""      +numcuenta+"\",\n"+
                                  "\"referencia\":\""      +referencia+"\",\n"+
                                  "\"fecha\":\""           +fecha+"\",\n"+
                                  "\"cliente_id\":\""      +idCliente+"\",\n"+
                                  "\"descripcion\":\""     +descripcion+"\",\n"+
                            "\"pagos\":[";
                    
                    // Appends the payment objects directly into JSONCobranza between the "[" above
                    // and the "]" below.
                    getPagosCobro(idCobro);
                    
                    JSONCobranza+="]\t\n"+
                             "        }";
                }
                cobros.moveToNext();
            }
            JSONCobranza+="    ]\n}";
            // Cursor and helper are closed in both branches once the loop has consumed all rows.
            cobros.close();
            tablaCobros.closeOpenHelper();
        }
        else
        {
            JSONCobranza+="    ]\n}";
            Log.i("COBRANZAS ", "NO TIENE DATOS");
            hayCobranza=false;
            cobros.close();
            tablaCobros.closeOpenHelper();
        }
    }
    
    private void getPagosCobro(int idc)
    {
        // Reads the payment rows of one cobro; the per-row values go into fields and locals and
        // only reach JSONCobranza as text.
        cobrosDet=tablaCobrosDetalle.getPagosCobroAndFechas(idc);
        if(cobrosDet.moveToFirst())
        {
            int indiceSado=cobrosDet.getColumnIndex("DOCTO_SALDO");
            int indiceAbono=cobrosDet.getColumnIndex("ABONO");
            int indiceFecha=cobrosDet.getColumnIndex("FECHA");
            int indiceVencimiento=cobrosDet.getColumnIndex("VENCIMIENTO");
            
            
            cobrosDet.moveToFirst();
            while(!cobrosDet.isAfterLast())
            {
                
                idSaldo=cobrosDet.getInt(indiceSado);
                abono=cobrosDet.getDouble(indiceAbono);
                String tipoPago;
                String fecha=cobrosDet.getString(indiceFecha);
                String vencimiento=cobrosDet.getString(indiceVencimiento);
                
                // The type is PREIMP when FECHA and VENCIMIENTO match after trimming, e.g. "A "
                // and "A", and CFDI otherwise.
                if(fecha.trim().equals(vencimiento.trim()))
                    tipoPago="PREIMP";
                else
                    tipoPago="CFDI";
                
                
                // Every object except the last gets a trailing comma, so three rows produce
                // exactly two commas and the array stays valid.
                if(!cobrosDet.isLast())
                {
                    JSONCobranza+="{\n"+
                                      "\"docto_id\":\""     + idSaldo             + "\",\n"+
                                      "\"importe\":\""      + abono               + "\",\n"+
                                      "\"tipo\":\""         + tipoPago            + "\"\n"+
                                  "},";
                }
                else
                {
                    JSONCobranza+="{\n"+
                                      "\"docto_id\":\""     + idSaldo             + "\",\n"+
                                      "\"importe\":\""      + abono               + "\",\n"+
                                      "\"tipo\":\""         + tipoPago            + "\"\n"+
                                  "}";
                }
                
                cobrosDet.moveToNext();
            }
            
        }
        
        // Closed even when the cursor was empty, which leaves "pagos":[] in the output.
        cobrosDet.close();
        tablaCobrosDetalle.closeOpenHelper();
    }
    
    private String remplazaCaracteres(String cadena)
    {
        // Tabs and newlines become spaces, double quotes become single quotes and backslashes
        // become slashes, e.g. a"b\c turns into a'b/c; an empty string is returned as is.
        if (cadena.length() > 0)
            return cadena.replace("\t"," ").replace("\n", " ").replace("\"", "'").replace("\\", "/");
        else
            return cadena;
    }
}
