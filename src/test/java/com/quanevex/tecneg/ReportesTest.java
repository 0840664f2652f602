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
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaPedidoBase;
import com.quanevex.tecneg.ventasruta.Visitas.Cobranza.Cobranza;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;

@RunWith(CorredorApp.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReportesTest {

    @Test
    public void reporteDeCobranzaPorFechasConTotalesEImpresion() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, iniciaVisita(inicio, "C101")).setup().get();
        cobra(visita, "150");
        cobra(visita, "100");
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        String hoy = consulta("SELECT FECHA FROM TECNEG_VISITAS");
        ByteArrayOutputStream impreso = eligeImpresora(inicio);

        AppPrueba.seccion(inicio, "Reporte Cobranza");
        eligeFecha(inicio, R.id.imageButtonInicioR, hoy);
        eligeFecha(inicio, R.id.imageButtonFinalR, hoy);
        assertEquals(hoy, ((TextView) inicio.findViewById(R.id.textViewFechaIR)).getText().toString());
        inicio.findViewById(R.id.buttonGeneraReporte).performClick();
        ListView cobros = inicio.findViewById(R.id.listViewCobros);
        assertEquals("2", ((TextView) inicio.findViewById(R.id.textViewNC)).getText().toString());
        assertEquals(2, cobros.getCount());
        assertEquals("COB000001 Efectivo $ 150.0 Tienda La Esquina", texto(cobros, 0, R.id.textViewFolio, R.id.textViewForma,
                R.id.textViewCobro, R.id.textViewNombreCliente));
        ListView totales = inicio.findViewById(R.id.listViewTotales);
        assertEquals(1, totales.getCount());
        assertEquals("Efectivo $ 250.0", texto(totales, 0, R.id.textViewFormaCobroTotal, R.id.textViewCobroTotal));

        inicio.findViewById(R.id.buttonImprimirC).performClick();
        String reporte = leido(impreso);
        assertTrue(reporte, reporte.contains("COB000002 Efectivo"));
        assertTrue(reporte, reporte.contains("Cobro: $100.0"));
        assertTrue(reporte, reporte.contains("Efectivo : $250.0"));
        assertTrue(reporte, reporte.contains("Total final: $250.0"));
    }

    @Test
    public void reporteDeDocumentosPorFechasEImpresion() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = Robolectric.buildActivity(CapturaDeVisita.class, iniciaVisita(inicio, "C101")).setup().get();
        capturaPedido(visita, "7501000000010", "2");
        capturaPedido(visita, "7501000000011", "5");
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        String hoy = consulta("SELECT FECHA FROM TECNEG_VISITAS");
        ByteArrayOutputStream impreso = eligeImpresora(inicio);

        AppPrueba.seccion(inicio, "Reporte Documentos");
        eligeFecha(inicio, R.id.imageButtonInicioP, hoy);
        eligeFecha(inicio, R.id.imageButtonFinalP, hoy);
        inicio.findViewById(R.id.buttonGeneraReporte).performClick();
        ListView documentos = inicio.findViewById(R.id.listViewPedidos);
        assertEquals("2", ((TextView) inicio.findViewById(R.id.textViewNP)).getText().toString());
        assertEquals(2, documentos.getCount());
        assertEquals("PED000001 $ 27.36 Tienda La Esquina", texto(documentos, 0, R.id.textViewFolioP, R.id.textViewPedidoP, R.id.textViewClienteP));
        assertEquals("$ 76.36", ((TextView) inicio.findViewById(R.id.TextViewTotalesP)).getText().toString());

        inicio.findViewById(R.id.buttonImprimirP).performClick();
        String reporte = leido(impreso);
        assertTrue(reporte, reporte.contains(hoy + "PED000002 $49.0"));
        assertTrue(reporte, reporte.contains("Total final: $76.36"));
    }

    @Test
    public void losReportesRevisanElRangoDeFechas() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // {drawer item, start date button, end date button, print button}
        Object[][] reportes = {
                {"Reporte Cobranza", R.id.imageButtonInicioR, R.id.imageButtonFinalR, R.id.buttonImprimirC},
                {"Reporte Documentos", R.id.imageButtonInicioP, R.id.imageButtonFinalP, R.id.buttonImprimirP}};
        for (Object[] r : reportes) {
            AppPrueba.seccion(inicio, (String) r[0]);
            inicio.findViewById((Integer) r[3]).performClick();
            assertEquals("No hay nada para imprimir", ShadowToast.getTextOfLatestToast());
            eligeFecha(inicio, (Integer) r[1], "2026/05/20");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("Debe seleccionar las dos fechas", ShadowToast.getTextOfLatestToast());
            eligeFecha(inicio, (Integer) r[2], "2025/06/21");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("La fecha inicial no puede tener un año mayor a la final", ShadowToast.getTextOfLatestToast());
            eligeFecha(inicio, (Integer) r[2], "2026/04/21");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("El mes final no puede ser menor al inicial", ShadowToast.getTextOfLatestToast());
            eligeFecha(inicio, (Integer) r[2], "2026/05/19");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("El dia final no puede ser menor al inicial", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts of a row of a report list, joined by spaces. */
    private static String texto(ListView lista, int fila, int... ids) {
        android.view.View vista = lista.getAdapter().getView(fila, null, lista);
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) vista.findViewById(id)).getText());
        }
        return s.toString();
    }

    /** The date button, then that day ("yyyy/MM/dd") in the date picker and its OK button. */
    private static void eligeFecha(Activity a, int boton, String fecha) {
        a.findViewById(boton).performClick();
        a.getFragmentManager().executePendingTransactions();
        DatePickerDialog selector = (DatePickerDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("seleccionFecha")).getDialog();
        String[] f = fecha.split("/");
        selector.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        selector.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppPrueba.espera();
    }

    // ---- capture of a visit, as the user does it (drawer "Nueva Visita") -------------------------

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

    private static String consulta(String sql) {
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("pedidos.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = bd.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            bd.close();
        }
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

    /** What reached the printer (the app writes before the click returns; the reader may lag a moment). */
    private static String leido(ByteArrayOutputStream impreso) throws InterruptedException {
        Thread.sleep(300);
        synchronized (impreso) {
            return new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
