/*
 * Downloads the excluded-articles list as one step of a chained sync. onPreExecute updates the
 * sync title, and doInBackground calls enviar on a worker thread to send a JSON GET. That call
 * stores the status code and the body stream. onPostExecute then branches on the code on the UI
 * thread. A 200 passes the stream to the matching JSON reader, and 204 and unlisted codes go on to
 * the stock step. The listed error codes stop the progress bar and show a message.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONArticulosExcluidos;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActualizacionArticulosExcluidos extends AsyncTask<String, Integer, Long> {

	private Inicio inicio;
	private String URI;
	private int respuesta;
	private InputStream input;
	private SincronizacionPrincipal p;

	public ActualizacionArticulosExcluidos(String uri, Inicio is, SincronizacionPrincipal pr) {
		this.URI = uri;
		// Starts at 404, so a request that throws before the server answers ends up as a
		// connection error.
		this.respuesta = 404;
		this.inicio = is;
		this.p = pr;
	}
	
	@Override
	protected Long doInBackground(String... params) {
		try{
			enviar();
		}catch(RuntimeException e){
			Log.e("test", String.valueOf(e.getMessage()));
			inicio.muestraMensaje("URL inválida");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * <b>public void enviar()</b>
	 * Metodo para conectar al servidor y obtener el codigo de respuesta
	 * 
	 */
	public void enviar(){
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(URI);
			httpget.setHeader("Accept", "application/json");
			// Runs synchronously on the worker thread. Any caught exception is only logged, so
			// respuesta stays at its default.
			HttpResponse httpresponse = httpclient.execute(httpget);
			HttpEntity resEntity = httpresponse.getEntity();
			if( resEntity != null ){
				// On 200 the stream is left open and handed to the JSON reader in onPostExecute. It stays
				// null when the response has no body.
				input = resEntity.getContent();
			}
			respuesta = httpresponse.getStatusLine().getStatusCode();
			// Only the 200 branch hands the stream on; otherwise release it here.
			if (respuesta != 200) httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			Log.e("Protocolo de cliente", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("IO Exception", e.getMessage());
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			Log.e("test", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		p.cambiarTituloSincronizando("Actualizando Artículos");
	}

	@Override
	protected void onPostExecute(Long result){ 
		if(respuesta == 404){
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Artículos Excluidos", Toast.LENGTH_SHORT).show();
		}else if(respuesta == 401){
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Artículos Excluidos", Toast.LENGTH_SHORT).show();
		}else if(respuesta == 412){
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Artículos Excluidos", Toast.LENGTH_SHORT).show();
		}else if(respuesta == 204){
			Toast.makeText(inicio, "No hay Artículos Excluidos para actualizar ", Toast.LENGTH_SHORT).show();
			// Records a successful sync entry with this step's fixed code, then starts the next
			// step.
			LogSincronizacionBD.insertLogSincronizacion(22,"ARTICULOS EXCLUIDOS","S","N","CORRECTO");
			p.ejecutaActualizacion("EXISTENCIAS");
		}else if(respuesta == 200){
			// The third argument, true, is passed to the reader along with the stream and the sync
			// screen.
			ReadJSONArticulosExcluidos rjc = new ReadJSONArticulosExcluidos(input, p,true);
			rjc.execute();
		}else if(respuesta == 500){
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Articulos Excluidos", Toast.LENGTH_SHORT).show();
		}else{
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Artículos Excluidos", Toast.LENGTH_SHORT).show();
			// Unlisted codes end the bar yet still let the chain continue.
			p.ejecutaActualizacion("EXISTENCIAS");
		}
	}
	

}
