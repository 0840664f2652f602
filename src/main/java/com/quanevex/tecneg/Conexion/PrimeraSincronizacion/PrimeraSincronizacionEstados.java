/*
 * Fetches the list of states with an HTTP GET during the first synchronization and, from the
 * status code, either hands the data on or moves the chain along. The background thread runs
 * enviar and leaves respuesta and input in fields; onPostExecute on the UI thread decides from
 * them. A 200 gives the stream to ReadJSONEstado, 204 or an unlisted status continues with
 * CIUDADES, and 404, 401 or 500 stop after terminarBarra and a toast.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONEstado;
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

public class PrimeraSincronizacionEstados extends AsyncTask<String, Integer, Long>
{
    private String URI;
    /**
     * 404 is the default for "no status read", so any exception caught in enviar ends in the
     * connection-error branch.
     */
    private int respuesta;
    private Inicio inicio;
    /**
     * Null when the response has no entity; otherwise kept open for ReadJSONEstado.
     */
    private InputStream input;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionEstados(String URI, Inicio i, SincronizacionPrincipal pr)
    {
        this.URI = URI;
        respuesta = 404;
        inicio = i;
        p = pr;
    }

    /**
     * Logs a runtime failure not caught in enviar and reports an invalid URL; the null Long result
     * is not used.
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
            // Only non-200 responses are released here; on 200 the unread stream in input still
            // depends on the open connection.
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
        p.cambiarTituloSincronizando("Sincronizando Estados");
    }

    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        // Order: 404, 401, 204, 200, 500, catch-all. A 403, for example, lands in the catch-all,
        // which calls terminarBarra and then still continues with CIUDADES.
        if(respuesta == 404)
        {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Estados", Toast.LENGTH_SHORT).show();
        }else
        {
            if(respuesta == 401)
            {
                p.terminarBarra();
                Toast.makeText(inicio, "El vendedor no esta registrado. Estados", Toast.LENGTH_SHORT).show();
            }else
            {
                if(respuesta == 204)
                {
                    // No states to load is a normal case that advances to CIUDADES without calling
                    // terminarBarra.
                    Toast.makeText(inicio, "No hay Estados para sincronizar", Toast.LENGTH_SHORT).show();
                    p.ejecutaSincronizacion("CIUDADES");
                }else
                {
                    if(respuesta == 200)
                    {
                        ReadJSONEstado rjc = new ReadJSONEstado(input, p);
                        rjc.execute();
                    }else
                    {
                        if(respuesta == 500)
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error en el servidor. Estados", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error al sincronizar. Estados", Toast.LENGTH_SHORT).show();
                            p.ejecutaSincronizacion("CIUDADES");
                        }
                    }
                }
            }
        }
    }
}
