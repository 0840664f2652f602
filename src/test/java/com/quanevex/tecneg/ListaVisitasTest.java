/*
 * Robolectric tests of the visit lists. A visit for client C101 is captured with an order of 2
 * units of article 10 and a 150 cash collection. It is then found through the Visitas menu, by
 * client or by date, or through the client list. Its document and collection rows are acted on
 * through their long-press menus: send now, sync status, export to a text file and reprint the
 * ticket. The test server records what it receives, and database rows are read or changed directly
 * to set dates and force a rejection. The helpers at the end open the screens, click rows and
 * drive the menus, so each test reads as a series of user steps.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.abre;
import static com.quanevex.tecneg.AppPrueba.capturaPedido;
import static com.quanevex.tecneg.AppPrueba.cobra;
import static com.quanevex.tecneg.AppPrueba.eligeFecha;
import static com.quanevex.tecneg.AppPrueba.eligeImpresora;
import static com.quanevex.tecneg.AppPrueba.escribe;
import static com.quanevex.tecneg.AppPrueba.iniciaVisita;
import static com.quanevex.tecneg.AppPrueba.pinta;
import static com.quanevex.tecneg.AppPrueba.texto;
import static com.quanevex.tecneg.AppPrueba.visita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.quanevex.tecneg.ToolHelpers.helpers.ExportsPedido;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.Pedidos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import servidor.Servidor;

@RunWith(CorredorApp.class)
@Config(qualifiers = "w411dp-h891dp")
public class ListaVisitasTest {

    @Test
    public void elMenuVisitasBuscaPorClienteYPorFechas() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // The visit is saved at once, so its row exists and the date query below finds it.
        visitaConPedidoYCobro(iniciaVisita(inicio, "C101")).findViewById(R.id.botonGuardarVisita).performClick();
        // The date is read from the database rather than built in the test, so the expected row
        // text matches whatever format the app stores.
        String hoy = AppPrueba.fila("SELECT FECHA FROM TECNEG_VISITAS");

        Pedidos porCliente = menuVisitas(inicio, R.id.botonVisitasPorCliente);
        escribe(porCliente, R.id.editTextBuscarClienteVisitas, "C101");
        porCliente.findViewById(R.id.botonBuscarClienteVisitas).performClick();
        toca(porCliente.findViewById(R.id.listViewClientesVisitas), 0);
        ListView visitas = porCliente.findViewById(R.id.listViewVisitas);
        assertEquals(1, visitas.getCount());
        // 177.36 is the visit total: the 27.36 order plus the 150.0 collection, as the two group
        // rows below show.
        assertEquals(hoy + "\nTienda La Esquina\nEfectiva:S\nMonto: $ 177.36", fila(visitas, 0));
        toca(visitas, 0);
        assertEquals("Folio: PED000001\nEstado: A\nMonto: $ 27.36", grupo(porCliente.findViewById(R.id.listaPedidosVisita), 0));
        assertEquals("Folio: COB000001\nF. Cobro: Efectivo\nEstado: A\nMonto: $ 150.0", grupo(porCliente.findViewById(R.id.listaCobrosVisita), 0));

        // The same visit must also be found by date when the range starts and ends on its own day.
        visitas = visitasDelDia(inicio, hoy).findViewById(R.id.listViewVisitas);
        assertEquals(1, visitas.getCount());
        assertEquals(hoy + "\nTienda La Esquina\nEfectiva:S\nMonto: $ 177.36", fila(visitas, 0));
    }

    @Test
    public void laListaDeClientesMuestraLasVisitasDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        ((CheckBox) visita.findViewById(R.id.checkBoxInefectiva)).setChecked(true);
        visita.findViewById(R.id.botonGuardarVisita).performClick();

        AppPrueba.seccion(inicio, "Clientes");
        AlertDialog opciones = AppPrueba.mantenPulsadoCliente(inicio, "Tienda La Esquina");
        // The menu option is found by its exact label, spelling included, so a change to that text
        // breaks this lookup.
        shadowOf(opciones).clickOnItem(Arrays.asList(shadowOf(opciones).getItems()).indexOf("Visitas relizadas"));
        Pedidos pedidos = abre(inicio, Pedidos.class);
        pinta();
        assertEquals("Tienda La Esquina", texto(pedidos, R.id.textViewNombreClienteVisitas));
        pedidos.findViewById(R.id.botonVerVisitasCliente).performClick();
        pinta();
        ListView visitas = pedidos.findViewById(R.id.listViewVisitas);
        // endsWith is used because the row begins with the visit date, which this test does not
        // read.
        assertTrue(fila(visitas, 0), fila(visitas, 0).endsWith("Efectiva:N\nMonto: $ 0.0"));
        toca(visitas, 0);
        assertEquals("No hay datos de esta visita", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enviaAhoraUnDocumentoYUnCobroDeLaVisita() throws Exception {
        Pedidos lista = listaDeLaVisita(visitaConPedidoYCobro(iniciaVisita(AppPrueba.sincronizado("DISPOSITIVO-01"), "C101")));
        ExpandableListView documentos = lista.findViewById(R.id.listaPedidosVisita);
        // First send: the document must reach the server's visitas/documentos record with its
        // folio, and it must be marked E both in the list and in TECNEG_PEDIDOS.
        opcion(documentos, 0, "Sincronizar Documento");
        assertEquals("Documento sincronizado correctamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(grupo(documentos, 0).contains("Estado: E"));
        assertEquals(1, Servidor.recibidos("visitas/documentos").size());
        assertEquals("PED000001", new JSONObject(Servidor.recibidos("visitas/documentos").get(0)).getJSONArray("documentos").getJSONObject(0).getString("folio"));
        assertEquals("E", AppPrueba.fila("SELECT ESTADO FROM TECNEG_PEDIDOS WHERE FOLIO='PED000001'"));
        // A second send of a document already in state E is refused in the app: the toast changes
        // and the server count stays at 1.
        opcion(documentos, 0, "Sincronizar Documento");
        assertEquals("Documento sincronizado anteriormente", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Servidor.recibidos("visitas/documentos").size());

        ExpandableListView cobros = lista.findViewById(R.id.listaCobrosVisita);
        // Collections go through their own menu option and reach the clientes/cobros record of the
        // test server.
        opcion(cobros, 0, "Sincronizar Cobro");
        assertEquals("Cobro sincronizado correctamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(grupo(cobros, 0).contains("Estado: E"));
        assertEquals("COB000001", new JSONObject(Servidor.recibidos("clientes/cobros").get(0)).getJSONArray("cobros").getJSONObject(0).getString("folio"));
        assertEquals("E", AppPrueba.fila("SELECT ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
    }

    @Test
    public void elEstatusDiceSiElDocumentoYElCobroSalieron() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        Intent aVisita = iniciaVisita(inicio, "C101");
        CapturaDeVisita visita = visitaConPedidoYCobro(aVisita);
        Pedidos lista = listaDeLaVisita(visita);
        // Before the visit is saved, both the document and the collection report that they are not
        // synchronized.
        opcion(lista.findViewById(R.id.listaPedidosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Documento sin sincronizar", ShadowToast.getTextOfLatestToast());
        opcion(lista.findViewById(R.id.listaCobrosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Cobro sin sincronizar", ShadowToast.getTextOfLatestToast());

        // Saving the visit sends the route data; the visit is then looked up by date.
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        // Robolectric does not pass a finished activity's result back by itself, so the visit's
        // result intent is delivered to the main activity explicitly before waiting.
        shadowOf(inicio).receiveResult(aVisita, Activity.RESULT_OK, shadowOf(visita).getResultIntent());
        AppPrueba.espera();
        String hoy = AppPrueba.fila("SELECT FECHA FROM TECNEG_VISITAS");
        Pedidos porFecha = visitasDelDia(inicio, hoy);
        toca(porFecha.findViewById(R.id.listViewVisitas), 0);
        opcion(porFecha.findViewById(R.id.listaPedidosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Documento sincronizado", ShadowToast.getTextOfLatestToast());
        opcion(porFecha.findViewById(R.id.listaCobrosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Cobro sincronizado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elEstatusDiceLoQueElServidorRechazo() {
        Pedidos lista = listaDeLaVisita(visitaConPedidoYCobro(iniciaVisita(AppPrueba.sincronizado("DISPOSITIVO-01"), "C101")));
        // Setting zero units on every detail line makes the server reject the document; its row is
        // left in state D and the status shows the server's message about article 10.
        AppPrueba.ejecuta("UPDATE TECNEG_PEDIDOS_DETALLE SET UNIDADES=0");
        ExpandableListView documentos = lista.findViewById(R.id.listaPedidosVisita);
        opcion(documentos, 0, "Sincronizar Documento");
        assertEquals("D", AppPrueba.fila("SELECT ESTADO FROM TECNEG_PEDIDOS WHERE FOLIO='PED000001'"));
        opcion(documentos, 0, "Estatus sincronización");
        assertEquals("Estatus: Unidades invalidas del articulo 10", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportaElPedidoConLaFechaDeSuVisita() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita ayer = visita(inicio, "C101");
        capturaPedido(ayer, "7501000000010", "2");
        ayer.findViewById(R.id.botonGuardarVisita).performClick();
        // Moves the saved visit to a past date so that the two visits differ; the export must use
        // the date of the visit its order belongs to.
        AppPrueba.ejecuta("UPDATE TECNEG_VISITAS SET FECHA='2019/03/14'");
        CapturaDeVisita hoy = visita(inicio, "C102");
        capturaPedido(hoy, "7501000000011", "3");
        // The C102 visit is still open, but the query shows it already has a row in TECNEG_VISITAS
        // with its date.
        String fechaHoy = AppPrueba.fila("SELECT FECHA FROM TECNEG_VISITAS WHERE CLIENTE_ID=102");

        ExpandableListView documentos = listaDeLaVisita(hoy).findViewById(R.id.listaPedidosVisita);
        opcion(documentos, 0, "Exportar pedido");
        assertEquals("La exportación fue generada con éxito", ShadowToast.getTextOfLatestToast());
        // This is the second order, so its folio is PED000002, and the file inside
        // TECNEG_EXPORTACIONES is named after that folio.
        File exportado = new File(Environment.getExternalStorageDirectory(), "TECNEG_EXPORTACIONES/PED000002.txt");
        String cabecera = Files.readAllLines(exportado.toPath(), StandardCharsets.UTF_8).get(0);
        assertTrue(cabecera, cabecera.startsWith("102"));
        // The header starts with client id 102 and holds the folio, the date as
        // ExportsPedido.acomodarFecha formats it and the client name, with nothing between them.
        assertTrue(cabecera, cabecera.contains("PED000002" + ExportsPedido.acomodarFecha(fechaHoy) + "Abarrotes Don Pepe"));
        // Exporting again finds the existing file and only reports it.
        opcion(documentos, 0, "Exportar pedido");
        assertEquals("Ya existe la exportación en tu carpeta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reimprimeElTicketDelPedido() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // The printer is chosen before the order is captured so the reprint has a target; impreso
        // gives back what it received, as text.
        AppPrueba.Impresora impresora = eligeImpresora(inicio);
        CapturaDeVisita visita = visita(inicio, "C101");
        capturaPedido(visita, "7501000000010", "2");
        opcion(listaDeLaVisita(visita).findViewById(R.id.listaPedidosVisita), 0, "Reimprimir ticket");
        String ticket = impresora.impreso();
        assertTrue(ticket, ticket.contains("Folio: PED000001"));
        assertTrue(ticket, ticket.contains("Refresco cola 600ml"));
        // 27.36 is the total for 2 units of article 10, the same figure shown in the order row of
        // the first test.
        assertTrue(ticket, ticket.contains("TOTAL: $27.36"));
    }

    /** Drawer "Visitas" and one of its two buttons; returns the list screen it opens. */
    private static Pedidos menuVisitas(Inicio inicio, int boton) {
        AppPrueba.seccion(inicio, "Visitas");
        // boton is botonVisitasPorCliente or botonVisitasPorFecha; abre is given the activity that
        // started the screen and the class expected.
        inicio.findViewById(boton).performClick();
        Pedidos pedidos = abre(inicio, Pedidos.class);
        pinta();
        return pedidos;
    }

    /** Drawer "Visitas", "by date", from that day to that day, "Ver visitas". */
    private static Pedidos visitasDelDia(Inicio inicio, String dia) {
        Pedidos porFecha = menuVisitas(inicio, R.id.botonVisitasPorFecha);
        // Start and end are set to the same day, so the range covers that date only.
        eligeFecha(porFecha, R.id.imageButtonFechaInicialVisitas, dia);
        eligeFecha(porFecha, R.id.imageButtonFechaFinalVisitas, dia);
        porFecha.findViewById(R.id.botonVerVisitasFecha).performClick();
        pinta();
        return porFecha;
    }

    private static void toca(ListView lista, int i) {
        // The row view is built from the adapter and clicked through the list, so the list's item
        // listener runs even if the row was never laid out.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getItemIdAtPosition(i));
        pinta();
    }

    private static String fila(ListView lista, int i) {
        // Reads the description of a visit row from a freshly built view, so the result does not
        // depend on scrolling.
        return texto(lista.getAdapter().getView(i, null, lista), R.id.textViewDescripcionVisita);
    }

    /** The text of a group row of one of the visit's lists. */
    private static String grupo(ExpandableListView lista, int g) {
        // The group index is turned into a flat position, because the adapter of an
        // ExpandableListView counts groups and expanded children together; with nothing expanded,
        // group 0 is flat position 0.
        int plana = lista.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        View v = lista.getAdapter().getView(plana, null, lista);
        // Document rows and collection rows use different text views, chosen by the id of the list
        // passed in.
        return texto(v, lista.getId() == R.id.listaPedidosVisita ? R.id.textViewDescripcionPedido : R.id.textViewDescripcionSaldo);
    }

    /** Long-press on a group (as the list reports it) and pick an option of the menu that opens. */
    private static void opcion(ExpandableListView lista, int g, String opcion) {
        int plana = lista.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        long id = lista.getItemIdAtPosition(plana);
        View v = lista.getAdapter().getView(plana, null, lista);
        lista.getOnItemLongClickListener().onItemLongClick(lista, v, plana, id);
        // A plain click follows the long press, and the menu is taken as whichever dialog opened
        // last.
        lista.performItemClick(v, plana, id);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int i = Arrays.asList(shadowOf(menu).getItems()).indexOf(opcion);
        // A missing option fails with its label as the message instead of clicking index -1.
        assertTrue(opcion, i >= 0);
        shadowOf(menu).clickOnItem(i);
        // Waits so the chosen action finishes before the caller checks toasts, rows or the server.
        AppPrueba.espera();
    }

    /** "Documentos y cobros" of the visit screen. */
    private static Pedidos listaDeLaVisita(CapturaDeVisita visita) {
        // The list opens from the visit screen itself, so the visit does not need to be saved
        // first.
        visita.findViewById(R.id.botonListarPedidos).performClick();
        Pedidos pedidos = abre(visita, Pedidos.class);
        pinta();
        return pedidos;
    }

    /** The visit screen with an order of 2 × article 10 and a collection of 150 in cash; the visit stays open. */
    private static CapturaDeVisita visitaConPedidoYCobro(Intent aVisita) {
        // setup takes the visit activity through its start-up lifecycle with the intent returned
        // by iniciaVisita.
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, aVisita).setup().get();
        capturaPedido(visita, "7501000000010", "2");
        // The visit is not saved here; callers save it or open its lists while it is still open.
        cobra(visita, "150");
        return visita;
    }
}
