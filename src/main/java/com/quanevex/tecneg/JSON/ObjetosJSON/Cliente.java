/*
 * Holds one customer record as plain mutable state with no behaviour of its own: each setter
 * stores its argument unchanged and each getter returns the stored value, with no validation,
 * conversion or required call order. Fields that are never set keep Java defaults (0 for the ints,
 * 0.0 for the credit limit, null for the strings), so a reader cannot tell an unset id from a
 * stored 0.
 */
package com.quanevex.tecneg.JSON.ObjetosJSON;

public class Cliente {
    private int _id;
    /**
     * Written by set_direccion and read by get_id_direccion; neither accessor name matches the
     * field, so trace it by the field when changing it.
     */
    private int DIRECCION_ID;
    private String CLAVE;
    private String NOMBRE;
    private String RFC;
    /**
     * A double with no range check, so negative or fractional limits are kept exactly as passed.
     */
    private double LIMITE_CREDITO;
    /**
     * Each id here and its matching name field (zone, type, city, state, country) are set by
     * separate calls, and nothing keeps the pair consistent.
     */
    private int ZONA_ID;
    private String ZONA_NOMBRE;
    private int TIPO_ID;
    private String TIPO_NOMBRE;
    private String CALLE;
    /**
     * Reached through setNe and getNe; held as a String, so numbers with letters or separators are
     * kept as written, for example 12-B.
     */
    private String N_EXTERIOR;
    /**
     * Reached through setNi and getNi, the counterpart of N_EXTERIOR.
     */
    private String N_INTERIOR;
    private String COLONIA;
    private String CIUDAD;
    private int CIUDAD_ID;
    private String ESTADO;
    private int ESTADO_ID;
    private String PAIS;
    private int PAIS_ID;
    /**
     * A String rather than an int, so a leading zero as in 01234 is preserved.
     */
    private String CP;
    /**
     * STATUS and ES_NUEVO are free Strings; the class defines no allowed values, so callers must
     * agree on them.
     */
    private String STATUS;
    private String ES_NUEVO;
    private int LISTA_PRECIOS;
    private int POLITICA_DESCUENTO_ARTICULO;

    public void set_id(int _id) {
        this._id = _id;
    }
    public void set_direccion(int direccion_id) {
        this.DIRECCION_ID = direccion_id;
    }

    public void setClave(String CLAVE) {
        this.CLAVE = CLAVE;
    }

    public void setNombre(String nombre) {
        this.NOMBRE = nombre;
    }

    public void setRfc(String rfc) {
        this.RFC = rfc;
    }

    public void setLimite(double limite) {
        this.LIMITE_CREDITO = limite;
    }

    public void setZonaId(int zona_id) {
        this.ZONA_ID = zona_id;
    }

    public void setZonaNombre(String zona_nombre) {
        this.ZONA_NOMBRE = zona_nombre;
    }

    public void setTipoId(int tipo_id) {
        this.TIPO_ID = tipo_id;
    }

    public void setTIPO_NOMBRE(String TIPO_NOMBRE) {
        this.TIPO_NOMBRE = TIPO_NOMBRE;
    }

    public void setCalle(String calle) {
        this.CALLE = calle;
    }

    public void setNe(String ne) {
        this.N_EXTERIOR = ne;
    }

    public void setNi(String ni) {
        this.N_INTERIOR = ni;
    }

    public void setColonia(String colonia) {
        this.COLONIA = colonia;
    }

    public void setCiudad(String ciudad) {
        this.CIUDAD = ciudad;
    }

    public void setCiudad_id(int ciudad_id) {
        this.CIUDAD_ID = ciudad_id;
    }

    public void setEstado(String estado) {
        this.ESTADO = estado;
    }

    public void setEstado_id(int estado_id) {
        this.ESTADO_ID = estado_id;
    }

    public void setPais(String pais) {
        this.PAIS = pais;
    }

    public void setPais_id(int pais_id) {
        this.PAIS_ID = pais_id;
    }

    public void setCP(String CP) {
        this.CP = CP;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public void setES_NUEVO(String ES_NUEVO) {
        this.ES_NUEVO = ES_NUEVO;
    }

    public void setLISTA_PRECIOS(int LISTA_PRECIOS) {
        this.LISTA_PRECIOS = LISTA_PRECIOS;
    }

    public void setPOLITICA_DESCUENTO_ARTICULO(int POLITICA_DESCUENTO_ARTICULO) {
        this.POLITICA_DESCUENTO_ARTICULO = POLITICA_DESCUENTO_ARTICULO;
    }

    public int get_id() {
        return _id;
    }
    /**
     * Returns what set_direccion stored, or 0 if it was never called.
     */
    public int get_id_direccion() {
        return DIRECCION_ID;
    }

    public String getClave() {
        return CLAVE;
    }

    public String getNombre() {
        return NOMBRE;
    }

    public String getRfc() {
        return RFC;
    }

    public double getLimite() {
        return LIMITE_CREDITO;
    }

    public int getZonaId() {
        return ZONA_ID;
    }

    public String getZonaNombre() {
        return ZONA_NOMBRE;
    }

    public int getTipoId() {
        return TIPO_ID;
    }

    public String getTIPO_NOMBRE() {
        return TIPO_NOMBRE;
    }

    public String getCalle() {
        return CALLE;
    }

    public String getNe() {
        return N_EXTERIOR;
    }

    public String getNi() {
        return N_INTERIOR;
    }

    public String getColonia() {
        return COLONIA;
    }

    public String getCiudad() {
        return CIUDAD;
    }

    public String getEstado() {
        return ESTADO;
    }

    public String getPais() {
        return PAIS;
    }

    public int getCiudad_id() {
        return CIUDAD_ID;
    }

    public int getEstado_id() {
        return ESTADO_ID;
    }

    public int getPais_id() {
        return PAIS_ID;
    }

    public String getCP() {
        return CP;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public String getES_NUEVO() {
        return ES_NUEVO;
    }

    public int getLISTA_PRECIOS() {
        return LISTA_PRECIOS;
    }

    public int getPOLITICA_DESCUENTO_ARTICULO() {
        return POLITICA_DESCUENTO_ARTICULO;
    }
}
