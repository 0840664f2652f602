/*
 * Loads customer balances from a JSON reply into local storage and then moves synchronization on
 * to articles. doInBackground calls readObjetoSaldos, which finds the "SALDOS" array and passes
 * each document to readMessage. readMessage stores the document's charge and records how much of
 * it is already paid. After a complete read, a success entry is written to the synchronization
 * log, and onPostExecute calls ejecutaSincronizacion with "ARTICULOS".
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONSaldos extends AsyncTask<String, Integer, Long> {
    /**
     * Static, so it is shared by every instance; readObjetoSaldos assigns it and doInBackground
     * closes it.
     */
    private static JsonReader reader = null;
    private SaldosDB tablaSaldos;
    private InputStream jsonSaldos;
    private SincronizacionPrincipal p;

    public ReadJSONSaldos(InputStream strm, SincronizacionPrincipal sp){
        p = sp;
        jsonSaldos = strm;
        tablaSaldos = new SaldosDB(UILApplication.getAppContext());
    }
    /**
     * Runs on the UI thread after doInBackground, so "ARTICULOS" synchronization starts even when
     * reading the balances failed.
     */
    @Override
    protected void onPostExecute(Long aLong) {
        p.ejecutaSincronizacion("ARTICULOS");
        super.onPostExecute(aLong);
    }

    /**
     * The success log entry is written only when readObjetoSaldos returns normally. Only
     * IOException is caught here, so runtime parse errors are not handled in this method.
     */
    @Override
    protected Long doInBackground(String... strings) {
        try{
            readObjetoSaldos();
            LogSincronizacionBD.insertLogSincronizacion(11,"SALDOS","S","S","CORRECTO");
        }catch (IOException e){
            Log.e("Error","Error al sincronizar el JSON de Saldos");
            e.printStackTrace();
        }finally{
            try{
                if(reader != null) reader.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Keys other than "SALDOS" are skipped together with their whole value.
     */
    public void readObjetoSaldos() throws IOException{
        try{
            reader = new JsonReader(new InputStreamReader(jsonSaldos,"UTF-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        reader.beginObject();
        while(reader.hasNext()){
            String name = reader.nextName();
            if(name.equals("SALDOS")){
                Log.i("JSON", "En la lectura de SALDOS");
                System.out.println("ReadJSONSaldos::readObjetoSaldos()");
                readJSONArraySaldos(reader);
            }else{
                reader.skipValue();
            }
        }
        reader.endObject();
    }
    /**
     * Unlike recorreObjeto's callers, this method consumes the array's opening bracket itself, so
     * it must be called right after the key has been read.
     */
    public void readJSONArraySaldos(JsonReader reader)throws IOException{
        reader.beginArray();
        while(reader.hasNext()){
            readMessage(reader);
        }
        reader.endArray();
    }

    /**
     * Fields absent from an entry keep their defaults, 0 or an empty string.
     */
    private void readMessage(JsonReader reader) throws IOException{
        reader.beginObject();
        int docto=0;
        int cliente=0;
        String concepto="";
        String folio="";
        String fecha="";
        double cargo=0;
        String vencimiento="";
        double saldo=0;
        while(reader.hasNext()){
            String name = reader.nextName();
            if(name.equals("docto_id")){
                docto = reader.nextInt();
            }else if(name.equals("cliente_id")){
                cliente = reader.nextInt();
            }else if(name.equals("concepto")){
                concepto = reader.nextString();
            }else if(name.equals("folio")){
                folio = reader.nextString();
            }else if(name.equals("fecha")){
                fecha = reader.nextString();
            }else if(name.equals("cargo")){
                cargo = Redondeo.DosDecimales(reader.nextDouble());
            }else if(name.equals("vencimiento")){
                vencimiento = reader.nextString();
            }else if(name.equals("saldo")){
                saldo = Redondeo.DosDecimales(reader.nextDouble());
            }else{
                reader.skipValue();
            }
        }
        reader.endObject();
        // Lo ya abonado al documento es la diferencia entre cargo y saldo
        double abono_inicial=cargo-saldo;
        // Rounded again because subtracting two doubles can leave a tiny binary remainder; for
        // example, a cargo of 150.00 and a saldo of 100.25 give an abono_inicial of 49.75.
        abono_inicial = Redondeo.DosDecimales(abono_inicial);
        // The saldo itself is not stored here; it only affects the abono recorded next.
        SaldosDB.insertDatosSaldos(docto,cliente, concepto, folio, fecha, cargo, vencimiento, "A");
        // A document whose saldo equals its cargo gets an abono of 0, so every document read
        // produces one detail row.
        CobrosDetalleDB.insertDatosCobro(docto, -1, abono_inicial, "E");

    }
}
