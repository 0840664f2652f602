/*
 * Shows each order line from the cursor as one list row, with its code, quantity, discount,
 * rounded unit price and discounted amount. newView only inflates the row layout, and bindView
 * reads the columns, picks a display code, computes the amount and fills the texts.
 */
package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.ventasruta.R;

public class AdaptadorCursorArticulosPedidos extends CursorAdapter {

    /**
     * These are reassigned on every bindView call, so they hold only the views of the last row
     * bound.
     */
    TextView articulo,unidadesT,descuentoT,precioT,importeT,articulo_nombre;

    public AdaptadorCursorArticulosPedidos(Context context, Cursor c) {
        super(context, c, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.vista_articulos_pedido, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String nombre = cursor.getString(cursor.getColumnIndexOrThrow("NOMBRE"));
        double unidades = cursor.getDouble(cursor.getColumnIndexOrThrow("UNIDADES"));
        String cod = cursor.getString(cursor.getColumnIndexOrThrow("CLAVE_PRINCIPAL"));
        double des = cursor.getDouble(cursor.getColumnIndexOrThrow("PORCENTAJE_DESCUENTO"));
        double pre = cursor.getDouble(cursor.getColumnIndexOrThrow("PRECIO_UNITARIO"));
        // The price is rounded before it is multiplied, so the amount is computed from the shown
        // price.
        pre = Redondeo.DosDecimales(pre);

        articulo=(TextView)view.findViewById(R.id.textViewNombreArticuloPedido);
        unidadesT=(TextView)view.findViewById(R.id.textViewUnidadesArticuloPedido);
        descuentoT=(TextView)view.findViewById(R.id.textViewDescArticuloPedido);
        precioT=(TextView)view.findViewById(R.id.textViewPrecioArticuloPedido);
        importeT=(TextView)view.findViewById(R.id.textViewImportePedido);
        articulo_nombre=(TextView)view.findViewById(R.id.textViewArticuloNombre);
        // Code falls back from CLAVE_PRINCIPAL to CLAVE_ALTERNA, then to an empty string when both
        // are null.
        if(cod==null){
            String alterna=cursor.getString(cursor.getColumnIndexOrThrow("CLAVE_ALTERNA"));
            if(alterna!=null)
             cod=alterna;
            else
                cod="";

        }

        double importe=(pre*unidades);

        // A discount of zero or less leaves the amount unchanged. For example, price 10.00, units
        // 3 and discount 15 give 30 - 4.5 = 25.5.
        if(des>0){
            importe-=((des/100)*importe);
        }
        importe=Redondeo.DosDecimales(importe);

        articulo.setText(cod);
        // Units are shown as a raw double, so 3 units display as "3.0".
        unidadesT.setText(""+unidades);
        descuentoT.setText(""+des);
        precioT.setText("$"+pre);
        importeT.setText("$"+importe);
        articulo_nombre.setText(nombre);

    }
}
