/*
 * Reads temporary addresses from a JSON stream in the background and inserts every element of its
 * "direcciones" array into the local addresses table. The parse runs from doInBackground through
 * readObjetoDirecciones and readJSONArrayDirecciones, and readMessage is called once per element.
 * doInBackground returns 1 on success and null after an IOException. onPostExecute uses that
 * result either to end the screen's progress bar or to show a confirmation and start the
 * temporary-clients sync.
 */
package com.quanevex.tecneg.JSON.Lectura;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.bd.DireccionesBD;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadJSONDireccionTemp extends AsyncTask<String, Integer, Long>{

    private InputStream jsonDirs;
    /**
     * Static, so it is shared by all instances of this class and closed in doInBackground's
     * finally block.
     */
    private static JsonReader reader = null;
    private PantallaInicial pantalla;
    private DireccionesBD tablaDirecciones;

    public ReadJSONDireccionTemp(InputStream entrada, PantallaInicial pantalla) {
        this.pantalla = pantalla;
        jsonDirs = entrada;
        tablaDirecciones = new DireccionesBD(UILApplication.getAppContext());
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // A null result means the read failed: the progress bar is ended and the client sync is
        // not started.
        if (aLong == null) {
            pantalla.terminarBarra();
            return;
        }
        Toast.makeText(pantalla.getActivity(), "Direcciones teporales guardados", Toast.LENGTH_SHORT).show();
        // On success the work chains on to the next step, syncing temporary clients on the same
        // screen.
        pantalla.sincronizarClientesTemporales();
    }

    @Override
    protected Long doInBackground(String... strings) {
        try {
            readObjetoDirecciones();
            // The finally block below closes the reader before this value is handed to
            // onPostExecute.
            return 1L;
        } catch (IOException e) {
            Log.e("Error", "Error leyendo JSON de direcciones temporales");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void readObjetoDirecciones() throws IOException {
        try {
            reader = new JsonReader(new InputStreamReader(jsonDirs, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // Top-level members other than "direcciones" are skipped, so the array can appear anywhere
        // in the object.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("direcciones")) {
                Log.i("Prueba", "En la lectura de direcciones TEMPORALES");
                readJSONArrayDirecciones(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void readJSONArrayDirecciones(JsonReader reader)
            throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader);
        }
        reader.endArray();
    }

    private void readMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        String calle = "";
        String ne = "", ni = "", codigo_postal = "", colonia = "";
        // Missing fields keep these defaults; a missing or unparseable direccion_id leaves id at
        // 0.
        int id = 0;
        int ciudad = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("direccion_id")) {
                try {
                    id = reader.nextInt();
                } catch (NumberFormatException e) {
                    // nextInt leaves a value it cannot parse unconsumed, so skipValue must move
                    // past it before the next name is read.
                    reader.skipValue();
                    Log.e("Error", "No hay id de Direccion");
                }
            } else if (name.equals("calle")) {
                // Uses the shared leerCadena of ReadJSONDirsClientes, so a JSON null becomes an
                // empty string.
                calle = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("num_exterior")) {
                ne = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("num_interior")) {
                ni = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("colonia")) {
                colonia = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("codigo_postal")) {
                codigo_postal = ReadJSONDirsClientes.leerCadena(reader);
            } else if (name.equals("ciudad_id")) {
                try {
                    ciudad = reader.nextInt();
                } catch (NumberFormatException e) {
                    reader.skipValue();
                    Log.e("Error", "No hay id de Ciudad");
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Every element is inserted with no existence check, unlike the upsert in ReadJSONDirUp.
        DireccionesBD.insertDatosDirecciones(id, calle, ne, ni, colonia, codigo_postal, ciudad);
    }
}
