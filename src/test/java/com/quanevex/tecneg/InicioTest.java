/*
 * Robolectric test of the main activity's navigation drawer after a sync. Each drawer entry must
 * put the expected fragment in the container and set the activity title to the entry's label. Back
 * from any section other than the home screen must return to the home fragment without closing the
 * activity. Back on the home screen finishes the activity.
 */
package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quanevex.tecneg.ventasruta.Articulos.Articulos;
import com.quanevex.tecneg.ventasruta.Clientes.Clientes;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.MenuVerVisitas;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.ReportesCobranza.ReportesCobranza;
import com.quanevex.tecneg.ventasruta.ReportesPedidos.ReportesPedidos;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.busquedaClienteVisita.ClienteVisitaF;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(CorredorApp.class)
public class InicioTest {

    @Test
    public void elCajonAbreCadaSeccionYAtrasVuelveAlInicio() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Inicio");
        assertTrue(seccionActual(inicio) instanceof PantallaInicial);
        // The logo is checked on the bitmap actually set in the ImageView, which must come out at
        // 120 by 60 pixels.
        Bitmap logo = ((BitmapDrawable) ((ImageView) inicio.findViewById(R.id.imageViewLogoEmpresa)).getDrawable()).getBitmap();
        assertEquals(120, logo.getWidth());
        assertEquals(60, logo.getHeight());

        // Label and fragment-class pairs, in the order they are visited; the last entry re-selects
        // home to check that its title and fragment are restored.
        Object[][] secciones = {
                {"Artículos", Articulos.class}, {"Clientes", Clientes.class}, {"Visitas", MenuVerVisitas.class},
                {"Nueva Visita", ClienteVisitaF.class}, {"Sincronización", SincronizacionPrincipal.class},
                {"Reporte Cobranza", ReportesCobranza.class}, {"Reporte Documentos", ReportesPedidos.class},
                {"Inicio", PantallaInicial.class}};
        for (Object[] seccion : secciones) {
            AppPrueba.seccion(inicio, (String) seccion[0]);
            assertEquals((String) seccion[0], seccion[1], seccionActual(inicio).getClass());
            assertEquals(seccion[0], inicio.getTitle().toString());
            // Back is skipped for the home entry, because Back there finishes the activity; the
            // final Back below is kept for that check.
            if (seccion[1] != PantallaInicial.class) {
                inicio.onBackPressed();
                // The container is read only after espera, so the return to home is checked after
                // the pending work has run.
                AppPrueba.espera();
                assertTrue(seccionActual(inicio) instanceof PantallaInicial);
                assertFalse(inicio.isFinishing());
            }
        }
        inicio.onBackPressed();
        assertTrue(inicio.isFinishing());
    }

    /**
     * The fragment now placed in the container view, which is the view the drawer sections
     * replace.
     */
    private static Fragment seccionActual(Inicio inicio) {
        return inicio.getFragmentManager().findFragmentById(R.id.container);
    }
}
