/*
 * Background variant of the cobro upload with no user interface: it POSTs one cobro JSON to the
 * base URL plus "/clientes/cobros" and only logs the outcome. The status code is carried from
 * doInBackground to onPostExecute in respuesta. On 406, 400, 422, 409 and 201 it updates the sent
 * flag and calls sincronizacionBack.sincronizacionCobranzas(). On 404, 401, 500 and any other code
 * it only logs, so the record is left unchanged and no further call is made.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;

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

public class SincronizacionDatosRutaCobranzaBack extends AsyncTask<String, Integer , Long> {
	
	private String URI;
    private String URL;
	private int respuesta;
	private String JSONCobranza;
    private SincronizacionBack sincronizacionBack;
    ActualizaCobranzaEnviada actualizaCobranzaEnviada;
    private int idCobro;
    private InputStream input;
    private Context mContext;

    /**
     * u is the server base: SincronizacionBack receives it unchanged, while the POST target
     * appends the cobros path to it.
     */
    public SincronizacionDatosRutaCobranzaBack(String u, Context context,String JSONCobranza,int idCobro) {
        this.URL = u;
        this.URI = URL + "/clientes/cobros";
		// This value is also what remains when the request fails before a status is read, so an
		// unreachable server is logged as a connection error.
		respuesta = 404; // inicio de respuesta.
		this.JSONCobranza = JSONCobranza;
        this.idCobro = idCobro;
        mContext = context;

        actualizaCobranzaEnviada = new ActualizaCobranzaEnviada(mContext);
        sincronizacionBack = new SincronizacionBack(mContext,URL);

        Log.i("JSON Cobro", JSONCobranza);
	}
	
	@Override
	protected Long doInBackground(String... arg0) {
		try {
			conexionHttpClient();		
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e("Runtime", e.getMessage());
		}
		return null;
	}
	/**
	 * The response body is never read: the stream is taken, the status is stored, and
	 * consumeContent then releases the entity. Exceptions are only logged, and finally shuts down
	 * this client's connection manager.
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

		    HttpEntity resEntity = httpresponse.getEntity();

		    if (resEntity != null) {
				input = resEntity.getContent();
		    }
			respuesta = httpresponse.getStatusLine().getStatusCode();
			if (resEntity != null) {
				resEntity.consumeContent();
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
    }
	
	/**
	 * Unlike the foreground upload, 500 here leaves the sent flag unchanged, and 404, 401 and
	 * unlisted codes do not continue the chain. 409 and 201 both mark the cobro sent.
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);

		if(respuesta == 404){
			Log.e("Error", "Error de conexión. Cobros");
		} else if(respuesta == 401){
			Log.e("Error", "El vendedor no esta registrado. Cobros");
		}else if(respuesta == 406){
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            Log.e("Error", "Error, El cobro es nulo");
            sincronizacionBack.sincronizacionCobranzas();
		}else if(respuesta == 400){
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            Log.e("Error", "Error, El cobro esta malformado");
            sincronizacionBack.sincronizacionCobranzas();
        }else if(respuesta == 422){
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            Log.e("Error", "Error, El cobro es incongruente");
            sincronizacionBack.sincronizacionCobranzas();
		}else if(respuesta == 500){
            Log.e("Error", "Error en el servidor. Cobros");
		}else if(respuesta == 409){
            actualizaCobranzaEnviada.actualizaCobroSiEnviado(idCobro);
            Log.e("Error", "Advertencia, El cobro esta duplicado");
            sincronizacionBack.sincronizacionCobranzas();
        }else if(respuesta == 201){
            actualizaCobranzaEnviada.actualizaCobroSiEnviado(idCobro);
            sincronizacionBack.sincronizacionCobranzas();
        }else{
            Log.e("ERROR", "Error al actualizar cobros " + respuesta);
        }
	}

}
