/*
 * Looks up image files named by a key in a fixed folder on external storage, trying .jpg, then
 * .png, then .bmp. getImagen returns the first file that loads as a Drawable. archivoExiste only
 * checks whether a file exists and stores the extension it found in the shared static formato.
 */
package com.quanevex.tecneg.Calculos;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Set;

public class OperacionesSD {
	public static String carpeta="/TecNegRuta/";
	/**
	 * Built once when the class loads, so later changes to carpeta do not change path.
	 */
	public static final String path=Environment.getExternalStorageDirectory()+carpeta;
	public static String formato;
	private static Drawable imagen;

	private static boolean comprobarSD(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private LruCache<String, BitmapDrawable> mMemoryCache;

	Set<SoftReference<Bitmap>> mReusableBitmaps;

	/**
	 * The result also stays in the static imagen, so it is shared between callers.
	 */
	public static Drawable getImagen(String cl) {
		imagen = null;
		imagen = Drawable.createFromPath(path + cl + ".jpg");

		imagen = imagen == null ? Drawable.createFromPath(path + cl + ".png") : imagen;

		imagen = imagen == null ? Drawable.createFromPath(path + cl + ".bmp") : imagen;
		return imagen;
	}

	/**
	 * When none of the three files exists, formato keeps the value from an earlier call.
	 */
	public static boolean archivoExiste(String cl){		
		boolean existe = false;
		File file = new File(path + cl + ".jpg");
		existe = file.exists();
		if (existe==false){
			file = new File(path + cl + ".png");
			existe = file.exists();
			if (existe==false){
				file = new File(path + cl + ".bmp");
				existe = file.exists();
				if (existe==true){
					formato = ".bmp";
				}
			}else{
				formato = ".png"; 
			}
		}else{
			formato = ".jpg";
		}
		return existe;
	}
}
