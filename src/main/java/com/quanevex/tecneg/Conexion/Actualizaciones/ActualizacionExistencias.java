/*
 * Requests updated item stock as JSON over a background GET and chooses the next sync move from
 * the reply status on the UI thread. enviar saves the status in respuesta and the body in input,
 * and onPostExecute uses them once doInBackground is done. A 200 hands the stream to
 * ReadJSONExistenciasArtAct, and a 204 writes a correct sync log entry and starts PAISES. The
 * codes 404, 401, 412 and 500 end the progress bar and go no further, while any other code shows
 * an error and still starts PAISES.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONExistenciasArtAct;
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

public class ActualizacionExistencias extends AsyncTask<String, Integer, Long> {

    private String URI;
    private InputStream input;
    /**
     * Preset to 404, so a request that fails with an exception is shown as a connection error.
     */
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public ActualizacionExistencias(String uri, Inicio is, SincronizacionPrincipal pr) {
        URI = uri;
        respuesta = 404;
        inicio = is;
        p=pr;
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            enviar();
        } catch (RuntimeException e) {
            // Catches runtime errors that enviar does not handle itself; onPostExecute still
            // follows with the current respuesta.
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

            httpget.setHeader("Accept", "application/json");

            // Blocking call, which keeps enviar off the UI thread by running it from
            // doInBackground.
            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();
            // Without an entity, input stays null; only the 200 branch reads it.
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
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Actualizando Existencias");
    }
    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Example: a dropped connection raises IOException, respuesta remains 404, and the chain
        // stops with a connection error.
        if (respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Existencias", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 401) {
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Existencias", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 412) {
            p.terminarBarra();
            Toast.makeText(inicio, "El servicio no está disponible. Existencias", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 204){
            // An empty reply finishes the step: it is logged as correct and the next step starts.
            Toast.makeText(inicio, "No hay Existencias para actualización", Toast.LENGTH_SHORT).show();
            LogSincronizacionBD.insertLogSincronizacion(21,"EXISTENCIAS","S","N","CORRECTO");
            p.ejecutaActualizacion("PAISES");
        }else if(respuesta == 200){
            // The open stream and p go to the reader, so what follows after parsing is up to it.
            ReadJSONExistenciasArtAct rjdp = new ReadJSONExistenciasArtAct(input,p);
            rjdp.execute();
        }else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Existencias ", Toast.LENGTH_SHORT).show();
        } else {
            // Unlisted codes, such as 403, close the bar and warn, yet PAISES still starts.
            p.terminarBarra();
            Toast.makeText(inicio, "Error al actualizar. Existencias", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("PAISES");
        }
    }
}
