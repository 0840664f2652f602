/*
 * Turns each row of an orders cursor into a list item: newView inflates the row layout, and
 * bindView reads the FECHA, FOLIO, MONTO and CLIENTE_ID columns, rounds the amount and looks up
 * the client name through ClientesBD. The adapter never closes its cursor; the fragment that
 * creates it does that.
 */
package com.quanevex.tecneg.ventasruta.ReportesPedidos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.ventasruta.R;

//adaptador para reporte de pedidos
public class AdaptadorPedidos extends CursorAdapter {

    /**
     * These fields are reassigned on every bindView call, so they only ever point at the views of
     * the most recently bound row.
     */
    TextView fecha, folio, pedido, nombre_cliente;


    public AdaptadorPedidos(Context context, Cursor cursor) {
        // Flags 0 means no automatic requery and no content observer, so new orders show up only
        // when a new cursor and adapter are built.
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.vistas_reporte_pedido, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // CursorAdapter.getView moves the cursor to the position and calls newView only when
        // convertView is null, but it always calls bindView, so recycled rows are rebound with
        // fresh data.
        return super.getView(position, convertView, parent);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        String fechaT = cursor.getString(cursor.getColumnIndexOrThrow("FECHA"));
        String folioT = cursor.getString(cursor.getColumnIndexOrThrow("FOLIO"));
        Double PedidoM = cursor.getDouble(cursor.getColumnIndexOrThrow("MONTO"));

        PedidoM = Redondeo.DosDecimales(PedidoM);
        fecha = (TextView) view.findViewById(R.id.textViewFechaP);
        folio = (TextView) view.findViewById(R.id.textViewFolioP);
        pedido = (TextView) view.findViewById(R.id.textViewPedidoP);


        fecha.setText(fechaT);
        folio.setText(folioT);
        // The Double is concatenated with its default string form, so a rounded amount of 15.5
        // shows as "$ 15.5", not "$ 15.50".
        pedido.setText("$ " + PedidoM);

        int cliente_id = cursor.getInt(cursor.getColumnIndexOrThrow("CLIENTE_ID"));
        // A new ClientesBD is created and queried for every bound row, including rows rebound
        // while scrolling.
        ClientesBD clienteBD = new ClientesBD(context);

        Cliente cliente = clienteBD.getClientePorId(cliente_id);
        String nombre = cliente.getNombre();

        nombre_cliente = (TextView) view.findViewById(R.id.textViewClienteP);
        nombre_cliente.setText(nombre);

    }
}
