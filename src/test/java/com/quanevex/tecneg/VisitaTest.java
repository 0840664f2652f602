/*
 * Robolectric tests for starting a visit: finding the customer by typed key, by QR scan or, on a
 * quick-sale device, through its default customer. They cover the checks that can block the start
 * (empty or unknown key, a blocked customer, location permission, GPS, an overdue balance) and the
 * capture screen's save rules. Most tests get the ClienteVisitaF fragment by its tag and read the
 * intent the app started for a result. They build the capture activity from that intent through
 * AppPrueba.visita, then check TECNEG_VISITAS and the bodies the server received.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.abierta;
import static com.quanevex.tecneg.AppPrueba.elige;
import static com.quanevex.tecneg.AppPrueba.escanea;
import static com.quanevex.tecneg.AppPrueba.escribe;
import static com.quanevex.tecneg.AppPrueba.fila;
import static com.quanevex.tecneg.AppPrueba.texto;
import static com.quanevex.tecneg.AppPrueba.visita;
import static com.quanevex.tecneg.AppPrueba.visitaDesdeClientes;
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
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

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

import java.time.LocalDate;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import servidor.Servidor;

/** Jobs 18 (choose the customer for a new visit), 19 (capture a visit) and 40 (customer QR). */
@RunWith(CorredorApp.class)
public class VisitaTest {

    /**
     * Finds customer 101 by key, starts the visit, checks the extras the capture screen receives,
     * then shows that the same search screen can start a new visit after a cancelled one.
     */
    @Test
    public void eligeAlClientePorSuClaveYAbreLaVisita() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        escribe(inicio, R.id.textoClaveClienteVIsitaF, "C101");
        busqueda.getView().findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("Tienda La Esquina", texto(busqueda.getView(), R.id.resultadoBusquedaF));

        ((CheckBox) busqueda.getView().findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();

        ShadowActivity.IntentForResult abierta = abierta(inicio, CapturaDeVisita.class);
        // The capture screen is started for a result with request code 1234.
        assertEquals(1234, abierta.requestCode);
        assertEquals(101, abierta.intent.getIntExtra("idCliente", 0));
        assertEquals("TES010101AB1", abierta.intent.getStringExtra("rfc"));
        assertEquals(5000.0, abierta.intent.getDoubleExtra("limite", 0), 0.0);
        assertEquals(0.0, abierta.intent.getDoubleExtra("latitud", -1), 0.0);
        assertFalse(abierta.intent.getBooleanExtra("esDispositivoVentaRapida", true));

        CapturaDeVisita visita = visita(abierta.intent);
        assertEquals("Tienda La Esquina", texto(visita, R.id.nombreClienteVisita));
        assertEquals("5000.0", texto(visita, R.id.textLimiteCliente));
        // The header shows date and time as yyyy/MM/dd and HH:mm:ss. The pattern only bounds each
        // digit, so any run date passes.
        assertTrue(texto(visita, R.id.textFechaHora), texto(visita, R.id.textFechaHora)
                .matches("Fecha: 20\\d\\d/[01]\\d/[0-3]\\d Hora: [0-2]\\d:[0-5]\\d:[0-5]\\d"));

        // Back from the visit screen, the same search screen starts another visit.
        shadowOf(inicio).receiveResult(abierta.intent, Activity.RESULT_CANCELED, null);
        // After the cancelled result, the customer is still selected, so pressing start again
        // opens a visit for customer 101 without a new search.
        busqueda.getView().findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals(101, abierta(inicio, CapturaDeVisita.class).intent.getIntExtra("idCliente", 0));
    }

    @Test
    public void revisaLaClaveAntesDeIniciar() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        View vista = busqueda.getView();

        // With nothing searched, start is refused. An empty key is refused by the search itself,
        // and an unknown key gives its own toast.
        vista.findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals("No se ha seleccionado un cliente", ShadowToast.getTextOfLatestToast());
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("Debe escribir la clave del cliente", ShadowToast.getTextOfLatestToast());
        escribe(inicio, R.id.textoClaveClienteVIsitaF, "C999");
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("No se encontró un cliente con esa clave", ShadowToast.getTextOfLatestToast());
        // The key is typed in lower case, yet it finds C102, so the lookup does not depend on
        // case.
        escribe(inicio, R.id.textoClaveClienteVIsitaF, "c102");
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        assertEquals("Abarrotes Don Pepe", texto(vista, R.id.resultadoBusquedaF));

