/*
 * Downloads one numbered price list as JSON with a single HTTP GET and advances the price-list
 * sequence based on the status code. numPrecio selects the list, and it appears in the progress
 * title, in every message, and in the reader handed a 200 response. enviar runs on the worker
 * thread and fills input and respuesta, which onPostExecute reads on the UI thread. A 204 or an
 * unlisted code moves on to the next list, or to POLITICAS after list 5. A 200 passes the stream
 * to ReadJSONPreciosxTipo_Act, and 404, 401, 400, 412 and 500 end the bar and stop.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONPreciosxTipo_Act;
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

public class ActualizacionPreciosxTipo extends AsyncTask<String, Integer, Long> {

	private String URI;
	/**
	 * Open response body used only by the 200 branch; it stays null when the response has no
	 * entity.
	 */
	private InputStream input;
	private int respuesta;
	private Inicio inicio;
	private SincronizacionPrincipal p;
	/**
	 * Number of the price list this task handles; it decides both the text shown and which step
	 * follows.
	 */
	private int numPrecio;
	
	
	public ActualizacionPreciosxTipo(String urll, Inicio contexto, SincronizacionPrincipal pp, int nPrec) {
		 
		URI = urll;
		// Left unchanged when enviar throws, so request failures appear as the 404
		// connection-error toast.
		respuesta = 404;
		inicio = contexto;
		p = pp;
		numPrecio = nPrec;
		
	}
	
	@Override
	protected Long doInBackground(String... params) {
		try {
            // Only runtime exceptions other than IllegalArgumentException arrive here; enviar
            // catches that and its checked exceptions.
            enviar();
        } catch(RuntimeException e) {
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
		// Null result; onPostExecute reads the fields instead.
		return null;
	}
	
	public void enviar() {
		try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            // Holds the worker thread until the server replies or the call fails.
            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();
            if(resEntity != null) {
            	input = resEntity.getContent();
            }
            
            respuesta = httpresponse.getStatusLine().getStatusCode();
            // Only the 200 branch hands the stream on; otherwise release it here.
            if (respuesta != 200) httpclient.getConnectionManager().shutdown();
            
        } catch(ClientProtocolException e) {
            Log.e("Protocolo de cliente", e.getMessage());
            e.printStackTrace();
            
        } catch(IOException e) {
            Log.e("IO Exception", e.getMessage());
            e.printStackTrace();
            
        } catch(IllegalArgumentException e) {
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
        // With numPrecio 3 the title reads "Actualizando Lista de Precios 3".
        p.cambiarTituloSincronizando("Actualizando Lista de Precios "+numPrecio);
    }

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// Each error branch below ends the bar and stops the sequence without starting another
		// step.
		if(respuesta == 404) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Lista de precios "+numPrecio, Toast.LENGTH_SHORT).show();

		} else if(respuesta == 401){

			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Lista de precios "+numPrecio, Toast.LENGTH_SHORT).show();

		} else if(respuesta == 400){

			// Status 400 gets its own message in this class only.
			p.terminarBarra();
			Toast.makeText(inicio, "Lista de precios incorrecta "+numPrecio, Toast.LENGTH_SHORT).show();

		}else if(respuesta == 412) {
			Toast.makeText(inicio, "El servicio no está disponible. Lista de precios "+numPrecio, Toast.LENGTH_SHORT).show();
			p.terminarBarra();
		} else if(respuesta == 204){

            // Unlike the other error branches, the bar is not ended here and no log row is
            // written; the sequence just moves on.
            Toast.makeText(inicio, "No hay precios de la lista "+numPrecio+" para actualizar", Toast.LENGTH_SHORT).show();
            // List 5 is the last numbered step; after it comes POLITICAS.
            if(numPrecio==5){
            	p.ejecutaActualizacion("POLITICAS");
            }else{
            	int nP = numPrecio+1;
            	// For numPrecio 2 this starts "PRECIOS3".
            	p.ejecutaActualizacion("PRECIOS"+nP);
            }
            

        } else if(respuesta == 200) {

			// The reader gets the open stream, p and the list number; this branch starts no next
			// step itself.
			ReadJSONPreciosxTipo_Act rjc = new ReadJSONPreciosxTipo_Act(input, p, numPrecio);
			rjc.execute();

		} else if(respuesta == 500) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Lista de precios "+numPrecio, Toast.LENGTH_SHORT).show();

		} else {
			p.terminarBarra();
			
			Toast.makeText(inicio, "Error al actualizar. Lista de precios "+numPrecio, Toast.LENGTH_SHORT).show();
			// Even after an unlisted status such as 403, the sequence continues the same way as
			// for 204, so list 4 leads to PRECIOS5.
			if(numPrecio == 5){
            	p.ejecutaActualizacion("POLITICAS");
            }else{
            	int nP = numPrecio+1;
            	p.ejecutaActualizacion("PRECIOS"+nP);
            }
		}
	}
}
