package com.quanevex.tecneg.ventasruta.PantallaInicial.AdaptadorDispositivos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the paired Bluetooth devices, each item being {name, address}: the name on the first line
 * and the MAC address on the second.
 */
public class AdaptadorDispositivos extends ArrayAdapter<String[]> {

    private LayoutInflater inflater;

    /**
     * The int is not a layout id (the caller passes 1), so it is ignored and every row uses the
     * platform's two-line item.
     */
    public AdaptadorDispositivos(Context context, int resource, List<String[]> dispositivos) {
        super(context, android.R.layout.simple_list_item_2, dispositivos);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View fila = convertView;
        if (fila == null) {
            fila = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        String[] dispositivo = getItem(position);
        TextView nombre = (TextView)fila.findViewById(android.R.id.text1);
        TextView direccion = (TextView)fila.findViewById(android.R.id.text2);
        nombre.setText(dispositivo[0]);
        direccion.setText(dispositivo[1]);
        return fila;
    }
}
