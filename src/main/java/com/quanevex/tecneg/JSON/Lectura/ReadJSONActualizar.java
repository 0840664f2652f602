/*
 * Reads one JSON configuration object from a stream and returns its settings as a 19-slot Object
 * array, each value placed at a slot chosen by an IndexConfiguracion constant. Keys may come in
 * any order and unknown keys are skipped. Absent keys keep a default of "" or 0. Some flag strings
 * become "N" when present but empty, and some numeric keys fall back to 0 when their value cannot
 * be parsed. The reader is closed before the array is filled, so the stream cannot be reused after
 * the call.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONActualizar {
    /**
     * Static, so every call shares this one reader and each call replaces it with a reader over
     * its own stream.
     */
    private static JsonReader reader = null;

    /**
     * The stream must start with a JSON object. The finally block closes the reader, and with it
     * the InputStreamReader and the stream passed in, whether parsing succeeds or throws.
     */
    public static Object[] readRegistro(InputStream read) throws IOException {
        // Nineteen slots hold the nineteen values assigned at the end. A new setting needs a
        // larger array and a new index.
        Object[] resul = new Object[19];
        // "" is the value for an absent key. The "N" substitution below only runs when the key is
        // present with an empty string, so a missing "aut_cobros" yields "" while "aut_cobros":""
        // yields "N".
        String nombre = "",auth_cobros="",aut_nclientes="",seriePagos="",forzaLocalizacion="",
        mod_desc="",saldo_ven="",unico_precio="",val_limite="",existencia="",forzar_visita="",
        precio_manual="",disp_venta_rapida = "";
        int folioPagos=0,diasgracia=0,listadefault=0,cliente_default_id=0;
        double limite=0,max_desc=0;

        try {
            reader = new JsonReader(new InputStreamReader(read, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
        // The first token must be an object start, otherwise JsonReader throws an
        // IllegalStateException before any key is read.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("nombre")) {
                nombre = reader.nextString();
            } else if (name.equals("disp_venta_rapida")) {
                disp_venta_rapida = reader.nextString();
                // An empty string becomes "N", so callers see a value rather than nothing. A
                // non-empty value such as "S" is kept as is.
                if (disp_venta_rapida.isEmpty()) disp_venta_rapida = "N";
            } else if (name.equals("cliente_default_id")) {
                try {
                    cliente_default_id = reader.nextInt();
                } catch (NumberFormatException e) {
                    cliente_default_id = 0;
                    reader.skipValue();
                }
            } else if (name.equals("aut_cobros")) {
                auth_cobros = reader.nextString();
                if (auth_cobros.isEmpty()) auth_cobros = "N";
            } else if (name.equals("serie_c")) {
                seriePagos = reader.nextString();
                if (seriePagos.isEmpty()) seriePagos = "N";
             } else if (name.equals("folio_c")) {
                try{ folioPagos = reader.nextInt(); }
                catch(NumberFormatException e){ folioPagos=0; reader.skipValue(); }
            } else if(name.equals("saldo_venc")){
                saldo_ven = reader.nextString();
                if(saldo_ven.isEmpty()) saldo_ven = "N";
            } else if(name.equals("dias_gracia")) {
                try{ diasgracia = reader.nextInt(); }
                catch(NumberFormatException e){ diasgracia=0; reader.skipValue(); }
            } else if(name.equals("aut_nclientes")) {
                aut_nclientes = reader.nextString();
                if(aut_nclientes.isEmpty()) aut_nclientes = "N";
            } else if(name.equals("limite_credito")) {
                // Same fallback for the credit limit: "limite_credito":"x" gives 0.0, while
                // "limite_credito":"1500.5" gives 1500.5.
                try{ limite = reader.nextDouble(); }
                catch(NumberFormatException e){ limite=0; reader.skipValue(); }
            } else if(name.equals("localizacion")) {
                forzaLocalizacion = reader.nextString();
            } else if(name.equals("id_precio_default")){
                // Unlike the guarded keys above, a non-numeric value here is not caught. The
                // NumberFormatException leaves the method after the finally block closes the
                // reader.
                listadefault = reader.nextInt();
            } else if(name.equals("modif_dsctos")){
                mod_desc = reader.nextString();
            } else if(name.equals("max_dscto")){
                // Same as id_precio_default: a non-numeric max_dscto propagates
                // NumberFormatException to the caller.
                max_desc = reader.nextDouble();
            } else if(name.equals("unico_precio")) {
                unico_precio = reader.nextString();
            } else if(name.equals("existencia")) {
                existencia = reader.nextString();
            } else if(name.equals("forzar_visita")) {
                forzar_visita = reader.nextString();
            } else if(name.equals("precio_manual")) {
                precio_manual = reader.nextString();
            } else if(name.equals("val_limite_credito")) {
                val_limite = reader.nextString();
                if(val_limite.isEmpty()) val_limite = "N";
            } else {
                // Skipping consumes the whole value, nested objects and arrays included, so the
                // next nextName lands on a sibling key.
                reader.skipValue();
            }
        }
        reader.endObject();
        } finally {
            reader.close();
        }
        // Primitives are autoboxed, so the int slots hold Integer and the limite and max_desc
        // slots hold Double. Callers must cast to those types.
        resul[IndexConfiguracion.nombreU] = nombre;
        resul[IndexConfiguracion.disp_venta_rapidaU] = disp_venta_rapida;
        resul[IndexConfiguracion.cliente_default_idU] = cliente_default_id;
        resul[IndexConfiguracion.auth_cobrosU] = auth_cobros;
        resul[IndexConfiguracion.seriePagosU] = seriePagos;
        resul[IndexConfiguracion.folioPagosU] = folioPagos ;
        resul[IndexConfiguracion.saldo_venU] = saldo_ven;
        resul[IndexConfiguracion.diasgraciaU] = diasgracia;
        resul[IndexConfiguracion.aut_nclientesU] = aut_nclientes;
        resul[IndexConfiguracion.limiteU] = limite;
        resul[IndexConfiguracion.forzaLocalizacionU] = forzaLocalizacion;
        resul[IndexConfiguracion.mod_descU] = mod_desc;
        resul[IndexConfiguracion.max_descU] = max_desc;
        resul[IndexConfiguracion.listadefaultU] = listadefault;
        resul[IndexConfiguracion.unico_precioU] = unico_precio;
        resul[IndexConfiguracion.val_limiteU] = val_limite;
        resul[IndexConfiguracion.existenciaU] = existencia;
        resul[IndexConfiguracion.forzar_visitaU] = forzar_visita;
        resul[IndexConfiguracion.precio_manualU] = precio_manual;
        return resul;
    }
}
