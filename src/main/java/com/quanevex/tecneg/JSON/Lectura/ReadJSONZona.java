/*
 * Reads the zone JSON in the background and inserts each element of its "zonas" array through
 * ZonaBD. doInBackground opens the stream in readObjetoZonas, which passes the array to
 * readJSONArrayZonas, which calls readMessage per element. When done it starts the "TIPOS" sync
 * step.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.ZonaBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONZona extends AsyncTask <String,Integer,Long>{ 

	/**
	 * Static, so it is shared by all instances; doInBackground closes it in its finally block.
	 */
	private static JsonReader reader=null;
	private InputStream jsonZonas;
	private SincronizacionPrincipal p;
	
	public ReadJSONZona (InputStream is, SincronizacionPrincipal sp){
		p = sp;
		jsonZonas = is;
	}
	
	@Override
	protected void onPostExecute(Long aLong) 
	{
		//leyendo los tipos
		super.onPostExecute(aLong);
		// Runs whether or not reading succeeded, because doInBackground catches the IOException,
		// so the chain always moves on to types.
		p.ejecutaSincronizacion("TIPOS");
	}
	
	@Override
	protected Long doInBackground(String... params) {
		try {
			readObjetoZonas();
			// The log row is written only if readObjetoZonas finished without an IOException.
			LogSincronizacionBD.insertLogSincronizacion(4, "ZONAS", "S", "S", "CORRECTO");
		} catch (IOException e) {
			Log.e("ERROR","Error en la lectura de JSON de zonas");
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
	
	public void readObjetoZonas() throws IOException{
		
		try {
			reader = new JsonReader(new InputStreamReader(jsonZonas, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Only "zonas" is processed; any other top-level value is skipped.
			if (name.equals("zonas")){
				Log.i("JSON","En la lectura de ZONAS");
				readJSONArrayZonas(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	public void readJSONArrayZonas(JsonReader reader) throws IOException{
		reader.beginArray();
		
		while (reader.hasNext()) {
			readMessage(reader);
		}
		
		reader.endArray();
	}

	private void readMessage(JsonReader reader) throws IOException{
		reader.beginObject();
		
		int id = 0;
		// An element missing a key gets its default here (0 or empty string) written to the table.
		String nombreZona ="";

		while (reader.hasNext()) {

			String name = reader.nextName();
			if (name.equals("zona_id")) {
				id = reader.nextInt();
			} else if (name.equals("nombre_zona")) {
				nombreZona = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		
		// The insert follows endObject, so each element is fully read first, giving one insert per
		// array element.
		reader.endObject();
		
		//insertando la zona
		ZonaBD.insertDatosZona(id, nombreZona);
	}
}
