package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevex.tecneg.ToolHelpers.helpers.ExportsPedido;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.Pedidos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaPedidoBase;
import com.quanevex.tecneg.ventasruta.Visitas.Cobranza.Cobranza;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import servidor.Servidor;

@RunWith(CorredorApp.class)
@Config(qualifiers = "w411dp-h891dp")
public class ListaVisitasTest {

    @Test
    public void elMenuVisitasBuscaPorClienteYPorFechas() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        visitaConPedidoYCobro(iniciaVisita(inicio, "C101")).findViewById(R.id.botonGuardarVisita).performClick();
        String hoy = consulta("SELECT FECHA FROM TECNEG_VISITAS");

        Pedidos porCliente = menuVisitas(inicio, R.id.botonVisitasPorCliente);
        escribe(porCliente, R.id.editTextBuscarClienteVisitas, "C101");
        porCliente.findViewById(R.id.botonBuscarClienteVisitas).performClick();
        toca(porCliente.findViewById(R.id.listViewClientesVisitas), 0);
        ListView visitas = porCliente.findViewById(R.id.listViewVisitas);
        assertEquals(1, visitas.getCount());
        assertEquals(hoy + "\nTienda La Esquina\nEfectiva:S\nMonto: $ 177.36", fila(visitas, 0));
        toca(visitas, 0);
        assertEquals("Folio: PED000001\nEstado: A\nMonto: $ 27.36", grupo(porCliente.findViewById(R.id.listaPedidosVisita), 0));
        assertEquals("Folio: COB000001\nF. Cobro: Efectivo\nEstado: A\nMonto: $ 150.0", grupo(porCliente.findViewById(R.id.listaCobrosVisita), 0));

