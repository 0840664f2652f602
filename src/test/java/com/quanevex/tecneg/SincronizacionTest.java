package com.quanevex.tecneg;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(CorredorApp.class)
public class SincronizacionTest {

    @Test
    public void laSincronizacionInicialLlegaAlFinal() {
        AppPrueba.sincronizado("DISPOSITIVO-01");
    }
}
