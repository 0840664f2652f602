/*
 * Marks a stored payment as sent ("E") or not sent ("D") through CobrosDB. Both methods write the
 * same sync log entry under 28 and "COBROS".
 */
package com.quanevex.tecneg.Conexion.SincronizacionDatosRuta;

import android.content.Context;

import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.LogSincronizacionBD;
import com.quanevex.tecneg.ventasruta.Inicio;

public class ActualizaCobranzaEnviada {
    private CobrosDB tablaCobros;

    /**
     * Leaves tablaCobros unset, so the two update methods need an instance built with one of the
     * other constructors.
     */
    public ActualizaCobranzaEnviada(){

    }
    public ActualizaCobranzaEnviada(Inicio i) {
        tablaCobros = new CobrosDB(i);
    }
    public ActualizaCobranzaEnviada(Context mContext) {
        tablaCobros = new CobrosDB(mContext);
    }

    public void actualizaCobroSiEnviado(int id) {
        tablaCobros.updateEstado(id, "E");
        LogSincronizacionBD.insertLogSincronizacion(28, "COBROS", "S", "S", "CORRECTO");
    }

    public void actualizaCobroNoEnviado(int id) {
        tablaCobros.updateEstado(id, "D");
        LogSincronizacionBD.insertLogSincronizacion(28, "COBROS", "S", "S", "CORRECTO");
    }
}
