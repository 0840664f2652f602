/*
 * Sends the JSONVisitas body as a POST to the base URL plus "/visitas" and reacts to the status,
 * with no UI involved. Failures are only written to the log. On 201 or 409 the visit idVisita is
 * marked as sent, and a SincronizacionBack built from the same context and base URL is asked to
 * continue with sincronizacionVisitas(). respuesta starts at 404, is set by conexionHttpClient in
 * the background and is read by onPostExecute. Unlike the screen-bound variant, it consumes the
 * response entity once the status has been read.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SincronizacionDatosRutaVisitasBack extends AsyncTask<String, Integer, Long> {

    private String URL;
    private String URI;
    private InputStream input;
    private Context mContext;
    private int respuesta;
    private String JSONVisitas;
    private int idVisita;

    private SincronizacionBack sincronizacionBack;

    public SincronizacionDatosRutaVisitasBack(String URL, Context mContext, String JSONVisitas, int idVisita) {
        this.URL = URL;
        // Plain string concatenation: a base "B" gives "B/visitas". A base ending in "/" would
        // give "B//visitas".
        this.URI = this.URL + "/visitas";
        this.respuesta = 404;
        this.mContext = mContext;
        this.JSONVisitas = JSONVisitas;
        this.idVisita = idVisita;
        // Built here from the same context and base URL, so onPostExecute can continue the chain
        // without holding any screen.
        sincronizacionBack = new SincronizacionBack(mContext, this.URL);
        Log.i("JSON Visita", JSONVisitas);
    }

    @Override
    protected Long doInBackground(String... arg0) {
        try {
            // RuntimeExceptions are logged and swallowed. respuesta then keeps whatever value it
            // had, which is 404 if no status was read.
            conexionHttpClient();
        } catch (RuntimeException e) {
            Log.e("Runtime", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public void conexionHttpClient() {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(URI);
            httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
            StringEntity se = new StringEntity(JSONVisitas, "UTF-8");
            se.setContentType("application/json");
            httppost.setEntity(se);
            HttpResponse httpresponse = httpclient.execute(httppost);
            HttpEntity resEntity = httpresponse.getEntity();
            if (resEntity != null)
                input = resEntity.getContent();
            respuesta = httpresponse.getStatusLine().getStatusCode();
            // consumeContent reads the rest of the body and releases it before the connection
            // manager shuts down. After this, the stream held in input has already been read
            // through.
            if (resEntity != null)
                resEntity.consumeContent();
        } catch (UnsupportedEncodingException e) {
            Log.e("UnsupportedEncoding", e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.e("Protocolo cliente", e.getMessage());
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.e("Runtime", "conexionHttpClient" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IO Exception", e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on success and after every caught exception, so the connection manager is shut
            // down on all paths.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        //Comprobar errores
        if (respuesta == 404) {
            Log.e("404", "Error de conexión");
        } else if (respuesta == 401) {
            Log.e("401", "El vendedor no esta registrado. Visitas");
        } else if (respuesta == 406) {
            Log.e("406", "Error, La visita es nula");
        } else if (respuesta == 400) {
            Log.e("400", "Error, La visita esta malformada");
        } else if (respuesta == 422) {
            Log.e("422", "Error, La visita es incongruente");
        } else if (respuesta == 500) {
            Log.e("500", "Error en el servidor. Visitas");
        } else if (respuesta == 409) {
            // A duplicate counts as success: the visit is marked as sent and the chain goes on,
            // just as it does for 201.
            Log.e("409", "Advertencia, La visita esta duplicada");
            ActualizaVisitasEnviadas ape = new ActualizaVisitasEnviadas();
            ape.actualizaVisitaEnviada(idVisita);
            sincronizacionBack.sincronizacionVisitas();
        } else if (respuesta == 201) {
            ActualizaVisitasEnviadas ape = new ActualizaVisitasEnviadas();
            ape.actualizaVisitaEnviada(idVisita);
            sincronizacionBack.sincronizacionVisitas();
        } else {
            // Any other code, such as 200 or 403, is logged with its number and ends the chain.
            Log.e("ERROR", "Error al actualizar visitas " + respuesta);
        }
    }
}
