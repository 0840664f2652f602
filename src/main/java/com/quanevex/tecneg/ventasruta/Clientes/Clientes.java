package com.quanevex.tecneg.ventasruta.Clientes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Localizacion.UbicacionCliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Clientes.Adaptador.AdaptadorCursorClientes;
import com.quanevex.tecneg.ventasruta.Clientes.ClienteNuevo.ClienteNuevo;
import com.quanevex.tecneg.ventasruta.Clientes.InformacionCliente.InformacionCliente;
import com.quanevex.tecneg.ventasruta.Clientes.NuevaUbicacion.AgregarUbicacionCliente;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.Pedidos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;
import com.quanevex.tecneg.ventasruta.Visitas.busquedaClienteVisita.ClienteVisitaF;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Clientes.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Clientes#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Clientes extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private String FiltroClientes;
    private SearchView searchView;

    private OnFragmentInteractionListener mListener;

    private ListView listaClientes;
    private ClientesBD tablaClinetes;
    private VentasDataSource configuracion;
    private LogSincronizacionBD tablaLog;

    private TextView estado_clientes;
    private int total;
    private LogSincronizacionBD log;
    private FloatingActionButton nuevocliente;

    public Clientes() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Clientes.
     */
    // TODO: Rename and change types and number of parameters
    public static Clientes newInstance(String param1, String param2) {
        Clientes fragment = new Clientes();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tablaClinetes = new ClientesBD(getActivity());
        configuracion= new VentasDataSource(UILApplication.getAppContext());
        tablaLog=new LogSincronizacionBD(getActivity());


        View fl = inflater.inflate(R.layout.fragment_clientes, container, false);
        listaClientes= (ListView) fl.findViewById(R.id.listaClientes);
        estado_clientes=(TextView)fl.findViewById(R.id.estado_clientes);
        //rellena lista de clientes
        rellenaLista();
        //evento clic largo
        listaClientes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int posicion, long id) {
                // The adapter's item is its Cursor. The columns below are read from whatever row
                // it stands on, hence the explicit move to the pressed position.
                Cursor cur=(Cursor)parent.getItemAtPosition(posicion);
                cur.moveToPosition(posicion);
                // The index order is a contract with onCreateDialog and its intents: 0 is _id, 1
                // CLAVE, 2 NOMBRE (the dialog title), 3 RFC, 4 LIMITE_CREDITO, 14 STATUS and 15
                // CP. Numbers become text so everything fits one String array; for example, _id 42
                // gives "42" and a limit of 1500 gives "1500.0".
                String[] parametros = {
                        "" + cur.getInt(cur.getColumnIndexOrThrow("_id")),
                        cur.getString(cur.getColumnIndexOrThrow("CLAVE")),
                        cur.getString(cur.getColumnIndexOrThrow("NOMBRE")),
                        cur.getString(cur.getColumnIndexOrThrow("RFC")),
                        "" + cur.getDouble(cur.getColumnIndexOrThrow("LIMITE_CREDITO")),
                        cur.getString(cur.getColumnIndexOrThrow("NOMBRE_ZONA")),
                        cur.getString(cur.getColumnIndexOrThrow("NOMBRE_TIPO")),
                        cur.getString(cur.getColumnIndexOrThrow("CALLE")),
                        cur.getString(cur.getColumnIndexOrThrow("N_EXTERIOR")),
                        cur.getString(cur.getColumnIndexOrThrow("N_INTERIOR")),
                        cur.getString(cur.getColumnIndexOrThrow("COLONIA")),
                        cur.getString(cur.getColumnIndexOrThrow("NOMBRE_CIUDAD")),
                        cur.getString(cur.getColumnIndexOrThrow("NOMBRE_ESTADO")),
                        cur.getString(cur.getColumnIndexOrThrow("NOMBRE_PAIS")),
                        cur.getString(cur.getColumnIndexOrThrow("STATUS")),
                        cur.getString(cur.getColumnIndexOrThrow("CP"))

                };
                AlertDialog ad = (AlertDialog) onCreateDialog(parametros);
                ad.show();
                // The dialog is shown either way, and returning false leaves the long press
                // unconsumed.
                return false;
            }
        });


        //muestra total de clientes
        log=new LogSincronizacionBD(getActivity());
        // The count is taken before the static helper is closed. The label set next is replaced
        // below when a sync record exists.
        total=tablaClinetes.getTotalClientes();
        ClientesBD.closeOpenHelper();
        estado_clientes.setText(" Clientes: "+total+" ");
        Cursor recurso=log.getRecurso(10);  //obtiene registro de ultima sincronizacion de catalogo de clientes
        // If record 10 is absent, the label keeps only the count. If it is present, the last sync
        // date is appended.
        if(recurso.moveToFirst()){
            String fecha=recurso.getString(recurso.getColumnIndex("ULTIMA_SINCRONIZACION"));
            estado_clientes.setText(" Clientes: "+total +"  Fecha:"+fecha);
        }
        recurso.close();
        log.closeOpenHelper();

        //evento click para agregar un nuevo cliente
        nuevocliente=fl.findViewById(R.id.nuevoFloatCliente);
        nuevocliente.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irAgregarCliente();
            }
        } );
        //ocualtar boton flotante
        if(!configuracion.autorizaClientesNuevos()){nuevocliente.hide();}

        setHasOptionsMenu(true);
        return fl;
    }

    //cursor adaptador para clientes
    private AdaptadorCursorClientes rellenaList(String qry){
        // qry is the search text, and an empty string lists every client. Each call builds a new
        // adapter over a new cursor.
        return new AdaptadorCursorClientes( getActivity(), tablaClinetes.getClientes(qry));
    }
    //muestra todos los clientes en la lista
    private void rellenaLista() {

        AdaptadorCursorClientes acc=rellenaList("");
        listaClientes.setAdapter( acc);
    }
    //adaptador de clientes con cargos
    private AdaptadorCursorClientes rellenaListCargos(String qry){
        return new AdaptadorCursorClientes( getActivity(), tablaClinetes.getCli_conCargos(qry));
    }
    //adaptador para mostrar los clientes con cargos pendientes
    private void rellenaListaCargos() {

        AdaptadorCursorClientes acc=rellenaListCargos("");
        listaClientes.setAdapter( acc);
    }
    //adaptador de clientes sin cargos
    private AdaptadorCursorClientes rellenaListsinCargos(String qry){
        return new AdaptadorCursorClientes( getActivity(), tablaClinetes.getCli_sinCargos(qry));
    }
    //adaptador para mostrar los clientes sin cargos pendientes
    private void rellenaListasinCargos() {

        AdaptadorCursorClientes acc=rellenaListsinCargos("");
        listaClientes.setAdapter( acc);
    }
    //adaptarfor de clientes con cargos vencidos
    private AdaptadorCursorClientes rellenaListCargosVenc(String qry){
        return new AdaptadorCursorClientes( getActivity(), tablaClinetes.getCli_CargosVenc(qry));
    }
    //adaptador para mostrar los clientes con cargos vencidos
    private void rellenaListaCargosVenc() {

        AdaptadorCursorClientes acc=rellenaListCargosVenc("");
        listaClientes.setAdapter( acc);
    }
    //muestra dialogo de seleccion de filtro
    public Dialog onCreateDialogFiltro() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder=new AlertDialog.Builder( getActivity());
        // The item order fixes both which and the code stored in FiltroClientes: 0 is all clients
        // "T", 1 no charges "S", 2 pending charges "C", 3 overdue "V". The search listener reads
        // that code to re-query the same subset, so the list and the code must change together.
        builder.setTitle( "Filtrar clientes:" )
                .setIcon( R.drawable.filtro )
                .setItems( new String[]{"+ Todos los clientes", " \t Cliente sin cargos", " \t Clientes con cargos pendientes", " \t Clientes con cargos vencidos"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                ListAdapter anterior = listaClientes.getAdapter();
                switch (which){
                    //Todos los clientes
                    case 0:
                        rellenaLista();
                        FiltroClientes="T";break;

                    //Clientes sin cargos
                    case 1:
                        rellenaListasinCargos();
                        FiltroClientes="S";break;

                    //Clientes con cargos
                    case 2:
                        rellenaListaCargos();
                        FiltroClientes="C";break;

                    //Clientes con cargos vencidos
                    case 3:
                        rellenaListaCargosVenc();
                        FiltroClientes="V";break;

                }
                cierraCursorAnterior(anterior);

            }
        } );

        // Create the AlertDialog object and return it
        return builder.create();
    }
    //mensaje de cliente con baja
    public Dialog onCreateDialogBaja() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder=new AlertDialog.Builder( getActivity());
        builder.setMessage( "No puede capturar una visita, el cliente tiene estatus \"Baja\"" );
        // Create the AlertDialog object and return it
        return builder.create();
    }


    public Dialog onCreateDialog(final String[] parametros) {
        String[] items = {"Información del cliente", "Visitas relizadas", "Iniciar nueva visita", "Agregar ubicación", "Ver ubicaciones"};
        // With forced visits only the first two options stay, so a visit cannot be started from this
        // list and which only takes 0 or 1.
        if(configuracion.isForzarVisitas()){
            items = new String[] {"Información del cliente", "Visitas relizadas"};
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder=new AlertDialog.Builder( getActivity());
        builder.setTitle( parametros[2] )
                .setIcon( R.drawable.clientes )
                .setItems( items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case 0:
                        Intent intent = new Intent(getActivity(), InformacionCliente.class);
                        // Each extra carries the array entry of the same meaning, and the
                        // receiving activity reads it by these keys.
                        intent.putExtra("id",parametros[0]);
                        intent.putExtra("clave",parametros[1]);
                        intent.putExtra("nombre",parametros[2]);
                        intent.putExtra("rfc",parametros[3]);
                        intent.putExtra("limite",parametros[4]);
                        intent.putExtra("zona",parametros[5]);
                        intent.putExtra("tipo",parametros[6]);
                        intent.putExtra("calle",parametros[7]);
                        intent.putExtra("ne",parametros[8]);
                        intent.putExtra("ni",parametros[9]);
                        intent.putExtra("colonia",parametros[10]);
                        intent.putExtra("ciudad",parametros[11]);
                        intent.putExtra("estado",parametros[12]);
                        intent.putExtra("pais",parametros[13]);
                        intent.putExtra("status",parametros[14]);
                        intent.putExtra("cp",parametros[15]);
                        startActivity(intent);
                        break;

                    case 1:
                        Intent intentV = new Intent(getActivity(), Pedidos.class);
                        intentV.putExtra("tipo",3);
                        intentV.putExtra("nombre",parametros[2]);
                        intentV.putExtra("rfc",parametros[3]);
                        intentV.putExtra("idCliente",parametros[0]);
                        startActivity(intentV);
                        break;
                    //acceso a la seccion de captura y venta de la visita
                    case 2:
                    // Status "B" blocks a new visit. Any other value opens the visit fragment with
                    // the client's name, RFC, id and credit limit.
                    if (parametros[14].equals("B")){
                            AlertDialog ad = (AlertDialog) onCreateDialogBaja();
                            ad.show();

                    }else {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // Reemplazamos la lista de clientes por el fragmento de visita del cliente
                        Fragment fragmentC = ClienteVisitaF.newClienteVisitaF(parametros[2], parametros[3], parametros[0],parametros[4]);
                        // Replacing R.id.container swaps out this list. The tag "visita_cliente"
                        // lets the fragment manager find the visit fragment by name.
                        transaction.replace(R.id.container, fragmentC,"visita_cliente");
                        // Se añade a la pila de tal manera que al presionar el botón back vuelva al listado de clientes
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                        break;
                    //acceso a la seccion de nueva ubicacion
                    case 3:
                        Intent intentnu = new Intent(getActivity(), AgregarUbicacionCliente.class);
                        intentnu.putExtra("idCliente",parametros[0]);
                        intentnu.putExtra("nombre",parametros[2]);
                        startActivity(intentnu);
                        break;
                    //acceso a la seccion de modificar ubicacion
                    case 4:
                        Intent intentm = new Intent(getActivity(), UbicacionCliente.class);
                        intentm.putExtra("idCliente", parametros[0]);

                        startActivity(intentm);
                        break;}
            }

        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
    //busqueda de clientes
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Primero borramos el menu creado en la Activity y despues creamos el suyo
        menu.clear();
        inflater.inflate(R.menu.cliente_icon_bar, menu);
        // Recuperamos barra de búsqueda del menú
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The menu item's action view must be the support SearchView for this cast to succeed.
        searchView = (SearchView) menu.findItem(R.id.action_busca_cliente).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));


        // Listener de la barra de búsqueda
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning true marks submit as handled, so SearchView does not fire its own
                // search. Filtering happens on each text change instead.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-queries with the active filter, so a search narrows the
                // chosen subset rather than all clients.
                ListAdapter anterior = listaClientes.getAdapter();
                if (FiltroClientes == "S") {
                    AdaptadorCursorClientes acc=rellenaListsinCargos(searchView.getQuery().toString());
                    listaClientes.setAdapter( acc);
                }
                else if (FiltroClientes == "C") {
                    AdaptadorCursorClientes acc=rellenaListCargos(searchView.getQuery().toString());
                    listaClientes.setAdapter( acc);
                }
                else if (FiltroClientes == "V") {
                    AdaptadorCursorClientes acc=rellenaListCargosVenc(searchView.getQuery().toString());
                    listaClientes.setAdapter( acc);
                }else{
                    // Until a filter is picked, FiltroClientes is null and this branch searches
                    // all clients. The "T" code also lands here.
                    AdaptadorCursorClientes acc=rellenaList(searchView.getQuery().toString());
                    listaClientes.setAdapter( acc);
                }
                cierraCursorAnterior(anterior);

                // Returning false lets SearchView also apply its default handling.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached activity, since onButtonPressed checks
        // for null.
        mListener = null;
    }

    public void irAgregarCliente() {
        //Inicia activity para agregar un cliente
        if(tablaLog.existeRegistro(10)) {
            Intent evento = new Intent( getActivity(), ClienteNuevo.class );
            // Request code 4567 must match the check in onActivityResult.
            startActivityForResult( evento, 4567 );
        }else
        {
            Toast.makeText(getActivity(), "Realice primero la Sincronización Inicial", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if (requestCode == 4567) {
            Activity actividad = getActivity();

            // A cancelled form leaves the list as it is. On success the full unfiltered list is
            // reloaded.
            if (resultCode == actividad.RESULT_OK) {
                ListAdapter anterior = listaClientes.getAdapter();
                rellenaLista();
                FiltroClientes="T";
                cierraCursorAnterior(anterior);
            }
        }
    }
    //eventos
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // muestra el dialogo de filtro de clientes
            case R.id.filtro_cliente:
                // The dialog is rebuilt on each tap, and its choice updates both the list and
                // FiltroClientes.
                AlertDialog ad = (AlertDialog) onCreateDialogFiltro();
                ad.show();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /** The previous adapter's item is its Cursor; once the new adapter is set it is no longer shown. */
    private static void cierraCursorAnterior(ListAdapter anterior) {
        if (anterior != null) {
            Cursor cursorAnterior = (Cursor) anterior.getItem(0);
            if (cursorAnterior != null) {
                cursorAnterior.close();
            }
        }
    }
}
