package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos;

/**
 * A document type offered for a visit: nombre is what the user sees ("Pedido", "Orden Venta",
 * ...) and valor the one-letter code stored as TIPO_DOC ("P", "R", "O", "V").
 */
public class TipoDocumento {

    private String nombre;
    private String valor;

    public TipoDocumento() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    /**
     * The spinner of CapturaDeVisita is a plain ArrayAdapter, which shows toString().
     */
    @Override
    public String toString() {
        return nombre;
    }
}
