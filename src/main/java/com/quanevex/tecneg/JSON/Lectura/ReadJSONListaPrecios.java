/*
 * Loads price types from a JSON payload and then moves the sync coordinator on to the "PRECIOS1"
 * step. doInBackground runs readObjetoListaPrecios on a worker thread. That method parses raw_json
 * with org.json and, for each element of "tipos_precios", passes precio_id, nombre and
 * precio_orden to the static TiposPreciosBD.insertDatosTiposPrecios. A JSONException sets
 * errorFormato, which keeps doInBackground from writing log entry 13. onPostExecute continues the
 * chain in either case.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.TiposPreciosBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadJSONListaPrecios extends AsyncTask<String, Integer, Long> {

    private InputStream jsonListaPrecios;
    private static JsonReader reader = null;
    private SincronizacionPrincipal p;
    private String raw_json;
    /**
     * Set only by the JSONException handler in readObjetoListaPrecios.
     */
    private boolean errorFormato = false;

    public ReadJSONListaPrecios(InputStream is, SincronizacionPrincipal sp) {
        this.p = sp;
        this.jsonListaPrecios = is;
    }

    public ReadJSONListaPrecios(String raw_json, SincronizacionPrincipal sp) {
        this.p = sp;
        this.raw_json = raw_json;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Runs on the UI thread once doInBackground returns, regardless of errorFormato.
        p.ejecutaSincronizacion("PRECIOS1");
    }

    @Override
    protected Long doInBackground(String... arg0) {
        // Log entry 13 is written as "CORRECTO" only when the price types were read without a parse error.
        readObjetoListaPrecios();
        if (!errorFormato) {
            LogSincronizacionBD.insertLogSincronizacion(13,"TIPOS PRECIO","S","S","CORRECTO");
        }
        return null;
    }

	public void readObjetoListaPrecios() {
        System.out.println("ReadJsonListaPrecios::readObjetoListaPrecios()");
		try {
			// Reading raw_json requires the String constructor, the only one that assigns it.
			JSONObject mainJson = new JSONObject(raw_json.replace("\n","").replace("\t","")); //Aquí nos aseguramos de quitar los saltos de línea y tabulaciones
			JSONArray formas_cobro = mainJson.getJSONArray("tipos_precios"); // Aquí se obtienen los tipos de precio en forma de arreglo
			for (int i=0; i<formas_cobro.length(); i++) {
				JSONObject forma = formas_cobro.getJSONObject(i);
				System.out.println("index: " + i);
				// getInt accepts a number or a numeric string; a missing key throws JSONException,
				// so for "precio_orden":"dos" nothing is inserted for that element or for any
				// element after it.
				int id = forma.getInt("precio_id");
				String nombre = forma.getString("nombre");
				int orden = forma.getInt("precio_orden");
				// Inserted through a static method, so no database helper instance is created in
				// onPreExecute.
				TiposPreciosBD.insertDatosTiposPrecios(id, nombre, orden);
			}
			System.out.println("Se ingresaron todas las Listas precio exitosamente");
		} catch (JSONException e) {
			errorFormato = true;
			Log.i("Error", "Error en formato json de formas de cobro");
			e.printStackTrace();
		}
	}
}
