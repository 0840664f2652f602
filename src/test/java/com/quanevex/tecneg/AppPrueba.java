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
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.bd.ManejadorBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaPedidoBase;
import com.quanevex.tecneg.ventasruta.Visitas.Cobranza.Cobranza;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** What the tests do as a user would: start the app, register the device, wait for its tasks. */
public final class AppPrueba {

    public static final String URL_DEMO = "http://demo-server.example:83";

    private AppPrueba() {
    }

    /** AsyncTasks run on the calling thread; their onPostExecute then waits for the main looper. */
    public static void tareasDirectas() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is queued on the main looper, AsyncTask results included. */
    public static void espera() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device code the app reads: the Wi-Fi MAC address. */
    public static void codigoEquipo(String codigo) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(codigo);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Starts the content providers the manifest declares (Picasso's among them), as Android does
     *  when the app's process starts; Robolectric leaves that to the test. */
    public static void proveedoresDelManifiesto() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] declarados = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : declarados == null ? new ProviderInfo[0] : declarados) {
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app's process and its launcher screen with the given device code. */
    public static ActivityController<InicioSesion> inicia(String codigo) {
        proveedoresDelManifiesto();
        tareasDirectas();
        codigoEquipo(codigo);
        return Robolectric.buildActivity(InicioSesion.class).setup();
    }

    /** Types the URL and presses "Guardar"; returns the activity the app started next, or null. */
    public static Intent registra(InicioSesion inicio, String url) {
        ((EditText) inicio.findViewById(R.id.textoIP)).setText(url);
        inicio.findViewById(R.id.botonGuardar).performClick();
        espera();
        return shadowOf(inicio).getNextStartedActivity();
    }

    /** Registers the device against the backend stand-in and opens the activity the app goes to. */
    public static Activity registrado(String codigo) {
        Intent siguiente = registra(inicia(codigo).get(), URL_DEMO);
        try {
            Class<? extends Activity> clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
            Activity actividad = Robolectric.buildActivity(clase, siguiente).setup().get();
            espera();
            return actividad;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a drawer section by its title, as a tap on the drawer item does. */
    public static void seccion(Inicio inicio, String titulo) {
        NavigationView menu = inicio.findViewById(R.id.nav_view);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(titulo)) {
                menu.getMenu().performIdentifierAction(item.getItemId(), 0);
                espera();
                return;
            }
        }
        throw new AssertionError("No hay sección " + titulo);
    }

    /** Registers the device and runs the first synchronisation from the drawer's "Sincronización". */
    public static Inicio sincronizado(String codigo) {
        return sincroniza((Inicio) registrado(codigo));
    }

    /** Runs the first synchronisation from the drawer's "Sincronización" of the main screen. */
    public static Inicio sincroniza(Inicio inicio) {
        seccion(inicio, "Sincronización");
        inicio.findViewById(R.id.botonSincronizarP).performClick();
        espera();
        if (!new VentasDataSource(inicio).getIndice().equals("TERMINADO")) {
            throw new AssertionError("La sincronización inicial se quedó en " + new VentasDataSource(inicio).getIndice());
        }
        return inicio;
    }

    // ---- the screen: waiting, reading, typing, choosing ------------------------------------------

    /** Lets the screen run its posted work and lay itself out (a spinner takes its choice then). */
    public static void pinta() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text of a TextView of the activity. */
    public static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** The text of a TextView under that view. */
    public static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Types into a field as the user does: the field takes the focus first (some screens read it). */
    public static void escribe(Activity actividad, int id, String texto) {
        View campo = actividad.findViewById(id);
        campo.requestFocus();
        shadowOf(actividad).setCurrentFocus(campo);
        ((EditText) campo).setText(texto);
    }

    /** Selects the spinner row whose cursor column holds the value (a text, or a Double), as a tap in its drop-down does. */
    public static void elige(Spinner spinner, String columna, Object valor) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Cursor c = (Cursor) spinner.getItemAtPosition(i);
            c.moveToPosition(i);
            Object celda = valor instanceof Double ? (Object) c.getDouble(c.getColumnIndexOrThrow(columna))
                    : c.getString(c.getColumnIndexOrThrow(columna));
            if (valor.equals(celda)) {
                spinner.setSelection(i, false);
                pinta();
                return;
            }
        }
        throw new AssertionError("No hay " + valor);
    }

    /** The date button, then that day ("yyyy/MM/dd") in the date picker and its OK button. */
    public static void eligeFecha(Activity actividad, int boton, String fecha) {
        actividad.findViewById(boton).performClick();
        actividad.getFragmentManager().executePendingTransactions();
        DatePickerDialog selector = (DatePickerDialog) ((DialogFragment) actividad.getFragmentManager()
                .findFragmentByTag("seleccionFecha")).getDialog();
        String[] f = fecha.split("/");
        selector.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        selector.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        espera();
    }

    /** Taps the button of the question on screen that reads so. */
    public static void responde(String boton) {
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (pregunta.getButton(b).getText().toString().equals(boton)) {
                pregunta.getButton(b).performClick();
                espera();
                return;
            }
        }
        throw new AssertionError("No hay botón " + boton);
    }

    /** The items of a list dialog, in their order. */
    public static List<String> opciones(AlertDialog dialogo) {
        List<String> opciones = new ArrayList<>();
        ListAdapter adaptador = dialogo.getListView().getAdapter();
        for (int i = 0; i < adaptador.getCount(); i++) {
            opciones.add(String.valueOf(adaptador.getItem(i)));
        }
        return opciones;
    }

    /** The row of the list whose TextView idTexto shows that text. */
    public static int posicion(ListView lista, int idTexto, String texto) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (texto(lista.getAdapter().getView(i, null, lista), idTexto).equals(texto)) {
                return i;
            }
        }
        throw new AssertionError("No está en la lista: " + texto);
    }

    /** A long press on a row, as the list delivers it; returns the dialog it opens. */
    public static AlertDialog mantenPulsado(ListView lista, int posicion) {
        View fila = lista.getAdapter().getView(posicion, null, lista);
        lista.getOnItemLongClickListener().onItemLongClick(lista, fila, posicion, lista.getAdapter().getItemId(posicion));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A long press on the customer in the drawer's "Clientes" (open on screen); returns its menu. */
    public static AlertDialog mantenPulsadoCliente(Inicio inicio, String nombre) {
        ListView lista = inicio.findViewById(R.id.listaClientes);
        return mantenPulsado(lista, posicion(lista, R.id.textViewNombreClienteLista, nombre));
    }

    /** The action bar's menu as the section on screen filled it. */
    public static Menu menuDeBarra(Inicio inicio) {
        espera();
        Toolbar barra = inicio.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return barra.getMenu();
    }

    /** The next activity started (for a result or not) of that class, skipping others. */
    public static ShadowActivity.IntentForResult abierta(Activity desde, Class<?> clase) {
        ShadowActivity.IntentForResult siguiente;
        while ((siguiente = shadowOf(desde).getNextStartedActivityForResult()) != null) {
            if (siguiente.intent.getComponent() != null && siguiente.intent.getComponent().getClassName().equals(clase.getName())) {
                return siguiente;
            }
        }
        throw new AssertionError("No se abrió " + clase.getSimpleName());
    }

    /** Opens the activity the given one started last, which must be of that class. */
    public static <T extends Activity> T abre(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Taps the scan button; the scanner app answers with the text read in that format, or cancels when
     *  texto is null. Returns the intent that opened the scanner. */
    public static Intent escanea(Activity pantalla, int boton, String texto, String formato) {
        pantalla.findViewById(boton).performClick();
        Intent escaner = abierta(pantalla, CaptureActivity.class).intent;
        if (texto == null) {
            shadowOf(pantalla).receiveResult(escaner, Activity.RESULT_CANCELED, new Intent());
        } else {
            shadowOf(pantalla).receiveResult(escaner, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", texto).putExtra("SCAN_RESULT_FORMAT", formato));
        }
        espera();
        return escaner;
    }

    // ---- the phone's devices ------------------------------------------------------------------

    /** The phone's GPS gives a fix at that place, now. */
    public static void ubicacion(double latitud, double longitud) {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        fijo.setTime(System.currentTimeMillis());
        fijo.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(fijo);
    }

    /** Bluetooth on and one printer bonded to the phone, not chosen in the app yet. */
    public static BluetoothDevice emparejaImpresora(String mac, String nombre) {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = adaptador.getRemoteDevice(mac);
        shadowOf(impresora).setName(nombre);
        shadowOf(adaptador).setBondedDevices(Set.of(impresora));
        return impresora;
    }

    /** Pairs a printer and chooses it from the home screen's menu as the user does; returns what it receives. */
    public static Impresora eligeImpresora(Inicio inicio) throws IOException {
        BluetoothDevice impresora = emparejaImpresora("00:11:22:33:44:55", "Impresora ruta");
        seccion(inicio, "Inicio");
        shadowOf(inicio).clickMenuItem(R.id.action_configura_impresora);
        espera();
        DialogFragment dialogo = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("Dispositivos disponibles");
        ListView dispositivos = dialogo.getDialog().findViewById(R.id.listaDispositivos);
        assertEquals(1, dispositivos.getAdapter().getCount());
        dispositivos.performItemClick(dispositivos.getAdapter().getView(0, null, dispositivos), 0, 0);
        espera();
        assertEquals("Se guardo la impresora: Impresora ruta", ShadowToast.getTextOfLatestToast());
        return new Impresora(shadowOf(impresora.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).getOutputStreamSink());
    }

    /** Drains the printer's socket while the app writes (the pipe holds only 1 KB). */
    public static final class Impresora extends Thread {
        private final InputStream entrada;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Impresora(InputStream entrada) {
            this.entrada = entrada;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] b = new byte[256];
            try {
                for (int n; (n = entrada.read(b)) > 0; ) {
                    synchronized (bytes) {
                        bytes.write(b, 0, n);
                    }
                }
            } catch (IOException e) {
                // the test is over
            }
        }

        /** All the app wrote, once the reader has caught up (the app writes before its click returns); reading stops. */
        public String impreso() throws IOException, InterruptedException {
            while (entrada.available() > 0 || getState() == State.RUNNABLE) {
                Thread.sleep(20);
            }
            interrupt();
            synchronized (bytes) {
                return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
    }

    // ---- the app's database -------------------------------------------------------------------

    /** Runs a statement on the app's database (to age what the app wrote). */
    public static void ejecuta(String sql, Object... argumentos) {
        String ruta = RuntimeEnvironment.getApplication().getDatabasePath(ManejadorBD.DATABASE_NAME).getPath();
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READWRITE);
        bd.execSQL(sql, argumentos);
        bd.close();
    }

    /** The rows a query on the app's database gives, each with its columns joined by "|". */
    public static List<String> filas(String sql, String... argumentos) {
        String ruta = RuntimeEnvironment.getApplication().getDatabasePath(ManejadorBD.DATABASE_NAME).getPath();
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READONLY);
        List<String> filas = new ArrayList<>();
        try (Cursor c = bd.rawQuery(sql, argumentos)) {
            while (c.moveToNext()) {
                List<String> columnas = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    columnas.add(c.getString(i));
                }
                filas.add(String.join("|", columnas));
            }
        } finally {
            bd.close();
        }
        return filas;
    }

    /** The only row a query gives, its columns joined by "|". */
    public static String fila(String sql, String... argumentos) {
        List<String> filas = filas(sql, argumentos);
        assertEquals("Filas de: " + sql, 1, filas.size());
        return filas.get(0);
    }

    // ---- visits, documents and collections, as the user captures them -------------------------

    /** Drawer "Nueva Visita": the customer's key, search, "without location", start; returns the visit screen's intent. */
    public static Intent iniciaVisita(Inicio inicio, String clave) {
        seccion(inicio, "Nueva Visita");
        escribe(inicio, R.id.textoClaveClienteVIsitaF, clave);
        inicio.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        espera();
        ((CheckBox) inicio.findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        inicio.findViewById(R.id.botonIniciarVisitaF).performClick();
        espera();
        return abierta(inicio, CapturaDeVisita.class).intent;
    }

    /** The visit screen for that customer key, started from "Nueva Visita". */
    public static CapturaDeVisita visita(Inicio inicio, String clave) {
        return visita(iniciaVisita(inicio, clave));
    }

    /** The visit screen, opened with the intent the app started it with. */
    public static CapturaDeVisita visita(Intent intent) {
        return Robolectric.buildActivity(CapturaDeVisita.class, intent).setup().get();
    }

    /** Drawer "Clientes", long press on the customer, "Iniciar nueva visita", "without location", start;
     *  returns the visit screen's intent. */
    public static Intent visitaDesdeClientes(Inicio inicio, String nombre) {
        seccion(inicio, "Clientes");
        mantenPulsadoCliente(inicio, nombre);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        espera();
        ((CheckBox) inicio.findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        inicio.findViewById(R.id.botonIniciarVisitaF).performClick();
        return abierta(inicio, CapturaDeVisita.class).intent;
    }

    /** The document screen the visit has just started. */
    public static CapturaPedidoBase abreDocumento(CapturaDeVisita visita) {
        CapturaPedidoBase base = Robolectric.buildActivity(CapturaPedidoBase.class, abierta(visita, CapturaPedidoBase.class).intent)
                .setup().get();
        espera();
        return base;
    }

    /** "Agregar artículo", the article's key and its search. */
    public static void buscaArticulo(CapturaPedidoBase base, String clave) {
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        pinta();
        escribe(base, R.id.claveArticuloCaptura, clave);
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        pinta();
    }

    /** "Agregar artículo", the key, search, the quantity, "Guardar". */
    public static void agrega(CapturaPedidoBase base, String clave, String cantidad) {
        buscaArticulo(base, clave);
        escribe(base, R.id.cantidadArticulos, cantidad);
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        pinta();
    }

    /** "Agregar documento" with the first document type, one article line, "Solo guardar". */
    public static void capturaPedido(CapturaDeVisita visita, String clave, String cantidad) {
        visita.findViewById(R.id.botonAgregarUnPedido).performClick();
        CapturaPedidoBase base = abreDocumento(visita);
        agrega(base, clave, cantidad);
        base.findViewById(R.id.botonGuardarPedido).performClick();
        responde("Solo guardar");
        assertTrue(base.isFinishing());
    }

    /** The visit's "Cobranza" button and the collection screen it opens. */
    public static Cobranza abreCobranza(CapturaDeVisita visita) {
        visita.findViewById(R.id.imageButtonHacerCobranza).performClick();
        Cobranza cobranza = Robolectric.buildActivity(Cobranza.class, shadowOf(visita).getNextStartedActivity()).setup().get();
        espera();
        return cobranza;
    }

    /** "Cobranza": the amount spread over the balances, "Solo guardar". */
    public static void cobra(CapturaDeVisita visita, String importe) {
        Cobranza cobranza = abreCobranza(visita);
        escribe(cobranza, R.id.editTextImporteCobro, importe);
        cobranza.findViewById(R.id.botonLiquitarGeneral).performClick();
        cobranza.findViewById(R.id.imageButtonGuardarCobranza).performClick();
        responde("Solo guardar");
        assertTrue(cobranza.isFinishing());
    }

    /** The new-customer form filled with that name, RFC and key and a fixed address. */
    public static void llenaCliente(Activity alta, String nombre, String rfc, String clave) {
        escribe(alta, R.id.nombreCliente, nombre);
        escribe(alta, R.id.rfcCliente, rfc);
        escribe(alta, R.id.calleCliente, "Av. Revolucion");
        escribe(alta, R.id.numCliente_ext, "12");
        escribe(alta, R.id.numCliente_int, "");
        escribe(alta, R.id.coloniaCliente, "San Angel");
        escribe(alta, R.id.cpCliente, "01000");
        escribe(alta, R.id.claveCliente, clave);
    }
}
