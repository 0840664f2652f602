/*
 * Downloads promotion-discount data over HTTP GET for the first synchronization and decides from
 * the status code whether the chain of steps continues. The background half (doInBackground and
 * enviar) only fills respuesta and input; the UI-thread half (onPostExecute) reads them
 * afterwards, so these two fields are the hand-off between threads. Status 200 passes the open
 * stream to ReadJSONDescProm, 204 and any unlisted code call ejecutaSincronizacion with
 * DESCUENTOS_VOL, and 404, 401 and 500 call terminarBarra and toast without continuing.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDescProm;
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

public class PrimeraSincronizacionDescuentosPromo extends AsyncTask<String, Integer, Long>
{
    private String URI;
    /**
     * Starts at 404 and is overwritten only once a status line is read, so every failure caught in
     * enviar lands in the connection-error branch.
     */
    private int respuesta;
    private Inicio inicio;
    /**
     * Stays null when the response carries no entity; on a 200 it is consumed only after this task
     * has finished.
     */
    private InputStream input;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionDescuentosPromo(String URI, Inicio i, SincronizacionPrincipal pr)
    {
        this.URI = URI;
        respuesta = 404;
        inicio = i;
        p = pr;
    }

    /**
     * Runtime failures other than those enviar catches itself are logged and reported as an
     * invalid URL through inicio.muestraMensaje.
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
            // The connection is kept on 200 because ReadJSONDescProm still has to read input; any
            // other status releases it at once.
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
        p.cambiarTituloSincronizando("Sincronizando Descuentos Promoción");
    }

    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        // Order of tests: 404, 401, 204, 200, 500, else. A 302, for example, matches none of the
        // first five and takes the final branch, which calls terminarBarra and then continues with
        // DESCUENTOS_VOL.
        if(respuesta == 404)
        {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Descuentos promoción", Toast.LENGTH_SHORT).show();
        }else
        {
            if(respuesta == 401)
            {
                p.terminarBarra();
                Toast.makeText(inicio, "El vendedor no esta registrado. Descuentos promoción", Toast.LENGTH_SHORT).show();
            }else
            {
                if(respuesta == 204)
                {
                    // An empty result still advances the chain, and unlike the error branches it
                    // leaves terminarBarra uncalled.
                    Toast.makeText(inicio, "No hay Descuentos promoción para sincronizar", Toast.LENGTH_SHORT).show();
                    p.ejecutaSincronizacion("DESCUENTOS_VOL");
                }else
                {
                    if(respuesta == 200)
                    {
                        ReadJSONDescProm rjdp = new ReadJSONDescProm(input, p);
                        rjdp.execute();
                    }else
                    {
                        if(respuesta == 500)
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error en el servidor. Descuentos promoción", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error al sincronizar. Descuentos promoción", Toast.LENGTH_SHORT).show();
                            p.ejecutaSincronizacion("DESCUENTOS_VOL");
                        }
                    }
                }
            }
        }
    }
}
