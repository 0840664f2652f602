/*
 * Marks a stored visit as sent ("E") through VisitasBD using the application context, then writes
 * a sync log entry under 26 and "VISITAS".
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

public class ActualizaVisitasEnviadas {
    private VisitasBD tablaVisitas;

    public ActualizaVisitasEnviadas() {
        tablaVisitas = new VisitasBD(UILApplication.getAppContext());
    }

    public void actualizaVisitaEnviada(int idv) {
        tablaVisitas.updateEstado(idv, "E");
        LogSincronizacionBD.insertLogSincronizacion(26, "VISITAS", "S", "S", "CORRECTO");
    }
}
