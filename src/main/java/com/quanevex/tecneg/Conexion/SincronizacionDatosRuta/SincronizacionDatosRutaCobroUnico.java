/*
 * Uploads a single cobro from an Activity and reports the result to the user, without chaining to
 * further uploads. doInBackground runs conexionHttpClient, which stores the status in respuesta
 * and the response text in msg_string. onPostExecute then marks the record sent or not sent,
 * writes a status text into CobrosDB and shows a toast for every outcome, including success.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.ToolHelpers.ErrorPrinter;
import com.quanevex.tecneg.bd.CobrosDB;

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
import org.json.JSONObject;

public class SincronizacionDatosRutaCobroUnico extends AsyncTask<String, Integer, Long> {

    private String URI;
    private int respuesta;
    private String JSONCobranza;
    private Activity actvty;
    private ActualizaCobranzaEnviada actualizaCobranzaEnviada;
    private int idCobro;
    private InputStream input;
    private CobrosDB tablaCobros;
    private String msg_string;

    public SincronizacionDatosRutaCobroUnico(String URI, Activity actvty, String JSONCobranza, int idCobro) {
        this.actvty = actvty;
        this.URI = URI;
        // 404 doubles as "no response": if execute or reading the body throws, this value is what
        // onPostExecute sees.
        respuesta = 404; // inicio de respuesta.
        this.JSONCobranza = JSONCobranza;
        this.idCobro = idCobro;

        actualizaCobranzaEnviada = new ActualizaCobranzaEnviada(actvty);
        tablaCobros = new CobrosDB(actvty);

        Log.i("JSON Cobro", JSONCobranza);
    }

    @Override
    protected Long doInBackground(String... arg0) {
        try {
            conexionHttpClient();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("Runtime", e.getMessage());
        }
        return null;
    }

    /**
     * The body is read before the status line here, so an IOException while reading the body
     * leaves respuesta at 404 and the outcome is reported as a connection error.
     */
    public void conexionHttpClient() {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // Connection timeout of 3500 ms: if no connection is made in that time, execute throws
            // an IOException, which is caught below, and respuesta stays 404.
            httpclient.getParams().setParameter("http.connection.timeout", 3500);
            HttpPost httppost = new HttpPost(URI);
            httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
            StringEntity se = new StringEntity(JSONCobranza, "UTF-8");
            se.setContentType("application/json");
            httppost.setEntity(se);

            HttpResponse httpresponse = httpclient.execute(httppost);

            HttpEntity resEntity = httpresponse.getEntity();

            if (resEntity != null) {
                input = resEntity.getContent();

                msg_string = ErrorPrinter.stirngOfHttpEntityResponse(input);
            }
            respuesta = httpresponse.getStatusLine().getStatusCode();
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
            // The stream is closed only if a body was opened. A failure to close is printed, and
            // the connection manager is still shut down afterwards.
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

    /**
     * 404 and 401 store a reason without touching the sent flag. 406, 400, 422, 500 and unlisted
     * codes mark the cobro not sent and store a reason. 409 and 201 mark it sent. For example, a
     * 409 answer sets the sent flag and only warns that the cobro is a duplicate.
     */
    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (respuesta == 404) {
            tablaCobros.updateDetalleEstado(idCobro, "Error en la conexión");
            Toast.makeText(actvty, "Error de conexión. Cobros", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 401) {
            tablaCobros.updateDetalleEstado(idCobro, "Vendedor no registrado");
            Toast.makeText(actvty, "El vendedor no esta registrado. Cobros", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 406) {
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Cobro vacío");
            Toast.makeText(actvty, "Error, El cobro es nulo", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 400) {
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Cobro malformado");
            Toast.makeText(actvty, "Error, El cobro esta malformado", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 422) {
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            if (msg_string == null) {
                tablaCobros.updateDetalleEstado(idCobro, "Error no controlado");
            } else {
                tablaCobros.updateDetalleEstado(idCobro, "" + converMensajeEstado(msg_string));
            }
            Toast.makeText(actvty, "Error, El cobro es incongruente", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 500) {
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Error en el servidor");
            Toast.makeText(actvty, "Error en el servidor. Cobros", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 409) {
            actualizaCobranzaEnviada.actualizaCobroSiEnviado(idCobro);
            Toast.makeText(actvty, "Advertencia, El cobro esta duplicado", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 201) {
            actualizaCobranzaEnviada.actualizaCobroSiEnviado(idCobro);
            Toast.makeText(actvty, "Cobro sincronizado correctamente.", Toast.LENGTH_SHORT).show();
        } else {
            actualizaCobranzaEnviada.actualizaCobroNoEnviado(idCobro);
            tablaCobros.updateDetalleEstado(idCobro, "Error no controlado");
            Toast.makeText(actvty, "Error " + respuesta + " al actualizar. Cobros", Toast.LENGTH_SHORT).show();
            Log.e("ERROR", "Error al actualizar cobros " + respuesta);
        }
    }

    /**
     * Returns the "mensaje" string of a JSON object body. Malformed JSON, a non-object body or a
     * missing key all fall into the Throwable catch and return "Error no controlado", so the
     * status column always gets text.
     */
    protected String converMensajeEstado(String msg) {
        String respuesta;
        try {
            JSONObject json = new JSONObject(msg);
            respuesta = json.getString("mensaje");
        } catch (Throwable tx) {
            Log.e("ERROR", "Could not parse malformed JSON");
            respuesta = "Error no controlado";
        }
        return respuesta;
    }
}
