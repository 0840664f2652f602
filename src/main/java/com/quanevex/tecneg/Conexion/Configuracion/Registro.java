/*
 * Sends the device's code as JSON in a POST to the registration endpoint on a background thread.
 * Then, on the UI thread, it turns the HTTP status into a toast or, on 200, parses the reply and
 * stores it. The two halves share state only through the respuesta and input fields, and AsyncTask
 * runs onPostExecute after doInBackground has finished writing them. A successful reply fills the
 * seller configuration, the ticket settings and a sync log entry, then hands control back to
 * InicioSesion to fetch the logo.
 */
package com.quanevex.tecneg.Conexion.Configuracion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.JSON.Lectura.IndexConfiguracion;
import com.quanevex.tecneg.JSON.Lectura.ReadJSON;
import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.VentasDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 Funcion:
Clase que realiza la peticion de registro del vendedor en el servidor y guarda la configuracion recibida.
*/

public class Registro extends AsyncTask<String, Integer,Long> {
    /**
     * Starts at 404, so a failure that never reaches a status, such as a bad URL, a timeout or
     * another I/O error, is reported as a connection error. Once a response arrives it holds the
     * real status.
     */
    private int respuesta;
    /**
     * Base server address; the request does not use it, but it is saved with the configuration on
     * success.
     */
    private String URL;
    /**
     * Full address of the registration endpoint that the POST is sent to.
     */
    private String URI;
    private String jsonCodigo;
    /**
     * Response body, opened only for a 200 and read later in onPostExecute.
     */
    private InputStream input;
    private InicioSesion inicioSesion;
    private String MAC, licencia;
    private ConfTicketDB tablaTicket;


    public Registro(String url, String uri, String mac, InicioSesion is, String lic){
        URL = url;
        URI = uri;
        MAC = mac;
        licencia = lic;
        respuesta = 404;
        inicioSesion = is;
        // Ticket settings table, built from the activity up front so it is ready when a 200 reply
        // is stored.
        tablaTicket = new ConfTicketDB(inicioSesion);
        // Request body built once; for a MAC of AB it is {"codigo":"AB"}.
        jsonCodigo = "{\"codigo\":\""+ MAC +"\"}";
    }