        visitas = visitasDelDia(inicio, hoy).findViewById(R.id.listViewVisitas);
        assertEquals(1, visitas.getCount());
        assertEquals(hoy + "\nTienda La Esquina\nEfectiva:S\nMonto: $ 177.36", fila(visitas, 0));
    }

    @Test
    public void laListaDeClientesMuestraLasVisitasDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, iniciaVisita(inicio, "C101")).setup().get();
        ((CheckBox) visita.findViewById(R.id.checkBoxInefectiva)).setChecked(true);
        visita.findViewById(R.id.botonGuardarVisita).performClick();

        AppPrueba.seccion(inicio, "Clientes");
        ListView clientes = inicio.findViewById(R.id.listaClientes);
        int i = 0;
        while (!((TextView) clientes.getAdapter().getView(i, null, clientes).findViewById(R.id.textViewNombreClienteLista)).getText().toString()
                .equals("Tienda La Esquina")) {
            i++;
        }
        clientes.getOnItemLongClickListener().onItemLongClick(clientes, null, i, clientes.getItemIdAtPosition(i));
        AlertDialog opciones = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(opciones).clickOnItem(Arrays.asList(shadowOf(opciones).getItems()).indexOf("Visitas relizadas"));
        Pedidos pedidos = Robolectric.buildActivity(Pedidos.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
        pinta();
        assertEquals("Tienda La Esquina", ((TextView) pedidos.findViewById(R.id.textViewNombreClienteVisitas)).getText().toString());
        pedidos.findViewById(R.id.botonVerVisitasCliente).performClick();
        pinta();
        ListView visitas = pedidos.findViewById(R.id.listViewVisitas);
        assertTrue(fila(visitas, 0), fila(visitas, 0).endsWith("Efectiva:N\nMonto: $ 0.0"));
        toca(visitas, 0);
        assertEquals("No hay datos de esta visita", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enviaAhoraUnDocumentoYUnCobroDeLaVisita() throws Exception {
        Pedidos lista = listaDeLaVisita(visitaConPedidoYCobro(iniciaVisita(AppPrueba.sincronizado("DISPOSITIVO-01"), "C101")));
        ExpandableListView documentos = lista.findViewById(R.id.listaPedidosVisita);
        opcion(documentos, 0, "Sincronizar Documento");
        assertEquals("Documento sincronizado correctamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(grupo(documentos, 0).contains("Estado: E"));
        assertEquals(1, Servidor.recibidos("visitas/documentos").size());
        assertEquals("PED000001", new JSONObject(Servidor.recibidos("visitas/documentos").get(0)).getJSONArray("documentos").getJSONObject(0).getString("folio"));
        assertEquals("E", consulta("SELECT ESTADO FROM TECNEG_PEDIDOS WHERE FOLIO='PED000001'"));
        opcion(documentos, 0, "Sincronizar Documento");
        assertEquals("Documento sincronizado anteriormente", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Servidor.recibidos("visitas/documentos").size());

        ExpandableListView cobros = lista.findViewById(R.id.listaCobrosVisita);
        opcion(cobros, 0, "Sincronizar Cobro");
        assertEquals("Cobro sincronizado correctamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(grupo(cobros, 0).contains("Estado: E"));
        assertEquals("COB000001", new JSONObject(Servidor.recibidos("clientes/cobros").get(0)).getJSONArray("cobros").getJSONObject(0).getString("folio"));
        assertEquals("E", consulta("SELECT ESTADO FROM TECNEG_COBROS WHERE FOLIO='COB000001'"));
    }

    @Test
    public void elEstatusDiceSiElDocumentoYElCobroSalieron() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        Intent aVisita = iniciaVisita(inicio, "C101");
        CapturaDeVisita visita = visitaConPedidoYCobro(aVisita);
        Pedidos lista = listaDeLaVisita(visita);
        opcion(lista.findViewById(R.id.listaPedidosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Documento sin sincronizar", ShadowToast.getTextOfLatestToast());
        opcion(lista.findViewById(R.id.listaCobrosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Cobro sin sincronizar", ShadowToast.getTextOfLatestToast());

        // Saving the visit sends the route data; the visit is then looked up by date.
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        shadowOf(inicio).receiveResult(aVisita, Activity.RESULT_OK, shadowOf(visita).getResultIntent());
        AppPrueba.espera();
        String hoy = consulta("SELECT FECHA FROM TECNEG_VISITAS");
        Pedidos porFecha = visitasDelDia(inicio, hoy);
        toca(porFecha.findViewById(R.id.listViewVisitas), 0);
        opcion(porFecha.findViewById(R.id.listaPedidosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Documento sincronizado", ShadowToast.getTextOfLatestToast());
        opcion(porFecha.findViewById(R.id.listaCobrosVisita), 0, "Estatus sincronización");
        assertEquals("Estatus: Cobro sincronizado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportaElPedidoConLaFechaDeSuVisita() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita ayer = Robolectric.buildActivity(CapturaDeVisita.class, iniciaVisita(inicio, "C101")).setup().get();
        capturaPedido(ayer, "7501000000010", "2");
        ayer.findViewById(R.id.botonGuardarVisita).performClick();
        ejecuta("UPDATE TECNEG_VISITAS SET FECHA='2019/03/14'");
        CapturaDeVisita hoy = Robolectric.buildActivity(CapturaDeVisita.class, iniciaVisita(inicio, "C102")).setup().get();
        capturaPedido(hoy, "7501000000011", "3");
        String fechaHoy = consulta("SELECT FECHA FROM TECNEG_VISITAS WHERE CLIENTE_ID=102");

        ExpandableListView documentos = listaDeLaVisita(hoy).findViewById(R.id.listaPedidosVisita);
        opcion(documentos, 0, "Exportar pedido");
        assertEquals("La exportación fue generada con éxito", ShadowToast.getTextOfLatestToast());
        File exportado = new File(Environment.getExternalStorageDirectory(), "TECNEG_EXPORTACIONES/PED000002.txt");
        String cabecera = Files.readAllLines(exportado.toPath(), StandardCharsets.UTF_8).get(0);
        assertTrue(cabecera, cabecera.startsWith("102"));
        assertTrue(cabecera, cabecera.contains("PED000002" + ExportsPedido.acomodarFecha(fechaHoy) + "Abarrotes Don Pepe"));
        opcion(documentos, 0, "Exportar pedido");
        assertEquals("Ya existe la exportación en tu carpeta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reimprimeElTicketDelPedido() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ByteArrayOutputStream impreso = eligeImpresora(inicio);
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, iniciaVisita(inicio, "C101")).setup().get();
        capturaPedido(visita, "7501000000010", "2");
        opcion(listaDeLaVisita(visita).findViewById(R.id.listaPedidosVisita), 0, "Reimprimir ticket");
        Thread.sleep(300);
        String ticket;
        synchronized (impreso) {
            ticket = new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        assertTrue(ticket, ticket.contains("Folio: PED000001"));
        assertTrue(ticket, ticket.contains("Refresco cola 600ml"));
        assertTrue(ticket, ticket.contains("TOTAL: $27.36"));
    }

    /** Drawer "Visitas" and one of its two buttons; returns the list screen it opens. */
    private static Pedidos menuVisitas(Inicio inicio, int boton) {
        AppPrueba.seccion(inicio, "Visitas");
        inicio.findViewById(boton).performClick();
        Pedidos pedidos = Robolectric.buildActivity(Pedidos.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
        pinta();
        return pedidos;
    }

    /** Drawer "Visitas", "by date", from that day to that day, "Ver visitas". */
    private static Pedidos visitasDelDia(Inicio inicio, String dia) {
        Pedidos porFecha = menuVisitas(inicio, R.id.botonVisitasPorFecha);
        eligeFecha(porFecha, R.id.imageButtonFechaInicialVisitas, dia);
        eligeFecha(porFecha, R.id.imageButtonFechaFinalVisitas, dia);
        porFecha.findViewById(R.id.botonVerVisitasFecha).performClick();
        pinta();
        return porFecha;
    }

    /** The date button, then that day in the date picker and its OK button. */
    private static void eligeFecha(Activity a, int boton, String fecha) {
        a.findViewById(boton).performClick();
        a.getFragmentManager().executePendingTransactions();
        DatePickerDialog selector = (DatePickerDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("seleccionFecha")).getDialog();
        String[] f = fecha.split("/");
        selector.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        selector.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
    }

    private static void toca(ListView lista, int i) {
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getItemIdAtPosition(i));
        pinta();
    }

    private static String fila(ListView lista, int i) {
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.textViewDescripcionVisita)).getText().toString();
    }

    /** The text of a group row of one of the visit's lists. */
    private static String grupo(ExpandableListView lista, int g) {
        int plana = lista.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        View v = lista.getAdapter().getView(plana, null, lista);
        return ((TextView) v.findViewById(lista.getId() == R.id.listaPedidosVisita ? R.id.textViewDescripcionPedido : R.id.textViewDescripcionSaldo)).getText().toString();
    }

    /** Long-press on a group (as the list reports it) and pick an option of the menu that opens. */
    private static void opcion(ExpandableListView lista, int g, String opcion) {
        int plana = lista.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        long id = lista.getItemIdAtPosition(plana);
        View v = lista.getAdapter().getView(plana, null, lista);
        lista.getOnItemLongClickListener().onItemLongClick(lista, v, plana, id);
        lista.performItemClick(v, plana, id);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int i = Arrays.asList(shadowOf(menu).getItems()).indexOf(opcion);
        assertTrue(opcion, i >= 0);
        shadowOf(menu).clickOnItem(i);
        AppPrueba.espera();
    }

    /** "Documentos y cobros" of the visit screen. */
    private static Pedidos listaDeLaVisita(CapturaDeVisita visita) {
        visita.findViewById(R.id.botonListarPedidos).performClick();
        Pedidos pedidos = Robolectric.buildActivity(Pedidos.class, shadowOf(visita).getNextStartedActivity()).setup().get();
        pinta();
        return pedidos;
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
        ListView lista = ((DialogFragment) inicio.getFragmentManager().findFragmentByTag("Dispositivos disponibles")).getDialog().findViewById(R.id.listaDispositivos);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);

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

    // ---- capture of a visit, as the user does it (drawer "Nueva Visita") -------------------------

    /** The visit screen with an order of 2 × article 10 and a collection of 150 in cash; the visit stays open. */
    private static CapturaDeVisita visitaConPedidoYCobro(Intent aVisita) {
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, aVisita).setup().get();
        capturaPedido(visita, "7501000000010", "2");
        cobra(visita, "150");
        return visita;
    }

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

    /** "Agregar documento" with the first document type, one article line, "Solo guardar". */
    private static void capturaPedido(CapturaDeVisita visita, String clave, String cantidad) {
        visita.findViewById(R.id.botonAgregarUnPedido).performClick();
        CapturaPedidoBase base = Robolectric.buildActivity(CapturaPedidoBase.class, shadowOf(visita).getNextStartedActivity()).setup().get();
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        pinta();
        escribe(base, R.id.claveArticuloCaptura, clave);
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        pinta();
        escribe(base, R.id.cantidadArticulos, cantidad);
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        pinta();
        base.findViewById(R.id.botonGuardarPedido).performClick();
        responde("Solo guardar");
        assertTrue(base.isFinishing());
    }

    /** "Cobranza": the amount spread over the balances, "Solo guardar". */
    private static void cobra(CapturaDeVisita visita, String importe) {
        visita.findViewById(R.id.imageButtonHacerCobranza).performClick();
        Cobranza cobranza = Robolectric.buildActivity(Cobranza.class, shadowOf(visita).getNextStartedActivity()).setup().get();
        escribe(cobranza, R.id.editTextImporteCobro, importe);
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        cobranza.findViewById(R.id.imageButtonGuardarCobranza).performClick();
        responde("Solo guardar");
        assertTrue(cobranza.isFinishing());
    }

    private static void responde(String boton) {
        AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (pregunta.getButton(b).getText().toString().equals(boton)) {
                pregunta.getButton(b).performClick();
                AppPrueba.espera();
                return;
            }
        }
        throw new AssertionError("No hay botón " + boton);
    }

    private static void escribe(Activity a, int id, String texto) {
        a.findViewById(id).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(id));
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Lets the screen run its posted work and lay itself out. */
    private static void pinta() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void ejecuta(String sql) {
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("pedidos.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        bd.execSQL(sql);
        bd.close();
    }

    private static String consulta(String sql, String... args) {
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("pedidos.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = bd.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            bd.close();
        }
    }
}
