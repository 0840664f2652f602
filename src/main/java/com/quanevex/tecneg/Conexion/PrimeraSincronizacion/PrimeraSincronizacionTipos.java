/*
 * Fetches customer types as JSON in the background and routes the result on the UI thread. enviar
 * sends the GET, keeps the response stream open in input and stores the status in respuesta.
 * onPostExecute either gives the stream to ReadJSONTipo on 200 or picks how the chained first
 * synchronization continues. A 204 or an unlisted status moves on to "PAISES". A 401, 404 or 500
 * ends the progress bar and stops there.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONTipo;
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

public class PrimeraSincronizacionTipos extends AsyncTask<String, Integer, Long> {

    private String URI;
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal sincronizacion;
    private InputStream input;

    public PrimeraSincronizacionTipos(String URI, Inicio inicio, SincronizacionPrincipal sincronizacion){
        this.URI = URI;
        // 404 is the fallback: if enviar fails before reading a status, the run is reported as a
        // connection error and the chain stops.
        this.respuesta = 404;
        this.inicio = inicio;
        this.sincronizacion = sincronizacion;
    }

    protected Long doInBackground(String... arg0) {
        try {
            enviar();
        }catch(RuntimeException e){
            Log.e("test", String.valueOf(e.getMessage()));
            // Reached only by runtime exceptions that enviar does not handle; the user sees "URL
            // inválida" and onPostExecute still branches on respuesta.
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }

        return null;
    }

    public void enviar() {
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");

            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();

            // On 200 the stream is left open and unread here; ReadJSONTipo consumes it later. Without an
            // entity, input stays null, which matters only on 200.
            if (resEntity != null) {
                this.input = resEntity.getContent();
            }

            this.respuesta = httpresponse.getStatusLine().getStatusCode();
            // Only non-200 replies shut the client down here; on 200 the connection must stay open
            // because input is read later by ReadJSONTipo.
            if (this.respuesta != 200) httpclient.getConnectionManager().shutdown();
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

    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground starts.
        this.sincronizacion.cambiarTituloSincronizando("Sincronizando Tipos Clientes");
    }

    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if(this.respuesta == 404){
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "Error de conexión. Tipos clientes", Toast.LENGTH_SHORT).show();
        } else if(this.respuesta == 401){
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "El vendedor no esta registrado. Tipos clientes", Toast.LENGTH_SHORT).show();
        } else if(this.respuesta == 204){
            Toast.makeText(this.inicio, "No hay Tipos clientes para sincronizar", Toast.LENGTH_SHORT).show();

            this.sincronizacion.ejecutaSincronizacion("PAISES");
        } else if(this.respuesta == 200){
            ReadJSONTipo rjc;

            // Nothing in this branch ends the bar or calls ejecutaSincronizacion.
            rjc = new ReadJSONTipo(this.input, this.sincronizacion);
            rjc.execute();
        } else if(this.respuesta == 500){
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "Error en el servidor. Tipos clientes", Toast.LENGTH_SHORT).show();
        } else{
            // Any status without its own branch, 400 included, ends the bar but still continues
            // with "PAISES".
            this.sincronizacion.terminarBarra();
            Toast.makeText(this.inicio, "Error al sincronizar. Tipos clientes", Toast.LENGTH_SHORT).show();

            this.sincronizacion.ejecutaSincronizacion("PAISES");
        }
    }
}
