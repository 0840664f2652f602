/*
 * Sends one order as a JSON POST on behalf of a SincronizacionPrincipal and reports the outcome
 * through it. onPreExecute changes its title before the request, and doInBackground fills
 * msg_string and respuesta. onPostExecute then maps the status to the order's local state, a toast
 * and the damaged-orders list. The 404, 401 and 412 outcomes end with p.terminarBarra(); every
 * other outcome ends by calling p.sincronizacionPedidos(). respuesta starts at 404, so a request
 * that fails before a status is read counts as a connection error.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.ToolHelpers.ErrorPrinter;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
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
import org.json.JSONObject;

/**
 * Clase para la insercion de los datos de VISITAS A RUTA.
 * Codigo de respuestas HTTP:
 *      * 201 Actualización correcta.
 *      * 409 Pedido repetido
 */
public class SincronizacionDatosRutaPedidos extends AsyncTask<String, Integer, Long> {
    private InputStream input;
    /**
     * pluralDoc is plural here, so the title and the toasts say "Documentos"; msg_string is the
     * raw response body or null.
     */
    private String JSONPedidos,URI, msg_string, pluralDoc;
    private Inicio inicio;
    /**
     * Caller object: onPreExecute sets its title, and every onPostExecute branch calls either
     * terminarBarra() or sincronizacionPedidos() on it.
     */
    private SincronizacionPrincipal p;
    private int respuesta, idPedido;
    private PedidosBD tablaPedidos;
    private ActualizaPedidosEnviados actualizaPedidoEnviado;

    public SincronizacionDatosRutaPedidos(String URI, Inicio is, SincronizacionPrincipal p,
                                          String JSONPedidos, int idPedido) {
        this.URI = URI;
        this.respuesta = 404;
        this.inicio = is;
        this.JSONPedidos = JSONPedidos;
        this.p = p;
        this.idPedido = idPedido;
        // The table helper uses the application context, while ActualizaPedidosEnviados and the
        // toasts use the Inicio activity.
        tablaPedidos = new PedidosBD(UILApplication.getAppContext());
        actualizaPedidoEnviado = new ActualizaPedidosEnviados(inicio);
        pluralDoc = "Documentos";
        Log.i("JSON Pedido",JSONPedidos);
    }

    @Override
    protected Long doInBackground(String... params) {
        // Always returns null; the result travels through the fields, not the return value.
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
        // Unlike SincronizacionDatosRutaPedidoUnico, this client has no connection timeout set.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(URI);
            httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
            StringEntity se;
            // The UTF-8 body matches the header charset; this is where
            // UnsupportedEncodingException can arise.
            se = new StringEntity(JSONPedidos, HTTP.UTF_8);
            se.setContentType("application/json");
            httppost.setEntity(se);
            HttpResponse httpresponse = httpclient.execute(httppost);
            HttpEntity resEntity = httpresponse.getEntity();
            if (resEntity != null) {
                input = resEntity.getContent();
                msg_string = ErrorPrinter.stirngOfHttpEntityResponse(input);
            }
            // Set only after the body has been read, so a failure while reading the body leaves
            // respuesta at 404 even though the server answered.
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
            // Releases this one-off client's connections whether the call succeeded or failed.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the title is changed before the request
        // starts.
        p.cambiarTituloSincronizando("Enviando " + pluralDoc);
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // For 404, 401 and 412, p.terminarBarra() is called and the detail text set, but
        // p.sincronizacionPedidos() is not called and the sent flag is left as it was.
        if (respuesta == 404){
            //Desaparecer indicador de conexion
            p.terminarBarra();
            tablaPedidos.updateDetalleEstado(idPedido, "Error en la conexión");
            Toast.makeText(inicio, "Error de conexión. " + pluralDoc, Toast.LENGTH_SHORT).show();
        } else if (respuesta == 401) {
            p.terminarBarra();
            tablaPedidos.updateDetalleEstado(idPedido, "Vendedor no registrado");
            Toast.makeText(inicio, "El vendedor no esta registrado. " + pluralDoc, Toast.LENGTH_SHORT).show();
        } else if (respuesta == 406) {//Error pedido nulo
            // Rejected orders (406, 400, 422, 500 and unlisted codes) are marked not sent and
            // given a detail text, then control goes back through p.sincronizacionPedidos().
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Documento vacío");
            Toast.makeText(inicio, "Error,"+pluralDoc+" es nulo", Toast.LENGTH_SHORT).show();
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido nulo");
            p.sincronizacionPedidos();
        } else if (respuesta == 400) {//Error pedido malformado
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Documento malformado");
            Toast.makeText(inicio, "Error, "+pluralDoc+" malformado", Toast.LENGTH_SHORT).show();
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido malformado");
            p.sincronizacionPedidos();
        } else if (respuesta== 412) {
            p.terminarBarra();
            tablaPedidos.updateDetalleEstado(idPedido, "La caja esta cerrada");
            Toast.makeText(inicio, "No se puede sincronizar. La caja se encuentra cerrada", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 422) {//Faltan campos para pedidos
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            // The detail text is the server's "mensaje" when a body came back, or else the generic
            // uncontrolled-error text.
            if(msg_string == null)
                tablaPedidos.updateDetalleEstado(idPedido, "Error no controlado");
            else
                tablaPedidos.updateDetalleEstado(idPedido, ""+converMensajeEstado(msg_string));
            Toast.makeText(inicio, "Error, "+pluralDoc+" es incongrunte", Toast.LENGTH_SHORT).show();
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido incongrunte");
            p.sincronizacionPedidos();
        } else if (respuesta == 500) {//Error en el servidor
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Error en el servidor");
            Toast.makeText(inicio, "Error en el servidor. " + pluralDoc, Toast.LENGTH_SHORT).show();
            p.sincronizacionPedidos();
        } else if (respuesta == 409) {//Error pedido repetido
            // A duplicate is counted as sent, yet it is still added to the damaged-orders list
            // under its folio.
            actualizaPedidoEnviado.actualizaPedidoSiEnviado(idPedido);
            Toast.makeText(inicio, "Advertencia, "+pluralDoc+" duplicado", Toast.LENGTH_SHORT).show();
            UILApplication.getPedidosDañados().add(tablaPedidos.getFolioPedido(idPedido) + " Pedido repetido");
            p.sincronizacionPedidos();
        } else if (respuesta == 201) {
            // Success shows no toast and sets no detail text; it only marks the order sent and
            // calls back into p.
            actualizaPedidoEnviado.actualizaPedidoSiEnviado(idPedido);
            p.sincronizacionPedidos();
        } else {
            actualizaPedidoEnviado.actualizaPedidoNoEnviado(idPedido);
            tablaPedidos.updateDetalleEstado(idPedido, "Error no controlado");
            Toast.makeText(inicio, "Error " + respuesta + " al actualizar. " + pluralDoc, Toast.LENGTH_SHORT).show();
            // Control is handed back to p before the diagnostics below are logged.
            p.sincronizacionPedidos();
            Log.e("ERROR", "Error al actualizar pedidos " + respuesta + " package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaVisitas::onPostExecute()");
            System.out.println("uri:" + URI);
            System.out.println(msg_string);
        }
        System.out.println("respuesta final obtenida: "+respuesta);
        System.out.println("Mensaje final obtenido: "+msg_string);
    }

    /**
     * Parses the body as a JSON object and returns its "mensaje" string, e.g. {"mensaje":"Sin
     * precio"} gives "Sin precio". Any failure, including a missing key, yields "Error no
     * controlado".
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
