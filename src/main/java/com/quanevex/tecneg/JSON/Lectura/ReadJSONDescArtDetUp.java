package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.DescuentoArticulosDetalleBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

// Clase encargada de leer el JSON en donde se tienen descuentos articulo detalle y actualizar su registro correspondiente de ser necesario, o en su defecto lo inserta
public class ReadJSONDescArtDetUp  extends AsyncTask<String, Integer, Long> {
    private InputStream jsonDescuentos;
    private SincronizacionPrincipal sincronizacion;
    private DescuentoArticulosDetalleBD tablaDescuentos;
    /**
     * Static, so every instance of this class shares one reader, and each call to
     * readObjetoDescuentos replaces it.
     */
    private static JsonReader reader = null;

    //--------------------------------------------------------------------------------------------------


    public ReadJSONDescArtDetUp(InputStream jsonDescuentos, SincronizacionPrincipal sincronizacion) {
        this.sincronizacion = sincronizacion;
        this.jsonDescuentos = jsonDescuentos;
        // The table helper is created on the thread that builds the task, before execute is
        // called.
        tablaDescuentos = new DescuentoArticulosDetalleBD(UILApplication.getAppContext());
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // Runs on the UI thread after doInBackground returns. Because IOException and
        // NumberFormatException are caught there, the chain also moves on to POLITICA_CLIENTE after
        // a failed read.
        sincronizacion.ejecutaActualizacion("POLITICA_CLIENTE");
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected Long doInBackground(String... strings) {
        try {
            // Se leen todos los descuentos
            readObjetoDescuentos();
            // The log entry, with code 20, is written only when the whole JSON was read without an
            // IOException or NumberFormatException.
            LogSincronizacionBD.insertLogSincronizacion(20,
                    "DESCUENTOS ARTICULOS", "S",
                    "S", "CORRECTO");
        } catch (IOException | NumberFormatException e) {
            Log.e("ERROR", "Error en la lectura de JSON de Descuentos articulos detalle");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Always null; onPostExecute only hands the value on to super.
        return null;
    }

    //--------------------------------------------------------------------------------------------------

    // Se define el objeto principal del JSON
    public void readObjetoDescuentos() throws IOException {

        try{
            // UTF-8 is always available on Android, so the catch below does not fire in practice.
            reader = new JsonReader(new InputStreamReader(this.jsonDescuentos, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        reader.beginObject();

        while (reader.hasNext()){
            String name = reader.nextName();
            // Only the pol_art_det array is read into the table.
            if(name.equals("pol_art_det")){
                Log.i("JSON", "En la lectura de Descuentos artículo detalle");
                readJSONArrayDescuentos(reader);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    //--------------------------------------------------------------------------------------------------

    // Se define la logica de la construccion del objeto Descuentos en la base de datos
    public void readJSONArrayDescuentos(JsonReader reader) throws IOException{
        reader.beginArray();

        while (reader.hasNext()){
            readMessage(reader);
        }

        reader.endArray();

    }

    //--------------------------------------------------------------------------------------------------

    // Se define el modelo a seguir en la representacion del objeto Descuentos
    private void readMessage(JsonReader reader) throws IOException {
        // Keys missing from an entry keep these defaults. For example, an entry without descuento
        // is stored with 0.0.
        int id_pol_dscto_art = 0;
        int articulo = 0;
        double descuento = 0.0;

        reader.beginObject();

        // Keys may come in any order. If a key repeats, the last value wins.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id_pol_dscto_art")) {
                id_pol_dscto_art = reader.nextInt();
            } else if (name.equals("articulo_id")) {
                articulo = reader.nextInt();
            } else if (name.equals("descuento")) {
                try{
                    // A descuento string that does not parse, such as an empty one, throws
                    // NumberFormatException before the reader advances. The value is skipped below
                    // so the object can be closed, and 0 is kept.
                    descuento = reader.nextDouble();
                } catch (NumberFormatException n){
                    descuento = 0;
                    Log.e("Error", "El valor de descuento en descuentos Artículo estaba vacío");
                    reader.skipValue();
                }
            }  else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // Si ya existe actualiza el registro, en otro caso lo pone
        if (tablaDescuentos.existeDescuento(id_pol_dscto_art, articulo)){
            tablaDescuentos.updateDescuento(id_pol_dscto_art, articulo, descuento);
        }else{
            DescuentoArticulosDetalleBD.insertDatosArt(id_pol_dscto_art, articulo, descuento);
        }
    }

    //--------------------------------------------------------------------------------------------------

}
