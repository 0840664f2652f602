/*
 * Fetches the country list for one step of the chained first synchronization, as an AsyncTask.
 * enviar performs a GET on a worker thread, stores the response stream in input and the status in
 * respuesta, and keeps the connection open only for a 200. onPostExecute, on the UI thread, passes
 * that stream to ReadJSONPais. On a 204 or an unexpected status it moves p on to "ESTADOS"; on
 * 401, 404 or 500 it ends the bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONPais;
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

public class PrimeraSincronizacionPaises extends AsyncTask<String, Integer, Long> {
    private InputStream input;
    private String URI;
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionPaises(String u, Inicio i,SincronizacionPrincipal prin) {
        URI = u;
        respuesta = 404;
        inicio = i;
        p=prin;
    }

    @Override
    // Con hilo secundario
    protected Long doInBackground(String... params) {
        try{
            enviar();
        } catch(RuntimeException e){
            Log.e("test",String.valueOf(e.getMessage()));
            // Reports a RuntimeException to the user as an invalid URL; the status stays 404 if it
            // was never read.
            inicio.muestraMensaje("URL inv\u00e1lida");
            e.printStackTrace();
        }
        return null;
    }

    public void enviar(){
        try{

			// Ejecutar el Http Request y obtener el JSON
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            HttpResponse httpresponse=httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();

            if(resEntity != null) {
            	// Only a reference to the stream is kept; its bytes are read after this task ends.
            	input = resEntity.getContent();
            }
            respuesta=httpresponse.getStatusLine().getStatusCode();
            // On 200 the manager is left running, because the stream in input still depends on
            // that connection.
            if (respuesta != 200) httpclient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            Log.e("Protocolo de cliente",e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IO Exception",e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e("test",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer...values) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Sincronizando Países");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // For example, a 401 ends the bar with the unregistered-seller notice and starts nothing
        // else. A 302 reaches the final else, ending the bar and still continuing to "ESTADOS".
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Países", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Países", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 204){
            Toast.makeText(inicio, "No hay Países para sincronizar", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("ESTADOS");
        }
        else if(respuesta == 200){
            /* Si hay contenidos nuevos */
            ReadJSONPais rjc = new ReadJSONPais(input,p);
            rjc.execute();
        }
        else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Países", Toast.LENGTH_SHORT).show();
        }else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error al sincronizar. Países", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("ESTADOS");
        }
    }
}
