/*
 * Drives the article section of Inicio on a synced device and checks what it shows against the
 * database, read with fila. Each test syncs, opens the "Artículos" drawer section and reaches
 * features through the list's long-press dialog. That dialog's options are picked by position, so
 * the positions depend on which lines the device's dialog shows. Private helpers build row views
 * straight from the adapter, open the dialog for a named row and poll an ImageView until a bitmap
 * has been set. The image test points the external public directory at the parent of
 * OperacionesSD.path before any screen opens.
 */
package com.quanevex.tecneg;

import static com.quanevex.tecneg.AppPrueba.fila;
import static com.quanevex.tecneg.AppPrueba.opciones;
import static com.quanevex.tecneg.AppPrueba.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanevex.tecneg.Calculos.OperacionesSD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Articles: list, search, prices, online stock lookup and image (jobs 29-31). */
@RunWith(CorredorApp.class)
public class ArticulosTest {

    @Test
    public void listaBuscaYMuestraLosPrecios() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Artículos");
        ListView lista = inicio.findViewById(R.id.listaArticulos);
        // The expected count is read from TECNEG_ARTICULOS at run time, so the check follows the
        // synced data; only the date's opening digits are fixed, so it holds whatever day it runs.
        assertTrue(texto(inicio, R.id.estado_articulos).startsWith(
                " Artículos: " + fila("select count(*) from TECNEG_ARTICULOS") + "  Fecha:20"));
        List<String> nombres = nombres(lista);
        // The list must already be in name order: a sorted copy differs from the original on any
        // out-of-order pair.
        assertEquals(nombres.stream().sorted().collect(Collectors.toList()), nombres);
        assertTrue(nombres.containsAll(List.of("Agua natural 1L", "Cafe soluble 200g", "Frijol negro 1kg",
                "Galletas surtidas 500g", "Leche entera 1L", "Refresco cola 600ml")));
        assertFalse(nombres.contains("Arroz 1kg"));
        // The first row's icon, built fresh from the adapter, must be the bundled default image;
        // imagenDe waits until some bitmap is set.
        ImageView icono = lista.getAdapter().getView(0, null, lista).findViewById(R.id.imageIconoCorreo);
        assertTrue(esLaImagenPorDefecto(inicio, icono));

