/*
 * Exercises the customer section of Inicio and the screens it starts, checking views, toasts,
 * database rows read with fila and what Servidor received. Most tests sync a device, open the
 * "Clientes" drawer section and reach a feature through the long-press dialog or the add button.
 * Robolectric only records started activities, so abre and Robolectric.buildActivity bring up each
 * next screen from the recorded intent. Location tests set the device's providers with soloGps,
 * and agregaUbicacion holds AsyncTask work back until a GPS position has been delivered. The
 * nombres helper keeps only the four synced customers and those named Tortilleria, so customers
 * added elsewhere don't upset list checks.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.abre;
import static com.quanevex.tecneg.AppPrueba.escribe;
import static com.quanevex.tecneg.AppPrueba.fila;
import static com.quanevex.tecneg.AppPrueba.llenaCliente;
import static com.quanevex.tecneg.AppPrueba.opciones;
import static com.quanevex.tecneg.AppPrueba.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanevex.tecneg.Localizacion.UbicacionCliente;
import com.quanevex.tecneg.ventasruta.Clientes.ClienteNuevo.ClienteNuevo;
import com.quanevex.tecneg.ventasruta.Clientes.InformacionCliente.InformacionCliente;
import com.quanevex.tecneg.ventasruta.Clientes.NuevaUbicacion.AgregarUbicacionCliente;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import servidor.Servidor;

/** Customers: list, search and filters, information, new customer, locations and their map (jobs 24-28). */
@RunWith(CorredorApp.class)
public class ClientesTest {

    /** Colonia, CP and city of the form; the city spinners start on Benito Juarez (101), the first by name
     *  of the first state by name. */
    private static final String DIRECCION_NUEVA = "San Angel/01000/101";

    /**
     * The four synced customers in the order the unfiltered list shows them, which is by name.
     */
    private static final List<String> TODOS =
            List.of("Abarrotes Don Pepe", "Cocina Economica Lupita", "Miscelanea El Cierre", "Tienda La Esquina");

    @Test
    public void listaBuscaYFiltraClientes() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Clientes");
        ListView lista = inicio.findViewById(R.id.listaClientes);
        // The count is read from TECNEG_CLIENTES at run time; only the date's opening digits are
        // checked.
        assertTrue(texto(inicio, R.id.estado_clientes).startsWith(
                " Clientes: " + fila("select count(*) from TECNEG_CLIENTES") + "  Fecha:20"));
        assertEquals(TODOS, nombres(lista));
        // The row is located by name, not position, then its key and RFC lines are read from a
        // freshly built view.
        View fila = lista.getAdapter().getView(AppPrueba.posicion(lista, R.id.textViewNombreClienteLista, "Abarrotes Don Pepe"), null, lista);
        assertEquals("Clave: C102", texto(fila, R.id.textViewClaveClienteLista));
        assertEquals("RFC: ADP020202CD2", texto(fila, R.id.textViewRfcClienteLista));

        Menu menu = AppPrueba.menuDeBarra(inicio);
        SearchView busqueda = (SearchView) menu.findItem(R.id.action_busca_cliente).getActionView();
        // Search ignores case ("pepe") and also matches keys: "c103" yields only Cocina Economica
        // Lupita.
        busqueda.setQuery("pepe", false);
        assertEquals(List.of("Abarrotes Don Pepe"), nombres(lista));
        busqueda.setQuery("c103", false);
        assertEquals(List.of("Cocina Economica Lupita"), nombres(lista));
        // The query is cleared so the filter results below are not narrowed by it.
        busqueda.setQuery("", false);

