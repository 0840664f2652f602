/*
 * Builds a collections report for a date range and can print it as a fixed-width ticket. Start and
 * end dates reach the fragment through the ReceptorFechas setters after the user picks them in
 * DatePickerFragment dialogs. The list button checks the date order, queries CobrosDB for a detail
 * cursor and a totals cursor, and shows both in two ListViews. The print button works only after a
 * valid listing: it opens a ConexionImpresora and observes it. When update fires, the ticket width
 * is read from ConfTicketDB and sendMensaje writes both cursors out as text. The fragment owns the
 * cursors and closes each one when it is replaced or when the fragment is destroyed.
 */
package com.quanevex.tecneg.ventasruta.ReportesCobranza;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Calculos.AjustarCadenas;
import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.Impresora.ConexionImpresora;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Exportaciones.DatePickerFragment;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.util.Observable;
import java.util.Observer;

public class ReportesCobranza extends Fragment implements View.OnClickListener,Observer,DatePickerFragment.ReceptorFechas{

    /**
     * The day, month and year fields are used only for the order check in onClick. longitud is the
     * ticket width in characters and is set in update just before sendMensaje runs.
     */
    private int diaI,diaF,mesI,mesF,añoI,añoF,longitud;
    private DialogFragment dialogFragment;
    /**
     * These are the date texts sent to the CobrosDB queries. An empty string means that date has
     * not been picked yet.
     */
    private String fechaI, fechaF;
    /**
     * These are copies of the dates taken at the last valid listing. The ticket title therefore
     * matches the cursors even if the user picks new dates afterwards without listing again.
     */
    private String fechaIListada, fechaFListada;
    private boolean imprimible;

