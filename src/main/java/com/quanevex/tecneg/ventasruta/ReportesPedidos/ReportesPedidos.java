/*
 * Builds an orders report for a date range picked through DatePickerFragment. The date setters
 * store both the date strings and their day, month and year numbers; the list button checks that
 * the start is not after the end, then loads a cursor and a total from PedidosBD and shows them
 * through AdaptadorPedidos. Printing happens in two steps: imprimirTicket opens a
 * ConexionImpresora and registers as its observer, and when it notifies, update reads the ticket
 * width and sendMensaje writes a fixed-width ticket from the same cursor. That shared cursor is
 * closed whenever it is reloaded and in onDestroyView.
 */
package com.quanevex.tecneg.ventasruta.ReportesPedidos;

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
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.ventasruta.Exportaciones.DatePickerFragment;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ReportesPedidos.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ReportesPedidos#newInstance} factory method to
 * create an instance of this fragment.
 */
//fragmento de reporte de pedidos
public class ReportesPedidos extends Fragment implements View.OnClickListener, Observer, DatePickerFragment.ReceptorFechas {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ListView listaPedidos;

    /**
     * These numeric date parts are used only for the ordering check in onClick, and are set
     * through setFechasInicial and setFechasFinal.
     */
    private int díaI, díaF, mesI, mesF, añoI, añoF;
    /**
     * Both strings start out empty in onCreateView, and onClick treats a length of zero as a date
     * that was not chosen.
     */
    private String fechaF, fechaI;
    /**
     * These are copies taken when a listing succeeds, so the ticket title shows the range that was
     * actually listed, even if the pickers are changed afterwards.
     */
    private String fechaIListada, fechaFListada;
    private TextView fechaInicial, fechaFinal, numeroP, listaPedidosT;
    private ImageButton botonFechaInicial, botonFechaFinal;
    private Button botonImprimir, botonListar;
    private DialogFragment dialogFragment;
    /**
     * This cursor is shared by the list adapter, the order count and sendMensaje, and the fragment
     * is responsible for closing it.
     */
    private Cursor listaPedidosP;
    /**
     * The total is cached by rellenarTotal at listing time and read later by sendMensaje.
     */
    private double totalPedidosP;
    private PedidosBD tablaPedidos;
    private AdaptadorPedidos ap;
    private ConexionImpresora impresora;
    /**
     * The ticket width in characters is read from ConfTicketDB in update just before each
     * sendMensaje.
     */
    private int longitud;
    /**
     * This is true only after a listing passes validation, and it gates imprimirTicket.
     */
    private boolean imprimible;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ReportesPedidos() {

    }