        // Filter options go by position: 1 and 2 each keep two customers and split the four
        // between them, 3 keeps one, and 0 brings all four back.
        filtra(menu, 1);
        assertEquals(List.of("Cocina Economica Lupita", "Miscelanea El Cierre"), nombres(lista));
        filtra(menu, 2);
        assertEquals(List.of("Abarrotes Don Pepe", "Tienda La Esquina"), nombres(lista));
        // Search and filter combine: with filter 2 active, "tienda" leaves one of its two
        // customers.
        busqueda.setQuery("tienda", false);
        assertEquals(List.of("Tienda La Esquina"), nombres(lista));
        busqueda.setQuery("", false);
        filtra(menu, 3);
        assertEquals(List.of("Tienda La Esquina"), nombres(lista));
        filtra(menu, 0);
        assertEquals(TODOS, nombres(lista));
    }

    @Test
    public void muestraLaInformacionYLosSaldosDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Clientes");
        AlertDialog dialogo = AppPrueba.mantenPulsadoCliente(inicio, "Tienda La Esquina");
        assertEquals("Tienda La Esquina", shadowOf(dialogo).getTitle().toString());
        assertEquals(List.of("Información del cliente", "Visitas relizadas", "Iniciar nueva visita", "Agregar ubicación",
                "Ver ubicaciones"), opciones(dialogo));
        // Item 0, "Información del cliente", opens InformacionCliente, which abre brings up.
        shadowOf(dialogo).clickOnItem(0);
        Activity info = abre(inicio, InformacionCliente.class);

        int[] campos = {R.id.infID, R.id.infClave, R.id.infNombre, R.id.infRFC, R.id.infLIMITE, R.id.infZONA, R.id.infTIPO,
                R.id.infCALLE, R.id.infNUMEXT, R.id.infCOLONIA, R.id.infCIUDAD, R.id.infESTADO, R.id.infPAIS, R.id.infESTATUS, R.id.infCP};
        String[] valores = {"101", "C101", "Tienda La Esquina", "TES010101AB1", "5000.0", "Centro", "Abarrotes",
                "Av. Insurgentes", "100", "Del Carmen", "Coyoacan", "Ciudad de Mexico", "Mexico", "A", "04100"};
        // campos and valores are parallel arrays: the field at each index must show the value at
        // the same index.
        for (int i = 0; i < campos.length; i++) {
            assertEquals(valores[i], texto(info, campos[i]));
        }
        ListView saldos = info.findViewById(R.id.listaSaldosPendientes);
        assertEquals(2, saldos.getAdapter().getCount());
        View primero = saldos.getAdapter().getView(0, null, saldos);
        assertEquals("Factura\nF-1001", texto(primero, R.id.textViewConceptoC));
        // Each balance row shows two amounts on two lines; for F-1001 they are 1160.0 and 1000.0.
        assertEquals("$1160.0\n$1000.0", texto(primero, R.id.textViewSaldoC));
        View segundo = saldos.getAdapter().getView(1, null, saldos);
        assertEquals("Nota preimpresa\nN-2002", texto(segundo, R.id.textViewConceptoC));
        assertEquals("$580.0\n$580.0", texto(segundo, R.id.textViewSaldoC));
        // The total is 1000.0 + 580.0 = 1580.0, the sum of each row's lower amount, not 1160.0 +
        // 580.0 = 1740.0.
        assertEquals("Saldo Total  $ 1580.0", texto(info, R.id.tvTotalSal));
    }

    @Test
    public void elClienteNuevoSeGuardaYSeEnviaConLosDatosDeRuta() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Clientes");
        inicio.findViewById(R.id.nuevoFloatCliente).performClick();
        Intent alta = shadowOf(inicio).getNextStartedActivity();
        // The recorded intent is started by hand and kept as alta, both to return the result to
        // Inicio and to open a second form later.
        ClienteNuevo nuevo = Robolectric.buildActivity(ClienteNuevo.class, alta).setup().get();
        AppPrueba.espera();
        // The name holds double quotes; below it is looked up as Tortilleria 'La Guera', so the
        // stored name has single quotes in their place.
        llenaCliente(nuevo, "Tortilleria \"La Guera\"", "TLG060606KL6", "N1");
        ((Spinner) nuevo.findViewById(R.id.zonasSpinner)).setSelection(1);
        ((Spinner) nuevo.findViewById(R.id.tiposSpinner)).setSelection(2);
        AppPrueba.espera();
        nuevo.findViewById(R.id.botonGuardarCliente).performClick();
        assertEquals("Cliente guardado", ShadowToast.getTextOfLatestToast());
        // A successful save clears the form, so the name field is empty.
        assertEquals("", texto(nuevo, R.id.nombreCliente));
        String local = fila("select _id from TECNEG_CLIENTES where NOMBRE = ?", "Tortilleria 'La Guera'");
        // Before sync the row has key N1PED for the N1 typed, status AN, zone 2 and type 3 from
        // spinner positions 1 and 2, and the default address in DIRECCION_NUEVA.
        assertEquals("N1PED|AN|2|3|Av. Revolucion|12|" + DIRECCION_NUEVA, fila(
                "select c.CLAVE, c.STATUS, c.ZONA_ID, c.TIPO_ID, d.CALLE, d.N_EXTERIOR, d.COLONIA || '/' || d.CP || '/' || d.ID_CIUDAD"
                        + " from TECNEG_CLIENTES c join TECNEG_DIRS_CLIENTES d on d._id = c.DIRECCION_ID where c.NOMBRE = ?",
                "Tortilleria 'La Guera'"));

        nuevo.onBackPressed();
        // Inicio receives the result the form set on back press, and its list then includes the
        // new customer.
        shadowOf(inicio).receiveResult(alta, shadowOf(nuevo).getResultCode(), shadowOf(nuevo).getResultIntent());
        assertTrue(nombres(inicio.findViewById(R.id.listaClientes)).contains("Tortilleria 'La Guera'"));

        AppPrueba.seccion(inicio, "Sincronización");
        inicio.findViewById(R.id.botonSincronizarP).performClick();
        AppPrueba.espera();
        // Sync must send exactly one new customer; line breaks are removed before each field is
        // sought, so JSON split over lines still matches.
        List<String> enviados = Servidor.recibidos("clientes_nuevos");
        assertEquals(1, enviados.size());
        // The local _id read earlier must be sent as cliente_id, along with key, name, zone and
        // type ids, street and postal code.
        for (String campo : new String[]{"\"cliente_id\":\"" + local + "\"", "\"clave_cliente\":\"N1PED\"", "\"nombre\":\"Tortilleria 'La Guera'\"",
                "\"zona_cliente\":\"2\"", "\"tipo_cliente\":\"3\"", "\"calle\":\"Av. Revolucion\"", "\"co_postal\":\"01000\""}) {
            assertTrue(campo, enviados.get(0).replace("\n", "").contains(campo));
        }
        // The stand-in numbers new customers from 10001 and their addresses from 20001.
        assertEquals("1|A|1|Av. Revolucion", fila(
                "select c._id > 10000, c.STATUS, c.DIRECCION_ID > 20000, d.CALLE from TECNEG_CLIENTES c"
                        + " join TECNEG_DIRS_CLIENTES d on d._id = c.DIRECCION_ID where c.NOMBRE = ?", "Tortilleria 'La Guera'"));

        // A country without states keeps no city from the country chosen before it.
        AppPrueba.ejecuta("insert into TECNEG_PAISES values (2, 'Guatemala', 'N')");
        // A second form opens from the same intent after Guatemala is added as country 2.
        ClienteNuevo otro = Robolectric.buildActivity(ClienteNuevo.class, alta).setup().get();
        AppPrueba.espera();
        llenaCliente(otro, "Cremeria Sol", "CSO070707MN7", "N2");
        ((Spinner) otro.findViewById(R.id.paisSpinner)).setSelection(1);
        AppPrueba.espera();
        otro.findViewById(R.id.botonGuardarCliente).performClick();
        assertEquals("0", fila("select d.ID_CIUDAD from TECNEG_CLIENTES c join TECNEG_DIRS_CLIENTES d on d._id = c.DIRECCION_ID"
                + " where c.NOMBRE = ?", "Cremeria Sol"));
    }

    @Test
    public void elClienteNuevoPideSincronizacionYDatosCompletos() {
        // With registration but no sync, the add button only shows a toast and starts no screen.
        Inicio inicio = (Inicio) AppPrueba.registrado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Clientes");
        inicio.findViewById(R.id.nuevoFloatCliente).performClick();
        assertEquals("Realice primero la Sincronización Inicial", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inicio).getNextStartedActivity());

        AppPrueba.seccion(inicio, "Sincronización");
        inicio.findViewById(R.id.botonSincronizarP).performClick();
        AppPrueba.espera();
        AppPrueba.seccion(inicio, "Clientes");
        inicio.findViewById(R.id.nuevoFloatCliente).performClick();
        ClienteNuevo nuevo = abre(inicio, ClienteNuevo.class);
        AppPrueba.espera();
        // 101 characters is one past the 100 allowed for name, street and colony; every other
        // overlong value in the table also exceeds its limit by exactly one.
        String largo = "x".repeat(101);
        Object[][] casos = {
                {R.id.nombreCliente, "", "No ha rellenado el campo nombre"},
                {R.id.nombreCliente, largo, "El campo nombre exede los 100 caracteres"},
                {R.id.rfcCliente, "", "No ha rellenado el campo rfc"},
                {R.id.rfcCliente, "X".repeat(19), "El campo rfc exede los 18 caracteres"},
                {R.id.calleCliente, "", "No ha rellenado el campo calle"},
                {R.id.calleCliente, largo, "El campo calle exede los 100 caracteres"},
                {R.id.numCliente_ext, "", "Debe escribir al menos el número exterior"},
                {R.id.numCliente_ext, "12345678901", "El número exterior exede los 10 caracteres"},
                {R.id.numCliente_int, "12345678901", "El número interior exede los 10 caracteres"},
                {R.id.coloniaCliente, "", "No ha rellenado el campo colonia"},
                {R.id.coloniaCliente, largo, "El campo colonia exede los 100 caracteres"},
                {R.id.cpCliente, "", "No ha rellenado el campo código postal"},
                {R.id.cpCliente, "12345678901", "El campo código postal exede los 10 caracteres"},
                {R.id.claveCliente, "", "No ha rellenado el campo clave cliente"},
                {R.id.claveCliente, "K".repeat(18), "El campo clave cliente exede los 17 caracteres"},
                {R.id.nombreCliente, "Tienda La Esquina", "Clave o nombre de cliente duplicado"},
        };
        // Each case refills a valid form with llenaCliente and breaks one field, so the toast
        // names that field's rule; the last case reuses an existing name.
        for (Object[] caso : casos) {
            llenaCliente(nuevo, "Cremeria Sol", "CSO070707MN7", "N2");
            escribe(nuevo, (Integer) caso[0], (String) caso[1]);
            nuevo.findViewById(R.id.botonGuardarCliente).performClick();
            assertEquals((String) caso[2], ShadowToast.getTextOfLatestToast());
        }
        // No case saved a customer: new unsynced ones have status AN, and none exist.
        assertEquals("0", fila("select count(*) from TECNEG_CLIENTES where STATUS = ?", "AN"));
    }

    @Test
    public void agregaUnaUbicacionDelClienteConElGps() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // GPS on and network location off, as soloGps sets them.
        soloGps(true);
        AgregarUbicacionCliente agrega = agregaUbicacion(inicio, "Bodega", 19.3467, -99.1617);
        // The label shows the customer's name; the save toast and the finishing screen show the
        // position was stored.
        assertEquals("Tienda La Esquina", texto(agrega, R.id.etiquetaUbicacionCliente));
        assertEquals("Exito al guardar la ubicación", ShadowToast.getTextOfLatestToast());
        assertTrue(agrega.isFinishing());
        // One row, for customer 101, with the given coordinates and label.
        assertEquals("101|19.3467|-99.1617|Bodega", fila("select ID_CLIENTE, LATITUD, LONGITUD, ETIQUETA from TECNEG_UBICACIONES_CLIENTES"));
    }

    @Test
    public void laUbicacionPideNombreYUnProveedorEncendido() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // With both providers off, opening the screen starts the location settings screen at once.
        soloGps(false);
        AgregarUbicacionCliente agrega = desdeElMenu(inicio, "Tienda La Esquina", "Agregar ubicación", AgregarUbicacionCliente.class);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(agrega).getNextStartedActivity().getAction());
        // Save is tried twice: first with no label, then with a label but no provider, which opens
        // the settings again; the screen stays open and stores nothing.
        agrega.findViewById(R.id.botonGuardarUbicacion).performClick();
        assertEquals("Rellene el nombre de la ubicación", ShadowToast.getTextOfLatestToast());
        escribe(agrega, R.id.etiquetaUbicacionNueva, "Bodega");
        agrega.findViewById(R.id.botonGuardarUbicacion).performClick();
        assertEquals("No se puede obtener ubicación encienda el GPS o la Red ", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(agrega).getNextStartedActivity().getAction());
        assertFalse(agrega.isFinishing());
        assertEquals("0", fila("select count(*) from TECNEG_UBICACIONES_CLIENTES"));
    }

    @Test
    public void elMapaMuestraLasUbicacionesDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        soloGps(true);
        agregaUbicacion(inicio, "Bodega", 19.3467, -99.1617);
        agregaUbicacion(inicio, "Mostrador", 19.35, -99.16);

        // Two locations are stored first; the map view holds a status line plus one text per
        // location, and one icon per location.
        Activity mapa = desdeElMenu(inicio, "Tienda La Esquina", "Ver ubicaciones", UbicacionCliente.class);
        List<String> textos = new ArrayList<>();
        List<View> iconos = new ArrayList<>();
        recorre(mapa.findViewById(R.id.map), textos, iconos);
        // The status centre 19.35, -99.16 equals the second location added; each marker text is
        // its label above its coordinates.
        assertEquals(List.of("Centro: 19.35, -99.16   Zoom: 17.0   Mi ubicación: activa",
                "Bodega\n19.3467, -99.1617", "Mostrador\n19.35, -99.16"), textos);
        assertEquals(2, iconos.size());

        int avisos = ShadowToast.shownToastCount();
        // A customer with no locations gets exactly one toast, and its map holds only the status
        // line.
        Activity vacio = desdeElMenu(inicio, "Abarrotes Don Pepe", "Ver ubicaciones", UbicacionCliente.class);
        assertEquals("Este cliente no tiene ubicaciones registradas", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount() - avisos);
        textos.clear();
        recorre(vacio.findViewById(R.id.map), textos, new ArrayList<>());
        assertEquals(1, textos.size());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Drawer "Clientes", long press on the customer, the option of the menu; the screen it opened. */
    private static <T extends Activity> T desdeElMenu(Inicio inicio, String cliente, String opcion, Class<T> pantalla) {
        AppPrueba.seccion(inicio, "Clientes");
        AlertDialog dialogo = AppPrueba.mantenPulsadoCliente(inicio, cliente);
        // The option is found by its text, so the helper doesn't depend on the menu's order.
        shadowOf(dialogo).clickOnItem(opciones(dialogo).indexOf(opcion));
        return abre(inicio, pantalla);
    }

    /** The device's location settings: GPS on or off, network location off. */
    private static void soloGps(boolean encendido) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Network location is always turned off, so only the GPS flag decides whether a provider
        // is on.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, encendido);
    }

    /** Opens the screen for customer 101 from its menu, types the label, taps save and lets the GPS give its fix
     *  before the waiting background task is scheduled. */
    private static AgregarUbicacionCliente agregaUbicacion(Inicio inicio, String etiqueta, double latitud, double longitud) {
        AgregarUbicacionCliente agrega = desdeElMenu(inicio, "Tienda La Esquina", "Agregar ubicación", AgregarUbicacionCliente.class);
        // AsyncTask work is collected in enEspera instead of running, so the task waiting for a
        // position cannot start before one is set.
        List<Runnable> enEspera = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(enEspera::add);
        try {
            escribe(agrega, R.id.etiquetaUbicacionNueva, etiqueta);
            agrega.findViewById(R.id.botonGuardarUbicacion).performClick();
            assertEquals("Obteniendo ubicación espere un momento", ShadowToast.getTextOfLatestToast());
            // The position goes in and espera is called before the queued tasks run; espera after
            // them lets what they posted back take effect.
            AppPrueba.ubicacion(latitud, longitud);
            AppPrueba.espera();
            enEspera.forEach(Runnable::run);
            AppPrueba.espera();
        } finally {
            // Sits in finally so it is called even when an assertion above fails.
            AppPrueba.tareasDirectas();
        }
        return agrega;
    }

    /**
     * Depth first, children in index order, so texts and icons are collected in layout order;
     * other leaf views are ignored.
     */
    private static void recorre(View vista, List<String> textos, List<View> iconos) {
        if (vista instanceof TextView) {
            textos.add(((TextView) vista).getText().toString());
        } else if (vista instanceof ImageView) {
            iconos.add(vista);
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                recorre(((ViewGroup) vista).getChildAt(i), textos, iconos);
            }
        }
    }

    private static void filtra(Menu menu, int opcion) {
        // The filter is reached through the bar's menu item, and its dialog is then the latest one
        // shown.
        menu.performIdentifierAction(R.id.filtro_cliente, 0);
        AlertDialog filtro = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Filtrar clientes:", shadowOf(filtro).getTitle().toString());
        shadowOf(filtro).clickOnItem(opcion);
    }

    /** The names the list shows, in its order, leaving out customers added to the data file later. */
    private static List<String> nombres(ListView lista) {
        List<String> nombres = new ArrayList<>();
        ListAdapter adaptador = lista.getAdapter();
        for (int i = 0; i < adaptador.getCount(); i++) {
            String nombre = texto(adaptador.getView(i, null, lista), R.id.textViewNombreClienteLista);
            // Tortilleria names are kept because the new-customer test adds one.
            if (TODOS.contains(nombre) || nombre.startsWith("Tortilleria")) {
                nombres.add(nombre);
            }
        }
        return nombres;
    }
}
