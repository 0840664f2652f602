/*
 * Records a customer payment in an activity, spreading one amount across the customer's open
 * balances and saving the result. On creation it inserts a placeholder payment row, clears pending
 * pre-abono rows and lists the balances. The amount can be spread across balances in list order
 * through the liquidar button, or per balance through a long-press dialog; either way each applied
 * amount is written as a pre-abono row and subtracted from the importe field, which then holds
 * what is left to apply. Saving copies the pre-abono rows into payment detail rows, assigns a
 * folio and marks settled balances. Printing can follow, with a printer connection that calls back
 * through the Observer interface.
 */
package com.quanevex.tecneg.ventasruta.Visitas.Cobranza;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Calculos.DatosTiempo;
import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.Impresora.ConexionImpresora;
import com.quanevex.tecneg.Impresora.Ticket;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.FormasCobroDB;
import com.quanevex.tecneg.bd.PreAbonoBD;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Observable;
import java.util.Observer;

public class Cobranza extends AppCompatActivity implements View.OnClickListener, Observer {
    /**
     * Opened once in onCreate and used throughout. The placeholder payment row inserted there is
     * later either updated on save or deleted on cancel.
     */
    private CobrosDB tablaCobros;
    private SaldosDB tablaSaldos;
    private PreAbonoBD tablaPreAbono;
    private CobrosDetalleDB tablaCobrosDetalle;
    private VentasDataSource tablaConfiguracion;
    private TextView textViewFolioC;
    private int idCliente;
    private int idVisita;
    /**
     * Row id of the payment inserted in onCreate; every pre-abono row is tied to it, and it is the
     * key for the final update, the delete on cancel and the printed ticket.
     */
    private int idCobro;
    /**
     * liquidado blocks a second distribution until inicializarM resets it; the three con* flags
     * are set from the selected payment form and drive the validation in evaluanumcta and
     * evaluareferencia.
     */
    private boolean liquidado,conref, connumcta, conrefobligatoria;
    private String referencia, num_cta;
    private EditText editreferencia, editnumcta, importe, descripcion;
    private TextView fechaAplicacion, saldo_total;
    private Button inicializar, liquidar;
    /**
     * Shared cursor over the customer's balances; it backs the list adapter and is repositioned by
     * actualizarAbono and actualizarAbonoEspecifico, so reopening it in rellenaList also changes
     * what the list shows.
     */
    private Cursor saldos;
    /**
     * Row count of the current saldos cursor, used as the loop bound in liquidarGen.
     */
    private int numsaldos;
    private ListView contenedorSaldos;
    private ImageButton guardarCobranza;
    private ImageButton cancelarCobranza;
    /**
     * Amount remembered from the first distribution so inicializarM can put it back into the
     * importe field; 0.0 means nothing has been remembered yet.
     */
    private Double importeTotal;
    /**
     * Amount still to be applied, kept in step with the importe field text; guardaCobranza allows
     * a save only when it is exactly 0.0.
     */
    private Double currentImporte;
    private Spinner spinnerFormasPago;
    private FormasCobroDB tablaFormasPago;
    private VisitasBD tablaVisitas;
    private String mensaje;
    private Ticket ticket;
    /**
     * _id of the payment form chosen in the spinner, passed to guardarEfectiva on save.
     */
    private int formaPago;
    private DialogFragment newFragment;
    private ConexionImpresora impresora;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranza);
        // Both extras are read with no fallback, so the caller must start this activity with
        // idCliente and idVisita in its intent.
        idCliente = getIntent().getExtras().getInt("idCliente");
        idVisita = getIntent().getExtras().getInt("idVisita");

        tablaCobros = new CobrosDB(this);
        tablaFormasPago = new FormasCobroDB(this);
        tablaConfiguracion = new VentasDataSource(this);
        tablaCobrosDetalle = new CobrosDetalleDB(this);
        tablaSaldos = new SaldosDB(this);

        conrefobligatoria = false;
        conref = false;
        connumcta = false;
        liquidado = false;

        referencia = "";
        num_cta = "";

        spinnerFormasPago = (Spinner) findViewById(R.id.spinnerFormasPago);

        tablaPreAbono = new PreAbonoBD(this);
        // Pending pre-abono rows are cleared before anything is listed, so the list and the later
        // save only see amounts entered in this session.
        tablaPreAbono.deletePres();

        inicializar = (Button) findViewById(R.id.botonInicializarCobranzas);
        inicializar.setOnClickListener(this);

        guardarCobranza = (ImageButton) findViewById(R.id.imageButtonGuardarCobranza);
        guardarCobranza.setOnClickListener(this);

        cancelarCobranza = (ImageButton) findViewById(R.id.imageButtonCancelarCobranza);
        cancelarCobranza.setOnClickListener(this);

        liquidar = (Button) findViewById(R.id.botonLiquitarGeneral);
        liquidar.setOnClickListener(this);

        editnumcta = (EditText) findViewById(R.id.numcta);

        editreferencia = (EditText) findViewById(R.id.referenciaban);

        importe = (EditText) findViewById(R.id.editTextImporteCobro);

        descripcion = (EditText) findViewById(R.id.editTextDescripcionCobro);

        contenedorSaldos = (ListView) findViewById(R.id.listViewSaldos);

        fechaAplicacion = (TextView) findViewById(R.id.textViewFechaAplicacion);

        textViewFolioC = (TextView) findViewById(R.id.textViewFolioC);

        fechaAplicacion.setText(DatosTiempo.getDatePhone());

        importeTotal = 0.0;
        currentImporte = 0.0;

        // The payment row exists from the start, with form -1 and status "C", because pre-abono
        // rows need its id; guardarCobranzas later rewrites it with status "A", and
        // cancelarCobranza deletes it.
        idCobro = (int) tablaCobros.insertDatosCobro(idVisita, -1, "","", idCliente,"",DatosTiempo.getHourPhone(),"","C");

        rellenaSpinnerFormasPago();

        rellenarLista();

        // Shows the next folio without advancing the counter; the counter only advances when
        // generaFolio runs on save.
        getCurrentFolio();

        saldo_total = (TextView) findViewById(R.id.textViewSaldoTotal);

        double cliente_saldo_total = tablaSaldos.getSaldoTCliente(idCliente);
        System.out.print("Cobranza::onCreate()");
        // Fixed symbols give the same format on any locale, e.g. 1234.5 is shown as "1,234.50".
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(',');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00",decimalFormatSymbols);
        System.out.println("SALDO TOTAL DEL CLIENTE: $"+decimalFormat.format(cliente_saldo_total));

        saldo_total.setText("$"+decimalFormat.format(cliente_saldo_total));
    }

    /**
     * Marks each balance whose charge minus its rounded payments rounds to zero with state "S". It
     * runs after the detail rows are inserted, so it sees the new payments. Balances with any
     * remaining amount keep their state.
     */
    private void actualizarSaldos(){
        tablaSaldos.openOpenHelper();
        Cursor saldosAc = tablaSaldos.getSaldosActualizar(idCliente);
        if(saldosAc.moveToFirst()){
            int indexId = saldosAc.getColumnIndex("_id");
            int indexCargo = saldosAc.getColumnIndex("CARGO");
            int indexAbonos = saldosAc.getColumnIndex("ABONOS");
            saldosAc.moveToFirst();
            while (!saldosAc.isAfterLast()){
                int idS = saldosAc.getInt(indexId);
                double cargo = saldosAc.getDouble(indexCargo);
                double abonos = saldosAc.getDouble(indexAbonos);
                abonos = Redondeo.DosDecimales(abonos);
                double saldoT = cargo-abonos;

                // Comparing the rounded difference avoids leftovers such as 0.0000001 from
                // floating-point subtraction keeping a paid balance open.
                if(Redondeo.DosDecimales(saldoT)==0){
                    tablaSaldos.actualizarEstadoSaldo(idS,"S");
                }

                saldosAc.moveToNext();
            }
        }
        saldosAc.close();
        tablaSaldos.closeOpenHelper();
    }

    /**
     * Fills the spinner from the payment-forms cursor. On each selection it reads the row's flag
     * columns; any value other than "N" turns a flag on, and the reference and account fields are
     * enabled to match.
     */
    private void rellenaSpinnerFormasPago(){
        Cursor cursorFormas = tablaFormasPago.getFormasCobro();
        SimpleCursorAdapter adapterTipo = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursorFormas,
                new String[]{"NOMBRE_COBRO"}, new int[]{android.R.id.text1},0);
        adapterTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFormasPago.setAdapter(adapterTipo);
        spinnerFormasPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cu = (Cursor) parent.getItemAtPosition(position);
                // Moves the cursor to the chosen row before reading, since the adapter's cursor
                // may be positioned elsewhere.
                cu.moveToPosition(position);
                formaPago = cu.getInt(cu.getColumnIndexOrThrow("_id"));
                conref = !cu.getString(cu.getColumnIndexOrThrow("MANEJO_REF")).equals("N");
                conrefobligatoria = !cu.getString(cu.getColumnIndexOrThrow("REF_OBLIGATORIA")).equals("N");
                connumcta = !cu.getString(cu.getColumnIndexOrThrow("NUM_CTA_REQ")).equals("N");
                if(!conref){
                    editreferencia.setEnabled(false);
                }
                else{
                    editreferencia.setEnabled(true);
                }

                if(!connumcta){
                    editnumcta.setEnabled(false);
                }
                else{
                    editnumcta.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tablaFormasPago.closeOpenHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor(null) makes the adapter drop and close the payment-forms cursor it still
        // holds.
        if (spinnerFormasPago.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) spinnerFormasPago.getAdapter()).changeCursor(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Rebuilds the balance list from a fresh query so amounts saved as pre-abono rows show up, and
     * sets the long-press listener that opens the dialog for a single balance.
     */
    private void rellenarLista() {
        AdaptadorSaldos adaptadorSaldos = rellenaList(idCliente);
        contenedorSaldos.setAdapter(adaptadorSaldos);
        contenedorSaldos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cur = (Cursor) parent.getItemAtPosition(position);
                cur.moveToPosition(position);
                // The clicked position is passed on so the dialog can apply its amount to that
                // balance through actualizarAbonoEspecifico.
                showDialogAbono(position);
                return false;
            }
        });
    }

    /**
     * Closes the previous balances cursor before replacing it and refreshes numsaldos, so the
     * liquidar loop uses the new row count.
     */
    private AdaptadorSaldos rellenaList(int id) {
        if (saldos != null) {
            saldos.close();
        }
        saldos = tablaSaldos.getSaldosXCLiente(id);
        numsaldos = saldos.getCount();
        return new AdaptadorSaldos(this, saldos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cobranza, menu);
        return true;
    }

    /**
     * Spreads the typed amount over every balance in list order. It first checks the amount is
     * numeric and above half a cent, then locks the field and remembers the total. It always
     * refreshes the list afterwards, even when it only showed a message.
     */
    private void liquidarGen() {
        if (!liquidado) {
            if (importe.getText().length() > 0) {
                try {
                    currentImporte = Double.parseDouble(importe.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "El importe debe ser numerico", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 0.005 is the half-cent limit, so anything that rounds to 0.00 counts as no
                // amount.
                if (currentImporte > 0.005) {

                    liquidado = true;
                    importe.setEnabled(false);

                    currentImporte = Redondeo.DosDecimales(currentImporte);
                    importe.setText(""+currentImporte);
                    // The total is only remembered the first time, so a later specific abono does
                    // not overwrite the amount inicializarM restores.
                    importeTotal = importeTotal == 0.0 ? currentImporte : importeTotal;

                    for (int i = 0; i < numsaldos; i++) {
                        actualizarAbono(i);
                    }
                } else {
                    Toast.makeText(this, "El importe debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "No hay un importe a liquidar", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Ya ha sido liquidado inicialice para editar", Toast.LENGTH_SHORT).show();
        }
        rellenarLista();
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; it is called after the
     * abono dialog closes.
     */
    public void ocultarTeclado() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Applies as much of currentImporte as fits to the balance at this index and records it as a
     * pre-abono. For example, 150 over balances of 100 and 80 gives 100 to the first, leaving 50,
     * and then 50 to the second, leaving 0. Once currentImporte reaches half a cent or less, later
     * rows are left unchanged.
     */
    private void actualizarAbono(int indice) {

            saldos.moveToPosition(indice);
            Double saldoN = saldos.getDouble(saldos.getColumnIndexOrThrow("SALDOT"));
            Double cargoN = saldos.getDouble(saldos.getColumnIndexOrThrow("CARGO"));
            int pre_id = saldos.getInt(saldos.getColumnIndexOrThrow("IDPRE"));
            Double preAbono = saldos.getDouble(saldos.getColumnIndexOrThrow("ABONO"));
            int idSaldo = saldos.getInt(saldos.getColumnIndexOrThrow("_id"));

            // A SALDOT of 0.0 is read as nothing paid yet, so the full CARGO is used as the
            // balance.
            saldoN = saldoN == 0.0 ? cargoN : saldoN;
            Double abonoN = 0.0;

            if (currentImporte > 0.005) {
                if (currentImporte > saldoN) {
                    abonoN = Redondeo.DosDecimales(saldoN);
                    currentImporte = currentImporte - abonoN;
                    currentImporte = Redondeo.DosDecimales(currentImporte);
                } else {
                    // The remaining amount is fully applied to this balance
                    abonoN = Redondeo.DosDecimales(currentImporte);
                    currentImporte = 0.0;
                }
                if (pre_id == 0) {
                    tablaPreAbono.insertPreAbono(idSaldo, idCobro, abonoN);
                } else {
                    // When the balance already has a pre-abono, that row is overwritten with the
                    // new amount, so its old amount goes back into the remaining importe.
                    currentImporte = currentImporte + preAbono;
                    tablaPreAbono.updatePreAbono(pre_id, abonoN);
                }
                currentImporte = Redondeo.DosDecimales(currentImporte);
                importe.setText(currentImporte + "");
            }
    }

    /**
     * Applies an amount the user typed for one balance. The current pre-abono on that row is added
     * back first, so the new amount replaces it. For example, with 30 left, an existing pre-abono
     * of 20 and a new abono of 45, the pool becomes 50, 45 is applied and 5 remains. Nothing
     * happens if the row is not among the visible list children.
     */
    private void actualizarAbonoEspecifico(int indice,double abonoNp) {
        View v = contenedorSaldos.getChildAt(indice - contenedorSaldos.getFirstVisiblePosition());
        if (v != null) {
            if (importe.getText().length() > 0) {
                try {
                    currentImporte = Double.parseDouble(importe.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "El importe debe ser numerico", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Locking the field here also lets guardaCobranza accept a save made only with
                // specific abonos.
                importe.setEnabled(false);
                currentImporte = Redondeo.DosDecimales(currentImporte);
                importeTotal = importeTotal == 0.0 ? currentImporte : importeTotal;
                Double abonoN = Redondeo.DosDecimales(abonoNp);
                saldos.moveToPosition(indice);
                Double preAbono = saldos.getDouble(saldos.getColumnIndexOrThrow("ABONO"));
                currentImporte = currentImporte + preAbono;
                currentImporte = Redondeo.DosDecimales(currentImporte);
                // Checks that the remaining amount plus the returned pre-abono covers the new
                // abono; otherwise the pre-abono is taken back out and currentImporte is left as
                // it was.
                if (currentImporte >= abonoN) {
                    Double saldoN = saldos.getDouble(saldos.getColumnIndexOrThrow("SALDOT"));
                    Double cargoN = saldos.getDouble(saldos.getColumnIndexOrThrow("CARGO"));
                    int pre_id = saldos.getInt(saldos.getColumnIndexOrThrow("IDPRE"));
                    int idSaldo = saldos.getInt(saldos.getColumnIndexOrThrow("_id"));

                    saldoN = saldoN == 0.0 ? cargoN : saldoN;
                    saldoN = Redondeo.DosDecimales(saldoN);
                    // An abono larger than the balance is rejected and the pool is restored. The
                    // importe field text is left untouched in this branch.
                    if (abonoN > saldoN) {
                        currentImporte = currentImporte - preAbono;
                        Toast.makeText(this,"El abono supera el saldo",Toast.LENGTH_SHORT).show();
                    } else {
                        currentImporte = currentImporte - abonoN;
                        currentImporte = Redondeo.DosDecimales(currentImporte);
                        importe.setText(currentImporte + "");
                        if (pre_id == 0) {
                            tablaPreAbono.insertPreAbono(idSaldo, idCobro, abonoN);
                        } else {
                            tablaPreAbono.updatePreAbono(pre_id, abonoN);
                        }
                        rellenarLista();
                    }
                } else {
                    currentImporte = currentImporte - preAbono;
                    currentImporte = Redondeo.DosDecimales(currentImporte);
                    Toast.makeText(this, "No hay importe suficiente", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "No hay importe para poder abonar", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the folio as serie followed by the consecutive, zero-padded to nine characters in
     * all, and stores consecutive+1. For example, serie "A" with 42 gives 9-(2+1)=6 zeros, so
     * "A000000042". If serie and number already reach nine characters, no zeros are added.
     */
    private String generaFolio(){
        int consecutivo = tablaConfiguracion.getConsecutivoPagos();
        String serie = tablaConfiguracion.getSeriePagos();
        tablaConfiguracion.updateConsecutivoPagos(consecutivo+1);
        String conse = consecutivo+"";
        int numCeros = 9 - (conse.length()+serie.length());
        for(int i=0;i<numCeros;i++){
            conse = "0"+conse;
        }
        return serie+conse;
    }

    /**
     * Same padding as generaFolio, but it only displays the folio and does not change the stored
     * consecutive.
     */
    private void getCurrentFolio(){
        int consecutivo = tablaConfiguracion.getConsecutivoPagos();
        String serie = tablaConfiguracion.getSeriePagos();
        String conse = consecutivo+"";
        int numCeros = 9 - (conse.length()+serie.length());
        for(int i=0;i<numCeros;i++){
            conse = "0"+conse;
        }
        textViewFolioC.setText(serie+conse);
    }

    /**
     * Saves only when the amount has been distributed (field locked), fully applied
     * (currentImporte exactly 0.0), and the account number and reference pass their checks. In
     * that case it writes the payment, closes the screen, clears the pre-abono rows and returns
     * true so imprimirYGuardar can print.
     */
    private boolean guardaCobranza(){
        boolean guardado = false;
        if(!importe.isEnabled()) {
            if (currentImporte == 0.0) {
                if(evaluanumcta()){
                    if(evaluareferencia()){
                        guardarCobranzas();
                        cerrarVentana();
                        tablaPreAbono.deletePres();
                        guardado = true;
                    }
                    else{
                        Toast.makeText(this, "No ha registrado referencia", Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(this, "Número de cuenta no válido", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "Debe abonar todo el importe", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this, "No hay pagos a guardar", Toast.LENGTH_SHORT).show();
        }
        return guardado;
    }

    /**
     * Stores the typed account number into num_cta for the save. When the payment form requires
     * one, exactly four characters are needed: "1234" passes and "123" fails.
     */
    private boolean evaluanumcta(){
        num_cta = editnumcta.getText().toString();

        if(connumcta && num_cta.length() != 4){
            return  false;
        }

        return true;
    }

    /**
     * Stores the typed reference. An empty reference fails only when the payment form both uses a
     * reference and makes it mandatory.
     */
    private boolean evaluareferencia(){
        referencia = editreferencia.getText().toString();

        if(conref && conrefobligatoria && referencia.length() < 1){
            return  false;
        }

        return true;
    }

    /**
     * Finalises the placeholder payment with the chosen form, account number, reference, a newly
     * consumed folio and state "A". It then copies each pre-abono row into a payment detail row
     * with its amount rounded, and finally marks settled balances.
     */
    private void guardarCobranzas(){
        int idSaldoT, idCobroT;
        double abonoT;
        tablaCobros.guardarEfectiva(idCobro, formaPago, num_cta, referencia , generaFolio(), descripcion.getText().toString(),"A");
        Cursor abonos = tablaPreAbono.getAbonos();
        int indiceColumnaDoctoSaldo = abonos.getColumnIndex("DOCTO_SALDO");
        int indiceColumnaCobro = abonos.getColumnIndex("COBRO");
        int indiceColumnaAbono = abonos.getColumnIndex("ABONO");
        abonos.moveToFirst();
        while(!abonos.isAfterLast()){
            idSaldoT = abonos.getInt(indiceColumnaDoctoSaldo);
            idCobroT = abonos.getInt(indiceColumnaCobro);
            abonoT = abonos.getDouble(indiceColumnaAbono);
            abonoT = Redondeo.DosDecimales(abonoT);
            tablaCobrosDetalle.insertDatosCobros(idSaldoT, idCobroT, abonoT,"A");
            abonos.moveToNext();
        }
        abonos.close();
        actualizarSaldos();
    }

    /**
     * Deletes the pending pre-abono rows and the placeholder payment row, so a cancelled visit
     * leaves no payment behind.
     */
    private void cancelarCobranza(){
        tablaPreAbono.deletePres();
        tablaCobros.deleteCobro(idCobro);
        cerrarVentana();
    }

    /**
     * Undoes the distribution. If the field was locked, the remembered total is put back, then the
     * field is unlocked and the flags and pre-abono rows are cleared so the amount can be spread
     * again.
     */
    private void inicializarM() {

        if (!importe.isEnabled()) {
            importe.setText(importeTotal+"");
        }
        importeTotal = 0.0;
        liquidado = false;
        importe.setEnabled(true);

        tablaPreAbono.deletePres();
        rellenarLista();
    }

    /**
     * Called by the dialog fragment once it has finished handling the typed abono.
     */
    void closeDialog() {
        newFragment.dismiss();

        ocultarTeclado();
    }

    private void showDialogAbono(int indice) {
        newFragment = MyDialogFragmentAbono.newInstance(this, indice);
        newFragment.show(getFragmentManager(), "Captura de abono");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog where the user types an abono for one balance. newInstance takes no arguments into
     * the fragment itself; the activity and index are held in static fields that guardaAbono reads
     * back.
     */
    public static class MyDialogFragmentAbono extends DialogFragment implements View.OnClickListener {
        private EditText ingresoAbono;
        private Button guardarAbono;
        private static Cobranza cobranza;
        private static int indice;

        static MyDialogFragmentAbono newInstance(Cobranza cobranzaActual, int indiceSaldo) {
            indice = indiceSaldo;
            cobranza = cobranzaActual;
            return new MyDialogFragmentAbono();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_ingresa_importe_cobro, container, false);
            getDialog().setTitle("Captura de abono");
            ingresoAbono = (EditText) v.findViewById(R.id.editTextAbonoIngresado);
            ingresoAbono.setOnKeyListener(new View.OnKeyListener() {

                @Override

                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only the key-down of Enter submits, so one press does not trigger the save
                    // twice; returning false lets the key event continue to the field.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                        guardaAbono();
                    }
                    return false;
                }
            });
            guardarAbono = (Button) v.findViewById(R.id.buttonGuardarAbono);
            guardarAbono.setOnClickListener(this);
            return v;
        }


        /**
         * Amounts above half a cent go to actualizarAbonoEspecifico, which checks them against the
         * balance and the remaining importe before the dialog closes. An empty field just closes
         * the dialog with a message.
         */
        private void guardaAbono(){
            String ingresoText = ingresoAbono.getText().toString();
            if (ingresoText.length() > 0) {
                Double importe_abonar = 0.0;
                try{
                    importe_abonar = Double.parseDouble(ingresoText);
                }
                catch(NumberFormatException e){
                    // Non-numeric input counts as zero and is rejected below
                }

                if (importe_abonar <= 0.005) {
                    Toast.makeText(getActivity(), "Abono no valido", Toast.LENGTH_SHORT).show();
                } else {
                    cobranza.actualizarAbonoEspecifico(indice, importe_abonar);
                    cobranza.closeDialog();
                }
            } else {
                cobranza.closeDialog();
                Toast.makeText(getActivity(), "No se ingreso cantidad", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonGuardarAbono) {
                guardaAbono();
            }
        }
    }

    /**
     * Back does nothing, so the screen can only be left through the save or cancel flows, both of
     * which end in cerrarVentana.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.botonLiquitarGeneral) {
            liquidarGen();
        }


        if (v.getId() == R.id.botonInicializarCobranzas) {
            inicializarM();
        }

        if (v.getId() == R.id.imageButtonGuardarCobranza) {
            AlertDialog ad = onCreateDialogGuardar();
            ad.show();
        }

        if (v.getId() == R.id.imageButtonCancelarCobranza) {
            AlertDialog ad = onCreateDialogCancelacion();
            ad.show();
        }
    }

    /**
     * The positive button deletes the pending payment and closes the screen; the negative one only
     * dismisses the dialog.
     */
    public AlertDialog onCreateDialogCancelacion() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CONFIRMACIÓN")
                .setIcon(R.drawable.cancelar)
                .setMessage("¿Desea cancelar el cobro?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelarCobranza();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do here, the dialog will be dismissed
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Both choices save through guardaCobranza; only the positive one goes on to print, and only
     * if the save succeeded.
     */
    public AlertDialog onCreateDialogGuardar() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CONFIRMACIÓN")
                .setIcon(R.drawable.imprimir)
                .setMessage("¿Desea imprimir el cobro?")
                .setPositiveButton("Guardar e imprimir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imprimirYGuardar();
                    }
                })
                .setNegativeButton("Solo guardar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        guardaCobranza();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Ends the print session when a printer connection was created, then finishes the activity.
     */
    private void cerrarVentana(){
        if(impresora != null){
            impresora.terminarImpresion();
        }
        this.finish();
    }

    /**
     * Builds the ticket from the visit and payment ids only after the save has succeeded, so the
     * printed data matches the stored rows. A NullPointerException while building or starting the
     * print is reported and the screen is closed.
     */
    private void imprimirYGuardar(){
        if (guardaCobranza()) {
            try {
                ticket = new Ticket(this);
                mensaje = ticket.getTicketCobro(idVisita, idCobro);
                Log.e("cobro", mensaje);
                imprimirTicket();
            } catch (NullPointerException e) {
                Toast.makeText(this, "Error al imprimir ticket", Toast.LENGTH_SHORT).show();
                cerrarVentana();
            }
        }
    }

    /**
     * Registers this activity as observer before Bluetooth is activated, so the printer's
     * notification reaches update, which sends the ticket.
     */
    private void imprimirTicket(){
        impresora = new ConexionImpresora(this);
        impresora.addObserver(this);
        impresora.activarBluetoth();
    }

    /**
     * Sends the built ticket text, ends the connection and closes the screen, so it must run after
     * imprimirYGuardar has set mensaje.
     */
    private void sendMensaje(){
        impresora.enviaMensaje(mensaje);
        impresora.terminaConexion();
        cerrarVentana();
    }

    @Override
    public void update(Observable observable, Object data) {
        sendMensaje();
    }
}
