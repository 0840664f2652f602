/*
 * Downloads updated payment methods as JSON through HttpURLConnection on a worker thread, then
 * picks the next sync move from the status on the UI thread. conexionHTTP stores the status in
 * respuesta and opens the body into input only for 200, disconnecting on any other status.
 * onPostExecute passes a 200 stream to ReadJSONFormasCobroAct, and on 204 moves on to
 * FORMAS_COBRO_VENTA without writing a sync log. 404, 401 and 500 end the progress bar and stop,
 * and every other code, 412 included, warns and still moves on to FORMAS_COBRO_VENTA.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONFormasCobroAct;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ActualizacionFormasCobro extends AsyncTask<String, Integer, Long> {

    private String URI;
    private InputStream input;
    /**
     * Starts at 404, so an I/O failure with no usable status is shown as a connection error.
     */
    private int respuesta;
    private Inicio inicio;
    private SincronizacionPrincipal p;

    public ActualizacionFormasCobro(String uri, Inicio is, SincronizacionPrincipal pr) {
        URI = uri;
        respuesta=404;
        inicio = is;
        p = pr;
    }

    @Override
    protected Long doInBackground(String... params) {
        try
        {
            conexionHTTP();
        } catch (RuntimeException e)
        {
            Log.e("test", String.valueOf(e.getMessage()));
            // Only runtime failures that conexionHTTP lets through reach here, since it catches
            // RuntimeException itself.
            inicio.muestraMensaje("URL inválida");
            e.printStackTrace();
        }
        return null;
    }

    public void conexionHTTP() {

        try {
            // A malformed address throws MalformedURLException here, which is logged below while
            // respuesta keeps its preset.
            URL url = new URL(URI);
            // openConnection only prepares the connection; the request goes out when the response
            // code is first read.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Asks the server to close the connection after this reply instead of keeping it open.
            urlConnection.setRequestProperty("Connection", "close");

            // respuesta is stored first; the body is opened only for 200, and any other status
            // disconnects.
            if(urlConnection.getResponseCode()!=0) {
                respuesta = urlConnection.getResponseCode();
                if (respuesta == 200) {
                    input = urlConnection.getInputStream();
                } else {
                    urlConnection.disconnect();
                }
                // Marker written to standard output whenever a status was read.
                System.out.println("ActualizacionFormasCobro::conexionHTTP()");
            }

        } catch (ProtocolException e) {
            Log.e("ProtocolException", e.toString());
            e.printStackTrace();
        } catch (MalformedURLException e) {
            Log.e("URL INCORRECTA", e.toString());
            e.printStackTrace();
        }catch(SocketTimeoutException e){
            Log.e("Timeout exedido", e.toString());
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.e("Runtime", "conexionHTTP"+e.getMessage());
            e.printStackTrace();
        }catch (IOException e) {
            Log.e("IO Exception", e.toString());
            e.printStackTrace();
            // This message is treated as a 401, so the seller-not-registered toast appears rather
            // than a connection error.
            if("No authentication challenges found".equals(e.getMessage())){
                respuesta=401;
            }

        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Actualizando Formas Cobro");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Formas cobro", Toast.LENGTH_SHORT).show();

        } else if (respuesta == 401) {
            p.terminarBarra();
            Toast.makeText(inicio,"El vendedor no esta registrado. Formas cobro", Toast.LENGTH_SHORT).show();

        }else if(respuesta == 204){
            // An empty reply moves straight on to the next step.
            Toast.makeText(inicio, "No hay Formas cobro para actualizar", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("FORMAS_COBRO_VENTA");

        }else if(respuesta == 200){
            ReadJSONFormasCobroAct rjc = new ReadJSONFormasCobroAct(input,p);
            rjc.execute();

        }else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Formas cobro", Toast.LENGTH_SHORT).show();

        } else {
            // Example: a 412 has no branch here, so it lands in this else, closes the bar, warns,
            // and still starts FORMAS_COBRO_VENTA.
            p.terminarBarra();
            Toast.makeText(inicio, "Error al actualizar. Formas cobro", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("FORMAS_COBRO_VENTA");
        }
    }
}
