/*
 * Downloads the city list as one stage of the chained sync: a background JSON GET, then a
 * UI-thread decision on what runs next. enviar leaves the status code and the open response stream
 * in fields for onPostExecute. A 200 passes the stream to ReadJSONCiudad. A 204 or any unlisted
 * code moves SincronizacionPrincipal to "DIRECCIONES", and 404, 401 and 500 stop its progress bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONCiudad;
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

public class PrimeraSincronizacionCiudades extends AsyncTask<String, Integer, Long> {

	/**
	 * Preset to 404 so that an exception thrown before the status line is read ends up in the
	 * connection-error branch.
	 */
	private int respuesta;
	/**
	 * Needed open after a 200 for ReadJSONCiudad; null when no entity came back.
	 */
	private InputStream input;
	private String URI;
	private Inicio inicio;
	private SincronizacionPrincipal p;

	public PrimeraSincronizacionCiudades(String uri,Inicio is, SincronizacionPrincipal pr){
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
			// The connection survives only for 200, since the body still has to be parsed; other
			// codes close the manager immediately.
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
		p.cambiarTituloSincronizando("Sincronizando Ciudades");
		
	}
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// This stage has no 412 branch. A 412 therefore falls into the final else, which stops the
		// bar and shows a generic error but still continues to "DIRECCIONES".
		if(respuesta==404){
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Ciudades", Toast.LENGTH_SHORT).show();
		}else if(respuesta==401){
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Ciudades", Toast.LENGTH_SHORT).show();
		}else if(respuesta==204){
			Toast.makeText(inicio, "No hay Ciudades para sincronizar", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("DIRECCIONES");
		}else if(respuesta==200){
			ReadJSONCiudad rjc = new ReadJSONCiudad(input, p);
			rjc.execute();
		}else if(respuesta==500){
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Ciudades", Toast.LENGTH_SHORT).show();
		}else{
			p.terminarBarra();
			Toast.makeText(inicio, "Error al sincronizar. Ciudades", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("DIRECCIONES");
		}
	}
	 
}
