/*
 * Downloads the article list as one stage of a chained sync: the GET runs on a background thread
 * and the next stage is chosen on the UI thread. enviar sends a JSON GET and stores the status
 * code and the open body stream in fields, and onPostExecute reads those fields. A 200 hands the
 * stream to ReadJSONArticulos. A 204 or an unrecognised code moves SincronizacionPrincipal on to
 * "ART_EXCLUIDOS", and the listed error codes stop its progress bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONArticulos;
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

public class PrimeraSincronizacionArticulos extends AsyncTask<String, Integer, Long> {

	/**
	 * Starts at 404, so a failure before a status is read is reported as a connection error; for
	 * example, an IOException thrown by execute on a timeout.
	 */
	private int respuesta;
	/**
	 * Left open on a 200 because the parser reads it after this task ends; stays null if the
	 * response carried no entity.
	 */
	private InputStream input;
	private String URI;
	private Inicio inicio;
	private SincronizacionPrincipal p;
	

	public PrimeraSincronizacionArticulos(String uri,Inicio is, SincronizacionPrincipal pr){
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
			// The connection is kept only on 200, where the body stream still has to be read; any
			// other code releases it at once.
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
		p.cambiarTituloSincronizando("Sincronizando Artículos");
		
	}
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// A 204 skips to the next step, and 404, 401, 412 and 500 stop the bar without continuing.
		// Any other code, such as 403, stops the bar and shows an error but still continues to
		// "ART_EXCLUIDOS".
		if(respuesta==404){
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Artículos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==401){
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Artículos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==412){
			p.terminarBarra();
			Toast.makeText(inicio, "Error necesita U.minima. Artículos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==204){
			Toast.makeText(inicio, "No hay Artículos para sincronizar ", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("ART_EXCLUIDOS");
		}else if(respuesta==200){
			ReadJSONArticulos rjc = new ReadJSONArticulos(input, p);
			rjc.execute();
		}else if(respuesta==500){
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Artículos ", Toast.LENGTH_SHORT).show();
		}else{
			p.terminarBarra();
			Toast.makeText(inicio, "Error al sincronizar. Artículos", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("ART_EXCLUIDOS");
		}
	}
	 
}
