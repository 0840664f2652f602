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

/**
 * Shows one payment method per row with the sum collected with it, from
 * CobrosDB.getReporteCobrosTotales (columns _id, NOMBRE_COBRO and COBRO).
 */
public class AdaptadorCobrosTotales extends CursorAdapter {

    TextView forma,cobro;

    public AdaptadorCobrosTotales(Context context, Cursor cursor) {
        // Flag 0: no content observer and no auto-requery, as in AdaptadorCobros.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.vista_reporte_cobro_total, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String formaCobroT = cursor.getString(cursor.getColumnIndexOrThrow("NOMBRE_COBRO"));
        // Rounded for display only, the same figure the printed ticket shows for this method.
        Double cobroN = Redondeo.DosDecimales(cursor.getDouble(cursor.getColumnIndexOrThrow("COBRO")));

        forma = (TextView)view.findViewById(R.id.textViewFormaCobroTotal);
        cobro = (TextView)view.findViewById(R.id.textViewCobroTotal);

        forma.setText(formaCobroT);
        cobro.setText("$ "+cobroN);
    }
}
