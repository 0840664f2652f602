package com.quanevex.tecneg.ventasruta.Clientes.Adaptador;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.ventasruta.R;

/**
 * Shows one client per row from the ClientesBD listing cursors (getClientes and the filtered
 * ones), which have the columns _id, CLAVE, NOMBRE and RFC. getItem returns the cursor, so the
 * list's callers read any other column from it.
 */
public class AdaptadorCursorClientes extends CursorAdapter {

    TextView nombre, clave, rfc;

    public AdaptadorCursorClientes(Context context, Cursor c) {
        // Flag 0 registers no content observer, so the list only changes when a new adapter with a
        // new cursor is set.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.vista_cliente, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String nombreT = cursor.getString(cursor.getColumnIndexOrThrow("NOMBRE"));
        String claveT = cursor.getString(cursor.getColumnIndexOrThrow("CLAVE"));
        String rfcT = cursor.getString(cursor.getColumnIndexOrThrow("RFC"));

        nombre = (TextView)view.findViewById(R.id.textViewNombreClienteLista);
        clave = (TextView)view.findViewById(R.id.textViewClaveClienteLista);
        rfc = (TextView)view.findViewById(R.id.textViewRfcClienteLista);

        nombre.setText(nombreT);
        // CLAVE y RFC pueden ser NULL en la tabla; se muestran vacíos en ese caso.
        clave.setText("Clave: " + (claveT != null ? claveT : ""));
        rfc.setText("RFC: " + (rfcT != null ? rfcT : ""));
    }
}
