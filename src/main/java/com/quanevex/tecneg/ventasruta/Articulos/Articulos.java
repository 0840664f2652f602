/*
 * Lists articles from the local articles database in a ListView and refills it from the search box
 * text on each change. It works in one of two modes, chosen by static flags that the factory
 * methods set. In browse mode the header shows the article count and the last sync date, and a
 * long press opens a detail dialog that can show prices, request fresh stock from the server or
 * open the image dialog. In capture mode the header is hidden, and tapping an article replaces the
 * order container with a capture fragment that carries the order and visit ids. Because these
 * flags, the search hint and the last long-pressed article id are static and shared across
 * instances, a factory call should come before the view is created. The nested image dialog shows
 * a stored picture for an article key, or a fallback drawable, and can take a camera photo and
 * save it as a JPEG.
 */
package com.quanevex.tecneg.ventasruta.Articulos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Calculos.OperacionesSD;
import com.quanevex.tecneg.Conexion.SincronizacionDeExistencias.SincronizacionExistenciasArticulo;
import com.quanevex.tecneg.bd.Articulo;
import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.ArticulosBDAsync;
import com.quanevex.tecneg.bd.ArticulosExistenciasBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.PreciosBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Articulos.Adaptador.AdaptadorCursorArticulos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeArticulo;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Articulos#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class Articulos extends Fragment {

    /**
     * Capture-mode flags: when either is true, onCreateView hides the header and wires the
     * tap-to-capture listener. They are static, so they keep their values across instances until a
     * newArticulos overload sets them again; newInstance leaves them untouched.
     */
    private static boolean capturaArticuloC = false;
    private static boolean capturaArticuloN = false;
    /**
     * Order and visit ids passed to the capture fragment as parameters 4 and 5; only the
     * five-argument newArticulos sets them.
     */
    private static long idPedido;
    private static int idVisita;
    /**
     * Search text for the first list fill; null means the list is filled with an empty query,
     * which lists every article.
     */
    private static String indicioNombre;

    /**
     * Id of the article last long-pressed. actualizarExistencias and mostrarExistencias read it
     * and the image dialog prints it, so they act on that article rather than on one passed in.
     */
    private static int idArticulo;
    private FragmentTransaction transaction;
    /**
     * Fragmento para el dialog de mostrar las imagenes.
     */
    private DialogFragment mFragment;

    /**
     * Article count for the header; it is only recomputed in browse mode.
     */
    private static int total;

    private ArticulosBDAsync articulosBDAsync;
    private LogSincronizacionBD log;
    private VentasDataSource tablaconfiguracion;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1",
            ARG_PARAM2 = "param2";
    private ListView listaArticulos;
    private ArticulosBD baseDatos;
    private ArticulosExistenciasBD tablaExistencias;
    private TextView estado_articulos;
    private SearchManager searchManager;
    private SearchView searchView;
    private String mParam1,
            mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * @return A new instance of fragment Articulos.
     */
    public static Articulos newInstance(String param1, String param2) {
        // Stores the two strings in the arguments bundle, which onCreate reads back; the static
        // mode fields keep whatever values they already had.
        Articulos fragment = new Articulos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * @return A new instance of fragment Articulos.
     */
    public static Articulos newArticulos() {
        // Switches to browse mode with an unfiltered list; the order and visit ids keep their
        // previous values.
        Articulos fragment = new Articulos();
        Bundle args = new Bundle();
        capturaArticuloC = false;
        capturaArticuloN = false;
        indicioNombre = null;
        return fragment;
    }

    /**
     * @return A new instance of fragment Articulos.
     */
    public static Articulos newArticulos(boolean caC, boolean caN, String nom, long idP, int idV) {
        // Sets capture mode and the search hint. For example, newArticulos(true, false, "tor",
        // 15L, 3) opens a list filtered by "tor" whose taps send order 15 and visit 3 to the
        // capture fragment.
        Articulos fragment = new Articulos();
        Bundle args = new Bundle();
        capturaArticuloC = caC;
        capturaArticuloN = caN;
        indicioNombre = nom;
        idPedido = idP;
        idVisita = idV;
        return fragment;
    }

    /**
     * Constructor vacío obligatorio
     */
    public Articulos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only for instances made by newInstance; the newArticulos factories never
        // set them, so mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The configuration and article helpers are created here so that rellenaList and the
        // dialogs can use them as soon as the view exists.
        tablaconfiguracion = new VentasDataSource(getActivity());
        baseDatos = new ArticulosBD(getActivity());
        // Inflate the layout for this fragment
        final View fl = inflater.inflate(R.layout.fragment_articulos, container, false);
        listaArticulos = (ListView) fl.findViewById(R.id.listaArticulos);
        estado_articulos = (TextView) fl.findViewById(R.id.estado_articulos);
        tablaExistencias = new ArticulosExistenciasBD(getActivity());
        // With no search hint, the list opens unfiltered.
        if (indicioNombre == null) {
            rellenaList("", getActivity());
        } else {
            rellenaList(indicioNombre, getActivity());
        }

        listaArticulos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Articulo art = (Articulo) parent.getItemAtPosition(position);
                final String[] parametros = new String[5];
                //ID, NOMBRE, EXISTENCIA, CLAVE_PRINCIPAL, CLAVE_ALTERNA
                parametros[0] = art.getARTICULO_ID() + "";
                parametros[1] = art.getNOMBRE();
                parametros[2] = art.getEXISTENCIAS() + "";
                parametros[3] = art.getCLAVE_PRINCIPAL();
                parametros[4] = art.getCLAVE_ALTERNA();
                // The id goes through its string form and back into the static idArticulo, so
                // later stock requests target this row.
                idArticulo = Integer.parseInt(parametros[0]);

                AlertDialog ad = (AlertDialog) onCreateDialog(parametros);
                ad.show();

                // Returning true consumes the long press, so the list does not also report a
                // normal click.
                return true;
            }
        });

        if (!capturaArticuloC && !capturaArticuloN) {
            log = new LogSincronizacionBD(getActivity());
            total = baseDatos.getTotalArticulos();

            estado_articulos.setText(" Artículos: " + total + " ");
            // If the sync log returns a row, the header is rewritten to add its last sync date;
            // otherwise it shows only the count.
            Cursor k = log.getRecurso(12);
            if (k.moveToFirst()) {
                String fecha = k.getString(k.getColumnIndex("ULTIMA_SINCRONIZACION"));
                estado_articulos.setText(" Artículos: " + total + "  Fecha:" + fecha);
            }
            // The cursor and log helper are closed right after the single read.
            k.close();
            log.closeOpenHelper();

        } else {
            listaArticulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Articulo art = (Articulo)parent.getItemAtPosition(position);
                    // The capture fragment receives the ID, name, main key, alternate key, order
                    // id and visit id, in that order.
                    String[] parametros = new String[6];
                    parametros[0] = art.getARTICULO_ID()+"";
                    parametros[1] = art.getNOMBRE();
                    parametros[2] = art.getCLAVE_PRINCIPAL();
                    parametros[3] = art.getCLAVE_ALTERNA();
                    parametros[4] = idPedido+"";
                    parametros[5] = idVisita+"";

                    ((AdaptadorCursorArticulos)listaArticulos.getAdapter()).clear();
                    //Creamos una nueva transaccion
                    transaction = getFragmentManager().beginTransaction();
                    //Creamos el fragmento segun la opcion elegida.
                    Fragment fragmentArt = CapturaDeArticulo.newCapturaDeArticulo(parametros);
                    transaction.replace(R.id.containerPedidos,fragmentArt);
                    // Adding the replacement to the back stack lets Back return to this list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
            // 4 is View.INVISIBLE, which hides the header but keeps its space; the padding is
            // removed so the list uses the full area.
            estado_articulos.setVisibility(4);
            listaArticulos.setPadding(0, 0, 0, 0);
        }
        setHasOptionsMenu(true);
        return fl;
    }

    public void rellenaList(String qry, Context context) {
        // Replaces the adapter with a new one over the rows that match qry; an empty string lists
        // every article.
        listaArticulos.setAdapter(new AdaptadorCursorArticulos(getActivity(), baseDatos.getArticulosArray(qry, context)));
    }

    /**
     * Muestra los dialog para consultas
     */
    public Dialog onCreateDialog(final String[] params) {
        /*Para poder acceder desde el método onClick*/
        final String[] parametros = params;
        // The full list has six rows. Index 1 is the stock row, and tapping it starts a server
        // stock refresh; index 4 shows prices and index 5 the image.
        String[] items = {
                "Nombre: " + params[1],
                "Existencia: " + params[2],
                "Clave principal: " + params[3],
                "Clave alterna: " + params[4],
                "Mostrar precios",
                "Ver imagen"};

        // When stock display is off, the stock row is dropped, which moves prices to index 3 and
        // the image to index 4.
        if (!tablaconfiguracion.showExistencias()) {
            items = new String[]{
                    "Nombre: " + params[1],
                    "Clave principal: " + params[3],
                    "Clave alterna: " + params[4],
                    "Mostrar precios",
                    "Ver imagen"
            };
        }

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 2. Chain together various setter methods to set the dialog characteristics
        params[3] = (params[3] == null) ? "" : params[3];
        // With the line above, this turns null keys into empty strings. parametros is this same
        // array, so the image dialog receives "" rather than null as its key.
        params[4] = (params[4] == null) ? "" : params[4];
        builder.setTitle(parametros[1])
                .setIcon(R.drawable.articulos)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (!tablaconfiguracion.showExistencias()) {
                            // Indices for the five-row list: 3 opens prices and 4 the image, while
                            // the name and key rows do nothing.
                            switch (which) {
                                case 3:
                                    AlertDialog ad = (AlertDialog) onCreateDialogPrecios(parametros);
                                    ad.show();
                                    break;
                                case 4:
                                    // The main key selects the stored image, and the article name
                                    // serves as both the dialog title and the fragment tag.
                                    mFragment = Imagen.newInstance(parametros[3], parametros[1]);
                                    mFragment.show(getFragmentManager(), parametros[1]);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Indices for the six-row list: 1 requests stock, 4 opens prices and 5
                            // the image.
                            switch (which) {
                                case 1:
                                    actualizarExistencias();
                                    break;
                                case 4:
                                    AlertDialog ad = (AlertDialog) onCreateDialogPrecios(parametros);
                                    ad.show();
                                    break;
                                case 5:
                                    mFragment = Imagen.newInstance(parametros[3], parametros[1]);
                                    mFragment.show(getFragmentManager(), parametros[1]);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Builds one row for each price of the article as the price name, a colon and the price with
     * tax. For example, NOMBRE "Mayoreo" with 115.5 gives "Mayoreo: 115.5". If the article has no
     * prices, the array stays null and the dialog has a title but no rows.
     */
    public Dialog onCreateDialogPrecios(String[] params) {
        String[] precios = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        PreciosBD p = new PreciosBD(getActivity());
        Cursor cp = p.getPreciosPorArticulo(params[0]);
        if (cp.moveToFirst()) {
            precios = new String[cp.getCount()];
            // Starting at the first row, the loop runs getCount times and moves the cursor forward
            // after each read.
            for (int i = 0; i < precios.length; i++) {
                precios[i] = cp.getString(cp.getColumnIndex("NOMBRE")) + ": " + cp.getDouble(cp.getColumnIndex("PRECIO_C_IMPTO"));
                cp.moveToNext();
            }
        }
        builder.setTitle("Precios de: " + params[1])
                .setIcon(R.drawable.moneda)
                .setCancelable(true)
                .setItems(precios, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // The rows have already been copied into strings, so the cursor and helper can close
        // before the dialog is shown.
        cp.close();
        p.closeOpenHelper();
        return builder.create();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any existing items before this fragment's own search bar is inflated.
        menu.clear();
        inflater.inflate(R.menu.articulo_icon_bar, menu);
        //Configurar la búsqueda
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_busca_articulo).getActionView();
        // Binds the search view to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {

                // Returning true marks the submit as handled; filtering already happens on each
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                // Refilters the list on every keystroke using the whole current query, and an
                // empty box lists every article. Returning false leaves the SearchView's default
                // handling in place.
                rellenaList(searchView.getQuery().toString(), getActivity());
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    public void actualizarLista() {
        // An empty query drops any search filter and shows every article.
        rellenaList("", getActivity());
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void mostrarExistencias() {
        // Shows a stock dialog for the static idArticulo. Row 0 comes from the article table, and
        // rows 1 to 4 give committed, incoming, to-ship and available quantities from the stock
        // table. A row stays null when its cursor has no first row.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Cursor art = baseDatos.getArticuloXId(idArticulo);
        Cursor cp = tablaExistencias.getExistencias(idArticulo);
        String[] precios = new String[5];
        if (art.moveToFirst()) {
            precios[0] = "EXISTENCIA: " + art.getDouble(art.getColumnIndex("EXISTENCIAS"));
        }
        if (cp.moveToFirst()) {
            precios[1] = "Articulos comprometidos: " + cp.getDouble(cp.getColumnIndex("COMPROMETIDAS"));
            precios[2] = "Articulos por recibir: " + cp.getDouble(cp.getColumnIndex("POR_RECIBIR"));
            precios[3] = "Articulos por surtir: " + cp.getDouble(cp.getColumnIndex("POR_SURTIR"));
            precios[4] = "Articulos disponibles: " + cp.getDouble(cp.getColumnIndex("DISPONIBLES"));
        }
        builder.setTitle("Existencias")
                .setIcon(R.drawable.articulos)
                .setItems(precios, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        art.close();
        cp.close();
        // The stock cursors are closed before the dialog appears, because their values are already
        // in strings.
        tablaExistencias.closeOpenHelper();
        AlertDialog ad =  builder.create();
        ad.show();
    }

    private void actualizarExistencias() {
        // Requests the stock of the last long-pressed article from the server only when an active
        // network is connected; otherwise it shows a toast. The URL is the stored base plus the
        // seller and article ids, for example base + "/vendedor/7/articulos/42/existencia" for
        // seller 7 and article 42.
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String URI = VentasDataSource.getURL();
            URI += "/vendedor/" + VentasDataSource.getID() + "/articulos/" + idArticulo + "/existencia";
            Log.i("INFORMACION", "Obteniendo existencias del artículo: " + idArticulo);
            // The task receives this fragment along with the article id and URL.
            SincronizacionExistenciasArticulo sea = new SincronizacionExistenciasArticulo(URI, this, idArticulo);
            sea.execute();
        } else {
            Toast.makeText(getActivity(), "No hay conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Is shown from the "Ver imagen" option of the article dialog.
     * Can take a picture of the Article and save it to external storage
     */
    public static class Imagen extends DialogFragment {
        /**
         * Set by newInstance just before construction, and read both when the view is built and
         * when the photo returns. Being static, it holds the key for only one image dialog at a
         * time.
         */
        private static String clave;
        private static String nombre;

        private ImageView imagenArticulo;
        private ImageLoader imageLoader;

        /**
         * Instancia del fragment de imagen.
         *
         * @return Un DialogFragment con su setTitle y su imagen.
         */
        static Imagen newInstance(String cl, String nom) {
            clave = cl;
            nombre = nom;
            return new Imagen();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Builds the dialog view, sets the article name as its title, shows the current image
            // and wires the camera button.
            View v = inflater.inflate(R.layout.fragment_imagen_articulo, container, false);

            imageLoader = ImageLoader.getInstance();

            //Le damos titulo al DialogFragment
            getDialog().setTitle(nombre);

            //Obtenemos la referencia en el layout a nuestro ImageViewer
            imagenArticulo = (ImageView) v.findViewById(R.id.imagenArticulo);

            //Mostramos en ImageView correspondiente a la imagen
            setImage();

            Button btn_tomar_foto = (Button)v.findViewById(R.id.btn_tomar_foto);
            btn_tomar_foto.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 0 is the only code onActivityResult handles, and there it saves
                    // the photo.
                    startActivityForResult(takePicture, 0);
                }
            });

            return v;
        }

        private void setImage() {
            // If OperacionesSD reports a file for the key, the image is loaded from the storage
            // path, the key and the stored format; otherwise a fixed drawable is shown.
            if(OperacionesSD.archivoExiste(clave)){
                imageLoader.displayImage("file:///" + OperacionesSD.path + clave + OperacionesSD.formato, imagenArticulo);
            } else {
                imageLoader.displayImage("drawable://2131230812", imagenArticulo);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            System.out.println("Articulso::onActivityResult()");
            System.out.println("request code: " + requestCode);
            Toast.makeText(UILApplication.getAppContext(), "request code: " + requestCode, Toast.LENGTH_SHORT).show();
            // Only request code 0, the camera launch, is handled; other codes do nothing.
            switch(requestCode) {
                case 0:

                    // If the capture is cancelled, nothing is saved and the current image stays.
                    if(resultCode == Activity.RESULT_OK){

                        // With no output URI given, the camera returns a small bitmap in the
                        // "data" extra, and that bitmap is what gets saved.
                        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                        // The photo is written to the public external directory TecNegRuta as the
                        // key plus ".jpg".
                        File path = Environment.getExternalStoragePublicDirectory("TecNegRuta");
                        String filename = clave + ".jpg";
                        File img = new File(path, filename);
                        try {
                            System.out.println(filename);
                            FileOutputStream fileOutputStream = new FileOutputStream(img);
                            // JPEG quality 30 trades detail for a smaller file.
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);

                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // The image is redisplayed only after the stream is flushed and
                            // closed, so the load reads the finished file.
                            setImage();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("idArt: " + Articulos.idArticulo + " clave: " + clave);
                        System.out.println("______________________________________________________________");
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