    // TODO: Rename and change types and number of parameters
    public static ReportesPedidos newInstance(String param1, String param2) {
        // The arguments are stored in the Bundle here and read back in onCreate.
        ReportesPedidos fragment = new ReportesPedidos();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // State is reset every time the view is created, so a rebuilt view must be listed again
        // before it can print.
        ap = null;
        imprimible = false;
        // The database helper is given the application context rather than the hosting activity.
        tablaPedidos = new PedidosBD(UILApplication.getAppContext());

        fechaI = "";
        fechaF = "";
        View fl = inflater.inflate(R.layout.fragment_reportes_pedidos, container, false);
        listaPedidosT = (TextView) fl.findViewById(R.id.TextViewTotalesP);
        listaPedidos = (ListView) fl.findViewById(R.id.listViewPedidos);

        fechaInicial = (TextView) fl.findViewById(R.id.textViewFechaIP);
        fechaFinal = (TextView) fl.findViewById(R.id.textViewFechaFP);
        numeroP = (TextView) fl.findViewById(R.id.textViewNP);
        //ImageButtons
        botonFechaInicial = (ImageButton) fl.findViewById(R.id.imageButtonInicioP);
        botonFechaInicial.setOnClickListener(this);
        botonFechaFinal = (ImageButton) fl.findViewById(R.id.imageButtonFinalP);
        botonFechaFinal.setOnClickListener(this);
        //Buttons
        botonImprimir = (Button) fl.findViewById(R.id.buttonImprimirP);
        botonImprimir.setOnClickListener(this);
        botonListar = (Button) fl.findViewById(R.id.buttonGeneraReporte);
        botonListar.setOnClickListener(this);
        return fl;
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
            // The cast fails as soon as the fragment is attached if the host activity does not
            // implement the listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Stores the start date string used by the query and shows it on screen.
     */
    public void setFechaInicial(String f) {
        fechaI = f;
        fechaInicial.setText(fechaI);
    }

    public void setFechaFinal(String f) {
        fechaF = f;
        fechaFinal.setText(fechaF);
    }

    /**
     * Only the ordering check uses these numbers; the query uses the strings.
     */
    public void setFechasInicial(int di, int mi, int ai) {
        díaI = di;
        mesI = mi;
        añoI = ai;
    }

    public void setFechasFinal(int df, int mf, int af) {
        díaF = df;
        mesF = mf;
        añoF = af;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null after closing keeps rellenaLista from closing the same cursor
        // a second time.
        if (listaPedidosP != null) {
            listaPedidosP.close();
            listaPedidosP = null;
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
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    //obtenemos el total
    private double rellenarTotal(String fi, String ff) {
        totalPedidosP = tablaPedidos.getReportePedidosTotal(fi, ff);
        return totalPedidosP;
    }

    //rellenamos la lista
    private AdaptadorPedidos rellenaLista(String fi, String ff) {
        // The previous cursor is closed before it is replaced; onClick then swaps in the new
        // adapter right away, so the list never reads the closed cursor.
        if (listaPedidosP != null) {
            listaPedidosP.close();
        }
        listaPedidosP = tablaPedidos.getReportePedidos(fi, ff);
        AdaptadorPedidos adaptador = new AdaptadorPedidos(UILApplication.getAppContext(), listaPedidosP);
        return adaptador;
    }

    /**
     * This method only opens the connection; the ticket itself is built and sent later in update,
     * once the printer connection notifies its observers.
     */
    private void imprimirTicket() {
        if (imprimible) {
            impresora = new ConexionImpresora(getActivity());
            impresora.addObserver(this);
            impresora.activarBluetoth();
        } else {
            Toast.makeText(getActivity(), "No hay nada para imprimir", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns total minus n spaces, or an empty string when n is at least total, so longer text is
     * not padded. For example, n 5 and total 10 gives five spaces.
     */
    private String calculaEspacios(int n, int total) {
        String r = "";
        for (int i = 0; i < total - n; i++) {
            r = r + " ";
        }
        return r;
    }

    /**
     * With longitud 32 the loop adds 28 dashes, so the result is 32 characters long. Below 4 the
     * loop does not run, and the result is "****".
     */
    public String linea_div(int longitud) {
        String g = "";
        int lgx = longitud - 4;
        for (int i = 0; i < lgx; i++) {
            g = g + "-";
        }
        String linea = "**" + g + "**";
        return linea;
    }

    private void sendMensaje() {

        // For example, longitud 32 gives tercio 10 and mitad 16, so each column is 10 characters
        // wide.
        int tercio = longitud / 3;
        int mitad = longitud / 2;

        String f = "FECHA";
        String fl = "FOLIO";
        String ft = "PEDIDO";
        String titulo = AjustarCadenas.formatoCadena("REPORTE DE PEDIDOS DEL " + fechaIListada + " AL " + fechaFListada, longitud) + "\n";
        // Each heading is padded to tercio: "FECHA" plus 5 spaces makes a 10-character column.
        String cabeza = f + calculaEspacios(f.length(), tercio);
        cabeza = cabeza + fl + calculaEspacios(fl.length(), tercio);
        cabeza = cabeza + ft + calculaEspacios(ft.length(), tercio);
        cabeza = AjustarCadenas.formatoCadena(cabeza, longitud);

        String mensaje = titulo;
        // A line of longitud spaces is used as a blank spacer line on the ticket.
        mensaje += calculaEspacios(0, longitud) + "\n";
        mensaje += cabeza + "\n";
        mensaje += calculaEspacios(0, longitud) + "\n";

        // The shared cursor is rewound first, because the list adapter may have left it at any
        // row.
        listaPedidosP.moveToFirst();
        while (!listaPedidosP.isAfterLast()) {
            String fechaT = listaPedidosP.getString(listaPedidosP.getColumnIndexOrThrow("FECHA"));
            String folioT = listaPedidosP.getString(listaPedidosP.getColumnIndexOrThrow("FOLIO"));
            Double pedidoN = Redondeo.DosDecimales(listaPedidosP.getDouble(listaPedidosP.getColumnIndexOrThrow("MONTO")));

            String montoP = "$" + pedidoN;
            // A field longer than tercio gets no padding, so the columns after it shift to the
            // right.
            fechaT = fechaT + calculaEspacios(fechaT.length(), tercio);
            folioT = folioT + calculaEspacios(folioT.length(), tercio);
            montoP = montoP + calculaEspacios(montoP.length(), tercio);

            int cliente_id = listaPedidosP.getInt(listaPedidosP.getColumnIndexOrThrow("CLIENTE_ID"));
            System.out.println("Cliente id: " + cliente_id);

            // The client is looked up for each order so its name can be printed on a line of its
            // own.
            ClientesBD cuC = new ClientesBD(UILApplication.getAppContext());
            Cliente cliente = cuC.getClientePorId(cliente_id);



            // Each order takes two ticket lines: date, folio and amount, then the client name.
            mensaje += AjustarCadenas.formatoCadena(fechaT + folioT + montoP, longitud) + "\n";
            mensaje += AjustarCadenas.formatoCadena(cliente.getNombre(), longitud) + "\n";

            listaPedidosP.moveToNext();
        }

        // With mitad 16 this adds 12 spaces before "* TOTAL *".
        String tt = calculaEspacios(4, mitad);
        tt = tt + "* TOTAL *";
        mensaje += calculaEspacios(0, longitud) + "\n";
        mensaje += AjustarCadenas.formatoCadena(tt, longitud) + "\n";
        mensaje += linea_div(longitud) + "\n";
        Double t = 0.0;
        // The total comes from the value cached at listing time, not from summing the rows printed
        // above.
        Double total = Redondeo.DosDecimales(totalPedidosP);
        mensaje += AjustarCadenas.formatoCadena("Total final: $" + total, longitud) + "\n";
        mensaje += calculaEspacios(0, longitud) + "\n";
        Log.e("MENSAJE", mensaje);
        // The connection is ended right after the message is sent, so each print opens a new
        // connection.
        impresora.enviaMensaje(mensaje);
        impresora.terminaConexion();
    }


    @Override
    public void onClick(View v) {
        //Imprimir reporte
        if (v.getId() == R.id.buttonImprimirP) {
            imprimirTicket();
        }
        //Fecha inicial
        if (v.getId() == R.id.imageButtonInicioP) {
            // The second argument is 0 here and 1 for the end-date button, which is the only
            // difference between the two requests.
            dialogFragment = DatePickerFragment.newDatePickerFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "seleccionFecha");
        }
        //fecha final
        if (v.getId() == R.id.imageButtonFinalP) {
            dialogFragment = DatePickerFragment.newDatePickerFragment(this, 1);
            dialogFragment.show(getFragmentManager(), "seleccionFecha");
        }
        //generar lista
        if (v.getId() == R.id.buttonGeneraReporte) {
            // The adapter is cleared first, so a failed check leaves the list empty.
            listaPedidos.setAdapter(null);
            if (fechaI.length() >= 1 && fechaF.length() >= 1) {
                // Dates are compared by year first, then by month only within the same year, then
                // by day only within the same year and month. For example, start month 3 and end
                // month 2 in the same year is rejected, while a lower start year passes whatever
                // the months are.
                if (añoI > añoF) {
                    imprimible = false;
                    Toast.makeText(getActivity(), "La fecha inicial no puede tener un año mayor a la final", Toast.LENGTH_SHORT).show();
                } else {
                    if (añoI == añoF && mesI > mesF) {
                        imprimible = false;
                        Toast.makeText(getActivity(), "El mes final no puede ser menor al inicial", Toast.LENGTH_SHORT).show();
                    } else {
                        imprimible = false;
                        if (añoI == añoF && mesI == mesF && díaI > díaF) {
                            Toast.makeText(getActivity(), "El dia final no puede ser menor al inicial", Toast.LENGTH_SHORT).show();
                        } else {
                            imprimible = true;
                            ap = rellenaLista(fechaI, fechaF);
                            fechaIListada = fechaI;
                            fechaFListada = fechaF;
                            listaPedidos.setAdapter(ap);
                            // The count is taken from the same cursor that the adapter displays.
                            numeroP.setText("" + listaPedidosP.getCount());
                            listaPedidosT.setText("$ " + Redondeo.DosDecimales(rellenarTotal(fechaI, fechaF)));
                        }
                    }
                }
            } else {
                imprimible = false;
                Toast.makeText(getActivity(), "Debe seleccionar las dos fechas", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        ConfTicketDB tick = new ConfTicketDB(getActivity());
        // The width is read again on every notification, so changes to the ticket settings apply
        // to the next print.
        longitud = tick.getMaxlong();
        sendMensaje();
    }


}
