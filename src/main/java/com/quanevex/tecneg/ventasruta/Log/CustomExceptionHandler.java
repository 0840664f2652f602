package com.quanevex.tecneg.ventasruta.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions. It records the stack trace (in a file under localPath
 * when one is given, and by POST to url when url is a usable http/https address) and then hands
 * the exception to the handler that was the default before it, so the app still ends as usual.
 * Nothing thrown while recording escapes from here.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Longest wait for the upload before the previous handler ends the process.
     */
    private static final long ESPERA_ENVIO_MS = 5000;

    private Thread.UncaughtExceptionHandler manejadorPrevio;
    private String localPath;
    private String url;

    public CustomExceptionHandler(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
        this.manejadorPrevio = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            String nombreArchivo = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".stacktrace";
            StringWriter texto = new StringWriter();
            PrintWriter impresor = new PrintWriter(texto);
            e.printStackTrace(impresor);
            impresor.close();
            String traza = texto.toString();

            if (localPath != null) {
                escribeArchivo(traza, nombreArchivo);
            }
            if (esUrlValida(url)) {
                enviaAlServidor(traza, nombreArchivo);
            }
        } catch (Throwable ignorada) {
            // El registro del error no debe impedir el cierre normal de la aplicación.
        }
        if (manejadorPrevio != null) {
            manejadorPrevio.uncaughtException(t, e);
        }
    }

    private void escribeArchivo(String traza, String nombreArchivo) {
        try {
            File carpeta = new File(localPath);
            carpeta.mkdirs();
            FileWriter escritor = new FileWriter(new File(carpeta, nombreArchivo));
            try {
                escritor.write(traza);
            } finally {
                escritor.close();
            }
        } catch (Exception ex) {
            // Sin almacenamiento disponible no hay archivo; el envío se intenta igual.
        }
    }

    /**
     * Only an absolute http or https address with a host counts. A placeholder such as
     * "http://<desired_url>/upload.php" is not a valid URI, so nothing is sent for it.
     */
    private static boolean esUrlValida(String direccion) {
        if (direccion == null) {
            return false;
        }
        try {
            URI uri = new URI(direccion);
            String esquema = uri.getScheme();
            return uri.getHost() != null
                    && ("http".equalsIgnoreCase(esquema) || "https".equalsIgnoreCase(esquema));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Posts filename and stacktrace as a form from a separate thread (the crashing thread may be
     * the main one, where network access is refused) and waits for it at most ESPERA_ENVIO_MS.
     */
    private void enviaAlServidor(final String traza, final String nombreArchivo) {
        Thread envio = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conexion = null;
                try {
                    byte[] cuerpo = ("filename=" + URLEncoder.encode(nombreArchivo, "UTF-8")
                            + "&stacktrace=" + URLEncoder.encode(traza, "UTF-8")).getBytes("UTF-8");
                    conexion = (HttpURLConnection) new URL(url).openConnection();
                    conexion.setConnectTimeout(3000);
                    conexion.setReadTimeout(3000);
                    conexion.setDoOutput(true);
                    conexion.setRequestMethod("POST");
                    conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conexion.setFixedLengthStreamingMode(cuerpo.length);
                    OutputStream salida = conexion.getOutputStream();
                    try {
                        salida.write(cuerpo);
                    } finally {
                        salida.close();
                    }
                    conexion.getResponseCode();
                } catch (Exception ex) {
                    // Sin conexión el error solo queda en el archivo local, si lo hay.
                } finally {
                    if (conexion != null) {
                        conexion.disconnect();
                    }
                }
            }
        }, "EnvioErrores");
        envio.start();
        try {
            envio.join(ESPERA_ENVIO_MS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
