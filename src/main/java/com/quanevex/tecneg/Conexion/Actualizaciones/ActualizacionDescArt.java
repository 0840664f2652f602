/*
 * Downloads the article discount policies as JSON off the UI thread and routes the sync chain by
 * the HTTP status once the download returns. onPreExecute retitles the progress view held by p.
 * doInBackground calls enviar, which leaves the status code in respuesta and the body stream in
 * input. onPostExecute branches on respuesta: 200 hands the stream to ReadJSONDescArtUp, 204
 * writes a log row and starts "DESCUENTOS_ART_DET", and errors end the progress bar with a toast.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescArtUp;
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

public class ActualizacionDescArt extends AsyncTask<String, Integer, Long> {

	private Inicio inicio;
	private String URI;
	private InputStream input;
	/**
	 * Preset to 404 so a request that never gets a status line falls into the connection-error
	 * branch.
	 */
	private int respuesta;
	private SincronizacionPrincipal p;

	public ActualizacionDescArt(String URI, Inicio inicio,
			SincronizacionPrincipal p) {

		this.URI = URI;
		this.respuesta = 404;
		this.inicio = inicio;
		this.p = p;

	}

	@Override
	protected Long doInBackground(String... params) {
		try {

			// A RuntimeException that escapes enviar is logged and reported through
			// inicio.muestraMensaje, and the task still completes into onPostExecute with whatever
			// respuesta holds.
			enviar();

		} catch (RuntimeException e) {
			Log.e("test", String.valueOf(e.getMessage()));
			inicio.muestraMensaje("URL inválida");
			e.printStackTrace();
		}
		// Always null; respuesta and input carry the outcome.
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
			// A response without an entity leaves input null on a fresh task.
			if (resEntity != null) {
				// obtener io
				input = resEntity.getContent();
			}
			// obtener respuesta
			respuesta = httpresponse.getStatusLine().getStatusCode();
			// Only the 200 branch hands the stream on; otherwise release it here.
			if (respuesta != 200) httpclient.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			// After any of these exceptions respuesta keeps its preset 404 unless the status had
			// already been stored.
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

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		p.cambiarTituloSincronizando("Actualizando Pol.Descuentos Artículos");
		

	}

	@Override
	protected void onPostExecute(Long result) {

		super.onPostExecute(result);

		// Runs on the UI thread only after doInBackground has returned, so the fields written
		// there are complete.
		if (respuesta == 404) {

			// The 404, 401, 412 and 500 branches stop the chain; the bar is ended and no further
			// step is started.
			p.terminarBarra();
			Toast.makeText(inicio, "Erro de conexión. Pol.Descuentos Artículos",
					Toast.LENGTH_SHORT).show();

		} else if (respuesta == 401) {
			p.terminarBarra();
			Toast.makeText(inicio,
					"El vendedor no esta registrado. Pol.Descuentos Artículos", Toast.LENGTH_SHORT)
					.show();
		} else if (respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio, "El servicio no está disponible. Pol.Descuentos artículos",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 204) {

			Toast.makeText(inicio, "No hay Pol.Descuentos artículos para actualizar",
					Toast.LENGTH_SHORT).show();
			// Logs the step as finished with no data before moving on to the detail download.
			LogSincronizacionBD.insertLogSincronizacion(19,
					"POL DESC ARTICULOS", "S", "N", "CORRECTO");
			p.ejecutaActualizacion("DESCUENTOS_ART_DET");

		} else if (respuesta == 200) {

			// The open stream passes to the reader, and enviar skipped the shutdown for 200, so
			// the connection stays available for reading.
			ReadJSONDescArtUp rjc = new ReadJSONDescArtUp(input, p);
			rjc.execute();

		} else if (respuesta == 500) {

			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Pol.Descuentos artículos ",
					Toast.LENGTH_SHORT).show();

		} else {

			// Unlisted codes, for example 403, show a generic error but the chain still moves on
			// to "DESCUENTOS_ART_DET".
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Pol.Descuentos artículos", Toast.LENGTH_SHORT)
					.show();
			p.ejecutaActualizacion("DESCUENTOS_ART_DET");

		}

	}

}
