/*
 * Fetches the country list as JSON with one HTTP GET and turns the reply's status code into the
 * next synchronization step. onPreExecute sets the progress title on the UI thread, and
 * doInBackground runs enviar on a worker thread. enviar stores the body stream in input and the
 * status in respuesta, and onPostExecute reads both fields back on the UI thread. A 200 hands the
 * stream to ReadJSONPais, a 204 logs success and starts ESTADOS, an unlisted code shows an error
 * and still starts ESTADOS, and 404, 401, 412 or 500 end the bar without chaining.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONPais;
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

public class ActualizacionPaises extends AsyncTask<String, Integer, Long> {

	private String URI;
	/**
	 * Response body stream, written by enviar and read only by the 200 branch of onPostExecute; it
	 * stays null when the response carries no entity.
	 */
	private InputStream input;
	private int respuesta;
	private Inicio inicio;
	private SincronizacionPrincipal p;
	
	
	public ActualizacionPaises(String urll, Inicio contexto, SincronizacionPrincipal pp) {
		 
		URI = urll;
		// Starting at 404 means any exception in enviar, which then never assigns respuesta, lands
		// in the connection-error branch of onPostExecute.
		respuesta = 404;
		inicio = contexto;
		p = pp;
		
	}
	
	@Override
	protected Long doInBackground(String... params) {
		try {
            // enviar catches its own checked failures and IllegalArgumentException, so only other
            // runtime exceptions reach the catch below.
            enviar();
        } catch(RuntimeException e) {
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
		// The Long result carries nothing; onPostExecute works from the fields set by enviar.
		return null;
	}
	
	public void enviar() {
		try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            // Blocks this worker thread until the server answers or the request throws.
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
        // Runs on the UI thread before doInBackground, so the title changes before the request
        // goes out.
        p.cambiarTituloSincronizando("Actualizando Países");
    }

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// These errors end the progress bar and start no further step, so the chain stops here.
		if(respuesta == 404) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Países", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 401){

			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Países", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Países", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 204){

            Toast.makeText(inicio, "No hay Países para actualizar", Toast.LENGTH_SHORT).show();
            // Records entry 6 as synchronized with nothing new, then starts ESTADOS while leaving
            // the bar running.
            LogSincronizacionBD.insertLogSincronizacion(6,
                    "PAICES", "S", "N", "CORRECTO");
            p.ejecutaActualizacion("ESTADOS");

        }else if(respuesta == 200) {

			// The reader receives the open stream and p; this branch itself neither ends the bar
			// nor starts another step.
			ReadJSONPais rjc = new ReadJSONPais(input, p);
            rjc.actualizado = true;
			rjc.execute();

		} else if(respuesta == 500) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Países ", Toast.LENGTH_SHORT).show();

		} else {
			// Any status not matched above, for example 403, ends the bar with a generic error yet
			// still moves on to ESTADOS.
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Países", Toast.LENGTH_SHORT).show();
			p.ejecutaActualizacion("ESTADOS");
		}
	}
}
