/*
 * Requests the temporary clients with a GET to the full URI given at construction, on a background
 * thread, and reports the outcome through the PantallaInicial passed in. conexionHTTP leaves the
 * status in respuesta and, on 200, the open response stream in input. onPostExecute then either
 * hands that stream to ReadJSONClienteTemp or ends the progress bar and shows a toast for the
 * status. onPreExecute changes the screen's title first, so pin must be set before execute is
 * called.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONClienteTemp;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class SincronizacionClientesTemporales extends AsyncTask<String, Integer, Long> {
    private String URI;
    private PantallaInicial pin;
    private InputStream input;
    /**
     * Starts at 404, so any exception caught before a status is read ends with the "Error de
     * conexión" message.
     */
    private int respuesta;

    public SincronizacionClientesTemporales(String URI, PantallaInicial pin){
        this.URI = URI;
        this.respuesta = 404;
        this.pin = pin;
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            conexionHTTP();
        } catch (RuntimeException e) {
            Log.e("Runtime", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Metodo que funciona como clienteREST para el envio de parametros por metodo GET
     */
    public void conexionHTTP(){

        try {
            URL url = new URL(URI);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Connection", "close");

            // getResponseCode returns -1 when the reply has no valid HTTP status line. That value
            // passes this check and reaches the generic error branch of onPostExecute.
            if(urlConnection.getResponseCode()!=0){
                respuesta = urlConnection.getResponseCode();
                // The stream is left open on 200 because it is read after this method returns.
                // Every other status disconnects at once.
                if(respuesta == 200){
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
        } catch (RuntimeException e){
            Log.e("Runtime","conexionHTTP"+e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IO Exception", e.toString());
            e.printStackTrace();
            // HttpURLConnection can throw an IOException with this message for a 401 reply that
            // lacks an authentication challenge. The message is therefore mapped back to 401 so
            // the "not registered" toast is shown.
            if("No authentication challenges found".equals(e.getMessage())){
                respuesta = 401;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    /**
     * Leaves pin null. An instance built this way cannot be executed, because onPreExecute and
     * onPostExecute both call pin.
     */
    public SincronizacionClientesTemporales(){

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pin.cambiarTituloSincronizando("Sincronizando Clientes Temporales");
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        if(respuesta == 404) {
            pin.terminarBarra();

            Toast.makeText(pin.getActivity(), "Error de conexión. Clientes temporales", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 401) {
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(), "El vendedor no esta registrado. Clientes temporales", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 500) {
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(), "Error en el servidor. Clientes temporales", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 204) {
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(), "No hay Clientes temporales para sincronizar", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 200) {
            // The bar is not ended in this branch. The open stream and pin are passed to
            // ReadJSONClienteTemp, which runs next.
            ReadJSONClienteTemp rjc = new ReadJSONClienteTemp(input, pin);
            rjc.execute();
        }
        else {
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(), "Error " + respuesta + " al sincronizar. Clientes temporales", Toast.LENGTH_SHORT).show();
            Log.e("ERROR", "Error al actualizar Clientes temporales " + respuesta);
        }
    }
}
