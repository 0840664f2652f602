/*
 * Fetches maximum-discount data with an HTTP GET as one step of a chained first synchronization.
 * doInBackground runs enviar, which leaves the status code in respuesta and the body stream in
 * input; onPostExecute then reads both fields on the UI thread. A 200 hands the stream to
 * ReadJSONDescMax, a 204 or an unlisted status continues with the step DESCUENTOS_ART, and 404,
 * 401 or 500 stop with terminarBarra and a toast.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescMax;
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

public class PrimeraSincronizacionDescuentosMax extends AsyncTask<String, Integer, Long>
{
    private String URI;
    /**
     * Preset to 404, so a request that fails before any status is read, such as one ending in a
     * caught IOException, is reported as a connection error.
     */
    private int respuesta;
    private Inicio inicio;
    private InputStream input;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionDescuentosMax(String URI, Inicio i, SincronizacionPrincipal pr)
    {
        this.URI = URI;
        respuesta = 404;
        inicio = i;
        p = pr;
    }

    /**
     * A RuntimeException escaping enviar is logged and shown through inicio.muestraMensaje; the
     * returned Long is null and onPostExecute never looks at it.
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
     * Blocking GET that asks for JSON; the checked failures and IllegalArgumentException, which
     * HttpGet throws for a malformed URI, are only logged and leave respuesta at 404.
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
            // Shuts down only on a non-200 status: on 200 the stream in input is read later by
            // ReadJSONDescMax, and shutting down here would close it first.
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
        p.cambiarTituloSincronizando("Sincronizando Descuentos Máximos");
    }

    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        // Statuses are tested in the order 404, 401, 204, 200, 500, then anything else; for
        // example a 403 reaches the last branch, which calls terminarBarra, shows a generic error
        // and still continues with DESCUENTOS_ART.
        if(respuesta == 404)
        {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Descuentos máximos", Toast.LENGTH_SHORT).show();
        }else
        {
            if(respuesta == 401)
            {
                p.terminarBarra();
                Toast.makeText(inicio, "El vendedor no esta registrado. Descuentos máximos", Toast.LENGTH_SHORT).show();
            }else
            {
                if(respuesta == 204)
                {
                    // No content is not treated as an error: terminarBarra is skipped and the
                    // chain simply moves on.
                    Toast.makeText(inicio, "No hay Descuentos máximos para sincronizar", Toast.LENGTH_SHORT).show();
                    p.ejecutaSincronizacion("DESCUENTOS_ART");
                }else
                {
                    if(respuesta == 200)
                    {
                        ReadJSONDescMax rjdp = new ReadJSONDescMax(input, p);
                        rjdp.execute();
                    }else
                    {
                        if(respuesta == 500)
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error en el servidor. Descuentos máximos", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error al sincronizar. Descuentos máximos", Toast.LENGTH_SHORT).show();
                            p.ejecutaSincronizacion("DESCUENTOS_ART");
                        }
                    }
                }
            }
        }
    }
}
