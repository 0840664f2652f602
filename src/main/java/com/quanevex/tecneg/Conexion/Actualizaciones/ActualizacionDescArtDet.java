/*
 * Requests the article discount details as JSON in the background and, on the UI thread, decides
 * from the HTTP status how the synchronization continues. onPreExecute puts a new title on p's
 * progress view. doInBackground runs enviar, which stores the response status in respuesta and the
 * body stream in input. onPostExecute reads both: 200 gives the stream to ReadJSONDescArtDetUp,
 * 204 logs the step and starts "POLITICA_CLIENTE", and the error codes end the progress bar with a
 * toast.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescArtDetUp;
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

public class ActualizacionDescArtDet extends AsyncTask<String, Integer, Long> {

	private Inicio inicio;
	private String URI;
	private InputStream input;
	/**
	 * Begins at 404, so a failure before any status is read shows the connection-error toast.
	 */
	private int respuesta;
	private SincronizacionPrincipal p;

	public ActualizacionDescArtDet(String URI, Inicio inicio,
			SincronizacionPrincipal p) {

		this.URI = URI;
		this.respuesta = 404;
		this.inicio = inicio;
		this.p = p;

	}

	@Override
	protected Long doInBackground(String... params) {
		try {

			// A RuntimeException leaving enviar is logged and shown via inicio.muestraMensaje, and
			// onPostExecute still runs afterwards with respuesta as it stands.
			enviar();

		} catch (RuntimeException e) {
			Log.e("test", String.valueOf(e.getMessage()));
			inicio.muestraMensaje("URL inválida");
			e.printStackTrace();
		}
		// Never a value; the result reaches onPostExecute through the fields.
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
			// Without an entity, input stays null on a fresh task.
			if (resEntity != null) {
				// obtener io
				input = resEntity.getContent();
			}
			// obtener respuesta
			respuesta = httpresponse.getStatusLine().getStatusCode();
			// Only the 200 branch hands the stream on; otherwise release it here.
			if (respuesta != 200) httpclient.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			// Whichever exception is caught here, respuesta stays at 404 unless the status had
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
		p.cambiarTituloSincronizando("Actualizando Descuentos Artículos");
		

	}

	@Override
	protected void onPostExecute(Long result) {

		super.onPostExecute(result);

		// Called on the UI thread once doInBackground has finished, so respuesta and input are
		// settled.
		if (respuesta == 404) {

			// 404, 401, 412 and 500 end the bar and start no further step, ending the chain here.
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Descuentos artículos",
					Toast.LENGTH_SHORT).show();

		} else if (respuesta == 401) {
			p.terminarBarra();
			Toast.makeText(
					inicio,
					"El vendedor no esta registrado. Descuentos artículos",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio,
					"El servicio no está disponible. Descuentos artículos",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 204) {

			Toast.makeText(inicio,
					"No hay Descuentos artículos para actualizar",
					Toast.LENGTH_SHORT).show();
			// Writes the success log for an empty update before the chain moves on.
			LogSincronizacionBD.insertLogSincronizacion(20,
					"DESCUENTOS ARTICULOS", "S", "N", "CORRECTO");
			p.ejecutaActualizacion("POLITICA_CLIENTE");

		} else if (respuesta == 200) {

			// Still open on this path because enviar shuts the client down only for non-200 codes;
			// the reader takes over the stream.
			ReadJSONDescArtDetUp rjc = new ReadJSONDescArtDetUp(input, p);
			rjc.execute();

		} else if (respuesta == 500) {

			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Descuentos Artículos ",
					Toast.LENGTH_SHORT).show();

		} else {

			// A code outside the listed ones, for example 403, reports a generic failure yet still
			// continues with "POLITICA_CLIENTE".
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar descuentos artículos",
					Toast.LENGTH_SHORT).show();
			p.ejecutaActualizacion("POLITICA_CLIENTE");

		}

	}

}
