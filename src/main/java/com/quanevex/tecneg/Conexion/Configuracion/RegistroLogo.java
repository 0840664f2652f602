/*
 * Downloads the company logo from the server's /img/logo.png on a background thread, re-encodes it
 * as PNG bytes and stores them through VentasDataSource. It then sends the login screen on to the
 * menu, whether or not a logo was saved.
 */
package com.quanevex.tecneg.Conexion.Configuracion;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

/**
 Funcion:
Clase que guarda el logo de la empresa
*/

public class RegistroLogo extends AsyncTask{
    private String URL;
    private ImageLoader imageLoader;
    private InicioSesion inicio;
    private VentasDataSource config;

    /**
     * Leaves every field null; guardaImagenLogo needs the two-argument constructor.
     */
    public RegistroLogo(){

    }

    public RegistroLogo(String url, InicioSesion i){
        URL = url;
        inicio = i;
        imageLoader = ImageLoader.getInstance();
        config = new VentasDataSource(UILApplication.getAppContext());
    }

    @Override
    protected Object doInBackground(Object[] params) {
        guardaImagenLogo();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        inicio.irMenu();
    }

    public void guardaImagenLogo(){
        Log.i("BLOB",URL + "/img/logo.png");
        // A blocking load, which is acceptable because this runs inside doInBackground.
        Bitmap image = imageLoader.loadImageSync(URL + "/img/logo.png");
        // Si el logo no se pudo descargar no hay nada que guardar
        if (image == null) {
            return;
        }
        config.updateLogo(getBytes(image));
    }

    private byte[] getBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

}
