/*
 * Records how one order is paid across payment methods and shows what is still owed or the change
 * due. newInstance stores the order ID, onCreate reads it back, and onCreateView opens the
 * database helpers, binds the views and calls llenarCampos, which fills the spinner, computes the
 * rounded order total and runs updateSaldo. Applying an amount goes through aplicarImporte, which
 * checks it, then guardarImporte, which stores it and calls updateSaldo again. The fields
 * totalImporte, totalSaldo and formaCobroID are shared state: the spinner listener sets
 * formaCobroID, and updateSaldo sets totalSaldo, which aplicarImporte and guardarImporte read.
 */
package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos;

import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.FormasCobroVentasDB;
import com.quanevex.tecneg.bd.ImportesCobroVentaDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.adaptadores.AdaptadorImportesCobro;


/**
 * Handles clicks from the apply button, the accept button and the per-row cancel buttons, which
 * reach onClick through the list adapter that receives this fragment.
 */
public class CapturaImportesFormaCobro extends DialogFragment implements View.OnClickListener {

    //Controles
    private Button buttonAplicarImporte;
    private TextView textViewTotalImporteFP;
    private TextView textViewSaldoCambioVenta;
    private Spinner spinnerFormaCobro;
    private EditText inputImporte;
    private ListView listaImportesCobros;
    private Button aceptarCobro;

    //BD
    private FormasCobroVentasDB tablaFormasCobro;
    private ImportesCobroVentaDB tablaImportes;
    private PedidosBD tablaPedidos;
    private SaldosDB tablaSaldos;
    private ClientesBD tablaClientes;


    //Variables
    private int pedidoID;
    /**
     * Order total rounded to two decimals; aplicarImporte refuses any payment unless it is above
     * 0.005.
     */
    private double totalImporte;
    /**
     * Remaining balance, written only by updateSaldo and set to exactly 0 when the order is
     * settled or overpaid, so the == 0 test in aplicarImporte is reliable.
     */
    private double totalSaldo;
    /**
     * Change due, kept as a positive amount.
     */
    private double cambio;
    private double saldoCliente;
    private double limiteCredito;
    private double cobrosCredito;
    /**
     * ID of the payment method chosen in the spinner, taken from the row's _id column; it stays 0
     * until the listener first fires.
     */
    private int formaCobroID;
    private PedidosDetalleBD tablaDetallePedido;
    private VentasDataSource tablaConfi;


    private AdaptadorImportesCobro adaptadorImportesCobro;
    /**
     * The cursor currently shown in the payments list; it is kept so it can be closed when a fresh
     * cursor replaces it.
     */
    private Cursor cursorImportesActual;


    /**
     * Passes the order ID to the dialog through its arguments.
     */
    static CapturaImportesFormaCobro newInstance(int id_ped) {
        CapturaImportesFormaCobro fragment = new CapturaImportesFormaCobro();
        Bundle args = new Bundle();
        args.putInt("pedidoID", id_ped);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the dialog was built through newInstance, so creating it
        // any other way fails here.
        pedidoID = getArguments().getInt("pedidoID");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.fragment_captura_forma_cobro, container, false);
        // getDialog() only returns a dialog when the fragment is shown as one; if it is embedded
        // as a plain fragment this call fails.
        getDialog().setTitle("Captura de cobros");

        //BBDD
        tablaFormasCobro = new FormasCobroVentasDB(getActivity());
        tablaImportes = new ImportesCobroVentaDB(getActivity());
        tablaPedidos = new PedidosBD(getActivity());
        tablaSaldos = new SaldosDB(getActivity());
        tablaClientes = new ClientesBD(getActivity());
        tablaConfi = new VentasDataSource(getActivity());


        //Controles
        buttonAplicarImporte = (Button) vista.findViewById(R.id.buttonAplicarImporte);
        buttonAplicarImporte.setOnClickListener(this);

        aceptarCobro = (Button) vista.findViewById(R.id.buttonAceptarIC);
        aceptarCobro.setOnClickListener(this);

