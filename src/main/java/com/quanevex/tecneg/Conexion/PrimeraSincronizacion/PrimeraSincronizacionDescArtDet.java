/*
 * Downloads the article discount details, the stage in this document that can end the whole sync.
 * The GET runs in the background, and enviar leaves the status code and open stream in fields for
 * onPostExecute. A 200 hands the stream to ReadJSONDescArtDet. A 204 or an unlisted code marks the
 * index "TERMINADO", sets the state to "N", stops the bar and shows the buttons again. 404, 401
 * and 500 only stop the bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescArtDet;
import com.quanevex.tecneg.bd.VentasDataSource;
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

public class PrimeraSincronizacionDescArtDet extends AsyncTask<String, Integer, Long> {

	/**
	 * Defaults to 404, so a request that throws before a status is read takes the connection-error
	 * branch.
	 */
	private int respuesta;
	/**
	 * Left open on a 200 for ReadJSONDescArtDet to read; null without an entity.
	 */
	private InputStream input;
	private String URI;
	private Inicio inicio;
	private SincronizacionPrincipal p;

	public PrimeraSincronizacionDescArtDet(String uri,Inicio is, SincronizacionPrincipal pr){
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
			// The connection is kept only on 200 so the detail stream can still be parsed.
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
		p.cambiarTituloSincronizando("Sincronizando Descuentos Artículos");
		
	}
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// 404, 401 and 500 stop the bar but neither mark the sync finished nor call
		// mostrarBotones.
		if(respuesta==404){
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Descuentos artículos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==401){
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Descuentos artículos", Toast.LENGTH_SHORT).show();
		}else if(respuesta==204){
			Toast.makeText(inicio, "No hay Descuentos artículos para sincronizar", Toast.LENGTH_SHORT).show();
			// An empty result still closes the sync. The index and state are written before the
			// bar stops and the buttons come back.
			VentasDataSource.updateIndice("TERMINADO");
			VentasDataSource.setEstado("N");
			p.terminarBarra();
			p.mostrarBotones();
		}else if(respuesta==200){
			ReadJSONDescArtDet rjdp = new ReadJSONDescArtDet(input, p);
			rjdp.execute();
		}else if(respuesta==500){
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Descuentos artículos", Toast.LENGTH_SHORT).show();
		}else{
			// An unrecognised code, such as 412, changes the title to show an error but then
			// finishes the sync the same way a 204 does.
			Toast.makeText(inicio, "Error al sincronizar. Descuentos artículos", Toast.LENGTH_SHORT).show();
			
			p.cambiarTituloSincronizando("Error al sincronizar");
			VentasDataSource.updateIndice("TERMINADO");
			VentasDataSource.setEstado("N");
			p.terminarBarra();
			p.mostrarBotones();
		}
	}
}
