/*
 * Fetches one page of alternate article keys for the current seller, stores the new key–article
 * pairs locally, and decides on the UI thread whether to chain another task. doInBackground runs
 * procesoDescargaClaves, which records the HTTP status in respuesta and the server's faltantes
 * flag. onPostExecute reads both fields after the background work ends, so these fields carry the
 * result between the two threads. The page number is read and stored through the VentasDataSource
 * held in tablaConf, which is created in the background step and reused in onPostExecute.
 */
package com.quanevex.tecneg.Conexion.SincronizacionClavesAlternas;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.ToolHelpers.helpers.InputStreamToString;
import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.ClavesAlternasArticulosDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads alternate article keys one page per task. While the server reports faltantes == 1,
 * onPostExecute starts a new task for the next page. The shared ProgressDialog is dismissed when
 * the final page succeeds or when a page fails.
 */
public class AsyncTaskClavesAlternas extends AsyncTask<String, Integer, Long> {
    /**
     * HTTP status of the page. It starts at 404, so a request that throws before any status is
     * read is reported as a failure.
     */
    private int respuesta;
    private Context mContext;
    private String url;
    private InputStream input;
    /**
     * Server flag read from the JSON. Only the value 1 makes onPostExecute start another page.
     */
    private int faltantes;
    private ProgressDialog progressDialog;
    /**
     * Created in procesoDescargaClaves and used again in onPostExecute. It is always set whenever
     * respuesta is 200, because the status is read only after this assignment.
     */
    private VentasDataSource tablaConf;
    public AsyncTaskClavesAlternas(Context mContext, String url, ProgressDialog progressDialog) {
        this.mContext = mContext;
        this.url = url;
        this.progressDialog = progressDialog;
        respuesta = 404;
    }

    @Override
    protected Long doInBackground(String... param1) {
        procesoDescargaClaves();
        return null;
    }

    /**
     * Builds the page URL from the stored index, runs a blocking GET with Apache HttpClient, and
     * on 200 parses the body and inserts keys. Every listed failure is caught here, so
     * doInBackground returns normally.
     */
    private void procesoDescargaClaves(){
        try {
            tablaConf = new VentasDataSource(UILApplication.getAppContext());
            int paginacion = tablaConf.getIndiceClavesAlternas();
            // For example, with base url B, seller id 7 and stored index 3, the request goes to
            // B/vendedor/7/articulos/claves_extras/3.
            URI _url = new URI(url + "/vendedor/" + VentasDataSource.getID() + "/articulos/claves_extras/" + paginacion);

            System.out.println(_url);
            Log.i("Alternas", "Páginacion número:" + paginacion );
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(_url);
            httpget.setHeader("Accept", "application/json");

            HttpResponse httpresponse = httpclient.execute(httpget);
            HttpEntity resEntity = httpresponse.getEntity();

            // When the response has no entity, input stays null on a fresh task.
            if (resEntity != null) {
                input = resEntity.getContent();
            }

            respuesta = httpresponse.getStatusLine().getStatusCode();

            // El aviso de error se muestra en onPostExecute, en el hilo de la interfaz
            if (respuesta == 200) {
                try {
                    String response = InputStreamToString.getStringFromInputStream(input);
                    JSONObject json = new JSONObject(response);
                    JSONArray claves = json.getJSONArray("claves");
                    // If getInt throws, the catch below marks the page as failed and onPostExecute
                    // shows the error.
                    faltantes = 0;
                    faltantes = json.getInt("faltantes");

                    ArticulosBD tabla = new ArticulosBD(UILApplication.getAppContext());
                    ClavesAlternasArticulosDB tabla_claves = new ClavesAlternasArticulosDB(UILApplication.getAppContext());
                    // A pair is inserted only when existeArticulo is true and existeClaveArticulo
                    // is false for that exact article and key. Keys for articles not stored
                    // locally are dropped, and a repeated pair is skipped.
                    for (int i = 0; i < claves.length(); i++) {
                        JSONObject clave = claves.getJSONObject(i);
                        String claveS = clave.getString("clave_articulo");
                        int articuloId = clave.getInt("articulo_id");
                        if(tabla.existeArticulo(articuloId)) {
                            if(!tabla_claves.existeClaveArticulo(articuloId, claveS)) {
                                tabla_claves.insertarClaveAlterna(articuloId, claveS);
                            }
                        }
                    }

                    // Reached only after the whole page has been parsed and stored. A
                    // JSONException anywhere above skips this call, so a failed page does not
                    // update the stored index.
                    tablaConf.updateIndiceClavesAlternas();
                } catch (JSONException e) {
                    respuesta = 404;
                    e.printStackTrace();
                }
            } else if (input != null) {
                input.close();
            }

        } catch (ClientProtocolException e) {
            Log.e("Protocolo de cliente", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            respuesta = 404;
            Log.e("IO Exception", e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e("test", e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Long ln) {
        super.onPostExecute(ln);
        if (respuesta == 200) {
            // An AsyncTask instance can be executed only once, so each further page needs a fresh
            // task from runPaginacion. The dialog stays open across the whole chain.
            if(faltantes == 1) {
                Log.i("Alternas", "Aún faltan, se inicia otra descarga de 500");
                runPaginacion();
            } else {
                // Called only on the final page, after every earlier page has already gone through
                // updateIndiceClavesAlternas.
                tablaConf.lessIndiceClavesAlternas();
                Log.i("Alternas", "Se termina de descargar claves alternas");
                progressDialog.dismiss();
            }
        } else {
            progressDialog.dismiss();
            Toast.makeText(mContext, "Error al descargar claves alternas", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the same context, base url and dialog on to the next task. That task reads its page
     * index from storage again.
     */
    private void runPaginacion () {
        AsyncTaskClavesAlternas asyncTaskClavesAlternas = new AsyncTaskClavesAlternas(mContext, url, progressDialog);
        asyncTaskClavesAlternas.execute();
    }
}
