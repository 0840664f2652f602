/*
 * Downloads client discount policies as JSON with one HTTP GET and uses the status code to decide
 * what the synchronization does next. The request runs in enviar on the AsyncTask worker thread,
 * and onPreExecute and onPostExecute run on the UI thread around it. State passes between the two
 * threads only through the input and respuesta fields. A 200 passes the stream to
 * ReadJSONActualizarPoliticasCliente; a 204 logs success and starts POLITICAS_ELIMINADAS; an
 * unlisted code reports an error and still starts it; 404, 401, 412 and 500 end the bar and stop.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONActualizarPoliticasCliente;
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

public class ActualizacionPoliticasCliente extends AsyncTask<String, Integer, Long> {

	private String URI;
	/**
	 * Body stream of the response; it is null if the response had no entity or the request failed.
	 */
	private InputStream input;
	private int respuesta;
	private Inicio inicio;
	private SincronizacionPrincipal p;
	
	public ActualizacionPoliticasCliente(String urll, Inicio contexto, SincronizacionPrincipal pp) {
		 
		URI = urll;
		// This default survives any exception thrown inside enviar, so network failures surface as
		// the 404 connection-error message.
		respuesta = 404;
		inicio = contexto;
		p = pp;
		
	}
	
	@Override
	protected Long doInBackground(String... params) {
		try {
            // The IllegalArgumentException that HttpGet raises for a malformed URI is caught
            // inside enviar; this catch only sees other runtime exceptions.
            enviar();
        } catch(RuntimeException e) {
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
		// The return value is unused; results travel through fields instead.
		return null;
	}

	public void enviar() {
		try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            // Synchronous call that holds the worker thread until a reply or an exception arrives.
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
        // Updates the progress title on the UI thread before the background request starts.
        p.cambiarTituloSincronizando("Actualizando Pol. Descuento Cliente");
    }

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// 404, 401, 412 and 500 end the progress bar and stop the chain without starting another
		// step.
		if(respuesta == 404) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Pol. Descuento cliente", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 401){

			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Pol. Descuento cliente", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Pol. Descuento cliente", Toast.LENGTH_SHORT).show();

		} else if(respuesta == 204){

            Toast.makeText(inicio, "No hay Pol. Descuento cliente para actualizar", Toast.LENGTH_SHORT).show();
            // Logs entry 23 as correct, with no data, and continues to POLITICAS_ELIMINADAS
            // without ending the bar.
            LogSincronizacionBD.insertLogSincronizacion(23,
                    "DESCUENTOS CLIENTES", "S", "N", "CORRECTO");
            p.ejecutaActualizacion("POLITICAS_ELIMINADAS");

        } else if(respuesta == 200) {

			// The stream from enviar is handed over still open, together with p, and nothing
			// further happens in this branch.
			ReadJSONActualizarPoliticasCliente rjc = new ReadJSONActualizarPoliticasCliente(input, p);
			rjc.execute();

		} else if(respuesta == 500) {
			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Pol. Descuento cliente ", Toast.LENGTH_SHORT).show();

		} else {
			// For codes not listed, such as 403 or 503, the bar is ended and an error shown, but
			// the chain still proceeds to POLITICAS_ELIMINADAS.
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Pol. Descuento cliente", Toast.LENGTH_SHORT).show();
			p.ejecutaActualizacion("POLITICAS_ELIMINADAS");
		}
	}
}
