/*
 * Drives a two-level expandable list of payments: each group row is one payment from the supplied
 * cursor, and its children are that payment's detail rows. Group rows show folio, payment form,
 * state and a total rounded to cents. Child rows show invoice, state and the amount credited.
 */
package com.quanevex.tecneg.ventasruta.PedidosVisitas.adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.ventasruta.R;

public class AdaptadorCursorCobros extends CursorTreeAdapter {
    TextView descripcionCobro;
    CobrosDetalleDB tablaCobrosDetalle;
    Context contexto;

    TextView descripcionCobroDetalle;

    public AdaptadorCursorCobros(Cursor cursor, Context context) {
        super(cursor, context);
        contexto = context;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Children are fetched per group, keyed by the group's _id column, and a new
        // CobrosDetalleDB is built on each call. The group cursor must contain an _id column,
        // because getColumnIndex returns -1 when it is missing.
        tablaCobrosDetalle = new CobrosDetalleDB(contexto);
        Cursor cu = tablaCobrosDetalle.getDetallePorCobros(groupCursor.getInt(groupCursor.getColumnIndex("_id")));
        cu.moveToFirst();
        return cu;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lista_cobros, parent, false);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        String folio = cursor.getString(cursor.getColumnIndexOrThrow("FOLIO"));
        String estado = cursor.getString(cursor.getColumnIndexOrThrow("ESTADO"));
        String forma_cobro = cursor.getString(cursor.getColumnIndexOrThrow("FORMA_COBRO"));
        Double monto = cursor.getDouble(cursor.getColumnIndexOrThrow("TOTAL"));
        // Rounds to two decimals by scaling: 12.3456 becomes 1234.56, Math.round gives 1235, and
        // dividing back gives 12.35. The value is printed with Double's default text, so 12.5
        // shows as 12.5, not 12.50.
        monto=((double)Math.round(monto*100))/100;

        descripcionCobro = (TextView)view.findViewById(R.id.textViewDescripcionSaldo);
        descripcionCobro.setText("Folio: " + folio + "\nF. Cobro: " + forma_cobro + "\nEstado: " + estado + "\nMonto: $ " + monto);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lista_cobros_detalle, parent, false);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        String factura = cursor.getString(cursor.getColumnIndexOrThrow("FOLIO"));
        // The credited amount is printed as read, without the two-decimal rounding applied to the
        // group total.
        Double abono = cursor.getDouble(cursor.getColumnIndexOrThrow("ABONO"));
        String estado = cursor.getString(cursor.getColumnIndexOrThrow("ESTADO"));

        descripcionCobroDetalle = (TextView)view.findViewById(R.id.textViewNombreAbono);
        descripcionCobroDetalle.setText("Factura: " + factura + "\nEstado: " + estado + "\nAbono: $ " + abono);
    }
}
