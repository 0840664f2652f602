/*
 * Sends one order as a JSON POST to the base URL's "/visitas/documentos" path, with no UI.
 * Afterwards it may hand control to a SincronizacionBack built on the same base URL.
 * conexionHttpClient stores the body in msg_string and the status in respuesta. onPostExecute
 * reads them to mark the order sent or not sent and to add damaged orders to the app-wide list.
 * Only 406, 400, 422, 409 and 201 call sincronizacionBack.sincronizacionPedidos(); 404, 401 and
 * every other status make no follow-up call.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.Conexion.SincronizacionBack;
import com.quanevex.tecneg.ToolHelpers.ErrorPrinter;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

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
import org.apache.http.protocol.HTTP;

/**
 * Clase para la insercion de los datos de VISITAS A RUTA.
 * Codigo de respuestas HTTP:
 *      * 201 Actualización correcta.
 *      * 409 Pedido repetido
 */
public class SincronizacionDatosRutaPedidosBack extends AsyncTask<String, Integer, Long> {
    private InputStream input;
    /**
     * URL is the base address and URI the endpoint built from it; msg_string is the response body
     * or null.
     */
    private String JSONPedidos,URI, msg_string, URL;
    private Context mContext;
    private int respuesta, idPedido;
    private SincronizacionBack sincronizacionBack;
    /**
     * Used here only to look up folios for the damaged-orders list; this class never updates order
     * detail texts.
     */
    PedidosBD tablaPedidos;

    public SincronizacionDatosRutaPedidosBack(String URL, Context mContext,
                                              String JSONPedidos, int idPedido) {
        this.URL = URL;
        // The path is appended as-is, so a URL of "base" posts to "base/visitas/documentos", and a
        // base ending in a slash gives a double slash.
        URI = this.URL + "/visitas/documentos";
        // 404 stays if the request throws before the status is read, which onPostExecute treats as
        // no connection.
        this.respuesta = 404;
        this.mContext = mContext;
        this.JSONPedidos = JSONPedidos;
        this.idPedido = idPedido;
        tablaPedidos = new PedidosBD(UILApplication.getAppContext());
        // Created up front with the same context and base URL, so the follow-up call can be made
        // from onPostExecute.
        sincronizacionBack = new SincronizacionBack(mContext, this.URL);
        Log.i("JSON Pedido",JSONPedidos);

    }

    @Override
    protected Long doInBackground(String... params) {
        try {conexionHttpClient();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("Runtime", e.getMessage());
        }
        return null;
    }
    /*
        Codigo para conexion por HTTPCLIENT
     */
    public void conexionHttpClient(){
        // No connection timeout is configured on this client.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(URI);
            httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
            StringEntity se;
            se = new StringEntity(JSONPedidos, HTTP.UTF_8);
            se.setContentType("application/json");
            httppost.setEntity(se);
            HttpResponse httpresponse = httpclient.execute(httppost);
            HttpEntity resEntity = httpresponse.getEntity();
            if (resEntity != null) {
                input = resEntity.getContent();
                msg_string = ErrorPrinter.stirngOfHttpEntityResponse(input);
            }
            // Assigned after the body is read, so an IOException while reading leaves the default
            // 404.
            respuesta = httpresponse.getStatusLine().getStatusCode();
            System.out.println("SincronizacionDatosRutaPedididos::conexionHttpClient");
        } catch (UnsupportedEncodingException e) {
            Log.e("UnsupportedEncoding",e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.e("Protocolo cliente",e.getMessage());
            e.printStackTrace();
        } catch (RuntimeException e){
            Log.e("Runtime", "conexionHttpClient: " +e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IO Exception",e.getMessage());
            e.printStackTrace();
        } finally {
            // The per-call client's connection manager is shut down on every path.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // No connection, an unregistered seller and any unlisted status, including 412 and 500,
        // leave the sent flag untouched and do not call sincronizacionBack.
        if (respuesta == 404){
            //Sin conexion: no se hace nada
        } else if (respuesta == 401) {
            //Vendedor no registrado: no se hace nada
        } else if (respuesta == 406) {//Error pedido nulo
            // ActualizaPedidosEnviados is built here with no context, a fresh one per branch;
            // rejected orders are marked not sent and listed as damaged before the follow-up call.
            ActualizaPedidosEnviados ape = new ActualizaPedidosEnviados();
            ape.actualizaPedidoNoEnviado(idPedido);
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido nulo");
            sincronizacionBack.sincronizacionPedidos();
        } else if (respuesta == 400) {//Error pedido malformado
            ActualizaPedidosEnviados ape = new ActualizaPedidosEnviados();
            ape.actualizaPedidoNoEnviado(idPedido);
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido malformado");
            sincronizacionBack.sincronizacionPedidos();
        } else if (respuesta == 422) {//Faltan campos para pedidos
            ActualizaPedidosEnviados ape = new ActualizaPedidosEnviados();
            ape.actualizaPedidoNoEnviado(idPedido);
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido incongrunte");
            sincronizacionBack.sincronizacionPedidos();
        } else if (respuesta == 409) {//Error pedido repetido
            // A duplicate counts as sent but is still listed as damaged.
            ActualizaPedidosEnviados ape = new ActualizaPedidosEnviados();
            ape.actualizaPedidoSiEnviado(idPedido);
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido repetido");
            sincronizacionBack.sincronizacionPedidos();
        } else if (respuesta == 201) {
            ActualizaPedidosEnviados ape = new ActualizaPedidosEnviados();
            ape.actualizaPedidoSiEnviado(idPedido);
            sincronizacionBack.sincronizacionPedidos();
        } else {
            // Diagnostics only: the status, URI and response body are logged, and nothing else
            // happens for this order.
            Log.e("ERROR", "Error al actualizar pedidos " + respuesta + " package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaVisitas::onPostExecute()");
            System.out.println("uri:" + URI);
            System.out.println(msg_string);
        }
        System.out.println("respuesta final obtenida: "+respuesta);
        System.out.println("Mensaje final obtenido: "+msg_string);
    }
}
