/*
 * Fetches updated minimum values as JSON with a background GET and reports the outcome by status
 * once on the UI thread. enviar fills respuesta and input on the worker thread, and onPostExecute
 * reads them afterwards. Unlike a chained step, no branch here calls ejecutaActualizacion: a 200
 * starts ReadJSONMinimosActualizados and shows a success toast, and every other outcome closes the
 * progress bar with a message.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONMinimosActualizados;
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

public class ActualizacionMinimos extends AsyncTask<String, Integer, Long> {

    private String URI;
    private InputStream input;
    /**
     * Preset to 400 rather than 404, so a request that throws before a status arrives shows the
     * URL-format message.
     */
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public ActualizacionMinimos(String uri, Inicio is, SincronizacionPrincipal pr) {
        URI = uri;
        respuesta=400;
        inicio = is;
        p = pr;
    }

    @Override
    protected Long doInBackground(String... params) {
        try
        {
            enviar();
        } catch (RuntimeException e)
        {
            // Runtime failures escaping enviar are logged and a message is shown; onPostExecute
            // then runs with the current respuesta.
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
        return null;
    }

    public void enviar() {
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);

            httpget.setHeader("Accept","application/json");

            // Blocking network call, run only from doInBackground.
            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();
            input = resEntity.getContent();

            respuesta = httpresponse.getStatusLine().getStatusCode();
            // Only the 200 branch hands the stream on; otherwise release it here.
            if (respuesta != 200) httpclient.getConnectionManager().shutdown();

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
    protected void onPreExecute()
    {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Actualizando minimos");
    }

    @Override
    protected void onPostExecute(Long result) {

        super.onPostExecute(result);

        // Here 404 is read as nothing to update rather than a connection error.
        if (respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "No hay minimos a actualizar", Toast.LENGTH_SHORT).show();


        } else if (respuesta == 400) {
            // Example: an unreachable server raises IOException in enviar, respuesta keeps 400,
            // and this branch reports the URL-format message.
            p.terminarBarra();
            Toast.makeText(inicio, "Formato de URL incorrecto", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 200) {

            // The success toast below shows as soon as the reader is started, without waiting for
            // its parsing to finish.
            ReadJSONMinimosActualizados rjc = new ReadJSONMinimosActualizados(input,p);
            rjc.execute();
            Toast.makeText(inicio, "Actualización exitosa", Toast.LENGTH_SHORT).show();

        }else if (respuesta==500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor", Toast.LENGTH_SHORT).show();

        } else {
            // Codes with no branch of their own, 204 among them, close the bar with a generic
            // error.
            Toast.makeText(inicio, "Error al actualizar", Toast.LENGTH_SHORT).show();
            p.terminarBarra();
        }
    }
}