    private ConexionImpresora impresora;
    /**
     * listaCobrosC holds the detail rows and listaCobrosCT the totals per payment method. Both are
     * read by the adapters and later by sendMensaje.
     */
    private Cursor listaCobrosC,listaCobrosCT;
    private ListView listaCobrosT;
    private AdaptadorCobros ac =null;
    private AdaptadorCobrosTotales act = null;
    private ListView listaCobros;
    private ImageButton botonFechaInicial, botonFechaFinal;
    private Button botonImprimir,botonListar;
    private TextView fechaInicial,fechaFinal,numeroC;
    private VentasDataSource datosEmpresa;
    private CobrosDB tablaCobros;



    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public static ReportesCobranza newInstance(String param1, String param2) {
        ReportesCobranza fragment = new ReportesCobranza();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ReportesCobranza() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every new view starts with no dates and with printing turned off.
        ac = null;
        act = null;
        imprimible = false;
        tablaCobros = new CobrosDB(UILApplication.getAppContext());
        fechaI= "";
        fechaF= "";

        View fl = inflater.inflate(R.layout.fragment_reportes_cobranza, container, false);

        listaCobrosT = (ListView)fl.findViewById(R.id.listViewTotales);
        listaCobros = (ListView)fl.findViewById(R.id.listViewCobros);

        fechaInicial = (TextView)fl.findViewById(R.id.textViewFechaIR);
        fechaFinal =  (TextView)fl.findViewById(R.id.textViewFechaFR);
        numeroC = (TextView)fl.findViewById(R.id.textViewNC);

        botonFechaInicial = (ImageButton)fl.findViewById(R.id.imageButtonInicioR);
        botonFechaInicial.setOnClickListener(this);
        botonFechaFinal = (ImageButton)fl.findViewById(R.id.imageButtonFinalR);
        botonFechaFinal.setOnClickListener(this);

        botonImprimir = (Button)fl.findViewById(R.id.buttonImprimirC);
        botonImprimir.setOnClickListener(this);
        botonListar = (Button)fl.findViewById(R.id.buttonGeneraReporte);
        botonListar.setOnClickListener(this);

        return fl;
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
            // The host activity has to implement OnFragmentInteractionListener, otherwise
            // attaching throws a ClassCastException with an explanatory message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Only the text is stored here. The order check compares the numeric parts from
     * setFechasInicial and setFechasFinal, so both setters have to receive the same pick.
     */
    public void setFechaInicial(String f){
        fechaI =f;
        fechaInicial.setText(fechaI);
    }
    public void setFechaFinal(String f){
        fechaF=f;
        fechaFinal.setText(fechaF);
    }
    public void setFechasInicial(int di,int mi, int ai){
        diaI=di;  mesI=mi;  añoI=ai;
    }
    public void setFechasFinal(int df,int mf, int af){
        diaF=df;  mesF=mf;  añoF=af;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both cursors can still be open from the last listing, because sendMensaje needs them
        // after the ListViews show them.
        if(listaCobrosC!=null) listaCobrosC.close();
        if(listaCobrosCT!=null) listaCobrosCT.close();
    }

    private AdaptadorCobrosTotales rellenaListaT(String fi,String ff){
        // The previous totals cursor is closed before it is replaced so it is not left open.
        // onClick then gives the ListView the new adapter.
        if(listaCobrosCT!=null) listaCobrosCT.close();
        listaCobrosCT = tablaCobros.getReporteCobrosTotales(fi, ff);
        return new AdaptadorCobrosTotales(UILApplication.getAppContext(), listaCobrosCT);
    }

    private AdaptadorCobros rellenaLista(String fi,String ff){
        if(listaCobrosC!=null) listaCobrosC.close();
        listaCobrosC = tablaCobros.getReporteCobros(fi, ff);
        return new AdaptadorCobros(UILApplication.getAppContext(), listaCobrosC);
    }

    private void imprimirTicket(){
        if(imprimible){
            impresora = new ConexionImpresora(getActivity());
            impresora.addObserver(this);
            impresora.activarBluetoth();
        }else{
            Toast.makeText(getActivity(), "No hay nada para imprimir", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns menor minus n spaces, or an empty string when n is at least menor. For example, (5,
     * 10) gives 5 spaces, and (0, longitud) gives a full blank line.
     */
    private String calculaEspacios(int n,int menor){
        String r  ="";
        for (int i=0;i<(menor-n);i++){
            r+=" ";
        }
        return r;
    }

    /**
     * For a width of 32 this gives "**", then 28 dashes, then "**", which is 32 characters. Any
     * width under 5 gives just "****".
     */
    public String linea_div(int longitud){
        String g="";
        int lgx=(longitud-4);
        for (int i=0;i< lgx;i++){
            g+="-";
        }
        String linea = "**"+g+"**";
        return linea;
    }

    /**
     * This needs an open printer connection, longitud already set by update, and both cursors from
     * a valid listing. Each column is longitud/3 wide and the name fields are longitud/2 wide, so
     * a width of 32 gives 10 and 16.
     */
    private void sendMensaje(){
        Double total;
        int tercio = longitud/3;
        int mitad = longitud /2;
        String f= "FECHA";
        String fl= "FOLIO";
        String fc ="FORMA DE COBRO";
        String titulo = AjustarCadenas.formatoCadena("REPORTE DE COBROS DEL "+fechaIListada+" AL "+fechaFListada,longitud);
        String cabeza ="";
        String mensaje="";

        titulo+="\n";
        // Each header label is padded to a third of the width. "FORMA DE COBRO" is 14 characters,
        // so at a third of 10 it gets no padding.
        cabeza+=f+calculaEspacios(f.length(),tercio);
        cabeza+=fl+calculaEspacios(fl.length(),tercio);
        cabeza+=fc+calculaEspacios(fc.length(),tercio);

        cabeza = AjustarCadenas.formatoCadena(cabeza, longitud);
        mensaje+=titulo;
        mensaje+=calculaEspacios(0,longitud)+"\n";
        mensaje+=cabeza+"\n";
        mensaje+=calculaEspacios(0,longitud)+"\n";

        for(listaCobrosC.moveToFirst();!listaCobrosC.isAfterLast();listaCobrosC.moveToNext()){
            String nombre_cliente = listaCobrosC.getString(listaCobrosC.getColumnIndexOrThrow("NOMBRE"));
            String fechaT = listaCobrosC.getString(listaCobrosC.getColumnIndexOrThrow("FECHA"));
            String folioT = listaCobrosC.getString(listaCobrosC.getColumnIndexOrThrow("FOLIO"));
            String formaCobroT = listaCobrosC.getString(listaCobrosC.getColumnIndexOrThrow("NOMBRE_COBRO"));
            Double cobroN = listaCobrosC.getDouble(listaCobrosC.getColumnIndexOrThrow("COBRO"));

            // Date and folio are padded but never cut, so values longer than tercio push the later
            // columns right. The payment method is cut to tercio.
            fechaT += calculaEspacios(fechaT.length(),tercio);
            folioT += calculaEspacios(folioT.length(),tercio);
            if(formaCobroT.length()>tercio){
                formaCobroT = formaCobroT.substring(0,tercio);
            }else{
                formaCobroT += calculaEspacios(formaCobroT.length(),tercio);
            }

            mensaje+=AjustarCadenas.formatoCadena((fechaT+folioT+formaCobroT),longitud)+"\n";
            // The amount is printed as read from the cursor, without the rounding the adapter
            // applies.
            mensaje+=AjustarCadenas.formatoCadena(("Cobro: $"+cobroN),longitud)+"\n";
            mensaje+=AjustarCadenas.formatoCadena(nombre_cliente,longitud)+"\n";
        }

        // The label is indented by mitad minus 5 spaces. For a width of 32 that is 11 spaces
        // followed by the 11-character label.
        String tt = calculaEspacios(5,mitad);
        tt +="* TOTALES *";

        mensaje+=calculaEspacios(0,longitud)+"\n";
        mensaje+=AjustarCadenas.formatoCadena(tt,longitud)+"\n";
        mensaje+=linea_div(longitud)+"\n";
        total=0.0;
        for(listaCobrosCT.moveToFirst();!listaCobrosCT.isAfterLast();listaCobrosCT.moveToNext()){
            String nombre = listaCobrosCT.getString(listaCobrosCT.getColumnIndexOrThrow("NOMBRE_COBRO"));
            // Method names are cut to mitad characters before " :" is added, so that name and
            // amount fit on one line.
            if(nombre.length()>mitad){
                nombre = nombre.substring(0, mitad);
            }
            nombre+=" :";

            Double cantidad = Redondeo.DosDecimales(listaCobrosCT.getDouble(listaCobrosCT.getColumnIndexOrThrow("COBRO")));
            mensaje+=AjustarCadenas.formatoCadena((nombre+" $"+cantidad),longitud)+"\n";
            total+=cantidad;
        }
        // The rounded totals are added as doubles, and the sum can carry a binary-fraction
        // residue, so it is rounded again before printing.
        total = Redondeo.DosDecimales(total);
        mensaje+=AjustarCadenas.formatoCadena(("Total final: $"+total),longitud)+"\n";
        mensaje+=calculaEspacios(0,longitud)+"\n";

        Log.e("MENSAJE",mensaje);
        // The whole ticket is sent in one call, and then the connection is closed.
        impresora.enviaMensaje(mensaje);
        impresora.terminaConexion();

    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.buttonImprimirC){
            imprimirTicket();
        }

        if(v.getId()==R.id.imageButtonInicioR){
            // Both date buttons open the same dialog. The second argument is 0 for the start
            // button and 1 for the end button.
            dialogFragment = DatePickerFragment.newDatePickerFragment(this,0);
            dialogFragment.show(getFragmentManager(), "seleccionFecha");
        }
        if (v.getId()==R.id.imageButtonFinalR){
            dialogFragment = DatePickerFragment.newDatePickerFragment(this,1);
            dialogFragment.show(getFragmentManager(), "seleccionFecha");
        }
        if(v.getId()==R.id.buttonGeneraReporte){
            // Both lists are cleared first, so any failed attempt leaves them empty along with
            // imprimible being false.
            listaCobros.setAdapter(null);//Limpiar ListView
            listaCobrosT.setAdapter(null);//Limpiar ListView
            if(fechaI.length()<1 || fechaF.length()<1){
                imprimible=false;
                Toast.makeText(getActivity(),"Debe seleccionar las dos fechas",Toast.LENGTH_SHORT).show();
            }else{
                // Years are compared first, then months when the years are equal, then days when
                // year and month are equal. For example, day 15 and day 10 of the same month and
                // year is rejected.
                if(añoI>añoF){
                    imprimible=false;
                    Toast.makeText(getActivity(),"La fecha inicial no puede tener un año mayor a la final",Toast.LENGTH_SHORT).show();
                }else if(añoI==añoF && mesI>mesF){
                    imprimible=false;
                    Toast.makeText(getActivity(),"El mes final no puede ser menor al inicial",Toast.LENGTH_SHORT).show();
                }else{
                    // imprimible stays false unless the day check passes as well.
                    imprimible=false;
                    if(añoI==añoF && mesI==mesF && diaI>diaF){
                        Toast.makeText(getActivity(),"El dia final no puede ser menor al inicial",Toast.LENGTH_SHORT).show();
                    }else {
                        imprimible=true;
                        // rellenaLista has to run before the count is read, because it replaces
                        // listaCobrosC.
                        ac = rellenaLista(fechaI,fechaF);
                        fechaIListada = fechaI;
                        fechaFListada = fechaF;
                        listaCobros.setAdapter(ac);
                        numeroC.setText(""+listaCobrosC.getCount());
                        act = rellenaListaT(fechaI,fechaF);
                        listaCobrosT.setAdapter(act);
                    }
                }
            }
        }//Fin evento listar

    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification leads to the width being read and a ticket being printed, and the
        // data argument is ignored.
        ConfTicketDB ct = new ConfTicketDB(getActivity());
        longitud = ct.getMaxlong();
        sendMensaje();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
