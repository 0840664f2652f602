/*
 * Validates this device with the server at startup. creaJSON builds a JSON body from the device
 * code, fixed application fields and the client name. conexionHTTP POSTs it in the background and
 * keeps the status and the body stream. onPostExecute then either shows a toast for an error
 * status or parses a 200 reply and passes the result to InicioSesion.setValidacion.
 */
package com.quanevex.tecneg.Conexion.Configuracion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.JSON.Lectura.ReadJSONValidacion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 Funcion:
Clase que realiza la validacion, cuando se inicia el sistema.
*/

public class Validacion extends AsyncTask<String, Integer,Long> {
    private int respuesta;
    private String URL;
    private String jsonValida;
    private InputStream input;
    private InicioSesion inicioSesion;
    private String MAC,nombreCliente;


    public Validacion(String url, String mac, InicioSesion is, String nombreC){
        URL = url;
        MAC = mac;
        // Default that is reported when the request fails before any status is read.
        respuesta = 404;
        inicioSesion = is;
        nombreCliente = nombreC;
    }

    /**
     * For a client named Foo"Bar the cliente value becomes Foo\"Bar. A null name is written as the
     * text null inside the quotes, because concatenating a null reference yields "null".
     */
    private void creaJSON(){
        // Escapa comillas y diagonales invertidas para no romper el JSON
        String cliente = nombreCliente == null ? null : nombreCliente.replace("\\", "\\\\").replace("\"", "\\\"");
        jsonValida = "{\"id\":\""+ MAC +"\",\"serie\":\"RUTA\",\"aplicacion\":\"TecNeg Ruta\",\"version\":\"2017\",\"cliente\":\""+ cliente +"\",\"descripcion\":\"Descripcion\"}";
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            conexionHTTP();
        } catch (RuntimeException e){
            Log.e("Runtime",e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public void conexionHTTP() {
        // The body is rebuilt on each call, just before it is sent.
        creaJSON();
        try {

            URL url =  new URL(URL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty ("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty ("Connection", "close");
            urlConnection.setDoOutput(true);
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonValida.getBytes("UTF-8"));
            os.flush();
            os.close();

            if(urlConnection.getResponseCode()!= 0){
                // Stored before getInputStream, which throws an IOException for error statuses
                // such as 400 or 500. The handler below only logs that exception, so the status
                // still reaches onPostExecute.
                respuesta = urlConnection.getResponseCode();
                input = urlConnection.getInputStream();
            }

        } catch (ProtocolException e){
            Log.e("ProtocolException",e.toString());
            e.printStackTrace();
        } catch (MalformedURLException e) {
            Log.e("URL INCORRECTA",e.toString());
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Log.e("Timeout exedido",e.toString());
            e.printStackTrace();
        } catch (RuntimeException e){
            Log.e("Runtime","conexionHTTP"+e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IO Exception",e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if(respuesta == 404) {
            Toast.makeText(inicioSesion, "Error de conexión. Validación", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 400) {
            Toast.makeText(inicioSesion, "Error. Validación malformada", Toast.LENGTH_SHORT).show();
        } else if(respuesta == 406) {
            Toast.makeText(inicioSesion, "Error content. Validación", Toast.LENGTH_SHORT).show();
        } else if(respuesta == 500) {
            Toast.makeText(inicioSesion, "Error en el servidor. Validación", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 200){
            // If reading fails, r stays null and setValidacion still receives null, so it must
            // cope with that case.
            Object[] r = null;
            try {
                r = ReadJSONValidacion.readValidacion(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            inicioSesion.setValidacion(r);
        } else {
            // Any other status lands here, such as 401, or -1 for a reply that is not valid HTTP.
            Toast.makeText(inicioSesion, "Error al hacer la Validación", Toast.LENGTH_SHORT).show();
        }
    }
}
