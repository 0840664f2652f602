package com.quanevex.tecneg.ventasruta.Visitas.Pedidos;

/**
 * Plain holder for one TECNEG_PEDIDOS_DETALLE row (one article of an order), filled by
 * CapturaDeArticulo and written by PedidosDetalleBD. id is only used to pick the row to update.
 */
public class DetallePedido {

    private int id;
    private int pedido;
    private int articulo;
    private double unidades;
    /**
     * Unit price with tax (PRECIO_UNITARIO) and without it (PRECIO_UNITARIO_S).
     */
    private double precioUnitario;
    private double precioUnitarioSI;
    private double porcentajeDescuento;

    public DetallePedido() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPedido() {
        return pedido;
    }

    public void setPedido(int pedido) {
        this.pedido = pedido;
    }

    public int getArticulo() {
        return articulo;
    }

    public void setArticulo(int articulo) {
        this.articulo = articulo;
    }

    public double getUnidades() {
        return unidades;
    }

    public void setUnidades(double unidades) {
        this.unidades = unidades;
    }

    public double getPrecioUnitario() {
        return precioUnitario;
    }

    public void setPrecioUnitario(double precioUnitario) {
        this.precioUnitario = precioUnitario;
    }

    public double getPrecioUnitarioSI() {
        return precioUnitarioSI;
    }

    public void setPrecioUnitarioSI(double precioUnitarioSI) {
        this.precioUnitarioSI = precioUnitarioSI;
    }

    public double getPorcentajeDescuento() {
        return porcentajeDescuento;
    }

    public void setPorcentajeDescuento(double porcentajeDescuento) {
        this.porcentajeDescuento = porcentajeDescuento;
    }
}
