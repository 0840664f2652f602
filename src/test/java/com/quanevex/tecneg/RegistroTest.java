/*
 * Covers device registration from the login activity for three cases: a device the server knows,
 * one it does not know, and a non-demo URL that needs a licence the server refuses.
 * AppPrueba.inicia builds the login screen for a device code. AppPrueba.registra submits a URL and
 * returns the intent of the next activity, or null when registration does not go on. Requests that
 * reach the server are read back per path through Servidor.recibidos.
 */
package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import servidor.Servidor;

@RunWith(CorredorApp.class)
public class RegistroTest {

    @Test
    public void registraUnEquipoConocidoYAbreElMenu() {
        InicioSesion sesion = AppPrueba.inicia("DISPOSITIVO-02").get();
        Intent siguiente = AppPrueba.registra(sesion, AppPrueba.URL_DEMO);
        assertEquals(Inicio.class.getName(), siguiente.getComponent().getClassName());

        VentasDataSource conf = new VentasDataSource(sesion);
        // Registration stores what the server returned for this device: its id, the URL with
        // /TecNeg/api appended, the licence, and a series and counter per document type.
        assertEquals(8, VentasDataSource.getID());
        assertEquals(AppPrueba.URL_DEMO + "/TecNeg/api", VentasDataSource.getURL());
        assertEquals("PRUEBA", conf.getLicencia());
        assertEquals("OMN", conf.getSerie("O"));
        assertEquals(40, conf.getConsecutivo("O"));
        assertEquals(1, conf.getConsecutivo("P"));
        ConfTicketDB ticket = new ConfTicketDB(sesion);
        assertEquals("REMISION", ticket.getTitulo());
        assertEquals(40, ticket.getMaxlong());
        assertTrue(ticket.getFormato().contains("SIN_IMPUESTO"));
        // The logo is kept as encoded image bytes, and decoding them must give an image of the
        // served size.
        Bitmap logo = BitmapFactory.decodeByteArray(conf.getLogo(), 0, conf.getLogo().length);
        assertEquals(120, logo.getWidth());
        assertEquals(60, logo.getHeight());

        Inicio inicio = Robolectric.buildActivity(Inicio.class, siguiente).setup().get();
        // The drawer header shows the company and seller names from the stored configuration.
        View cabecera = ((NavigationView) inicio.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Comercializadora Ejemplo del Norte", ((TextView) cabecera.findViewById(R.id.nombreEmp)).getText().toString());
        assertEquals("Maria Lopez", ((TextView) cabecera.findViewById(R.id.usuarioVendedor)).getText().toString());
    }

    @Test
    public void unEquipoDesconocidoNoSeRegistra() {
        InicioSesion sesion = AppPrueba.inicia("DISPOSITIVO-99").get();
        // registra yields null because no next activity starts, and nothing is stored for the
        // device.
        assertNull(AppPrueba.registra(sesion, AppPrueba.URL_DEMO));
        assertEquals("Este dispositivo no esta dado de alta en el servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new VentasDataSource(sesion).checkConfiguracion("DISPOSITIVO-99"));
    }

    @Test
    public void laLicenciaPideElNombreYElServidorLaNiega() {
        InicioSesion sesion = AppPrueba.inicia("DISPOSITIVO-01").get();
        String url = "http://otro-servidor.example";
        AppPrueba.registra(sesion, url);
        // With a non-demo URL the licence controls come into play, and activating with an empty
        // customer name is refused with a toast.
        sesion.findViewById(R.id.buttonActivar).performClick();
        AppPrueba.espera();
        assertEquals("El campo nombre del cliente no puede estar vacío", ShadowToast.getTextOfLatestToast());

        // Counting the requests before the click isolates the single one that this activation
        // sends.
        int antes = Servidor.recibidos("licencia/verificar").size();
        ((EditText) sesion.findViewById(R.id.nombreCliente)).setText("Tienda \"La Esquina\"");
        sesion.findViewById(R.id.buttonActivar).performClick();
        AppPrueba.espera();
        List<String> recibidos = Servidor.recibidos("licencia/verificar");
        assertEquals(antes + 1, recibidos.size());
        JsonObject pedido = JsonParser.parseString(recibidos.get(antes)).getAsJsonObject();
        assertEquals("DISPOSITIVO-01", pedido.get("id").getAsString());
        assertEquals("Tienda \"La Esquina\"", pedido.get("cliente").getAsString());
        TextView mensaje = sesion.findViewById(R.id.textViewMsgLic);
        assertEquals("No tiene licencia", mensaje.getText().toString());
        // The refusal is shown in red.
        assertEquals(Color.RED, mensaje.getCurrentTextColor());

        // Refused: the URL is still not accepted for registration.
        assertNull(AppPrueba.registra(sesion, url));
        assertEquals("Active la licencia o use una url demo", mensaje.getText().toString());
    }
}
