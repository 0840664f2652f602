/*
 * Drives the document capture screens end to end on synchronised device data. It covers choosing a
 * document type from a visit, adding, editing and deleting article lines, the checks on multiples,
 * minimums, repeats, discount and credit, the payments dialog, printed tickets and barcode search.
 * Helpers open a document through the visit's type spinner, save it through the print question and
 * read the app's database through ManejadorBD. Each test begins with AppPrueba.sincronizado for
 * one device and checks on-screen text, toasts, printer output and SQL rows, calling
 * AppPrueba.espera after each action so queued work finishes before the asserts.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.abierta;
import static com.quanevex.tecneg.AppPrueba.abreDocumento;
import static com.quanevex.tecneg.AppPrueba.agrega;
import static com.quanevex.tecneg.AppPrueba.buscaArticulo;
import static com.quanevex.tecneg.AppPrueba.elige;
import static com.quanevex.tecneg.AppPrueba.eligeImpresora;
import static com.quanevex.tecneg.AppPrueba.escanea;
import static com.quanevex.tecneg.AppPrueba.escribe;
import static com.quanevex.tecneg.AppPrueba.fila;
import static com.quanevex.tecneg.AppPrueba.pinta;
import static com.quanevex.tecneg.AppPrueba.texto;
import static com.quanevex.tecneg.AppPrueba.visita;
import static com.quanevex.tecneg.AppPrueba.visitaDesdeClientes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanevex.tecneg.bd.ManejadorBD;
import com.quanevex.tecneg.ventasruta.Articulos.Articulos;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeArticulo;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaImportesFormaCobro;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaPedidoBase;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.DialogPrecioManual;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.PrincipalCapturaArticulosPedido;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.TipoDocumento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 (capture a document), 21 (article lines), 22 (payments), 39 (ticket) and 40 (barcode). */
@RunWith(CorredorApp.class)
public class DocumentoTest {

    @Test
    public void capturaYGuardaUnPedido() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        // The title, folio series and line count come from the Pedido type chosen in the visit.
        CapturaPedidoBase base = documento(visita, "Pedido");
        assertEquals("Captura de Pedido", base.getTitle().toString());
        assertEquals("PED000001", texto(base, R.id.tVGeneraF));
        assertEquals("0 Partidas", texto(base, R.id.textViewPartidas));

