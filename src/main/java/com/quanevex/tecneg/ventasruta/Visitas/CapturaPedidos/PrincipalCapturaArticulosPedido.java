/*
 * Captures the article lines of one sales document tied to a visit and then saves, prints or
 * cancels it. When the view is built, the fragment resumes the visit's pending document or inserts
 * a new one under a freshly generated folio, then shows its total, line count and line list from
 * the detail table. Adding a line opens CapturaDeArticulo in its place, and a long press on a line
 * offers edit or delete. Saving asks whether to print; printing registers the fragment as observer
 * of ConexionImpresora, whose notification sends the ticket and closes the activity. The static
 * description field carries the text between instances until the window closes.
 */
package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Calculos.DatosTiempo;
import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.Impresora.ConexionImpresora;
import com.quanevex.tecneg.Impresora.Ticket;
import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.ImportesCobroVentaDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.adaptadores.AdaptadorCursorArticulosPedidos;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PrincipalCapturaArticulosPedido.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class PrincipalCapturaArticulosPedido extends Fragment implements View.OnClickListener, Observer{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Document id; -1 means not yet resolved, and onCreateView then resumes a pending document or
     * inserts a new one.
     */
    private long idPedido;
    private int idVisita;
    /**
     * Static, so it is shared by every instance: the second factory and the pending-document
     * lookup write it, onCreateView copies it into the text box, and cerrarVentana empties it.
     */
    private static String descripcionPedidoS = "";

    private TextView  totalPedido, textViewPartidas, folioGenerado;
    /**
     * Rounded document total from the last calculaTotal call; isLiquidado compares captured
     * payments against this value.
     */
    private Double totalPedidoN;
    private int totalPartidas;
    private VentasDataSource tablaConfiguracion;

    private PedidosBD tablaPedidos;
    private VisitasBD tablaVisitas;
    private PedidosDetalleBD tablaDetallePedido;
    private ArticulosBD tablaArticulos;
    private AdaptadorCursorArticulosPedidos adaptadorCursorArticulosPedidos;
    private Cursor cursorArticulos;

    private FragmentTransaction transaction;

    private EditText descripcionPedido;
    private ImageButton botonCancelarPedido, botonGuardaPedido,
                        botonAgregaArticulo;

    private Ticket ticket;
    private ConexionImpresora impresora;
    /**
     * Ticket text built before printing; it is sent only later, from sendMensaje, once the printer
     * notifies this observer.
     */
    private String mensaje;
    private ListView listaArticulosEnPedido;
    private String folio;
    private String nombreDoc;
    private String tipoDoc;

    private String[] parametros;
    private ImportesCobroVentaDB tablaImportes;
    private DialogFragment fragmentImportes;
    private ImageButton botonFormasCobro;
    /**
     * Preferences file "TECNEG", assigned at the end of onCreateView and read by the options menu
     * to restore and store the quick-capture flag.
     */
    private SharedPreferences pref;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrincipalCapturaArticulosPedido.
     */
    public static PrincipalCapturaArticulosPedido newInstance(String param1, String param2) {
        PrincipalCapturaArticulosPedido fragment = new PrincipalCapturaArticulosPedido();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Factory for a document that does not exist yet: idPedido -1 makes onCreateView resume or
     * create one. The type code "P", "R", "O" or "V" picks the display name used for the title;
     * tipo_doc must not be null.
     */
    public static PrincipalCapturaArticulosPedido newPrincipalCapturaArticulosPedido(long idV, String tipo_doc){
        PrincipalCapturaArticulosPedido pc = new PrincipalCapturaArticulosPedido();
        pc.idPedido = -1;
        pc.idVisita = (int) idV;
        pc.tipoDoc = tipo_doc;
        Log.e("AQUIOTRA", "======================ANTES DE======================="+tipo_doc);

        if(tipo_doc.equals("P")){
            pc.nombreDoc = "Pedido";
        }
        if(tipo_doc.equals("R")){
            pc.nombreDoc = "Remision";
        }
        if(tipo_doc.equals("O")){
            pc.nombreDoc = "Orden de venta";
        }
        if(tipo_doc.equals("V")){
            pc.nombreDoc = "Venta de mostrador";
        }

                                return pc;
    }

    /**
     * Factory for a known document; the description goes into the static field, which onCreateView
     * puts into the text box.
     */
    public static PrincipalCapturaArticulosPedido newPrincipalCapturaArticulosPedido(long idp, int idv, String des, String tipo_doc){
        PrincipalCapturaArticulosPedido pc = new PrincipalCapturaArticulosPedido();
        pc.idPedido = idp;
        pc.idVisita = idv;
        descripcionPedidoS = des;
        pc.tipoDoc = tipo_doc;
        if(tipo_doc.equals("P")){
            pc.nombreDoc = "Pedido";
        }
        if(tipo_doc.equals("R")){
            pc.nombreDoc = "Remision";
        }
        if(tipo_doc.equals("O")){
            pc.nombreDoc = "Orden de venta";
        }
        if(tipo_doc.equals("V")){
            pc.nombreDoc = "Venta de mostrador";
        }
        return pc;
    }

    public PrincipalCapturaArticulosPedido() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fl = inflater.inflate(R.layout.fragment_principal_captura_articulos_pedido, container, false);

        // The table helpers are built fresh each time the view is created, on the application
        // context, except the payment amounts helper, which uses the activity.
        tablaPedidos = new PedidosBD(UILApplication.getAppContext());
        tablaVisitas = new VisitasBD(UILApplication.getAppContext());
        tablaDetallePedido = new PedidosDetalleBD(UILApplication.getAppContext());
        tablaConfiguracion = new VentasDataSource(UILApplication.getAppContext());
        tablaImportes = new ImportesCobroVentaDB(getActivity());

        totalPedidoN = 0.0;
        totalPedido = (TextView) fl.findViewById(R.id.textViewTotal);
        textViewPartidas = (TextView) fl.findViewById(R.id.textViewPartidas);
        descripcionPedido = (EditText) fl.findViewById(R.id.textoDescripcionPedido);
        descripcionPedido.setText(descripcionPedidoS);
        botonCancelarPedido = (ImageButton) fl.findViewById(R.id.botonCancelaPedido);
        botonCancelarPedido.setOnClickListener(this);
        botonGuardaPedido = (ImageButton) fl.findViewById(R.id.botonGuardarPedido);
        botonGuardaPedido.setOnClickListener(this);
        botonAgregaArticulo = (ImageButton) fl.findViewById(R.id.botonAgregaArticulo);
        botonAgregaArticulo.setOnClickListener(this);
        listaArticulosEnPedido = (ListView) fl.findViewById(R.id.listaArticulosEnPedido);
        folioGenerado = (TextView) fl.findViewById(R.id.tVGeneraF);

        // Runs only when no document id is known yet.
        if(idPedido == -1) {
            long idPenPed = 0L;
            Cursor pendiente = tablaPedidos.isPendiente(idVisita);
            // Only the first pending row for the visit is used; its description replaces the
            // static one.
            if (pendiente.moveToNext()) {
                idPenPed = pendiente.getLong(pendiente.getColumnIndex("_id"));
                descripcionPedidoS = pendiente.getString(pendiente.getColumnIndex("DESCRIPCION"));
            }
            pendiente.close();

            // idPenPed stays 0 when the visit has no pending document, so a new header is inserted
            // with the text currently in the box.
            if (idPenPed > 0L) {
                idPedido = idPenPed;
                descripcionPedido.setText(descripcionPedidoS);
            } else {
                // generaFolio advances the stored consecutive number before this insert, even when
                // the insert itself fails.
                idPedido = tablaPedidos.insertDatosPedido(idVisita, generaFolio(), descripcionPedido.getText().toString(), "", DatosTiempo.getHourPhone());
            }
            tablaPedidos.closeOpenHelper();
        }
        // The folio is read back from the table in every case, so a resumed document shows its
        // stored folio, not a new one.
        folio = tablaPedidos.getFolio((int) idPedido);
        folioGenerado.setText(folio);

        // Stores the document type on the header each time the view is built.
        tablaPedidos.setTipo(tipoDoc, idPedido);
        calculaTotal();
        rellenarListaArticulos();

        botonFormasCobro = (ImageButton) fl.findViewById(R.id.botonFormasCobro);
        botonFormasCobro.setOnClickListener(this);

        // The payment-methods button and its label show only for types "V" and "O".
        if (!tipoDoc.equals("V") && !tipoDoc.equals("O")) {
            botonFormasCobro.setVisibility(View.INVISIBLE);
            fl.findViewById(R.id.labelBotonFC).setVisibility(View.INVISIBLE);
        }
        pref = getActivity().getSharedPreferences("TECNEG", Context.MODE_PRIVATE);

        return fl;
    }

    private void rellenarListaArticulos() {
        // Called on first display and after every delete; rellenaList closes the previous cursor
        // before the adapter gets a new one.
        adaptadorCursorArticulosPedidos = rellenaList((int)idPedido);
        listaArticulosEnPedido.setAdapter(adaptadorCursorArticulosPedidos);
        listaArticulosEnPedido.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row cursor is read into a string array whose order CapturaDeArticulo
                // receives on edit: index 0 is the detail row id used for deletion and index 1 the
                // article name used as dialog title.
                Cursor cur = (Cursor) parent.getItemAtPosition(position);
                cur.moveToPosition(position);
                final String[] params = {
                        cur.getInt(cur.getColumnIndexOrThrow("_id")) + "",
                        cur.getString(cur.getColumnIndexOrThrow("NOMBRE")),
                        cur.getInt(cur.getColumnIndexOrThrow("PEDIDO")) + "",
                        cur.getString(cur.getColumnIndexOrThrow("CLAVE_PRINCIPAL")),
                        cur.getString(cur.getColumnIndexOrThrow("CLAVE_ALTERNA")),
                        cur.getDouble(cur.getColumnIndexOrThrow("UNIDADES")) + "",
                        cur.getDouble(cur.getColumnIndexOrThrow("PRECIO_UNITARIO")) + "",
                        cur.getDouble(cur.getColumnIndexOrThrow("PORCENTAJE_DESCUENTO")) + "",
                        cur.getInt(cur.getColumnIndexOrThrow("ARTICULO")) + "",
                };
                AlertDialog ad = (AlertDialog) onCreateDialog(params);
                parametros = params;
                ad.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }
    private AdaptadorCursorArticulosPedidos rellenaList(int qry){
        // The adapter holds this cursor, so the previous one is closed only when it is replaced
        // here.
        if (cursorArticulos != null) {
            cursorArticulos.close();
        }
        cursorArticulos = tablaDetallePedido.getArticulosXPedido(qry);
        return new AdaptadorCursorArticulosPedidos(
                getActivity(), cursorArticulos);
    }
    private void eliminarArticulo(int id) {
        // Deletes the detail row by its id, then recomputes total and line count and rebuilds the
        // list; the toast appears only when at least one row was removed.
        int numr = tablaDetallePedido.deletePedidosDetalle(id);
        calculaTotal();
        rellenarListaArticulos();
        if (numr > 0) {
            Toast.makeText(getActivity(), "Artículo eliminado", Toast.LENGTH_SHORT).show();
        }
    }
    private void calculaTotal(){
        try {
            // Total and line count both come from the detail table; any exception is only printed,
            // so the labels keep their previous values.
            totalPedidoN = tablaDetallePedido.getImportePorPedido((int) idPedido);
            totalPedidoN = Redondeo.DosDecimales(totalPedidoN);
            totalPedido.setText("Total: $" + totalPedidoN);
            totalPartidas = tablaDetallePedido.getNumeroArticulosPedido((int) idPedido);
            textViewPartidas.setText(totalPartidas +" Partidas");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String generaFolio(){
        // Builds the folio from the type's series and consecutive number, storing the incremented
        // number first. The number is left-padded with zeros so that series plus number are nine
        // characters: series "PE" and number 37 give 9 - (2 + 2) = 5 zeros, so "PE00000037". A
        // series and number already nine characters or longer get no padding.
        int consecutivo = tablaConfiguracion.getConsecutivo(tipoDoc);
        String serie = tablaConfiguracion.getSerie(tipoDoc);
        tablaConfiguracion.updateConsecutivo(tipoDoc, consecutivo+1);
        String conse = (consecutivo + "");
        int numCeros = 9 - (conse.length() + serie.length());
        for (int i = 0; i < numCeros; i++){
            conse = "0" + conse;
        }
        String folio = serie + conse;
        try{
            // When validaFolio returns true, the method recurses and takes the next consecutive
            // number, which is advanced again; an exception in the check keeps the folio already
            // built.
            if(PedidosBD.validaFolio(folio)){
                folio = generaFolio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folio;
    }

    /**
     * Item 0 opens the article screen in edit mode with the row values, item 1 deletes the row by
     * the id in index 0, and "Volver" does nothing.
     */
    public Dialog onCreateDialog(final String[] params) {
        final String[] parametross = params;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(parametross[1])
                .setIcon(R.drawable.articulos)
                .setItems(new String[]{"Editar", "Eliminar", "Volver"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                irAgregaArticulo(2, parametross);
                                break;
                            case 1:
                                eliminarArticulo(Integer.parseInt(parametross[0]));
                                break;
                            default:
                                break;
                        }
                    }
                });

        // Get the AlertDialog from create()
        return builder.create();
    }
    public Dialog onCreateDialogSalida() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle("CONFIRMACIÓN")
                .setIcon(R.drawable.cancelar)
                .setMessage("¿Desea cancelar el documento?")

                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the positive answer cancels; the negative button just dismisses the
                        // dialog.
                        cancelarPedido();
                    }
                })

                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Get the AlertDialog from create()
        return builder.create();
    }
    public Dialog onCreateDialogImpresion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle("CONFIRMACIÓN")
                .setIcon(R.drawable.imprimir)
                .setMessage("¿Desea imprimir el documento?")
                .setPositiveButton("Guardar e imprimir", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Line count is checked again here, so a document without lines is saved
                        // and closed without a ticket.
                        if(tablaDetallePedido.getNumeroArticulosPedido((int)idPedido)>0) {
                            // The document is saved before the ticket is built, so a failure while
                            // building the ticket still leaves it saved; either handled exception
                            // closes the window.
                            guardarPedido();
                            try {
                                ticket = new Ticket(getActivity());
                                mensaje = ticket.getTicketPedido(idVisita, (int) idPedido);
                                Log.e("MENSAJE", mensaje);
                                imprimirTicket();
                            }catch (NullPointerException e){
                                Toast.makeText(getActivity(), "Error al imprimir ticket", Toast.LENGTH_SHORT).show();
                                cerrarVentana();
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Error de formato de ticket", Toast.LENGTH_SHORT).show();
                                cerrarVentana();
                            }
                        }else {
                            Toast.makeText(getActivity(), "No se imprimirá el ticket", Toast.LENGTH_SHORT).show();
                            guardarPedido();
                            cerrarVentana();
                        }

                    }
                })
                .setNegativeButton("Solo guardar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Saves without printing and closes the activity.
                        guardarPedido();
                        cerrarVentana();
                    }
                });


        // Get the AlertDialog from create()
        return builder.create();
    }

    /**
     * Forwards the URI to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void imprimirTicket() {
        impresora = new ConexionImpresora(getActivity());
        // The observer is registered before Bluetooth is turned on so that the printer's
        // notification reaches update, which sends the ticket.
        impresora.addObserver(this);
        impresora.activarBluetoth();
        // A connected printer has already been sent the ticket and closed the window; without one
        // (none chosen, no connection, Bluetooth off) the saved document's window closes too.
        if (!getActivity().isFinishing()) {
            cerrarVentana();
        }
    }
    private void sendMensaje(){
        // Sends the prepared ticket text, ends the printer connection and closes the window;
        // update runs this on any notification from the printer object.
        impresora.enviaMensaje(mensaje);
        impresora.terminaConexion();
        cerrarVentana();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener interface; otherwise attaching fails
            // with a ClassCastException naming the activity.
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

    private void irAgregaArticulo(int t, String[] params){

    // Mode 1 opens an empty article capture; any other mode opens it to edit the line in params.
    // The current text of the description box is passed in both cases.
    transaction = getFragmentManager().beginTransaction();
        Fragment fragmentArt;
        if(t==1){
            fragmentArt = CapturaDeArticulo.newCapturaDeArticulo(idPedido, idVisita, descripcionPedido.getText().toString());

        }else{
            Log.i("Hola", params[1]);
            fragmentArt = CapturaDeArticulo.newCapturaDeArticulo(idPedido, idVisita, descripcionPedido.getText().toString(), params);
        }

        // Replacing the container and adding to the back stack lets Back return here; the view is
        // then rebuilt with idPedido already set, so no new document is created and the total and
        // list are reloaded.
        transaction.replace(R.id.containerPedidos, fragmentArt);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    private void cancelarPedido(){
        // The header is marked "C" first; then the detail rows are deleted, and any result of zero
        // or more, including zero rows, counts as success.
        tablaPedidos.updateEstado((int)idPedido,"C",descripcionPedido.getText().toString());
        int delpedio_det = tablaDetallePedido.eliminarPedidoDetalle((int)idPedido);
        if(delpedio_det >=0 ){

            // Header and payment amounts are removed next, and the consecutive number is stepped
            // back only when the header row was actually deleted. The activity finishes in every
            // branch.
            int delpedio = tablaPedidos.eliminarPedido((int) idPedido);
            tablaImportes.deleteImportes((int)idPedido);
            if(delpedio > 0){
                regresarFolio();
                Toast.makeText(getActivity(), "Se cancelo el documento.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "No se pudo cancelar el documento.", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(), "No se pudo cancelar el detalle.", Toast.LENGTH_SHORT).show();
        }
        getActivity().finish();
    }
    private void guardarPedido(){
        // Marks the header "A" with the current description; counter sales ("V", in any case) also
        // discount stock for each line.
        tablaPedidos.updateEstado((int) idPedido, "A",descripcionPedido.getText().toString());
        if(tipoDoc.equalsIgnoreCase("V")){
            tablaArticulos = new ArticulosBD(getActivity());
            aplicarExistencias();
        }
    }
    private void aplicarExistencias(){
        // For each detail row, the article id and its units are passed to the stock update.
        Cursor arts = tablaDetallePedido.getArticulosPedido((int)idPedido);
        while(arts.moveToNext()){
            int artID = arts.getInt(arts.getColumnIndex("ARTICULO"));
            double unis = arts.getDouble(arts.getColumnIndex("UNIDADES"));
            tablaArticulos.aplicaExiVentaArticulos(artID, unis);
        }
        arts.close();
    }
    private void regresarFolio(){
        // Lowers the type's stored consecutive number by one.
        int consecutivo = tablaConfiguracion.getConsecutivo(tipoDoc);
        tablaConfiguracion.updateConsecutivo(tipoDoc, consecutivo - 1);
    }
    private void cerrarVentana(){
        // Emptying the static description keeps it from appearing in the next document opened; the
        // printer is released only if printing created one.
        descripcionPedidoS = "";
        if(impresora != null) {
            impresora.terminarImpresion();
        }
        getActivity().finish();
    }

    /**
     * Must be implemented by activities that contain this fragment
     * to receive interaction events from it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public void showDialogImportes() {
        // Opens the payment capture dialog for this document id.
        fragmentImportes = CapturaImportesFormaCobro.newInstance((int) idPedido);
        fragmentImportes.show(getFragmentManager(), "Ingreso de importes");
    }

    public boolean isLiquidado() {
        // The result is false only when the rounded total exceeds the captured payments. As a side
        // effect the stored change row is written when payments exceed the total and removed
        // otherwise. The total used is the one from the last calculaTotal call.
        boolean liquidado = true;


        // compare the document total with the captured payments
        double totalCobros = tablaImportes.getTotalImportes((int) idPedido);
        double estimar = totalPedidoN - totalCobros;
        estimar = Redondeo.DosDecimales(estimar);
        System.out.println("CapturaImporteFormaCobro::updateSaldo() totalImporte " + totalPedidoN);
        System.out.println("CapturaImporteFormaCobro::updateSaldo() totalCobros " + totalCobros);
        System.out.println("CapturaImporteFormaCobro::updateSaldo()::estimar " + estimar);

        // Both the sign and the change amount stored use the rounded difference. Example: total
        // 100.0 and payments 120.5 store a change of 20.5. Payments of
        // 80.0 mean the sale is not settled.
        if (estimar > 0) {
            tablaImportes.deleteCambio((int) idPedido);
            liquidado = false;
        } else if (estimar < 0) {
            estimar = Math.abs(estimar);
            tablaImportes.insertCambio((int) idPedido, estimar);
        } else {
            tablaImportes.deleteCambio((int) idPedido);
        }

        return liquidado;
    }
    @Override
    public void onClick(View v) {
        // The view ids are tested one after another rather than with else-if, each with its own
        // branch.
        if(v.getId()==R.id.botonAgregaArticulo){
            irAgregaArticulo(1, new String[]{});
        }
        if(v.getId()==R.id.botonGuardarPedido){

            // Saving needs at least one line; counter sales must also be fully paid before the
            // save-and-print dialog appears.
            if(tablaDetallePedido.getNumeroArticulosPedido((int) idPedido) > 0) {

                if (tipoDoc.equalsIgnoreCase("V")) {
                    if (isLiquidado()) {
                        AlertDialog ad = (AlertDialog) onCreateDialogImpresion();
                        ad.show();
                    } else {
                        Toast.makeText(getActivity(), "Necesita liquidar toda la venta de mostrador", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog ad = (AlertDialog) onCreateDialogImpresion();
                    ad.show();
                }

            } else {
                Toast.makeText(getActivity(), "No se puede guardar, el documento no tiene datos", Toast.LENGTH_SHORT).show();
            }

        }
        if(v.getId()==R.id.botonCancelaPedido){
            // Cancelling always asks for confirmation first.
            AlertDialog ad = (AlertDialog) onCreateDialogSalida();
            ad.show();
        }
        if(v.getId()==R.id.botonFormasCobro)
            showDialogImportes();

    }

    @Override
    public void update(Observable observable, Object data) {

        // The only observable this fragment registers with is the printer connection in
        // imprimirTicket.
        sendMensaje();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when the article screen replaces this fragment, passing
        // the current description text with the document id.
        tablaPedidos.updateEstadoPend((int) idPedido,descripcionPedido.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title uses the name chosen from the type code in the factory.
        getActivity().setTitle("Captura de " +nombreDoc);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The quick-capture checkbox starts from the stored preference, false when it has never
        // been set.
        inflater.inflate(R.menu.menu_principal_captura_articulos_pedido, menu);

        MenuItem checkBox = menu.findItem(R.id.action_check_captura_rapida);
        boolean checked = pref.getBoolean("captura_rapida_articulo", false);
        System.out.println("Is Checked captura rapida: " +checked);
        checkBox.setChecked(checked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        System.out.println("id de item: " +item.getItemId());
        SharedPreferences.Editor editor = pref.edit();

        // Toggles the checkbox and stores the new value with commit, which writes synchronously;
        // the method returns true for every item, including ones it does not handle.
        switch (item.getItemId()) {

            case R.id.action_check_captura_rapida:
                if( item.isChecked() ){
                    item.setChecked(false);
                    editor.putBoolean("captura_rapida_articulo", false);
                    editor.commit();

                    System.out.println("captura de articulo false");
                }else{
                    item.setChecked(true);
                    editor.putBoolean("captura_rapida_articulo", true);
                    editor.commit();

                    System.out.println("captura de articulo true");
                }
                break;

            default:
                break;

        }
        return true;
    }
}
