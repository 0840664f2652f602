/*
 * Drives the main screen's options menu and drawer with Robolectric, then checks what each action
 * leaves behind: rows in the local database, toasts, dialogs, files on external storage and the
 * next started activity. Most tests start from a device that AppPrueba has registered and
 * synchronised, then tap menu items through elige. elige rebuilds the menu the way the activity
 * prepares it, so items the activity hides cannot be tapped. Stored rows are read back with filas,
 * which returns each row as its columns joined by a bar. After each tap, AppPrueba.espera lets
 * pending work finish before anything is asserted.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.filas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.DatosTiempo;
import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.Clientes.ClienteNuevo.ClienteNuevo;
import com.quanevex.tecneg.ventasruta.Exportaciones.ExportPedidosActivity;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.Pedidos.DetallePedido;
import com.quanevex.tecneg.ventasruta.Visitas.Visita;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(CorredorApp.class)
public class PantallaInicialTest {

    @Test
    public void descargaLasClavesAlternasPorPaginas() {
        Inicio inicio = sincronizadoEnInicio();
        elige(inicio, R.id.action_sicro_claves_alternas);
        // Whatever dialog the download opened must be dismissed once it ends, both on this run and
        // on the failing run below.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The five keys come back ordered by their local id, each with the article id it points
        // to, so the comparison does not depend on the order rows were written.
        assertEquals(List.of("ALT-REF-01|10", "ALT-REF-02|10", "ALT-AGU-01|11", "ALT-GAL-01|12", "ALT-LEC-01|13"),
                filas("select clave, articulo_id from TECNEG_CLAVES_ALTERNAS order by _idca"));
        // The page index ends at 3 after the full download; the domain-change test expects the
        // same count as proof that the new domain was reached.
        assertEquals(3, new VentasDataSource(inicio).getIndiceClavesAlternas());

        // Server out of reach: the error is shown and the dialog does not stay up.
        new VentasDataSource(inicio).updateDominio("http://127.0.0.1:9/TecNeg/api");
        AppPrueba.seccion(inicio, "Inicio");
        elige(inicio, R.id.action_sicro_claves_alternas);
        assertEquals("Error al descargar claves alternas", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void descargaDireccionesYClientesTemporales() {
        Inicio inicio = sincronizadoEnInicio();
        elige(inicio, R.id.action_clientes_temporales);
        // showedToast looks at every toast of the run, while the latest toast is the clients one,
        // so addresses are saved before clients.
        assertTrue(ShadowToast.showedToast("Direcciones teporales guardados"));
        assertEquals("Clientes teporales guardados", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Temporary client 150 is stored as an ordinary client row, joined to its address through
        // DIRECCION_ID.
        assertEquals(List.of("Puesto Feria Patronal|A|Explanada de la Feria"),
                filas("select c.NOMBRE, c.STATUS, d.CALLE from TECNEG_CLIENTES c join TECNEG_DIRS_CLIENTES d on d._id = c.DIRECCION_ID where c._id = 150"));
        // Its temporary marker carries the phone's current date, taken when the download runs.
        assertEquals(List.of("150|" + DatosTiempo.getDatePhone()), filas("select _id, FECHA from TECNEG_CLIENTES_TEMPORALES"));
    }

    @Test
    public void eligeLaImpresoraEntreLosDispositivosVinculados() {
        Inicio inicio = (Inicio) AppPrueba.registrado("DISPOSITIVO-01");
        // Pairs a device with this address and name before the chooser lists what is available.
        AppPrueba.emparejaImpresora("00:11:22:AA:BB:CC", "Impresora 58mm");

        elige(inicio, R.id.action_configura_impresora);
        // With no printer saved yet, opening the chooser shows this notice first.
        assertEquals("No se configuro impresora", ShadowToast.getTextOfLatestToast());
        DialogFragment dialogo = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("Dispositivos disponibles");
        ListView lista = dialogo.getView().findViewById(R.id.listaDispositivos);
        // The adapter row is built directly so its two text lines can be read without laying out
        // the list.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Impresora 58mm", AppPrueba.texto(fila, android.R.id.text1));
        assertEquals("00:11:22:AA:BB:CC", AppPrueba.texto(fila, android.R.id.text2));

        // Tapping the row stores the device address rather than its name, and the chooser fragment
        // is removed.
        shadowOf(lista).performItemClick(0);
        AppPrueba.espera();
        assertEquals("Se guardo la impresora: Impresora 58mm", ShadowToast.getTextOfLatestToast());
        assertEquals("00:11:22:AA:BB:CC", new ConfTicketDB(inicio).getImpresora());
        assertNull(inicio.getFragmentManager().findFragmentByTag("Dispositivos disponibles"));
    }

    @Test
    public void actualizaElFormatoDelTicket() throws Exception {
        Inicio inicio = (Inicio) AppPrueba.registrado("DISPOSITIVO-01");
        // The format stored is an older one than the office's.
        ConfTicketDB ticket = new ConfTicketDB(inicio);
        // The width 24, title and one-item header set here all differ from what the update writes,
        // so each assertion below shows a replaced value.
        ticket.updateFormato("{\"CABECERA\":[\"TITULO\"],\"CUERPO\":[],\"PIE\":[]}", 24, "TICKET ANTERIOR");
        elige(inicio, R.id.action_actualizar_formato);
        assertEquals("Se actualizó el Formato ticket", ShadowToast.getTextOfLatestToast());
        // The format is JSON with CABECERA, CUERPO and PIE arrays; reading index 8 of PIE means
        // the new footer has at least nine entries where the old one had none.
        JSONObject formato = new JSONObject(ticket.getFormato());
        assertEquals("NOMBRE_EMPRESA", formato.getJSONArray("CABECERA").getString(0));
        assertEquals("MENSAJE", formato.getJSONArray("PIE").getString(8));
        assertEquals(32, ticket.getMaxlong());
        assertEquals("NOTA DE VENTA", ticket.getTitulo());
        // The update is also recorded in the synchronisation log.
        assertTrue(new LogSincronizacionBD(inicio).existeRegistro(25));
    }

    @Test
    public void iniciarConLicenciaBorraTodoYVuelveAlRegistro() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // These four catalogues are snapshotted as the first synchronisation stored them; the
        // LinkedHashMap keeps them in this order.
        String[] catalogos = {"TECNEG_DESCUENTOS_VOL", "TECNEG_DESCUENTOS_MAX", "TECNEG_DESCUENTOS_ARTICULOS_DETALLE",
                "TECNEG_FORMAS_COBRO_VENTAS"};
        Map<String, List<String>> servidos = new LinkedHashMap<>();
        for (String tabla : catalogos) {
            servidos.put(tabla, filas("select * from " + tabla));
        }
        // Guards against comparing empty tables: the volume discounts must already hold four rows.
        assertEquals(4, servidos.get("TECNEG_DESCUENTOS_VOL").size());
        AppPrueba.seccion(inicio, "Inicio");
        // With this registration the domain item is hidden, while the licence item must be visible
        // for elige to tap it.
        assertFalse(menu(inicio).findItem(R.id.action_configura_direccion).isVisible());
        elige(inicio, R.id.iniciar_con_licencia);
        // Resetting starts the login activity and finishes this one; checkConfiguracion then gives
        // 0, the same value RegistroTest gets for a device never registered.
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        assertEquals(InicioSesion.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
        assertEquals(0, new VentasDataSource(inicio).checkConfiguracion("DISPOSITIVO-01"));

        // Registering again, here as another seller: none of the former seller's ticket stays, and the
        // next first synchronisation holds each discount and sale payment form once.
        AppPrueba.codigoEquipo("DISPOSITIVO-02");
        // The login screen is built from the intent the reset produced; right after setup it must
        // not forward anywhere on its own.
        InicioSesion sesion = Robolectric.buildActivity(InicioSesion.class, siguiente).setup().get();
        assertNull(shadowOf(sesion).getNextStartedActivity());
        Intent menuPrincipal = AppPrueba.registra(sesion, AppPrueba.URL_DEMO);
        assertEquals(Inicio.class.getName(), menuPrincipal.getComponent().getClassName());
        // REMISION and 40 are what registering DISPOSITIVO-02 stores, the same values RegistroTest
        // checks, so the ticket settings are wholly those of the new registration.
        assertEquals("REMISION", new ConfTicketDB(sesion).getTitulo());
        assertEquals(40, new ConfTicketDB(sesion).getMaxlong());
        // Synchronising from a main screen built on that intent refills the catalogues; each table
        // name is the failure message, and any duplicated or missing row breaks equality with the
        // snapshot.
        AppPrueba.sincroniza(Robolectric.buildActivity(Inicio.class, menuPrincipal).setup().get());
        for (String tabla : catalogos) {
            assertEquals(tabla, servidos.get(tabla), filas("select * from " + tabla));
        }
    }

    @Test
    public void cambiaElDominioConLicenciaActivada() {
        Inicio inicio = (Inicio) AppPrueba.registrado("DISPOSITIVO-01");
        // A device registered after its licence was activated, whose company server has since moved.
        VentasDataSource.updateLicencia("ACTIVADO");
        new VentasDataSource(inicio).updateDominio("http://127.0.0.1:9/TecNeg/api");
        AppPrueba.seccion(inicio, "Inicio");
        assertFalse(menu(inicio).findItem(R.id.iniciar_con_licencia).isVisible());
        elige(inicio, R.id.action_configura_direccion);
        DialogFragment dialogo = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("Cambio de dominio");
        EditText dominio = dialogo.getView().findViewById(R.id.editTextNuevoDominio);
        // The field is prefilled with the stored domain stripped of its /TecNeg/api path.
        assertEquals("http://127.0.0.1:9", dominio.getText().toString());

        // An empty value is refused with a toast and the dialog stays open, so the same views are
        // reused for the second try.
        dominio.setText("");
        dialogo.getView().findViewById(R.id.buttonCambioDominio).performClick();
        assertEquals("El campo no puede estar vacío", ShadowToast.getTextOfLatestToast());
        dominio.setText(AppPrueba.URL_DEMO);
        dialogo.getView().findViewById(R.id.buttonCambioDominio).performClick();
        AppPrueba.espera();
        assertEquals("Se cambio el dominio de la empresa", ShadowToast.getTextOfLatestToast());
        // The entered base is stored with the /TecNeg/api path appended, and the dialog closes
        // once pending work has run.
        assertEquals(AppPrueba.URL_DEMO + "/TecNeg/api", VentasDataSource.getURL());
        assertNull(inicio.getFragmentManager().findFragmentByTag("Cambio de dominio"));

        // The next download from the same screen reaches the new domain (its three pages of keys).
        elige(inicio, R.id.action_sicro_claves_alternas);
        assertEquals(3, new VentasDataSource(inicio).getIndiceClavesAlternas());
    }

    @Test
    public void muestraLaVersion() {
        Inicio inicio = (Inicio) AppPrueba.registrado("DISPOSITIVO-01");
        elige(inicio, R.id.nav_about);
        DialogFragment dialogo = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("Acerca de");
        // The version and the link are read from the about dialog's views; the link text is a
        // Spanned whose first URLSpan holds the target.
        assertEquals("Versión: 2.5.3", AppPrueba.texto(dialogo.getView(), R.id.textViewVersion));
        TextView enlace = dialogo.getView().findViewById(R.id.linkTecNeg);
        assertEquals("Ejemplo Soft", enlace.getText().toString());
        URLSpan[] url = ((Spanned) enlace.getText()).getSpans(0, enlace.length(), URLSpan.class);
        assertEquals("http://ejemplosoft.example/inicio", url[0].getURL());
        // OK dismisses the fragment, which is gone once the pending work has run.
        dialogo.getView().findViewById(R.id.buttonOk).performClick();
        AppPrueba.espera();
        assertNull(inicio.getFragmentManager().findFragmentByTag("Acerca de"));
    }

    @Test
    public void exportaLosDocumentosDeUnPeriodo() throws Exception {
        Inicio inicio = sincronizadoEnInicio();
        // A saved order of a day whose date holds "20" beyond the century.
        guardaDocumento(inicio, 101, "2020/12/20", "PED00001", 10, 3, 15.0, 10.0);
        elige(inicio, R.id.export_pedidos);
        ExportPedidosActivity exporta = AppPrueba.abre(inicio, ExportPedidosActivity.class);

        // Exporting with nothing chosen raises all three validation toasts at once, so each is
        // looked for among every toast shown, not only the last.
        exporta.findViewById(R.id.btn_export_pedidos).performClick();
        assertTrue(ShadowToast.showedToast("Error. Debes escoger pedidos a exportar."));
        assertTrue(ShadowToast.showedToast("Error. Debes seleccionar una fecha final."));
        assertTrue(ShadowToast.showedToast("Error. Debes seleccionar una fecha de inicio."));

        // DatePickerDialog months count from zero, so month 11 shows as 12 in the label.
        eligeFecha(exporta, R.id.IB_export_fecha_inicio, 2020, 11, 1);
        eligeFecha(exporta, R.id.IB_export_fecha_final, 2020, 11, 31);
        assertEquals("2020/12/01", AppPrueba.texto(exporta, R.id.tv_fecha_inicio));
        assertEquals("2020/12/31", AppPrueba.texto(exporta, R.id.tv_fecha_final));
        ((CheckBox) exporta.findViewById(R.id.checkbox_no_sincronizados)).setChecked(true);
        exporta.findViewById(R.id.btn_export_pedidos).performClick();
        assertEquals("La exportación fue generada con éxito", ShadowToast.getTextOfLatestToast());

        // The export writes one file per folio under TECNEG_EXPORTACIONES on external storage: a
        // header line, then one line for the single article.
        List<String> lineas = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "TECNEG_EXPORTACIONES/PED00001.txt").toPath());
        assertEquals(2, lineas.size());
        // The header is fixed width, holding the client id, the folio, a six-digit date and the
        // client name, each left-aligned and padded with spaces.
        assertEquals(String.format("%-20s%-8s%-5s%-401s", "101", "PED00001", "201220", "Tienda La Esquina"), lineas.get(0));
        assertEquals(String.format("%-20s", "7501000000010"), lineas.get(1).substring(0, 20));
        // After the 20-character article code, the figures are split on runs of spaces and
        // compared as numbers, so padding and decimal format do not matter: 3 units, 10 percent,
        // and 40.5, which is 3 × 15.0 less 10 percent.
        String[] cifras = lineas.get(1).substring(20).trim().split(" +");
        assertEquals(List.of(3.0, 10.0, 40.5), List.of(Double.valueOf(cifras[0]), Double.valueOf(cifras[1]), Double.valueOf(cifras[2])));

        // A second export of the same period is refused because the file already exists.
        exporta.findViewById(R.id.btn_export_pedidos).performClick();
        assertEquals("Ya existe la exportación en tu carpeta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportaLosClientesNuevos() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Clientes");
        // The floating button of the Clientes section opens the new-client form.
        inicio.findViewById(R.id.nuevoFloatCliente).performClick();
        ClienteNuevo nuevo = AppPrueba.abre(inicio, ClienteNuevo.class);
        AppPrueba.espera();
        AppPrueba.llenaCliente(nuevo, "Tortilleria La Guera", "TLG060606KL6", "N1");
        nuevo.findViewById(R.id.botonGuardarCliente).performClick();
        assertEquals("Cliente guardado", ShadowToast.getTextOfLatestToast());
        // A client created on the device is stored with STATUS 'AN'; its city id is read back here
        // so the export can be checked without knowing it beforehand.
        String ciudad = filas("select d.ID_CIUDAD from TECNEG_CLIENTES c join TECNEG_DIRS_CLIENTES d on d._id = c.DIRECCION_ID where c.STATUS = 'AN'").get(0);

        AppPrueba.seccion(inicio, "Inicio");
        elige(inicio, R.id.export_clientes);
        assertEquals("Se terminó de exportar los Clientes nuevos", ShadowToast.getTextOfLatestToast());
        // Exactly one file is written to TecNegRuta_Exportacion, named with the date and time of
        // the export.
        File[] archivos = new File(Environment.getExternalStorageDirectory(), "TecNegRuta_Exportacion").listFiles();
        assertEquals(1, archivos.length);
        assertTrue(archivos[0].getName().matches("Clientes_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        List<String> lineas = Files.readAllLines(archivos[0].toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lineas.size());
        // The header line and the value line are split on semicolons and zipped into a map by
        // column name, so the checks do not depend on column order.
        String[] cabecera = lineas.get(0).split(";"), valores = lineas.get(1).split(";");
        Map<String, String> cliente = new LinkedHashMap<>();
        for (int i = 0; i < cabecera.length; i++) cliente.put(cabecera[i], valores[i]);
        assertEquals("N1PED", cliente.get("clave_cliente"));
        assertEquals("Tortilleria La Guera", cliente.get("nombre"));
        assertEquals("San Angel", cliente.get("colonia"));
        assertEquals(ciudad, cliente.get("ciudad_id"));
        assertEquals("01000", cliente.get("co_postal"));
    }

    // ---- what a user does on the screen ------------------------------------------------------

    /** Registered and synchronised; back from "Sincronización" to the main screen. */
    private static Inicio sincronizadoEnInicio() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // Backing out of the Sincronización section lands on the main screen, where the items
        // these tests tap are offered.
        inicio.onBackPressed();
        AppPrueba.espera();
        return inicio;
    }

    /** The options menu as the activity builds and prepares it before showing it. */
    private static Menu menu(Inicio inicio) {
        MenuBuilder menu = new MenuBuilder(inicio);
        inicio.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // onPreparePanel runs after the items are inflated, so the visibility decided there is
        // what the tests see.
        inicio.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Taps a visible item of the options menu and waits for what it starts. */
    private static void elige(Inicio inicio, int id) {
        MenuItem item = menu(inicio).findItem(id);
        // A hidden item fails the test with its title, instead of running an action the user could
        // not reach.
        assertTrue(item.getTitle() + " no está visible", item.isVisible());
        inicio.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AppPrueba.espera();
    }

    /**
     * Opens the date dialog of the given button and accepts a date; the dialog is taken as the
     * latest one shown, so the click must open one before it is read, and the month is zero-based.
     */
    private static void eligeFecha(ExportPedidosActivity exporta, int boton, int anio, int mes, int dia) {
        exporta.findViewById(boton).performClick();
        AppPrueba.espera();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        selector.updateDate(anio, mes, dia);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
    }

    /** A saved (state A) document of one article line, in an effective visit of the given date. */
    private static void guardaDocumento(Inicio inicio, int cliente, String fecha, String folio, int articulo,
                                        double unidades, double precio, double descuento) {
        Visita visita = new Visita();
        visita.setCliente(cliente);
        visita.setFecha(fecha);
        visita.setHora("10:00:00");
        // The visit is effective and carries the date that the export period filters on.
        visita.setEfectiva("S");
        // The visit's row id links the order, and the order's id then links its article line.
        int idVisita = (int) new VisitasBD(inicio).insertDatosVisita(visita);
        PedidosBD pedidos = new PedidosBD(inicio);
        long idPedido = pedidos.insertDatosPedido(idVisita, folio, "", "A", "10:05:00");
        pedidos.setTipo("P", idPedido);
        DetallePedido linea = new DetallePedido();
        linea.setPedido((int) idPedido);
        linea.setArticulo(articulo);
        linea.setUnidades(unidades);
        linea.setPrecioUnitario(precio);
        // The price is set both with and without tax to the same value.
        linea.setPrecioUnitarioSI(precio);
        linea.setPorcentajeDescuento(descuento);
        new PedidosDetalleBD(inicio).insertDatosPedidoDetalle(linea);
    }
}
