/*
 * Parses the seller configuration JSON from a stream into a 39-slot Object array whose positions
 * come from IndexConfiguracion. Most values are copied as strings; a few get defaults or are
 * rewritten along the way.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.util.JsonReader;

import com.quanevex.tecneg.ToolHelpers.helpers.InputStreamToString;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lectura del JSON de configuracion
 */
public class ReadJSON {
    private static JsonReader reader = null;
    /**
     * Reads the whole stream into a string, parses it, and writes each key to its slot. A
     * JSONException stops filling at the failing key and is only printed, so the caller gets that
     * slot and every later-assigned slot as null; a stream that is not valid JSON yields all 39
     * nulls. Writes follow key order, not slot order: tipo_doc_p (12) is set right after folio_p
     * (3).
     */
    public static Object[] readRegistro(InputStream read) throws IOException {

        // 39 is titulo (38) plus one, the highest index used.
        Object[] resul = new Object[39];
        String jsonobj = InputStreamToString.getStringFromInputStream(read);
        JSONObject json;
        try {
            json = new JSONObject(jsonobj);
            System.out.println(jsonobj);
            //pedidos series
            resul[IndexConfiguracion.vendedor_id] =  json.getString("vendedor_id");
            resul[IndexConfiguracion.nombre] =  json.getString("nombre");
            resul[IndexConfiguracion.serie_p] =  json.getString("serie_p");
            resul[IndexConfiguracion.folio_p] =  json.getString("folio_p");
            resul[IndexConfiguracion.tipo_doc_p] =  json.getString("tipo_doc_p");
            resul[IndexConfiguracion.serie_r] =  json.getString("serie_r");
            resul[IndexConfiguracion.folio_r] =  json.getString("folio_r");
            resul[IndexConfiguracion.tipo_doc_r] =  json.getString("tipo_doc_r");
            resul[IndexConfiguracion.serie_o] =  json.getString("serie_o");
            resul[IndexConfiguracion.folio_o] =  json.getString("folio_o");
            resul[IndexConfiguracion.tipo_doc_o] =  json.getString("tipo_doc_o");
            resul[IndexConfiguracion.serie_v] =  json.getString("serie_v");
            resul[IndexConfiguracion.folio_v] =  json.getString("folio_v");
            resul[IndexConfiguracion.tipo_doc_v] =  json.getString("tipo_doc_v");
            resul[IndexConfiguracion.disp_venta_rapida] =  json.getString("disp_venta_rapida");


            // The client id is optional: a missing or non-integer value is swallowed and 0 is
            // stored, as an Integer rather than a String.
            int cliente_default_id=0;
            try{
                cliente_default_id=json.getInt("cliente_default_id");
            }catch (Exception e){}
            resul[IndexConfiguracion.cliente_default_id] = cliente_default_id;

            //cobros
            resul[IndexConfiguracion.aut_cobros] =  json.getString("aut_cobros");
            String seriePagos=json.getString("serie_c");
            // An empty payment series is stored as N.
            resul[IndexConfiguracion.serie_c] =   seriePagos.isEmpty() ? "N":seriePagos;
            resul[IndexConfiguracion.folio_c] =  json.getString("folio_c");
            resul[IndexConfiguracion.saldo_venc] =  json.getString("saldo_venc");
            resul[IndexConfiguracion.dias_gracia] =  json.getString("dias_gracia");
            //clientes
            resul[IndexConfiguracion.aut_nclientes] =  json.getString("aut_nclientes");
            // Same fallback as the client id: the credit limit defaults to 0.0 and is stored as a
            // Double.
            double limite=0;

            try{
                limite=json.getDouble("limite_credito");
            }catch (Exception e){}
            resul[IndexConfiguracion.limite_credito] =  limite;

            resul[IndexConfiguracion.localizacion] =  json.getString("localizacion");

            //descuentos
            resul[IndexConfiguracion.modif_dsctos] =  json.getString("modif_dsctos");
            resul[IndexConfiguracion.max_dscto] =  json.getString("max_dscto");
            resul[IndexConfiguracion.id_precio_default] =  json.getString("id_precio_default");
            resul[IndexConfiguracion.unico_precio] =  json.getString("unico_precio");
            resul[IndexConfiguracion.val_limite_credito] =  json.getString("val_limite_credito");
            resul[IndexConfiguracion.existencia] =  json.getString("existencia");
            resul[IndexConfiguracion.forzar_visita] =  json.getString("forzar_visita");
            resul[IndexConfiguracion.precio_manual] =  json.getString("precio_manual");

            //ticket
            resul[IndexConfiguracion.empresa] =  json.getString("empresa");
            resul[IndexConfiguracion.direccion] =  json.getString("direccion");
            resul[IndexConfiguracion.telefono1] =  json.getString("telefono1");
            resul[IndexConfiguracion.telefono2] =  json.getString("telefono2");
            // Single quotes in the ticket template are turned into double quotes before it is
            // stored.
            resul[IndexConfiguracion.ticket] =  json.getString("ticket").replace("'","\"");
            resul[IndexConfiguracion.ticket_maxlong] =  json.getString("ticket_maxlong");
            resul[IndexConfiguracion.titulo]=json.getString("titulo");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resul;
    }
}
