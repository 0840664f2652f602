package com.quanevex.tecneg.ventasruta.PedidosVisitas;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quanevex.tecneg.ventasruta.R;

/**
 * Entry screen of the "Visitas" drawer item. It asks how to look up the recorded visits and opens
 * the Pedidos activity with "tipo" 1 (by client, starting from the last client consulted) or 2
 * (by date range).
 * Activities that contain this fragment must implement the
 * {@link MenuVerVisitas.OnFragmentInteractionListener} interface.
 */
public class MenuVerVisitas extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;

    private Button botonPorCliente;
    private Button botonPorFecha;

    public MenuVerVisitas() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fl = inflater.inflate(R.layout.fragment_menu_ver_visitas, container, false);

        botonPorCliente = (Button)fl.findViewById(R.id.botonVisitasPorCliente);
        botonPorCliente.setOnClickListener(this);
        botonPorFecha = (Button)fl.findViewById(R.id.botonVisitasPorFecha);
        botonPorFecha.setOnClickListener(this);

        return fl;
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

    @Override
    public void onClick(View v) {
        // Pedidos lee "tipo" con getInt: 1 = búsqueda por cliente, 2 = búsqueda por fecha
        if(v.getId()==R.id.botonVisitasPorCliente){
            abrirVisitas(1);
        }
        if(v.getId()==R.id.botonVisitasPorFecha){
            abrirVisitas(2);
        }
    }

    private void abrirVisitas(int tipo){
        Intent intent = new Intent(getActivity(), Pedidos.class);
        intent.putExtra("tipo", tipo);
        startActivity(intent);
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
