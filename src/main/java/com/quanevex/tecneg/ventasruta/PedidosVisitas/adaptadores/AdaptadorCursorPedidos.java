/*
 * Drives a two-level expandable list of orders: each group row is one order from the supplied
 * cursor, and its children are that order's articles. Group rows show folio, state and amount.
 * Child rows show name, units, unit price, discount percentage and amount, with the money values
 * rounded to cents.
 */
package com.quanevex.tecneg.ventasruta.PedidosVisitas.adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.ventasruta.R;

public class AdaptadorCursorPedidos extends CursorTreeAdapter {
    TextView descripcionPedido;
    PedidosBD tablaPedidos;
    Context contexto;

    TextView descripcionArticulo;

    public AdaptadorCursorPedidos(Cursor cursor, Context context) {
        super(cursor, context);
        contexto = context;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        tablaPedidos = new PedidosBD(contexto);
        // Articles are looked up through the static PedidosBD.getArticulosPedido using the group's
        // _id. getColumnIndex returns -1 when that column is absent, so the group cursor must
        // carry _id.
        Cursor cu = PedidosBD.getArticulosPedido(groupCursor.getInt(groupCursor.getColumnIndex("_id")));
        cu.moveToFirst();
        return cu;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lista_pedidos, parent, false);
    }

    /**
     * Both id overrides only return the superclass value, which CursorTreeAdapter takes from the
     * group and child cursors.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return super.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return super.getChildId(groupPosition, childPosition);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        String folio = cursor.getString(cursor.getColumnIndexOrThrow("FOLIO"));
        String estado = cursor.getString(cursor.getColumnIndexOrThrow("ESTADO"));
        Double monto = cursor.getDouble(cursor.getColumnIndexOrThrow("MONTO"));
        // Uses the same cent rounding as the child amounts: 99.999 scales to 9999.9, rounds to
        // 10000, and comes back as 100.0.
        monto=((double)Math.round(monto*100))/100;

        descripcionPedido = (TextView)view.findViewById(R.id.textViewDescripcionPedido);
        descripcionPedido.setText("Folio: " + folio + "\nEstado: " + estado + "\nMonto: $ " + monto);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lista_pedidos_articulos, parent, false);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        String nombre = cursor.getString(cursor.getColumnIndexOrThrow("NOMBRE"));
        // Units keep their raw double text, so 3 units display as 3.0. The discount percentage is
        // also shown unrounded, while the unit price and amount are rounded to two decimals below.
        double unidades = cursor.getDouble(cursor.getColumnIndexOrThrow("UNIDADES"));
        Double precioU = cursor.getDouble(cursor.getColumnIndexOrThrow("PRECIO_UNITARIO"));
        Double porcentajeD = cursor.getDouble(cursor.getColumnIndexOrThrow("PORCENTAJE_DESCUENTO"));
        Double monto = cursor.getDouble(cursor.getColumnIndexOrThrow("MONTO"));
        precioU=((double)Math.round(precioU*100))/100;
        monto=((double)Math.round(monto*100))/100;

        descripcionArticulo = (TextView)view.findViewById(R.id.textViewNombrePedidoArticulo);
        descripcionArticulo.setText("Nombre: " + nombre + "\nUnidades: " + unidades + "\nPrecio Unitario: $ " + precioU + "\nDescuento: " + porcentajeD + " % \nMonto: $ " + monto);
    }
}
