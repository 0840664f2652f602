package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaImportesFormaCobro;

/**
 * Lists each payment form with its amount and a cancel button. The cursor needs NOMBRE_FORMA and
 * IMPORTE.
 */
public class AdaptadorImportesCobro extends CursorAdapter {

    private Button botonCancelar;
    private TextView textViewCobroImpt;
    private TextView textViewFormaC;
    private CapturaImportesFormaCobro capImptFC;

    public AdaptadorImportesCobro(Context context, Cursor c, CapturaImportesFormaCobro cifc) {
        super(context, c, 0);
        this.capImptFC = cifc;
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.vista_importes_cobros_ventas, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        String froma_cobro = cursor.getString(cursor.getColumnIndexOrThrow("NOMBRE_FORMA"));
        double importe = cursor.getDouble(cursor.getColumnIndexOrThrow("IMPORTE"));
        importe= Redondeo.DosDecimales(importe);

        textViewFormaC=(TextView)view.findViewById(R.id.textViewFormaC);
        textViewCobroImpt=(TextView)view.findViewById(R.id.textViewCobroImpt);
        botonCancelar=(Button)view.findViewById(R.id.buttonCancelarCI);

        // The tag carries the integer in column 0, which is how the shared listener tells rows
        // apart. Changing the query's column order changes what the tag holds.
        botonCancelar.setTag(cursor.getInt(0));
        // One listener serves every row. Because views are recycled, the tag and listener are set
        // again on each bind.
        botonCancelar.setOnClickListener(this.capImptFC);

        textViewFormaC.setText(froma_cobro);
        textViewCobroImpt.setText("$ "+importe);
    }
}
