/*
 * Sends one cobro (collection record), given as a JSON string, by HTTP POST on a background
 * thread, then records the outcome against that record's id on the UI thread. conexionHttpClient
 * runs inside doInBackground and passes its results on only through two fields: respuesta holds
 * the status code and msg_string holds the response text. onPostExecute branches on respuesta. It
 * marks the record sent or not sent through ActualizaCobranzaEnviada, writes a status text into
 * CobrosDB and shows a toast. For 404 and 401 it stops the progress bar with terminarBarra; every
 * other code calls sincronizacionPrincipal.sincronizacionCobranzas() instead.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.ToolHelpers.ErrorPrinter;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SincronizacionDatosRutaCobranza extends AsyncTask<String, Integer , Long> {
	
	private String URI;
	private int respuesta;
	private String JSONCobranza;
	private Inicio inicio;
    private ActualizaCobranzaEnviada actualizaCobranzaEnviada;
    private SincronizacionPrincipal sincronizacionPrincipal;
    private int idCobro;
    private InputStream input;
    private CobrosDB tablaCobros;
    private String msg_string;

    public SincronizacionDatosRutaCobranza(String URI, Inicio inicio, SincronizacionPrincipal sincronizacionPrincipal,String JSONCobranza,int idCobro) {
		this.URI = URI;
		// 404 also means "no answer": if the request throws before a status is read, this value
		// survives and onPostExecute reports a connection error.
		respuesta = 404; // inicio de respuesta.
		this.inicio = inicio;
		this.JSONCobranza = JSONCobranza;
        this.sincronizacionPrincipal = sincronizacionPrincipal;
        this.idCobro = idCobro;

        actualizaCobranzaEnviada = new ActualizaCobranzaEnviada(inicio);
        tablaCobros = new CobrosDB(UILApplication.getAppContext());

        Log.i("JSON Cobro", JSONCobranza);
	}
	
	@Override
	protected Long doInBackground(String... arg0) {
		// The task always returns null, so results reach onPostExecute only through the fields,
		// not through the Long result.
		try {
			conexionHttpClient();		
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e("Runtime", e.getMessage());
		}
		return null;
	}
	/**
	 * Posts JSONCobranza encoded as UTF-8 with a JSON content type, stores the status and, when
	 * there is a body, its text via ErrorPrinter. Each catch only logs, so a failure leaves
	 * respuesta at 404 unless the status was already read. The finally block shuts down this
	 * one-off client on every path.
	 */
	public void conexionHttpClient(){
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(URI);
			httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
			StringEntity se = new StringEntity(JSONCobranza, "UTF-8");
			se.setContentType("application/json");
			httppost.setEntity(se);

		    HttpResponse httpresponse = httpclient.execute(httppost);

			// The status is read before the body, so a failure while reading the body keeps it.
			respuesta = httpresponse.getStatusLine().getStatusCode();

		    HttpEntity resEntity = httpresponse.getEntity();

		    if (resEntity != null) {
				input = resEntity.getContent();

                msg_string = ErrorPrinter.stirngOfHttpEntityResponse(input);
		    }
			
		} catch(UnsupportedEncodingException e){
			Log.e("UnsupportedEncoding", e.getMessage());
	        e.printStackTrace();
	    }
		catch(ClientProtocolException e){
			Log.e("Protocolo cliente", e.getMessage());
	        e.printStackTrace();
	    }
		catch(RuntimeException e){
			Log.e("Runtime","conexionHttpClient" + e.getMessage());
	        e.printStackTrace();
	    }
		catch(IOException e){
			Log.e("IO Exception", e.getMessage());
	        e.printStackTrace();
	    }
		finally {
			httpclient.getConnectionManager().shutdown();
		}
		
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        sincronizacionPrincipal.cambiarTituloSincronizando("Enviando Cobros"); // cambiamos el texto de la barra de progreso
    }
	
	/**
	 * Runs on the UI thread after doInBackground. 404 and 401 leave the sent flag untouched. 406,
	 * 400, 422, 500 and any unlisted code mark the cobro not sent. 409, a duplicate, is handled
	 * like 201 and marks it sent. For example, a 503 answer falls to the last branch, stores
	 * "Error no controlado" and shows "Error 503 al actualizar. Cobros".
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
				
		if(respuesta == 404){
			sincronizacionPrincipal.terminarBarra();
            tablaCobros.updateDetalleEstado(idCobro, "Error en la conexión");
			Toast.makeText(inicio, "Error de conexión. Cobros", Toast.LENGTH_SHORT).show();		
		} else if(respuesta == 401){
			sincronizacionPrincipal.terminarBarra();
            tablaCobros.updateDetalleEstado(idCobro, "Vendedor no registrado");
			Toast.makeText(inicio, "El vendedor no esta registrado. Cobros", Toast.LENGTH_SHORT).show();
		}else if(respuesta == 406){
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Cobro vacío");
			Toast.makeText(inicio, "Error, El cobro es nulo", Toast.LENGTH_SHORT).show();
            sincronizacionPrincipal.sincronizacionCobranzas();
		}else if(respuesta == 400){
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Cobro malformado");
			Toast.makeText(inicio, "Error, El cobro esta malformado", Toast.LENGTH_SHORT).show();
            sincronizacionPrincipal.sincronizacionCobranzas();
        }else if(respuesta == 422){
            // For 422 the stored reason comes from the server body when one was read; a body of
            // {"mensaje":"Monto invalido"} stores "Monto invalido".
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            if(msg_string == null) {
                tablaCobros.updateDetalleEstado(idCobro, "Error no controlado");
            }
            else {
                tablaCobros.updateDetalleEstado(idCobro, ""+converMensajeEstado(msg_string));
            }
			Toast.makeText(inicio, "Error, El cobro es incongruente", Toast.LENGTH_SHORT).show();
            sincronizacionPrincipal.sincronizacionCobranzas();
		}else if(respuesta == 500){
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Error en el servidor");
			Toast.makeText(inicio, "Error en el servidor. Cobros", Toast.LENGTH_SHORT).show();
            sincronizacionPrincipal.sincronizacionCobranzas();
		}else if(respuesta == 409){
            actualizaCobranzaEnviada.actualizaCobroSiEnviado(idCobro);
			Toast.makeText(inicio, "Advertencia, El cobro esta duplicado", Toast.LENGTH_SHORT).show();
            sincronizacionPrincipal.sincronizacionCobranzas();
        }else if(respuesta == 201){
            actualizaCobranzaEnviada.actualizaCobroSiEnviado(idCobro);
            sincronizacionPrincipal.sincronizacionCobranzas();
        }else{
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Error no controlado");
            Toast.makeText(inicio, "Error " + respuesta + " al actualizar. Cobros", Toast.LENGTH_SHORT).show();
            sincronizacionPrincipal.sincronizacionCobranzas();
            Log.e("ERROR", "Error al actualizar cobros " + respuesta);
        }
	}
    /**
     * Returns the "mensaje" string of a JSON object. A parse failure, a body that is not an object
     * or a missing key all land in the Throwable catch and yield "Error no controlado".
     */
    protected String converMensajeEstado(String msg){
        String respuesta;
        try {
            JSONObject json = new JSONObject(msg);
            respuesta = json.getString("mensaje");
        } catch (Throwable tx) {
            Log.e("ERROR", "Could not parse malformed JSON");
            respuesta = "Error no controlado";
        }
        return respuesta;
    }

}
