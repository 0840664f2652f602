/*
 * Works out the discount percentage for one article, quantity and client from the local database.
 * Promotional, volume and client-policy discounts are read in turn, each through its own helper
 * that is closed before the next source is queried. The three are compounded, and the result is
 * capped by the article's maximum discount.
 */
package com.quanevex.tecneg.Calculos;

import android.database.Cursor;

import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.DescuentoArticuloBD;
import com.quanevex.tecneg.bd.DescuentoArticulosDetalleBD;
import com.quanevex.tecneg.bd.DescuentoMaximoBD;
import com.quanevex.tecneg.bd.DescuentosPromBD;
import com.quanevex.tecneg.bd.DescuentosVolumenBD;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

public class Descuento {

	/**
	 * The returned array holds the final percentage as a Double in slot 0 and a policy code in
	 * slot 1. The code is the POLITICA of the last volume tier reached, "P" when only a promotion
	 * applies, or "N" otherwise.
	 */
	public static Object[] calcularDescuentoArticulo(int art, double c, int cli) {
		Object[] respuesta = new Object[2];
		int articulo = art;
		int cliente = cli;
		double cantidad = c;
		double descuento = 1.0;
		String pol = "N";

		DescuentoMaximoBD dm = new DescuentoMaximoBD(UILApplication.getAppContext());
		double descuentoMaximo = dm.getDescMax(articulo);
		dm.closeOpenHelper();

		DescuentosPromBD dp = new DescuentosPromBD(UILApplication.getAppContext());
		Cursor desc = dp.getDescPromArtEx(articulo);
		int indiceDescuento = desc.getColumnIndex("DESCUENTO");
		double descuentoProm;

		// When the first promotion query returns a row, its DESCUENTO is used as is and the second
		// query is skipped.
		if (desc.moveToFirst()) {
			descuentoProm = desc.getDouble(indiceDescuento);
		} else {
			desc.close();
			// Otherwise every row of the second query is compounded. For 10 and 20 the product is
			// 0.9 × 0.8 = 0.72, which gives 28.0. With no rows the product stays 1.0, so the
			// result is 0.
			desc = dp.getDescPromArtNEx(articulo);
			descuentoProm = 1.0;
			desc.moveToFirst();
			while (!desc.isAfterLast()) {
				double descT = desc.getDouble(indiceDescuento) / 100;
				descuentoProm = descuentoProm * (1 - descT);
				desc.moveToNext();
			}
			if (descuentoProm > 0) {
				descuentoProm = 1 - descuentoProm;
				descuentoProm = Redondeo.DosDecimales((descuentoProm * 100));
			}
		}

		desc.close();
		dp.closeOpenHelper();
		
		DescuentosVolumenBD dv = new DescuentosVolumenBD(UILApplication.getAppContext());
		Cursor descVol = dv.getDescVol(articulo);
		indiceDescuento = descVol.getColumnIndex("DESCUENTO");
		int indiceUnidades = descVol.getColumnIndex("UNIDADES");
		int indicePoliticas = descVol.getColumnIndex("POLITICA");
		double descuentoVol = 1.0;
		double uni;

		descVol.moveToFirst();
		// Only tiers whose UNIDADES is at or below the quantity apply, and they compound the same
		// way as promotions.
		while(!(descVol.isAfterLast())){
			uni = descVol.getDouble(indiceUnidades);
			if (cantidad >= uni){
				pol = descVol.getString(indicePoliticas);
				double descT = descVol.getDouble(indiceDescuento) / 100;
				descuentoVol = descuentoVol * (1 - descT);
			}			
			descVol.moveToNext();
		}
		descuentoVol = 1 - descuentoVol;	
		
		descVol.close();
		dv.closeOpenHelper();

		descuentoVol = Redondeo.DosDecimales((descuentoVol * 100));

		ClientesBD poli = new ClientesBD(UILApplication.getAppContext());
		int politicaArt = poli.getPoliticaDescArt(cliente);

		DescuentoArticulosDetalleBD dad = new DescuentoArticulosDetalleBD(UILApplication.getAppContext());
		DescuentoArticuloBD da = new DescuentoArticuloBD(UILApplication.getAppContext());
		double descuentoArticulo;
		// The client policy's detail row for this article takes priority; without one, the
		// policy's general discount is used.
		Cursor detPolArt = dad.descuentoCliente(politicaArt, articulo);
		if(detPolArt.moveToNext()){
			descuentoArticulo = detPolArt.getDouble(detPolArt.getColumnIndex("DESCUENTO"));
			ClientesBD.closeOpenHelper();
		} 
		else {
			ClientesBD.closeOpenHelper();
			descuentoArticulo = da.getDescuento(politicaArt);
		}
		detPolArt.close();
		dad.closeOpenHelper();

		//Calculo de descuento definitivo

		if ((descuentoProm > 0)&&(descuentoVol > 0)) {

			// The article discount always compounds with whichever of the other two is positive.
			// For 10, 20 and 5 the product is 0.9 × 0.8 × 0.95 = 0.684, which gives 31.6.
			descuento = descuento * ((1 - (descuentoProm / 100))*
					(1 - (descuentoVol / 100))*(1 - (descuentoArticulo / 100)));
			descuento = 1 - descuento;
			descuento = Redondeo.DosDecimales((descuento * 100));
		} 
		if((descuentoProm > 0)&&(descuentoVol == 0)){
			descuento = descuento * ((1 - (descuentoProm / 100)) * (1 - (descuentoArticulo / 100)));			
			descuento = 1 - descuento;
			descuento = Redondeo.DosDecimales((descuento * 100));
			pol = "P";
		}
		if((descuentoProm == 0) && (descuentoVol > 0)){
			descuento = descuento * ((1 - (descuentoVol / 100)) * (1 - (descuentoArticulo / 100)));
			descuento = 1 - descuento;
			descuento = Redondeo.DosDecimales((descuento * 100));
		}
		// With neither a promotion nor a volume discount, the article discount passes through
		// unrounded.
		if ((descuentoProm == 0)&&(descuentoVol == 0)) {
			descuento = descuentoArticulo ;
		}

		// For example, a 31.6 result with a maximum of 25 returns 25.
		if (descuento > descuentoMaximo) {
			respuesta[0] = descuentoMaximo;
			respuesta[1] = pol;
			return respuesta;
		} else {
			respuesta[0] = descuento;
			respuesta[1] = pol;
			return respuesta;
		}
	}
}
