/*
 * Downloads the app configuration and stores it locally as the configuration step of the sync
 * chain driven by SincronizacionPrincipal. The GET runs on a background thread with
 * HttpURLConnection, and only the status and, on 200, the body stream are kept. onPostExecute runs
 * on the UI thread. It parses the stream with ReadJSONActualizar.readRegistro into an Object array
 * indexed by IndexConfiguracion, writes it with updateConfiguracion, logs the step and continues
 * with "ARTICULOS". 204 and unrecognised codes also continue; 404, 401, 500 and a read error end
 * the progress bar.
 */
package com.quanevex.tecneg.Conexion.Configuracion;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.Lectura.IndexConfiguracion;
import com.quanevex.tecneg.JSON.Lectura.ReadJSONActualizar;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Actualizacion extends AsyncTask<String, Integer, Long> {
    private String URI;
    private int respuesta;
    private InputStream input;
    private Inicio inicio;
    private SincronizacionPrincipal p;
    private VentasDataSource tablaConf;
    public Actualizacion(String URI, Inicio i, SincronizacionPrincipal p){
        this.URI=URI;
        // Starts at 404 so that a request failing before any status arrives is reported as a
        // connection error.
        respuesta = 404;
        this.inicio = i;
        // Built here with the application context and used only when a 200 body is written to the
        // configuration table.
        this.tablaConf = new VentasDataSource(UILApplication.getAppContext());
        this.p=p;
    }

    @Override
    protected Long doInBackground(String... params) {
        try{
        conexionHTTP();
        }
        catch (RuntimeException ex){
            Log.e("Runtime", ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }
    public  void conexionHTTP(){
        try{
            URL url= new URL(this.URI);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Asks the server to close the socket after replying, so the connection is not reused.
            urlConnection.setRequestProperty("Connection", "close");
            // The status is stored first and the body is opened only for 200; any other status
            // releases the connection. A server error still reaches onPostExecute as its real code.
            if(urlConnection.getResponseCode()!=0){
                // getResponseCode caches the status, so this second call returns the same value
                // without sending another request.
                this.respuesta=urlConnection.getResponseCode();
                if(this.respuesta == 200){
                    this.input = urlConnection.getInputStream();
                }else{
                    urlConnection.disconnect();
                }
            }
        }catch(ProtocolException e){
            Log.e("ProtocolException", e.toString());
            e.printStackTrace();
        }catch(MalformedURLException e){
            Log.e("URL INCORRECTA", e.toString());
            e.printStackTrace();
        }catch(SocketTimeoutException e){
            Log.e("Timeout exedido", e.toString());
            e.printStackTrace();
        }catch(RuntimeException e) {
            Log.e("Runtime", "conexionHTTP" + e.getMessage());
            e.printStackTrace();
        }catch(IOException e){
            Log.e("IO Exception", e.toString());
            e.printStackTrace();
            // A 401 without an authentication challenge arrives on Android as an IOException with
            // this message, so respuesta is set back to 401.
            if("No authentication challenges found".equals(e.getMessage())){
                this.respuesta = 401;
            }
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the request, so the progress title shows this step first.
        p.cambiarTituloSincronizando("Actualizando Configuración");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // 404, 401 and 500 stop the chain with terminarBarra; 204, 200 and unrecognised codes move
        // on to ARTICULOS.
        if(respuesta == 404){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Configuración", Toast.LENGTH_SHORT).show();
        }
        else if(respuesta == 401){
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Configuración", Toast.LENGTH_SHORT).show();
        }else if(respuesta == 204){
            Toast.makeText(inicio, "No hay actualización en la configuración", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("ARTICULOS");
        }else if( respuesta == 500){
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Configuración", Toast.LENGTH_SHORT).show();
        }else if (respuesta == 200){
            Object[] r=null;
            try {
                // The stream is read here in onPostExecute, on the UI thread. An IOException ends
                // the bar and returns early, so updateConfiguracion runs only after a successful
                // read.
                r  = ReadJSONActualizar.readRegistro(input);
            } catch (IOException e) {
                e.printStackTrace();
                p.terminarBarra();
                Toast.makeText(inicio, "Error al actualizar. Configuración", Toast.LENGTH_SHORT).show();
                return;
            }

            // Every field is converted with toString. folioPagos, diasgracia, cliente_default_id
            // and listadefault go through Integer.parseInt, and limite and max_desc through
            // Double.parseDouble; for example "12.5" becomes 12.5. A null entry or a non-numeric
            // value throws here, outside any catch, which skips the log and the next step.
            tablaConf.updateConfiguracion(r[IndexConfiguracion.nombreU].toString(),
                    r[IndexConfiguracion.auth_cobrosU].toString(),r[IndexConfiguracion.seriePagosU].toString(),
                    Integer.parseInt(r[IndexConfiguracion.folioPagosU].toString()),r[IndexConfiguracion.saldo_venU].toString(),
                    Integer.parseInt(r[IndexConfiguracion.diasgraciaU].toString()),r[IndexConfiguracion.aut_nclientesU].toString(),
                    r[IndexConfiguracion.disp_venta_rapidaU].toString(),Integer.parseInt(r[IndexConfiguracion.cliente_default_idU].toString()),
                    Double.parseDouble(r[IndexConfiguracion.limiteU].toString()),r[IndexConfiguracion.forzaLocalizacionU].toString(),
                    r[IndexConfiguracion.mod_descU].toString(),Double.parseDouble(r[IndexConfiguracion.max_descU].toString()),
                    Integer.parseInt(r[IndexConfiguracion.listadefaultU].toString()),r[IndexConfiguracion.unico_precioU].toString(),
                    r[IndexConfiguracion.val_limiteU].toString(), r[IndexConfiguracion.existenciaU].toString(),
                    r[IndexConfiguracion.forzar_visitaU].toString(), r[IndexConfiguracion.precio_manualU].toString());
            // Records the configuration step as successful, and only after the table update has
            // finished.
            LogSincronizacionBD.insertLogSincronizacion(1, "CONFIGURACION", "S", "S", "CORRECTO");
            p.ejecutaActualizacion("ARTICULOS");
        }else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error al actualizar. Configuración", Toast.LENGTH_SHORT).show();
            p.ejecutaActualizacion("ARTICULOS");
        }
    }
}
