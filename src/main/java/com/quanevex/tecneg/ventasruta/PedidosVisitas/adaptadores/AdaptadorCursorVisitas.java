/*
 * Renders one list row per visit from the visits cursor that ListaVisitas supplies, showing the
 * date, the client name, the EFECTIVA value and a money total. The total is computed at bind time
 * by summing, through the detail tables, the amount of every order and every payment linked to the
 * visit. The five table helpers are created once in the constructor and reused by each bind.
 */
package com.quanevex.tecneg.ventasruta.PedidosVisitas.adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.ventasruta.R;

public class AdaptadorCursorVisitas extends CursorAdapter {

    PedidosBD tablaPedidos;
    PedidosDetalleBD tablaPedidosDet;
    CobrosDB tablaCobros;
    CobrosDetalleDB tablaCobrosDet;
    ClientesBD tablaClientes;

    private Context contexto;
    private Cursor pedidos;
    private Cursor cobros;

    TextView descripcionVisita;

    public AdaptadorCursorVisitas(Context context,Cursor cursor) {
        // Flag 0 leaves auto-requery and content-observer registration off, so the list changes
        // only when a new cursor is supplied.
        super(context, cursor, 0);
        contexto = context;
        tablaPedidos = new PedidosBD(contexto);
        tablaPedidosDet = new PedidosDetalleBD(contexto);
        tablaCobros = new CobrosDB(contexto);
        tablaCobrosDet = new CobrosDetalleDB(contexto);
        tablaClientes = new ClientesBD(contexto);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lista_visitas, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The visit cursor must contain _id, CLIENTE_ID, FECHA and EFECTIVA, since
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
        int idVisita = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int idCliente = cursor.getInt(cursor.getColumnIndexOrThrow("CLIENTE_ID"));

        // These queries run for every row bind, including on scroll. Each cursor is closed once
        // it has been summed.
        pedidos = tablaPedidos.getPedidosPorVisita(idVisita);
        cobros = tablaCobros.getCobrosVisita(idVisita);

        String nombre = tablaClientes.getNombreCliente(idCliente);
        String fecha = cursor.getString(cursor.getColumnIndexOrThrow("FECHA"));
        // Total of the visit: sum of its orders plus its payments
        Double monto = 0d;
        // For a visit without orders, moveToFirst fails and the cursor is already after its last
        // row, so the loop is skipped and adds 0. With two orders of 100 and 50.5 and one payment
        // of 20, the total is 170.5.
        pedidos.moveToFirst();
        while(!pedidos.isAfterLast()) {
            monto += tablaPedidosDet.getMontoPedido(pedidos.getInt(pedidos.getColumnIndexOrThrow("_id")));
            pedidos.moveToNext();
        }
        pedidos.close();

        cobros.moveToFirst();
        while(!cobros.isAfterLast()) {
            monto += tablaCobrosDet.getMontoCobro(cobros.getInt(cobros.getColumnIndexOrThrow("_id")));
            cobros.moveToNext();
        }
        cobros.close();

        String estado = cursor.getString(cursor.getColumnIndexOrThrow("EFECTIVA"));

        descripcionVisita = (TextView)view.findViewById(R.id.textViewDescripcionVisita);
        descripcionVisita.setText(fecha + "\n" + nombre + "\nEfectiva:"+estado+"\nMonto: $ "+ Redondeo.DosDecimales(monto));
    }
}
