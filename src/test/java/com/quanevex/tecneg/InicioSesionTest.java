/*
 * Robolectric tests of the device-registration screen. Launched for a device code, it shows that
 * code and starts nothing until the device is registered. Once a registration exists, it goes
 * straight to the main menu. It checks the server URL before registering: an empty URL is rejected
 * with a toast, and another URL brings up the licence message and the activate button.
 */
package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(CorredorApp.class)
public class InicioSesionTest {

    @Test
    public void muestraElCodigoDelEquipoYNoSigueSinRegistro() {
        InicioSesion inicio = AppPrueba.inicia("DISPOSITIVO-01").get();
        assertEquals("DISPOSITIVO-01", ((TextView) inicio.findViewById(R.id.codigoEquipo)).getText().toString());
        // No started activity means the screen stays put and waits for registration.
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }

    @Test
    public void unEquipoYaRegistradoVaDirectoAlMenu() {
        // The registration is recorded before the launch so the screen already finds it when it
        // starts.
        AppPrueba.registrado("DISPOSITIVO-01");
        InicioSesion otraVez = AppPrueba.inicia("DISPOSITIVO-01").get();
        Intent siguiente = shadowOf(otraVez).getNextStartedActivity();
        assertEquals(Inicio.class.getName(), siguiente.getComponent().getClassName());
    }

    @Test
    public void revisaLaUrlAntesDeRegistrar() {
        InicioSesion inicio = AppPrueba.inicia("DISPOSITIVO-01").get();
        assertNull(AppPrueba.registra(inicio, ""));
        assertEquals("El campo de URL no puede estar vacío", ShadowToast.getTextOfLatestToast());

        // The licence message starts hidden and becomes visible only after a non-empty URL is
        // rejected.
        TextView mensaje = inicio.findViewById(R.id.textViewMsgLic);
        assertEquals(View.INVISIBLE, mensaje.getVisibility());
        assertNull(AppPrueba.registra(inicio, "http://otro-servidor.example"));
        assertEquals(View.VISIBLE, mensaje.getVisibility());
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.buttonActivar).getVisibility());
        assertEquals("Active la licencia o use una url demo", mensaje.getText().toString());
    }
}
