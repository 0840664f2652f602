/*
 * Runs one customer visit from opening to saving. onCreate reads the customer from the intent
 * extras, then takes one of two paths. If a pending visit exists for the customer, it resumes that
 * row, restoring the chronometer and the observations. If not, it recalculates the customer's
 * balances and inserts a new visit row. The resulting idVisita is the shared key for every later
 * call on the orders, collections and visits tables. Buttons start order capture, the order list
 * and collections. guardarVisita marks the visit "S" or "N" from the effective orders and
 * collections found, and onStop stores the duration and observations each time the activity stops.
 */
package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Calculos.DatosTiempo;
import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.MotivosBD;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.Pedidos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.Cobranza.Cobranza;
import com.quanevex.tecneg.ventasruta.Visitas.Visita;

import java.util.ArrayList;

public class CapturaDeVisita extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private String nombreClienteS;
    private String rfcClienteS;
    private int idCliente;
    private double latitud;
    private double longitud;
    private TextView nombreCliente;
    private TextView rfcCliente;
    private TextView limiteCreditoCliente;
    private TextView etiquetamotivo;
    private TextView fechaHora;
    private Spinner spinnerMotivos;
    private Spinner spinnerDocumentos;
    private TextView etiquetaBotonPedidoPlus;
    private TextView etiquetaBotonCobranza;
    private TextView textDC;
    private long duracion;
    private Chronometer cronometro;
    private EditText observaciones;
    private CheckBox visitaInefectiva;
    private ImageButton botonMostrarListaPedidos;
    private ImageButton botonAgregarPedido;
    private ImageButton botonGuardarVisita;
    private ImageButton botonHacerCobro;
    /**
     * Request code for the order capture started on quick-sale devices. onActivityResult saves the
     * visit whenever this code comes back, whatever the result code.
     */
    private int RESULT_VENTA_RAPIDA =  12345;

    private String fecha;
    private String hora;

    /**
     * Either the _id of the resumed pending row or the id returned by the insert. Most table calls
     * narrow it to int, but iniciarPedido passes it as a long.
     */
    private long idVisita;

    private double limiteCredito;

    private PedidosBD tablaPedidos;
    private VisitasBD tablaVisitas;
    private CobrosDB tablaCobros;
    private CobrosDetalleDB tablaCobrosDetalle;
    private SaldosDB tablaSaldos;

    /**
     * The inverse of the "ineffective" checkbox, starting true. guardarVisita reads it only when
     * the visit has no effective orders and no effective collections.
     */
    private boolean efectivo;

    private MotivosBD baseDatosMotivos;

    /**
     * Filled by the reason spinner's listener. guardarVisita stores it on visits saved as
     * ineffective. If the reasons cursor is empty, no adapter is set and it keeps its default of
     * 0.
     */
    private int motivo_id;
    private String motivo_descripcion;
    private Visita visita;

    private boolean esDispositivoVentaRapida;


    private VentasDataSource configuracion;
    private ArrayList<TipoDocumento> arrayDocs;
    /**
     * Preset to the first document type in rellenaSpinnerTiposDocumentos and updated on each
     * selection. iniciarPedido reads its value and name.
     */
    private TipoDocumento tipoDocumentoSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Actividad", "Iniciando CapturaDeVisita");
        setContentView(R.layout.activity_captura_de_visita);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Visita");
        efectivo = true;

        tablaVisitas = new VisitasBD(this);
        tablaPedidos = new PedidosBD(this);
        tablaCobros = new CobrosDB(this);
        tablaCobrosDetalle = new CobrosDetalleDB(this);
        tablaSaldos = new SaldosDB(this);
        configuracion = new VentasDataSource(this);
        visita = new Visita();

        // getExtras() must not be null. Missing numeric or boolean keys come back as 0 or false,
        // and missing strings as null.
        latitud = getIntent().getExtras().getDouble("latitud");
        longitud = getIntent().getExtras().getDouble("longitud");
        idCliente = getIntent().getExtras().getInt("idCliente");
        nombreClienteS = getIntent().getExtras().getString("nombre");
        rfcClienteS = getIntent().getExtras().getString("rfc");
        limiteCredito = getIntent().getExtras().getDouble("limite");
        esDispositivoVentaRapida = getIntent().getExtras().getBoolean("esDispositivoVentaRapida");

        /** Si existe una visita con estado pendiente para el cliente se reabre **/

        Cursor visitaPend = tablaVisitas.isPendiente(idCliente);
        // Resumes the customer's pending visit instead of creating a second row for it.
        if(visitaPend.moveToNext()){
            fecha = visitaPend.getString(visitaPend.getColumnIndex("FECHA"));
            hora = visitaPend.getString(visitaPend.getColumnIndex("HORA"));
            idVisita = visitaPend.getLong(visitaPend.getColumnIndex("_id"));
            long dura = visitaPend.getLong(visitaPend.getColumnIndex("DURACION"));
            cronometro = (Chronometer) findViewById(R.id.cronometroVisita);
            // DURACION holds seconds (onStop and guardarVisita store milliseconds divided by
            // 1000). For example, 90 stored sets the base 90 000 ms in the past, so the
            // chronometer shows 01:30 and keeps counting.
            cronometro.setBase(SystemClock.elapsedRealtime()- 1000*dura);
            cronometro.start();
            observaciones = (EditText) findViewById(R.id.editTextObservaciones);
            observaciones.setText(visitaPend.getString(visitaPend.getColumnIndex("OBSERVACIONES")));
        }else {
            // Balances are recalculated only when a new visit starts, not when a pending one is
            // resumed.
            recalcularSaldos();
            fecha = DatosTiempo.getDatePhone();
            hora = DatosTiempo.getHourPhone();

            visita.setCliente(idCliente);
            visita.setFecha(fecha);
            visita.setHora(hora);
            visita.setLatitud(latitud);
            visita.setLongitud(longitud);
            visita.setEfectiva("");
            visita.setObservaciones("");

            // The new row starts with an empty effective flag and empty observations.
            // guardarVisita fills both later.
            idVisita = tablaVisitas.insertDatosVisita(visita);

            cronometro = (Chronometer) findViewById(R.id.cronometroVisita);
            cronometro.start();
        }
        // Closed on both branches, after every value needed from the row has been read.
        visitaPend.close();

        baseDatosMotivos = new MotivosBD(this);
        fechaHora = (TextView) findViewById(R.id.textFechaHora);
        fechaHora.setText("Fecha: " + fecha + " Hora: " + hora);
        nombreCliente = (TextView) findViewById(R.id.nombreClienteVisita);
        nombreCliente.setText(nombreClienteS);
        rfcCliente = (TextView) findViewById(R.id.rfcClienteVisita);
        rfcCliente.setText(rfcClienteS);
        limiteCreditoCliente = (TextView) findViewById(R.id.textLimiteCliente);
        // Concatenation converts the double to text. For example, 1500 displays as "1500.0".
        limiteCreditoCliente.setText("" + limiteCredito);
        etiquetamotivo = (TextView) findViewById(R.id.textMotivoVisitaInefectiva);
        // The reason label and spinner stay hidden until the ineffective checkbox is ticked.
        etiquetamotivo.setVisibility(TextView.INVISIBLE);
        spinnerMotivos = (Spinner) findViewById(R.id.spinnerCausasInefectiva);
        spinnerMotivos.setVisibility(Spinner.INVISIBLE);
        spinnerDocumentos = (Spinner) findViewById(R.id.textViewDoc);
        // On a resumed visit this is the same view found earlier, so the restored text is kept.
        observaciones = (EditText) findViewById(R.id.editTextObservaciones);
        visitaInefectiva = (CheckBox) findViewById(R.id.checkBoxInefectiva);
        visitaInefectiva.setOnCheckedChangeListener(this);
        botonMostrarListaPedidos = (ImageButton) findViewById(R.id.botonListarPedidos);
        botonMostrarListaPedidos.setOnClickListener(this);
        botonAgregarPedido = (ImageButton) findViewById(R.id.botonAgregarUnPedido);
        botonAgregarPedido.setOnClickListener(this);
        botonGuardarVisita = (ImageButton) findViewById(R.id.botonGuardarVisita);
        botonGuardarVisita.setOnClickListener(this);
        botonHacerCobro = (ImageButton) findViewById(R.id.imageButtonHacerCobranza);
        botonHacerCobro.setOnClickListener(this);
        etiquetaBotonCobranza = (TextView) findViewById(R.id.textViewCobranza);
        textDC = (TextView) findViewById(R.id.textViewDC);

        // Must run before iniciarPedido below, because the quick-sale path reads
        // tipoDocumentoSelected right away.
        rellenaSpinnerTiposDocumentos();
        textDC.setText("Documentoss\n y Cobros");

        // When collections are not authorized, the collection button and its label are greyed out
        // and disabled.
        if(!configuracion.autorizaCobros()){
            botonHacerCobro.setEnabled(false);
            etiquetaBotonCobranza.setEnabled(false);
            etiquetaBotonCobranza.setTextColor(Color.GRAY);
        }

        Cursor motivos = baseDatosMotivos.getMotivos();
        rellenaSpinnerMotivos(motivos);

        // On quick-sale devices, order capture opens immediately and the visit is saved when it
        // returns.
        if(esDispositivoVentaRapida){
            Log.i("VISITA", "ES VENTA RAPIDA");
            iniciarPedido();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_captura_de_pedidos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean sent = true;

        switch (item.getItemId()) {
            case R.id.action_settings:
                sent = true;
                break;

            // The Up arrow asks for the same confirmation as the back key instead of leaving
            // directly.
            case android.R.id.home:
                AlertDialog ad = (AlertDialog) onCreateDialog();
                ad.show();
                break;

            default:
                sent = super.onOptionsItemSelected(item);
                break;
        }

        return sent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checked means ineffective. Toggling changes only visibility and efectivo, so a
        // previously chosen motivo_id is kept.
        if (isChecked) {
            spinnerMotivos.setVisibility(Spinner.VISIBLE);
            etiquetamotivo.setVisibility(TextView.VISIBLE);
            efectivo = false;
        } else {
            spinnerMotivos.setVisibility(Spinner.INVISIBLE);
            etiquetamotivo.setVisibility(TextView.INVISIBLE);
            efectivo = true;
        }

    }// Fin del onCheckedChanged


    private void rellenaSpinnerTiposDocumentos(){
        // Document types come from a static call on VentasDataSource, not from the configuracion
        // instance.
        arrayDocs = VentasDataSource.getNombreDoc();
        ArrayAdapter<TipoDocumento> adapter = new ArrayAdapter<TipoDocumento>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,arrayDocs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDocumentos.setAdapter(adapter);
        spinnerDocumentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner row layout's root is a TextView, which makes this cast work. The
                // selected text is forced to black.
                TextView texto = ((TextView) view);
                texto.setTextColor(Color.BLACK);
                TipoDocumento tipoDocumento = (TipoDocumento) parent.getItemAtPosition(position);
                tipoDocumentoSelected = tipoDocumento;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Selects the first item at once, so tipoDocumentoSelected is set even if the listener has
        // not fired yet.
        TipoDocumento tipoDocumento = (TipoDocumento) spinnerDocumentos.getItemAtPosition(0);
        tipoDocumentoSelected = tipoDocumento;
    }

    private void rellenaSpinnerMotivos(Cursor m) {

        // When the cursor has no rows, no adapter or listener is installed and the spinner stays
        // empty.
        if (m.moveToFirst()) {

            SimpleCursorAdapter adapterMotivos = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item,
                    m, new String[]{"DESCRIPCION_MOTIVO"},
                    new int[]{android.R.id.text1}, 0);

            adapterMotivos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMotivos.setAdapter(adapterMotivos);

            spinnerMotivos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter returns its shared cursor here. Moving it to the position makes
                    // the reads below come from the selected row.
                    Cursor cu = (Cursor) parent.getItemAtPosition(position);
                    cu.moveToPosition(position);

                    motivo_id = cu.getInt(cu.getColumnIndexOrThrow("_id"));

                    motivo_descripcion = cu.getString(cu.getColumnIndexOrThrow("DESCRIPCION_MOTIVO"));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Closes the helper after the cursor has been handed to the adapter. The cursor itself is
        // released in onDestroy.
        baseDatosMotivos.closeOpenHelper();

    }//Fin de roellenaSpinner..

    private double getDuracion() {
        // Milliseconds since the chronometer base, so on a resumed visit it includes the restored
        // earlier time.
        duracion = SystemClock.elapsedRealtime() - cronometro.getBase();
        return duracion;
    }

    private void guardarVisita() {
        Log.i("VISITA", "GUARDANDO VISITA");
        // Floating-point division after widening to double. For example, 90 500 ms gives 90.5
        // seconds.
        double d = getDuracion() / 1000;

        int num = tablaPedidos.getNumPedidosEfectivosPorVisita((int) idVisita);
        int num2 = tablaCobros.getNumCobrosEfectivosPorVisita((int)idVisita);
        Log.i("VISITA", "" +num);
        // With no effective orders and no effective collections, the visit may only be saved as
        // ineffective. If the checkbox is still unticked, a toast is shown and the method returns
        // before finish().
        if((num < 1) && (num2 < 1)){
            if(efectivo){
                Toast.makeText(this, "Debe seleccionar la visita como inefectiva ",
                        Toast.LENGTH_SHORT).show();
                return;
            }else{
                // The visit is marked "N" with the chosen reason, and this visit's orders and
                // collections are set to cancelled.
                tablaVisitas.setEfectiva("N", (int) idVisita);
                tablaVisitas.setMotivoInefectiva(motivo_id, (int) idVisita);
                tablaPedidos.updateEstadoPedidosVisitaCancelada((int)idVisita);
                tablaCobros.updateEstadoCobroVisitaCancelada((int)idVisita);
            }
        }else {
            // Any effective order or collection marks the visit "S", even if the ineffective
            // checkbox is ticked.
            tablaVisitas.setEfectiva("S", (int) idVisita);
        }

        tablaVisitas.setDuracion(d, (int) idVisita);
        String o = observaciones.getText().toString();
        tablaVisitas.setObservaciones(o, (int) idVisita);
        Intent intent = new Intent();
        // The caller receives RESULT_OK with an empty intent.
        setResult(RESULT_OK, intent);
        finish();
    }//Fin de guardar Visita

    private void recalcularSaldos(){

        // Obtiene todos los cobros del clientes y recalcula los abonos
        Cursor cobrosCliente = tablaCobrosDetalle.getCobrosPorCliente(idCliente);
        // Each positive ABONO in the customer's collection details goes through
        // Redondeo.DosDecimales and is written back. Zero and negative amounts are left as they
        // are.
        if(cobrosCliente.moveToFirst()){
            int indexID = cobrosCliente.getColumnIndex("_id");
            int indexCOBRO = cobrosCliente.getColumnIndex("ABONO");
            cobrosCliente.moveToFirst();
            while (!cobrosCliente.isAfterLast()) {
                int idcobro = cobrosCliente.getInt(indexID);
                double cobro = cobrosCliente.getDouble(indexCOBRO);

                if(cobro > 0){
                cobro = Redondeo.DosDecimales(cobro);
                tablaCobrosDetalle.updateCantidadCobro(idcobro , cobro);
                }
                cobrosCliente.moveToNext();
           }
        }
        cobrosCliente.close();
        // Para todos los cobres se actualizan los saldos
        actualizarSaldos();
    }

    private void actualizarSaldos(){

        // The helper is opened here and closed at the end of this method.
        tablaSaldos.openOpenHelper();
        // Obtiene todos los saldos a recalcular saldos
        Cursor saldosAc = tablaSaldos.getSaldosActualizar(idCliente);
        if(saldosAc.moveToFirst()) {

            int indexId = saldosAc.getColumnIndex("_id");
            int indexCargo = saldosAc.getColumnIndex("CARGO");
            int indexAbonos = saldosAc.getColumnIndex("ABONOS");
            saldosAc.moveToFirst();
            while (!saldosAc.isAfterLast()) {
                int idS = saldosAc.getInt(indexId);
                double cargo = saldosAc.getDouble(indexCargo);
                double abonos = saldosAc.getDouble(indexAbonos);
                abonos = Redondeo.DosDecimales(abonos);

                // A balance is settled when the charge minus the rounded payments rounds to
                // exactly 0. For example, a charge of 250.00 with payments of 250.00 gives 0, and
                // the row is set to "S". Rows with any remainder are left unchanged.
                double saldoT = cargo - abonos;


                if (Redondeo.DosDecimales(saldoT) == 0) {
                    tablaSaldos.actualizarEstadoSaldo(idS, "S");
                }
                saldosAc.moveToNext();
            }
        }
        saldosAc.close();
        tablaSaldos.closeOpenHelper();
    }

    /**
     * Not a framework override. The back key and the Up arrow both call it to build the exit
     * confirmation. "Si" runs guardarVisita, which can still keep the activity open through its
     * toast path. "No" only closes the dialog.
     */
    public Dialog onCreateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CONFIRMACIÓN")
                .setIcon(R.drawable.regresar)
                .setMessage("¿Desea salir de la visita?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        guardarVisita();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is treated as the result of a Bluetooth enable request, and the
        // outcome is reported in a toast.
        if(requestCode == RESULT_VENTA_RAPIDA){
            guardarVisita();
        }else {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Bluetooth activado", Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Si el bluetooth no esta activado no es posible imprimir", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void mostrarPedidos(){
        Intent intent = new Intent(this, Pedidos.class);
        // Opens the order list filtered by this visit, with tipo fixed at 4.
        intent.putExtra("tipo", 4);
        intent.putExtra("idVisita", (int) idVisita);

        startActivity(intent);
    }


    private void iraCobranza(){
        // Collections open only when the customer has pending balances. Otherwise a toast explains
        // why nothing happened.
        if(tablaSaldos.haySaldosCliente(idCliente)) {
            Intent intent = new Intent(this, Cobranza.class);
            intent.putExtra("idCliente", idCliente);
            intent.putExtra("idVisita", (int) idVisita);

            startActivity(intent);
        }else {
            Toast.makeText(this, "No hay saldos pendientes", Toast.LENGTH_SHORT).show();
        }

    }

    private void iniciarPedido(){
        Intent intent = new Intent(this, CapturaPedidoBase.class);
        // The visit id goes under "visita" as a long, together with the selected document type's
        // value and name.
        intent.putExtra("visita", idVisita);
        intent.putExtra("tipo_doc", tipoDocumentoSelected.getValor());
        intent.putExtra("tipo_doc_nombre", tipoDocumentoSelected.getNombre());
        // Only quick-sale devices wait for a result, which then triggers guardarVisita in
        // onActivityResult.
        if(esDispositivoVentaRapida){
            startActivityForResult(intent, RESULT_VENTA_RAPIDA);
        }else {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.botonAgregarUnPedido) {
            // The block applies only when the configuration enables the overdue check and the
            // customer actually has overdue balances.
            if(configuracion.saldoVencido() && tablaSaldos.haySaldosVencidos(idCliente)){
                String fechaVencimiento = tablaSaldos.getFechaMasProximaVencer(idCliente);
                int diasGracia = configuracion.getDiasGracia();
                int diasPasados = DatosTiempo.calculaDiasPasadosVencimieto(fechaVencimiento);
                // Grace days minus days past the nearest due date. For example, 10 grace days and
                // 7 days past give 3 days, so the order is allowed with a warning. 5 grace days
                // and 5 days past give 0, so the order is refused.
                int dDisp = diasGracia - diasPasados;
                if(dDisp > 0 ){
                    Toast.makeText(this, "Quedan " + dDisp +" días para liquitar saldo vencido", Toast.LENGTH_LONG).show();
                    iniciarPedido();
                }else {
                    // NO DEJA REGISTRAR PEDIDO SE DEBE REALIZAR COBRO
                    Toast.makeText(this, "Necesita liquidar saldo vencido", Toast.LENGTH_LONG).show();
                }
            }else {
                iniciarPedido();
            }
        }
        // These checks are independent ifs, but each view id matches at most one of them.
        if(v.getId() == R.id.botonGuardarVisita) {
            guardarVisita();
        }
        if (v.getId() == R.id.botonListarPedidos) {
            mostrarPedidos();
        }
        if (v.getId() == R.id.imageButtonHacerCobranza) {
            iraCobranza();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action, so the activity closes only through the confirmation
        // dialog.
        AlertDialog ad = (AlertDialog) onCreateDialog();
        ad.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the activity stops, including when order capture or collections cover it.
        // Each stop saves the elapsed seconds, calls updateEstadoPend and saves the observations.
        double d = getDuracion() / 1000;
        tablaVisitas.setDuracion(d, (int) idVisita);
        tablaVisitas.updateEstadoPend((int) idVisita);
        // If reading the observations throws a NullPointerException, a fixed quick-sale text is
        // stored instead.
        try{
            tablaVisitas.setObservaciones(observaciones.getText().toString(), (int) idVisita);
        }catch (NullPointerException e){
            tablaVisitas.setObservaciones("Visita de venta rápida", (int) idVisita );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An adapter exists only when the reasons cursor had rows. changeCursor(null) then
        // releases the cursor that the adapter held.
        if (spinnerMotivos.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) spinnerMotivos.getAdapter()).changeCursor(null);
        }
    }
}//Fin de la clase
