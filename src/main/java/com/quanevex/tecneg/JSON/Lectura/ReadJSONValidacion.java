/*
 * Parses a license-validation reply from a stream and returns its three fields in a fixed-slot
 * array.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONValidacion {
	/**
	 * Static, so the reader is shared by every call to readValidacion.
	 */
	private static JsonReader reader=null;
	
	public static Object[] readValidacion (InputStream read) throws IOException {
		
		String validacion = "";
		int peticiones = 0;
		String tipo_licencia = "";
		
		// Slot 0 holds the "validado" string, slot 1 the "peticiones" count as an Integer, and
		// slot 2 the "tipo_licencia" string. Absent keys keep "", 0 or "".
		Object[] resul = new Object[3];
		
		try {
			reader = new JsonReader(new InputStreamReader(read, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("validado")) {
	            
	            validacion = reader.nextString();
	            
	        } else if (name.equals("peticiones")) {
	            
	        	peticiones= reader.nextInt();
	            
	        } else if (name.equals("tipo_licencia")) {
	        	
	        	tipo_licencia= reader.nextString();
	        	
	        } else {
	            // Unknown keys are skipped, so extra fields in the reply do no harm.
	            reader.skipValue();
	        }
		}
		reader.endObject();
		
		resul[0]=validacion;
		resul[1]=peticiones;
		resul[2]= tipo_licencia;
		
		return resul;
	}
}
