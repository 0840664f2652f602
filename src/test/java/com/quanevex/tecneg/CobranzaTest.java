package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.Cobranza.Cobranza;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import servidor.Servidor;

@RunWith(CorredorApp.class)
@Config(qualifiers = "w411dp-h891dp")
public class CobranzaTest {

    @Test
    public void cobraLosSaldosImprimeElReciboYLoEnviaConLaRuta() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ByteArrayOutputStream impreso = eligeImpresora(inicio);
        Intent aVisita = iniciaVisita(inicio, "C101");
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, aVisita).setup().get();
        Cobranza cobranza = abreCobranza(visita);
        assertEquals("COB000001", texto(cobranza, R.id.textViewFolioC));
        assertEquals("$1,580.00", texto(cobranza, R.id.textViewSaldoTotal));
        assertEquals(2, ((ListView) cobranza.findViewById(R.id.listViewSaldos)).getCount());
        assertEquals("Factura\nF-1001", ((TextView) fila(cobranza, 0).findViewById(R.id.textViewConceptoC)).getText().toString());
        assertEquals("$1160.0\n$1000.0", ((TextView) fila(cobranza, 0).findViewById(R.id.textViewSaldoC)).getText().toString());

        escribe(cobranza, R.id.editTextImporteCobro, "1200");
        abona(cobranza, 0, "1000");
        abona(cobranza, 1, "200");
        assertEquals("0.0", texto(cobranza, R.id.editTextImporteCobro));
        assertEquals("$ 200.0", ((TextView) fila(cobranza, 1).findViewById(R.id.textViewAbonoC)).getText().toString());
        guarda(cobranza, "Guardar e imprimir");
        assertTrue(cobranza.isFinishing());
        String recibo = leido(impreso);
        assertTrue(recibo, recibo.contains("Folio: COB000001"));
        assertTrue(recibo, recibo.contains("Folio:F-1001"));
        assertTrue(recibo, recibo.contains("Cargo:1160.0 Abono:1000.0"));
        assertTrue(recibo, recibo.contains("SaldoAnt:580.0 SaldoAct:380.0"));
        assertTrue(recibo, recibo.contains("TOTAL: 1200.0"));
        assertEquals("A", consulta("SELECT ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
        assertEquals("S", consulta("SELECT ESTADO FROM TECNEG_SALDOS WHERE FOLIO='F-1001'"));

        // Saving the visit sends the route data in the background.
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        shadowOf(inicio).receiveResult(aVisita, Activity.RESULT_OK, shadowOf(visita).getResultIntent());
        AppPrueba.espera();
        List<String> enviados = Servidor.recibidos("clientes/cobros");
        assertEquals(1, enviados.size());
        JSONObject cobro = new JSONObject(enviados.get(0)).getJSONArray("cobros").getJSONObject(0);
        assertEquals("COB000001", cobro.getString("folio"));
        JSONArray pagos = cobro.getJSONArray("pagos");
        assertEquals("9001", pagos.getJSONObject(0).getString("docto_id"));
        assertEquals("200.0", pagos.getJSONObject(1).getString("importe"));
        assertEquals("E", consulta("SELECT ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
    }

    @Test
    public void revisaElImporteYLosAbonos() throws Exception {
        Cobranza cobranza = abreCobranza(AppPrueba.sincronizado("DISPOSITIVO-01"));
        // 2000 over 1580 of balances leaves 420 undistributed; after a reset, an amount that is no number
        // must distribute nothing.
        escribe(cobranza, R.id.editTextImporteCobro, "2000");
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        assertEquals("420.0", texto(cobranza, R.id.editTextImporteCobro));
        cobranza.findViewById(R.id.botonInicializarCobranzas).performClick();
        escribe(cobranza, R.id.editTextImporteCobro, ".");
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        assertEquals("El importe debe ser numerico", ShadowToast.getTextOfLatestToast());
        assertTrue(cobranza.findViewById(R.id.editTextImporteCobro).isEnabled());
        assertEquals("$ 0.0", ((TextView) fila(cobranza, 0).findViewById(R.id.textViewAbonoC)).getText().toString());

        escribe(cobranza, R.id.editTextImporteCobro, "1200");
        abona(cobranza, 0, "1100");
        assertEquals("El abono supera el saldo", ShadowToast.getTextOfLatestToast());
        assertEquals("1200", texto(cobranza, R.id.editTextImporteCobro));
    }

    @Test
    public void guardarPideTodoElImporteYLosDatosDeLaFormaDePago() throws Exception {
        Cobranza cobranza = abreCobranza(AppPrueba.sincronizado("DISPOSITIVO-01"));
        guarda(cobranza, "Solo guardar");
        assertEquals("No hay pagos a guardar", ShadowToast.getTextOfLatestToast());

        escribe(cobranza, R.id.editTextImporteCobro, "2000");
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        guarda(cobranza, "Solo guardar");
        assertEquals("Debe abonar todo el importe", ShadowToast.getTextOfLatestToast());

        cobranza.findViewById(R.id.botonInicializarCobranzas).performClick();
        escribe(cobranza, R.id.editTextImporteCobro, "500");
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        forma(cobranza, "Cheque");
        assertTrue(cobranza.findViewById(R.id.numcta).isEnabled());
        escribe(cobranza, R.id.numcta, "123");
        guarda(cobranza, "Solo guardar");
        assertEquals("Número de cuenta no válido", ShadowToast.getTextOfLatestToast());

        forma(cobranza, "Transferencia");
        assertFalse(cobranza.findViewById(R.id.numcta).isEnabled());
        guarda(cobranza, "Solo guardar");
        assertEquals("No ha registrado referencia", ShadowToast.getTextOfLatestToast());
        escribe(cobranza, R.id.referenciaban, "SPEI-778");
        guarda(cobranza, "Solo guardar");
        assertTrue(cobranza.isFinishing());
        assertEquals("2|SPEI-778|A", consulta("SELECT FORMA_COBRO||'|'||REFERENCIA||'|'||ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
        assertEquals(500.0, Double.parseDouble(consulta("SELECT SUM(ABONO) FROM TECNEG_COBROS_DETALLE WHERE COBRO>0")), 0.001);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void escribe(Activity a, int id, String texto) {
        a.findViewById(id).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(id));
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** From the home screen: a visit to C101 and its "Cobranza" button. */
    private static Cobranza abreCobranza(Inicio inicio) {
        return abreCobranza(Robolectric.buildActivity(CapturaDeVisita.class, iniciaVisita(inicio, "C101")).setup().get());
    }

    private static Cobranza abreCobranza(CapturaDeVisita visita) {
        visita.findViewById(R.id.imageButtonHacerCobranza).performClick();
        Cobranza cobranza = Robolectric.buildActivity(Cobranza.class, shadowOf(visita).getNextStartedActivity()).setup().get();
        AppPrueba.espera();
        return cobranza;
    }

    /** The balance row on screen, once the list has been laid out again. */
    private static View fila(Cobranza cobranza, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView saldos = cobranza.findViewById(R.id.listViewSaldos);
        return saldos.getChildAt(i - saldos.getFirstVisiblePosition());
    }

    /** Long-press on a balance, type the payment in "Captura de abono" and save it. */
    private static void abona(Cobranza cobranza, int i, String importe) {
        ListView saldos = cobranza.findViewById(R.id.listViewSaldos);
        saldos.getOnItemLongClickListener().onItemLongClick(saldos, fila(cobranza, i), i, saldos.getItemIdAtPosition(i));
        cobranza.getFragmentManager().executePendingTransactions();
        DialogFragment dialogo = (DialogFragment) cobranza.getFragmentManager().findFragmentByTag("Captura de abono");
        ((EditText) dialogo.getDialog().findViewById(R.id.editTextAbonoIngresado)).setText(importe);
        dialogo.getDialog().findViewById(R.id.buttonGuardarAbono).performClick();
        AppPrueba.espera();
    }

    private static void forma(Cobranza cobranza, String nombre) {
        Spinner formas = cobranza.findViewById(R.id.spinnerFormasPago);
        for (int i = 0; i < formas.getCount(); i++) {
            Cursor c = (Cursor) formas.getItemAtPosition(i);
            if (c.getString(c.getColumnIndexOrThrow("NOMBRE_COBRO")).equals(nombre)) {
                formas.setSelection(i);
                AppPrueba.espera();
                return;
            }
        }
        throw new AssertionError("No hay forma de pago " + nombre);
    }

    /** The save button, then the given answer to "¿Desea imprimir el cobro?". */
    private static void guarda(Cobranza cobranza, String respuesta) {
        cobranza.findViewById(R.id.imageButtonGuardarCobranza).performClick();
        AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int boton = pregunta.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(respuesta)
                ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
        pregunta.getButton(boton).performClick();
        AppPrueba.espera();
    }

    private static String consulta(String sql) {
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("pedidos.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = bd.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            bd.close();
        }
    }

    /** Drawer "Nueva Visita": customer key, search, without location, start. Returns the intent of the visit screen. */
    private static Intent iniciaVisita(Inicio inicio, String clave) {
        AppPrueba.seccion(inicio, "Nueva Visita");
        ((EditText) inicio.findViewById(R.id.textoClaveClienteVIsitaF)).setText(clave);
        inicio.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        ((CheckBox) inicio.findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        inicio.findViewById(R.id.botonIniciarVisitaF).performClick();
        for (Intent i; (i = shadowOf(inicio).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(CapturaDeVisita.class.getName())) {
                return i;
            }
        }
        throw new AssertionError("No se abrió la visita");
    }

    /**
     * Pairs a printer, chooses it from the home screen's menu as the user does, and drains what the app
     * writes to its Bluetooth socket.
     */
    private static ByteArrayOutputStream eligeImpresora(Inicio inicio) throws IOException {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = adaptador.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(impresora).setName("Impresora ruta");
        shadowOf(adaptador).setBondedDevices(Set.of(impresora));
        AppPrueba.seccion(inicio, "Inicio");
        shadowOf(inicio).clickMenuItem(R.id.action_configura_impresora);
        AppPrueba.espera();
        DialogFragment dialogo = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("Dispositivos disponibles");
        ListView lista = dialogo.getDialog().findViewById(R.id.listaDispositivos);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        assertEquals("Se guardo la impresora: Impresora ruta", ShadowToast.getTextOfLatestToast());

        InputStream sumidero = shadowOf(impresora.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).getOutputStreamSink();
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        Thread lector = new Thread(() -> {
            byte[] b = new byte[256];
            try {
                for (int n; (n = sumidero.read(b)) > 0; ) {
                    synchronized (leido) {
                        leido.write(b, 0, n);
                    }
                }
            } catch (IOException e) {
                // the pipe is gone with the test
            }
        });
        lector.setDaemon(true);
        lector.start();
        return leido;
    }

    /** What reached the printer (the app writes before the click returns; the reader may lag a moment). */
    private static String leido(ByteArrayOutputStream impreso) throws InterruptedException {
        Thread.sleep(300);
        synchronized (impreso) {
            return new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
