/*
 * Downloads payment-form data over HTTP GET as a first-synchronization step, but unlike the
 * stream-passing steps it reads the whole body into raw_response on the background thread. That
 * lets enviar shut the connection down after each request that completes without an exception,
 * whatever the status. onPostExecute then branches on respuesta: 200 passes the string to
 * ReadJSONFormasCobro, 204 or an unlisted code continues with FORMAS_COBRO_VENTA, and 404, 401 or
 * 500 stop with terminarBarra and a toast. The System.out lines only trace the URI, body and
 * status to standard output.
 */
package com.quanevex.tecneg.Conexion.PrimeraSincronizacion;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONFormasCobro;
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

public class PrimeraSincronizacionFormasCobro extends AsyncTask<String, Integer, Long>
{
    private String URI;
    /**
     * Preset to 404; the status is read only after the body, so an IOException raised while
     * reading the body also leaves 404 and is reported as a connection error.
     */
    private int respuesta;
    private Inicio inicio;
    /**
     * Only used inside enviar to produce raw_response; it is not read after that.
     */
    private InputStream input;
    private SincronizacionPrincipal p;
    /**
     * Full body text, filled on the background thread and read in onPostExecute; when the response
     * has no entity it stays null, and that null is what a 200 would pass on.
     */
    private String raw_response;


    public PrimeraSincronizacionFormasCobro(String URI, Inicio i, SincronizacionPrincipal pr)
    {
        this.URI = URI;
        respuesta = 404;
        inicio = i;
        p = pr;
    }

    /**
     * A RuntimeException not caught inside enviar is logged and reported as an invalid URL through
     * inicio.muestraMensaje.
     */
    @Override
    protected Long doInBackground(String... arg0)
    {
        try
        {
            System.out.println("PrimeraSincronizacionFormasCobro::doInBackGround() {{this.enviar()}}");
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
     * Blocking GET requesting JSON; caught exceptions are only logged, and one thrown before the
     * status is read keeps respuesta at 404.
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
            System.out.println("PrimeraSincronizacionFormasCobro::enviar() {{this.URI}}");
            System.out.println(URI);

            if(resEntity != null) {
                input = resEntity.getContent();
                // The body is consumed here, before the connection is closed, so the later parse
                // gets a complete string and does not depend on an open stream.
                raw_response = InputStreamToString.getStringFromInputStream(input);
                System.out.println("web service: " + raw_response);
            }
            respuesta = httpresponse.getStatusLine().getStatusCode();
            // Safe to release on every status, 200 included, because the body is already held in
            // raw_response.
            httpclient.getConnectionManager().shutdown();
            System.out.println("respuesta: " + respuesta);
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
        p.cambiarTituloSincronizando("Sincronizando Formas Cobro");
    }

    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);

        // Statuses are checked as 404, 401, 204, 200, 500, then anything else. For example a 403
        // reaches the last branch, which calls terminarBarra, shows a generic error and still
        // continues with FORMAS_COBRO_VENTA.
        if(respuesta == 404)
        {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Formas cobro", Toast.LENGTH_SHORT).show();
        }else
        {
            if(respuesta == 401)
            {
                p.terminarBarra();
                Toast.makeText(inicio, "El vendedor no esta registrado. Formas cobro", Toast.LENGTH_SHORT).show();
            }else
            {
                if(respuesta == 204)
                {
                    // An empty result is not an error: terminarBarra is skipped and
                    // FORMAS_COBRO_VENTA runs next.
                    Toast.makeText(inicio, "No hay Formas cobro para sincronizar", Toast.LENGTH_SHORT).show();
                    p.ejecutaSincronizacion("FORMAS_COBRO_VENTA");
                }else
                {
                    if(respuesta == 200)
                    {
                        System.out.println("PrimeraSincronizacionFormasCobra::onPostExecute() {{ReadJSONFormasCobro rjc}}");
                        // Receives the text already read on the background thread together with p,
                        // rather than a stream as the other steps do.
                        ReadJSONFormasCobro rjc = new ReadJSONFormasCobro(raw_response, p);
                        rjc.execute();
                    }else
                    {
                        if(respuesta == 500)
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error en el servidor. Formas cobro", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            p.terminarBarra();
                            Toast.makeText(inicio, "Error al sincronizar. Formas cobro", Toast.LENGTH_SHORT).show();
                            p.ejecutaSincronizacion("FORMAS_COBRO_VENTA");
                        }
                    }
                }
            }
        }
    }
}
