/*
 * Loads the per-article detail of discount policies from a JSON stream in the background and, when
 * done, closes the synchronization run. readObjetoDescuentos finds the pol_art_det array,
 * readJSONArrayDescuentos walks it, and readMessage reads a policy id, an article id and a
 * discount from each object. The row is stored only when both ids parsed. A sync-log row is
 * written after a read with no IOException. onPostExecute marks the sync as finished in
 * VentasDataSource and restores the screen by clearing the title, closing the progress bar and
 * showing the buttons.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.DescuentoArticulosDetalleBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONDescArtDet extends AsyncTask<String, Integer, Long> {

    /**
     * Static, so all instances share one reader reference; it is assigned in readObjetoDescuentos
     * and closed in doInBackground's finally block.
     */
    private static JsonReader reader = null;

    private InputStream jsonDescuentos;

    private SincronizacionPrincipal p;

    private DescuentoArticulosDetalleBD tablaDescuentos;


    public ReadJSONDescArtDet(InputStream jsonDescuentos, SincronizacionPrincipal p) {
        this.p = p;
        this.jsonDescuentos = jsonDescuentos;
        tablaDescuentos = new DescuentoArticulosDetalleBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // The sync state is marked finished before the screen is restored; this runs whatever the
        // read's outcome, because doInBackground returns null in every case.
        VentasDataSource.updateIndice("TERMINADO");
        VentasDataSource.setEstado("N");

        p.cambiarTituloSincronizando("");
        p.terminarBarra();
        p.mostrarBotones();

        super.onPostExecute(aLong);
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            readObjetoDescuentos();
            // Reached only when the whole stream was read without an IOException.
            LogSincronizacionBD.insertLogSincronizacion(20,"DESCUENTOS ARTICULOS","S","S","CORRECTO");


        } catch (IOException e) {
            Log.e("ERROR","Error en la lectura de JSON de Descuentos articulos detalle");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void readObjetoDescuentos() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(jsonDescuentos, "UTF-8"));

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        reader.beginObject();
        while (reader.hasNext()){
            String names = reader.nextName();
            // Only the pol_art_det array is read; other top-level keys are skipped whole.
            if(names.equals("pol_art_det")){
                Log.i("JSON","En la lectura de Descuentos artículo detalle");
                readJSONArrayDescuentos(reader);
            }else{
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Método para el manejo del arreglo de los descuentos
     * @param reader
     * @throws IOException
     */
    public void readJSONArrayDescuentos(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Método para leer cada objeto del arreglo
     * @param reader
     * @throws IOException
     */
    private void readMessage(JsonReader reader) throws IOException {

        int id = 0;
        int articulo = 0;
        double desc = 0;
        // Cleared only when an id is present but cannot be parsed; a missing key leaves it true,
        // so an object without articulo_id is stored with article 0.
        boolean valido = true;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id_pol_dscto_art")) {
                try {
                    // A non-numeric id is left unread by nextInt, so it is skipped and the entry is not stored.
                    id = reader.nextInt();
                } catch (NumberFormatException e) {
                    valido = false;
                    reader.skipValue();
                }
            }else if (name.equals("articulo_id")) {
                try {
                    // Same rule as the policy id: an unparseable article id drops the whole row.
                    articulo = reader.nextInt();
                } catch (NumberFormatException e) {
                    valido = false;
                    reader.skipValue();
                }
            }
            else if(name.equals("descuento")){
                try {
                    // A bad discount does not invalidate the row; "descuento": "" gives desc 0,
                    // and the row is still inserted if both ids parsed.
                    desc = reader.nextDouble();
                } catch (NumberFormatException e) {
                    desc = 0;
                    Log.e("Error","El valor de descuento en descuentos Artículo estaba vacío");
                    reader.skipValue();
                }
            }
            else{
                reader.skipValue();
            }
        }
        // A row is inserted for every object with readable ids, even when fields fell back to 0.
        reader.endObject();

        //Se insertan en la base de datos
        if (valido) {
            DescuentoArticulosDetalleBD.insertDatosArt(id,articulo,desc);
        }

    }
}
