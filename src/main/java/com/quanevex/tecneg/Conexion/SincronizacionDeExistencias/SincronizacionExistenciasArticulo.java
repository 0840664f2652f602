/*
 * Runs an HTTP GET on a background thread for one article's stock and, back on the UI thread,
 * reports the outcome through a Toast chosen by status code. conexionHTTP stores the status in
 * respuesta and the response stream in input, and onPostExecute reads both, so it relies on
 * doInBackground having finished first. On 200 the connection is left open, and the stream goes to
 * ReadJSONExistenciasArticulo for parsing together with the article id and whichever screen owns
 * the task.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDeExistencias;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.ReadJSONExistenciasArticulo;
import com.quanevex.tecneg.ventasruta.Articulos.Articulos;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeArticulo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Fetches one article's stock with a GET and, on 200, hands the open response stream to
 * ReadJSONExistenciasArticulo. Exactly one of capturando or listaArticulos is non-null, depending on
 * the constructor used, and every Toast picks its activity from that one.
 */
public class SincronizacionExistenciasArticulo extends AsyncTask<String, Integer, Long> {

    private String URI;
    /**
     * Starts at 404 in both constructors, so any failure before a status code is read is reported
     * as a connection error; 401 may also be set from the IOException message.
     */
    private int respuesta;
    /**
     * Body of a 200 reply, kept open for ReadJSONExistenciasArticulo to read after this task ends.
     */
    private InputStream input;
    private Articulos listaArticulos;
    private CapturaDeArticulo capturando;
    private int idArticulo;

    public SincronizacionExistenciasArticulo (String uri, CapturaDeArticulo capturando, int idArt){
        this.URI = uri;
        this.respuesta = 404;
        this.capturando = capturando;
        listaArticulos = null;
        this.idArticulo = idArt;
    }

    public SincronizacionExistenciasArticulo (String uri, Articulos ar, int idArt){
        this.URI = uri;
        this.respuesta = 404;
        this.listaArticulos = ar;
        this.capturando = null;
        this.idArticulo = idArt;
    }

    /**
     * Ignores params and always returns null; results travel through respuesta and input instead.
     */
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

    public void conexionHTTP ()
    {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(URI);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept","application/json");
            urlConnection.setRequestProperty("Connection","close");
            if(urlConnection.getResponseCode() !=0) {
                // The status is stored before getInputStream is called. When that call throws for
                // an error reply such as 500, the IOException handler leaves respuesta at the real
                // code.
                this.respuesta = urlConnection.getResponseCode();
                this.input = urlConnection.getInputStream();
            }
        } catch (ProtocolException pe){
            Log.e("ProtocolException", pe.toString());
            pe.printStackTrace();
        } catch (MalformedURLException me){
            Log.e("URL INCORRECTA", me.toString());
            me.printStackTrace();
        } catch (SocketTimeoutException se){
            Log.e("Timeout exedido", se.toString());
            se.printStackTrace();
        } catch (RuntimeException re){
            Log.e("Runtime","conexionHTTP"+re.getMessage());
            re.printStackTrace();
        } catch (IOException ioe){
            Log.e("IO Exception", ioe.toString());
            ioe.printStackTrace();
            // A 401 without authentication challenge surfaces as this IOException
            if("No authentication challenges found".equals(ioe.getMessage()))
                this.respuesta = 401;
        } finally {
            // A 200 connection stays open because its stream is read later by the parser started
            // in onPostExecute; every other outcome disconnects here.
            if(urlConnection != null && this.respuesta != 200)
                urlConnection.disconnect();
        }
    }
    @Override
    protected void onProgressUpdate(Integer... values) {}


    @Override
    protected void onPreExecute()
    {
        if(this.capturando != null)
            Toast.makeText(this.capturando.getActivity(), "Obteniendo información", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this.listaArticulos.getActivity(), "Obteniendo información", Toast.LENGTH_SHORT).show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        // Codes 404, 401 and 500 get fixed messages and 200 starts parsing. Any other code is
        // shown and logged with its number, so a 403 reply reads "Error 403 al actualizar".
        if(this.respuesta == 404) {
            if(this.capturando != null)
                Toast.makeText(this.capturando.getActivity(), "Error de conexión. Existecias de artículo", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this.listaArticulos.getActivity(), "Error de conexión. Existecias de artículo", Toast.LENGTH_SHORT).show();
        }
        else if(this.respuesta == 401) {
            if(this.capturando != null)
                Toast.makeText(this.capturando.getActivity(), "El vendedor no esta registrado. Existecias de artículo" , Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this.listaArticulos.getActivity(), "El vendedor no esta registrado. Existecias de artículo" , Toast.LENGTH_SHORT).show();
        }
        else if(this.respuesta == 500) {
            if(this.capturando != null)
                Toast.makeText(this.capturando.getActivity(), "Error en el servidor. Existecias de artículo", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this.listaArticulos.getActivity(), "Error en el servidor. Existecias de artículo", Toast.LENGTH_SHORT).show();
        }
        else if(this.respuesta == 200) {
            if(this.capturando != null) {
                // Both fields are passed, one of them null, so the parser can tell which screen to
                // update; the success toast is shown right after execute is called, without
                // waiting for parsing.
                ReadJSONExistenciasArticulo rjc = new ReadJSONExistenciasArticulo(this.capturando,this.listaArticulos, this.idArticulo, this.input);
                rjc.execute();
                Toast.makeText(this.capturando.getActivity(), "Se actualizaron las Existencias del artículo" , Toast.LENGTH_SHORT).show();
            }
            else {
                ReadJSONExistenciasArticulo rjc = new ReadJSONExistenciasArticulo(this.capturando,this.listaArticulos, this.idArticulo, this.input);
                rjc.execute();
                Toast.makeText(this.listaArticulos.getActivity(), "Se actualizaron las Existencias del artículo" , Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if(this.capturando != null)
                Toast.makeText(this.capturando.getActivity(), "Error " + this.respuesta +  " al actualizar. Existecias de artículo", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this.listaArticulos.getActivity(), "Error " + this.respuesta +  " al actualizar. Existecias de artículo", Toast.LENGTH_SHORT).show();
            Log.e("ERROR","Error al actualizar Existecias de artículo " + this.respuesta);
        }
    }
}
