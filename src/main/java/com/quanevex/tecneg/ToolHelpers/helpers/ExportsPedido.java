/*
 * Produces a plain-text, fixed-column export of an order. exportarTxt pads the client id, folio,
 * date and client name into one header line. It then turns the order cursor into a JSON array
 * through cur2Json and appends one padded line per row from its CLAVE_PRINCIPAL, UNIDADES,
 * PORCENTAJE_DESCUENTO and MONTO columns. Each acomodar helper right-pads its value with spaces to
 * a fixed width. cur2Json consumes and closes the cursor it is given, so the caller cannot reuse
 * it afterwards.
 */
package com.quanevex.tecneg.ToolHelpers.helpers;

import android.database.Cursor;
import android.util.Log;

import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportsPedido {

    // Builds a fixed-width text export: one header line for the client, then one line per article.
    public static String exportarTxt(Cliente cliente, Cursor pedido, String fecha, String folio){

        // The padding never truncates, so a value longer than its width pushes every later column
        // of the line to the right.
        String cli_id_formateado = acomodarClaveCliente(cliente.get_id());
        String folio_ = acomodarFolioDocumento(folio);
        String fecha_ = acomodarFecha(fecha);
        String nombreCliente = acomodarNombreCliente(cliente.getNombre());

        String exportar = cli_id_formateado + folio_ + fecha_ + nombreCliente + "\n";

        // After this call the pedido cursor is closed.
        JSONArray articulos = cur2Json(pedido);

        for(int i =0; i<articulos.length();i++) {
            try {
                JSONObject a = articulos.getJSONObject(i);

                String clave_art = a.getString("CLAVE_PRINCIPAL");

                // A row lacking any of these four keys throws JSONException and its line is left
                // out, while the other rows are still exported.
                exportar += acomodarClaveArticulo(clave_art) + acomodarCantidad(a.getString("UNIDADES")) + acomodarDescuento(a.getString("PORCENTAJE_DESCUENTO"))
                        + acomodarImporte(a.getString("MONTO")) + "\n";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return exportar;
    }

    public static String acomodarImporte(String importe1) {
        int importe_length = importe1.length();

        for(int i = importe_length; i < 9; i++){
            importe1 += " ";
        }
        return importe1;
    }

    public static String acomodarDescuento(String desto) {
        int desto_length = desto.length();
        for(int i = desto_length; i < 3; i++){
            desto += " ";
        }
        return desto;

    }

    public static String acomodarCantidad(String cantidad) {

        int cantidad_length = cantidad.length();

        for(int i = cantidad_length; i< 13; i++){
            cantidad+=" ";
        }
        return cantidad;
    }

    public static String acomodarClaveArticulo(String clave) {
        int clave_length = clave.length();

        // The loop runs while i<=19, giving 20 characters: "A1" gets 18 spaces.
        for(int i = clave_length; i<=19; i++){
            clave+=" ";
        }
        return clave;
    }

    public static String acomodarNombreCliente(String nombre) {
        int nombre_legth = nombre.length();

        // The loop runs while i<=400, so the name ends up 401 characters long; a 10-character name
        // gets 391 spaces.
        for(int i = nombre_legth; i<=400; i++){
            nombre+=" ";
        }
        return nombre;
    }

    public static String acomodarFecha(String fecha1) {
        // Removes slashes and the century "20" (yyyy/MM/dd becomes yyMMdd), then pads to at least 5
        // characters.
        fecha1 = fecha1.replace("/","");
        // replaceFirst removes only the first "20" found, which is the year prefix only when the
        // year itself starts with 20.
        fecha1 = fecha1.replaceFirst("20","");
        int fecha_length = fecha1.length();
        // A yyMMdd result is already 6 characters, so this padding only affects shorter input.
        for(int i = fecha_length; i < 5; i++){
            fecha1 += " ";
        }
        return fecha1;
    }

    public static String acomodarFolioDocumento(String folio1) {

        int folio_lenght = folio1.length();
        for(int i = folio_lenght; i < 8; i++){
            folio1 += " ";
        }
       return folio1;
    }

    public static String acomodarClaveCliente(int clave_cliente) {

        // A negative id keeps its minus sign, which counts toward the 20 characters.
        String str_cli_id = clave_cliente + "";
        int cli_id_lengt = str_cli_id.length();

        for(int i = cli_id_lengt; i < 20; i++){
            str_cli_id += " ";
        }
        return str_cli_id;
    }

    public static JSONArray cur2Json(Cursor cursor) {
        JSONArray resultSet     = new JSONArray();

        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty array is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if( cursor.getColumnName(i) != null )
                {
                    try
                    {
                        // Every value is read as a string whatever the column type; a null value
                        // makes put drop that key instead of storing it.
                        rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                    }
                    catch( Exception e )
                    {
                        Log.d("Exception", e.getMessage());
                    }
                }

            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        return resultSet;
    }
}
