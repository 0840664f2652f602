/*
 * Fetches temporary addresses with a GET to URI. When the status is 200, it hands the still-open
 * response stream to ReadJSONDireccionTemp. pin is the screen around the request: onPreExecute
 * starts its bar and title, and onPostExecute either ends the bar with a toast, moves on to
 * sincronizarClientesTemporales on 204, or passes the stream on. respuesta is written in the
 * background and read in onPostExecute. It starts at 404, and an IOException with the message "No
 * authentication challenges found" turns it into 401.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONDireccionTemp;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class SincronizacionDireccionesTemporales extends AsyncTask<String, Integer, Long> {

    private PantallaInicial pin;
    private String URI;
    private InputStream input;
    private int respuesta;

    public SincronizacionDireccionesTemporales(String URI, PantallaInicial pin){
        this.URI = URI;
        this.respuesta = 404;
        this.pin = pin;
    }

    /**
     * Leaves every field at its Java default, so respuesta is 0 rather than 404, and URI and pin
     * are null.
     */
    public SincronizacionDireccionesTemporales(){}

    @Override
    protected Long doInBackground(String... arg0) {
        try{
            conexionHTTP();
        }catch(RuntimeException e){
            Log.e("Runtime",e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public void conexionHTTP(){
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(URI);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept","application/json");
            urlConnection.setRequestProperty("Connection","close");
            // getResponseCode sends the request and reads the status. Storing it before
            // getInputStream matters: getInputStream throws an IOException for error statuses such
            // as 404 or 500, and respuesta still holds the real code when that happens.
            if(urlConnection.getResponseCode()!=0){
                respuesta = urlConnection.getResponseCode();
                input = urlConnection.getInputStream();
            }
        }catch(ProtocolException e) {
            Log.e("ProtocolException",e.toString());
            e.printStackTrace();
        }catch(MalformedURLException e) {
            Log.e("URL INCORRECTA",e.toString());
            e.printStackTrace();
        }catch(SocketTimeoutException e) {
            Log.e("Timeout exedido",e.toString());
            e.printStackTrace();
        }catch(RuntimeException e) {
            Log.e("Runtime","conexionHTTP"+e.getMessage());
            e.printStackTrace();
        }catch(IOException e){
            Log.e("IO Exception",e.toString());
            e.printStackTrace();
            // An HttpURLConnection can report a 401 that has no authentication header as an
            // IOException with this message. Matching it maps the failure to 401 so the "vendedor
            // no registrado" toast is shown.
            if("No authentication challenges found".equals(e.getMessage()))
                respuesta = 401;
        }finally{
            // Only results other than 200 close the stream and disconnect here. For example, a 204
            // closes input and disconnects, while a 200 leaves both open for the reader started in
            // onPostExecute.
            if(respuesta != 200 && urlConnection != null){
                if(input != null){
                    try{
                        input.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                    input = null;
                }
                urlConnection.disconnect();
            }
        }
    }
    @Override
    protected void onProgressUpdate(Integer...values) {
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the bar and the title are visible while
        // the request is in flight.
        pin.iniciarBarra();
        pin.cambiarTituloSincronizando("Sincronizando Direcciones Temporales");
    }
    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        //Comprobar errores
        if(respuesta == 404){
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(),"Error de conexión. Direcciones temporales", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 401){
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(),"El vendedor no esta registrado. Direcciones temporales", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 500){
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(),"Error en el servidor. Direcciones temporales", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 204){
            // 204 means there is no body to read. The bar is not ended here; control goes straight
            // to the next step.
            Toast.makeText(pin.getActivity(), "No hay Direcciones temporales para sincronizar", Toast.LENGTH_SHORT).show();
            pin.sincronizarClientesTemporales();
        }else if(respuesta == 200){
            // input is passed still open; only other statuses close it and disconnect here.
            ReadJSONDireccionTemp rjc = new ReadJSONDireccionTemp(input, pin);
            rjc.execute(new String[0]);
        }else {
            // Any other status, for example 403, ends the bar and shows the code in the toast.
            pin.terminarBarra();
            Toast.makeText(pin.getActivity(),"Error "+respuesta+" al sincronizar. Direcciones temporales", Toast.LENGTH_SHORT).show();
            Log.e("ERROR","Error al actualizar Direcciones temporales "+respuesta);
        }
    }
}
