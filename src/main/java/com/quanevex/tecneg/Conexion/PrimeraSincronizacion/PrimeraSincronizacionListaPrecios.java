/*
 * Downloads the price lists as JSON for one step of the chained first synchronization, as an
 * AsyncTask. The progress title is set before the background work. enviar runs on a worker thread,
 * reads the whole body into raw_json, records the HTTP status in respuesta and shuts the client
 * down. onPostExecute then branches on respuesta: it passes the text to ReadJSONListaPrecios on
 * 200, or continues p with "PRECIOS1" on 204 and unknown codes.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONListaPrecios;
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

public class PrimeraSincronizacionListaPrecios extends AsyncTask<String, Integer, Long>{
    /* Hilo secundario para descargar contenidos */
    private InputStream input;
    /**
     * raw_json stays null when the response has no entity; it is only read in the 200 branch.
     */
    private String raw_json,URI;
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionListaPrecios(String u, Inicio i,SincronizacionPrincipal prin) {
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
            // A RuntimeException from enviar is logged and reported through inicio as an invalid
            // URL, and respuesta keeps its last value.
            Log.e("test",String.valueOf(e.getMessage()));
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

            	// The stream is turned into a string before shutdown, so the parser needs no open
            	// connection.
            	input = resEntity.getContent();
            	// Convertir a String el InputStream
                 raw_json = InputStreamToString.getStringFromInputStream(input);
                System.out.println(raw_json);
            }
            respuesta=httpresponse.getStatusLine().getStatusCode();
            // A failure while reading the body skips both this shutdown and the status assignment
            // above, so the reply is treated as a 404.
            httpclient.getConnectionManager().shutdown();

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
        p.cambiarTituloSincronizando("Sincronizando Listas de Precios");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // 404, 401 and 500 end the bar without a next step. A 204 shows a notice and goes on to
        // "PRECIOS1" with the bar still running. Any other code, such as 403, ends the bar and
        // also goes on to "PRECIOS1".
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Listas de precios", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Listas de precios", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 204){
            Toast.makeText(inicio, "No hay Listas de precios para sincronizar", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("PRECIOS1");
        }
        else if(respuesta == 200){
            /* Si hay contenidos nuevos */
            ReadJSONListaPrecios rjc = new ReadJSONListaPrecios(raw_json,p);
            rjc.execute();
        }
        else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Listas de precios", Toast.LENGTH_SHORT).show();
        }else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error al sincronizar. Listas de precios", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("PRECIOS1");
        }
    }


}
