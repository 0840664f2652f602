/*
 * Downloads the article discount policies as one stage of the chained sync: a JSON GET in the
 * background, then the next stage on the UI thread. enviar keeps the status code and the open
 * stream in fields for onPostExecute. A 200 gives the stream to ReadJSONDescArt. A 204 or any
 * unlisted code moves SincronizacionPrincipal to "DESCUENTOS_ART_DET", and 404, 401 and 500 stop
 * the progress bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescArt;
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

public class PrimeraSincronizacionDescArt extends AsyncTask<String, Integer, Long> {

	/**
	 * Preset to 404, so an exception from execute, such as an IOException, is shown as a
	 * connection error.
	 */
	private int respuesta;
	/**
	 * Kept open past this task on a 200 so ReadJSONDescArt can read it; null if the response had
	 * no entity.
	 */
	private InputStream input;
	private String URI;
	private Inicio inicio;
	private SincronizacionPrincipal p;

	public PrimeraSincronizacionDescArt(String uri,Inicio is, SincronizacionPrincipal pr){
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
			// Only a 200 keeps the connection for the parser; any other status shuts the manager
			// down here.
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
		p.cambiarTituloSincronizando("Sincronizando Pol. Descuentos Artículos");
		
	}
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// There is no 412 branch, so a 412, like a 403, stops the bar, shows a generic error and
		// still continues to "DESCUENTOS_ART_DET".
		if(respuesta==404){
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Pol. Descuentos artículos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==401){
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Pol. Descuentos artículos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==204){
			Toast.makeText(inicio, "No hay Pol. Descuentos artículos para sincronizar", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("DESCUENTOS_ART_DET");
		}else if(respuesta==200){
			ReadJSONDescArt rjdp = new ReadJSONDescArt(input, p);
			rjdp.execute();
		}else if(respuesta==500){
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Pol. Descuentos artículos", Toast.LENGTH_SHORT).show();
		}else{
			p.terminarBarra();
			Toast.makeText(inicio, "Error al sincronizar. Pol. Descuentos artículos", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("DESCUENTOS_ART_DET");
		}
	}
	 
}
