package com.quanevex.tecneg.Calculos;

import java.math.BigDecimal;

public class Redondeo {

	/**
	 * Rounds to two decimals with Math.round, so halves go up: 12.3456 gives 12.35, and -1.005
	 * gives about -1.0.
	 */
	public static Double DosDecimales(double n) {
		return Math.round(n * 100) / 100.0d;
	}

	/**
	 * Truncates by cutting the decimal text of n rather than rounding: 12.3456 gives 12.34. Values
	 * with two or fewer decimals come back unchanged.
	 */
	public static Double TrunkDosDecimales(double n) 
	{ 
		String str_number = Double.isNaN(n) || Double.isInfinite(n) ? n + "" : BigDecimal.valueOf(n).toPlainString();
		String str_decimal;
		int decimal_places = 2;
		int dot_position = str_number.indexOf( "." );
		str_decimal = dot_position < 0 ? "" : str_number.substring(dot_position + 1, str_number.length());
		
		try 
		{
			// Verifica si la longitud del numero decimal es mayor a los que tiene que truncar
			if(str_decimal.length() > decimal_places)
			{
				// The result of this call is discarded, but it still throws if the string is too
				// short.
				str_decimal.substring(decimal_places, decimal_places + 1);
			    // Obtiene los decimales a conservar
	            str_decimal = str_decimal.substring(0, decimal_places);
	            // Formatea el numero con los decimales obtenidos
	            n = Double.parseDouble(str_number.substring(0, dot_position) + "." + str_decimal);
			}
		}
		catch(Exception ex)
		{
			// En caso de error regresa el numero original sin modificacion
			ex.printStackTrace();
		}
		System.out.println("_________________________");
        return n;
	}

}
