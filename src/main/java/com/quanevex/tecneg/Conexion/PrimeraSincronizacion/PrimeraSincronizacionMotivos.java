/*
 * Fetches the ineffectiveness reasons for one step of the chained first synchronization, as an
 * AsyncTask. Unlike a step that buffers a string, enviar keeps the raw response InputStream in
 * input and leaves the connection open when the status is 200. onPostExecute then hands that live
 * stream to ReadJSONMotivos. On other statuses the entity is consumed and the client shut down
 * inside enviar. Afterwards p either continues with "FORMASCOBRO" or ends the bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONMotivos;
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

public class PrimeraSincronizacionMotivos extends AsyncTask<String, Integer, Long>{
    /* Hilo secundario para descargar contenidos */
    private InputStream input;
    private String URI;
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionMotivos(String u, Inicio i,SincronizacionPrincipal prin) {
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
            // Only logged; unlike the other failures, no message is shown to the user here.
            Log.e("test",e.getMessage());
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
            	// The stream is stored but not read on this thread; on a 200 it is read later by
            	// the parser.
            	input = resEntity.getContent();
            }
            respuesta=httpresponse.getStatusLine().getStatusCode();
            // The connection must stay open on 200, since shutting the manager down would close
            // the stream still held in input. On any other code the body is drained and the
            // manager is shut down in finally, even if draining throws.
            if(respuesta != 200) {
                try {
                    if(resEntity != null) {
                        resEntity.consumeContent();
                    }
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }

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
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Sincronizando Motivos Inefectividad");
    }

    @Override
    protected void onProgressUpdate(Integer...values) {
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // 204 and unmatched codes continue to "FORMASCOBRO"; a 204 leaves the bar running, while
        // 401, 404 and 500 end it and stop.
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Motivos inefectividad", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Motivos inefectividad", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 204){
            Toast.makeText(inicio, "No hay Motivos inefectividad para sincronizar", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("FORMASCOBRO");
        }
        else if(respuesta == 200){
            /* Si hay contenidos nuevos */
            ReadJSONMotivos rjc = new ReadJSONMotivos(input,p);
            rjc.execute();
        }
        else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Motivos inefectividad", Toast.LENGTH_SHORT).show();
        }else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error al sincronizar. Motivos inefectividad", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("FORMASCOBRO");
        }
    }
}
