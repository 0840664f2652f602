/*
 * Fetches updated customer addresses as JSON over an HTTP GET on a worker thread, then decides on
 * the UI thread whether the sync chain driven by SincronizacionPrincipal goes on. onPreExecute
 * sets the progress title, and doInBackground runs enviar, which stores the status in respuesta
 * and the body in input for onPostExecute to read. A 200 hands the open stream to ReadJSONDirUp,
 * and a 204 logs the step and moves on to CLIENTES. 404, 401, 412 and 500 close the progress bar
 * and stop there, while any other code shows an error but still moves on to CLIENTES.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDirUp;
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

/**
 * One instance serves one run, since an AsyncTask can be executed only once; the Long result is
 * always null and is not read.
 */
public class ActualizacionDirecciones extends AsyncTask<String, Integer, Long> {

    private String URI;
    /**
     * Set on the worker thread and read in onPostExecute; it stays null when the reply carries no
     * entity.
     */
    private InputStream input;
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public ActualizacionDirecciones(String uri, Inicio is, SincronizacionPrincipal pr) {
        URI = uri;
        // Preset so that a request that throws before any status arrives is reported as a
        // connection error.
        respuesta=404;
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
            // Catches runtime failures that escape enviar; respuesta keeps whatever it held, so
            // onPostExecute still picks a branch.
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

            // Blocking network call, which is why enviar runs only from doInBackground.
            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();
            if (resEntity != null) {
                input = resEntity.getContent();
            }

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
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Actualizando Direcciones Clientes");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Example: a timeout raises IOException in enviar, respuesta keeps the preset 404, and
        // this branch ends the chain with a connection error.
        if (respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Direcciones clientes", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 401) {
            p.terminarBarra();
            Toast.makeText(inicio,"El vendedor no esta registrado. Direcciones clientes", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 412) {
            p.terminarBarra();
            Toast.makeText(inicio, "El servicio no está disponible. Direcciones clientes", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 204) {
            // An empty reply counts as a finished step: it is logged as correct and the chain
            // advances just as on success.
            Toast.makeText(inicio, "No hay Direcciones clientes para actualizar", Toast.LENGTH_SHORT).show();
            LogSincronizacionBD.insertLogSincronizacion(9,"DIRECCIONES","S","N","CORRECTO");
            p.ejecutaActualizacion("CLIENTES");

        } else if (respuesta == 200) {
            // The stream is still open here; the reader gets p, so advancing the chain after
            // parsing is left to it.
            ReadJSONDirUp rjc = new ReadJSONDirUp(input,p);
            rjc.execute();

        } else if (respuesta==500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Direcciones clientes", Toast.LENGTH_SHORT).show();

        } else {
            // Any code without its own branch, for example 403, closes the bar and shows the
            // error, yet the chain still advances to CLIENTES.
            p.terminarBarra();
            Toast.makeText(inicio, "Error al actualizar. Direcciones clientes", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("CLIENTES");
        }
    }
}
