package com.quanevex.tecneg.ventasruta.Visitas.Cobranza;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.ventasruta.R;

/**
 * Shows a pending balance per row. The cursor needs CONCEPTO, FOLIO, VENCIMIENTO, SALDOT, CARGO
 * and ABONO.
 */
public class AdaptadorSaldos extends CursorAdapter {

    TextView concepto,vence,saldo,abono;

    public AdaptadorSaldos(Context context, Cursor c) {
        super(context, c, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.vista_saldos_importes, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return super.getView(position, convertView, parent);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        String conceptoS = cursor.getString(cursor.getColumnIndexOrThrow("CONCEPTO"));
        String folioS = cursor.getString(cursor.getColumnIndexOrThrow("FOLIO"));
        String vencimientoS = cursor.getString(cursor.getColumnIndexOrThrow("VENCIMIENTO"));
        Double sandoN = cursor.getDouble(cursor.getColumnIndexOrThrow("SALDOT"));
        // Rounds to two decimals: 10.456 becomes 1045.6, then 1046, then 10.46. Only the balance
        // is rounded; charge and payment print as stored.
        sandoN = Math.round(sandoN * 100.0) / 100.0;
        Double cargo = cursor.getDouble(cursor.getColumnIndexOrThrow("CARGO"));
        String cargoS = cargo + "";


        Double preabono = cursor.getDouble(cursor.getColumnIndexOrThrow("ABONO"));


        String saldoS = sandoN + "";

        concepto = (TextView) view.findViewById(R.id.textViewConceptoC);
        vence = (TextView) view.findViewById(R.id.textViewVencimientoC);
        saldo = (TextView) view.findViewById(R.id.textViewSaldoC);
        abono = (TextView) view.findViewById(R.id.textViewAbonoC);

        // Concept and folio share one view, one per line.
        concepto.setText(conceptoS+"\n"+folioS);
        vence.setText(vencimientoS);

        // Two lines, with the original charge above and the remaining balance below.
        saldo.setText("$" + cargoS + "\n" + "$" + saldoS);
        abono.setText("$ " + preabono);



    }
}
