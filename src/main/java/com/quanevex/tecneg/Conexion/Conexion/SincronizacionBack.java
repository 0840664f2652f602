/*
 * Holds one seller URL and one context, and starts background upload tasks for new clients,
 * visits, orders and collections. Each method creates a new Genera*Back task with the same URL and
 * context and executes it at once. No method waits for its task or orders it against the others.
 */
package com.quanevex.tecneg.Conexion.Conexion;

import android.content.Context;
import android.util.Log;

import com.quanevex.tecneg.JSON.Genera.GeneraJsonClientesBack;
import com.quanevex.tecneg.JSON.Genera.GeneraJsonCobranzaBack;
import com.quanevex.tecneg.JSON.Genera.GeneraJsonPedidosBack;
import com.quanevex.tecneg.JSON.Genera.GeneraJsonVisitasBack;

public class SincronizacionBack {
    private String URL;
    private Context mContext;
    /**
     * The URI argument is stored as URL and passed unchanged to every task; ComprobarConexion
     * passes one ending in "/vendedor/{id}".
     */
    public SincronizacionBack(Context context, String URI){
        this.URL = URI;
        this.mContext = context;
    }
    public void sincronizacionClientesNuevos(){
        Log.i("Clientes", "Enviando nuevos clientes");
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        GeneraJsonClientesBack gjc = new GeneraJsonClientesBack(this.URL, this.mContext);
        gjc.execute();
    }
    public void sincronizacionVisitas(){
        Log.i("VISITAS", "Enviando visita");
        GeneraJsonVisitasBack gjv = new GeneraJsonVisitasBack(this.URL, this.mContext);
        gjv.execute();
    }
    public void sincronizacionPedidos(){
        System.out.println("Sincronizando pedidos SincronizadoPrincipal::sincronizandoPedidos");
        GeneraJsonPedidosBack gjp = new GeneraJsonPedidosBack(this.URL, this.mContext);
        gjp.execute();
    }
    public void sincronizacionCobranzas(){
        GeneraJsonCobranzaBack gjc = new GeneraJsonCobranzaBack(this.URL, this.mContext);
        System.out.println("SincronizacionPrincipal::sincronizacionCobranzas::URICO > " );
        gjc.execute();
    }
}
