/*
 * Shows each collection record from a database cursor as one list row, filling that row's text
 * views with the client name, date, folio, payment method and amount. The amount is passed through
 * Redondeo.DosDecimales and shown after a "$ " prefix.
 */
package com.quanevex.tecneg.ventasruta.ReportesCobranza;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.ventasruta.R;

public class AdaptadorCobros extends CursorAdapter {

    /**
     * These fields are reassigned on every bindView call, so they only ever refer to the views of
     * the row bound most recently.
     */
    TextView  fecha,folio,forma,cobro,nombre_cliente;

    public AdaptadorCobros(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.vistas_reporte_cobro, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position,convertView,parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Each column is looked up by name, so getColumnIndexOrThrow throws if the cursor's query
        // does not return NOMBRE, FECHA, FOLIO, NOMBRE_COBRO or COBRO.
        String nomCliente = cursor.getString(cursor.getColumnIndexOrThrow("NOMBRE"));
        String fechaT = cursor.getString(cursor.getColumnIndexOrThrow("FECHA"));
        String  folioT = cursor.getString(cursor.getColumnIndexOrThrow("FOLIO"));
        String formaCobroT = cursor.getString(cursor.getColumnIndexOrThrow("NOMBRE_COBRO"));
        Double cobroN = cursor.getDouble(cursor.getColumnIndexOrThrow("COBRO"));
        cobroN = Redondeo.DosDecimales(cobroN);

        // The views are looked up again on every bind because the row views are recycled by the
        // list.
        fecha = (TextView)view.findViewById(R.id.textViewFecha);
        folio = (TextView)view.findViewById(R.id.textViewFolio);
        forma = (TextView)view.findViewById(R.id.textViewForma);
        cobro = (TextView)view.findViewById(R.id.textViewCobro);
        nombre_cliente = (TextView)view.findViewById(R.id.textViewNombreCliente);

        fecha.setText(fechaT);
        folio.setText(folioT);
        nombre_cliente.setText(nomCliente);
        forma.setText(formaCobroT);
        cobro.setText("$ "+cobroN);

    }
}
