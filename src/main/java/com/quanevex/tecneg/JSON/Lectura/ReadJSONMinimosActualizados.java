/*
 * Updates each article's minimum unit quantity from a JSON stream and then calls the coordinator's
 * actualizacionSaldos. doInBackground calls readObjetoArticulos, which locates the top-level
 * "articulos" array. readJSONArrayArticulos then passes each element to readMessage, which reads
 * articulo_id and uni_minima into the id and minima fields and calls updateCantidadesMinimas. The
 * shared reader is closed in a finally block. No sync log entry is written.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONMinimosActualizados extends AsyncTask<String, Integer, Long>{
	private InputStream jsonMinimos;
	private ArticulosBD tablaArticulos;
	private SincronizacionPrincipal p;
	/**
	 * Static, so it is shared by every instance of this class; readObjetoArticulos assigns it and
	 * doInBackground closes it.
	 */
	private static JsonReader reader = null;
	private  int id;
	private Double minima;
	
	public ReadJSONMinimosActualizados(InputStream is, SincronizacionPrincipal sp) {
		this.p = sp;
		this.jsonMinimos = is;
		// Built in the constructor, on the thread that creates the task.
		tablaArticulos = new ArticulosBD(p.getActivity());
	}
	
	@Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
		// Runs after doInBackground even when an IOException was caught there.
		p.actualizacionSaldos();
    }
	
	@Override
	protected Long doInBackground(String... arg0) {
		try {
			readObjetoArticulos();
		} catch (IOException e) {
			Log.e("Error", "Error al sincronizar el JSON de artículos");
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
	
	public void readObjetoArticulos()throws IOException{
		try {
			reader = new JsonReader(new InputStreamReader(jsonMinimos, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("articulos")) {
				Log.i("JSON", "En la lectura de MINIMOS");
				readJSONArrayArticulos(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	public void readJSONArrayArticulos(JsonReader reader) throws IOException{
		 reader.beginArray();
		 while (reader.hasNext()) {
		 readMessage(reader);
		 }
		 reader.endArray();
	}
	
	private void readMessage(JsonReader reader) throws IOException {
		// Resetting the fields for each element keeps one article's values from carrying over to
		// the next when a key is missing.
		id =0;
		minima=0.0;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("articulo_id")) {
				id = reader.nextInt();
			} else if (name.equals("uni_minima")) {
				try{
					// A string value such as "n/a" makes nextDouble throw NumberFormatException
					// without consuming it.
					minima = reader.nextDouble();
				}
				catch(NumberFormatException e){
					minima=0.0;
					// Consumes the unparsed value so the reader stays aligned for the next key;
					// that article is then updated with minima 0.0.
					reader.skipValue();

					Log.e("Error","No hay minimo");
				}
			}
			else {
				reader.skipValue();
			}
		}
		reader.endObject();
		// Called once per element, with id 0 if articulo_id was absent.
		tablaArticulos.updateCantidadesMinimas(id, minima);
	}
}