    @Override
    protected Long doInBackground(String... params) {
        // Results pass only through fields. The returned Long is always null and onPostExecute
        // does not use it.
        try {
            conexionHTTP();
        } catch (RuntimeException e){
            Log.e("Runtime",e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public void conexionHTTP() {

        try {
            URL url =  new URL(URI);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");

            // The body is declared as UTF-8 JSON to match the bytes written below, and the
            // connection is closed after this single exchange.
            urlConnection.setRequestProperty ("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty ("Connection", "close");

            // setDoOutput must come before getOutputStream. Closing the stream finishes the
            // request body before the status is read.
            urlConnection.setDoOutput(true);
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonCodigo.getBytes("UTF-8"));
            os.flush();
            os.close();

            // The status is stored first; the body is opened only for 200, and any other status
            // disconnects. The code stored is the one onPostExecute reports.
            if(urlConnection.getResponseCode()!= 0){
                // A second getResponseCode call returns the same status. A value of -1, for a
                // reply that is not valid HTTP, matches no branch in onPostExecute, so only
                // iniciado is cleared.
                respuesta = urlConnection.getResponseCode();
                if(respuesta == 200){
                    input = urlConnection.getInputStream();
                } else {
                    urlConnection.disconnect();
                }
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
            // Reached only for I/O errors other than the three IOException subclasses caught
            // above, so only these are checked for the 401 message.
            Log.e("IO Exception",e.toString());
            e.printStackTrace();
            // Este mensaje indica un 401 sin encabezado de autenticacion
            if("No authentication challenges found".equals(e.getMessage())){
                // Maps that error onto the unregistered-device toast instead of leaving the
                // default 404.
                respuesta = 401;
            }
        }
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Cleared before any branch, so it is reset on every outcome, including the error toasts
        // and the early return after a read failure.
        inicioSesion.iniciado = false;
        // Codes not listed in this chain, such as 403, show no toast at all.
        if(respuesta == 404) {
            Toast.makeText(inicioSesion, "Error de conexion o URL incorrecto. Registro Vendedor", Toast.LENGTH_SHORT).show();
        } else if(respuesta == 401) {
            Toast.makeText(inicioSesion, "Este dispositivo no esta dado de alta en el servidor", Toast.LENGTH_SHORT).show();
        } else if(respuesta == 406) {
            Toast.makeText(inicioSesion, "Error codigo nulo. Registro Vendedor", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 400) {
            Toast.makeText(inicioSesion, "Error codigo malformado. Registro Vendedor", Toast.LENGTH_SHORT).show();
        } else if(respuesta == 500) {
            Toast.makeText(inicioSesion, "Error en el servidor. Registro Vendedor", Toast.LENGTH_SHORT).show();
        } else if (respuesta == 200) {
            // A body that cannot be read ends the registration with a toast.
            Object[] r = null;
            try {
                r = ReadJSON.readRegistro(input);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(inicioSesion, "Error al leer la respuesta. Registro Vendedor", Toast.LENGTH_SHORT).show();
                return;
            }

            // Registration time in the device's default time zone, formatted as year/month/day
            // followed by 24-hour time with seconds.
            Calendar cal = new GregorianCalendar();
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String fechaS = df.format(cal.getTime());

            // Only folio_c has a fallback. The other integer and double fields below are parsed
            // without one, so each must arrive as a number.
            int folio_co = 0;
            try{
                folio_co = Integer.parseInt(r[IndexConfiguracion.folio_c].toString());
            } catch (NumberFormatException e){
                // Sin folio valido se conserva 0
            }

            // The argument order must match insertConfiguracion's parameters. The last five
            // arguments add the registration time, the device code, the base URL, a fixed "S" and
            // the license, none of which come from the reply.
            VentasDataSource.insertConfiguracion(
                    Integer.parseInt(r[IndexConfiguracion.vendedor_id].toString()),
                    r[IndexConfiguracion.nombre].toString(),
                    r[IndexConfiguracion.serie_p].toString(),
                    Integer.parseInt(r[IndexConfiguracion.folio_p].toString()),
                    r[IndexConfiguracion.tipo_doc_p].toString(),
                    r[IndexConfiguracion.serie_r].toString(),
                    Integer.parseInt(r[IndexConfiguracion.folio_r].toString()),
                    r[IndexConfiguracion.tipo_doc_r].toString(),
                    r[IndexConfiguracion.serie_o].toString(),
                    Integer.parseInt(r[IndexConfiguracion.folio_o].toString()),
                    r[IndexConfiguracion.tipo_doc_o].toString(),
                    r[IndexConfiguracion.serie_v].toString(),
                    Integer.parseInt(r[IndexConfiguracion.folio_v].toString()),
                    r[IndexConfiguracion.tipo_doc_v].toString(),
                    r[IndexConfiguracion.aut_cobros].toString(),
                    r[IndexConfiguracion.disp_venta_rapida].toString(),
                    Integer.parseInt(r[IndexConfiguracion.cliente_default_id].toString()),
                    r[IndexConfiguracion.serie_c].toString(),
                    folio_co,
                    r[IndexConfiguracion.saldo_venc].toString(),
                    Integer.parseInt(r[IndexConfiguracion.dias_gracia].toString()),
                    r[IndexConfiguracion.aut_nclientes].toString(),
                    Double.parseDouble(r[IndexConfiguracion.limite_credito].toString()),
                    r[IndexConfiguracion.localizacion].toString(),
                    r[IndexConfiguracion.modif_dsctos].toString(),
                    Double.parseDouble(r[IndexConfiguracion.max_dscto].toString()),
                    Integer.parseInt(r[IndexConfiguracion.id_precio_default].toString()),
                    r[IndexConfiguracion.unico_precio].toString(),
                    r[IndexConfiguracion.val_limite_credito].toString(),
                    r[IndexConfiguracion.existencia].toString(),
                    r[IndexConfiguracion.forzar_visita].toString(),
                    r[IndexConfiguracion.precio_manual].toString(),
                    r[IndexConfiguracion.empresa].toString(),
                    r[IndexConfiguracion.direccion].toString(),
                    r[IndexConfiguracion.telefono1].toString(),
                    r[IndexConfiguracion.telefono2].toString(),
                    fechaS,
                    MAC,
                    URL,
                    "S",
                    licencia);

            Log.e("JSON CONFIGURACION",Arrays.toString(r));

            // Ticket text, its maximum length and its title go to a separate table after the main
            // configuration is stored.
            tablaTicket.insertDatosTicket(r[IndexConfiguracion.ticket].toString(),Integer.parseInt(r[IndexConfiguracion.ticket_maxlong].toString()),r[IndexConfiguracion.titulo].toString());

            // Records the configuration step in the sync log with the result CORRECTO.
            LogSincronizacionBD.insertLogSincronizacion(1,"CONFIGURACION","S","S","CORRECTO");

            // The logo download starts only after a 200 reply has been fully stored.
            inicioSesion.guardarLogo();
        }
    }
}
