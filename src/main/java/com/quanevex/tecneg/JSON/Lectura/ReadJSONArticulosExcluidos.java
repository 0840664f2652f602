/*
 * Off the UI thread, reads an "excluidos" array of plain article ids and marks each id as excluded
 * through ArticulosBD, then logs the step. When finished, the constructor's flag decides which
 * flow continues: the update flow at "EXISTENCIAS" or the initial sync at "TIPOSPRECIO".
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONArticulosExcluidos extends AsyncTask<String, Integer, Long> {

    private static JsonReader reader = null;
    private InputStream jsonArtExcluidos;

    private SincronizacionPrincipal p;

    private int id_art;
    /**
     * Package-private flag fixed at construction. It only affects which coordinator step follows.
     */
    boolean actualizacion;

    private ArticulosBD tablaArticulos;

    public ReadJSONArticulosExcluidos(InputStream prod, SincronizacionPrincipal sp, boolean act){
        this.p=sp;
        this.actualizacion = act;
        this.jsonArtExcluidos = prod;
        tablaArticulos = new ArticulosBD(p.getActivity());
    }

    @Override
    protected void onPostExecute(Long resultado) {
        // Runs on the UI thread after doInBackground, even after a failed read. With act true the
        // chain continues with EXISTENCIAS, otherwise with TIPOSPRECIO.
        if(actualizacion) p.ejecutaActualizacion("EXISTENCIAS");
        else p.ejecutaSincronizacion("TIPOSPRECIO");
        super.onPostExecute(resultado);
    }
    @Override
    protected Long doInBackground(String... params) {

        try {
            readObjetoArticulos();
            // Logged with code 22 only when the whole array was read without an IOException.
            LogSincronizacionBD.insertLogSincronizacion(22, "ARTICULOS EXCLUIDOS", "S", "S", "CORRECTO");
        } catch (IOException ex) {
            Log.e("Error", "Error al sincronizar el JSON de artículos excluidos");
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void readObjetoArticulos() throws IOException{
        try {
            reader = new JsonReader(new InputStreamReader(jsonArtExcluidos, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("excluidos")) {
                Log.i("JSON","En la lectura de articulso excluidos");
                readJSONArrayExcluidos(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * The array holds bare integers, not objects. [4, 9] makes two calls, updateEstatusExcluido(4)
     * then updateEstatusExcluido(9), in array order.
     */
    public void readJSONArrayExcluidos(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            // A non-integer element throws NumberFormatException, which doInBackground does not
            // catch. Ids before it have already been marked.
            id_art = reader.nextInt();
            tablaArticulos.updateEstatusExcluido(id_art);
        }
        reader.endArray();
    }
}