        textViewTotalImporteFP = (TextView) vista.findViewById(R.id.textViewTotalImporteFP);
        textViewSaldoCambioVenta = (TextView) vista.findViewById(R.id.textViewSaldoCambioVenta);
        spinnerFormaCobro = (Spinner) vista.findViewById(R.id.spinnerFormaCobro);
        listaImportesCobros = (ListView) vista.findViewById(R.id.listCobrosImportes);
        inputImporte = (EditText) vista.findViewById(R.id.editTextImporteC);


        // Runs after every view is bound, because it writes to the labels, the spinner and the
        // list.
        llenarCampos();

        return vista;
    }

    private void rellenaSpinnerFormasCobro() {

        Cursor cursorFormas = tablaFormasCobro.getFormas();

        // SimpleCursorAdapter needs the cursor to have an _id column, and the listener below reads
        // that same column.
        SimpleCursorAdapter adapterTipo = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, cursorFormas,
                new String[]{"NOMBRE_FORMA"}, new int[]{android.R.id.text1}, 0);

        spinnerFormaCobro.setAdapter(adapterTipo);

        //Obtener ID
        spinnerFormaCobro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursorForma = (Cursor) parent.getItemAtPosition(position);
                cursorForma.moveToPosition(position);
                // The adapter hands back the shared cursor moved to the selected row, so this
                // reads the chosen method's ID.
                formaCobroID = cursorForma.getInt(cursorForma.getColumnIndexOrThrow("_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The adapter keeps its cursor after this point; onDestroyView releases it.
        tablaFormasCobro.closeDB();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor(null) closes the spinner's cursor when the view is torn down.
        if (spinnerFormaCobro.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) spinnerFormaCobro.getAdapter()).changeCursor(null);
        }
    }

    public void rellenarListaImportes() {

        Cursor cursorImportes = tablaImportes.getDetalleImportes(pedidoID);
        // The new adapter is attached before the old cursor is closed, so the list is never bound
        // to a closed cursor.
        adaptadorImportesCobro = new AdaptadorImportesCobro(getActivity(), cursorImportes, this);
        listaImportesCobros.setAdapter(adaptadorImportesCobro);
        if (cursorImportesActual != null) {
            cursorImportesActual.close();
        }
        cursorImportesActual = cursorImportes;

    }

    private void llenarCampos() {

        rellenaSpinnerFormasCobro();

        totalImporte = tablaPedidos.getTotalPedido(pedidoID);

        tablaDetallePedido = new PedidosDetalleBD(getActivity());
        // This value is what the balance is computed from: the order's amount from the detail
        // helper, then rounded to two decimals on the next line.
        totalImporte = tablaDetallePedido.getImportePorPedido(pedidoID);
        totalImporte=Redondeo.DosDecimales(totalImporte);

        textViewTotalImporteFP.setText("Total: " + totalImporte);

        updateSaldo();

        rellenarListaImportes();

    }

    public void updateSaldo() {


        // Any failure is only printed, leaving totalSaldo and the label as they were.
        try {
            double totalCobros = tablaImportes.getTotalImportes(pedidoID);
            // Example: a total of 150.00 with 200.00 collected gives -50.00, so 50.00 change is
            // stored and the balance becomes 0. With 100.00 collected it gives 50.00, and any
            // stored change row is deleted.
            double estimar = totalImporte - totalCobros;
            estimar=Redondeo.DosDecimales(estimar);

            System.out.println("CapturaImporteFormaCobro::updateSaldo() totalImporte "+ totalImporte);
            System.out.println("CapturaImporteFormaCobro::updateSaldo() totalCobros "+ totalCobros);
            System.out.println("CapturaImporteFormaCobro::updateSaldo()::estimar "+ estimar);

            // The sign is taken from the rounded difference, as are the displayed and stored
            // values.
            if (estimar > 0) { //Si hay saldo
                totalSaldo = estimar;

                //Borrar cambio
                tablaImportes.deleteCambio(pedidoID);

                textViewSaldoCambioVenta.setText("Saldo: $ " + totalSaldo);
                textViewSaldoCambioVenta.setTextColor(Color.RED);

            } else if (estimar < 0) { //Si hay cambio
                totalSaldo = 0;
                cambio = Math.abs(estimar);
                tablaImportes.insertCambio(pedidoID, cambio);

                textViewSaldoCambioVenta.setText("Cambio: $ " + cambio);
                textViewSaldoCambioVenta.setTextColor(Color.BLACK);
            } else {        //Esta liquidado
                totalSaldo = 0;

                //Borrar cambio
                tablaImportes.deleteCambio(pedidoID);

                textViewSaldoCambioVenta.setText("Saldo: $ " + totalSaldo);
                textViewSaldoCambioVenta.setTextColor(Color.BLACK);

            }

            // Rebuilding the list here makes the added or deleted change row show up.
            rellenarListaImportes();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void aplicarImporte() {

        System.out.println("CapturaImporteFormaCobro::aplicarImporte()::totalImporte "+ totalImporte);
        System.out.println("CapturaImporteFormaCobro::aplicarImporte()::totalSaldo "+ totalSaldo);

        // Amounts that round to 0.00 at two decimals count as nothing to collect; for example
        // 0.004 is rejected.
        if(totalImporte >0.005) {
            if (totalSaldo == 0) {  //Esta liquidado por eso no hace nada
                Toast.makeText(getActivity(), "Ya ha sido liquidada la venta", Toast.LENGTH_SHORT).show();
            } else {
                if (inputImporte.getText().length() > 0) {

                    double importCobro;
                    try {
                        // Double.parseDouble only accepts a dot as the decimal point, so input
                        // such as "1,5" falls into the catch block.
                        importCobro = Double.parseDouble(inputImporte.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Introdusca una cantidad valida", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (importCobro > 0.005) {

                        // Each payment method may appear only once per order.
                        if (tablaImportes.existeFormaCobro(pedidoID, formaCobroID)) {
                            Toast.makeText(getActivity(), "Esta forma de cobro ya esta registrada", Toast.LENGTH_SHORT).show();

                        } else {

                            // Credit methods are limited to one per order, and when the
                            // configuration check passes they must also stay within the client's
                            // credit limit.
                            if (tablaFormasCobro.isCredito(formaCobroID)) { //Esta la forma de pago como credito

                                if (tablaImportes.existeCredito(pedidoID)) {
                                    Toast.makeText(getActivity(), "Solo se permite un credito", Toast.LENGTH_SHORT).show();

                                } else {

                                    if(tablaConfi.validarLimite()) {

                                        //OBTENEMOS EL SALDO DEL CLIENTE
                                        int clienteID = tablaPedidos.getCliente(pedidoID);
                                        // A limit of 0 or less skips the check, so the credit is
                                        // accepted as it stands.
                                        limiteCredito = tablaClientes.getlimiteCliente(clienteID);

                                    /*
                                    Si el limite de credito es igual a 0 el cliente no tiene un limite de credito por lo
                                    que se autoriza el cobro automaticamente sino tiene limite de credito requerido
                                    validar que el cobro no exeda el limite de credito permitido
                                    */
                                    if (limiteCredito > 0) { //ciente con limite de credito

                                        /*
                                        Obtenemos la suma de todos los saldos del cliente
                                        */
                                        saldoCliente = tablaSaldos.getSaldoTotaCliente(clienteID);
                                        Log.e("SALDO","=" + saldoCliente);

                                        /*
                                        Obtenemos la suma de los creditos de los pedidos activos
                                        */
                                        cobrosCredito = tablaPedidos.getTotalCreditoPedidosActivos(clienteID);
                                        Log.e("COBRO-CRED","=" + cobrosCredito);

                                        /*
                                        Sumamos ambas cantidades y el importe de la venta en curso
                                        */

                                        saldoCliente = saldoCliente + cobrosCredito + importCobro;
                                        // Example: balances of 800.00, active credit of 150.00 and
                                        // a new credit of 100.00 total 1050.00, which a 1000.00
                                        // limit rejects. A total exactly equal to the limit is
                                        // accepted.
                                        saldoCliente=Redondeo.DosDecimales(saldoCliente);

                                        Log.e("SALDO","=" + saldoCliente);

                                        /*
                                        Si el saldo de cliente mas los creditos de pedidos activos mas el monto de cobro no excede el limite de credito
                                        entonces proceder a guardar el importe del cobro.
                                        */
                                        if (saldoCliente > limiteCredito) {
                                            Toast.makeText(getActivity(), "El cobro exede el limite de credito", Toast.LENGTH_SHORT).show();

                                        } else {    //El cobro es dentro del limite de credito
                                            guardarImporte(importCobro); //si el cobro coincide con el limite o es menor solo se guarda
                                        }
                                    }

                                    else{
                                        guardarImporte(importCobro);
                                    }

                                    }
                                    else{
                                        guardarImporte(importCobro);
                                    }

                                }
                            } else {    //NO es credito por este pedido sino un abono normal

                                /*
                                Introducimos e nuevo abono a un pedido existente
                                */
                                guardarImporte(importCobro);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "No se puede hacer un cobro por esa cantidad", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "Introdusca una cantidad valida", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), "No hay cobro a aplicar", Toast.LENGTH_SHORT).show();
        }

    }

    public void guardarImporte(double importCobro) {

        Log.e("NEW IMPORTE","el importe es ="+importCobro);
        // The rounded amount is the one compared and stored, so 10.005 and 10.00 compare the same
        // way.
        double importeRedondeado = Redondeo.DosDecimales(importCobro);
        Log.e("NEW IMPORTE","el importe se prepara con ="+importeRedondeado);

        // Example: a balance of 80.00 and a cash payment of 100.00 store 100.00 plus 20.00 change,
        // but only if the method allows collecting more than the balance. Otherwise nothing is
        // stored.
        if (importeRedondeado > totalSaldo) { //EXISTIO UN CAMBIO

            /*
            Verificamos si esta forma de cobro permite cobrar por encima del saldo, sino mandamos error
            */
            if (tablaFormasCobro.cobrarExceso(formaCobroID)) {

                /*
                Si permite el cobro por encima del saldo debemos aplicar el cobro completo a la forma
                de pago y aplicar el cambio
                */

                Log.e("NEW IMPORTE","se ingresa una nueva forma cobro con ="+importeRedondeado);
                tablaImportes.insertImporte(pedidoID, formaCobroID, importeRedondeado);

                cambio = importeRedondeado - totalSaldo;
                cambio=Redondeo.DosDecimales(cambio);

                Log.e("NEW IMPORTE","se ingresa un cambio de ="+cambio);
                tablaImportes.insertCambio(pedidoID, cambio);

            } else {

                Toast.makeText(getActivity(), "La forma de cobro no permite exceder el saldo", Toast.LENGTH_SHORT).show();

            }

        } else {                            //EL COBRO NO CAUSO CAMBIO
            Log.e("NEW IMPORTE","se ingresa una nueva forma cobro con ="+importeRedondeado);
            tablaImportes.insertImporte(pedidoID, formaCobroID, importeRedondeado);
        }


        // The input is cleared and the balance is recomputed on both branches, including when the
        // payment was rejected.
        inputImporte.setText("");
        updateSaldo();
        // Moving back to the first method fires the listener when the position changes, which
        // resets formaCobroID.
        spinnerFormaCobro.setSelection(0);
    }

    private void cancelarImportes() {
        // Deletes every payment row of the order; unlike cancelarImporte, it does not recompute
        // the balance.
        tablaImportes.deleteImportes(pedidoID);
    }

    private void cancelarImporte(int id_importe) {
        tablaImportes.deleteImporte(id_importe);
        // The balance is recomputed after the delete, so a change row is added or removed to match
        // the new total.
        updateSaldo();
    }


    public void quitFocus() {

        inputImporte.clearFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the input's window token before the dialog closes.
        imm.hideSoftInputFromWindow(inputImporte.getWindowToken(), 0);

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.buttonAplicarImporte) {
            aplicarImporte();
        }
        if (view.getId() == R.id.buttonCancelarCI) {
            // The clicked view's tag must be an Integer holding the payment row ID; a missing tag
            // throws when it is unboxed.
            int position = (Integer) view.getTag();
            cancelarImporte(position);
            rellenarListaImportes();
        }
        if (view.getId() == R.id.buttonAceptarIC) {
            quitFocus();
            // The accept button only closes the dialog, because every payment was already saved
            // when it was applied.
            dismiss();
        }

    }

}
