/*
 * Reads the customer-type JSON in the background and inserts each element of its "tipos" array
 * through TipoBD. doInBackground opens the stream in readObjetoTipos, which hands the array to
 * readJSONArrayTipos, which calls readMessage per element. Afterwards it starts the "PAISES" sync
 * step.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.TipoBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONTipo extends AsyncTask <String,Integer,Long>{ 

	/**
	 * Static, so it is shared by all instances; doInBackground closes it in its finally block.
	 */
	private static JsonReader reader=null;
	private InputStream jsonTipos;
	private SincronizacionPrincipal p;
	
	public ReadJSONTipo (InputStream is, SincronizacionPrincipal sp){
		p = sp;
		jsonTipos = is;
	}
	
	@Override
	protected void onPostExecute(Long aLong) 
	{
		super.onPostExecute(aLong);
		// Runs even after a read error, since doInBackground catches the IOException, so the next
		// step always starts.
		p.ejecutaSincronizacion("PAISES");
	}
	
	@Override
	protected Long doInBackground(String... params) {
		
		try {
			readObjetoTipos();
			// Logged as correct only when readObjetoTipos returns without throwing.
			LogSincronizacionBD.insertLogSincronizacion(5, "TIPOS", "S", "S", "CORRECTO");
		} catch (IOException e) {
			Log.e("ERROR","Error en la lectura de JSON de tipos de clientes");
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
	
	public void readObjetoTipos() throws IOException{
		
		try {
			reader = new JsonReader(new InputStreamReader(jsonTipos, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Only "tipos" is read; other top-level values are skipped.
			if (name.equals("tipos")){
				Log.i("JSON","En la lectura de Tipos");
				readJSONArrayTipos(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	public void readJSONArrayTipos(JsonReader reader) throws IOException{
		reader.beginArray();
		
		while (reader.hasNext()) {
			readMessage(reader);
		}
		
		reader.endArray();
	}

	private void readMessage(JsonReader reader) throws IOException{
		reader.beginObject();
		
		int id = 0;
		// If an element lacks a key, its default (0 or empty string) is what gets inserted.
		String nombreTipo ="";

		while (reader.hasNext()) {

			String name = reader.nextName();
			if (name.equals("tipo_id")) {
				id = reader.nextInt();
			} else if (name.equals("nombre_tipo")) {
				nombreTipo = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		
		// The insert follows endObject, so each element's fields are fully read first, one insert
		// per element.
		reader.endObject();
		
		//insertando el tipo de cliente
		TipoBD.insertDatosTipo(id, nombreTipo);
	}
}
