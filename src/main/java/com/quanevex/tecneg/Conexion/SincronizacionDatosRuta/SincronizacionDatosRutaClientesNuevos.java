package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONRespuestaClientesNuevos;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 *
 * Clase que hereda de la clase AsyncTask<String, Integer, Long>, realiza tareas en segundo plano
 * y actualiza valores en la interfaz.
 * Envia al servidor por metodo POST el JSON de los clientes nuevos recibido por constructor
 * y procesa la respuesta.
 *
 */
public class SincronizacionDatosRutaClientesNuevos extends AsyncTask<String, Integer, Long> {
    private String URI;
    private String JSONClientes;
    private SincronizacionPrincipal p;
    private InputStream input;
    private int respuesta;
    private Inicio inicio;
    /**
     * Costructor que se ecarga de recibir parametros
     *@param URI url completa para la redireccion del servidor
     *@param i actividad donde se muestran los mensajes
     *@param pr objeto que hace referencia a la clase donde es llamado este objeto
     *@param JSONClientes JSON con los clientes nuevos a enviar
     */
    public SincronizacionDatosRutaClientesNuevos(String URI, Inicio i, SincronizacionPrincipal pr,String JSONClientes){
        this.URI = URI;
        // Default status. Any failure before a code is read is reported as a connection error.
        this.respuesta = 404;
        this.inicio= i;
        p = pr;
        this.JSONClientes = JSONClientes;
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
            // URI is used exactly as given, unlike the Back variant, which appends
            // "/clientes_nuevos" to a base URL.
            URL url = new URL(URI);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Connection", "close");
            // The body has to be fully written and closed before getResponseCode, which sends the
            // request and reads the reply.
            urlConnection.setDoOutput(true);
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
            // An IOException with this message is treated as an unregistered vendor (401).
            if("No authentication challenges found".equals(e.getMessage())){
                respuesta = 401;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        p.cambiarTituloSincronizando("Enviando Clientes nuevos");
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // Every error branch ends the bar in SincronizacionPrincipal and shows a toast on inicio.
        // Only 201 chains to the next task.
        if(respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Clientes nuevos", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 401) {
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Clientes nuevos", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 406) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error, El Cliente nuevo es nulo", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 400) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error, El Cliente nuevo estan malformado", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 422) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error, El Cliente nuevo es incongruente", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 500) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Clientes Nuevos", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 201) {
            ReadJSONRespuestaClientesNuevos rjrcn = new ReadJSONRespuestaClientesNuevos(input,p);
            rjrcn.execute();
        }
        else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error " + respuesta + " al actualizar. Clientes Nuevos", Toast.LENGTH_SHORT).show();
            Log.e("ERROR", "Error al actualizar Cliente nuevos " + respuesta);
        }

    }
}
