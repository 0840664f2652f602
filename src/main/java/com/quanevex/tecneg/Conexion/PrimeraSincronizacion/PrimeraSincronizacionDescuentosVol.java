/*
 * Requests volume-discount data from the service at URI and routes the outcome into the next
 * synchronization step. enviar runs on the background thread and stores the status code and body
 * stream in fields, which onPostExecute consults on the UI thread once the request is over. On 200
 * the stream goes to ReadJSONDescVol; on 204 or an unlisted code the chain continues with
 * DESCUENTOS_MAX; on 404, 401 or 500 it stops after terminarBarra and a toast.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescVol;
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

public class PrimeraSincronizacionDescuentosVol extends AsyncTask<String, Integer, Long>
{
    private String URI;
    /**
     * Default 404 stands for "no status received", so an exception caught in enviar is shown as a
     * connection error rather than passing for success.
     */
    private int respuesta;
    private Inicio inicio;
    /**
     * Written only when the response has an entity; it must remain open until ReadJSONDescVol
     * reads it.
     */
    private InputStream input;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionDescuentosVol(String URI, Inicio i, SincronizacionPrincipal pr)
    {
        this.URI = URI;
        respuesta = 404;
        inicio = i;
        p = pr;
    }

    /**
     * Catches runtime failures not handled inside enviar, logs them and reports an invalid URL;
     * respuesta keeps its preset 404 unless the status line had already been read.
     */
    @Override
    protected Long doInBackground(String... arg0)
    {
        try
        {
            enviar();
        }catch(RuntimeException re)
        {
            android.util.Log.e("test", String.valueOf(re.getMessage()));
            inicio.muestraMensaje("URL inválida");
            re.printStackTrace();
        }

        return null;
    }

    /**
     * Sends a GET with an Accept header for JSON and blocks until the response arrives; the caught
     * exceptions are only logged.
     */
    public void enviar()
    {
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URI);
            httpget.setHeader("Accept", "application/json");
            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();

            if(resEntity != null)
                input = resEntity.getContent();
            respuesta = httpresponse.getStatusLine().getStatusCode();
            // Closing the connection manager on 200 would cut off the stream before
            // ReadJSONDescVol reads it, so only non-200 responses are released here.
            if (respuesta != 200) httpclient.getConnectionManager().shutdown();
        }catch(ClientProtocolException e)
        {
            android.util.Log.e("Protocolo de cliente", e.getMessage());
            e.printStackTrace();
        }catch(IOException e)
        {
            android.util.Log.e("IO Exception", e.getMessage());
            e.printStackTrace();
        }catch(IllegalArgumentException e)
        {
            android.util.Log.e("test", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer...progress)
    {}

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Sincronizando Descuentos Volumen");
    }

    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        // Each status is compared in turn: 404, 401, 204, 200, 500, then a catch-all. A 403, for
        // example, falls to the catch-all, which ends with terminarBarra yet still calls
        // ejecutaSincronizacion with DESCUENTOS_MAX.
        if(respuesta == 404)
        {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Descuentos volumen", Toast.LENGTH_SHORT).show();
        }else
        {
            if(respuesta == 401)
            {
                p.terminarBarra();
                Toast.makeText(inicio, "El vendedor no esta registrado. Descuentos volumen", Toast.LENGTH_SHORT).show();
            }else
            {
                if(respuesta == 204)
                {
                    // No data is a normal outcome: terminarBarra is not called and the next step
                    // starts.
                    Toast.makeText(inicio, "No hay Descuentos volumen para sincronizar", Toast.LENGTH_SHORT).show();
                    p.ejecutaSincronizacion("DESCUENTOS_MAX");
                }else
                {
                    if(respuesta == 200)
                    {
                        ReadJSONDescVol rjdp = new ReadJSONDescVol(input, p);
                        rjdp.execute();
                    }else
                    {
                        if(respuesta == 500)
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error en el servidor. Descuentos volumen", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error al sincronizar. Descuentos volumen", Toast.LENGTH_SHORT).show();
                            p.ejecutaSincronizacion("DESCUENTOS_MAX");
                        }
                    }
                }
            }
        }
    }
}
