/*
 * Posts the new-clients JSON to the base URL plus "/clientes_nuevos" in the background without
 * touching any screen, so results are only logged. The constructor takes the base URL rather than
 * a full one, because conexionHTTP appends the path and the same base is passed on to
 * ReadJSONRespuestaClientesNuevosBack. Only a 201 reply keeps the response stream open in input.
 * onPostExecute hands that stream to the reader together with the context, and every other status
 * only produces a log line.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;
import com.quanevex.tecneg.JSON.Lectura.ReadJSONRespuestaClientesNuevosBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class SincronizacionDatosRutaClientesNuevosBack extends AsyncTask<String, Integer, Long> {
    private String URL, JSONClientes;
    private Context mContext;
    private InputStream input;
    /**
     * Starts at 404, so an exception thrown before any status is read is logged as a connection
     * error.
     */
    private int respuesta;
    private SincronizacionBack sincronizacionBack;
    /**
     * Costructor que se ecarga de recibir parametros
     *@param URL url base del servidor
     *@param context objeto que hace referencia a la clase donde es llamado este objeto
     *@param JSONClientes JSON con los clientes nuevos a enviar
     */
    public SincronizacionDatosRutaClientesNuevosBack(String URL, Context context, String JSONClientes){
        this.URL = URL;
        this.respuesta = 404;
        this.mContext = context;
        this.JSONClientes = JSONClientes;
        sincronizacionBack = new SincronizacionBack(mContext, URL);
        Log.i("JSON Cliente",JSONClientes);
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

    public void conexionHTTP(){

        try {
            // For example, base URL B gives B/clientes_nuevos.
            String URI = URL + "/clientes_nuevos";
            URL url = new URL(URI);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setDoOutput(true);
            // getOutputStream connects to the server. The body is written as UTF-8 bytes, matching
            // the charset declared in the Content-Type header, and the stream is closed before the
            // status is requested.
            OutputStream os = urlConnection.getOutputStream();
            os.write(JSONClientes.getBytes("UTF-8"));
            os.flush();
            os.close();
            // The status is stored first; the body is opened only for 201, and any other status
            // disconnects, so the server's code is kept instead of 404.
            if(urlConnection.getResponseCode()!=0){
                respuesta = urlConnection.getResponseCode();
                if(respuesta == 201){
                    input = urlConnection.getInputStream();
                }else{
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
            // HttpURLConnection can report a 401 that lacks an authentication challenge as an
            // IOException carrying this message, so the message is mapped back to 401.
            if("No authentication challenges found".equals(e.getMessage())){
                respuesta = 401;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("Clientes Nuevos", "Enviando Clientes nuevos");
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // Statuses other than 201 only produce a log line, and nothing is retried here.
        if(respuesta == 404) {

            Log.i("Cliente Response: ", "Error de conexión. Clientes nuevos");
        }
        else if(respuesta == 401) {

            Log.i("Cliente Response: ", "El vendedor no esta registrado. Clientes nuevos");
        }
        else if(respuesta == 406) {

            Log.i("Cliente Response: ", "Error, El Cliente nuevo es nulo");
        }
        else if(respuesta == 400) {

            Log.i("Cliente Response: ", "Error, El Cliente nuevo estan malformado");
        }
        else if(respuesta == 422) {

            Log.i("Cliente Response: ", "Error, El Cliente nuevo es incongruente");
        }
        else if(respuesta == 500) {

            Log.i("Cliente Response: ", "Error en el servidor. Clientes Nuevos");
        }
        else if(respuesta == 201) {
            // The base URL, not the full URI, is passed on, together with the still open stream
            // that the reader consumes.
            ReadJSONRespuestaClientesNuevosBack rjrcn = new ReadJSONRespuestaClientesNuevosBack(input, mContext, URL);
            rjrcn.execute();
        }
        else {

            Log.i("Cliente Response: ", "Error " + respuesta + " al actualizar. Clientes Nuevos");
            Log.e("ERROR", "Error al actualizar Cliente nuevos " + respuesta);
        }
    }
}
