package com.quanevex.tecneg.ventasruta.PedidosVisitas;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.ventasruta.Exportaciones.DatePickerFragment;
import com.quanevex.tecneg.ventasruta.R;

/**
 * Picks a start and an end date with DatePickerFragment and opens ListaVisitas for the visits
 * whose FECHA falls in that range (tipo 1). The dates are "yyyy/MM/dd", the layout of
 * TECNEG_VISITAS.FECHA, which the query compares as text.
 * Activities that contain this fragment must implement the
 * {@link BusquedaVisitasFecha.OnFragmentInteractionListener} interface.
 */
public class BusquedaVisitasFecha extends Fragment implements View.OnClickListener, DatePickerFragment.ReceptorFechas {

    private OnFragmentInteractionListener mListener;

    /**
     * fechaI and fechaF go to the query; the numeric parts are only for the range check. An empty
     * string means that date has not been picked.
     */
    private String fechaI, fechaF;
    private int diaI, mesI, añoI, diaF, mesF, añoF;

    private TextView fechaInicial, fechaFinal;
    private ImageButton botonFechaInicial, botonFechaFinal;
    private Button botonVerVisitas;
    private DialogFragment dialogFragment;

    public BusquedaVisitasFecha() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fechaI = "";
        fechaF = "";

        View fl = inflater.inflate(R.layout.fragment_busqueda_visitas_fecha, container, false);

        fechaInicial = (TextView)fl.findViewById(R.id.textViewFechaInicialVisitas);
        fechaFinal = (TextView)fl.findViewById(R.id.textViewFechaFinalVisitas);

        botonFechaInicial = (ImageButton)fl.findViewById(R.id.imageButtonFechaInicialVisitas);
        botonFechaInicial.setOnClickListener(this);
        botonFechaFinal = (ImageButton)fl.findViewById(R.id.imageButtonFechaFinalVisitas);
        botonFechaFinal.setOnClickListener(this);
        botonVerVisitas = (Button)fl.findViewById(R.id.botonVerVisitasFecha);
        botonVerVisitas.setOnClickListener(this);

        return fl;
    }

    public void setFechaInicial(String f){
        fechaI = f;
        fechaInicial.setText(fechaI);
    }
    public void setFechaFinal(String f){
        fechaF = f;
        fechaFinal.setText(fechaF);
    }
    public void setFechasInicial(int di, int mi, int ai){
        diaI=di;  mesI=mi;  añoI=ai;
    }
    public void setFechasFinal(int df, int mf, int af){
        diaF=df;  mesF=mf;  añoF=af;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imageButtonFechaInicialVisitas){
            dialogFragment = DatePickerFragment.newDatePickerFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "seleccionFecha");
        }
        if(v.getId()==R.id.imageButtonFechaFinalVisitas){
            dialogFragment = DatePickerFragment.newDatePickerFragment(this, 1);
            dialogFragment.show(getFragmentManager(), "seleccionFecha");
        }
        if(v.getId()==R.id.botonVerVisitasFecha){
            verVisitas();
        }
    }

    private void verVisitas(){
        if(fechaI.length()<1 || fechaF.length()<1){
            Toast.makeText(getActivity(), "Debe seleccionar las dos fechas", Toast.LENGTH_SHORT).show();
        }else if(añoI*10000 + mesI*100 + diaI > añoF*10000 + mesF*100 + diaF){
            Toast.makeText(getActivity(), "La fecha inicial no puede ser mayor a la final", Toast.LENGTH_SHORT).show();
        }else{
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // id -1 selects the date mode of ListaVisitas
            Fragment fragmentLista = ListaVisitas.newListaVisitas(1, -1, fechaI, fechaF);
            transaction.replace(R.id.containerListaPedidos, fragmentLista);
            transaction.addToBackStack(null);
            transaction.commit();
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
