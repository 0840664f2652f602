package com.quanevex.tecneg.ventasruta.PedidosVisitas;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.ventasruta.Clientes.Adaptador.AdaptadorCursorClientes;
import com.quanevex.tecneg.ventasruta.R;

/**
 * Picks the client whose visits are listed. It shows the client chosen last (or the one passed to
 * newBusquedaVisitas), and a list of clients filtered by key or name; tapping a client, or "Ver
 * visitas" for the one shown, opens ListaVisitas for that client in the Pedidos container.
 * Activities that contain this fragment must implement the
 * {@link BusquedaClienteVisitas.OnFragmentInteractionListener} interface.
 */
public class BusquedaClienteVisitas extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;

    /**
     * The client is static, so every instance shares it: ListaVisitas comes back here with
     * newBusquedaVisitas() and finds the last client consulted. idCliente 0 means none chosen yet.
     */
    private static String nombreCliente;
    private static String rfcCliente;
    private static int idCliente;

    private TextView textoNombreCliente;
    private TextView textoRfcCliente;
    private EditText textoBusqueda;
    private ListView listaClientes;
    private Button botonBuscar;
    private Button botonVerVisitas;

    private ClientesBD tablaClientes;
    private Cursor cursorClientes;
    private InputMethodManager inputMethodManager;

    public BusquedaClienteVisitas() {
        // Required empty public constructor
    }

    /**
     * Keeps the last client consulted.
     */
    public static BusquedaClienteVisitas newBusquedaVisitas(){
        return new BusquedaClienteVisitas();
    }

    /**
     * Starts with the given client, as when Clientes asks for one client's visits.
     */
    public static BusquedaClienteVisitas newBusquedaVisitas(String nombre, String rfc, int id){
        nombreCliente = nombre;
        rfcCliente = rfc;
        idCliente = id;
        return new BusquedaClienteVisitas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tablaClientes = new ClientesBD(getActivity());
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View fl = inflater.inflate(R.layout.fragment_busqueda_cliente_visitas, container, false);

        textoNombreCliente = (TextView)fl.findViewById(R.id.textViewNombreClienteVisitas);
        textoRfcCliente = (TextView)fl.findViewById(R.id.textViewRfcClienteVisitas);
        textoBusqueda = (EditText)fl.findViewById(R.id.editTextBuscarClienteVisitas);
        listaClientes = (ListView)fl.findViewById(R.id.listViewClientesVisitas);
        botonBuscar = (Button)fl.findViewById(R.id.botonBuscarClienteVisitas);
        botonVerVisitas = (Button)fl.findViewById(R.id.botonVerVisitasCliente);

        botonBuscar.setOnClickListener(this);
        botonVerVisitas.setOnClickListener(this);

        textoBusqueda.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Solo al soltar "enter", para no consultar dos veces por pulsación
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    buscarClientes();
                    return true;
                }
                return false;
            }
        });

        listaClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the adapter's cursor, moved to the tapped row before reading it.
                Cursor cur = (Cursor) parent.getItemAtPosition(position);
                cur.moveToPosition(position);
                nombreCliente = cur.getString(cur.getColumnIndexOrThrow("NOMBRE"));
                rfcCliente = cur.getString(cur.getColumnIndexOrThrow("RFC"));
                idCliente = cur.getInt(cur.getColumnIndexOrThrow("_id"));
                muestraCliente();
                verVisitas();
            }
        });

        muestraCliente();
        // Sin texto de búsqueda se listan todos los clientes
        cursorClientes = tablaClientes.getClientes(textoBusqueda.getText().toString());
        listaClientes.setAdapter(new AdaptadorCursorClientes(getActivity(), cursorClientes));

        return fl;
    }

    private void muestraCliente(){
        if(idCliente != 0){
            textoNombreCliente.setText(nombreCliente);
            textoRfcCliente.setText(rfcCliente != null ? rfcCliente : "");
        }else{
            textoNombreCliente.setText("Ningún cliente seleccionado");
            textoRfcCliente.setText("");
        }
    }

    private void buscarClientes(){
        inputMethodManager.hideSoftInputFromWindow(textoBusqueda.getWindowToken(), 0);
        Cursor anterior = cursorClientes;
        cursorClientes = tablaClientes.getClientes(textoBusqueda.getText().toString());
        listaClientes.setAdapter(new AdaptadorCursorClientes(getActivity(), cursorClientes));
        if(anterior != null){
            anterior.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(cursorClientes != null){
            cursorClientes.close();
            cursorClientes = null;
        }
    }

    /**
     * Replaces this screen with the chosen client's visits (ListaVisitas tipo 0); Back returns
     * here through the back stack or ListaVisitas.regresar.
     */
    private void verVisitas(){
        if(idCliente != 0){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragmentLista = ListaVisitas.newListaVisitas(0, idCliente, null, null);
            transaction.replace(R.id.containerListaPedidos, fragmentLista);
            transaction.addToBackStack(null);
            transaction.commit();
        }else{
            Toast.makeText(getActivity(), "No se ha seleccionado un cliente", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.botonBuscarClienteVisitas){
            buscarClientes();
        }
        if(v.getId()==R.id.botonVerVisitasCliente){
            verVisitas();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
