/*
 * Shows the orders and the collections of one route visit in two expandable lists, each backed by
 * a database Cursor wrapped in its adapter. A long press on a group row raises a flag. The group
 * click that follows reads the record's id and opens an options dialog: reprint the ticket,
 * export, sync just that record, or show its sync status. The expand and collapse listeners then
 * undo the toggle that click caused. A reprint stores the ticket text, opens a printer connection
 * and registers this fragment as its Observer, so the printer's notification reaches update, which
 * sends the text and closes the link. The static query fields set by the factories decide whether
 * going back finishes the activity or returns to ListaVisitas.
 */
package com.quanevex.tecneg.ventasruta.PedidosVisitas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.quanevex.tecneg.Impresora.ConexionImpresora;
import com.quanevex.tecneg.Impresora.Ticket;
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.ToolHelpers.helpers.ExportsPedido;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.adaptadores.AdaptadorCursorCobros;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.adaptadores.AdaptadorCursorPedidos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

import java.io.File;
import java.io.PrintWriter;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ListaPedidosVisita#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListaPedidosVisita extends Fragment implements View.OnClickListener, Observer {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Only argument key this class reads back besides the two param keys, so it is the only query
     * value restored from the Bundle in onCreate.
     */
    private static final String ARG_ID_VISITA = "idVisita";

    /**
     * Rebuilt on every call to regresaVisitas and used once to swap in the visits list.
     */
    private FragmentTransaction transaction;
    /**
     * Set by the factories and overwritten in onCreate from the arguments. The constructor resets
     * it to -1, so any factory must assign it after creating the fragment.
     */
    private static int idVisita;
    /**
     * -1 means no client filter. Together with null dates it tells regresaVisitas to finish the
     * activity instead of opening ListaVisitas.
     */
    private static int idCliente;
    private static String fechaInicial;
    private static String fechaFinal;


    /**
     * Read only when regresaVisitas rebuilds ListaVisitas. The visit-only factory leaves it
     * untouched, so it keeps whatever an earlier factory call stored.
     */
    private static int tipo;

    /**
     * Used to count an order's articles, which gates both export and reprint.
     */
    private PedidosDetalleBD tablaDetallePedido;

    private String mParam1;
    private String mParam2;

    /**
     * Ticket text kept between building it and the printer callback, because update sends whatever
     * this holds at that moment.
     */
    private String mensaje;


    private ExpandableListView listaPedidos;
    private ExpandableListView listaCobros;
    private Button botonCobros;
    private Button botonPedidos;
    private ConexionImpresora impresora;
    private Ticket ticket;
    private String pluralDoc;
    private int abrir;
    private int abrirp;

    /**
     * Set by a long press on a group row and cleared by the expand or collapse listener, so a long
     * press opens the dialog without leaving the group toggled.
     */
    private boolean isLongCobro, isLongPedido;

    private OnFragmentInteractionListener mListener;
    private PedidosBD tablaPedidos;
    private CobrosDB tablaCobros;
    private CobrosDetalleDB tablaCobrosDet;
    /**
     * Replaced by a new instance on every single-record sync from either dialog.
     */
    private SincronizacionPrincipal sincronizacionP;

    /**
     * The fields below are static, so every instance shares them and the last factory call decides
     * what any instance shows. Only the visit id is also stored in the arguments Bundle.
     */
    public ListaPedidosVisita() {
        // Required empty public constructor
        this.idVisita = -1;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListaPedidosVisita.
     */
    public static ListaPedidosVisita newInstance(String param1, String param2) {
        // Does not touch the static query fields, so idVisita stays at the constructor's -1 and
        // the other statics keep their earlier values.
        ListaPedidosVisita fragment = new ListaPedidosVisita();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    //Devuelve el fragmento con la lista definida
    public static ListaPedidosVisita newListaPedidosVisita(int t, int idC, int id) {
        ListaPedidosVisita fragment = new ListaPedidosVisita();
        Bundle args = new Bundle();
        // These statics are shared by all instances, so creating a second fragment changes what an
        // already built one uses when going back.
        tipo = t;
        idCliente = idC;
        fechaInicial = null;
        fechaFinal = null;
        // Must come after the constructor call above, which would otherwise reset the id to -1.
        idVisita = id;
        // Also stored in the arguments so onCreate can put the id back into the static field from
        // this fragment's own Bundle.
        args.putInt(ARG_ID_VISITA, id);
        fragment.setArguments(args);
        return fragment;
    }

    //Parametros de la consulta fecha y tipo de pedido (Pedidos)
    public static ListaPedidosVisita newListaPedidosVisita(int t, String fi, String ff, int id) {
        ListaPedidosVisita fragment = new ListaPedidosVisita();
        Bundle args = new Bundle();
        tipo = t;
        // A date-range query without client. regresaVisitas returns to ListaVisitas here unless
        // both dates are passed as null.
        idCliente = -1;
        fechaInicial = fi;
        fechaFinal = ff;
        idVisita = id;
        args.putInt(ARG_ID_VISITA, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Visit-only entry: client -1 and both dates null, so the back key finishes the activity
     * instead of returning to a visits list.
     */
    public static  ListaPedidosVisita newListaPedidosVisita(int idv) {
        ListaPedidosVisita fragment = new ListaPedidosVisita();
        Bundle args = new Bundle();
        idVisita = idv;
        idCliente = -1;
        fechaInicial = null;
        fechaFinal = null;
        args.putInt(ARG_ID_VISITA, idv);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Fragments built by newInstance lack this key, so idVisita keeps its current static
            // value for them.
            if (getArguments().containsKey(ARG_ID_VISITA)) {
                idVisita = getArguments().getInt(ARG_ID_VISITA);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        abrirp=0;
        abrir=0;
        // Fresh helpers on each view creation; the dialogs and the sync refresh reuse these fields
        // later.
        tablaPedidos = new PedidosBD(this.getActivity());
        tablaDetallePedido = new PedidosDetalleBD(this.getActivity());
        //Conexion con la tabla
        tablaCobros = new CobrosDB(this.getActivity());
        tablaCobrosDet = new CobrosDetalleDB(this.getActivity());
        // Needed so onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View fl = inflater.inflate(R.layout.fragment_lista_pedidos_visita, container, false);

        botonCobros = (Button) fl.findViewById(R.id.textViewCobros);
        botonCobros.setOnClickListener(this);
        botonPedidos = (Button) fl.findViewById(R.id.textViewPedidos);
        botonPedidos.setOnClickListener(this);
        listaPedidos = (ExpandableListView) fl.findViewById(R.id.listaPedidosVisita);
        listaCobros = (ExpandableListView) fl.findViewById(R.id.listaCobrosVisita);
        // Both adapters query by the current static idVisita, so it must already hold the visit's
        // id here.
        AdaptadorCursorPedidos acp = rellenaList(idVisita);
        AdaptadorCursorCobros acc = rellenaListC(idVisita);
        listaPedidos.setAdapter(acp);
        listaPedidos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // Child rows never set the flag.
                    int tipoPosicion = ExpandableListView.getPackedPositionType(id);

                    if (tipoPosicion == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
                        isLongPedido = true;
                    // Returning false does not consume the press, so the group click that follows
                    // still runs and can read the flag.
                    return false;

            }
        });
        listaPedidos.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Only a click right after a long press opens the dialog; a plain click just
                // expands or collapses the group.
                if (isLongPedido) {
                    // The item at flat position 0 is cast to Cursor and moved to groupPosition, so
                    // this relies on it being the adapter's group cursor. For the third group,
                    // moveToPosition(2) gives that row's _id.
                    final Cursor cur = (Cursor) parent.getItemAtPosition(0);
                    cur.moveToPosition(groupPosition);
                    int idP = cur.getInt(cur.getColumnIndexOrThrow("_id"));

                    final AlertDialog ad = (AlertDialog) onCreateDialog(idP);
                    ad.show();

                }

                // Returning false lets the default toggle happen; the expand and collapse
                // listeners reverse it while the flag is still set.
                return false;
            }
        });
        listaPedidos.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Worked case: a collapsed group is long pressed, the click expands it, and this
                // branch clears the flag and collapses it again. Clearing first keeps the collapse
                // listener from expanding it back.
                if (isLongPedido) {
                        isLongPedido=false;
                        listaPedidos.collapseGroup(groupPosition);
                }
            }
        });
        listaPedidos.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Mirror case: an expanded group whose click collapsed it is reopened, with the
                // flag cleared first for the same reason.
                if (isLongPedido) {
                    isLongPedido=false;
                    listaPedidos.expandGroup(groupPosition);
                }
            }
        });

        listaCobros.setAdapter(acc);
        listaCobros.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                int tipoPosicion = ExpandableListView.getPackedPositionType(id);

                // Same packed-position check as the orders list, using this list's own flag.
                if (tipoPosicion == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
                    isLongCobro = true;
                return false;

            }
        });
        listaCobros.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                if (isLongCobro) {
                    // Same cursor lookup as the orders list; the _id read here is the collection's
                    // record id.
                    final Cursor cur = (Cursor) parent.getItemAtPosition(0);
                    cur.moveToPosition(groupPosition);
                    int idC = cur.getInt(cur.getColumnIndexOrThrow("_id"));

                    final AlertDialog ad = (AlertDialog) onCreateDialogCobros(idC);
                    ad.show();

                }

                return false;
            }
        });
        listaCobros.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Undoes the expand caused by a long press on a collection group, clearing the
                // flag before collapsing.
                if (isLongCobro) {
                    isLongCobro = false;
                    listaCobros.collapseGroup(groupPosition);
                }
            }
        });
        listaCobros.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

                // Undoes the collapse caused by a long press, clearing the flag before expanding.
                if (isLongCobro) {
                    isLongCobro = false;
                    listaCobros.expandGroup(groupPosition);
                }
            }
        });


        tablaPedidos.closeOpenHelper();
        tablaCobros.closeOpenHelper();
        // The root view needs focus in touch mode so its key listener gets the hardware back key.
        fl.setFocusableInTouchMode(true);
        fl.requestFocus();
        fl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Reacts only to the key release, so one press calls regresaVisitas once, and
                // returns true to consume it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    regresaVisitas();
                    result = true;
                }


                return result;
            }
        });

        //Cambiamos el nombre del boton
        pluralDoc ="Documentos";

        botonPedidos.setText(pluralDoc);
        return fl;
    }

    private AdaptadorCursorPedidos rellenaList(int idV) {
        Log.i("ID DE LA VISITA", "" + idV);
        // Every order of the visit, shown when the view is created.
        Cursor cursor = tablaPedidos.getPedidosPorVisita(idV);
        return new AdaptadorCursorPedidos(cursor, getActivity());
    }

    private  AdaptadorCursorPedidos rellenaListaPedidoSincronizado(int idV, int idP){
        Log.i("ID DE LA VISITA", ""+idV + "ID PEDIDO "+ idP);
        // Used after a single-order sync to replace the list with a query that also takes that
        // order's id.
        Cursor cursor =tablaPedidos.getPedidosPorVisitaPedidoSincronizado(idV,idP);
        return new AdaptadorCursorPedidos(cursor,getActivity());
    }

    private AdaptadorCursorCobros rellenaListC(int idV) {
        // Every collection of the visit, shown when the view is created.
        Cursor cursor = tablaCobros.getCobrosXVisita(idV);
        return new AdaptadorCursorCobros(cursor, getActivity());

    }
    private  AdaptadorCursorCobros rellenaListaCobroSincronizado(int idV, int idC){
        Log.i("ID DE LA VISITA", ""+idV + "ID COBRO "+ idC);
        // Counterpart of the order refresh, querying by visit and collection id after a single
        // sync.
        Cursor cursor =tablaCobros.getCobrosPorVisitaCobroSincronizado(idV,idC);
        return new AdaptadorCursorCobros(cursor,getActivity());
    }


    public void onButtonPressed(Uri uri) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public Dialog onCreateDialog(final int idP) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is the order's folio. The index of each item in this array is the which value
        // handled in the switch below.
        builder.setTitle(new PedidosBD(getActivity()).getFolio(idP)).setIcon(R.drawable.pedidos)
                .setItems(new String[]{"Reimprimir ticket","Exportar pedido","Sincronizar Documento","Estatus sincronización"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // El argumento "which" es el item que se selecciono
                            switch (which) {
                                case 0:
                                    try {
                                        // A JSONException while building the ticket shows a toast
                                        // instead of printing.
                                        reimprimirPedido(idP);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "Error en formato del ticket", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1:
                                    Toast.makeText(getActivity(), "Creando exportacion", Toast.LENGTH_SHORT).show();
                                    // Orders without articles are not exported.
                                    if(tablaDetallePedido.getNumeroArticulosPedido(  idP)>0){

                                        //Obtenemos el cliente
                                        int cliente_id = new PedidosBD(getActivity()).getCliente(idP);

                                        System.out.println("Cliente id: "+cliente_id );

                                        ClientesBD clientesBD = new ClientesBD(getActivity());
                                        Cliente cli = clientesBD.getClientePorId(cliente_id);

                                        // Static call, unlike the instance calls around it; its
                                        // cursor feeds the text export.
                                        Cursor c_pd = PedidosBD.getArticulosPedido(idP);
                                        String data_exportar = "";
                                        System.out.println("___________________________________________________________________");
                                        try{
                                            String fecha =  new PedidosBD(getActivity()).getFechaPedido(idP);
                                            String folio = new PedidosBD(getActivity()).getFolio(idP);
                                            data_exportar = ExportsPedido.exportarTxt(cli,c_pd,fecha,folio);
                                            boolean success = true;
                                            // success stays true when the folder already exists
                                            // and becomes the mkdirs result only when it has to be
                                            // created.
                                            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "TECNEG_EXPORTACIONES");
                                            if (!folder.exists()) {
                                                success = folder.mkdirs();
                                            }
                                            if (success) {
                                                System.out.println("La carpeta fue creada o ya existe");
                                                // Named after the folio. createNewFile returns false
                                                // for an existing file, so a second export of the
                                                // same order never overwrites the first.
                                                File exportacion = new File(Environment.getExternalStorageDirectory() + File.separator + "TECNEG_EXPORTACIONES" + File.separator + folio+".txt");
                                                if (exportacion.createNewFile()) {
                                                    System.out.println("File is created!");
                                                    PrintWriter escritor = new PrintWriter(exportacion);
                                                    escritor.print(data_exportar);
                                                    escritor.close();
                                                    Toast.makeText(getActivity(), "La exportación fue generada con éxito", Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(getActivity(), "Ya existe la exportación en tu carpeta", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                System.out.println("Error al crea la carpeta");
                                                Toast.makeText(getActivity(), "Error al exportar",Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                            Toast.makeText(getActivity(), "Error al exportar",Toast.LENGTH_SHORT).show();
                                        }


                                        System.out.println("___________________________________________________________________");
                                    }else{
                                        Toast.makeText(getActivity(), "No tiene articulos este pedido, no se exportará.",Toast.LENGTH_SHORT).show();
                                    }

                                    break;
                                case 2:
                                    //sincronizar pedido
                                    if (new PedidosBD(getActivity()).isSincronizado(idP)) {
                                        Toast.makeText(getActivity(), "Documento sincronizado anteriormente", Toast.LENGTH_SHORT).show();

                                    } else {
                                        sincronizacionP = new SincronizacionPrincipal();
                                        sincronizacionP.sincronizacionPedidoUnico(getActivity(), idP);
                                        AdaptadorCursorPedidos acp = rellenaListaPedidoSincronizado(idVisita, idP);
                                        listaPedidos.setAdapter(acp);
                                    }
                                    break;
                                case 3:
                                    /*Verificación del estatus de sincronización del registro*/
                                    boolean isSincronizado = new PedidosBD(getActivity()).isSincronizado(idP);
                                    if(isSincronizado){
                                        Toast.makeText(getActivity(), "Estatus: Documento sincronizado", Toast.LENGTH_SHORT).show();
                                    }else{
                                        if(new PedidosBD(getActivity()).getEstado(idP).equals("A")){
                                            Toast.makeText(getActivity(), "Estatus: Documento sin sincronizar", Toast.LENGTH_SHORT).show();
                                        }else{
                                            String detEstado = new PedidosBD(getActivity()).getDetalleEstado(idP);
                                            if( detEstado != null && !detEstado.equals("") ){
                                                Toast.makeText(getActivity(), "Estatus: "+detEstado, Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(getActivity(), "No tiene detalle de estatus", Toast.LENGTH_SHORT).show();
                                            }


                                        }
                                    }


                                    break;
                            }
                        }
                });
        return builder.create();
    }

    public Dialog onCreateDialogCobros(final int idC){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Three items here, so which ranges from 0 to 2 and has no export case.
        builder.setTitle(new CobrosDB(getActivity()).getFolioCobro(idC)).setIcon(R.drawable.cobros)
                .setItems(new String[]{"Reimprimir ticket","Sincronizar Cobro","Estatus sincronización"}, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int which){
                    switch (which){
                        case 0:
                            // Collections are reprinted without the article-count check used for
                            // orders.
                            reimprimirCobro(idC);
                            break;
                        case 1:
                            //sincronizar cobro
                            if (new CobrosDB(getActivity()).isSincronizado(idC)) {
                                Toast.makeText(getActivity(), "Cobro sincronizado anteriormente", Toast.LENGTH_SHORT).show();
                            } else{
                                sincronizacionP = new SincronizacionPrincipal();
                                sincronizacionP.sincronizacionCobroUnico(getActivity(), idC);
                                AdaptadorCursorCobros acc = rellenaListaCobroSincronizado(idVisita, idC);
                                listaCobros.setAdapter(acc);
                            }
                            break;
                        case 2:

                            /*Verificación del estatus de sincronización del registro*/
                            Log.e("COBRO", "SI ENTRA EN EL MENU");
                            // Same status order as for orders, using the collections table.
                            boolean isSincronizado = new CobrosDB(getActivity()).isSincronizado(idC);
                            if(isSincronizado){
                                Toast.makeText(getActivity(), "Estatus: Cobro sincronizado", Toast.LENGTH_SHORT).show();
                            }else{
                                if(new CobrosDB(getActivity()).getEstado(idC).equals("A")){
                                    Toast.makeText(getActivity(), "Estatus: Cobro sin sincronizar", Toast.LENGTH_SHORT).show();
                                }else{
                                    String detEstado = new CobrosDB(getActivity()).getDetalleEstado(idC);
                                    if( detEstado != null && !detEstado.equals("") ){
                                        Toast.makeText(getActivity(), "Estatus: "+detEstado, Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getActivity(), "No tiene detalle de estatus", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }


                            break;
                    }

                }
        });
        return  builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise the cast fails and the
            // rethrown exception names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void reimprimirPedido(int idPedido) throws JSONException {

        // An order without articles shows a toast and no ticket is printed.
        if(tablaDetallePedido.getNumeroArticulosPedido(idPedido)>0){
            ticket= new Ticket(getActivity());
            // mensaje must be set before imprimirTicket, because update sends it only after the
            // printer notifies.
            mensaje=ticket.getTicketPedido(idVisita,idPedido);
            Log.e("MENSAJE",mensaje);
            imprimirTicket();
        }else{
            Toast.makeText(getActivity(), "No se imprimirá el ticket", Toast.LENGTH_SHORT).show();

        }

    }

    private void reimprimirCobro(int idCobro) {
        ticket = new Ticket(getActivity());
        // Built from the static idVisita and the collection id, then handed to the same printer
        // flow as orders.
        mensaje=ticket.getTicketCobro(idVisita, idCobro);
        Log.e("COBRO",mensaje);
        imprimirTicket();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing after the fragment leaves its activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public void regresaVisitas(){
        // All three default values mean the fragment was opened for a single visit, so leaving it
        // closes the activity.
        if(idCliente == -1 && fechaInicial == null && fechaFinal == null){
            getActivity().finish();
        }else{
            transaction = getFragmentManager().beginTransaction();
            // Rebuilds the visits list with the same static filters, so the user returns to the
            // query they came from.
            Fragment fragmentArt =ListaVisitas.newListaVisitas(tipo, idCliente, fechaInicial, fechaFinal);
            transaction.replace(R.id.containerListaPedidos, fragmentArt);
            // Added to the back stack so the back key can return to this transaction.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void imprimirTicket(){
        // A new connection per reprint. The observer is registered before Bluetooth is activated
        // so the later notification reaches update.
        impresora = new ConexionImpresora(getActivity());
        impresora.addObserver(this);
        impresora.activarBluetoth();
    }

    private void sendMensaje(){
        // Sends the stored text and then ends the connection.
        impresora.enviaMensaje(mensaje);
        impresora.terminaConexion();
    }


@Override
public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The toolbar home button leaves the same way as the hardware back key.
            case android.R.id.home:
                regresaVisitas();
                break;
            default:
                // Other items go to the default handling and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
        }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.textViewCobros){

        }
        // The orders button only sets a 40-pixel minimum height on the collections list.
        if(v.getId()==R.id.textViewPedidos){
            listaCobros.setMinimumHeight(40);
        }

        //Comportamiento para cada boton

    }

    /**
     * Any notification from the printer connection triggers the send; both arguments are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        //Enviamos mensaje
        sendMensaje();
    }
}
