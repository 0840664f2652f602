/*
 * Sends one order, already turned into JSON, to the given URI as a POST on a background thread.
 * Then, on the UI thread, it turns the HTTP status into a local order state, a toast and, for some
 * failures, an entry in the app-wide damaged-orders list. conexionHttpClient leaves the response
 * body in msg_string and the status in respuesta. onPostExecute only reads those fields, so it
 * relies on AsyncTask running it after doInBackground. Because respuesta starts at 404, a request
 * that fails before a status is read lands in the connection-error branch.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Clase para la insercion de los datos de VISITAS A RUTA.
 * Codigo de respuestas HTTP:
 *      * 201 Actualización correcta.
 *      * 409 Pedido repetido
 */
public class SincronizacionDatosRutaPedidoUnico extends AsyncTask<String, Integer, Long> {
    /**
     * Kept as a field so the finally block can close it; it stays null when the response has no
     * body or the request fails first.
     */
    private InputStream input;
    /**
     * msg_string holds the response body text, or null if none was read; pluralDoc is the word
     * appended to most toasts, singular here.
     */
    private String JSONPedidos,URI, msg_string, pluralDoc;
    private Activity actvty;
    private int respuesta, idPedido;
    private PedidosBD tablaPedidos;
    private ActualizaPedidosEnviados actualizaPedidoEnviado;

    /**
     * Builds both database helpers from the activity, which is also the context for every toast;
     * the JSON is logged as given.
     */
    public SincronizacionDatosRutaPedidoUnico(String URI, Activity act, String JSONPedidos, int idPedido) {
        this.actvty = act;
        this.URI = URI;
        // A request that throws before the status line is read leaves this value, including an
        // IOException while reading the body after the server had already answered.
        this.respuesta = 404;
        this.JSONPedidos = JSONPedidos;
        this.idPedido = idPedido;
        tablaPedidos = new PedidosBD(act);
        actualizaPedidoEnviado = new ActualizaPedidosEnviados(actvty);
        pluralDoc = "Documento";
        Log.i("JSON Pedido",JSONPedidos);
    }

    @Override
    protected Long doInBackground(String... params) {
        // Nothing is returned, so onPostExecute gets null and works only from the fields this call
        // sets.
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
        HttpClient httpclient = new DefaultHttpClient();/* Tiempo de conexion maximo de 3.5 segundos*/
        try {
            // The 3500 ms limit applies only to opening the connection; no socket read timeout is
            // set here.
            HttpParams httpParams = httpclient.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3500);
            HttpPost httppost = new HttpPost(URI);
            httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
            StringEntity se;
            // The body is encoded as UTF-8 to match the charset in the header; this constructor is
            // where UnsupportedEncodingException can come from.
            se = new StringEntity(JSONPedidos, HTTP.UTF_8);
            se.setContentType("application/json");
            httppost.setEntity(se);
            HttpResponse httpresponse = httpclient.execute(httppost);
            HttpEntity resEntity = httpresponse.getEntity();
            if (resEntity != null) {
                input = resEntity.getContent();
                msg_string = ErrorPrinter.stirngOfHttpEntityResponse(input);
            }
            // Assigned last, after the body was read; reaching this line is the only way respuesta
            // leaves its default.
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
            // Runs on success and after every caught failure: the stream is closed, then the
            // connection manager is shut down, since this client is created for a single call.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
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
        // Here and for 401 and 412 only the detail text is changed; the order's sent flag is not
        // touched.
        if (respuesta == 404){
            tablaPedidos.updateDetalleEstado(idPedido, "Error en la conexión");
            Toast.makeText(actvty, "Error de conexión. " + pluralDoc, Toast.LENGTH_SHORT).show();
        } else if (respuesta == 401) {
            tablaPedidos.updateDetalleEstado(idPedido, "Vendedor no registrado");
            Toast.makeText(actvty, "El vendedor no esta registrado. " + pluralDoc, Toast.LENGTH_SHORT).show();
        } else if (respuesta == 406) {//Error pedido nulo
            // For 406, 400, 422, 500 and unlisted codes the order is marked as not sent before its
            // detail text is set.
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Documento vacío");
            Toast.makeText(actvty, "Error, "+pluralDoc+" es nulo", Toast.LENGTH_SHORT).show();
            // The damaged-orders entry is the order's folio, looked up by id, followed by the kind
            // of fault.
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido nulo");
        } else if (respuesta == 400) {//Error pedido malformado
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Documento malformado");
            Toast.makeText(actvty, "Error, "+pluralDoc+" malformado", Toast.LENGTH_SHORT).show();
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido malformado");
        } else if (respuesta== 412) {
            tablaPedidos.updateDetalleEstado(idPedido, "La caja esta cerrada");
            Toast.makeText(actvty, "No se puede sincronizar. La caja se encuentra cerrada", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 422) {//Faltan campos para pedidos
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            // With a body, the detail text is the server's own message as extracted by
            // converMensajeEstado; without one, the generic text is used.
            if(msg_string == null)
                tablaPedidos.updateDetalleEstado(idPedido, "Error no controlado");
            else
                tablaPedidos.updateDetalleEstado(idPedido, ""+converMensajeEstado(msg_string));

            Toast.makeText(actvty, "Error, "+pluralDoc+" es incongrunte", Toast.LENGTH_SHORT).show();
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido incongrunte");
        } else if (respuesta == 500) {//Error en el servidor
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Error en el servidor");
            Toast.makeText(actvty, "Error en el servidor. " + pluralDoc, Toast.LENGTH_SHORT).show();
        } else if (respuesta == 409) {//Error pedido repetido
            // A duplicate means the server already holds the order, so it is marked as sent, but
            // it is still added to the damaged-orders list.
            actualizaPedidoEnviado.actualizaPedidoSiEnviado(idPedido);
            Toast.makeText(actvty, "Advertencia, "+pluralDoc+" duplicado", Toast.LENGTH_SHORT).show();
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido repetido");
        } else if (respuesta == 201) {
            // Success marks the order as sent and leaves its detail text unchanged.
            actualizaPedidoEnviado.actualizaPedidoSiEnviado(idPedido);
            Toast.makeText(actvty, "Documento sincronizado correctamente.", Toast.LENGTH_SHORT).show();
        } else {
            // Any other status, for example 403, is treated as an uncontrolled error, and the
            // status, URI and body go to the logs.
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Error no controlado");
            Toast.makeText(actvty, "Error " + respuesta + " al actualizar. " + pluralDoc, Toast.LENGTH_SHORT).show();
            Log.e("ERROR", "Error al actualizar pedidos " + respuesta + " package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaVisitas::onPostExecute()");
            System.out.println("uri:" + URI);
            System.out.println(msg_string);
        }
        System.out.println("respuesta final obtenida: "+respuesta);
        System.out.println("Mensaje final obtenido: "+msg_string);
    }

    /**
     * Returns the "mensaje" field of a JSON body, e.g. {"mensaje":"Falta cliente"} gives "Falta
     * cliente". If the text is not a JSON object or lacks that key, the catch returns "Error no
     * controlado" instead of throwing.
     */
    protected String converMensajeEstado(String str){
        /*JSON Obtener el estado del mensaje error*/
        String msg;
        try {
            JSONObject obj = new JSONObject(str);
            msg = obj.getString("mensaje");
        } catch (Throwable t) {
            Log.e("ERROR", "Could not parse malformed JSON");
            msg = "Error no controlado";
        }
        return msg;
    }
}
