/*
 * Fetches the promotional discount policies for one step of the chained first synchronization, as
 * an AsyncTask. enviar runs a GET on a worker thread, keeps the open response stream in input and
 * the status in respuesta, and shuts the client down only for non-200 replies. On the UI thread,
 * onPostExecute gives the stream to ReadJSONPolicDesc on 200. On 204 or an unexpected status it
 * continues p with "DESCUENTOS"; on 401, 404 and 500 it ends the bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONPolicDesc;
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

public class PrimeraSincronizacionPoliticasDesc extends AsyncTask<String, Integer, Long>{
    private InputStream input;
    private String URI;
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionPoliticasDesc(String u, Inicio i,SincronizacionPrincipal prin) {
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
            // Shows an invalid-URL message through inicio; respuesta keeps 404 if no status
            // arrived.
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
            	// The stream is kept unread so the parser can consume it directly, with no string
            	// copy.
            	input = resEntity.getContent();
            }
            respuesta=httpresponse.getStatusLine().getStatusCode();
            // Skipping shutdown on 200 keeps input readable for ReadJSONPolicDesc. Other codes
            // release the connection here, since their body is never read.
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
        p.cambiarTituloSincronizando("Sincronizando Pol. Descuentos Promoción");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // 401, 404 and 500 stop the chain after ending the bar. A 204 continues to "DESCUENTOS"
        // without ending it. Unmatched codes, such as 502, do both.
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 204){
            Toast.makeText(inicio, "No hay Pol. Descuentos promoción para sincronizar", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("DESCUENTOS");
        }
        else if(respuesta == 200){
            /* Si hay contenidos nuevos */
            ReadJSONPolicDesc rjdp = new ReadJSONPolicDesc(input,p);
            rjdp.execute();
        }
        else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();
        }else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error al sincronizar. Pol. Descuentos promoción", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("DESCUENTOS");
        }
    }
}
