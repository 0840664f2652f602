/*
 * Checks whether the server's version matches this app before a route sync. A GET to the version
 * endpoint runs in the background and stores the status and, for 200, the body. On the UI thread,
 * onPostExecute ends the progress bar with a toast for each error, or calls readRegistro, which
 * compares the server's service version and database version against the app. Only when both
 * checks pass does control move on to SincronizacionPrincipal. The volumen flag given to the
 * constructor decides whether that is the volume-discount update or the route data sync.
 */
package com.quanevex.tecneg.Conexion.Configuracion;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Version.VersionApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 Funcion:
Clase que valida la version de TecNeg Ruta
*/

public class ValidaVersion extends AsyncTask<String, Integer,Long> {
    /**
     * Stays 0 when no status could be read, which onPostExecute shows as a connection error.
     */
    private int respuesta;
    private String URI;
    private InputStream input;
    /**
     * Set in readRegistro and closed in its finally block, which also closes the response stream.
     */
    private JsonReader reader;
    private Inicio inicio;
    private SincronizacionPrincipal p;
    /**
     * Chooses the next sync step once the versions match: true for volume discounts, false for
     * route data.
     */
    private boolean volumen;

    public ValidaVersion(String uri, Inicio is, SincronizacionPrincipal pr, boolean vol){
        reader = null;
        URI = uri;
        respuesta = 0;
        inicio = is;
        p = pr;
        volumen = vol;
    }


    @Override
    protected Long doInBackground(String... params) {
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

            // Only the connect phase is limited to five seconds.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty ("Accept", "application/json");
            urlConnection.setRequestProperty ("Connection", "close");

            // The status is stored first; the body is opened only for 200, and any other status
            // disconnects, so the stored code survives into onPostExecute.
            if(urlConnection.getResponseCode() != 0){
                // A status of -1, for a reply that is not valid HTTP, falls to the final else in
                // onPostExecute.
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
            Log.e("IO Exception",e.toString());
            e.printStackTrace();
        }
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the request, so the sync screen shows the loading title
        // while it waits.
        p.cambiarTituloSincronizando("Cargando . . .");

    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Every branch except a passing version check ends the progress bar. On 200 the bar is
        // left running when readRegistro moves on to the next sync step.
        if(respuesta == 0){
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Versión",Toast.LENGTH_SHORT).show();
        } else if(respuesta == 404) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error de conexión. Versión",Toast.LENGTH_SHORT).show();
        } else if(respuesta == 401) {
            p.terminarBarra();
            Toast.makeText(inicio, "El vendedor no esta registrado. Versión",Toast.LENGTH_SHORT).show();
        } else if(respuesta == 500) {
            p.terminarBarra();
            Toast.makeText(inicio, "Error en el servidor. Versión",Toast.LENGTH_SHORT).show();
        } else if (respuesta == 200){
            try {
                // Malformed JSON makes JsonReader throw an IOException, which is reported below as
                // an incompatible version.
                readRegistro(input);
            } catch (IOException e) {
                e.printStackTrace();
                p.terminarBarra();
                Toast.makeText(inicio, "Versión no compatible con el servidor",Toast.LENGTH_SHORT).show();
            }
        } else {
            p.terminarBarra();
            Toast.makeText(inicio, "Error. Versión",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread over the already opened body. Fields other than the two versions are
     * skipped, and a missing version keeps its empty-string default.
     */
    public void readRegistro(InputStream read)throws IOException {
        String version_service = "";
        String version_db = "";

        try {
            reader = new JsonReader(new InputStreamReader(read, "UTF-8"));
        } catch (UnsupportedEncodingException e){
            Log.e("ERROR InputStreamReader",e.toString());
        }

        try {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
                if (name.equals("version_service")) {
                    try {
                            version_service = reader.nextString();
                        } catch (NumberFormatException e){
                            version_service = "0";
                            reader.skipValue();
                        }
                    } else if (name.equals("version_db")) {
                            try {
                                version_db = reader.nextString();
                            } catch (NumberFormatException e){
                                version_db = "0";
                                reader.skipValue();
                            }
                        } else {
                            reader.skipValue();
                        }
        }
        reader.endObject();
        } finally {
            // Closing the reader also closes the response stream, even when parsing fails.
            reader.close();
        }

        try {
            version_service = version_service.trim();
            // Keeps the first four characters; for example, " 3.0.1 " trims to "3.0.1" and becomes
            // "3.0.". A value shorter than four characters, including an empty one, keeps its
            // trimmed form and so can never equal the four-character prefix below.
            version_service = version_service.substring(0,4);
        }catch (StringIndexOutOfBoundsException e){
            Log.e("VERSION","Numero de versión incorrecto");
        }

        // With an app version of "3.0.7", the prefix "3.0." matches a server version of "3.0.1",
        // so only the first four characters decide compatibility.
        if(!version_service.equals(VersionApp.version.substring(0, 4))) {
            p.terminarBarra();
            Toast.makeText(inicio, "Versión no compatible con el servidor",Toast.LENGTH_SHORT).show();
        } else {
            // version_db must be an integer. A missing or non-numeric value is treated as 0.
            // Values below 1151 are rejected.
            int versionDb;
            try {
                // For example, "1151" passes, while "1150" or an unreadable "abc" (which becomes
                // 0) is rejected.
                versionDb = Integer.parseInt(version_db);
            } catch (NumberFormatException e) {
                versionDb = 0;
            }
            if (versionDb < 1151) {
                p.terminarBarra();
                Toast.makeText(inicio, "Versión no compatible con 2019",Toast.LENGTH_SHORT).show();
            } else {
                // Control moves on here without ending the progress bar.
                if(volumen){
                    p.actualizacionDescuentosVol();
                } else{
                    p.sincronizacionDatosRuta();
                }

            }
        }
    }
}
