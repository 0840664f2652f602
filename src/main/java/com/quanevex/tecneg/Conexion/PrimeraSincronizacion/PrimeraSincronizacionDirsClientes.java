/*
 * Downloads client addresses as part of the first synchronization and chooses, from the HTTP
 * status, how the sequence of steps goes on. doInBackground calls enviar, which sets respuesta and
 * input; onPostExecute reads them on the UI thread. A 200 passes the open stream to
 * ReadJSONDirsClientes, 204 or an unlisted code continues with CLIENTES, and 404, 401 or 500 end
 * the sequence with terminarBarra and a toast.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDirsClientes;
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

public class PrimeraSincronizacionDirsClientes extends AsyncTask<String, Integer, Long>
{
    private String URI;
    /**
     * Initialised to 404 so that an exception caught in enviar before the status line is read
     * shows up as a connection error.
     */
    private int respuesta;
    private Inicio inicio;
    /**
     * Remains null if the response has no entity; on 200 it is read by ReadJSONDirsClientes after
     * this task ends.
     */
    private InputStream input;
    private SincronizacionPrincipal p;

    public PrimeraSincronizacionDirsClientes(String URI, Inicio i, SincronizacionPrincipal pr)
    {
        this.URI = URI;
        respuesta = 404;
        inicio = i;
        p = pr;
    }

    /**
     * Any RuntimeException that escapes enviar is logged and reported as an invalid URL through
     * inicio.muestraMensaje.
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
     * Blocking GET requesting JSON; ClientProtocolException, IOException and
     * IllegalArgumentException from a malformed URI are logged only, so respuesta stays 404.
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
            // On 200 the connection stays open because the body in input has not been consumed
            // yet; shutting it down would leave ReadJSONDirsClientes a closed stream.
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
    protected void onPreExecute()
    {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Sincronizando Direcciones Clientes");
    }

    @Override
    protected void onProgressUpdate(Integer...progress)
    {}

    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        // Tests run 404, 401, 204, 200, 500, then everything else; a 403, for example, reaches the
        // final branch, which calls terminarBarra, toasts and still continues with CLIENTES.
        if(respuesta == 404)
        {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Direcciones clientes", Toast.LENGTH_SHORT).show();
        }else
        {
            if(respuesta == 401)
            {
                p.terminarBarra();
                Toast.makeText(inicio, "El vendedor no esta registrado. Direcciones clientes", Toast.LENGTH_SHORT).show();
            }else
            {
                if(respuesta == 204)
                {
                    // An empty response is not an error: terminarBarra is skipped and CLIENTES
                    // starts next.
                    Toast.makeText(inicio, "No hay Direcciones clientes para sincronizar", Toast.LENGTH_SHORT).show();
                    p.ejecutaSincronizacion("CLIENTES");
                }else
                {
                    if(respuesta == 200)
                    {
                        ReadJSONDirsClientes rjc = new ReadJSONDirsClientes(input, p);
                        rjc.execute();
                    }else
                    {
                        if(respuesta == 500)
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error en el servidor. Direcciones clientes", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error al sincronizar. Direcciones clientes", Toast.LENGTH_SHORT).show();
                            p.ejecutaSincronizacion("CLIENTES");
                        }
                    }
                }
            }
        }
    }
}
