package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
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
import com.quanevex.tecneg.ventasruta.Visitas.busquedaClienteVisita.ClienteVisitaF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;


/** Jobs 20 (capture a document), 21 (article lines), 22 (payments), 39 (ticket) and 40 (barcode). */
@RunWith(CorredorApp.class)
public class DocumentoTest {

    private static final String IMPRESORA = "00:11:22:33:44:55";

    @Test
    public void capturaYGuardaUnPedido() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        CapturaPedidoBase base = documento(visita, "Pedido");
        assertEquals("Captura de Pedido", base.getTitle().toString());
        assertEquals("PED000001", texto(base, R.id.tVGeneraF));
        assertEquals("0 Partidas", texto(base, R.id.textViewPartidas));

        agrega(base, "7501000000010", "2");
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));
        assertEquals("Total: $27.36", texto(base, R.id.textViewTotal));
        escribe(base, R.id.textoDescripcionPedido, "Entregar el martes");
        guarda(base, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(base.isFinishing());
        try (Cursor doc = consulta("select ESTADO, TIPO_DOC, FOLIO, DESCRIPCION from TECNEG_PEDIDOS")) {
            assertEquals(1, doc.getCount());
            doc.moveToFirst();
            assertEquals("A", doc.getString(0));
            assertEquals("P", doc.getString(1));
            assertEquals("PED000001", doc.getString(2));
            assertEquals("Entregar el martes", doc.getString(3));
        }
        // The saved document makes the visit effective.
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        assertTrue(visita.isFinishing());
        try (Cursor v = consulta("select EFECTIVA from TECNEG_VISITAS")) {
            v.moveToFirst();
            assertEquals("S", v.getString(0));
        }
    }

    @Test
    public void cadaTipoDeDocumentoConSuSerie() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        Spinner tipos = visita.findViewById(R.id.textViewDoc);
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
            assertEquals("No se puede guardar, el documento no tiene datos", ShadowToast.getTextOfLatestToast());
            // Cancelling gives the folio back.
            base.findViewById(R.id.botonCancelaPedido).performClick();
            boton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Se cancelo el documento.", ShadowToast.getTextOfLatestToast());
            assertEquals(folios[i], texto(documento(visita, nombres[i]), R.id.tVGeneraF));
        }
    }

    @Test
    public void unDocumentoSinTerminarSeRetoma() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.seccion(inicio, "Nueva Visita");
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, abierta(inicio, CapturaDeVisita.class).intent).setup().get();
        Spinner tipos = visita.findViewById(R.id.textViewDoc);
        assertEquals(2, tipos.getCount());
        assertEquals("Venta Mostrador", tipos.getItemAtPosition(1).toString());

        Intent pedido = abierta(visita, CapturaPedidoBase.class).intent;
        org.robolectric.android.controller.ActivityController<CapturaPedidoBase> control =
                Robolectric.buildActivity(CapturaPedidoBase.class, pedido).setup();
        AppPrueba.espera();
        agrega(control.get(), "7501000000011", "3");
        escribe(control.get(), R.id.textoDescripcionPedido, "Pendiente");
        control.pause().stop();
        CapturaPedidoBase otra = Robolectric.buildActivity(CapturaPedidoBase.class, pedido).setup().get();
        AppPrueba.espera();
        assertEquals("PMN000001", texto(otra, R.id.tVGeneraF));
        assertEquals("1 Partidas", texto(otra, R.id.textViewPartidas));
        assertEquals("Pendiente", texto(otra, R.id.textoDescripcionPedido));
    }

    @Test
    public void agregaYEditaUnaPartida() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.claveArticuloCaptura, "REF600");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        assertEquals("Refresco cola 600ml", texto(base, R.id.nombreArticuloCaptura));
        Spinner precios = base.findViewById(R.id.spinnerPreciosArticulo);
        assertEquals(3, precios.getCount());
        elige(precios, "PRECIO_C_IMPTO", 13.0);
        escribe(base, R.id.cantidadArticulos, "12");
        assertEquals("11.54", texto(base, R.id.descuentoArticulo));
        assertEquals("PA", texto(base, R.id.textViewPolitica));
        assertEquals("138.0", texto(base, R.id.textoMontoArticulo));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        assertEquals("Total: $137.99", texto(base, R.id.textViewTotal));
        linea(13.0, 11.21, 12, 11.54);

        // Long press on the line, "Editar": only the quantity changes.
        ListView lineas = base.findViewById(R.id.listaArticulosEnPedido);
        lineas.getOnItemLongClickListener().onItemLongClick(lineas, null, 0, lineas.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppPrueba.espera();
        assertEquals("12.0", texto(base, R.id.cantidadArticulos));
        assertFalse(base.findViewById(R.id.claveArticuloCaptura).isEnabled());
        escribe(base, R.id.cantidadArticulos, "24");
        assertEquals("15.0", texto(base, R.id.descuentoArticulo));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));
        linea(13.0, 11.21, 24, 15.0);
    }

    @Test
    public void revisaMultiploMinimoExistenciaYRepetidos() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C102");
        CapturaPedidoBase base = documento(visita, "Pedido");
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.claveArticuloCaptura, "7501000000013");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        assertTrue(texto(base, R.id.textViewExistencias), texto(base, R.id.textViewExistencias).startsWith("En existencia: 96.0 \n"));
        assertTrue(texto(base, R.id.textViewExistencias).endsWith("\nCant. mínima: 6.0"));
        escribe(base, R.id.cantidadArticulos, "10");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        assertEquals(" La cantidad debe ser multiplo a: 6.0", ShadowToast.getTextOfLatestToast());
        escribe(base, R.id.cantidadArticulos, "");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        assertEquals("Debe seleccionar un artículo, cantidad y precio", ShadowToast.getTextOfLatestToast());
        escribe(base, R.id.cantidadArticulos, "12");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));

        agrega(base, "7501000000013", "6");
        assertEquals("Ya se ha agregado este articulo", ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.botonCancelarCapturaArticulo).performClick();
        AppPrueba.espera();
        guarda(base, DialogInterface.BUTTON_NEGATIVE);

        // The same article in another document of the visit asks first.
        CapturaPedidoBase otro = documento(visita, "Nota Remisión");
        agrega(otro, "7501000000013", "6");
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
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.claveArticuloCaptura, "7501000000016");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.cantidadArticulos, "1");
        escribe(base, R.id.descuentoArticulo, "20");
        assertEquals("Se ha superado el  15.0% de descuento", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ((TextView) base.findViewById(R.id.descuentoArticulo)).getCurrentTextColor());
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        assertEquals("El 15.0% de descuento no puede ser superado", ShadowToast.getTextOfLatestToast());
        escribe(base, R.id.descuentoArticulo, "15");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        linea(40.0, 34.48, 1, 15.0);
    }

    @Test
    public void limitaElCreditoDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        CapturaPedidoBase base = documento(visitaDesdeClientes(inicio, "Fonda La Abuela"), "Pedido");
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        assertEquals("1500.0", texto(base, R.id.textViewLimiteCredito));
        assertEquals("400.0", texto(base, R.id.textViewCreditoUsado));
        escribe(base, R.id.claveArticuloCaptura, "7501000000014");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        assertEquals(1, ((Spinner) base.findViewById(R.id.spinnerPreciosArticulo)).getCount());
        escribe(base, R.id.cantidadArticulos, "15");
        assertEquals("Se ha superado el límite de crédito", texto(base, R.id.textViewAlertaLimite));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        assertEquals("Ha superado el límite de crédito", ShadowToast.getTextOfLatestToast());
        escribe(base, R.id.cantidadArticulos, "10");
        assertEquals("", texto(base, R.id.textViewAlertaLimite));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        linea(80.0, 68.97, 10, 3.0);
    }

    @Test
    public void precioManualCuandoElArticuloNoTienePrecio() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.seccion(inicio, "Nueva Visita");
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, abierta(inicio, CapturaDeVisita.class).intent).setup().get();
        CapturaPedidoBase base = Robolectric.buildActivity(CapturaPedidoBase.class, abierta(visita, CapturaPedidoBase.class).intent).setup().get();
        AppPrueba.espera();
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.claveArticuloCaptura, "7501000000017");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        assertEquals(View.VISIBLE, base.findViewById(R.id.editTextPrecioAlterno).getVisibility());
        escribe(base, R.id.editTextPrecioAlterno, "22.5");
        escribe(base, R.id.cantidadArticulos, "2");
        assertEquals("45.0", texto(base, R.id.textoMontoArticulo));
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        linea(22.5, 22.5, 2, 0.0);

        // Editing the line shows its manual price and keeps it.
        ListView lineas = base.findViewById(R.id.listaArticulosEnPedido);
        lineas.getOnItemLongClickListener().onItemLongClick(lineas, null, 0, lineas.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppPrueba.espera();
        assertEquals("22.5", texto(base, R.id.editTextPrecioAlterno));
        escribe(base, R.id.cantidadArticulos, "4");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        linea(22.5, 22.5, 4, 0.0);
    }

    @Test
    public void sinPrecioNiPrecioManualNoSeAgrega() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.claveArticuloCaptura, "HIE5K");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        DialogPrecioManual aviso = (DialogPrecioManual) base.getFragmentManager().findFragmentByTag("");
        AlertDialog dialogo = (AlertDialog) aviso.getDialog();
        assertEquals("Este artículo no tiene un precio asignado en la lista de precios del cliente, no se puede agregar al documento.",
                shadowOf(dialogo).getMessage().toString());
        assertFalse(aviso.isCancelable());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
        assertTrue(fragmento(base) instanceof PrincipalCapturaArticulosPedido);
        assertEquals("0 Partidas", texto(base, R.id.textViewPartidas));
    }

    @Test
    public void buscaElArticuloConElLectorDeCodigos() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();

        base.findViewById(R.id.botonOkBusquedaArticuloBarras).performClick();
        ShadowActivity.IntentForResult escaner = abierta(base, com.journeyapps.barcodescanner.CaptureActivity.class);
        shadowOf(base).receiveResult(escaner.intent, Activity.RESULT_OK, escaneo("7501000000011"));
        AppPrueba.espera();
        assertEquals("7501000000011", texto(base, R.id.claveArticuloCaptura));
        assertEquals("Agua natural 1L", texto(base, R.id.nombreArticuloCaptura));

        base.findViewById(R.id.botonOkBusquedaArticuloBarras).performClick();
        escaner = abierta(base, com.journeyapps.barcodescanner.CaptureActivity.class);
        shadowOf(base).receiveResult(escaner.intent, Activity.RESULT_CANCELED, new Intent());
        AppPrueba.espera();
        assertEquals("QR no procesado", ShadowToast.getTextOfLatestToast());

        base.findViewById(R.id.botonOkBusquedaArticuloBarras).performClick();
        escaner = abierta(base, com.journeyapps.barcodescanner.CaptureActivity.class);
        shadowOf(base).receiveResult(escaner.intent, Activity.RESULT_OK, escaneo("0000000000000"));
        AppPrueba.espera();
        assertEquals("No se encuentra ningún artículo con esa clave", ShadowToast.getTextOfLatestToast());
        assertTrue(fragmento(base) instanceof Articulos);

        // The article picker that opens instead hands the chosen article back to the line.
        ListView articulos = base.findViewById(R.id.listaArticulos);
        int leche = -1;
        for (int i = 0; i < articulos.getAdapter().getCount(); i++) {
            if ("Leche entera 1L".equals(((com.quanevex.tecneg.bd.Articulo) articulos.getAdapter().getItem(i)).getNOMBRE())) leche = i;
        }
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
        assertEquals("Total: $29.4", texto(base, R.id.textViewTotal));
        base.findViewById(R.id.botonGuardarPedido).performClick();
        assertEquals("Necesita liquidar toda la venta de mostrador", ShadowToast.getTextOfLatestToast());

        View cobros = cobros(base);
        assertEquals("Total: 29.4", texto(cobros, R.id.textViewTotalImporteFP));
        assertEquals("Saldo: $ 29.4", texto(cobros, R.id.textViewSaldoCambioVenta));
        aplica(cobros, "Efectivo", "50");
        assertEquals("Cambio: $ 20.6", texto(cobros, R.id.textViewSaldoCambioVenta));
        cobros.findViewById(R.id.buttonAceptarIC).performClick();
        AppPrueba.espera();
        guarda(base, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(base.isFinishing());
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
            assertEquals(197.0, existencia.getDouble(0), 0.0);
        }
    }

    @Test
    public void reglasDeLosCobros() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Orden Venta");
        View cobros = cobros(base);
        aplica(cobros, "Efectivo", "10");
        assertEquals("No hay cobro a aplicar", ShadowToast.getTextOfLatestToast());
        cobros.findViewById(R.id.buttonAceptarIC).performClick();
        AppPrueba.espera();

        agrega(base, "7501000000011", "3");
        cobros = cobros(base);
        aplica(cobros, "Efectivo", "");
        assertEquals("Introdusca una cantidad valida", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Efectivo", "0");
        assertEquals("No se puede hacer un cobro por esa cantidad", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Tarjeta", "40");
        assertEquals("La forma de cobro no permite exceder el saldo", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Tarjeta", "10");
        assertEquals("Saldo: $ 19.4", texto(cobros, R.id.textViewSaldoCambioVenta));
        aplica(cobros, "Tarjeta", "5");
        assertEquals("Esta forma de cobro ya esta registrada", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Efectivo", "19.4");
        assertEquals("Saldo: $ 0.0", texto(cobros, R.id.textViewSaldoCambioVenta));
        aplica(cobros, "Credito", "1");
        assertEquals("Ya ha sido liquidada la venta", ShadowToast.getTextOfLatestToast());

        // "Quitar" on the card payment.
        ListView lista = cobros.findViewById(R.id.listCobrosImportes);
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Tarjeta", ((TextView) fila.findViewById(R.id.textViewFormaC)).getText().toString());
        fila.findViewById(R.id.buttonCancelarCI).performClick();
        assertEquals("Saldo: $ 10.0", texto(cobros, R.id.textViewSaldoCambioVenta));
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void elCreditoNoPasaDelLimiteDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        CapturaPedidoBase base = documento(visitaDesdeClientes(inicio, "Fonda La Abuela"), "Venta Mostrador");
        agrega(base, "7501000000014", "15");
        assertEquals("Total: $1164.0", texto(base, R.id.textViewTotal));
        View cobros = cobros(base);
        aplica(cobros, "Credito", "1164");
        assertEquals("El cobro exede el limite de credito", ShadowToast.getTextOfLatestToast());
        aplica(cobros, "Credito", "1100");
        assertEquals("Saldo: $ 64.0", texto(cobros, R.id.textViewSaldoCambioVenta));
    }

    @Test
    public void imprimeElTicketEnLaImpresoraElegida() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        InputStream impreso = eligeImpresora(inicio);
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        agrega(base, "7501000000010", "2");
        Lector lector = new Lector(impreso);
        guarda(base, DialogInterface.BUTTON_POSITIVE);
        String ticket = lector.todo();

        assertTrue(base.isFinishing());
        String[] renglones = ticket.split("\n");
        assertEquals("Distribuidora Ejemplo del Centro", renglones[0]);
        assertTrue(ticket, ticket.contains("\nNOTA DE VENTA" + " ".repeat(19) + "\n"));
        assertTrue(ticket, ticket.contains("\nFolio: PED000001" + " ".repeat(16) + "\n"));
        assertTrue(ticket, ticket.matches("(?s).*\nFecha: [0-3]\\d/[01]\\d/20\\d\\d Hora: [0-2]\\d:[0-5]\\d:[0-5]\\d\n.*"));
        assertTrue(ticket, ticket.contains("\nCliente: C101" + " ".repeat(19) + "\n"));
        assertTrue(ticket, ticket.contains("\n7501000000010" + " ".repeat(19) + "\nRefresco cola 600ml" + " ".repeat(13)
                + "\n2.0       15.0      27.36     " + "  \n"));
        assertTrue(ticket, ticket.contains("\nSubtotal: 30.0" + " ".repeat(18) + "\n"));
        assertTrue(ticket, ticket.contains("\nSu ahorro: 2.64" + " ".repeat(17) + "\n"));
        assertTrue(ticket, ticket.contains("\nTOTAL: $27.36" + " ".repeat(19) + "\n"));
        try (Cursor doc = consulta("select ESTADO from TECNEG_PEDIDOS")) {
            doc.moveToFirst();
            assertEquals("A", doc.getString(0));
        }
    }

    @Test
    public void elTicketDeUnaVentaLlevaSusCobros() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        InputStream impreso = eligeImpresora(inicio);
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Venta Mostrador");
        agrega(base, "7501000000011", "3");
        View cobros = cobros(base);
        aplica(cobros, "Tarjeta", "9.4");
        aplica(cobros, "Efectivo", "50");
        cobros.findViewById(R.id.buttonAceptarIC).performClick();
        AppPrueba.espera();
        Lector lector = new Lector(impreso);
        guarda(base, DialogInterface.BUTTON_POSITIVE);
        String ticket = lector.todo();

        assertTrue(ticket, ticket.contains("\nTOTAL: $29.4" + " ".repeat(20) + "\n"));
        assertTrue(ticket, ticket.contains("\nTarjeta: $9.4" + " ".repeat(19) + "\nEfectivo: $50.0" + " ".repeat(17)
                + "\nCAMBIO: $30.0" + " ".repeat(19) + "\n"));
    }

    @Test
    public void sinImpresoraElegidaNoImprime() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance(IMPRESORA);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        agrega(base, "7501000000010", "2");
        guarda(base, DialogInterface.BUTTON_POSITIVE);
        assertEquals("No se configuro impresora", ShadowToast.getTextOfLatestToast());
        // The document is saved and its screen closes (Back is disabled there).
        assertTrue(base.isFinishing());
        try (Cursor doc = consulta("select ESTADO from TECNEG_PEDIDOS")) {
            doc.moveToFirst();
            assertEquals("A", doc.getString(0));
        }
    }

    @Test
    public void sumaLasPartidasDelDocumento() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaPedidoBase base = documento(visita(inicio, "C101"), "Pedido");
        agrega(base, "7501000000010", "12");
        // 12 x 15.00 less 11.54% is 159.228: the total is cut, not rounded, to two decimals.
        assertEquals("Total: $159.22", texto(base, R.id.textViewTotal));
        agrega(base, "7501000000011", "3");
        assertEquals("2 Partidas", texto(base, R.id.textViewPartidas));
        assertEquals("Total: $188.62", texto(base, R.id.textViewTotal));

        // Newest line first: "Eliminar" on the water.
        ListView lineas = base.findViewById(R.id.listaArticulosEnPedido);
        lineas.getOnItemLongClickListener().onItemLongClick(lineas, null, 0, lineas.getAdapter().getItemId(0));
        AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Agua natural 1L", shadowOf(opciones).getTitle().toString());
        shadowOf(opciones).clickOnItem(1);
        AppPrueba.espera();
        assertEquals("Artículo eliminado", ShadowToast.getTextOfLatestToast());
        assertEquals("1 Partidas", texto(base, R.id.textViewPartidas));
        assertEquals("Total: $159.22", texto(base, R.id.textViewTotal));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Menu "Configurar impresora" on the home screen, tap the bonded printer; returns what it receives. */
    private static InputStream eligeImpresora(Inicio inicio) throws IOException {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance(IMPRESORA);
        shadowOf(impresora).setName("Impresora RT");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));

        AppPrueba.seccion(inicio, "Inicio");
        shadowOf(inicio).clickMenuItem(R.id.action_configura_impresora);
        AppPrueba.espera();
        DialogFragment lista = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("Dispositivos disponibles");
        ListView dispositivos = lista.getDialog().findViewById(R.id.listaDispositivos);
        assertEquals(1, dispositivos.getAdapter().getCount());
        dispositivos.performItemClick(null, 0, 0);
        AppPrueba.espera();
        assertEquals("Se guardo la impresora: Impresora RT", ShadowToast.getTextOfLatestToast());

        BluetoothSocket socket = impresora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        return shadowOf(socket).getOutputStreamSink();
    }

    /** Drains the printer's socket while the app writes (the pipe holds only 1 KB). */
    private static final class Lector extends Thread {
        private final InputStream entrada;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Lector(InputStream entrada) {
            this.entrada = entrada;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] b = new byte[256];
            try {
                int n;
                while ((n = entrada.read(b)) > 0) {
                    synchronized (bytes) {
                        bytes.write(b, 0, n);
                    }
                }
            } catch (IOException e) {
                // the test is over
            }
        }

        String todo() throws Exception {
            while (entrada.available() > 0 || getState() == State.RUNNABLE) {
                Thread.sleep(20);
            }
            interrupt();
            synchronized (bytes) {
                return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
    }

    /** Nueva Visita, the customer's key, "without location", start; returns the visit screen. */
    private static CapturaDeVisita visita(Inicio inicio, String clave) {
        AppPrueba.seccion(inicio, "Nueva Visita");
        ClienteVisitaF busqueda = (ClienteVisitaF) inicio.getFragmentManager().findFragmentByTag("visita_cliente");
        ((EditText) busqueda.getView().findViewById(R.id.textoClaveClienteVIsitaF)).setText(clave);
        busqueda.getView().findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        ((CheckBox) busqueda.getView().findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();
        return Robolectric.buildActivity(CapturaDeVisita.class, abierta(inicio, CapturaDeVisita.class).intent).setup().get();
    }

    /** Customer list, long press, "Iniciar nueva visita", "without location", start. */
    private static CapturaDeVisita visitaDesdeClientes(Inicio inicio, String nombre) {
        AppPrueba.seccion(inicio, "Clientes");
        ListView lista = inicio.findViewById(R.id.listaClientes);
        int posicion = -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) lista.getAdapter().getItem(i);
            if (nombre.equals(c.getString(c.getColumnIndexOrThrow("NOMBRE")))) posicion = i;
        }
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, posicion, lista.getAdapter().getItemId(posicion));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppPrueba.espera();
        ClienteVisitaF busqueda = (ClienteVisitaF) inicio.getFragmentManager().findFragmentByTag("visita_cliente");
        ((CheckBox) busqueda.getView().findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();
        return Robolectric.buildActivity(CapturaDeVisita.class, abierta(inicio, CapturaDeVisita.class).intent).setup().get();
    }

    /** Chooses the document type in the visit's spinner and taps "Nuevo documento". */
    private static CapturaPedidoBase documento(CapturaDeVisita visita, String tipo) {
        Spinner tipos = visita.findViewById(R.id.textViewDoc);
        for (int i = 0; i < tipos.getCount(); i++) {
            if (((TipoDocumento) tipos.getItemAtPosition(i)).getNombre().equals(tipo)) {
                tipos.setSelection(i, false);
            }
        }
        dibuja();
        visita.findViewById(R.id.botonAgregarUnPedido).performClick();
        CapturaPedidoBase base = Robolectric.buildActivity(CapturaPedidoBase.class, abierta(visita, CapturaPedidoBase.class).intent).setup().get();
        AppPrueba.espera();
        return base;
    }

    /** "Agregar artículo", the key, search, the quantity, "Guardar". */
    private static void agrega(CapturaPedidoBase base, String clave, String cantidad) {
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.claveArticuloCaptura, clave);
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        escribe(base, R.id.cantidadArticulos, cantidad);
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
    }

    /** "Guardar" on the document, then the print dialog's button. */
    private static void guarda(CapturaPedidoBase base, int boton) {
        base.findViewById(R.id.botonGuardarPedido).performClick();
        AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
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
        CapturaImportesFormaCobro dialogo = (CapturaImportesFormaCobro) base.getFragmentManager().findFragmentByTag("Ingreso de importes");
        return dialogo.getView();
    }

    /** Chooses the payment form, types the amount and taps "Aplicar". */
    private static void aplica(View cobros, String forma, String importe) {
        elige(cobros.findViewById(R.id.spinnerFormaCobro), "NOMBRE_FORMA", forma);
        ((EditText) cobros.findViewById(R.id.editTextImporteC)).setText(importe);
        cobros.findViewById(R.id.buttonAplicarImporte).performClick();
        AppPrueba.espera();
    }

    private static void elige(Spinner spinner, String columna, Object valor) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Cursor c = (Cursor) spinner.getItemAtPosition(i);
            c.moveToPosition(i);
            Object celda = valor instanceof Double ? (Object) c.getDouble(c.getColumnIndexOrThrow(columna))
                    : c.getString(c.getColumnIndexOrThrow(columna));
            if (valor.equals(celda)) {
                spinner.setSelection(i, false);
                dibuja();
                return;
            }
        }
        throw new AssertionError("No hay " + valor);
    }

    /** The only line stored: price with and without tax, units and discount. */
    private static void linea(double precio, double precioSinImpuesto, double unidades, double descuento) {
        try (Cursor l = consulta("select PRECIO_UNITARIO, PRECIO_UNITARIO_S, UNIDADES, PORCENTAJE_DESCUENTO from TECNEG_PEDIDOS_DETALLE")) {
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

    private static ShadowActivity.IntentForResult abierta(Activity desde, Class<?> clase) {
        ShadowActivity.IntentForResult siguiente;
        while ((siguiente = shadowOf(desde).getNextStartedActivityForResult()) != null) {
            if (siguiente.intent.getComponent() != null && siguiente.intent.getComponent().getClassName().equals(clase.getName())) {
                return siguiente;
            }
        }
        throw new AssertionError("No se abrió " + clase.getSimpleName());
    }

    private static Intent escaneo(String texto) {
        return new Intent().putExtra("SCAN_RESULT", texto).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
    }

    private static void escribe(Activity actividad, int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** A spinner picks its choice up (and tells its listener) when it is next laid out: one frame. */
    private static void dibuja() {
        AppPrueba.espera();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static Cursor consulta(String sql) {
        SQLiteDatabase bd = new ManejadorBD(RuntimeEnvironment.getApplication()).getReadableDatabase();
        return bd.rawQuery(sql, null);
    }
}
