/*
 * Marks a stored order as sent ("E") or not sent ("D") through PedidosBD. The same sync log entry
 * under 27 and "PEDIDOS" is written after either update.
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.app.Activity;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

public class ActualizaPedidosEnviados {

    private PedidosBD tablaPedidos;

    /**
     * Uses the application context, so it can be built where no activity is at hand. The other
     * constructors bind the table to the given Inicio or Activity instead.
     */
    public ActualizaPedidosEnviados() {
        tablaPedidos = new PedidosBD(UILApplication.getAppContext());
    }
    public ActualizaPedidosEnviados(Inicio i) {
        tablaPedidos = new PedidosBD(i);
    }
    public ActualizaPedidosEnviados(Activity a) {
        tablaPedidos = new PedidosBD(a);
    }


    public void actualizaPedidoSiEnviado(int id) {
        tablaPedidos.updateEstado(id, "E");
        LogSincronizacionBD.insertLogSincronizacion(27, "PEDIDOS", "S", "S", "CORRECTO");

    }

    public void actualizaPedidoNoEnviado(int id) {
        tablaPedidos.updateEstado(id, "D");
        LogSincronizacionBD.insertLogSincronizacion(27, "PEDIDOS", "S", "S", "CORRECTO");
    }
}
