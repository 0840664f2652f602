/*
 * Exercises the Cobranza screen opened from a visit to customer C101 after the first
 * synchronisation of DISPOSITIVO-01. It covers spreading a collected amount over the customer's
 * open balances, the checks made before saving, the printed receipt and the later upload of the
 * collection. Each test types into the screen's views, then reads back their text, toasts, printer
 * output and rows of TECNEG_COBROS, TECNEG_SALDOS and TECNEG_COBROS_DETALLE. Payments on single
 * balances go through the long-press dialog in abona, while the general settle button spreads the
 * whole amount; guarda always ends by answering the print question.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.eligeImpresora;
import static com.quanevex.tecneg.AppPrueba.escribe;
import static com.quanevex.tecneg.AppPrueba.texto;
import static com.quanevex.tecneg.AppPrueba.visita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.Cobranza.Cobranza;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import servidor.Servidor;

/**
 * A fixed screen size keeps the balance list's laid-out rows, which fila reads as child views, the
 * same on every run.
 */
@RunWith(CorredorApp.class)
@Config(qualifiers = "w411dp-h891dp")
public class CobranzaTest {

    @Test
    public void cobraLosSaldosImprimeElReciboYLoEnviaConLaRuta() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // The printer is chosen before the visit starts, so the receipt printed on save can be
        // read back from it.
        AppPrueba.Impresora impresora = eligeImpresora(inicio);
        Intent aVisita = AppPrueba.iniciaVisita(inicio, "C101");
        // The visit is built from the intent Inicio started, so its result can later be handed
        // back against that same intent.
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, aVisita).setup().get();
        Cobranza cobranza = AppPrueba.abreCobranza(visita);
        assertEquals("COB000001", texto(cobranza, R.id.textViewFolioC));
        // 1580 is both balances together: 1000 still owed on F-1001 plus 580 on the second row, as
        // the receipt's SaldoAnt confirms.
        assertEquals("$1,580.00", texto(cobranza, R.id.textViewSaldoTotal));
        assertEquals(2, ((ListView) cobranza.findViewById(R.id.listViewSaldos)).getCount());
        assertEquals("Factura\nF-1001", texto(fila(cobranza, 0), R.id.textViewConceptoC));
        // Row 0 shows the charge above the balance: F-1001 was 1160, and 1000 of it is still owed.
        assertEquals("$1160.0\n$1000.0", texto(fila(cobranza, 0), R.id.textViewSaldoC));

        // 1200 covers all of F-1001 (1000) and 200 of the second balance.
        escribe(cobranza, R.id.editTextImporteCobro, "1200");
        abona(cobranza, 0, "1000");
        abona(cobranza, 1, "200");
        // After both payments, nothing of the 1200 is left to distribute.
        assertEquals("0.0", texto(cobranza, R.id.editTextImporteCobro));
        assertEquals("$ 200.0", texto(fila(cobranza, 1), R.id.textViewAbonoC));
        guarda(cobranza, "Guardar e imprimir");
        assertTrue(cobranza.isFinishing());
        String recibo = impresora.impreso();
        // The receipt carries the collection folio and one line per paid document; the second
        // balance falls from 580 to 380 after its 200.
        assertTrue(recibo, recibo.contains("Folio: COB000001"));
        assertTrue(recibo, recibo.contains("Folio:F-1001"));
        assertTrue(recibo, recibo.contains("Cargo:1160.0 Abono:1000.0"));
        assertTrue(recibo, recibo.contains("SaldoAnt:580.0 SaldoAct:380.0"));
        assertTrue(recibo, recibo.contains("TOTAL: 1200.0"));
        // The saved collection reads state A, and F-1001, whose 1000 was paid in full, reads S in
        // the balances.
        assertEquals("A", AppPrueba.fila("SELECT ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
        assertEquals("S", AppPrueba.fila("SELECT ESTADO FROM TECNEG_SALDOS WHERE FOLIO='F-1001'"));

        // Saving the visit sends the route data in the background.
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        // Robolectric does not carry results between activities that were built separately, so the
        // visit's result intent is handed to Inicio here; espera then lets the background upload
        // finish.
        shadowOf(inicio).receiveResult(aVisita, Activity.RESULT_OK, shadowOf(visita).getResultIntent());
        AppPrueba.espera();
        // One post reaches clientes/cobros, with this collection first in its cobros array and its
        // pagos in the order paid: F-1001 first, the 200 second.
        List<String> enviados = Servidor.recibidos("clientes/cobros");
        assertEquals(1, enviados.size());
        JSONObject cobro = new JSONObject(enviados.get(0)).getJSONArray("cobros").getJSONObject(0);
        assertEquals("COB000001", cobro.getString("folio"));
        JSONArray pagos = cobro.getJSONArray("pagos");
        assertEquals("9001", pagos.getJSONObject(0).getString("docto_id"));
        assertEquals("200.0", pagos.getJSONObject(1).getString("importe"));
        // Once sent, the collection's state moves from A to E.
        assertEquals("E", AppPrueba.fila("SELECT ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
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
        // Because of the reset, row 0 has no payment, and the rejected amount leaves the field
        // editable.
        assertEquals("El importe debe ser numerico", ShadowToast.getTextOfLatestToast());
        assertTrue(cobranza.findViewById(R.id.editTextImporteCobro).isEnabled());
        assertEquals("$ 0.0", texto(fila(cobranza, 0), R.id.textViewAbonoC));

        escribe(cobranza, R.id.editTextImporteCobro, "1200");
        // 1100 is over F-1001's balance of 1000, so the payment is refused and the 1200 stays
        // undistributed.
        abona(cobranza, 0, "1100");
        assertEquals("El abono supera el saldo", ShadowToast.getTextOfLatestToast());
        assertEquals("1200", texto(cobranza, R.id.editTextImporteCobro));
    }

    @Test
    public void guardarPideTodoElImporteYLosDatosDeLaFormaDePago() throws Exception {
        Cobranza cobranza = abreCobranza(AppPrueba.sincronizado("DISPOSITIVO-01"));
        // Nothing has been applied yet, so saving finds no payments.
        guarda(cobranza, "Solo guardar");
        assertEquals("No hay pagos a guardar", ShadowToast.getTextOfLatestToast());

        // Settling 2000 leaves 420 unassigned, and saving requires the whole amount to be applied.
        escribe(cobranza, R.id.editTextImporteCobro, "2000");
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        guarda(cobranza, "Solo guardar");
        assertEquals("Debe abonar todo el importe", ShadowToast.getTextOfLatestToast());

        // 500 fits inside the 1580 of balances, so settling applies all of it.
        cobranza.findViewById(R.id.botonInicializarCobranzas).performClick();
        escribe(cobranza, R.id.editTextImporteCobro, "500");
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        // Cheque turns the account field on, and a three-digit account is refused.
        forma(cobranza, "Cheque");
        assertTrue(cobranza.findViewById(R.id.numcta).isEnabled());
        escribe(cobranza, R.id.numcta, "123");
        guarda(cobranza, "Solo guardar");
        assertEquals("Número de cuenta no válido", ShadowToast.getTextOfLatestToast());

        // Transferencia turns the account field off again and asks for a bank reference instead.
        forma(cobranza, "Transferencia");
        assertFalse(cobranza.findViewById(R.id.numcta).isEnabled());
        guarda(cobranza, "Solo guardar");
        assertEquals("No ha registrado referencia", ShadowToast.getTextOfLatestToast());
        escribe(cobranza, R.id.referenciaban, "SPEI-778");
        guarda(cobranza, "Solo guardar");
        assertTrue(cobranza.isFinishing());
        // The saved row holds the chosen form of payment, the reference typed and state A, joined
        // here with '|'.
        assertEquals("2|SPEI-778|A", AppPrueba.fila("SELECT FORMA_COBRO||'|'||REFERENCIA||'|'||ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
        // The detail rows with a collection add up to the 500 applied.
        assertEquals(500.0, Double.parseDouble(AppPrueba.fila("SELECT SUM(ABONO) FROM TECNEG_COBROS_DETALLE WHERE COBRO>0")), 0.001);
    }

    /** From the home screen: a visit to C101 and its "Cobranza" button. */
    private static Cobranza abreCobranza(Inicio inicio) {
        return AppPrueba.abreCobranza(visita(inicio, "C101"));
    }

    /** The balance row on screen, once the list has been laid out again. */
    private static View fila(Cobranza cobranza, int i) {
        // A ListView has children only for its visible rows, so the adapter position is shifted by
        // the first visible one to find the child view.
        AppPrueba.pinta();
        ListView saldos = cobranza.findViewById(R.id.listViewSaldos);
        return saldos.getChildAt(i - saldos.getFirstVisiblePosition());
    }

    /** Long-press on a balance, type the payment in "Captura de abono" and save it. */
    private static void abona(Cobranza cobranza, int i, String importe) {
        ListView saldos = cobranza.findViewById(R.id.listViewSaldos);
        // The long-click listener is called directly with the row's view, position and id, as a
        // real long press would.
        saldos.getOnItemLongClickListener().onItemLongClick(saldos, fila(cobranza, i), i, saldos.getItemIdAtPosition(i));
        // Running pending transactions attaches the dialog fragment, so it can be found by its
        // tag.
        cobranza.getFragmentManager().executePendingTransactions();
        DialogFragment dialogo = (DialogFragment) cobranza.getFragmentManager().findFragmentByTag("Captura de abono");
        ((EditText) dialogo.getDialog().findViewById(R.id.editTextAbonoIngresado)).setText(importe);
        dialogo.getDialog().findViewById(R.id.buttonGuardarAbono).performClick();
        // espera lets the work started by the dialog's save finish before the caller checks the
        // screen.
        AppPrueba.espera();
    }

    private static void forma(Cobranza cobranza, String nombre) {
        // elige picks the spinner entry whose NOMBRE_COBRO column equals nombre.
        AppPrueba.elige(cobranza.findViewById(R.id.spinnerFormasPago), "NOMBRE_COBRO", nombre);
    }

    /** The save button, then the given answer to "¿Desea imprimir el cobro?". */
    private static void guarda(Cobranza cobranza, String respuesta) {
        cobranza.findViewById(R.id.imageButtonGuardarCobranza).performClick();
        AppPrueba.responde(respuesta);
    }
}
