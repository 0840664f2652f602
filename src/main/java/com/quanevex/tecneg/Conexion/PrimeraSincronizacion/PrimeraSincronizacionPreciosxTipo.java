/*
 * Downloads one numbered price list as JSON on a background thread, then decides on the UI thread
 * whether the chained first synchronization goes on. doInBackground runs enviar, which performs a
 * GET on URI, reads the whole body into raw_response and stores the HTTP status in respuesta.
 * onPostExecute branches on that status. A 200 hands the text to ReadJSONPreciosxTipo. A 204 or an
 * unlisted code starts the next step through SincronizacionPrincipal.ejecutaSincronizacion, while
 * 400, 401, 404 and 500 end the progress bar and stop there.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONPreciosxTipo;
import com.quanevex.tecneg.ToolHelpers.helpers.InputStreamToString;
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

public class PrimeraSincronizacionPreciosxTipo extends AsyncTask<String, Integer, Long> {

    private String URI;
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal sincronizacion;
    private InputStream input;
    private String raw_response;
    /**
     * Which price list this task handles; it appears in every message, is passed to the parser and
     * picks the next step.
     */
    private int numPrecio;

    public PrimeraSincronizacionPreciosxTipo(String URI, Inicio inicio, SincronizacionPrincipal sincronizacion, int pnumPrecio) {
        this.URI = URI;
        // 404 doubles as "no reply": if enviar fails before assigning a status, onPostExecute
        // shows a connection error, ends the bar and stops the chain.
        this.respuesta = 404;
        this.inicio = inicio;
        this.sincronizacion = sincronizacion;
        this.numPrecio = pnumPrecio;
    }

    @Override
    protected Long doInBackground(String... arg0) {
        try {
            enviar();
        }
        catch(RuntimeException e) {
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }

        // The Long result is unused; onPostExecute decides only from respuesta.
        return null;
    }

    public void enviar() {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // For a malformed URI, the HttpGet constructor throws IllegalArgumentException; that
            // is caught in enviar, so such a URL ends as a connection error rather than "URL
            // inválida".
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");

            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();

            if (resEntity != null) {
                this.input = resEntity.getContent();

                // The body is read fully into a String before the connection manager is shut down,
                // and the parser receives this text rather than a stream.
                this.raw_response = InputStreamToString.getStringFromInputStream(this.input);
                System.out.println(this.raw_response);
            }

            // The status is read only after the body, so an IOException while reading leaves
            // respuesta at 404 even though the server answered.
            this.respuesta = httpresponse.getStatusLine().getStatusCode();
            httpclient.getConnectionManager().shutdown();

            System.out.println("PrimeraSincronizacionPreciosxTipo::enviar()");

            System.out.println("respuesta: " + respuesta);

        } catch (ClientProtocolException e) {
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

        // Runs on the UI thread before doInBackground, e.g. the title reads "Sincronizando Lista
        // de Precios 2" for list 2.
        this.sincronizacion.cambiarTituloSincronizando("Sincronizando Lista de Precios " + numPrecio);
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (this.respuesta == 404) {
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "Error de conexión. Lista de preciosx " + numPrecio, Toast.LENGTH_SHORT).show();
        } else if (this.respuesta == 401) {
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "El vendedor no esta registrado. Lista de precios " + numPrecio, Toast.LENGTH_SHORT).show();
        } else if (this.respuesta == 400) {
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "Lista de precios incorrecta " + numPrecio, Toast.LENGTH_SHORT).show();
        } else if (this.respuesta == 204) {
            Toast.makeText(this.inicio, "No hay precios en la lista " + numPrecio + " para actualizar", Toast.LENGTH_SHORT).show();

            // List 5 is the last one and is followed by "POLITICAS"; otherwise the next list is
            // requested, e.g. numPrecio 3 asks for "PRECIOS4".
            if (numPrecio == 5) {
                this.sincronizacion.ejecutaSincronizacion("POLITICAS");
            } else {
                int nP = numPrecio + 1;
                this.sincronizacion.ejecutaSincronizacion("PRECIOS" + nP);
            }
        } else if (this.respuesta == 200) {
            ReadJSONPreciosxTipo rjc;

            // Nothing in this branch ends the bar or calls ejecutaSincronizacion.
            rjc = new ReadJSONPreciosxTipo(this.raw_response, this.sincronizacion, this.numPrecio);
            rjc.execute();
        } else if (this.respuesta == 500) {
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "Error en el servidor. Lista de precios " + numPrecio, Toast.LENGTH_SHORT).show();
        } else {
            // Unlisted codes such as 403 or 502 end the bar but still move on to the next step,
            // unlike 400, 401, 404 and 500.
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "Error al sincronizar. Lista de precios " + numPrecio, Toast.LENGTH_SHORT).show();

            if (numPrecio == 5) {
                this.sincronizacion.ejecutaSincronizacion("POLITICAS");
            } else {
                int nP = numPrecio + 1;
                this.sincronizacion.ejecutaSincronizacion("PRECIOS" + nP);
            }
        }
    }
}
