/*
 * Fills each list row with an Articulo's name and an image loaded through Picasso. The image is a
 * storage file named after the article's main key when OperacionesSD reports it exists, otherwise
 * a bundled drawable. Rows are recycled through a ViewHolder kept in the view's tag, so view
 * lookups run only when a row is first inflated.
 */
package com.quanevex.tecneg.ventasruta.Articulos.Adaptador;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.OperacionesSD;
import com.quanevex.tecneg.bd.Articulo;
import com.quanevex.tecneg.ventasruta.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdaptadorCursorArticulos extends ArrayAdapter<Articulo> {
    private String body;
    LayoutInflater mInflater;
    Bitmap bitmap;
    private  String img;
    public AdaptadorCursorArticulos(Context context, ArrayList<Articulo> lista) {
        // Resource id 0 is passed because getView inflates its own layout, so the superclass never
        // inflates one.
        super(context, 0, lista );
        this.mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Patron ViewHolder para mejorar la visualización de la lista
        ViewHolder holder;
        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its views are looked up once.
        if (convertView == null){

            convertView = mInflater.inflate( R.layout.lista_articulos, null);
            holder = new ViewHolder();

            holder.articulo = convertView.findViewById(R.id.textViewNombreArticulo);
            holder.imagen = convertView.findViewById(R.id.imageIconoCorreo);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        Articulo articulo=getItem(position);

        holder.articulo.setText(articulo.getNOMBRE());
        img=articulo.getCLAVE_PRINCIPAL();
        //------carga la imagen desde la ruta de SD "path"-----
        if(OperacionesSD.archivoExiste(img)) {

            // The URI joins the file scheme, OperacionesSD.path, the key and
            // OperacionesSD.formato, the same key just checked by archivoExiste.
            Picasso.get().load("file:///" + OperacionesSD.path+ img  + OperacionesSD.formato).into(holder.imagen);;
        } else {
            // A recycled row must always get a new image here, or it would keep the previous
            // article's picture.
            Picasso.get().load(R.drawable.articulos).into(holder.imagen);;
        }

        return convertView;
    }
    class ViewHolder {

        private TextView articulo;
        private ImageView imagen;

    }
}
