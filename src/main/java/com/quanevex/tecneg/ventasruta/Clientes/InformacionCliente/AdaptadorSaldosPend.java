/*
 * Binds each row of a client's pending-balance cursor to a vista_saldos_pendientes row view. The
 * row shows the concept above the folio, the due date, and the charge above the balance, each
 * rounded to two decimals and prefixed with $. newView only inflates the layout and bindView fills
 * it, so bindView also runs on recycled views and must set every field itself.
 */
package com.quanevex.tecneg.ventasruta.Clientes.InformacionCliente;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.ventasruta.R;

/***************************************************************************************************
 * Se desea tener todos los saldos pendientes dentro de un adaptador cursor.
 **************************************************************************************************/
public class AdaptadorSaldosPend extends CursorAdapter {
    /**
     * These hold the views of whichever row was bound last. bindView looks them up again on each
     * call, so they carry nothing from one row to the next.
     */
    TextView concepto,vence,saldo;
    public AdaptadorSaldosPend (Context context, Cursor cursor) {
        // Flags 0 registers no content observer, so the list does not refresh itself when the
        // underlying table changes.
        super(context,cursor,0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        // attachToRoot is false because the ListView adds the row itself; parent only supplies
        // layout parameters.
        return LayoutInflater.from(context).inflate(R.layout.vista_saldos_pendientes, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        return super.getView(position, convertView, parent);
    }
    /**
     * Se debe redondear a dos decimales el saldo y el cargo
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // query must return CONCEPTO, FOLIO, VENCIMIENTO, SALDOT and CARGO.
        String conceptoS=cursor.getString(cursor.getColumnIndexOrThrow("CONCEPTO"));
        String folioS = cursor.getString(cursor.getColumnIndexOrThrow("FOLIO"));

        String vencimientoS=cursor.getString(cursor.getColumnIndexOrThrow("VENCIMIENTO"));
        Double sandoN=cursor.getDouble(cursor.getColumnIndexOrThrow("SALDOT"));
        // Math.round rounds half up to a long, and the division by 100 restores the decimals:
        // 7.456 → 745.6 → 746 → 7.46.
        sandoN=(double)Math.round(sandoN * 100) / 100;
        Double cargo=cursor.getDouble(cursor.getColumnIndexOrThrow("CARGO"));
        cargo=(double)Math.round(cargo * 100) / 100;
        // Concatenation uses Double's string form, so 7.5 prints as "7.5", not "7.50".
        String cargoS=""+cargo;
        String saldoS=""+sandoN;
        concepto=(TextView) view.findViewById(R.id.textViewConceptoC);
        vence=(TextView) view.findViewById(R.id.textViewVencimientoC);
        saldo=(TextView) view.findViewById(R.id.textViewSaldoC);

        concepto.setText(conceptoS+"\n"+folioS);
        vence.setText(vencimientoS);
        saldo.setText("$"+cargoS+"\n$"+saldoS);
    }
}