        agrega(base, "7501000000010", "2");
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));
        // Two Refresco at 15.00 with 8.8% off give 30.00 x 0.912 = 27.36.
        assertEquals("Total: $27.36", texto(base, R.id.textViewTotal));
        escribe(base, R.id.textoDescripcionPedido, "Entregar el martes");
        // BUTTON_NEGATIVE declines printing, so the document is saved without a ticket.
        guarda(base, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(base.isFinishing());
        // AppPrueba.fila returns the selected columns joined by '|'.
        assertEquals("A|P|PED000001|Entregar el martes", fila("select ESTADO, TIPO_DOC, FOLIO, DESCRIPCION from TECNEG_PEDIDOS"));
        // The saved document makes the visit effective.
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        assertTrue(visita.isFinishing());
        // With the document saved, the stored visit reads EFECTIVA = S.
        assertEquals("S", fila("select EFECTIVA from TECNEG_VISITAS"));
    }

    @Test
    public void cadaTipoDeDocumentoConSuSerie() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        Spinner tipos = visita.findViewById(R.id.textViewDoc);
        // DISPOSITIVO-01 offers four types, each with its own folio prefix; only Orden Venta and
        // Venta Mostrador show the payments button.
        assertEquals(4, tipos.getCount());
        String[] nombres = {"Pedido", "Nota Remisión", "Orden Venta", "Venta Mostrador"};
        String[] folios = {"PED000001", "REM000001", "ORD000001", "VTA000001"};
        int[] cobros = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals(nombres[i], tipos.getItemAtPosition(i).toString());
            CapturaPedidoBase base = documento(visita, nombres[i]);
            assertEquals(folios[i], texto(base, R.id.tVGeneraF));
            assertEquals(cobros[i], base.findViewById(R.id.botonFormasCobro).getVisibility());
            base.findViewById(R.id.botonGuardarPedido).performClick();
            // An empty document cannot be saved.
            assertEquals("No se puede guardar, el documento no tiene datos", ShadowToast.getTextOfLatestToast());
            // Cancelling gives the folio back.
            base.findViewById(R.id.botonCancelaPedido).performClick();
            // BUTTON_POSITIVE confirms the cancellation.
            boton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Se cancelo el documento.", ShadowToast.getTextOfLatestToast());
            assertEquals(folios[i], texto(documento(visita, nombres[i]), R.id.tVGeneraF));
        }
    }

    @Test
    public void unDocumentoSinTerminarSeRetoma() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.seccion(inicio, "Nueva Visita");
        CapturaDeVisita visita = visita(abierta(inicio, CapturaDeVisita.class).intent);
        Spinner tipos = visita.findViewById(R.id.textViewDoc);
        // The new visit on DISPOSITIVO-02 offers only two document types, with Venta Mostrador
        // second.
        assertEquals(2, tipos.getCount());
        assertEquals("Venta Mostrador", tipos.getItemAtPosition(1).toString());

        Intent pedido = abierta(visita, CapturaPedidoBase.class).intent;
        // The document is built straight from the intent the visit started, so a second instance
        // can be built from the same intent later.
        org.robolectric.android.controller.ActivityController<CapturaPedidoBase> control =
                Robolectric.buildActivity(CapturaPedidoBase.class, pedido).setup();
        AppPrueba.espera();
        agrega(control.get(), "7501000000011", "3");
        escribe(control.get(), R.id.textoDescripcionPedido, "Pendiente");
        // The line and description must outlive the paused and stopped instance; the fresh one
        // shows them again under folio PMN000001.
        control.pause().stop();
        CapturaPedidoBase otra = Robolectric.buildActivity(CapturaPedidoBase.class, pedido).setup().get();
        AppPrueba.espera();
        assertEquals("PMN000001", texto(otra, R.id.tVGeneraF));
        assertEquals("1 Partidas", texto(otra, R.id.textViewPartidas));
        assertEquals("Pendiente", texto(otra, R.id.textoDescripcionPedido));
    }

    @Test
    public void agregaYEditaUnaPartida() throws InterruptedException {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        buscaArticulo(base, "REF600");
        assertEquals("Refresco cola 600ml", texto(base, R.id.nombreArticuloCaptura));
        Spinner precios = base.findViewById(R.id.spinnerPreciosArticulo);
        // Refresco has three prices for C101; the one with tax of 13.0 is taken.
        assertEquals(3, precios.getCount());
        elige(precios, "PRECIO_C_IMPTO", 13.0);
        escribe(base, R.id.cantidadArticulos, "12");
        // At 12 units the 5% promotion, the first 3% volume tier and the 4% policy compound: 1 -
        // 0.95 x 0.97 x 0.96 = 11.54%.
        assertEquals("11.54", texto(base, R.id.descuentoArticulo));
        assertEquals("PA", texto(base, R.id.textViewPolitica));
        // 12 x 13.0 = 156, less 11.54%, is 137.9976: shown as 138.0 here but cut to 137.99 in the
        // total.
        assertEquals("138.0", texto(base, R.id.textoMontoArticulo));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        assertEquals("Total: $137.99", texto(base, R.id.textViewTotal));
        linea(13.0, 11.21, 12, 11.54);

        // Long press on the line, "Editar": only the quantity changes.
        shadowOf(mantenPulsadoLinea(base)).clickOnItem(0);
        AppPrueba.espera();
        assertEquals("12.0", texto(base, R.id.cantidadArticulos));
        // While the line is edited, the article key field is disabled.
        assertFalse(base.findViewById(R.id.claveArticuloCaptura).isEnabled());
        escribe(base, R.id.cantidadArticulos, "24");
        // At 24 units both volume tiers apply, and the compound discount of 15.96% is capped at
        // the article's 15% maximum.
        assertEquals("15.0", texto(base, R.id.descuentoArticulo));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        // Saving the edit replaces the line instead of adding a second one.
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));
        linea(13.0, 11.21, 24, 15.0);

        // Quick capture (the menu's check): a quantity typed key by key is saved once, after the last key.
        shadowOf(base).clickMenuItem(R.id.action_check_captura_rapida);
        buscaArticulo(base, "AGU1L");
        EditText cantidad = base.findViewById(R.id.cantidadArticulos);
        // Each key is sent as a down and an up event, as a hardware keyboard would.
        for (int tecla : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2}) {
            cantidad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, tecla));
            cantidad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, tecla));
        }
        // The real-time sleep lets the save that follows the last key run; the asserts then show a
        // single save with 12 units and no duplicate-article toast.
        Thread.sleep(2000);
        AppPrueba.espera();
        assertEquals("2 Partidas", texto(base, R.id.textViewPartidas));
        assertEquals("12", fila("select UNIDADES from TECNEG_PEDIDOS_DETALLE where ARTICULO=11"));
        assertFalse(ShadowToast.showedToast("Ya se ha agregado este articulo"));
    }

    @Test
    public void revisaMultiploMinimoExistenciaYRepetidos() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C102");
        CapturaPedidoBase base = documento(visita, "Pedido");
        buscaArticulo(base, "7501000000013");
        // Leche for C102 shows its stock of 96 and a minimum of 6, which is also the multiple
        // checked below.
        assertTrue(texto(base, R.id.textViewExistencias), texto(base, R.id.textViewExistencias).startsWith("En existencia: 96.0 \n"));
        assertTrue(texto(base, R.id.textViewExistencias).endsWith("\nCant. mínima: 6.0"));
        escribe(base, R.id.cantidadArticulos, "10");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        // 10 is not a multiple of 6; the 12 typed later is.
        assertEquals(" La cantidad debe ser multiplo a: 6.0", ShadowToast.getTextOfLatestToast());
        // An empty quantity is refused as an incomplete line.
        escribe(base, R.id.cantidadArticulos, "");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        assertEquals("Debe seleccionar un artículo, cantidad y precio", ShadowToast.getTextOfLatestToast());
        escribe(base, R.id.cantidadArticulos, "12");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));

        agrega(base, "7501000000013", "6");
        // The same article twice in one document is refused; cancelling the capture leaves the
        // document with its single line to save.
        assertEquals("Ya se ha agregado este articulo", ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.botonCancelarCapturaArticulo).performClick();
        AppPrueba.espera();
        guarda(base, DialogInterface.BUTTON_NEGATIVE);

        // The same article in another document of the visit asks first.
        CapturaPedidoBase otro = documento(visita, "Nota Remisión");
        agrega(otro, "7501000000013", "6");
        // The other document asks before adding, and confirming adds the line anyway.
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Este artículo ya fue registrado en esta visita. ¿Desea guardar el artículo?", shadowOf(pregunta).getMessage().toString());
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
        assertEquals("1 Partidas", texto(otro, R.id.textViewPartidas));
    }

    @Test
    public void limitaElDescuentoAlMaximo() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C102"), "Pedido");
        buscaArticulo(base, "7501000000016");
        // The credit used is read before the line exists, to compare once the line is edited.
        String creditoUsado = texto(base, R.id.textViewCreditoUsado);
        escribe(base, R.id.cantidadArticulos, "1");
        escribe(base, R.id.descuentoArticulo, "20");
        // Typing 20 warns at once and turns the discount red, and saving still refuses it.
        assertEquals("Se ha superado el  15.0% de descuento", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ((TextView) base.findViewById(R.id.descuentoArticulo)).getCurrentTextColor());
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        assertEquals("El 15.0% de descuento no puede ser superado", ShadowToast.getTextOfLatestToast());
        escribe(base, R.id.descuentoArticulo, "15");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        // The stored line has price 40.0 (34.48 without tax), one unit and the 15% maximum.
        linea(40.0, 34.48, 1, 15.0);

        // Editing the line takes its own saved amount, at its 15% discount, out of the credit used.
        shadowOf(mantenPulsadoLinea(base)).clickOnItem(0);
        AppPrueba.espera();
        assertEquals("15.0", texto(base, R.id.descuentoArticulo));
        assertEquals(creditoUsado, texto(base, R.id.textViewCreditoUsado));
    }

    @Test
    public void limitaElCreditoDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        CapturaPedidoBase base = documento(visita(visitaDesdeClientes(inicio, "Fonda La Abuela")), "Pedido");
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        // This customer has a limit of 1500 with 400 used, leaving 1100.
        assertEquals("1500.0", texto(base, R.id.textViewLimiteCredito));
        assertEquals("400.0", texto(base, R.id.textViewCreditoUsado));
        escribe(base, R.id.claveArticuloCaptura, "7501000000014");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        // Article 14 has a single price for this customer.
        assertEquals(1, ((Spinner) base.findViewById(R.id.spinnerPreciosArticulo)).getCount());
        escribe(base, R.id.cantidadArticulos, "15");
        // 15 units at 80.0 less 3% is 1164, over the 1100 left; 10 units is 776, within it.
        assertEquals("Se ha superado el límite de crédito", texto(base, R.id.textViewAlertaLimite));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        assertEquals("Ha superado el límite de crédito", ShadowToast.getTextOfLatestToast());
        escribe(base, R.id.cantidadArticulos, "10");
        // Back under the limit, the warning text is cleared.
        assertEquals("", texto(base, R.id.textViewAlertaLimite));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        linea(80.0, 68.97, 10, 3.0);
    }

    @Test
    public void precioManualCuandoElArticuloNoTienePrecio() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.seccion(inicio, "Nueva Visita");
        // abreDocumento opens the document the new visit started, without choosing a type first.
        CapturaPedidoBase base = abreDocumento(visita(abierta(inicio, CapturaDeVisita.class).intent));
        buscaArticulo(base, "7501000000017");
        // Article 17 has no price in the list, so the alternate price field appears; 22.5 x 2 =
        // 45.0.
        assertEquals(View.VISIBLE, base.findViewById(R.id.editTextPrecioAlterno).getVisibility());
        escribe(base, R.id.editTextPrecioAlterno, "22.5");
        escribe(base, R.id.cantidadArticulos, "2");
        assertEquals("45.0", texto(base, R.id.textoMontoArticulo));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        // A manual price is stored both as the price with tax and without it, with no discount.
        linea(22.5, 22.5, 2, 0.0);

        // Editing the line shows its manual price and keeps it.
        shadowOf(mantenPulsadoLinea(base)).clickOnItem(0);
        AppPrueba.espera();
        assertEquals("22.5", texto(base, R.id.editTextPrecioAlterno));
        escribe(base, R.id.cantidadArticulos, "4");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        // The edit kept the manual price, and only the units went from 2 to 4.
        linea(22.5, 22.5, 4, 0.0);
    }

    @Test
    public void sinPrecioNiPrecioManualNoSeAgrega() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        buscaArticulo(base, "HIE5K");
        DialogPrecioManual aviso = (DialogPrecioManual) base.getFragmentManager().findFragmentByTag("");
        AlertDialog dialogo = (AlertDialog) aviso.getDialog();
        assertEquals("Este artículo no tiene un precio asignado en la lista de precios del cliente, no se puede agregar al documento.",
                shadowOf(dialogo).getMessage().toString());
        // The warning cannot be dismissed except through its button.
        assertFalse(aviso.isCancelable());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
        // Accepting returns to the lines list without adding anything.
        assertTrue(fragmento(base) instanceof PrincipalCapturaArticulosPedido);
        assertEquals("0 Partidas", texto(base, R.id.textViewPartidas));
    }

    @Test
    public void buscaElArticuloConElLectorDeCodigos() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();

        escanea(base, R.id.botonOkBusquedaArticuloBarras, "7501000000011", "EAN_13");
        // A scanned EAN-13 code fills the key and finds the article.
        assertEquals("7501000000011", texto(base, R.id.claveArticuloCaptura));
        assertEquals("Agua natural 1L", texto(base, R.id.nombreArticuloCaptura));

        escanea(base, R.id.botonOkBusquedaArticuloBarras, null, null);
        // A scan with no content is reported as not processed.
        assertEquals("QR no procesado", ShadowToast.getTextOfLatestToast());

        escanea(base, R.id.botonOkBusquedaArticuloBarras, "0000000000000", "EAN_13");
        assertEquals("No se encuentra ningún artículo con esa clave", ShadowToast.getTextOfLatestToast());
        // An unknown code opens the article picker in the document's container.
        assertTrue(fragmento(base) instanceof Articulos);

        // The article picker that opens instead hands the chosen article back to the line.
        ListView articulos = base.findViewById(R.id.listaArticulos);
        // Leche's adapter position is looked up by name rather than assumed.
        int leche = -1;
        for (int i = 0; i < articulos.getAdapter().getCount(); i++) {
            if ("Leche entera 1L".equals(((com.quanevex.tecneg.bd.Articulo) articulos.getAdapter().getItem(i)).getNOMBRE())) leche = i;
        }
        // Picking it returns to the line capture with Leche's name and key filled in.
        articulos.performItemClick(null, leche, 0);
        AppPrueba.espera();
        assertTrue(fragmento(base) instanceof CapturaDeArticulo);
        assertEquals("Leche entera 1L", texto(base, R.id.nombreArticuloCaptura));
        assertEquals("7501000000013", texto(base, R.id.claveArticuloCaptura));
    }

    @Test
    public void cobraUnaVentaDeMostrador() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Venta Mostrador");
        agrega(base, "7501000000011", "3");
        // Three Agua make 29.4, at 9.8 each.
        assertEquals("Total: $29.4", texto(base, R.id.textViewTotal));
        base.findViewById(R.id.botonGuardarPedido).performClick();
        // A counter sale cannot be saved until it is fully paid.
        assertEquals("Necesita liquidar toda la venta de mostrador", ShadowToast.getTextOfLatestToast());

        View cobros = cobros(base);
        assertEquals("Total: 29.4", texto(cobros, R.id.textViewTotalImporteFP));
        assertEquals("Saldo: $ 29.4", texto(cobros, R.id.textViewSaldoCambioVenta));
        // Cash may go over the balance: 50 against 29.4 leaves 20.6 in change.
        aplica(cobros, "Efectivo", "50");
        assertEquals("Cambio: $ 20.6", texto(cobros, R.id.textViewSaldoCambioVenta));
        cobros.findViewById(R.id.buttonAceptarIC).performClick();
        AppPrueba.espera();
        guarda(base, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(base.isFinishing());
        // Ordered by TIPO descending, the first row is the 50 paid and the second the 20.6 change.
        try (Cursor importes = consulta("select FORMA_COBRO, IMPORTE, TIPO from TECNEG_IMPORTES_COBRO_VENTA order by TIPO desc")) {
            assertEquals(2, importes.getCount());
            importes.moveToFirst();
            assertEquals(1, importes.getInt(0));
            assertEquals(50.0, importes.getDouble(1), 0.0);
            importes.moveToNext();
            assertEquals(67, importes.getInt(0));
            assertEquals(20.6, importes.getDouble(1), 1e-9);
        }
        try (Cursor existencia = consulta("select EXISTENCIAS from TECNEG_ARTICULOS where _id=11")) {
            existencia.moveToFirst();
            // Saving the sale takes the three units sold off the article's stock, leaving 197.
            assertEquals(197.0, existencia.getDouble(0), 0.0);
        }
    }

    @Test
    public void unaVentaPagadaEnDosFormasQuedaLiquidada() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Venta Mostrador");
        agrega(base, "7501000000011", "1");
        View cobros = cobros(base);
        // 0.2 by card plus 9.6 in cash is exactly the 9.8 of one Agua, so the save must treat the
        // sale as paid in full.
        aplica(cobros, "Tarjeta", "0.2");
        aplica(cobros, "Efectivo", "9.6");
        cobros.findViewById(R.id.buttonAceptarIC).performClick();
        AppPrueba.espera();
        guarda(base, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(base.isFinishing());
    }

    @Test
    public void reglasDeLosCobros() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Orden Venta");
        View cobros = cobros(base);
        // An Orden Venta with no lines has nothing to collect.
        aplica(cobros, "Efectivo", "10");
        assertEquals("No hay cobro a aplicar", ShadowToast.getTextOfLatestToast());
        cobros.findViewById(R.id.buttonAceptarIC).performClick();
        AppPrueba.espera();

        agrega(base, "7501000000011", "3");
        // After three Agua (29.4), the dialog is reopened to pick up the new total.
        cobros = cobros(base);
        // Empty and '.' are both rejected as invalid amounts, and 0 as an amount that cannot be
        // collected.
        aplica(cobros, "Efectivo", "");
        assertEquals("Introdusca una cantidad valida", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Efectivo", ".");
        assertEquals("Introdusca una cantidad valida", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Efectivo", "0");
        assertEquals("No se puede hacer un cobro por esa cantidad", ShadowToast.getTextOfLatestToast());
        // Unlike cash, a card payment may not exceed the 29.4 owed; 10 leaves 19.4.
        aplica(cobros, "Tarjeta", "40");
        assertEquals("La forma de cobro no permite exceder el saldo", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Tarjeta", "10");
        assertEquals("Saldo: $ 19.4", texto(cobros, R.id.textViewSaldoCambioVenta));
        // Each form of payment may appear only once.
        aplica(cobros, "Tarjeta", "5");
        assertEquals("Esta forma de cobro ya esta registrada", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Efectivo", "19.4");
        assertEquals("Saldo: $ 0.0", texto(cobros, R.id.textViewSaldoCambioVenta));
        // Once the balance is 0.0, no further form of payment, credit included, is accepted.
        aplica(cobros, "Credito", "1");
        assertEquals("Ya ha sido liquidada la venta", ShadowToast.getTextOfLatestToast());

        // "Quitar" on the card payment.
        ListView lista = cobros.findViewById(R.id.listCobrosImportes);
        // The adapter's first view is the card row; its Quitar button takes the 10 back onto the
        // balance.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Tarjeta", texto(fila, R.id.textViewFormaC));
        fila.findViewById(R.id.buttonCancelarCI).performClick();
        assertEquals("Saldo: $ 10.0", texto(cobros, R.id.textViewSaldoCambioVenta));
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void elCreditoNoPasaDelLimiteDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        CapturaPedidoBase base = documento(visita(visitaDesdeClientes(inicio, "Fonda La Abuela")), "Venta Mostrador");
        agrega(base, "7501000000014", "15");
        // 15 of article 14 at 80.0 less 3% is 1164.
        assertEquals("Total: $1164.0", texto(base, R.id.textViewTotal));
        View cobros = cobros(base);
        // Credit is capped at the 1100 left of the customer's limit (1500 minus 400 used); 1100
        // leaves 64 to pay by other means.
        aplica(cobros, "Credito", "1164");
        assertEquals("El cobro exede el limite de credito", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Credito", "1100");
        assertEquals("Saldo: $ 64.0", texto(cobros, R.id.textViewSaldoCambioVenta));
    }

    @Test
    public void imprimeElTicketEnLaImpresoraElegida() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.Impresora impresora = eligeImpresora(inicio);
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        agrega(base, "7501000000010", "2");
        guarda(base, DialogInterface.BUTTON_POSITIVE);
        String ticket = impresora.impreso();

        assertTrue(base.isFinishing());
        // Each checked ticket line is padded with spaces to 32 characters: 'NOTA DE VENTA' is 13
        // plus 19, 'Folio: PED000001' is 16 plus 16.
        String[] renglones = ticket.split("\n");
        assertEquals("Distribuidora Ejemplo del Centro", renglones[0]);
        assertTrue(ticket, ticket.contains("\nNOTA DE VENTA" + " ".repeat(19) + "\n"));
        assertTrue(ticket, ticket.contains("\nFolio: PED000001" + " ".repeat(16) + "\n"));
        // Date and time change each run, so only their dd/mm/yyyy and hh:mm:ss shape is checked.
        assertTrue(ticket, ticket.matches("(?s).*\nFecha: [0-3]\\d/[01]\\d/20\\d\\d Hora: [0-2]\\d:[0-5]\\d:[0-5]\\d\n.*"));
        assertTrue(ticket, ticket.contains("\nCliente: C101" + " ".repeat(19) + "\n"));
        // An article takes three lines: the key, the name, then units, price and amount in
        // 10-character columns plus two spaces.
        assertTrue(ticket, ticket.contains("\n7501000000010" + " ".repeat(19) + "\nRefresco cola 600ml" + " ".repeat(13)
                + "\n2.0       15.0      27.36     " + "  \n"));
        // The subtotal of 30.0 less the 2.64 saved (8.8%) gives the 27.36 total.
        assertTrue(ticket, ticket.contains("\nSubtotal: 30.0" + " ".repeat(18) + "\n"));
        assertTrue(ticket, ticket.contains("\nSu ahorro: 2.64" + " ".repeat(17) + "\n"));
        assertTrue(ticket, ticket.contains("\nTOTAL: $27.36" + " ".repeat(19) + "\n"));
        assertEquals("A", fila("select ESTADO from TECNEG_PEDIDOS"));
    }

    @Test
    public void elTicketDeUnaVentaLlevaSusCobros() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.Impresora impresora = eligeImpresora(inicio);
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Venta Mostrador");
        agrega(base, "7501000000011", "3");
        View cobros = cobros(base);
        aplica(cobros, "Tarjeta", "9.4");
        aplica(cobros, "Efectivo", "50");
        cobros.findViewById(R.id.buttonAceptarIC).performClick();
        AppPrueba.espera();
        guarda(base, DialogInterface.BUTTON_POSITIVE);
        String ticket = impresora.impreso();

        assertTrue(ticket, ticket.contains("\nTOTAL: $29.4" + " ".repeat(20) + "\n"));
        // Payments are listed in the order applied; the change is 9.4 + 50 - 29.4 = 30.0.
        assertTrue(ticket, ticket.contains("\nTarjeta: $9.4" + " ".repeat(19) + "\nEfectivo: $50.0" + " ".repeat(17)
                + "\nCAMBIO: $30.0" + " ".repeat(19) + "\n"));
    }

    @Test
    public void elTicketRedondeaElImporteDeCadaPartida() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.Impresora impresora = eligeImpresora(inicio);
        CapturaPedidoBase base = documento(visita(visitaDesdeClientes(inicio, "Fonda La Abuela")), "Pedido");
        agrega(base, "7501000000011", "5");
        guarda(base, DialogInterface.BUTTON_POSITIVE);
        String ticket = impresora.impreso();
        // 5 units at 8.62 must print an amount of 43.1.
        assertTrue(ticket, ticket.contains("\n5.0" + " ".repeat(10) + "8.62" + " ".repeat(9) + "43.1" + " ".repeat(9)));
    }

    @Test
    public void sinImpresoraElegidaNoImprime() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // A paired device that was never chosen as the printer counts as no printer.
        AppPrueba.emparejaImpresora("00:11:22:33:44:55", "Impresora ruta");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        agrega(base, "7501000000010", "2");
        guarda(base, DialogInterface.BUTTON_POSITIVE);
        assertEquals("No se configuro impresora", ShadowToast.getTextOfLatestToast());
        // The document is saved and its screen closes (Back is disabled there).
        assertTrue(base.isFinishing());
        assertEquals("A", fila("select ESTADO from TECNEG_PEDIDOS"));
    }

    @Test
    public void sumaLasPartidasDelDocumento() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        agrega(base, "7501000000010", "12");
        // 12 x 15.00 less 11.54% is 159.228: the total is cut, not rounded, to two decimals.
        assertEquals("Total: $159.22", texto(base, R.id.textViewTotal));
        // Three Agua add 29.4: 159.22 + 29.4 = 188.62.
        agrega(base, "7501000000011", "3");
        assertEquals("2 Partidas", texto(base, R.id.textViewPartidas));
        assertEquals("Total: $188.62", texto(base, R.id.textViewTotal));

        // Newest line first: "Eliminar" on the water.
        AlertDialog opciones = mantenPulsadoLinea(base);
        assertEquals("Agua natural 1L", shadowOf(opciones).getTitle().toString());
        // Item 1 of the menu is Eliminar; removing the water returns the total to that of the
        // first line alone.
        shadowOf(opciones).clickOnItem(1);
        AppPrueba.espera();
        assertEquals("Artículo eliminado", ShadowToast.getTextOfLatestToast());
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));
        assertEquals("Total: $159.22", texto(base, R.id.textViewTotal));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Chooses the document type in the visit's spinner and taps "Nuevo documento". */
    private static CapturaPedidoBase documento(CapturaDeVisita visita, String tipo) {
        Spinner tipos = visita.findViewById(R.id.textViewDoc);
        // Selects the entry whose TipoDocumento name matches; with no match, the current selection
        // stays.
        for (int i = 0; i < tipos.getCount(); i++) {
            if (((TipoDocumento) tipos.getItemAtPosition(i)).getNombre().equals(tipo)) {
                tipos.setSelection(i, false);
            }
        }
        // pinta runs pending layout so the new selection is in place before the add button is
        // tapped.
        pinta();
        visita.findViewById(R.id.botonAgregarUnPedido).performClick();
        // abreDocumento builds the document activity the visit just started.
        return abreDocumento(visita);
    }

    /** "Guardar" on the document, then the print dialog's button. */
    private static void guarda(CapturaPedidoBase base, int boton) {
        base.findViewById(R.id.botonGuardarPedido).performClick();
        AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
        // The print question is checked before it is answered, so a save refused earlier fails
        // here.
        assertEquals("¿Desea imprimir el documento?", shadowOf(imprimir).getMessage().toString());
        imprimir.getButton(boton).performClick();
        AppPrueba.espera();
    }

    private static void boton(int boton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        AppPrueba.espera();
    }

    /** "Formas de cobro": the payments dialog's view. */
    private static View cobros(CapturaPedidoBase base) {
        base.findViewById(R.id.botonFormasCobro).performClick();
        AppPrueba.espera();
        // After espera the payments dialog fragment is attached and can be found by its tag.
        CapturaImportesFormaCobro dialogo = (CapturaImportesFormaCobro) base.getFragmentManager().findFragmentByTag("Ingreso de importes");
        return dialogo.getView();
    }

    /** Chooses the payment form, types the amount and taps "Aplicar". */
    private static void aplica(View cobros, String forma, String importe) {
        // elige picks the spinner entry whose NOMBRE_FORMA column equals forma.
        elige(cobros.findViewById(R.id.spinnerFormaCobro), "NOMBRE_FORMA", forma);
        ((EditText) cobros.findViewById(R.id.editTextImporteC)).setText(importe);
        cobros.findViewById(R.id.buttonAplicarImporte).performClick();
        AppPrueba.espera();
    }

    /** The only line stored: price with and without tax, units and discount. */
    private static void linea(double precio, double precioSinImpuesto, double unidades, double descuento) {
        try (Cursor l = consulta("select PRECIO_UNITARIO, PRECIO_UNITARIO_S, UNIDADES, PORCENTAJE_DESCUENTO from TECNEG_PEDIDOS_DETALLE")) {
            // Exactly one line must be stored, and each field is compared within 1e-9.
            assertEquals(1, l.getCount());
            l.moveToFirst();
            assertEquals(precio, l.getDouble(0), 1e-9);
            assertEquals(precioSinImpuesto, l.getDouble(1), 1e-9);
            assertEquals(unidades, l.getDouble(2), 1e-9);
            assertEquals(descuento, l.getDouble(3), 1e-9);
        }
    }

    private static Fragment fragmento(CapturaPedidoBase base) {
        return base.getFragmentManager().findFragmentById(R.id.containerPedidos);
    }

    /** A long press on the newest article line; returns its menu ("Editar", "Eliminar"). */
    private static AlertDialog mantenPulsadoLinea(CapturaPedidoBase base) {
        // Position 0 is the newest line, since the list shows the newest line first.
        return AppPrueba.mantenPulsado(base.findViewById(R.id.listaArticulosEnPedido), 0);
    }

    /** A query on the app's database through the app's own helper; the caller reads and closes the cursor. */
    private static Cursor consulta(String sql) {
        // Each call opens a readable database through a new helper; callers close the cursor with
        // try-with-resources.
        return new ManejadorBD(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
    }
}
