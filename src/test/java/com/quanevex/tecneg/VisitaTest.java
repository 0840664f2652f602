package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanevex.tecneg.bd.ManejadorBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaPedidoBase;
import com.quanevex.tecneg.ventasruta.Visitas.busquedaClienteVisita.ClienteVisitaF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import servidor.Servidor;

/** Jobs 18 (choose the customer for a new visit), 19 (capture a visit) and 40 (customer QR). */
@RunWith(CorredorApp.class)
public class VisitaTest {

    @Test
    public void eligeAlClientePorSuClaveYAbreLaVisita() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        escribe(busqueda.getView(), R.id.textoClaveClienteVIsitaF, "C101");
        busqueda.getView().findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("Tienda La Esquina", texto(busqueda.getView(), R.id.resultadoBusquedaF));

        ((CheckBox) busqueda.getView().findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();

        ShadowActivity.IntentForResult abierta = abierta(inicio, CapturaDeVisita.class);
        assertEquals(1234, abierta.requestCode);
        assertEquals(101, abierta.intent.getIntExtra("idCliente", 0));
        assertEquals("TES010101AB1", abierta.intent.getStringExtra("rfc"));
        assertEquals(5000.0, abierta.intent.getDoubleExtra("limite", 0), 0.0);
        assertEquals(0.0, abierta.intent.getDoubleExtra("latitud", -1), 0.0);
        assertFalse(abierta.intent.getBooleanExtra("esDispositivoVentaRapida", true));

        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, abierta.intent).setup().get();
        assertEquals("Tienda La Esquina", texto(visita, R.id.nombreClienteVisita));
        assertEquals("5000.0", texto(visita, R.id.textLimiteCliente));
        assertTrue(texto(visita, R.id.textFechaHora), texto(visita, R.id.textFechaHora)
                .matches("Fecha: 20\\d\\d/[01]\\d/[0-3]\\d Hora: [0-2]\\d:[0-5]\\d:[0-5]\\d"));
    }

    @Test
    public void revisaLaClaveAntesDeIniciar() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        View vista = busqueda.getView();

        vista.findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals("No se ha seleccionado un cliente", ShadowToast.getTextOfLatestToast());
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("Debe escribir la clave del cliente", ShadowToast.getTextOfLatestToast());
        escribe(vista, R.id.textoClaveClienteVIsitaF, "C999");
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("No se encontró un cliente con esa clave", ShadowToast.getTextOfLatestToast());
        escribe(vista, R.id.textoClaveClienteVIsitaF, "c102");
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("Abarrotes Don Pepe", texto(vista, R.id.resultadoBusquedaF));

        // A blocked customer ("Baja") is shown with a dialog and is not taken for the visit.
        escribe(vista, R.id.textoClaveClienteVIsitaF, "C104");
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        AlertDialog baja = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No puede capturar una visita, el cliente tiene estatus \"Baja\"", shadowOf(baja).getMessage().toString());
        baja.dismiss();
        AppPrueba.espera();
        assertEquals("", texto(vista, R.id.resultadoBusquedaF));
        ((CheckBox) vista.findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        vista.findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals(102, abierta(inicio, CapturaDeVisita.class).intent.getIntExtra("idCliente", 0));
    }

    @Test
    public void esperaElPermisoYLaUbicacionDelTelefono() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        LocationManager gps = (LocationManager) inicio.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(inicio).getLastRequestedPermission().requestedPermissions[0]);
        escribe(busqueda.getView(), R.id.textoClaveClienteVIsitaF, "C101");
        busqueda.getView().findViewById(R.id.botonBusquedaPorCodigoF).performClick();

        // Refused: a toast, and the app settings open once so the user can grant it.
        shadowOf(inicio).clearNextStartedActivities();
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals("Es requerido el permiso o acceso a localización", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(inicio).getNextStartedActivity().getAction());
        assertNull(shadowOf(inicio).getNextStartedActivity());

        // GPS off: the location settings open.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals("No se puede obtener ubicación encienda el GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(inicio).getNextStartedActivity().getAction());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Granted in the system dialog: the visit starts once the phone has a fix.
        ExecutorService fondo = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(fondo);
        try {
            shadowOf(inicio.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            inicio.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("Obteniendo ubicación espere un momento", ShadowToast.getTextOfLatestToast());
            Location fijo = new Location(LocationManager.GPS_PROVIDER);
            fijo.setLatitude(19.3467);
            fijo.setLongitude(-99.1617);
            fijo.setTime(System.currentTimeMillis());
            fijo.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fijo);
            while (shadowOf(inicio).getNextStartedActivityForResult() != null) {
            }
            ShadowActivity.IntentForResult abierta = null;
            for (int i = 0; i < 300 && abierta == null; i++) {
                AppPrueba.espera();
                abierta = shadowOf(inicio).getNextStartedActivityForResult();
                if (abierta == null) Thread.sleep(10);
            }
            assertNotNull("La visita no empezó con la ubicación", abierta);
            assertEquals(CapturaDeVisita.class.getName(), abierta.intent.getComponent().getClassName());
            assertEquals(19.3467, abierta.intent.getDoubleExtra("latitud", 0), 1e-9);
            assertEquals(-99.1617, abierta.intent.getDoubleExtra("longitud", 0), 1e-9);
        } finally {
            AppPrueba.tareasDirectas();
            fondo.shutdownNow();
        }
    }

    @Test
    public void escaneaElQrDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        View vista = busqueda.getView();

        vista.findViewById(R.id.botonBusquedaPorQRF).performClick();
        ShadowActivity.IntentForResult escaner = abierta(inicio, com.journeyapps.barcodescanner.CaptureActivity.class);
        assertEquals("QR_CODE", escaner.intent.getStringExtra("SCAN_FORMATS"));
        shadowOf(inicio).receiveResult(escaner.intent, Activity.RESULT_OK, escaneo("C103"));
        AppPrueba.espera();
        assertEquals("Cocina Economica Lupita", texto(vista, R.id.resultadoBusquedaF));

        vista.findViewById(R.id.botonBusquedaPorQRF).performClick();
        escaner = abierta(inicio, com.journeyapps.barcodescanner.CaptureActivity.class);
        shadowOf(inicio).receiveResult(escaner.intent, Activity.RESULT_CANCELED, new Intent());
        AppPrueba.espera();
        assertEquals("QR no procesado", ShadowToast.getTextOfLatestToast());

        vista.findViewById(R.id.botonBusquedaPorQRF).performClick();
        escaner = abierta(inicio, com.journeyapps.barcodescanner.CaptureActivity.class);
        shadowOf(inicio).receiveResult(escaner.intent, Activity.RESULT_OK, escaneo("NO-EXISTE"));
        AppPrueba.espera();
        assertEquals("No se encontró un cliente con esa clave", ShadowToast.getTextOfLatestToast());

        ((CheckBox) vista.findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        vista.findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals(103, abierta(inicio, CapturaDeVisita.class).intent.getIntExtra("idCliente", 0));
    }

    @Test
    public void laVentaRapidaEmpiezaConElClientePorOmision() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.seccion(inicio, "Nueva Visita");

        ShadowActivity.IntentForResult abierta = abierta(inicio, CapturaDeVisita.class);
        assertEquals(203, abierta.intent.getIntExtra("idCliente", 0));
        assertEquals("Publico en General", abierta.intent.getStringExtra("nombre"));
        assertTrue(abierta.intent.getBooleanExtra("esDispositivoVentaRapida", false));

        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, abierta.intent).setup().get();
        ShadowActivity.IntentForResult documento = abierta(visita, CapturaPedidoBase.class);
        assertEquals(12345, documento.requestCode);
        assertEquals("P", documento.intent.getStringExtra("tipo_doc"));

        // Once the document is saved, the visit saves itself as effective.
        CapturaPedidoBase base = Robolectric.buildActivity(CapturaPedidoBase.class, documento.intent).setup().get();
        AppPrueba.espera();
        base.findViewById(R.id.botonAgregaArticulo).performClick();
        AppPrueba.espera();
        escribe(base.getWindow().getDecorView(), R.id.claveArticuloCaptura, "7501000000011");
        base.findViewById(R.id.botonOkBusquedaArticulo).performClick();
        AppPrueba.espera();
        escribe(base.getWindow().getDecorView(), R.id.cantidadArticulos, "2");
        base.findViewById(R.id.botonGuardarCapturaArticulo).performClick();
        AppPrueba.espera();
        base.findViewById(R.id.botonGuardarPedido).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppPrueba.espera();
        assertTrue(base.isFinishing());
        shadowOf(visita).receiveResult(documento.intent, shadowOf(base).getResultCode(), shadowOf(base).getResultIntent());
        AppPrueba.espera();
        assertTrue(visita.isFinishing());
        try (Cursor fila = consulta("select EFECTIVA from TECNEG_VISITAS where CLIENTE_ID=203")) {
            assertTrue(fila.moveToFirst());
            assertEquals("S", fila.getString(0));
        }
    }

    @Test
    public void registraUnaVisitaNoEfectivaConSuMotivo() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ShadowActivity.IntentForResult abierta = visitaSinUbicacion(inicio, "C101");
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, abierta.intent).setup().get();

        ((CheckBox) visita.findViewById(R.id.checkBoxInefectiva)).setChecked(true);
        Spinner motivos = visita.findViewById(R.id.spinnerCausasInefectiva);
        assertEquals(View.VISIBLE, motivos.getVisibility());
        elige(motivos, "DESCRIPCION_MOTIVO", "Sin dinero");
        escribe(visita.getWindow().getDecorView(), R.id.editTextObservaciones, "Sin efectivo hasta el viernes");
        visita.findViewById(R.id.botonGuardarVisita).performClick();

        assertTrue(visita.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(visita).getResultCode());
        try (Cursor fila = consulta("select EFECTIVA, MOTIVO, OBSERVACIONES from TECNEG_VISITAS where CLIENTE_ID=101")) {
            assertTrue(fila.moveToFirst());
            assertEquals("N", fila.getString(0));
            assertEquals(2, fila.getInt(1));
            assertEquals("Sin efectivo hasta el viernes", fila.getString(2));
        }

        // Back on the customer screen the app goes home and sends the visit.
        shadowOf(inicio).receiveResult(abierta.intent, Activity.RESULT_OK, shadowOf(visita).getResultIntent());
        AppPrueba.espera();
        assertTrue(inicio.getFragmentManager().findFragmentById(R.id.container) instanceof PantallaInicial);
        List<String> enviadas = Servidor.recibidos("visitas");
        assertEquals(1, enviadas.size());
        assertTrue(enviadas.get(0), enviadas.get(0).replace(" ", "").contains("\"motivos\":\"2\""));
    }

    @Test
    public void unaVisitaSinDocumentosNoEsEfectivaYLaPendienteSeRetoma() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ShadowActivity.IntentForResult abierta = visitaSinUbicacion(inicio, "C102");
        ActivityController<CapturaDeVisita> control = Robolectric.buildActivity(CapturaDeVisita.class, abierta.intent).setup();
        CapturaDeVisita visita = control.get();

        // Back asks first; "Si" tries to save it, which needs a document, a collection or a reason.
        visita.onBackPressed();
        AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea salir de la visita?", shadowOf(salir).getMessage().toString());
        salir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
        assertEquals("Debe seleccionar la visita como inefectiva ", ShadowToast.getTextOfLatestToast());
        assertFalse(visita.isFinishing());

        // Leaving the screen keeps the visit pending; the next visit to that customer resumes it.
        escribe(visita.getWindow().getDecorView(), R.id.editTextObservaciones, "Regreso en la tarde");
        control.pause().stop();
        try (Cursor fila = consulta("select EFECTIVA from TECNEG_VISITAS where CLIENTE_ID=102")) {
            assertTrue(fila.moveToFirst());
            assertEquals("P", fila.getString(0));
        }
        CapturaDeVisita otra = Robolectric.buildActivity(CapturaDeVisita.class, abierta.intent).setup().get();
        assertEquals("Regreso en la tarde", texto(otra, R.id.editTextObservaciones));
        try (Cursor filas = consulta("select count(*) from TECNEG_VISITAS where CLIENTE_ID=102")) {
            filas.moveToFirst();
            assertEquals(1, filas.getInt(0));
        }
    }

    @Test
    public void unSaldoVencidoBloqueaLosDocumentos() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        CapturaDeVisita vencido = Robolectric.buildActivity(CapturaDeVisita.class,
                visitaDesdeClientes(inicio, "Super Mercado El Sol").intent).setup().get();
        shadowOf(vencido).clearNextStartedActivities();
        vencido.findViewById(R.id.botonAgregarUnPedido).performClick();
        assertEquals("Necesita liquidar saldo vencido", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vencido).getNextStartedActivity());

        CapturaDeVisita alCorriente = Robolectric.buildActivity(CapturaDeVisita.class,
                visitaDesdeClientes(inicio, "Fonda La Abuela").intent).setup().get();
        alCorriente.findViewById(R.id.botonAgregarUnPedido).performClick();
        assertEquals(CapturaPedidoBase.class.getName(), shadowOf(alCorriente).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static ClienteVisitaF nuevaVisita(Inicio inicio) {
        AppPrueba.seccion(inicio, "Nueva Visita");
        return (ClienteVisitaF) inicio.getFragmentManager().findFragmentByTag("visita_cliente");
    }

    /** Types the key, searches it, ticks "without location" and starts; returns the visit screen's intent. */
    private static ShadowActivity.IntentForResult visitaSinUbicacion(Inicio inicio, String clave) {
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        escribe(busqueda.getView(), R.id.textoClaveClienteVIsitaF, clave);
        busqueda.getView().findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        ((CheckBox) busqueda.getView().findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();
        return abierta(inicio, CapturaDeVisita.class);
    }

    /** Customer list, long press on the customer, "Iniciar nueva visita", then start without location. */
    private static ShadowActivity.IntentForResult visitaDesdeClientes(Inicio inicio, String nombre) {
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
        return abierta(inicio, CapturaDeVisita.class);
    }

    /** The next activity the given one started (for a result or not) of that class, skipping others. */
    private static ShadowActivity.IntentForResult abierta(Activity desde, Class<?> clase) {
        ShadowActivity.IntentForResult siguiente;
        while ((siguiente = shadowOf(desde).getNextStartedActivityForResult()) != null) {
            if (siguiente.intent.getComponent() != null && siguiente.intent.getComponent().getClassName().equals(clase.getName())) {
                return siguiente;
            }
        }
        throw new AssertionError("No se abrió " + clase.getSimpleName());
    }

    /** What the scanner app answers: the zxing extras with the text read. */
    private static Intent escaneo(String texto) {
        return new Intent().putExtra("SCAN_RESULT", texto).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    /** Selects the spinner row whose column shows that text, as a tap in its drop-down does. */
    private static void elige(Spinner spinner, String columna, String texto) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Cursor c = (Cursor) spinner.getItemAtPosition(i);
            c.moveToPosition(i);
            if (texto.equals(c.getString(c.getColumnIndexOrThrow(columna)))) {
                spinner.setSelection(i, false);
                dibuja();
                return;
            }
        }
        throw new AssertionError("No hay " + texto);
    }

    private static void escribe(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    private static String texto(Activity actividad, int id) {
        return texto(actividad.getWindow().getDecorView(), id);
    }

    /** A spinner picks its choice up (and tells its listener) when it is next laid out: one frame. */
    private static void dibuja() {
        AppPrueba.espera();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static Cursor consulta(String sql) {
        SQLiteDatabase bd = new ManejadorBD(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase();
        return bd.rawQuery(sql, null);
    }
}
