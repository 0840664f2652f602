package com.quanevex.tecneg;

import static org.junit.Assert.assertEquals;

import com.quanevex.tecneg.Calculos.Descuento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The discount a new article line starts with (Calculos.Descuento), on the catalogues of the first
 * synchronisation of DISPOSITIVO-01: customers 101 (article policy 3), 102 (none), 103 (policy 4).
 */
@RunWith(CorredorApp.class)
public class DescuentoTest {

    @Before
    public void sincronizado() {
        AppPrueba.sincronizado("DISPOSITIVO-01");
    }

    @Test
    public void descuentoPorVolumen() {
        // Leche: one tier at 36 units, 4% (GRUPO).
        descuento(13, 35, 102, 0.0, "N");
        descuento(13, 36, 102, 4.0, "GRUPO");
        // Agua: its promotion has expired, so only the tier counts.
        descuento(11, 12, 102, 2.0, "LINEA");
        // Refresco: both tiers reached (3% and 5%) compound, then with the 5% promotion.
        descuento(10, 12, 102, 7.85, "ARTICULO");
        descuento(10, 24, 102, 12.46, "ARTICULO");
    }

    @Test
    public void descuentoPorPromocion() {
        // Galletas: exclusive promotion (10%).
        descuento(12, 1, 102, 10.0, "P");
        // Cafe: non-exclusive promotion (3%).
        descuento(14, 1, 102, 3.0, "P");
        // Agua: promotion of a policy that ended in 2024.
        descuento(11, 1, 102, 0.0, "N");
    }

    @Test
    public void descuentoMaximoDelArticulo() {
        // Refresco for customer 101: 5% promo, 7.85% volume and 4% policy give 15.96, capped at 15.
        descuento(10, 24, 101, 15.0, "ARTICULO");
        // Galletas: 10% promo and the 2% policy give 11.8, under its 20% maximum.
        descuento(12, 1, 101, 11.8, "P");
        // Leche has no maximum: 4% volume and 2% policy give 5.92.
        descuento(13, 36, 101, 5.92, "GRUPO");
    }

    @Test
    public void politicasDeDescuentoDelCliente() {
        // The article's own row in the customer's policy (4% for Refresco in policy 3) ...
        descuento(10, 1, 101, 8.8, "P");
        // ... else the policy's general discount (2% in policy 3, 4% in policy 4).
        descuento(16, 1, 101, 2.0, "N");
        descuento(16, 1, 103, 4.0, "N");
        descuento(11, 1, 103, 5.0, "N");
        // No policy, no discount.
        descuento(16, 1, 102, 0.0, "N");
    }

    private static void descuento(int articulo, double cantidad, int cliente, double esperado, String politica) {
        Object[] r = Descuento.calcularDescuentoArticulo(articulo, cantidad, cliente);
        String caso = "articulo " + articulo + " x" + cantidad + " cliente " + cliente;
        assertEquals(caso, esperado, (Double) r[0], 1e-9);
        assertEquals(caso, politica, r[1]);
    }
}
