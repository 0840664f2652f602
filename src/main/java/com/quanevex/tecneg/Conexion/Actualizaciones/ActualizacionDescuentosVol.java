/*
 * Retrieves the volume discounts as JSON in the background and, on the UI thread, acts on the HTTP
 * status. onPreExecute sets p's progress title, and doInBackground runs enviar, which leaves the
 * status in respuesta and the body stream in input. onPostExecute branches on them. Only the 200
 * branch hands work on, passing the stream to ReadJSONDescVolAct, while 204 and every error code
 * end the progress bar without starting another step.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescVolAct;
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

public class ActualizacionDescuentosVol extends AsyncTask<String, Integer, Long> {

	private Inicio inicio;
	private String URI;
	private InputStream input;
	/**
	 * Preset to 404 so a failure before any status line is read reports a connection error.
	 */
	private int respuesta;
	private SincronizacionPrincipal p;

	public ActualizacionDescuentosVol(String URI, Inicio inicio,
			SincronizacionPrincipal p) {

		this.URI = URI;
		this.respuesta = 404;
		this.inicio = inicio;
		this.p = p;

	}

	@Override
	protected Long doInBackground(String... params) {
		try {

			// A RuntimeException that escapes enviar is logged and reported with
			// inicio.muestraMensaje, and onPostExecute still follows.
			enviar();

		} catch (RuntimeException e) {
			Log.e("test", String.valueOf(e.getMessage()));
			inicio.muestraMensaje("URL inválida");
			e.printStackTrace();
		}
		// Always null; the outcome is read from the fields.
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
			// Any of these exceptions leaves respuesta at 404 unless the status had been stored
			// first.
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
		p.cambiarTituloSincronizando("Actualizando Descuentos volumen");
		

	}

	@Override
	protected void onPostExecute(Long result) {

		super.onPostExecute(result);

		// Executes on the UI thread once enviar has returned, so respuesta and input no longer
		// change.
		if (respuesta == 404) {

			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Descuentos volumen",
					Toast.LENGTH_SHORT).show();

		} else if (respuesta == 401) {
			p.terminarBarra();
			Toast.makeText(inicio,
					"El vendedor no esta registrado. Descuentos volumen",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio,
					"El servicio no está disponible. Descuentos volumen",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 204) {

			Toast.makeText(inicio, "No hay Descuentos volumen para actualizar",
					Toast.LENGTH_SHORT).show();
			// Logs the empty step as correct and then ends the bar; unlike the other steps, this
			// 204 branch starts no next step.
			LogSincronizacionBD.insertLogSincronizacion(17,
					"DESCUENTOS VOLUMEN", "S", "N", "CORRECTO");
			p.terminarBarra();

		} else if (respuesta == 200) {

			// Still open for 200, since enviar shuts the client down only for other codes; the
			// reader takes ownership of the stream.
			ReadJSONDescVolAct rjdp = new ReadJSONDescVolAct(input, p);
			rjdp.execute();

		} else if (respuesta == 500) {

			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Descuentos volumen ",
					Toast.LENGTH_SHORT).show();

		} else {

			// Any unlisted code, for example 403, ends the bar with a generic message and, as on
			// every error path here, starts no further step.
			p.terminarBarra();
			Toast.makeText(inicio, "Error al actualizar. Descuentos volumen",
					Toast.LENGTH_SHORT).show();

		}

	}

}
