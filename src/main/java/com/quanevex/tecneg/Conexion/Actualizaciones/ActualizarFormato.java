/*
 * Downloads the ticket format for the current seller and reports the result with toasts. The
 * constructor builds the full address from the stored server URL, the seller ID and the given path
 * suffix. doInBackground runs a GET with HttpURLConnection and stores the status and, on 200, the
 * body stream. onPostExecute then passes that stream to ReadJSONFormatoT. It calls no next step,
 * so it is not part of a chained sequence.
 */
package com.quanevex.tecneg.Conexion.Actualizaciones;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONFormatoT;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ActualizarFormato extends AsyncTask<String, Integer, Long> {
    private String URL;
    private int respuesta;
    private InputStream input;
    private PantallaInicial pantallaInicial;
    private String URI;
    private VentasDataSource tablaConfiguracion;
    public ActualizarFormato(String URI, PantallaInicial p){
        this.URL =URI;
        respuesta = 404;
        this.pantallaInicial = p;
        tablaConfiguracion = new VentasDataSource(UILApplication.getAppContext());
        this.URI = VentasDataSource.getURL()+ "/vendedor/" + VentasDataSource.getID() + URI;
    }
    @Override
    protected Long doInBackground(String... params) {
        try {
            conexionHTTP();
        }
        catch (RuntimeException ex){
            Log.e("Runtime", ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }
    public  void conexionHTTP(){
        try{
            URL url= new URL(this.URI);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Asks the server to close the socket after the response, so the connection is not
            // reused.
            urlConnection.setRequestProperty("Connection", "close");
            // getResponseCode sends the request. The code is stored first; the body is opened
            // only for 200, and any other status disconnects, keeping a real 500 in respuesta with
            // input left null.
            if(urlConnection.getResponseCode()!=0){
                // The second getResponseCode call returns the code cached by the first call and
                // does not resend the request.
                this.respuesta=urlConnection.getResponseCode();
                if(this.respuesta == 200){
                    this.input = urlConnection.getInputStream();
                }else{
                    urlConnection.disconnect();
                }
            }
        }catch(ProtocolException e){
            Log.e("ProtocolException", e.toString());
            e.printStackTrace();
        }catch(MalformedURLException e){
            Log.e("URL INCORRECTA", e.toString());
            e.printStackTrace();
        }catch(SocketTimeoutException e){
            Log.e("Timeout exedido", e.toString());
            e.printStackTrace();
        }catch(RuntimeException e) {
            Log.e("Runtime", "conexionHTTP" + e.getMessage());
            e.printStackTrace();
        }catch(IOException e){
            Log.e("IO Exception", e.toString());
            e.printStackTrace();
            // Android's HttpURLConnection reports a 401 that has no authentication challenge as an
            // IOException with this message, so it is mapped back to 401 here.
            if("No authentication challenges found".equals(e.getMessage())){
                this.respuesta = 401;
            }
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // 404 also covers every failure that happened before a status arrived, because of the
        // default set in the constructor.
        if(respuesta == 404){
            Toast.makeText(pantallaInicial.getActivity(), "Error de conexión. Formato ticket", Toast.LENGTH_SHORT).show();
        }
        else if(this.respuesta == 401){
            Toast.makeText(pantallaInicial.getActivity(), "El vendedor no esta registrado. Formato ticket", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 204){
            Toast.makeText(pantallaInicial.getActivity(), "No hay Formato ticket", Toast.LENGTH_SHORT).show();
        }
        else if( respuesta == 500){
            Toast.makeText(pantallaInicial.getActivity(), "Error en el servidor. Formato ticket", Toast.LENGTH_SHORT).show();
        }else if (respuesta == 200){
            Toast.makeText(pantallaInicial.getActivity(), "Se actualizó el Formato ticket", Toast.LENGTH_SHORT).show();
            ReadJSONFormatoT rjf = new ReadJSONFormatoT(this.input, pantallaInicial);
            rjf.execute();
        }else {
            Toast.makeText(pantallaInicial.getActivity(), "Error al actualizar. Formato ticket", Toast.LENGTH_SHORT).show();
        }
    }
}
