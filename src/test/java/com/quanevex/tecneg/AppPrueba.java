package com.quanevex.tecneg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import android.support.design.widget.NavigationView;

import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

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
        Inicio inicio = (Inicio) registrado(codigo);
        seccion(inicio, "Sincronización");
        inicio.findViewById(R.id.botonSincronizarP).performClick();
        espera();
        if (!new VentasDataSource(inicio).getIndice().equals("TERMINADO")) {
            throw new AssertionError("La sincronización inicial se quedó en " + new VentasDataSource(inicio).getIndice());
        }
        return inicio;
    }
}
