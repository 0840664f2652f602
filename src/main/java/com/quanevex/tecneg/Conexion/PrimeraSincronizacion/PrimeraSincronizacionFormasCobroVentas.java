/*
 * Downloads the payment-method data as JSON for one step of a chained first synchronization, as an
 * Android AsyncTask. onPreExecute sets the progress title on p. doInBackground then calls enviar
 * on a worker thread, which issues a GET and keeps the body in raw_response and the status in
 * respuesta. onPostExecute runs on the UI thread and branches on that status: a 200 body goes to
 * ReadJSONFormasCobroVentas, 204 and unexpected codes move p on to "ZONAS", and 401, 404 and 500
 * end the bar.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONFormasCobroVentas;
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

public class PrimeraSincronizacionFormasCobroVentas extends AsyncTask<String, Integer, Long> {
    /* Hilo secundario para descargar contenidos */
    private InputStream input;
    private String raw_response;
    private String URI;
    /**
     * Starts at 404, so a request that fails before the status is read, for example an IOException
     * on connect, is reported in onPostExecute as a connection error.
     */
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionFormasCobroVentas(String u, Inicio i,SincronizacionPrincipal prin) {
        URI = u;
        respuesta = 404;
        inicio = i;
        p=prin;
    }

    @Override
    // Con hilo secundario
    protected Long doInBackground(String... params) {
        try{
        	System.out.println("PrimeraSincronizacionFormasCobroVenta::doInBackGround() {{this.enviar()}}");
            enviar();
        } catch(RuntimeException e){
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
            // HttpGet rejects a malformed URI with IllegalArgumentException, caught below, which
            // leaves respuesta at 404.
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            HttpResponse httpresponse=httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();

			System.out.println("PrimeraSincronizacionFormasCobroVenta::enviar() {{this.URI}}");
            System.out.println(URI);

            if(resEntity != null) {
            	input = resEntity.getContent();
            	// Convertir a String el InputStream
				 raw_response = InputStreamToString.getStringFromInputStream(input);
                System.out.println("web service: "+raw_response);
            }
            respuesta=httpresponse.getStatusLine().getStatusCode();
            httpclient.getConnectionManager().shutdown();
            System.out.println("respuesta: "+ respuesta );
        } catch (ClientProtocolException e) {
            Log.e("Protocolo de cliente",e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IO Exception",e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e("test",e.getMessage());
            e.printStackTrace();
        } catch(Exception e){
			 System.out.println("Ocurrio un error Inesperado");
			 e.printStackTrace();
		 }
    }

    @Override
    protected void onProgressUpdate(Integer...values) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Sincronizando Formas Cobro Venta");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Only 204 and the final else continue the chain. 401, 404 and 500 end the bar and stop.
        // For example, a 503 reply falls to the final else, which ends the bar, shows the generic
        // error and still moves on to "ZONAS".
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Formas cobro venta", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Formas cobro venta", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 204){
            Toast.makeText(inicio, "No hay Formas cobro venta para sincronizar", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("ZONAS");
        }
        else if(respuesta == 200){
            /* Si hay contenidos nuevos */
            ReadJSONFormasCobroVentas rjc = new ReadJSONFormasCobroVentas(raw_response,p);
            rjc.execute();
        }
        else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Formas cobro venta", Toast.LENGTH_SHORT).show();
        }else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error al sincronizar. Formas cobro venta", Toast.LENGTH_SHORT).show();
            p.ejecutaSincronizacion("ZONAS");
        }
    }


}
