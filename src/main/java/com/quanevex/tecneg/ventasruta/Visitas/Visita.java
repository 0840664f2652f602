package com.quanevex.tecneg.ventasruta.Visitas;

/**
 * Plain holder for one TECNEG_VISITAS row, filled by CapturaDeVisita and stored by
 * VisitasBD.insertDatosVisita. duracion and motivo start at 0: a new visit has no duration yet and
 * no motive (0 is what the visits JSON sends for "no motive"); CapturaDeVisita sets both later
 * through VisitasBD.setDuracion and setMotivoInefectiva.
 */
public class Visita {

    private int cliente;
    private String fecha;
    private String hora;
    private double latitud;
    private double longitud;
    private double duracion;
    private String observaciones;
    /**
     * "" while the visit is open, then "S" (effective) or "N" (not effective).
     */
    private String efectiva;
    private int motivo;

    public Visita() {
    }

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public double getDuracion() {
        return duracion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getEfectiva() {
        return efectiva;
    }

    public void setEfectiva(String efectiva) {
        this.efectiva = efectiva;
    }

    public int getMotivo() {
        return motivo;
    }
}
