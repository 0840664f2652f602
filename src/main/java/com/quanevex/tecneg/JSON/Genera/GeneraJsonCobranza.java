/*
 * Builds a payments JSON document from the local payment tables on a background thread, then
 * starts an upload task on the UI thread. The constructor chooses the mode. The Activity
 * constructor targets one payment by id and sends it through SincronizacionDatosRutaCobroUnico.
 * The Inicio constructor reads the general payments query and sends through
 * SincronizacionDatosRutaCobranza, or, if nothing is found, continues the main sync with sales
 * data. getCobros writes the cobro fields and JSONCobranza, getPagosCobro appends the nested pagos
 * array, and enviarJSON then reads hayCobranza, JSONCobranza and idCobro.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaCobranza;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaCobroUnico;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

public class GeneraJsonCobranza extends AsyncTask<String, Integer, Long> {
    private Cursor cobros, cobrosDet;
    private CobrosDB tablaCobros;
    private CobrosDetalleDB tablaCobrosDetalle;
    private String JSONCobranza;
    /**
     * Starts false and becomes true only when the payments cursor has at least one row.
     */
    private boolean hayCobranza;
    private Inicio inicio;
    private SincronizacionPrincipal sincronizacionPrincipal;
    String URICO;
    /**
     * In single mode idCobro holds the requested id. getCobros overwrites it with each row's _id,
     * so after the loop it is the id of the last row read, and enviarJSON passes that id on.
     */
    private int idCliente, idCobro, idSaldo, id_tipoCobro;
    private String fecha, folio, numcuenta, referencia, descripcion;
    private double abono;
    private Activity actvty;
    /**
     * Set only by the Activity constructor; it switches both the query in getCobros and the
     * uploader in enviarJSON.
     */
    private boolean isUnico = false;

    /**
     * Single-payment mode: inicio and sincronizacionPrincipal stay null, and enviarJSON never
     * reads them while isUnico is true.
     */
    public GeneraJsonCobranza(String URIC, Activity act, int idC) {
        actvty = act;
        JSONCobranza = "";
        URICO = URIC;
        tablaCobros = new CobrosDB(actvty);
        tablaCobrosDetalle = new CobrosDetalleDB(actvty);
        hayCobranza = false;
        idCobro = idC;
        isUnico = true;
    }

    /**
     * Full-route mode: idCobro stays 0 until getCobros reads rows.
     */
    public GeneraJsonCobranza(String URIC, Inicio i, SincronizacionPrincipal sp) {
        JSONCobranza = "";
        inicio = i;
        URICO = URIC;
        sincronizacionPrincipal = sp;
        tablaCobros = new CobrosDB(i);
        tablaCobrosDetalle = new CobrosDetalleDB(i);
        hayCobranza = false;
    }

    @Override
    protected Long doInBackground(String... params) {
        getCobros();
        return null;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);

        enviarJSON();

    }

    public void enviarJSON() {

        // In single mode an empty result starts nothing; only full-route mode falls back to the
        // sales-data step.
        if (isUnico) {
            if (hayCobranza) {
                SincronizacionDatosRutaCobroUnico src =
                        new SincronizacionDatosRutaCobroUnico(URICO, actvty, JSONCobranza, idCobro);
                src.execute();
            }
        } else {
            // ENVIAR DATOS SI EXISTEN COBRANZA EFECTIVA
            if (hayCobranza) {

                SincronizacionDatosRutaCobranza src =
                        new SincronizacionDatosRutaCobranza(URICO, inicio, sincronizacionPrincipal, JSONCobranza, idCobro);
                src.execute();
            }
            //ENVIAR LOS DATOS DE RUTA
            else {
                sincronizacionPrincipal.sincronizarDatosVenta();
            }
        }
    }

    public void getCobros() {
        if (isUnico) {
            // Selects the one cobro whose id came from the Activity constructor.
            cobros = tablaCobros.getCobroUnico(idCobro);
            Log.e("IDCOBR", "ES EL ID: " + idCobro);
        } else {
            cobros = tablaCobros.getCobro();
        }
        int indiceID, indiceFolio, indiceFormaCobro, indiceNumCuenta, indiceReferencia, indiceFecha,
                indiceClienteID, indiceDESC;
        // Both branches below close the array and the object, so no rows give an empty cobros
        // array; both branches also close the cursor before the helper.
        JSONCobranza = "{\n" +
                "\"cobros\":\n" +
                "[";
        if (cobros.moveToFirst()) {
            hayCobranza = true;

            indiceID = cobros.getColumnIndex("_id");
            indiceFolio = cobros.getColumnIndex("FOLIO");
            indiceFormaCobro = cobros.getColumnIndex("FORMA_COBRO");
            indiceNumCuenta = cobros.getColumnIndex("NUM_CUENTA");
            indiceReferencia = cobros.getColumnIndex("REFERENCIA");
            indiceFecha = cobros.getColumnIndex("FECHA");
            indiceClienteID = cobros.getColumnIndex("CLIENTE");
            indiceDESC = cobros.getColumnIndex("DESCRIPCION");

            cobros.moveToFirst();
            while (!cobros.isAfterLast()) {
                idCobro = cobros.getInt(indiceID);
                folio = cobros.getString(indiceFolio);
                id_tipoCobro = cobros.getInt(indiceFormaCobro);

                numcuenta = cobros.getString(indiceNumCuenta);
                // Null text columns skip cleaning; string concatenation then writes them into the
                // JSON as the text null.
                if (numcuenta != null) {
                    numcuenta = remplazaCaracteres(numcuenta);
                }
                referencia = cobros.getString(indiceReferencia);
                if (referencia != null) {
                    referencia = remplazaCaracteres(referencia);
                }
                fecha = cobros.getString(indiceFecha);
                idCliente = cobros.getInt(indiceClienteID);
                descripcion = cobros.getString(indiceDESC);
                if (descripcion != null) {
                    descripcion = remplazaCaracteres(descripcion);
                }

                // solo se agrega al JSON el ultimo cobro del cursor
                if (cobros.isLast()) {
                    // The cobro object is left open inside its pagos array so getPagosCobro can
                    // append entries; the line after the call closes the array and the object.
                    JSONCobranza +=
                            "\n{\"cobro_id\":\"" + idCobro + "\"," +
                                    "\n\"folio\":\"" + folio + "\"," +
                                    "\n\"forma_cobro\":\"" + id_tipoCobro + "\"," +
                                    "\n\"num_cuenta\":\"" + numcuenta + "\"," +
                                    "\n\"referencia\":\"" + referencia + "\"," +
                                    "\n\"fecha\":\"" + fecha + "\"," +
                                    "\n\"cliente_id\":\"" + idCliente + "\"," +
                                    "\n\"descripcion\":\"" + descripcion + "\"," +
                                    "\n\"pagos\":[";

                    // Uses the id of the row just written, so the pagos belong to that cobro.
                    getPagosCobro(idCobro);
                    JSONCobranza += "]\t\n        }";
                }
                cobros.moveToNext();
            } // while de obtencion del cobro

            JSONCobranza += "    ]\n" +
                    "}";
            cobros.close();
            tablaCobros.closeOpenHelper();
        } else {
            JSONCobranza += "    ]\n" +
                    "}";
            Log.i("COBRANZAS ", "NO TIENE DATOS");
            hayCobranza = false;
            cobros.close();
            tablaCobros.closeOpenHelper();
        }
    }

    /**
     * Reads the payment lines of one cobro and appends them as comma-separated objects; with no
     * lines nothing is appended and the pagos array stays empty.
     */
    private void getPagosCobro(int idc) {
        cobrosDet = tablaCobrosDetalle.getPagosCobroAndFechas(idc);
        if (cobrosDet.moveToFirst()) {

            int indiceSado, indiceAbono, indiceFecha, indiceVencimiento;
            indiceSado = cobrosDet.getColumnIndex("DOCTO_SALDO");
            indiceAbono = cobrosDet.getColumnIndex("ABONO");
            indiceFecha = cobrosDet.getColumnIndex("FECHA");
            indiceVencimiento = cobrosDet.getColumnIndex("VENCIMIENTO");
            String fecha, vencimiento, tipoPago;

            cobrosDet.moveToFirst();
            while (!cobrosDet.isAfterLast()) {

                idSaldo = cobrosDet.getInt(indiceSado);
                // The amount is written with double's string form, so 150.5 gives "150.5" and 100
                // gives "100.0".
                abono = cobrosDet.getDouble(indiceAbono);
                fecha = cobrosDet.getString(indiceFecha);
                vencimiento = cobrosDet.getString(indiceVencimiento);
                // Surrounding spaces are ignored, so FECHA "A " and VENCIMIENTO "A" give PREIMP;
                // any other difference gives CFDI.
                if (fecha.trim().equals(vencimiento.trim())) {
                    tipoPago = "PREIMP";
                } else {
                    tipoPago = "CFDI";
                }

                // Every line except the last ends with a comma, so three lines give {..},{..},{..}
                // without a trailing comma.
                if (!cobrosDet.isLast()) {
                    JSONCobranza += "{" +
                            "\n\"docto_id\":\"" + idSaldo + "\"," +
                            "\n\"importe\":\"" + abono + "\"," +
                            "\n\"tipo\":\"" + tipoPago+"\"" +
                            "\n},";
                } else {
                    JSONCobranza += "{" +
                            "\n\"docto_id\":\"" + idSaldo + "\"," +
                            "\n\"importe\":\"" + abono + "\"," +
                            "\n\"tipo\":\"" + tipoPago+"\"" +
                            "\n}";

                }
                cobrosDet.moveToNext();
            } //while para obtener el pago
        }
        // Closes the detail cursor and then its helper after each call, including when there were
        // no lines.
        cobrosDet.close();
        tablaCobrosDetalle.closeOpenHelper();
    }

    /**
     * Flattens text so it can sit inside a JSON string: tabs and newlines become spaces, double
     * quotes become apostrophes and backslashes become slashes, so say "hi" turns into say 'hi'.
     * An empty string is returned unchanged. Every caller checks for null before calling.
     */
    private String remplazaCaracteres(String cadena) {
        if (cadena.length() > 0) {
            cadena = cadena.replace("\t", " ");
            cadena = cadena.replace("\n", " ");
            cadena = cadena.replace("\"", "'");
            cadena = cadena.replace("\\", "/");
            return cadena;
        }
        return cadena;
    }


}//general cobranza
