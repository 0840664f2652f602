/*
 * Returns 16 percent of an amount; for example, 250 gives 40.0.
 */
package com.quanevex.tecneg.Calculos;

public class Negocios {
	public static Double getIva16(double m) {
		return (m / 100) * 16;
	}
}
