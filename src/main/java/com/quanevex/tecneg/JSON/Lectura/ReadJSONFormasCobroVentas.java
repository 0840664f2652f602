/*
 * Loads sale payment forms into FormasCobroVentasDB and then moves the sync coordinator on to the
 * "ZONAS" step. onPreExecute creates formasCobroVDB on the UI thread. doInBackground runs
 * readObjetoFormas, which parses raw_json with org.json. For each element of the "formas" array it
 * reads forma_cobro_id, nombre_forma, tipo and cobrar_exceso and inserts one row. A JSONException
 * sets errorFormato, which suppresses success log entry 29. The InputStream constructor instead
 * feeds readObjetoFormas2, a streaming JsonReader path that reads the same keys through
 * readJSONArrayFormas and readMessage.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.FormasCobroVentasDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadJSONFormasCobroVentas extends AsyncTask<String, Integer, Long>{
	private InputStream jsonFormas;
	private FormasCobroVentasDB formasCobroVDB;
	private SincronizacionPrincipal p;
	/**
	 * Static, so every instance of this class shares it; only readObjetoFormas2 assigns it.
	 */
	private static JsonReader reader = null;
    private String raw_json;
    /**
     * Becomes true only in readObjetoFormas's JSONException handler.
     */
    private boolean errorFormato = false;
	
	public ReadJSONFormasCobroVentas(InputStream is, SincronizacionPrincipal sp) {
		this.p = sp;		
		this.jsonFormas = is;
	}

	public ReadJSONFormasCobroVentas(String raw_json, SincronizacionPrincipal sp) {
        this.p = sp;
        this.raw_json = raw_json;
    }

	@Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground and starts "ZONAS" even when errorFormato is
        // true.
        p.ejecutaSincronizacion("ZONAS");
    }
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created before doInBackground starts, since every insert goes through formasCobroVDB.
        formasCobroVDB =new FormasCobroVentasDB(p.getActivity());
    }
	
	@Override
	protected Long doInBackground(String... arg0) {
		// Parse errors are caught inside readObjetoFormas, so log entry 29 is written with
		// "CORRECTO" only when no parse error occurred.
		readObjetoFormas();
		if (!errorFormato) {
			LogSincronizacionBD.insertLogSincronizacion(29,"FORMAS COBRO VENTA","S","S","CORRECTO");
		}
        return null;
	}

    public void readObjetoFormas() {
        System.out.println("ReadJsonFormasCobro::readObjetoFormas()");
        try {
            // Besides line breaks, any tab or newline inside a value such as nombre_forma is
            // removed before parsing.
            JSONObject mainJson = new JSONObject(raw_json.replace("\n","").replace("\t","")); //Aquí nos aseguramos de quitar los saltos de línea y tabulaciones
            JSONArray formas_cobro = mainJson.getJSONArray("formas"); // Aquí es se obtienen las formas de cobro en forma de arreglo
            for (int i=0; i<formas_cobro.length(); i++) {
                JSONObject forma = formas_cobro.getJSONObject(i);
                System.out.println("index: " + i);
                // getInt and getString throw JSONException for a missing key, which stops the
                // loop; elements already inserted stay as they were, so with five elements and a
                // bad third one, two rows are inserted.
                int id = forma.getInt("forma_cobro_id");
                String nombre = forma.getString("nombre_forma");
                String tipo = forma.getString("tipo");
                String exceso = forma.getString("cobrar_exceso");
                formasCobroVDB.insertDatosFormas(id, nombre, tipo, exceso);
            }
            System.out.println("Se ingresaron todas las formas de cobro venta exitosamente");
        } catch (JSONException e) {
            errorFormato = true;
            Log.i("Error", "Error en formato json de formas de cobro");
            e.printStackTrace();
        }
    }
    
    /**
     * Streams jsonFormas as UTF-8 and handles only the top-level "formas" key, skipping every
     * other key's value.
     */
    public void readObjetoFormas2()throws IOException{
        try {
            reader = new JsonReader(new InputStreamReader(jsonFormas, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            
            e1.printStackTrace();
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("formas")) {
                Log.i("JSON", "En la lectura de Formas de cobro");
                readJSONArrayFormas(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
    
    /**
     * Requires the reader to be positioned at the array start; it consumes elements one by one and
     * then the closing bracket.
     */
    public void readJSONArrayFormas(JsonReader reader) throws IOException{
         reader.beginArray();
         while (reader.hasNext()) {
         readMessage(reader);
         }
         reader.endArray();
    }
    
    /**
     * Missing keys keep their defaults, so {"forma_cobro_id":7,"tipo":"E"} inserts id 7, an empty
     * nombre, tipo "E" and an empty exceso. Unknown keys are skipped.
     */
    private void readMessage(JsonReader reader) throws IOException {
        int id=0;
        String nombre="";
        String tipo="";
        String exceso="";
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("forma_cobro_id")) {
                id = reader.nextInt();
            } else if (name.equals("nombre_forma")) {
                nombre =  reader.nextString();
            } else if (name.equals("tipo")) {
                tipo =  reader.nextString();
            } else if (name.equals("cobrar_exceso")) {
                exceso =  reader.nextString();
            }else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The insert runs after endObject, so every field of the element has already been read.
        formasCobroVDB.insertDatosFormas(id, nombre, tipo, exceso);
    }
}
