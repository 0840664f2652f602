/*
 * Downloads the client list as one stage of the chained sync, with the GET in the background and
 * the next stage chosen on the UI thread. enviar stores the status code and the response stream in
 * fields, and onPostExecute reads them. A 200 hands the stream to ReadJSONCliente. A 204 or any
 * unlisted code moves SincronizacionPrincipal on to "SALDOS", and 404, 401 and 500 stop its
 * progress bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONCliente;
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

public class PrimeraSincronizacionClientes extends AsyncTask<String, Integer, Long> {

	/**
	 * Starts at 404, so any failure before the status line is read shows the connection-error
	 * message.
	 */
	private int respuesta;
	private InputStream input;
	private String URI;
	private Inicio inicio;
	private SincronizacionPrincipal p;

	public PrimeraSincronizacionClientes(String uri,Inicio is, SincronizacionPrincipal pr){
		URI = uri;
		respuesta = 404;
		inicio = is;
		p = pr;
	}
	/**
	 * Runtime exceptions other than IllegalArgumentException are not caught at this level; enviar
	 * handles only the checked ones and IllegalArgumentException.
	 */
	@Override
	protected Long doInBackground(String... params) {
		
			enviar();	
		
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
			// On any non-200 code the body is closed before the connection manager shuts down. The
			// finally runs the shutdown even if close throws; that IOException is then caught
			// below, with respuesta already holding the real code.
			if (respuesta != 200) {
				try {
					if (input != null) {
						input.close();
					}
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
			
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
	/**
	 * Leaves every field unset, while the callbacks call p and inicio, so a runnable task needs
	 * the three-argument constructor.
	 */
	public PrimeraSincronizacionClientes() {
		super();
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		p.cambiarTituloSincronizando("Sincronizando Clientes");
		
		
		
	}
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// A 412 has no branch here and lands in the final else, so it still continues to "SALDOS"
		// after stopping the bar.
		if(respuesta==404){
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Clientes", Toast.LENGTH_SHORT).show();
			
		}else if(respuesta==401){
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Clientes", Toast.LENGTH_SHORT).show();
		}else if(respuesta==204){
			Toast.makeText(inicio, "No hay Clientes para sincronizar", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("SALDOS");
		}else if(respuesta==200){
			ReadJSONCliente rjc = new ReadJSONCliente(input, p);
			rjc.execute();
		}else if(respuesta==500){
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Clientes", Toast.LENGTH_SHORT).show();
		}else{
			p.terminarBarra();
			Toast.makeText(inicio, "Error al sincronizar. Clientes", Toast.LENGTH_SHORT).show();
			p.ejecutaSincronizacion("SALDOS");
		}
	}
	 
}
