/*
 * Fetches the client update from a JSON endpoint on a background thread and, back on the UI
 * thread, picks the next step of a chained synchronization from the HTTP status. onPreExecute sets
 * the progress title on p, and doInBackground runs enviar, which stores the status code and the
 * body stream in fields. onPostExecute then reads those fields: 200 passes the stream to
 * ReadJSONClienteUp, 204 logs the step and starts "FORMASCOBRO", and other codes end the progress
 * bar with a toast.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONClienteUp;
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

public class ActualizacionClientes extends AsyncTask<String, Integer, Long> {

	private Inicio inicio;
	private String URI;
	private InputStream input;
	/**
	 * Starts at 404, so a request that fails before any status line arrives is reported as a
	 * connection error.
	 */
	private int respuesta;
	private SincronizacionPrincipal p;

	public ActualizacionClientes(String URI, Inicio inicio,
			SincronizacionPrincipal p) {

		this.URI = URI;
		this.respuesta = 404;
		this.inicio = inicio;
		this.p = p;

	}

	@Override
	protected Long doInBackground(String... params) {

		enviar();
		// The result is always null; the outcome travels to onPostExecute through respuesta and
		// input instead.
		return null;

	}

	public void enviar() {

		try {

			// Conectar mediante protocolo http
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(URI);
			// Crear header que acepte json
			httpget.setHeader("Accept", "application/json");

			// Ejecutar peticion
			HttpResponse httpresponse = httpclient.execute(httpget);

			// verificar el resultado de la conexion
			HttpEntity resEntity = httpresponse.getEntity();
			// With no entity, input keeps its earlier value, which is null on a fresh task.
			if (resEntity != null) {
				// obtener io
				input = resEntity.getContent();
			}
			// obtener respuesta
			respuesta = httpresponse.getStatusLine().getStatusCode();
			// Only the 200 branch hands the stream on; otherwise release it here.
			if (respuesta != 200) {
				// The close sits in try/finally so the connection manager shuts down even if
				// closing the stream throws; that IOException is caught below with respuesta
				// already holding the real status.
				try {
					if (input != null) {
						input.close();
					}
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}

		} catch (ClientProtocolException e) {
			// Unless the status was already read, any of these exceptions leaves respuesta at 404.
			Log.e("Protocolo de cliente", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("IO Exception", e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e("test", e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	/**
	 * Sets no fields, so URI, inicio and p stay null and respuesta is 0, not 404.
	 */
	public ActualizacionClientes() {

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		p.cambiarTituloSincronizando("Actualizando Clientes");
		

	}

	@Override
	protected void onPostExecute(Long result) {

		super.onPostExecute(result);

		// Runs on the UI thread after enviar has returned, so respuesta and input are settled for
		// this task.
		if (respuesta == 404) {

			// 404, 401, 412 and 500 end the progress bar and stop the chain here; only 204 and
			// unlisted codes go on to "FORMASCOBRO".
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Clientes", Toast.LENGTH_SHORT)
					.show();

		} else if (respuesta == 401) {
			p.terminarBarra();
			Toast.makeText(inicio, "El vendedor no esta registrado. Clientes",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Clientes",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 204) {

			Toast.makeText(inicio, "No hay Clientes para actualizar",
					Toast.LENGTH_SHORT).show();
			// Records this step as finished with nothing to apply before the next step starts.
			LogSincronizacionBD.insertLogSincronizacion(10, "CLIENTES", "S",
					"N", "CORRECTO");
			p.ejecutaActualizacion("FORMASCOBRO");

		} else if (respuesta == 200) {

			// On this path the stream is still open and the client is not shut down, so the reader
			// owns both.
			ReadJSONClienteUp rjc = new ReadJSONClienteUp(input, p);
			rjc.execute();

		} else if (respuesta == 500) {

			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Clientes ",
					Toast.LENGTH_SHORT).show();

		} else {
			// Any other code, for example 403 or 503, shows a generic error but still continues
			// with "FORMASCOBRO".
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Clientes",
					Toast.LENGTH_SHORT).show();
			p.ejecutaActualizacion("FORMASCOBRO");
		}

	}

}