        // A blocked customer ("Baja") is shown with a dialog and is not taken for the visit.
        escribe(inicio, R.id.textoClaveClienteVIsitaF, "C104");
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        AlertDialog baja = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No puede capturar una visita, el cliente tiene estatus \"Baja\"", shadowOf(baja).getMessage().toString());
        baja.dismiss();
        AppPrueba.espera();
        // Closing the blocked-customer dialog leaves the result empty. The start that follows is
        // refused as if no customer had been searched.
        assertEquals("", texto(vista, R.id.resultadoBusquedaF));
        ((CheckBox) vista.findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        vista.findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals("No se ha seleccionado un cliente", ShadowToast.getTextOfLatestToast());
        escribe(inicio, R.id.textoClaveClienteVIsitaF, "c102");
        vista.findViewById(R.id.botonBusquedaPorCodigoF).performClick();
        vista.findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals(102, abierta(inicio, CapturaDeVisita.class).intent.getIntExtra("idCliente", 0));
    }

    /**
     * Covers the location path with the "without location" box left unchecked: a refused
     * permission, GPS switched off, and finally a granted permission with a fix, which opens the
     * visit carrying the coordinates.
     */
    @Test
    public void esperaElPermisoYLaUbicacionDelTelefono() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        LocationManager gps = (LocationManager) inicio.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is switched off here, and the GPS provider further down, so the
        // app's check sees no location source.
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        // Opening the new-visit screen asks for fine location at once.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(inicio).getLastRequestedPermission().requestedPermissions[0]);
        escribe(inicio, R.id.textoClaveClienteVIsitaF, "C101");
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
            AppPrueba.ubicacion(19.3467, -99.1617);
            // Drains any visit starts queued before the fix, so the loop below waits for the start
            // that uses these coordinates.
            while (shadowOf(inicio).getNextStartedActivityForResult() != null) {
            }
            ShadowActivity.IntentForResult abierta = null;
            // Polls up to 300 times with 10 ms sleeps, about three seconds, running espera each
            // time so the main looper can handle the result of the background task.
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

    /**
     * The QR button opens a scanner limited to QR_CODE. A found key fills the result, a cancelled
     * scan (null content) gives "QR no procesado", and an unknown key gives the not-found toast.
     */
    @Test
    public void escaneaElQrDelCliente() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        ClienteVisitaF busqueda = nuevaVisita(inicio);
        View vista = busqueda.getView();

        Intent escaner = escanea(inicio, R.id.botonBusquedaPorQRF, "C103", "QR_CODE");
        assertEquals("QR_CODE", escaner.getStringExtra("SCAN_FORMATS"));
        assertEquals("Cocina Economica Lupita", texto(vista, R.id.resultadoBusquedaF));

        escanea(inicio, R.id.botonBusquedaPorQRF, null, null);
        assertEquals("QR no procesado", ShadowToast.getTextOfLatestToast());

        escanea(inicio, R.id.botonBusquedaPorQRF, "NO-EXISTE", "QR_CODE");
        assertEquals("No se encontró un cliente con esa clave", ShadowToast.getTextOfLatestToast());

        ((CheckBox) vista.findViewById(R.id.checkBoxSinUbicacion)).setChecked(true);
        vista.findViewById(R.id.botonIniciarVisitaF).performClick();
        assertEquals(103, abierta(inicio, CapturaDeVisita.class).intent.getIntExtra("idCliente", 0));
    }

    /**
     * On DISPOSITIVO-02, the quick-sale device, the new-visit section skips the search and opens a
     * visit for the default customer 203 straight away.
     */
    @Test
    public void laVentaRapidaEmpiezaConElClientePorOmision() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.seccion(inicio, "Nueva Visita");

        ShadowActivity.IntentForResult abierta = abierta(inicio, CapturaDeVisita.class);
        assertEquals(203, abierta.intent.getIntExtra("idCliente", 0));
        assertEquals("Publico en General", abierta.intent.getStringExtra("nombre"));
        assertTrue(abierta.intent.getBooleanExtra("esDispositivoVentaRapida", false));

        CapturaDeVisita visita = visita(abierta.intent);
        // The visit screen itself opens order capture, request code 12345 and document type P,
        // without the user pressing anything.
        ShadowActivity.IntentForResult documento = abierta(visita, CapturaPedidoBase.class);
        assertEquals(12345, documento.requestCode);
        assertEquals("P", documento.intent.getStringExtra("tipo_doc"));

        // Once the document is saved, the visit saves itself as effective.
        CapturaPedidoBase base = Robolectric.buildActivity(CapturaPedidoBase.class, documento.intent).setup().get();
        AppPrueba.espera();
        // Adds the article with that barcode at 2 units, then saves. The negative button closes
        // the dialog that appears on saving.
        AppPrueba.agrega(base, "7501000000011", "2");
        base.findViewById(R.id.botonGuardarPedido).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppPrueba.espera();
        assertTrue(base.isFinishing());
        // Hands the order screen's result back to the visit. The visit then finishes on its own
        // and is stored with EFECTIVA S.
        shadowOf(visita).receiveResult(documento.intent, shadowOf(base).getResultCode(), shadowOf(base).getResultIntent());
        AppPrueba.espera();
        assertTrue(visita.isFinishing());
        assertEquals("S", fila("select EFECTIVA from TECNEG_VISITAS where CLIENTE_ID=203"));
    }

    /**
     * A visit marked not effective needs a reason from the spinner. elige picks the row whose
     * DESCRIPCION_MOTIVO matches.
     */
    @Test
    public void registraUnaVisitaNoEfectivaConSuMotivo() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        Intent abierta = AppPrueba.iniciaVisita(inicio, "C101");
        CapturaDeVisita visita = visita(abierta);

        ((CheckBox) visita.findViewById(R.id.checkBoxInefectiva)).setChecked(true);
        Spinner motivos = visita.findViewById(R.id.spinnerCausasInefectiva);
        assertEquals(View.VISIBLE, motivos.getVisibility());
        elige(motivos, "DESCRIPCION_MOTIVO", "Sin dinero");
        escribe(visita, R.id.editTextObservaciones, "Sin efectivo hasta el viernes");
        visita.findViewById(R.id.botonGuardarVisita).performClick();

        assertTrue(visita.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(visita).getResultCode());
        // The saved row keeps EFECTIVA N, motive id 2 and the typed observations.
        assertEquals("N|2|Sin efectivo hasta el viernes", fila("select EFECTIVA, MOTIVO, OBSERVACIONES from TECNEG_VISITAS where CLIENTE_ID=101"));

        // Back on the customer screen the app goes home and sends the visit.
        shadowOf(inicio).receiveResult(abierta, Activity.RESULT_OK, shadowOf(visita).getResultIntent());
        AppPrueba.espera();
        assertTrue(inicio.getFragmentManager().findFragmentById(R.id.container) instanceof PantallaInicial);
        List<String> enviadas = Servidor.recibidos("visitas");
        assertEquals(1, enviadas.size());
        assertTrue(enviadas.get(0), enviadas.get(0).replace(" ", "").contains("\"motivos\":\"2\""));
    }

    /**
     * A visit with no document, no collection and no reason cannot be saved. If the screen is
     * simply left, the visit stays pending, and the next visit to the same customer reopens it.
     */
    @Test
    public void unaVisitaSinDocumentosNoEsEfectivaYLaPendienteSeRetoma() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        Intent abierta = AppPrueba.iniciaVisita(inicio, "C102");
        ActivityController<CapturaDeVisita> control = Robolectric.buildActivity(CapturaDeVisita.class, abierta).setup();
        CapturaDeVisita visita = control.get();

        // Back asks first; "Si" tries to save it, which needs a document, a collection or a reason.
        visita.onBackPressed();
        AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea salir de la visita?", shadowOf(salir).getMessage().toString());
        // Choosing "Si" tries to save, gets the toast asking to mark the visit not effective, and
        // stays open.
        salir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
        assertEquals("Debe seleccionar la visita como inefectiva ", ShadowToast.getTextOfLatestToast());
        assertFalse(visita.isFinishing());

        // Leaving the screen keeps the visit pending; the next visit to that customer resumes it.
        escribe(visita, R.id.editTextObservaciones, "Regreso en la tarde");
        // Pausing and stopping the screen stores the typed observations and leaves EFECTIVA at P.
        control.pause().stop();
        assertEquals("P", fila("select EFECTIVA from TECNEG_VISITAS where CLIENTE_ID=102"));
        // Opening a visit for the same customer again loads the pending row, with its
        // observations, instead of creating a second one. The count stays at 1.
        CapturaDeVisita otra = visita(abierta);
        assertEquals("Regreso en la tarde", texto(otra, R.id.editTextObservaciones));
        assertEquals("1", fila("select count(*) from TECNEG_VISITAS where CLIENTE_ID=102"));
    }

    /**
     * A customer whose balance is overdue past the grace days cannot get new documents. Inside the
     * grace period, a toast shows the days left and capture opens. A customer with no overdue
     * balance goes straight to capture.
     */
    @Test
    public void unSaldoVencidoBloqueaLosDocumentos() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        CapturaDeVisita vencido = visita(visitaDesdeClientes(inicio, "Super Mercado El Sol"));
        shadowOf(vencido).clearNextStartedActivities();
        vencido.findViewById(R.id.botonAgregarUnPedido).performClick();
        assertEquals("Necesita liquidar saldo vencido", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vencido).getNextStartedActivity());

        // Due two days ago: three of the seller's five days of grace are left.
        AppPrueba.ejecuta("UPDATE TECNEG_SALDOS SET VENCIMIENTO=? WHERE CLIENTE=201",
                LocalDate.now().minusDays(2).toString());
        vencido.findViewById(R.id.botonAgregarUnPedido).performClick();
        assertEquals("Quedan 3 días para liquitar saldo vencido", ShadowToast.getTextOfLatestToast());
        assertEquals(CapturaPedidoBase.class.getName(), shadowOf(vencido).getNextStartedActivity().getComponent().getClassName());

        CapturaDeVisita alCorriente = visita(visitaDesdeClientes(inicio, "Fonda La Abuela"));
        alCorriente.findViewById(R.id.botonAgregarUnPedido).performClick();
        assertEquals(CapturaPedidoBase.class.getName(), shadowOf(alCorriente).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static ClienteVisitaF nuevaVisita(Inicio inicio) {
        // Opens the new-visit section and returns the search fragment registered under the tag
        // "visita_cliente".
        AppPrueba.seccion(inicio, "Nueva Visita");
        return (ClienteVisitaF) inicio.getFragmentManager().findFragmentByTag("visita_cliente");
    }
}
