/*
 * Fetches updated balances with an Apache HttpClient GET on a background thread, keeping the
 * status code and the open response stream in fields for the UI thread. onPostExecute then
 * branches on that status. On 200 it hands the stream to ReadJSONSaldosActualizados. On 204 it
 * logs the step and moves the sync chain on to "PRECIOS1". Codes 404, 401, 412 and 500 end the
 * progress bar with a toast, and any other code shows a toast and still continues the chain.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONSaldosActualizados;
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

public class ActualizacionSaldos extends AsyncTask<String, Integer, Long> {
    private String URI;
    private int respuesta;
    private InputStream input;
    private Inicio inicio;
    private SincronizacionPrincipal p;
    public ActualizacionSaldos(String URI, Inicio i, SincronizacionPrincipal p){
        this.URI=URI;
        // The default of 404 stands for any request that fails before a status is read, so such
        // failures show as a connection error.
        respuesta = 404;
        inicio = i;
        this.p=p;
    }
    @Override
    protected Long doInBackground(String... params) {
        try {
            enviar();
        }catch(RuntimeException e){
            // Runtime exceptions that escape enviar land here. If one comes before the status is
            // read, respuesta keeps 404 and onPostExecute still runs its 404 branch.
            Log.e("test", String.valueOf(e.getMessage()));
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
        return null;
    }

    public  void enviar( ){
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet(URI);

            httpget.setHeader("Accept", "application/json");

            // Blocks this background thread until the response headers arrive; network failures go
            // to the IOException catch below.
            HttpResponse httpresponse = httpclient.execute(httpget);

            HttpEntity resEntity = httpresponse.getEntity();

            if (resEntity != null) {
                // On 200 the stream is left open on purpose. It is read after doInBackground
                // returns, by the reader created in onPostExecute.
                this.input=resEntity.getContent();
            }
            respuesta = httpresponse.getStatusLine().getStatusCode();
            // Only the 200 branch hands the stream on; otherwise release it here.
            if (respuesta != 200) httpclient.getConnectionManager().shutdown();

        }  catch (ClientProtocolException e) {
            Log.e("Protocolo de cliente", e.getMessage());
            e.printStackTrace();
        }catch (IOException e) {
            Log.e("IO Exception", e.getMessage());
            e.printStackTrace();
        }catch(IllegalArgumentException e){
            // HttpGet throws IllegalArgumentException for an unparsable URI; it is logged and
            // respuesta stays at 404.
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
        // Runs on the UI thread before doInBackground, so the title changes before the request
        // starts.
        p.cambiarTituloSincronizando("Actualizando Saldos");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Branches on the HTTP status. 404, 401, 412 and 500 stop the chain with terminarBarra.
        // 204 and unrecognised codes still call ejecutaActualizacion("PRECIOS1").
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Saldos", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Saldos", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 412){
            p.terminarBarra();
            Toast.makeText(inicio, "El servicio no está disponible. Saldos", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 204){
            Toast.makeText(p.getActivity(), "No hay Saldos para actualizar", Toast.LENGTH_SHORT).show();
            // Records the SALDOS step as finished before moving on, even though nothing was
            // downloaded.
            LogSincronizacionBD.insertLogSincronizacion(11, "SALDOS", "S", "N", "CORRECTO");
            p.ejecutaActualizacion("PRECIOS1");
        }else if( respuesta == 200){
            // The reader gets the stream enviar left open, plus p, and does its parsing in its own
            // task.
            ReadJSONSaldosActualizados rjc = new ReadJSONSaldosActualizados(this.input, p);
            rjc.execute();
        }
        else if( respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Saldos", Toast.LENGTH_SHORT).show();
        }else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error al actualizar. Saldos", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("PRECIOS1");
        }
    }
}
