/*
 * Reads the ticket print format from a JSON stream and stores it in ConfTicketDB. doInBackground
 * calls readObjetoJSON, which reads the top-level keys "ticket", "ticket_maxlong" and "titulo"
 * into fields. It turns single quotes in the format into double quotes, then calls updateFormato
 * once. On success it writes log entry 25 as "CORRECTO", and the finally block closes the shared
 * reader. onPostExecute starts no further step.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONFormatoT extends AsyncTask<String, Integer, Long> {
    private InputStream jsonFormato;
    /**
     * Static, so it is shared by every instance of this class; readObjetoJSON assigns it and
     * doInBackground closes it.
     */
    private static JsonReader reader = null;
    private PantallaInicial p;
    private ConfTicketDB tablaTicket ;
    private String formatoString;
    /**
     * Keeps the int default 0 when "ticket_maxlong" is absent from the payload.
     */
    private int maxlong;
    private String titulo;
    private int id ;

    public ReadJSONFormatoT(InputStream is, PantallaInicial sp) {
        this.p = sp;
        this.jsonFormato = is;
        // The table helper is built in the constructor, on the thread that creates the task,
        // rather than in onPreExecute.
        tablaTicket = new ConfTicketDB(p.getActivity());
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
    }

    @Override
    protected Long doInBackground(String... arg0) {
        try {
            readObjetoJSON();
            // Written only if readObjetoJSON finishes without an IOException.
            LogSincronizacionBD.insertLogSincronizacion(25,"FORMATO TICKET","S","S","CORRECTO");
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

    public void readObjetoJSON() throws IOException{
        try {
            reader = new JsonReader(new InputStreamReader(jsonFormato, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // nextString also accepts a numeric value and returns its text.
            if (name.equals("ticket")) {
               formatoString = reader.nextString();
            }
            else if(name.equals("ticket_maxlong")){
                maxlong = reader.nextInt();
            }
            else if(name.equals("titulo")){
                titulo = reader.nextString();
            }
            else{
                reader.skipValue();
            }
        }
        reader.endObject();
        // For example, the payload value {'linea':'x'} becomes {"linea":"x"} before it is stored.
        formatoString = formatoString.replace("'","\"");
        // A single update with all three values, made after the whole top-level object has been
        // consumed.
        tablaTicket.updateFormato(formatoString,maxlong,titulo);
    }

}
