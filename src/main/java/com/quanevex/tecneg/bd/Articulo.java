/*
 * Holds one row of the TECNEG_ARTICULOS table as a plain mutable object.
 * ArticulosBD.getArticulosArray creates one with the no-arg constructor and fills each field
 * through the setters from the matching cursor column. The fields are public as well as exposed by
 * getters and setters, so either path reads or changes the same value.
 */
package com.quanevex.tecneg.bd;

public class Articulo {
    /**
     * Filled from the _id column of TECNEG_ARTICULOS.
     */
    public int ARTICULO_ID;
    public String NOMBRE;
    public double EXISTENCIAS;
    public double UNI_MINIMA;
    /**
     * The status-filtered searches in ArticulosBD return only articles whose status is A or C;
     * updateEstatusExcluido sets B.
     */
    public String ESTATUS;
    public String CLAVE_PRINCIPAL;
    /**
     * First alternate key; CLAVE_ALTERNA_2 to CLAVE_ALTERNA_5 are filled one at a time by
     * ArticulosBD.insertarClaveAlternaArticulo.
     */
    public String CLAVE_ALTERNA;
    public String CLAVE_ALTERNA_2;
    public String CLAVE_ALTERNA_3;
    public String CLAVE_ALTERNA_4;
    public String CLAVE_ALTERNA_5;

    /**
     * Leaves strings null and numbers at zero until the setters run.
     */
    public Articulo() {
    }

    public int getARTICULO_ID() {
        return ARTICULO_ID;
    }

    public void setARTICULO_ID(int ARTICULO_ID) {
        this.ARTICULO_ID = ARTICULO_ID;
    }

    public String getNOMBRE() {
        return NOMBRE;
    }

    public void setNOMBRE(String NOMBRE) {
        this.NOMBRE = NOMBRE;
    }

    public double getEXISTENCIAS() {
        return EXISTENCIAS;
    }

    public void setEXISTENCIAS(double EXISTENCIAS) {
        this.EXISTENCIAS = EXISTENCIAS;
    }

    public double getUNI_MINIMA() {
        return UNI_MINIMA;
    }

    public void setUNI_MINIMA(double UNI_MINIMA) {
        this.UNI_MINIMA = UNI_MINIMA;
    }

    public String getESTATUS() {
        return ESTATUS;
    }

    public void setESTATUS(String ESTATUS) {
        this.ESTATUS = ESTATUS;
    }

    public String getCLAVE_PRINCIPAL() {
        return CLAVE_PRINCIPAL;
    }

    public void setCLAVE_PRINCIPAL(String CLAVE_PRINCIPAL) {
        this.CLAVE_PRINCIPAL = CLAVE_PRINCIPAL;
    }

    public String getCLAVE_ALTERNA() {
        return CLAVE_ALTERNA;
    }

    public void setCLAVE_ALTERNA(String CLAVE_ALTERNA) {
        this.CLAVE_ALTERNA = CLAVE_ALTERNA;
    }

    public String getCLAVE_ALTERNA_2() {
        return CLAVE_ALTERNA_2;
    }

    public void setCLAVE_ALTERNA_2(String CLAVE_ALTERNA_2) {
        this.CLAVE_ALTERNA_2 = CLAVE_ALTERNA_2;
    }

    public String getCLAVE_ALTERNA_3() {
        return CLAVE_ALTERNA_3;
    }

    public void setCLAVE_ALTERNA_3(String CLAVE_ALTERNA_3) {
        this.CLAVE_ALTERNA_3 = CLAVE_ALTERNA_3;
    }

    public String getCLAVE_ALTERNA_4() {
        return CLAVE_ALTERNA_4;
    }

    public void setCLAVE_ALTERNA_4(String CLAVE_ALTERNA_4) {
        this.CLAVE_ALTERNA_4 = CLAVE_ALTERNA_4;
    }

    public String getCLAVE_ALTERNA_5() {
        return CLAVE_ALTERNA_5;
    }

    public void setCLAVE_ALTERNA_5(String CLAVE_ALTERNA_5) {
        this.CLAVE_ALTERNA_5 = CLAVE_ALTERNA_5;
    }
}
