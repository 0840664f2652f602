/*
 * Sends the JSONVisitas body as a POST to URI on a background thread, then acts on the HTTP status
 * on the UI thread. A 201 or 409 marks the visit idVisita as sent and calls
 * p.sincronizacionVisitas() so the chain can go on. Any other status stops p's progress bar and
 * shows a toast on inicio. The status is kept in respuesta: conexionHttpClient writes it in the
 * background and onPostExecute reads it, so the outcome never comes from the task's Long result.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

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

public class SincronizacionDatosRutaVisitas extends AsyncTask<String, Integer, Long> {

    private String URI;
    private InputStream input;
    private Inicio inicio;
    private SincronizacionPrincipal p;
    private int respuesta;
    private String JSONVisitas;
    private int idVisita;
    private String msg_string;

    public SincronizacionDatosRutaVisitas(String URI, Inicio inicio, SincronizacionPrincipal p, String JSONVisitas, int idVisita) {
        this.URI = URI;
        // 404 is the default for "no answer": if execute throws before a status line is read,
        // onPostExecute takes the connection-error branch.
        this.respuesta = 404;
        this.inicio = inicio;
        this.p = p;
        this.JSONVisitas = JSONVisitas;
        this.idVisita = idVisita;
        Log.i("JSON Visita", JSONVisitas);
    }

    @Override
    protected Long doInBackground(String... arg0) {
        try {
            // A RuntimeException that escapes conexionHttpClient is logged here. The task still
            // returns null, which is harmless because onPostExecute only looks at respuesta.
            conexionHttpClient();
        }catch(RuntimeException e){
            Log.e("Runtime",e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking network call, so it is run from doInBackground. Calling it on the UI thread would
     * freeze it until the server answers.
     */
    public void conexionHttpClient() {
        HttpClient httpclient = new DefaultHttpClient();
        try{
            HttpPost httppost =  new HttpPost(URI);
            httppost.setHeader("Content-Type","application/json; charset=UTF-8");
            // With "UTF-8" as its charset, StringEntity encodes the JSON text as UTF-8 bytes,
            // which matches the charset named in the header above.
            StringEntity se = new StringEntity(JSONVisitas, "UTF-8");
            se.setContentType("application/json");
            httppost.setEntity(se);
            HttpResponse httpresponse = httpclient.execute(httppost);
            HttpEntity resEntity = httpresponse.getEntity();
            if(resEntity != null)
                input = resEntity.getContent();
            // The status is stored only after execute returns. Any exception thrown earlier leaves
            // respuesta at 404.
            respuesta = httpresponse.getStatusLine().getStatusCode();
            // Holds the response object's toString, which describes the response; it is not the
            // body text.
            msg_string = httpresponse.toString();
        }catch(UnsupportedEncodingException e){
            Log.e("UnsupportedEncoding",e.getMessage());
            e.printStackTrace();
        }catch(ClientProtocolException e){
            Log.e("Protocolo cliente",e.getMessage());
            e.printStackTrace();
        }catch(RuntimeException e){
            Log.e("Runtime","conexionHttpClient"+e.getMessage());
            e.printStackTrace();
        }catch(IOException e){
            Log.e("IO Exception",e.getMessage());
            e.printStackTrace();
        }finally{
            // Runs on success and on every caught exception, so the client's connections are
            // released on each path.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onPostExecute(Long result) {
        // onPostExecute runs on the UI thread after doInBackground, so the toasts and the
        // progress-bar calls on p can be made here.
        super.onPostExecute(result);
        //Comprobar errores
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio,"Error de conexión. Visitas", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio,"El vendedor no esta registrado. Visitas", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 406){
            p.terminarBarra();
            Toast.makeText(inicio,"Error, La visita es nula", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 400){
            p.terminarBarra();
            Toast.makeText(inicio,"Error, La visita esta malformada", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 422){
            p.terminarBarra();
            Toast.makeText(inicio,"Error, La visita es incongruente", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio,"Error en el servidor. Visitas", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 409){
            // A duplicate is treated as already on the server: the visit is marked as sent and
            // the chain continues with the remaining visits.
            ActualizaVisitasEnviadas ape = new ActualizaVisitasEnviadas();
            ape.actualizaVisitaEnviada(idVisita);
            p.sincronizacionVisitas();
            Toast.makeText(inicio,"Advertencia, La visita esta duplicada", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 201){
            // 201 Created: the visit is marked as sent locally before p.sincronizacionVisitas() is
            // called, so the local record is already updated when the next step starts.
            ActualizaVisitasEnviadas ape = new ActualizaVisitasEnviadas();
            ape.actualizaVisitaEnviada(idVisita);
            p.sincronizacionVisitas();
        }else{
            // Covers every status not listed above, including 200 and 403. For example, a 403 ends
            // the bar and shows "Error 403 al actualizar. Visitas".
            p.terminarBarra();
            Toast.makeText(inicio,"Error "+respuesta+" al actualizar. Visitas", Toast.LENGTH_SHORT).show();
            Log.e("ERROR","Error al actualizar visitas "+respuesta);
        }
    }
}
