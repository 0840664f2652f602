package com.quanevex.tecneg.ventasruta.Visitas;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's Application class (declared as android:name in the manifest). It keeps the
 * application context for classes that have no activity at hand, holds the process-wide set of
 * damaged orders reported by the order sync, and sets up Universal Image Loader once.
 */
public class UILApplication extends Application {

    /**
     * Set in onCreate, before any activity is created, so it is never null while the app runs.
     */
    private static Context contexto;

    /**
     * Entries look like "<folio> Pedido repetido". The sync tasks add to it from background
     * threads while the UI clears and iterates it, so a copy-on-write set is used: iteration never
     * throws ConcurrentModificationException.
     */
    private static final Set<String> pedidosDañados = new CopyOnWriteArraySet<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        contexto = getApplicationContext();

        // ImageLoader.getInstance() se usa en Articulos y RegistroLogo sin inicializarlo; sin esta
        // configuración lanza IllegalStateException al primer uso.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getAppContext() {
        return contexto;
    }

    public static Set<String> getPedidosDañados() {
        return pedidosDañados;
    }
}
