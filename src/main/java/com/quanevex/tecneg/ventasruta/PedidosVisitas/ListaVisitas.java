package com.quanevex.tecneg.ventasruta.PedidosVisitas;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.adaptadores.AdaptadorCursorVisitas;
import com.quanevex.tecneg.ventasruta.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ListaVisitas.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ListaVisitas#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListaVisitas extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_TIPO = "tipo";
    private static final String ARG_ID_CLIENTE = "idCliente";
    private static final String ARG_FECHA_INICIAL = "fechaInicial";
    private static final String ARG_FECHA_FINAL = "fechaFinal";

    private PedidosBD tablaPedidos;
    private CobrosDB tablaCobros;

    private int tipo;
    private String fechaInicial;
    private String fechaFinal;
    private int idCliente;

    private ListView listaVisitas;
    private Cursor cursorVisitas;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private VisitasBD tablaVisitas;
    private FragmentTransaction transaction;

    public ListaVisitas() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListaVisitas.
     */
    // TODO: Rename and change types and number of parameters
    public static ListaVisitas newInstance(String param1, String param2) {
        ListaVisitas fragment = new ListaVisitas();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * tipo 0 lists one client's visits and tipo 1 lists a date range. The values are held as plain
     * fields and also stored in the arguments Bundle.
     */
    public static ListaVisitas newListaVisitas(int t, int id, String fi, String ff){
        ListaVisitas lv = new ListaVisitas();
        lv.tipo = t;
        // An id of -1 selects date mode. Otherwise only idCliente is set and both dates stay null.
        if(id == -1){
            lv.fechaInicial = fi;
            lv.fechaFinal = ff;
        }
        else{
            lv.idCliente = id;
        }
        Bundle args = new Bundle();
        args.putInt(ARG_TIPO, lv.tipo);
        args.putInt(ARG_ID_CLIENTE, lv.idCliente);
        args.putString(ARG_FECHA_INICIAL, lv.fechaInicial);
        args.putString(ARG_FECHA_FINAL, lv.fechaFinal);
        lv.setArguments(args);
        return lv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only newInstance fills param1 and param2. newListaVisitas does not set them, so mParam1
        // and mParam2 stay null on that path.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            tipo = getArguments().getInt(ARG_TIPO, tipo);
            idCliente = getArguments().getInt(ARG_ID_CLIENTE, idCliente);
            fechaInicial = getArguments().getString(ARG_FECHA_INICIAL, fechaInicial);
            fechaFinal = getArguments().getString(ARG_FECHA_FINAL, fechaFinal);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tablaVisitas = new VisitasBD(getActivity());
        tablaPedidos = new PedidosBD(getActivity());
        tablaCobros = new CobrosDB(getActivity());
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View fl = inflater.inflate(R.layout.fragment_lista_visitas, container, false);

        AdaptadorCursorVisitas acv = null;

        listaVisitas = (ListView) fl.findViewById(R.id.listViewVisitas);
        // Any tipo other than 0 or 1 leaves acv null, so the list gets no adapter and shows no
        // rows.
        if(tipo == 0){
            acv = rellenaListPorCliente(idCliente);
        }
        if(tipo == 1){
            acv = rellenaListPorFechas(fechaInicial, fechaFinal);

        }
        listaVisitas.setAdapter(acv);
        listaVisitas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the adapter's cursor. It is moved to the clicked row before _id is
                // read, so the id matches the tapped visit.
                Cursor cur = (Cursor) parent.getItemAtPosition(position);
                cur.moveToPosition(position);
                int idV = cur.getInt(cur.getColumnIndexOrThrow("_id"));
                // Only open the detail when the visit has payments or orders
                int num = tablaCobros.getNumCobrosPorVisita(idV) + tablaPedidos.getNumPedidosPorVisita(idV);
                if (num > 0) {
                    transaction = getFragmentManager().beginTransaction();
                    Fragment fragmentArt = null;
                    // The detail gets the same mode and filter this list was built with: the
                    // client for tipo 0, the date range otherwise.
                    if (tipo == 0) {
                        fragmentArt = ListaPedidosVisita.newListaPedidosVisita(tipo, idCliente, idV);
                    } else {
                        fragmentArt = ListaPedidosVisita.newListaPedidosVisita(tipo, fechaInicial, fechaFinal, idV);
                    }

                    // This replaces the list in the shared container and records the step on the
                    // back stack.
                    transaction.replace(R.id.containerListaPedidos, fragmentArt, "ListaPedidos");
                    transaction.addToBackStack(null);

                    transaction.commit();
                } else {
                    Toast.makeText(getActivity(), "No hay datos de esta visita", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This runs after the visit cursor has already been handed to the adapter.
        tablaVisitas.closeOpenHelper();

        // The root view must be focusable and focused to receive key events. Without this the
        // back-key listener never fires.
        fl.setFocusableInTouchMode(true);
        fl.requestFocus();
        fl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is consumed, so regresar runs once per back press. The
                // key-down passes through.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                    regresar();
                    return true;
                }
                else {
                    return false;
                }
            }
        });

        return fl;
    }

    private AdaptadorCursorVisitas rellenaListPorCliente(int id){
        cursorVisitas = tablaVisitas.getVisitasPorCliente(id);
        return new AdaptadorCursorVisitas(getActivity(),cursorVisitas);
    }

    private AdaptadorCursorVisitas rellenaListPorFechas(String fi, String ff){
        cursorVisitas = tablaVisitas.getVisitasPorFecha(fi, ff);
        return new AdaptadorCursorVisitas(getActivity(),cursorVisitas);
    }

    @Override
    public void onDestroyView() {
        if (cursorVisitas != null) {
            cursorVisitas.close();
            cursorVisitas = null;
        }
        super.onDestroyView();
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
        // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
        // fails with ClassCastException.
        try {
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

    /**
     * This goes back to the search screen that matches the mode (client or date). It pushes a new
     * fragment rather than popping, so each call adds a back-stack entry.
     */
    private void regresar(){
        if(tipo == 0){
            transaction = getFragmentManager().beginTransaction();
            Fragment fragmentArt = null;

            fragmentArt = BusquedaClienteVisitas.newBusquedaVisitas();
            transaction.replace(R.id.containerListaPedidos, fragmentArt);
            transaction.addToBackStack(null);

            transaction.commit();
        }
        else{
            transaction = getFragmentManager().beginTransaction();
            Fragment fragmentArt = null;


            fragmentArt = new BusquedaVisitasFecha();
            transaction.replace(R.id.containerListaPedidos, fragmentArt);
            transaction.addToBackStack(null);

            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()) {
            // The action-bar up arrow behaves the same as the back key.
            case android.R.id.home: {
                regresar();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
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

}
