/*
 * Downloads updated states as JSON with a blocking GET in the background and routes the sync chain
 * by the HTTP status once back on the UI thread. enviar fills respuesta and input on the worker
 * thread, and onPostExecute reads them after doInBackground returns. A 200 passes the stream to
 * ReadJSONEstado with its actualizado flag set, and a 204 records the step in LogSincronizacionBD
 * and starts CIUDADES. The codes 404, 401, 412 and 500 finish the progress bar without starting
 * another step, and unlisted codes show an error and still start CIUDADES.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONEstado;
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

public class ActualizacionEstados extends AsyncTask<String, Integer, Long> {

    private String URI;
    private InputStream input;
    /**
     * Starts at 404 so that an exception before a reply leaves the connection-error branch
     * selected.
     */
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public ActualizacionEstados(String uri, Inicio is, SincronizacionPrincipal pr) {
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

            // Runs on the worker thread; an IOException here skips the status read, keeping the
            // preset code.
            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();
            // A reply with no entity leaves input null, which only the 200 branch would use.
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
        p.cambiarTituloSincronizando("Actualizando Estados");
    }
    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Example: an unreachable host throws in enviar, respuesta stays 404, and the chain stops
        // here with a connection error.
        if (respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Estados", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 401) {
            p.terminarBarra();
            Toast.makeText(inicio,"El vendedor no esta registrado. Estados", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 412) {
            p.terminarBarra();
            Toast.makeText(inicio, "El servicio no está disponible. Estados", Toast.LENGTH_SHORT).show();

        }else if(respuesta == 204){
            // No content is not an error: the step is logged as correct and the next step starts.
            Toast.makeText(inicio, "No hay Estados para actualizar", Toast.LENGTH_SHORT).show();
            LogSincronizacionBD.insertLogSincronizacion(7,"ESTADOS","S","N","CORRECTO");
            p.ejecutaActualizacion("CIUDADES");

        }else if(respuesta == 200){
            ReadJSONEstado rjc = new ReadJSONEstado(input,p);
            // Set before execute so the reader sees it when it runs.
            rjc.actualizado=true;
            rjc.execute();
        }else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Estados ", Toast.LENGTH_SHORT).show();
        } else {
            // Codes without their own branch, such as 403, close the bar and warn, but the chain
            // continues with CIUDADES.
            p.terminarBarra();
            Toast.makeText(inicio, "Error al actualizar. Estados", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("CIUDADES");
        }
    }
}
