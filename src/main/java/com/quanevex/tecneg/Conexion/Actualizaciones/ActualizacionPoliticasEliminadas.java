/*
 * Requests the list of deleted discount policies as JSON through one HTTP GET and acts on the
 * returned status code. enviar does the network call on the AsyncTask worker thread and leaves the
 * body stream in input and the status in respuesta. onPostExecute then reads both fields on the UI
 * thread. A 200 hands the stream to ReadJSONActualizaPoliticasEliminadas, and a 204 logs success
 * and ends the bar. Every other code ends the bar with a message. No branch here calls
 * ejecutaActualizacion.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONActualizaPoliticasEliminadas;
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

public class ActualizacionPoliticasEliminadas extends AsyncTask<String, Integer, Long> {

	private String URI;
	/**
	 * Response stream kept for the 200 branch; it stays null when the reply has no entity.
	 */
	private InputStream input;
	private int respuesta;
	private Inicio inicio;
	private SincronizacionPrincipal p;
	
	
	public ActualizacionPoliticasEliminadas(String urll, Inicio contexto, SincronizacionPrincipal pp) {
		
		// Writes a trace line to standard output each time an instance is built.
		System.out.println("CREANDO OBJETO ACTUALIZACION POL ELIM");
		URI = urll;
		// Any exception inside enviar skips the assignment of respuesta, so this 404 drives the
		// connection-error branch.
		respuesta = 404;
		inicio = contexto;
		p = pp;
		
	}
	
	@Override
	protected Long doInBackground(String... params) {
		try {
            // Checked exceptions and IllegalArgumentException are handled within enviar; anything
            // reaching this catch is another runtime exception.
            enviar();
        } catch(RuntimeException e) {
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
		// Unused result; state reaches onPostExecute through fields.
		return null;
	}
	
	public void enviar() {
		try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            // Blocks the worker thread for the full request; on a throw, respuesta keeps its
            // constructor value.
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
        // Executes on the UI thread before doInBackground, so the title appears first.
        p.cambiarTituloSincronizando("Actualizando Descuentos Eliminados");
    }

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// 404, 401, 412 and 500 end the bar with a specific message.
		if(respuesta == 404) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Descuentos eliminados", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 401){

			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Descuentos eliminados", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Descuentos eliminados", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 204){

			Toast.makeText(inicio, "No hay Descuentos eliminados", Toast.LENGTH_SHORT).show();
			// Logs entry 24 as correct with nothing to apply, then ends the bar instead of
			// starting another step.
			LogSincronizacionBD.insertLogSincronizacion(24,
                    "POL ELIMINADAS", "S", "N", "CORRECTO");
		    p.terminarBarra();

        } else if(respuesta == 200) {

			// Passes the open stream and p to the reader; this branch neither ends the bar nor
			// starts another step.
			ReadJSONActualizaPoliticasEliminadas rjc = new ReadJSONActualizaPoliticasEliminadas(input, p);
			rjc.execute();

		} else if(respuesta == 500) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Descuentos eliminados ", Toast.LENGTH_SHORT).show();

		} else {
			// Unlisted codes, for instance 403, end the bar with a generic error.
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Descuentos eliminados", Toast.LENGTH_SHORT).show();

		}
	}
}
