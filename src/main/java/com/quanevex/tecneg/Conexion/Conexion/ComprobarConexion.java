/*
 * Probes the server with a GET on a background thread. If the server answers 200, it starts the
 * background upload of new clients through SincronizacionBack, using the seller-specific URL. A
 * ConnectException is logged as the server being unreachable, which is read as the device not
 * being on the same network. Other failures are only printed.
 */
package com.quanevex.tecneg.Conexion.Conexion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.bd.VentasDataSource;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ComprobarConexion extends AsyncTask<String, Integer, Long> {
    private String URI;
    private int respuesta;
    private Context mContext;
    private SincronizacionBack sincronizacionBack;

    public ComprobarConexion(String URI) {
        this.URI = URI;
        respuesta = 404;
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            checkConexion(URI);
        }catch (RuntimeException e){
            e.printStackTrace();
        } catch (ConnectException e){
            Log.i("RESPUESTA DEL SERVER", "Fu\u00e9 inaccesible, por lo que se interpreta como que no est\u00e1 en la misma red");

        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The disconnect in finally releases the connection even if getResponseCode throws. The
     * exception still propagates to doInBackground, and code is read only after a successful try.
     */
    private void checkConexion(String uri) throws IOException {
        URL u = new URL(uri);
        HttpURLConnection huc =  (HttpURLConnection)  u.openConnection();
        int code;
        try {
            huc.setRequestMethod("GET");
            huc.connect();
            code = huc.getResponseCode();
        } finally {
            huc.disconnect();
        }
        Log.i("RESPUESTA DEL SERVER", "C\u00f3digo: " + code);
        if (code == 200){
            String URICN = uri + "/vendedor/" + VentasDataSource.getID();
            // mContext is null unless setmContext was called before execute, and that value is
            // passed on unchanged.
            sincronizacionBack = new SincronizacionBack(mContext, URICN);
            sincronizacionBack.sincronizacionClientesNuevos();
        }
    }

    /**
     * Must be called before execute so that checkConexion can give SincronizacionBack a context.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long Result){
        super.onPostExecute(Result);
        if(respuesta == 404){
        }
        else if(respuesta == 401){
        }else if(respuesta == 412){
        }else if(respuesta == 204){
        }else if( respuesta == 200){
        }
        else if( respuesta == 500){
        }else {
        }
    }

}
