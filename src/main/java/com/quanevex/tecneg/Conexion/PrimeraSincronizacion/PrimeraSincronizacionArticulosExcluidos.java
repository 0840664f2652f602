/*
 * Fetches the excluded-article list as one stage of the chained sync, with the GET on a background
 * thread and the next stage chosen on the UI thread. enviar stores the status code and the open
 * body stream in fields that onPostExecute reads. A 200 hands the stream to
 * ReadJSONArticulosExcluidos. A 204 writes a sync log row and then, like any unrecognised code,
 * moves SincronizacionPrincipal on to "TIPOSPRECIO"; the listed error codes stop the progress bar
 * instead.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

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

public class PrimeraSincronizacionArticulosExcluidos extends AsyncTask<String, Integer, Long> {

	/**
	 * Defaults to 404, so a request that throws before a status is read, as on a dropped
	 * connection, shows the connection-error message.
	 */
	private int respuesta;
	/**
	 * Stays open after a 200 so ReadJSONArticulosExcluidos can consume it; null when the response
	 * had no entity.
	 */
	private InputStream input;
	private String URI;
	private Inicio inicio;
	private SincronizacionPrincipal p;

	public PrimeraSincronizacionArticulosExcluidos(String uri,Inicio is, SincronizacionPrincipal pr){
		URI = uri;
		respuesta = 404;
		inicio = is;
		p = pr;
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
	public void enviar(){
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(URI);
			
			//añadimos cabeceras de tipo para pedir JSON
			httpget.setHeader("Accept", "application/json");
			HttpResponse httpresponse = httpclient.execute(httpget);
			
			//comprobar que no es nulo
			HttpEntity resEntity = httpresponse.getEntity();
			
			if (resEntity != null) {
				input = resEntity.getContent();
			}
			respuesta = httpresponse.getStatusLine().getStatusCode();
			// Only a 200 keeps the connection, because the parser still needs the stream; every
			// other code shuts the manager down here.
			if (respuesta != 200) httpclient.getConnectionManager().shutdown();
			
		} catch (ClientProtocolException e) {
			Log.e("Protocolo de cliente", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("IO Exception", e.getMessage());
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			Log.e("test", e.getMessage());
			e.printStackTrace();
        } 
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		p.cambiarTituloSincronizando("Sincronizando Artículos Excluidos");
		
	}
	@Override
	protected void onPostExecute(Long result) {
		// Codes 404, 401, 412 and 500 stop the bar and end the chain. In this stage 412 is
		// reported as the service being unavailable.
		if(respuesta==404){
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Artículos Excluidos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==401){
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Artículos Excluidos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==412){
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Artículos Excluidos", Toast.LENGTH_SHORT).show(); 
		}else if(respuesta==204){
			Toast.makeText(inicio, "No hay Artículos Excluidos para sincronizar ", Toast.LENGTH_SHORT).show();
			// An empty result is still logged with the status text "CORRECTO" before the chain
			// moves on, so a 204 counts as a finished step.
			LogSincronizacionBD.insertLogSincronizacion(22,"ARTICULOS EXCLUIDOS","S","S","CORRECTO");
			p.ejecutaSincronizacion("TIPOSPRECIO");
		}else if(respuesta==200){
			ReadJSONArticulosExcluidos rjc = new ReadJSONArticulosExcluidos(input, p, false);
			rjc.execute();
		}else if(respuesta==500){
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Articulos Excluidos ", Toast.LENGTH_SHORT).show();
		}else{
			p.terminarBarra();
			Toast.makeText(inicio, "Error al sincronizar. Artículos Excluidos", Toast.LENGTH_SHORT).show();
			
			// An unrecognised code, for example 403, stops the bar and shows an error, yet still
			// starts "TIPOSPRECIO".
			p.ejecutaSincronizacion("TIPOSPRECIO");
		}
	}
	 
}
