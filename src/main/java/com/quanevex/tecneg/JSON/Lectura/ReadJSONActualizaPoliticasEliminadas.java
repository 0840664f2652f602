/*
 * Deletes discount policies that the server reports as removed, on a background thread. The
 * constructor keeps the caller's stream and synchronizer and opens the table helpers.
 * doInBackground reads the JSON and deletes promotion, volume and article policies by id, in that
 * order, and onPostExecute then ends the caller's progress bar. The success log entry is written
 * only when all three arrays were processed without an exception.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.DescuentoArticuloBD;
import com.quanevex.tecneg.bd.DescuentoArticulosDetalleBD;
import com.quanevex.tecneg.bd.DescuentoMaximoBD;
import com.quanevex.tecneg.bd.DescuentosPromBD;
import com.quanevex.tecneg.bd.DescuentosVolumenBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que se usa para eliminar políticas
 *
 */
public class ReadJSONActualizaPoliticasEliminadas extends AsyncTask<String,Integer,Long>{
    private SincronizacionPrincipal sincronizacionPrincipal;

    //Aqui se guarda el JSON de las politicas eliminadas
    private InputStream jsonDescuentos;

    private ClientesBD tablaClientes;
    private DescuentoArticuloBD tablaArticulo;
    private DescuentoArticulosDetalleBD tablaArticuloDetalle;
    private DescuentoMaximoBD tablaMaximo;
    private DescuentosPromBD tablaProm;
    private DescuentosVolumenBD tablaVol;


    public ReadJSONActualizaPoliticasEliminadas(InputStream jsonDescuentos, SincronizacionPrincipal sincronizacion) {
        Log.e("ERROR","CREANDO OBJETO");

        sincronizacionPrincipal = sincronizacion;

        this.jsonDescuentos=jsonDescuentos;

        tablaClientes = new ClientesBD(UILApplication.getAppContext());
        tablaArticulo  = new DescuentoArticuloBD(UILApplication.getAppContext());
        tablaArticuloDetalle = new DescuentoArticulosDetalleBD(UILApplication.getAppContext());
        tablaMaximo = new DescuentoMaximoBD(UILApplication.getAppContext());
        tablaProm = new DescuentosPromBD(UILApplication.getAppContext());
        tablaVol = new DescuentosVolumenBD(UILApplication.getAppContext());

    }

    @Override
    protected void onPostExecute(Long resultado) {
        super.onPostExecute(resultado);

        // Runs whether or not doInBackground hit an error, because errors are caught there and
        // null is returned in every case.
        sincronizacionPrincipal.terminarBarra();

    }

    @Override
    protected Long doInBackground(String... Path) {
        try {
            readObjetoPoliticas();
            // Reached only if readObjetoPoliticas finished without throwing; on failure no log row
            // is inserted.
            LogSincronizacionBD.insertLogSincronizacion(24, "POL ELIMINADAS", "S", "S", "CORRECTO");
        } catch (IOException e) {
            Log.e("ERROR","Error en la lectura de JSON de Descuentos cliente");
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void readObjetoPoliticas() throws IOException, JSONException {
        // Reads the stream line by line into one string; line breaks are dropped, which JSON
        // parsing tolerates outside string values.
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(jsonDescuentos, "UTF-8"));
        StringBuilder responseStrBuilder = new StringBuilder();

        String inputStr;
        while ((inputStr = streamReader.readLine()) != null)
            responseStrBuilder.append(inputStr);

        String rb=responseStrBuilder.toString();

        Log.i("JSON de eliminadas",rb);
        JSONObject eliminados;
        JSONArray array;
        // Expects an object holding the arrays pol_elim_promo, pol_elim_vol and pol_elim_art. Each
        // getJSONArray throws if its key is missing, which stops the remaining deletions: if
        // pol_elim_vol is absent, promotions are already deleted but articles are not.
        eliminados=new JSONObject(rb);

        //Promo
        array=eliminados.getJSONArray("pol_elim_promo");
        Log.i("JSON","En la lectura descuentos promoci\u00f3n eliminados");
        readJSONArrayPromo(array);

        //Volumen
        array=eliminados.getJSONArray("pol_elim_vol");
        Log.i("JSON","En la lectura descuentos volumen eliminados");
        readJSONArrayVolumen(array);

        //Articulo
        array=eliminados.getJSONArray("pol_elim_art");
        Log.i("JSON","En la lectura descuentos articulo eliminados");
        readJSONArrayArticulo(array);

    }

    //Array promociones
    public void readJSONArrayPromo(JSONArray promo) throws IOException, JSONException {
        Log.i("ARRAY","EN EL ARRAY DE PROMOCIONES");

        // Each element must be an integer policy id; getInt throws JSONException otherwise,
        // leaving the ids after it undeleted. An empty array deletes nothing.
        for (int i = 0; i < promo.length(); i++) {
            tablaProm.eliminaPolitica( promo.getInt(i));
        }
    }

    //Lectura de politca de volumen
    public void readJSONArrayVolumen(JSONArray vol) throws IOException, JSONException {
        Log.i("ARRAY","EN EL ARRAY DE VOLUMEN");

        for (int i = 0; i < vol.length(); i++) {
            tablaVol.eliminaPolitica( vol.getInt(i));
        }
    }

    //Lectura de politcas maximas
    public void readJSONArrayMax(JSONArray max) throws IOException {
        Log.i("ARRAY","EN EL ARRAY DE MAXIMOS");
    }

    //Lectura de articulos
    public void readJSONArrayArticulo(JSONArray articulos) throws IOException, JSONException {
        Log.i("ARRAY","EN EL ARRAY DE ARTICULOS");

        // For each id, the detail rows are deleted before the article policy itself, in the same
        // pass.
        for (int i = 0; i < articulos.length(); i++) {
            tablaArticuloDetalle.eliminaPolitica( articulos.getInt(i));
            tablaArticulo.eliminaPolitica( articulos.getInt(i));
            Log.i("JSON","POLITICA ELIMINADA"+articulos.getInt(i));
        }
    }

}
