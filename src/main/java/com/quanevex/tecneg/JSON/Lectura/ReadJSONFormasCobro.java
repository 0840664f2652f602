/*
 * Loads payment forms from a JSON payload into FormasCobroDB, then hands control back to the sync
 * coordinator. onPreExecute creates the database helper on the UI thread. doInBackground then runs
 * readObjetoFormas on a worker thread, which parses raw_json with org.json and inserts one row for
 * each element of the "formas" array. onPostExecute asks the coordinator to run the
 * "FORMAS_COBRO_VENTA" step. The InputStream constructor instead supplies jsonFormas, which
 * readObjetoFormas2 reads with a streaming JsonReader through readJSONArrayFormas and readMessage.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.ToolHelpers.helpers.InputStreamToString;
import com.quanevex.tecneg.bd.FormasCobroDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadJSONFormasCobro extends AsyncTask<String, Integer, Long>{
	private InputStream jsonFormas;
	private FormasCobroDB fbd;
	private SincronizacionPrincipal p;
	/**
	 * Static, so one reader is shared by every instance of this class; readObjetoFormas2 assigns
	 * it.
	 */
	private static JsonReader reader = null;
    private String raw_json;
    /**
     * Set only when readObjetoFormas catches a JSONException; doInBackground reads it to decide
     * whether to write the success log entry.
     */
    private boolean errorFormato = false;
	
	public ReadJSONFormasCobro(InputStream is, SincronizacionPrincipal sp) {
		this.p = sp;
		this.jsonFormas = is;
	}

	public ReadJSONFormasCobro(String raw_json, SincronizacionPrincipal sp) {
        this.p = sp;
        this.raw_json = raw_json;
    }

	@Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
		// Runs on the UI thread after doInBackground returns, and starts the next step whether or
		// not errorFormato was set.
		p.ejecutaSincronizacion("FORMAS_COBRO_VENTA");
    }
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Must run before doInBackground, because both readers insert through fbd.
        fbd =new FormasCobroDB(p.getActivity());
    }
	
	@Override
	protected Long doInBackground(String... arg0) {
		// JSONException is caught inside readObjetoFormas, so the "CORRECTO" log entry below is
		// written only when parsing did not stop part way.
		readObjetoFormas();
		if (!errorFormato) {
			LogSincronizacionBD.insertLogSincronizacion(3,"FORMAS COBRO","S","S","CORRECTO");
		}
        return null;
	}
	
    public void readObjetoFormas() {
        System.out.println("ReadJsonFormasCobro::readObjetoFormas()");
		try {
			// Stripping also removes any newline or tab inside a string value, so a name sent as
			// "Tarjeta\tDébito" is stored as "TarjetaDébito".
			JSONObject mainJson = new JSONObject(raw_json.replace("\n","").replace("\t","")); //Aquí nos aseguramos de quitar los saltos de línea y tabulaciones
			JSONArray formas_cobro = mainJson.getJSONArray("formas"); // Aquí es se obtienen las formas de cobro en forma de arreglo
			for (int i=0; i<formas_cobro.length(); i++) {
				JSONObject forma = formas_cobro.getJSONObject(i);
				System.out.println("index: " + i);
				// A missing or mistyped key throws JSONException and ends the loop; rows already
				// passed to insertDatosFormasCbro for earlier indexes are not undone here, so a
				// failure at index 3 leaves indexes 0 to 2 inserted.
				int id = forma.getInt("forma_id");
				String nombre = forma.getString("nombre_cobro");
				String manejo_ref = forma.getString("manejo_refer");
				String ref_obl = forma.getString("refer_obligatoria");
				String num_cta_r = forma.getString("num_cta_req");
				fbd.insertDatosFormasCbro(id, nombre, manejo_ref, ref_obl, num_cta_r);
			}
			System.out.println("Se ingresaron todas las formas de cobro exitosamente");
		} catch (JSONException e) {
			errorFormato = true;
			Log.i("Error", "Error en formato json de formas de cobro");
			e.printStackTrace();
		}
    }
    
    /**
     * Reads the whole stream into a string, re-encodes it as UTF-8 bytes for JsonReader, then
     * walks the top-level object and handles only the "formas" key.
     */
    public void readObjetoFormas2()throws IOException{
       
        try {
        	System.out.println("ReadJSONFormasCobro::readObjetoFormas() jsonFormas");
        	String contenido = InputStreamToString.getStringFromInputStream(jsonFormas);
        	System.out.println(contenido);
            reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(contenido.getBytes("UTF-8")), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            
            e1.printStackTrace();
        }
        System.out.println("En la lectura de Formas de cobro ReadJSONFormasCobro::readObjetoFormas()");
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("formas")) {
                Log.i("JSON", "En la lectura de Formas de cobro ReadJSONFormasCobro::readObjetoFormas()");
                readJSONArrayFormas(reader);
            } else {
                // skipValue consumes the entire value, including any nested object or array, so
                // the next nextName call lands on the following key.
                reader.skipValue();
            }
        }
        reader.endObject();
    }
    
    /**
     * The reader must be positioned at the array's opening bracket; readMessage is called once per
     * element until the array is exhausted.
     */
    public void readJSONArrayFormas(JsonReader reader) throws IOException{
         reader.beginArray();
         while (reader.hasNext()) {
         readMessage(reader);
         }
         reader.endArray();
    }
    
    /**
     * Fields start at 0 and "", so a missing key is stored with that default; for example
     * {"forma_id":5} inserts id 5 with four empty strings. The insert happens only after endObject
     * has consumed the whole element.
     */
    private void readMessage(JsonReader reader) throws IOException {
        int id=0;
        String nombre="";
        String manejo_ref="";
        String ref_obl="";
        String num_cta_r="";
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("forma_id")) {
                id = reader.nextInt();
            } else if (name.equals("nombre_cobro")) {
                nombre =  reader.nextString();
            } else if (name.equals("manejo_refer")) {
                manejo_ref =  reader.nextString();
            } else if (name.equals("refer_obligatoria")) {
                ref_obl =  reader.nextString();
            }else if (name.equals("num_cta_req")) {
                num_cta_r =  reader.nextString();
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();
        fbd.insertDatosFormasCbro(id, nombre, manejo_ref, ref_obl, num_cta_r);
    }
}
