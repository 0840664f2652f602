/*
 * Reads the stock figures for one article from a JSON stream, stores them, and then refreshes
 * whichever screen started the task. The caller passes either a capture screen or an article list.
 * The constructor takes the database context from the list when one is given, otherwise from the
 * capture screen. onPostExecute refreshes the capture screen when one is given, otherwise the
 * list. readObjetoExistencias, run from doInBackground, reads the "articulo" object, writes
 * existencia to the articles table and the other figures plus a timestamp to the stock table, then
 * closes the stream.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.ArticulosExistenciasBD;
import com.quanevex.tecneg.ventasruta.Articulos.Articulos;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeArticulo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReadJSONExistenciasArticulo extends AsyncTask<String, Integer, Long> {

    private InputStream readerG;
    /**
     * Static, so it is shared by every instance of this class.
     */
    private static JsonReader reader = null;
    private CapturaDeArticulo capturando;
    private Articulos listaArticulos;
    private ArticulosExistenciasBD tablaExistenciasArticulos;
    private ArticulosBD tablaArticulos;
    /**
     * Id under which the figures are stored; it comes from the caller, not from the JSON.
     */
    private int idArticulo;


    public ReadJSONExistenciasArticulo(CapturaDeArticulo capturando,  Articulos listaArticulos, int idArt , InputStream entrada) {
        this.readerG = entrada;
        this.capturando = capturando;
        this.listaArticulos = listaArticulos;
        idArticulo = idArt;
        // When listaArticulos is null, capturando must be non-null, otherwise getActivity is
        // called on null.
        if (listaArticulos == null) {
            tablaExistenciasArticulos = new ArticulosExistenciasBD(capturando.getActivity());
            tablaArticulos = new ArticulosBD(capturando.getActivity());
        } else {
            tablaExistenciasArticulos = new ArticulosExistenciasBD(listaArticulos.getActivity());
            tablaArticulos = new ArticulosBD(listaArticulos.getActivity());
        }
    }

    /**
     * Returns the device's current time in its default time zone, using the pattern yyyy/MM/dd
     * HH:mm:ss on a 24-hour clock; it is used as the update timestamp.
     */
    private String getDatePhone() {
        Calendar cal = new GregorianCalendar();
        Date date = cal.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String formatteDate = df.format(date);
        return formatteDate;
    }


    public void readObjetoExistencias() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(readerG, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // Figures missing from "articulo", or a payload with no "articulo" at all, stay at 0.0,
        // and those zeros are still written.
        double existencia = 0.0;
        double comprometida = 0.0;
        double por_surtir = 0.0;
        double por_recibir = 0.0;
        double disponible = 0.0;
        Log.i("JSON", "En la lectura de las existencias del articulo");
        try {
        reader.beginObject();
        // Top-level members other than "articulo" are skipped; the figures are read from "articulo",
        // and reading stops there.
        while (reader.hasNext()) {
            String nombre = reader.nextName();
            Log.i("JSON", "En las existencias" + nombre);
            if (nombre.equals("articulo")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("existencia")) {
                        // nextDouble also accepts numbers sent as strings, so "12.5" reads as
                        // 12.5.
                        existencia = reader.nextDouble();
                    } else if (name.equals("comprometida")) {
                        comprometida = reader.nextDouble();
                    } else if (name.equals("por_surtir")) {
                        por_surtir = reader.nextDouble();
                    } else if (name.equals("por_recibir")) {
                        por_recibir = reader.nextDouble();
                    } else if (name.equals("disponible")) {
                        disponible = reader.nextDouble();
                    } else {
                        reader.skipValue();
                    }
                }
            }
            else {
                reader.skipValue();
            }
        }
        Log.i("HOLA HOLA", "Existencia " + existencia + " Surtir " + por_surtir + " Recibir " + por_recibir + " disponible " + disponible + " jj " + idArticulo);
        // Insert or update depends on whether a stock row already exists for the article. Either
        // way, existencia goes to the articles table. For existencia 40 and disponible 25, the 40
        // goes to the articles table, and the 25 goes to the stock table with the other three
        // figures.
        if (tablaExistenciasArticulos.existenDatosExistencia(idArticulo)) {
            tablaExistenciasArticulos.updateExistenciasArticulo(idArticulo, comprometida, por_surtir, por_recibir, disponible, getDatePhone());
            tablaArticulos.updateExistenciasArticulo(idArticulo, existencia);
        } else {
            tablaExistenciasArticulos.insertExistenciasArticulos(idArticulo, comprometida, por_surtir, por_recibir, disponible, getDatePhone());
            tablaArticulos.updateExistenciasArticulo(idArticulo, existencia);
        }
        // This closes "articulo": its object is not ended inside the loop, so hasNext returns
        // false at its end, which also ends the outer loop. The database writes above have already
        // run by this point.
        reader.endObject();
        } finally {
            // Closing the JsonReader also closes readerG; if no reader was created, the raw stream
            // is closed directly.
            if (reader != null) {
                reader.close();
            } else {
                readerG.close();
            }
        }
    }

    @Override
    protected Long doInBackground(String... strings) {
       try {
           readObjetoExistencias();
       } catch (IOException e) {
           // The IOException is only printed; onPostExecute still runs and refreshes the screen
           // with whatever is stored.
           e.printStackTrace();
       }
       return null;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // Tests capturando while the constructor tests listaArticulos, so both choices agree only
        // when exactly one of the two is non-null.
        if (capturando == null) {
            listaArticulos.actualizarLista();
            listaArticulos.mostrarExistencias();
        } else {
            capturando.mostrarExistencias();
            capturando.rellenaExistencias(idArticulo);
        }
    }
}
