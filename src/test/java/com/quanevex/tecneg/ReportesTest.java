/*
 * Exercises the collections and documents reports of the main screen. Each test captures a visit
 * through AppPrueba, uses the visit's stored date as both ends of the range, generates the report,
 * and checks the list rows and totals. It then prints to the printer chosen through eligeImpresora
 * and reads back the text it received. Taking the date from TECNEG_VISITAS keeps the tests
 * independent of the day they run. A third test walks through the date-range checks that both
 * reports share.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.capturaPedido;
import static com.quanevex.tecneg.AppPrueba.cobra;
import static com.quanevex.tecneg.AppPrueba.eligeFecha;
import static com.quanevex.tecneg.AppPrueba.eligeImpresora;
import static com.quanevex.tecneg.AppPrueba.fila;
import static com.quanevex.tecneg.AppPrueba.texto;
import static com.quanevex.tecneg.AppPrueba.visita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with a screen of 411 by 891 dp.
 */
@RunWith(CorredorApp.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReportesTest {

    @Test
    public void reporteDeCobranzaPorFechasConTotalesEImpresion() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        // Two cash collections of 150 and 100 on one visit, saved together when the visit is
        // saved.
        cobra(visita, "150");
        cobra(visita, "100");
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        // fila returns the single value of the first row, here the date the visit was stored with.
        String hoy = fila("SELECT FECHA FROM TECNEG_VISITAS");
        AppPrueba.Impresora impresora = eligeImpresora(inicio);

        AppPrueba.seccion(inicio, "Reporte Cobranza");
        eligeFecha(inicio, R.id.imageButtonInicioR, hoy);
        eligeFecha(inicio, R.id.imageButtonFinalR, hoy);
        assertEquals(hoy, texto(inicio, R.id.textViewFechaIR));
        inicio.findViewById(R.id.buttonGeneraReporte).performClick();
        ListView cobros = inicio.findViewById(R.id.listViewCobros);
        // Both collections are counted and listed, with folios numbered in capture order.
        assertEquals("2", texto(inicio, R.id.textViewNC));
        assertEquals(2, cobros.getCount());
        assertEquals("COB000001 Efectivo $ 150.0 Tienda La Esquina", renglon(cobros, 0, R.id.textViewFolio, R.id.textViewForma,
                R.id.textViewCobro, R.id.textViewNombreCliente));
        ListView totales = inicio.findViewById(R.id.listViewTotales);
        // Both are cash, so the totals list holds a single row: 150 + 100 = 250.
        assertEquals(1, totales.getCount());
        assertEquals("Efectivo $ 250.0", renglon(totales, 0, R.id.textViewFormaCobroTotal, R.id.textViewCobroTotal));

        inicio.findViewById(R.id.buttonImprimirC).performClick();
        // impreso returns the text sent to the printer, and each assertion shows it in full when
        // it fails.
        String reporte = impresora.impreso();
        assertTrue(reporte, reporte.contains("COB000002 Efectivo"));
        assertTrue(reporte, reporte.contains("Cobro: $100.0"));
        assertTrue(reporte, reporte.contains("Efectivo : $250.0"));
        assertTrue(reporte, reporte.contains("Total final: $250.0"));
    }

    @Test
    public void reporteDeDocumentosPorFechasEImpresion() throws Exception {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        // Two articles, each given by code and quantity; each ends up as its own document, as
        // folios PED000001 and PED000002 below show.
        capturaPedido(visita, "7501000000010", "2");
        capturaPedido(visita, "7501000000011", "5");
        visita.findViewById(R.id.botonGuardarVisita).performClick();
        String hoy = fila("SELECT FECHA FROM TECNEG_VISITAS");
        AppPrueba.Impresora impresora = eligeImpresora(inicio);

        AppPrueba.seccion(inicio, "Reporte Documentos");
        eligeFecha(inicio, R.id.imageButtonInicioP, hoy);
        eligeFecha(inicio, R.id.imageButtonFinalP, hoy);
        inicio.findViewById(R.id.buttonGeneraReporte).performClick();
        ListView documentos = inicio.findViewById(R.id.listViewPedidos);
        assertEquals("2", texto(inicio, R.id.textViewNP));
        assertEquals(2, documentos.getCount());
        assertEquals("PED000001 $ 27.36 Tienda La Esquina", renglon(documentos, 0, R.id.textViewFolioP, R.id.textViewPedidoP, R.id.textViewClienteP));
        // The total is the sum of both documents: 27.36 + 49.0 = 76.36.
        assertEquals("$ 76.36", texto(inicio, R.id.TextViewTotalesP));

        inicio.findViewById(R.id.buttonImprimirP).performClick();
        String reporte = impresora.impreso();
        // The printed line runs the date straight into the folio, with no separator between them.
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
            // Printing before any report is generated reports nothing to print.
            inicio.findViewById((Integer) r[3]).performClick();
            assertEquals("No hay nada para imprimir", ShadowToast.getTextOfLatestToast());
            // Only the start date is set, so generating asks for both dates.
            eligeFecha(inicio, (Integer) r[1], "2026/05/20");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("Debe seleccionar las dos fechas", ShadowToast.getTextOfLatestToast());
            // The end date falls a year earlier but with a later month and day, so the year check
            // fires before the month and day checks.
            eligeFecha(inicio, (Integer) r[2], "2025/06/21");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("La fecha inicial no puede tener un año mayor a la final", ShadowToast.getTextOfLatestToast());
            // Same year, with an earlier month but a later day: the month check comes before the
            // day check.
            eligeFecha(inicio, (Integer) r[2], "2026/04/21");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("El mes final no puede ser menor al inicial", ShadowToast.getTextOfLatestToast());
            // Same month and one day earlier, which only the day check catches.
            eligeFecha(inicio, (Integer) r[2], "2026/05/19");
            inicio.findViewById(R.id.buttonGeneraReporte).performClick();
            assertEquals("El dia final no puede ser menor al inicial", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts of a row of a report list, joined by spaces. */
    private static String renglon(ListView lista, int fila, int... ids) {
        // Builds the row view from the adapter and joins the texts of the given ids in order,
        // putting one space between them and none before the first.
        View vista = lista.getAdapter().getView(fila, null, lista);
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) vista.findViewById(id)).getText());
        }
        return s.toString();
    }
}
