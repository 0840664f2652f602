/*
 * Downloads updated sale payment methods as JSON through HttpURLConnection in the background, then
 * steers the sync chain on the UI thread by the reply status. conexionHTTP sets respuesta, opens
 * input only when the status is 200, and disconnects otherwise. onPostExecute gives a 200 stream
 * to ReadJSONFormasCobroVentasAct and on 204 starts SALDOS. 404, 401 and 500 close the progress
 * bar and stop the chain, and every other status, including 412, shows an error and still starts
 * SALDOS.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONFormasCobroVentasAct;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ActualizacionFormasCobroVentas extends AsyncTask<String, Integer, Long> {
    private String URI;
    private InputStream input;
    /**
     * Preset to 404 so that a request ending in an exception reads as a connection error.
     */
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public ActualizacionFormasCobroVentas(String uri, Inicio is, SincronizacionPrincipal pr) {
        URI = uri;
        respuesta = 404;
        inicio = is;
        p=pr;
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            conexionHTTP();
        } catch (RuntimeException e) {
            // Here a runtime failure is only logged; no message goes to the user, and
            // onPostExecute still runs.
            Log.e("Runtime", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    public void conexionHTTP() {
        try {
            // A bad address throws MalformedURLException, leaving respuesta at its preset.
            URL url = new URL(URI);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Requests that the server close the connection after replying.
            urlConnection.setRequestProperty("Connection", "close");

            // The first getResponseCode call sends the request and blocks until the status line
            // arrives.
            if (urlConnection.getResponseCode() != 0) {
                // Stored first; the body is opened only for 200, and any other status
                // disconnects. The code therefore survives into onPostExecute.
                respuesta = urlConnection.getResponseCode();
                if (respuesta == 200) {
                    input = urlConnection.getInputStream();
                } else {
                    urlConnection.disconnect();
                }
            }

        } catch (ProtocolException e) {
            Log.e("ProtocolException", e.toString());
            e.printStackTrace();
        } catch (MalformedURLException e) {
            Log.e("URL INCORRECTA", e.toString());
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Log.e("Timeout exedido", e.toString());
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.e("Runtime", "conexionHTTP" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IO Exception", e.toString());
            e.printStackTrace();
            // This message is mapped to 401 so the user sees the seller-not-registered message
            // instead of a connection error.
            if ("No authentication challenges found".equals(e.getMessage())) {
                respuesta = 401;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Actualizando Formas Cobro Venta");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Formas cobro venta", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 401) {
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Formas cobro venta", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 204) {
            // An empty reply is accepted and the chain advances to SALDOS.
            Toast.makeText(inicio, "No hay Formas cobro venta para actualizar", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("SALDOS");

        } else if (respuesta == 200) {
            // Receives the open stream and p; what happens after parsing is up to the reader.
            ReadJSONFormasCobroVentasAct rjc = new ReadJSONFormasCobroVentasAct(input, p);
            rjc.execute();

        } else if (respuesta == 500) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Formas cobro venta", Toast.LENGTH_SHORT).show();

        } else {
            // Example: a reply of -1, which HttpURLConnection gives for a non-HTTP answer, lands
            // here, closes the bar and still starts SALDOS.
            p.terminarBarra();
            Toast.makeText(inicio, "Error al actualizar. Formas cobro venta", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("SALDOS");
        }

    }
}
