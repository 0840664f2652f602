/*
 * Pulls the promotion discounts as JSON off the UI thread and then steers the synchronization
 * chain by the HTTP status. onPreExecute changes the title shown by p. doInBackground calls
 * enviar, which writes the status code to respuesta and keeps the body stream in input.
 * onPostExecute reads those fields: 200 hands the stream to ReadJSONDescPromAct, 204 logs the step
 * and launches "DESCUENTOS_ART", and error codes end the progress bar with a toast.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescPromAct;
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

public class ActualizacionDescuentosPromo extends AsyncTask<String, Integer, Long> {

	private Inicio inicio;
	private String URI;
	private InputStream input;
	/**
	 * Initialised to 404 so that a request that fails before a status arrives is shown as a
	 * connection error.
	 */
	private int respuesta;
	private SincronizacionPrincipal p;

	public ActualizacionDescuentosPromo(String URI, Inicio inicio,
			SincronizacionPrincipal p) {

		this.URI = URI;
		this.respuesta = 404;
		this.inicio = inicio;
		this.p = p;

	}

	@Override
	protected Long doInBackground(String... params) {
		try {

			// Any RuntimeException escaping enviar is logged and shown through
			// inicio.muestraMensaje, and the task then still reaches onPostExecute.
			enviar();

		} catch (RuntimeException e) {
			Log.e("test", String.valueOf(e.getMessage()));
			inicio.muestraMensaje("URL inválida");
			e.printStackTrace();
		}
		// Returns null every time; respuesta and input carry the real result.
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
			// If the response carries no entity, input remains null on a fresh task.
			if (resEntity != null) {
				// obtener io
				input = resEntity.getContent();
			}
			// obtener respuesta
			respuesta = httpresponse.getStatusLine().getStatusCode();
			// Only the 200 branch hands the stream on; otherwise release it here.
			if (respuesta != 200) httpclient.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			// Unless the status code had already been read, respuesta remains 404 after these
			// exceptions.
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
		p.cambiarTituloSincronizando("Actualizando Descuentos Promoción");
		

	}

	@Override
	protected void onPostExecute(Long result) {

		super.onPostExecute(result);

		// Runs on the UI thread after doInBackground completes, so both fields are already
		// written.
		if (respuesta == 404) {

			// The 404, 401, 412 and 500 branches end the bar and stop, so the chain goes no
			// further.
			p.terminarBarra();
			Toast.makeText(inicio, "Error de conexión. Descuentos promoción",
					Toast.LENGTH_SHORT).show();

		} else if (respuesta == 401) {
			p.terminarBarra();
			Toast.makeText(inicio,
					"El vendedor no esta registrado. Descuentos promoción",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 412) {
			p.terminarBarra();
			Toast.makeText(inicio,
					"El servicio no está disponible. Descuentos promoción",
					Toast.LENGTH_SHORT).show();
		} else if (respuesta == 204) {

			Toast.makeText(inicio,
					"No hay descuentos promoción para actualizar",
					Toast.LENGTH_SHORT).show();
			// Records an empty but successful promotion step before the chain moves on.
			LogSincronizacionBD.insertLogSincronizacion(16,
					"DESCUENTOS PROMOCION", "S", "N", "CORRECTO");
			p.ejecutaActualizacion("DESCUENTOS_ART");

		} else if (respuesta == 200) {

			// The stream is handed over still open; for 200 enviar did not shut the client down,
			// so the reader consumes the body.
			ReadJSONDescPromAct rjdp = new ReadJSONDescPromAct(input, p);
			rjdp.execute();

		} else if (respuesta == 500) {

			p.terminarBarra();
			Toast.makeText(inicio, "Error en el servidor. Descuentos promoción ",
					Toast.LENGTH_SHORT).show();

		} else {

			// Codes not listed above, for example 403, show a generic failure but the chain still
			// goes on to "DESCUENTOS_ART".
			p.terminarBarra();
			Toast.makeText(inicio,
					"Error al actualizar descuentos promoción",
					Toast.LENGTH_SHORT).show();
			p.ejecutaActualizacion("DESCUENTOS_ART");

		}

	}

}