        SearchView busqueda = (SearchView) AppPrueba.menuDeBarra(inicio).findItem(R.id.action_busca_articulo).getActionView();
        // The lowercase query ref600 finds the row whose alternate key is REF600, so search covers
        // the alternate key without regard to case.
        busqueda.setQuery("ref600", false);
        assertEquals(List.of("Refresco cola 600ml"), nombres(lista));
        AlertDialog dialogo = mantenPulsado(inicio, "Refresco cola 600ml");
        assertEquals(List.of("Nombre: Refresco cola 600ml", "Existencia: 120.0", "Clave principal: 7501000000010",
                "Clave alterna: REF600", "Mostrar precios", "Ver imagen"), opciones(dialogo));
        // Item 4 is "Mostrar precios" in the six-line dialog above.
        shadowOf(dialogo).clickOnItem(4);
        AlertDialog precios = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Precios de: Refresco cola 600ml", shadowOf(precios).getTitle().toString());
        assertEquals(List.of("Publico: 15.0", "Mayoreo: 13.0", "Distribuidor: 12.0"), opciones(precios));
    }

    @Test
    public void consultaLaExistenciaEnLinea() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Artículos");
        // Item 1 is the "Existencia" line, which starts the online lookup; espera comes before the
        // toast checks that depend on it.
        shadowOf(mantenPulsado(inicio, "Galletas surtidas 500g")).clickOnItem(1);
        AppPrueba.espera();
        assertTrue(ShadowToast.showedToast("Obteniendo información"));
        assertTrue(ShadowToast.showedToast("Se actualizaron las Existencias del artículo"));
        AlertDialog existencias = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Existencias", shadowOf(existencias).getTitle().toString());
        assertEquals(List.of("EXISTENCIA: 45.0", "Articulos comprometidos: 5.0", "Articulos por recibir: 24.0",
                "Articulos por surtir: 2.0", "Articulos disponibles: 40.0"), opciones(existencias));
        // The figures are also stored: comprometidas 5, por surtir 2, por recibir 24 and
        // disponibles 40. The dialog agrees, where 45 in stock less 5 committed gives the 40
        // available; the query's column order differs from the dialog's.
        assertEquals("5|2|24|40", fila("select COMPROMETIDAS, POR_SURTIR, POR_RECIBIR, DISPONIBLES"
                + " from TECNEG_ARTICULOS_EXISTENCIAS where ARTICULO = 12"));

        ConnectivityManager red = (ConnectivityManager) inicio.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same tap only shows a toast; the latest dialog is still the
        // options dialog titled with the article's name, so no Existencias dialog opened.
        shadowOf(red).setActiveNetworkInfo(null);
        shadowOf(mantenPulsado(inicio, "Galletas surtidas 500g")).clickOnItem(1);
        assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
        assertEquals("Galletas surtidas 500g", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sinExistenciasVisiblesElDialogoNoLasConsulta() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-02");
        AppPrueba.seccion(inicio, "Artículos");
        // On DISPOSITIVO-02 the dialog has no "Existencia" line, so every later option moves up
        // one place.
        AlertDialog dialogo = mantenPulsado(inicio, "Agua natural 1L");
        assertEquals(List.of("Nombre: Agua natural 1L", "Clave principal: 7501000000011", "Clave alterna: AGU1L",
                "Mostrar precios", "Ver imagen"), opciones(dialogo));
        int avisos = ShadowToast.shownToastCount();
        // Item 1 is now the principal key line; tapping it shows no toast and opens no new dialog,
        // so no lookup runs.
        shadowOf(dialogo).clickOnItem(1);
        AppPrueba.espera();
        assertEquals(avisos, ShadowToast.shownToastCount());
        assertSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());

        // Item 3 is now "Mostrar precios" and item 4 "Ver imagen", one less than on
        // DISPOSITIVO-01.
        shadowOf(mantenPulsado(inicio, "Agua natural 1L")).clickOnItem(3);
        AlertDialog precios = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Precios de: Agua natural 1L", shadowOf(precios).getTitle().toString());
        shadowOf(mantenPulsado(inicio, "Agua natural 1L")).clickOnItem(4);
        AppPrueba.espera();
        // The image dialog is a fragment tagged with the article's name.
        assertNotNull(inicio.getFragmentManager().findFragmentByTag("Agua natural 1L"));
    }

    @Test
    public void muestraLaImagenDelArticuloYGuardaLaFotoTomada() {
        // On a device the camera's public folder and the app's image folder are the same storage.
        File raiz = new File(OperacionesSD.path).getParentFile();
        // The folder is created first so it exists when a photo is written there.
        raiz.mkdirs();
        ShadowEnvironment.setExternalStoragePublicDirectory(raiz.toPath());

        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Artículos");
        DialogFragment imagen = verImagen(inicio, "Cafe soluble 200g");
        assertEquals("Cafe soluble 200g", shadowOf(imagen.getDialog()).getTitle().toString());
        ImageView vista = imagen.getView().findViewById(R.id.imagenArticulo);
        assertTrue(esLaImagenPorDefecto(inicio, vista));

        // The take-photo button must start an ACTION_IMAGE_CAPTURE intent; Robolectric records it
        // rather than opening a camera.
        imagen.getView().findViewById(R.id.btn_tomar_foto).performClick();
        Intent camara = shadowOf(inicio).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        // The result carries a 40 by 30 red bitmap in the "data" extra, the thumbnail form that
        // capture intent returns.
        shadowOf(inicio).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        // The photo is written under OperacionesSD.path, named after the article's principal key
        // with a .jpg suffix.
        File guardada = new File(OperacionesSD.path + "7501000000014.jpg");
        assertTrue(guardada.exists());
        // Clearing the view makes imagenDe wait for a newly set bitmap instead of returning
        // whatever image was shown before.
        vista.setImageDrawable(null);
        assertTrue(esLaFoto(vista));

        imagen.dismiss();
        AppPrueba.espera();
        // A dialog opened again after dismissal must show the saved photo, not the default image.
        ImageView otraVez = verImagen(inicio, "Cafe soluble 200g").getView().findViewById(R.id.imagenArticulo);
        assertTrue(esLaFoto(otraVez));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static DialogFragment verImagen(Inicio inicio, String nombre) {
        // Item 5 is "Ver imagen" only in the six-line dialog, so this helper suits DISPOSITIVO-01,
        // whose dialog has the "Existencia" line.
        shadowOf(mantenPulsado(inicio, nombre)).clickOnItem(5);
        AppPrueba.espera();
        return (DialogFragment) inicio.getFragmentManager().findFragmentByTag(nombre);
    }

    /** Waits (up to 5 s) for the image loaders' threads to put a bitmap in the view. */
    private static Bitmap imagenDe(ImageView vista) {
        // Polls every 20 ms and calls espera each time so work posted to the main thread can set
        // the drawable; an interrupt becomes a test failure.
        long fin = System.currentTimeMillis() + 5000;
        while (!(vista.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < fin) {
            AppPrueba.espera();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Past the deadline this fails with "La imagen no llegó" instead of a ClassCastException
        // on the next line.
        assertTrue("La imagen no llegó", vista.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) vista.getDrawable()).getBitmap();
    }

    private static boolean esLaImagenPorDefecto(Activity a, ImageView vista) {
        Bitmap mostrada = imagenDe(vista);
        Bitmap articulos = BitmapFactory.decodeResource(a.getResources(), R.drawable.articulos);
        // Only width and the pixel at 24,24 are compared, so both bitmaps must be at least 25
        // pixels wide and tall.
        return mostrada.getWidth() == articulos.getWidth() && mostrada.getPixel(24, 24) == articulos.getPixel(24, 24);
    }

    private static boolean esLaFoto(ImageView vista) {
        Bitmap mostrada = imagenDe(vista);
        // 20,15 is the centre of the 40 by 30 photo; thresholds rather than exact Color.RED allow
        // colour shifts from JPEG saving, and the size check shows it was not scaled.
        int centro = mostrada.getPixel(20, 15);
        return mostrada.getWidth() == 40 && mostrada.getHeight() == 30
                && Color.red(centro) > 200 && Color.green(centro) < 50 && Color.blue(centro) < 50;
    }

    /** A long press on the article's row, as the list delivers it. */
    private static AlertDialog mantenPulsado(Inicio inicio, String nombre) {
        ListView lista = inicio.findViewById(R.id.listaArticulos);
        // The row is found by the text in its name view, and the dialog that long press opens is
        // returned.
        return AppPrueba.mantenPulsado(lista, AppPrueba.posicion(lista, R.id.textViewNombreArticulo, nombre));
    }

    private static List<String> nombres(ListView lista) {
        List<String> nombres = new ArrayList<>();
        ListAdapter adaptador = lista.getAdapter();
        // Each row is built anew with a null convertView, so rows off screen are read too and the
        // result follows adapter order.
        for (int i = 0; i < adaptador.getCount(); i++) {
            nombres.add(texto(adaptador.getView(i, null, lista), R.id.textViewNombreArticulo));
        }
        return nombres;
    }
}
