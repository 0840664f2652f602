/*
 * Retrieves promotional discount policies as JSON through a single HTTP GET and uses the status
 * code to route synchronization. onPreExecute titles the progress display, then doInBackground
 * calls enviar off the UI thread. enviar fills input and respuesta, which onPostExecute then reads
 * on the UI thread. A 200 feeds the stream to ReadJSONPolicDescAct, a 204 writes a success log and
 * starts DESCUENTOS, and any unlisted code shows an error but still starts DESCUENTOS. The codes
 * 404, 401, 412 and 500 end the bar and halt.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONPolicDescAct;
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

public class ActualizacionPoliticasDesc extends AsyncTask<String, Integer, Long> {

	private String URI;
	/**
	 * Holds the open response stream for the 200 branch; it remains null when the reply had no
	 * entity.
	 */
	private InputStream input;
	private int respuesta;
	private Inicio inicio;
	private SincronizacionPrincipal p;
	
	
	public ActualizacionPoliticasDesc(String urll, Inicio contexto, SincronizacionPrincipal pp) {
		 
		URI = urll;
		// Because enviar only assigns respuesta after a reply arrives, a thrown request leaves
		// this 404 and is shown as a connection error.
		respuesta = 404;
		inicio = contexto;
		p = pp;
		
	}
	
	@Override
	protected Long doInBackground(String... params) {
		try {
            // Only runtime exceptions other than IllegalArgumentException get here, since enviar
            // handles that one and its checked exceptions itself.
            enviar();
        } catch(RuntimeException e) {
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
		// Always null; onPostExecute ignores it and reads the fields.
		return null;
	}

	public void enviar() {
		try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            // Waits on the worker thread for the server's answer; failures here leave respuesta
            // unchanged.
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
        // Sets the title on the UI thread before the background work begins.
        p.cambiarTituloSincronizando("Actualizando Pol. Descuentos Promoción");
    }

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// Each of 404, 401, 412 and 500 ends the bar and stops without calling
		// ejecutaActualizacion.
		if(respuesta == 404) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 401){

			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 204){

            Toast.makeText(inicio, "No hay Pol. Descuentos promoción para actualizar", Toast.LENGTH_SHORT).show();
            // Marks entry 15 as correct with no data, then starts DESCUENTOS with the bar still
            // running.
            LogSincronizacionBD.insertLogSincronizacion(15, 
					"POL DESCTO PROMO", "S", "N", "CORRECTO"); //Insertar Bandera de correcto
            p.ejecutaActualizacion("DESCUENTOS");

        } else if(respuesta == 200) {

			// The reader gets the still-open stream and p; this branch does nothing else.
			ReadJSONPolicDescAct rjdp = new ReadJSONPolicDescAct(input, p);
			rjdp.execute();

		} else if(respuesta == 500) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Pol. Descuentos promoción ", Toast.LENGTH_SHORT).show();

		} else {
			// An unmatched code like 502 ends the bar and shows a generic error, but DESCUENTOS is
			// still started.
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();
			p.ejecutaActualizacion("DESCUENTOS");
		}
	}
}
