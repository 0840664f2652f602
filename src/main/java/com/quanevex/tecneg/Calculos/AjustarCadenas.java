package com.quanevex.tecneg.Calculos;

/**
 * Pads strings with trailing spaces so they fill fixed-width columns.
 */
public class AjustarCadenas {
	/*
	 * Funcion que nos ayuda a ajustar los espacios en una cadena haciendo un
	 * parametro los espacios totales, ex. ajustarCadena("Test", 5); -> "Test "
	 */
	public static String ajustarCadena(String cadena, int totales) {
		int numOrig = cadena.length();
		int faltaltes = totales - numOrig;
		// Never truncates: if totales is at most the length, the loop does not run and the string
		// comes back unchanged.
		for (int i = 0; i < faltaltes; i++) {
			cadena += " ";
		}
		return cadena;
	}//Funcion que nos ayuda a ajustar los espacios en una cadena haciendo un parametro la longitud de la hilera

	/**
	 * Pads the string to the next multiple of longitud, then inserts "\n" after each full block.
	 * Example: 10 chars with longitud 4 gives "aaaa\nbbbb\ncc  ". An exact multiple, such as 8
	 * chars, gets a trailing "\n".
	 */
	public static String formatoCadena(String cadena, int longitud) {
		int x = cadena.length();
		float xd, ld;
		xd = x;
		ld = longitud;
		if (x != longitud) {
			String e = "";
			float resdo = xd / ld;
			if (resdo > 1) {
				int p_ent = (int) (resdo);
				if (resdo - p_ent != 0) {
					int longi = ((p_ent + 1) * longitud);
					for (int i = 0; i < longi - x; i++) {
						e += " ";
					}
					cadena += e;
				}
				int saltos = 0;
				for (int j = 1; j <= p_ent; j++) {
					int newlong = (j * longitud);
					// saltos shifts each cut point by the newlines already inserted, so the second
					// break lands at index 9, not 8.
					cadena = cadena.substring(0, newlong + saltos) + "\n"
							+ cadena.substring(newlong + saltos, cadena.length());
					saltos++;
				}
			} else {
				for (int i = 0; i < longitud - x; i++) {
					e += " ";
				}
				cadena += e;
			}

		}

		return cadena;
	}

	/**
	 * Pads the same way as formatoCadena but inserts no line breaks.
	 */
	public static String formatoCadenaSinSaltos(String cadena, int longitud) {
		int x = cadena.length();
		float xd, ld;
		xd = x;
		ld = longitud;
		if (x != longitud) {
			String e = "";
			float resdo = xd / ld;
			if (resdo > 1) {
				int p_ent = (int) (resdo);
				if (resdo - p_ent != 0) {
					int longi = ((p_ent + 1) * longitud);
					for (int i = 0; i < longi - x; i++) {
						e += " ";
					}
					cadena += e;
				}
			} else {
				for (int i = 0; i < longitud - x; i++) {
					e += " ";
				}
				cadena += e;
			}

		}

		return cadena;
	}
}
