/*
 * Robolectric tests drive the app's sync screens by clicking their buttons, then check the outcome
 * through SQL on the app's database, the latest toast and dialog, and the bodies the local test
 * server recorded for each path. Each test starts from a device that is registered only or already
 * synced, through AppPrueba. It may swap parts of the server's data with datos before clicking.
 * The @After hook drops that override and restarts the server, so every test begins from the
 * unchanged data file. Clicks go through pulsa, which waits on AppPrueba.espera, so background
 * sync work has finished before any assertion reads its results.
 */
package com.quanevex.tecneg;

import static java.nio.charset.StandardCharsets.UTF_8;
import static com.quanevex.tecneg.AppPrueba.texto;
import static com.quanevex.tecneg.AppPrueba.visita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quanevex.tecneg.Calculos.DatosTiempo;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.ventasruta.Clientes.ClienteNuevo.ClienteNuevo;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;
import com.quanevex.tecneg.ventasruta.Visitas.Pedidos.DetallePedido;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import servidor.Servidor;

/** Jobs of the drawer's "Sincronización" and the background send after a visit (JOBS.md 4–8). */
@RunWith(CorredorApp.class)
public class SincronizacionTest {

    /**
     * Runs after every test and is also called in the middle of some tests to serve the unchanged
     * data again. The property is cleared before reinicia so that the restarted server no longer
     * sees the temporary file that datos pointed it to.
     */
    @After
    public void datosOriginales() {
        System.clearProperty("servidor.datos");
        Servidor.reinicia();
    }

    /**
     * Checks three guards that stop a sync before anything is stored: no network, a service
     * version the app rejects, and a database version the app rejects, whether numeric or dotted.
     * Each guard shows its own toast and closes the progress dialog.
     */
    @Test
    public void sinRedOVersionIncompatibleNoDescargaNada() throws IOException {
        Inicio inicio = (Inicio) AppPrueba.registrado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Sincronización");
        assertEquals("Sincronización Inicial", texto(inicio, R.id.textViewEnvia));

        // The connected network info is saved first so it can be put back once the disconnected
        // case has been checked. Otherwise the later version checks would also stop at the network
        // guard.
        ConnectivityManager red = (ConnectivityManager) inicio.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conectada = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        pulsa(inicio, R.id.botonSincronizarP);
        assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
        shadowOf(red).setActiveNetworkInfo(conectada);

        // Every datos call rebuilds the file from the pristine stubs/datos.json. Changes therefore
        // never pile up: the version_db edits further down run with the original version_service
        // value.
        datos("\"version_service\": \"2.5.3\"", "\"version_service\": \"2.6.0\"");
        pulsa(inicio, R.id.botonSincronizarP);
        assertEquals("Versión no compatible con el servidor", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        datos("\"version_db\": \"1151\"", "\"version_db\": \"1150\"");
        pulsa(inicio, R.id.botonSincronizarP);
        assertEquals("Versión no compatible con 2019", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A dotted value such as 1.1.5 is rejected with the same message as a wrong number.
        datos("\"version_db\": \"1151\"", "\"version_db\": \"1.1.5\"");
        pulsa(inicio, R.id.botonSincronizarP);
        assertEquals("Versión no compatible con 2019", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Expects zero motives, zero customers and INDICE_SINC still at MOTIVOS, the first step.
        // This proves that none of the failed attempts downloaded anything.
        assertEquals("0|0|MOTIVOS", sql("select (select count(*) from TECNEG_MOTIVOS), (select count(*) from TECNEG_CLIENTES),"
                + " INDICE_SINC from TECNEG_CONFIGURACION"));
    }

    /**
     * The initial sync runs step by step and records its current step in INDICE_SINC. The test
     * breaks the articles step, then checks that a second press resumes at that step rather than
     * starting over.
     */
    @Test
    public void laSincronizacionInicialLlenaLasTablasYSeReanudaDondeQuedo() throws IOException {
        Inicio inicio = (Inicio) AppPrueba.registrado("DISPOSITIVO-01");
        AppPrueba.seccion(inicio, "Sincronización");
        // A server whose catalogue has an article without minimum unit stops the sync at ARTICULOS.
        datos("{\"motivo_id\": 3, \"nombre\": \"Tiene inventario\"},", "",
                "\"nombre\": \"Frijol negro 1kg\", \"uni_minima\": 1.0", "\"nombre\": \"Frijol negro 1kg\", \"uni_minima\": 0.0");
        pulsa(inicio, R.id.botonSincronizarP);
        assertEquals("Error necesita U.minima. Artículos", ShadowToast.getTextOfLatestToast());
        // Expected row: INDICE_SINC is ARTICULOS, ES_NUEVO is still S, customer 104 is already
        // stored with status B, and there are no articles. So customers are saved in a step that
        // runs before the one that failed.
        assertEquals("ARTICULOS|S|B|0", sql("select INDICE_SINC, ES_NUEVO, (select STATUS from TECNEG_CLIENTES where _id=104),"
                + " (select count(*) from TECNEG_ARTICULOS) from TECNEG_CONFIGURACION"));
        // The send/update button stays hidden until the initial sync has finished.
        assertEquals(View.INVISIBLE, inicio.findViewById(R.id.botonEnviaActualiza).getVisibility());

        // Pressed again with the catalogue mended, it goes on from ARTICULOS: motives are not fetched again.
        datosOriginales();
        pulsa(inicio, R.id.botonSincronizarP);
        assertEquals("TERMINADO|N", sql("select INDICE_SINC, ES_NUEVO from TECNEG_CONFIGURACION"));
        assertEquals("0|Encargado ausente", sql("select (select count(*) from TECNEG_MOTIVOS where _id=3),"
                + " (select DESCRIPCION_MOTIVO from TECNEG_MOTIVOS where _id=4)"));
        // One row of each table, as the stand-in's data file has it.
        assertEquals("Cheque|S|Credito|R|Sur|Restaurante|Mexico|Nuevo Leon|Monterrey|Calle Hidalgo", sql("select"
                + " (select NOMBRE_COBRO from TECNEG_FORMAS_COBRO where _id=3), (select NUM_CTA_REQ from TECNEG_FORMAS_COBRO where _id=3),"
                + " (select NOMBRE_FORMA from TECNEG_FORMAS_COBRO_VENTAS where _id=3), (select TIPO from TECNEG_FORMAS_COBRO_VENTAS where _id=3),"
                + " (select NOMBRE_ZONA from TECNEG_ZONAS where _id=3), (select NOMBRE_TIPO from TECNEG_TIPOS where _id=3),"
                + " (select NOMBRE_PAIS from TECNEG_PAISES where _id=1), (select NOMBRE_ESTADO from TECNEG_ESTADOS where _id=19),"
                + " (select NOMBRE_CIUDAD from TECNEG_CIUDADES where _id=190), (select CALLE from TECNEG_DIRS_CLIENTES where _id=504)"));
        assertEquals("101|Tienda La Esquina|C101|501|1|3|A", sql("select _id, NOMBRE, CLAVE, DIRECCION_ID, LISTA_PRECIOS,"
                + " POLITICA_DESCUENTO_ARTICULO, STATUS from TECNEG_CLIENTES where _id=101"));
        // Joins each balance of customer 101 with its collection detail rows. It expects balance
        // 9001 with charge 1160 and payment 160, and balance 9002 with charge 580 and nothing
        // paid. Rows come out ordered by id and separated by ";".
        assertEquals("9001|101|1160|160;9002|101|580|0", sql("select s._id, CLIENTE, CARGO, ABONO from TECNEG_SALDOS s"
                + " join TECNEG_COBROS_DETALLE d on d.DOCTO_SALDO=s._id where CLIENTE=101 order by s._id"));
        // The last column gathers the three list prices of one article, ordered by price row id,
        // into 40.0|37.0|34.0.
        assertEquals("Frijol negro 1kg|6|B|Distribuidor|40.0|37.0|34.0", sql("select (select NOMBRE from TECNEG_ARTICULOS where _id=16),"
                + " (select UNI_MINIMA from TECNEG_ARTICULOS where _id=13), (select ESTATUS from TECNEG_ARTICULOS where _id=15),"
                + " (select NOMBRE from TECNEG_LISTA_PRECIOS where _id=3), (select group_concat(PRECIO_C_IMPTO, '|') from"
                + " (select PRECIO_C_IMPTO from TECNEG_PRECIOS_ARTICULOS where _id in (1016, 2016, 3016) order by _id))"));
        assertEquals("S|10|GRUPO|20|4|5", sql("select (select EXCLUSIVA from TECNEG_POLITICAS_DESC where _id=2),"
                + " (select DESCUENTO from TECNEG_DESCUENTOS_PROM where ARTICULO=12 and POLITICA=2),"
                + " (select POLITICA from TECNEG_DESCUENTOS_VOL where ARTICULO=13), (select DESCUENTO from TECNEG_DESCUENTOS_MAX where ARTICULO=12),"
                + " (select DESCUENTO from TECNEG_DESCUENTOS_ARTICULOS where _id=4),"
                + " (select DESCUENTO from TECNEG_DESCUENTOS_ARTICULOS_DETALLE where POLITICA=4 and ARTICULO=11)"));
        // Once the sync is complete, the label switches to sending route data and the send/update
        // button appears.
        assertEquals("Enviar datos de ruta", texto(inicio, R.id.textViewEnvia));
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.botonEnviaActualiza).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a new customer, a visit to it carrying an order, and a visit to an existing customer
     * carrying a collection. A single sync press must then send all of these and mark each one
     * sent.
     */
    @Test
    public void enviaClientesNuevosVisitasDocumentosYCobros() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        clienteNuevo(inicio, "Tienda Nueva", "X1");
        CapturaDeVisita visita = visita(inicio, "X1PED");
        int v1 = ultimaVisita();
        // Writes the order straight into the database under the visit's id, the way the capture
        // screen would.
        documento(inicio, v1, "PED000001", "P", 10, 2);
        pulsa(visita, R.id.botonGuardarVisita);
        visita = visita(inicio, "C101");
        // The collection pays 100.0 against balance 9001 of customer 101.
        cobro(inicio, ultimaVisita(), 101, "COB000001", 9001, 100.0);
        pulsa(visita, R.id.botonGuardarVisita);

        AppPrueba.seccion(inicio, "Sincronización");
        pulsa(inicio, R.id.botonSincronizarP);

        // recibidos strips all white space, so the name typed as "Tienda Nueva" is matched as
        // TiendaNueva.
        List<String> nuevos = recibidos("clientes_nuevos");
        assertEquals(1, nuevos.size());
        assertTrue(nuevos.get(0), nuevos.get(0).contains("\"nombre\":\"TiendaNueva\""));
        // After the sync, the local row of the new customer carries the id the server gave it. The
        // body that was sent must not already contain that id.
        String servidor = sql("select _id from TECNEG_CLIENTES where NOMBRE='Tienda Nueva'");
        assertFalse(nuevos.get(0), nuevos.get(0).contains("\"cliente_id\":\"" + servidor + "\""));
        // The visit row now points at the server id as well. Together with the visit body checked
        // next, this shows that new customers are sent before visits and that their visits are
        // re-keyed in between.
        assertEquals("A|Av. Dos|" + servidor, sql("select STATUS, d.CALLE, (select CLIENTE_ID from TECNEG_VISITAS where _id=" + v1 + ")"
                + " from TECNEG_CLIENTES c join TECNEG_DIRS_CLIENTES d on d._id=c.DIRECCION_ID where c._id=" + servidor));

        List<String> visitas = recibidos("visitas");
        assertEquals(2, visitas.size());
        assertTrue(visitas.get(0), visitas.get(0).contains("\"cliente_id\":\"" + servidor + "\""));
        assertTrue(visitas.get(0), visitas.get(0).contains("{\"folio\":\"PED000001\",\"tipo\":\"P\"}"));
        assertTrue(visitas.get(1), visitas.get(1).contains("\"cobros\":[\"COB000001\"]"));
        List<String> documentos = recibidos("visitas/documentos");
        assertEquals(1, documentos.size());
        assertTrue(documentos.get(0), documentos.get(0).contains("\"cliente_id\":\"" + servidor + "\""));
        List<String> cobros = recibidos("clientes/cobros");
        assertEquals(1, cobros.size());
        assertTrue(cobros.get(0), cobros.get(0).contains("{\"docto_id\":\"9001\",\"importe\":\"100.0\""));

        // Expects both visits, the order and the collection to be in state E. After everything is
        // sent, the toast reports that no route data is left to sync.
        assertEquals("E,E|E|E", sql("select group_concat(EFECTIVA), (select ESTADO from TECNEG_PEDIDOS),"
                + " (select ESTADO from TECNEG_COBROS) from TECNEG_VISITAS"));
        assertEquals("No hay datos de ruta a sincronizar", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Makes the server reject the order and the collection, then checks that each keeps the
     * server's reason. After the data is restored, only those two rejected records are sent again.
     */
    @Test
    public void loQueElServidorRechazaGuardaSuMotivoYSeReenvia() throws IOException {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        documento(inicio, ultimaVisita(), "PED000001", "P", 10, 2);
        cobro(inicio, ultimaVisita(), 101, "COB000001", 9002, 80.0);
        pulsa(visita, R.id.botonGuardarVisita);
        // Meanwhile the company stops taking orders from this seller and the balance is paid at the office.
        datos("\"serie_p\": \"PED\", \"folio_p\": 1, \"tipo_doc_p\": \"S\"", "\"serie_p\": \"PED\", \"folio_p\": 1, \"tipo_doc_p\": \"N\"",
                "\"cargo\": 580.0, \"vencimiento\": \"2024-03-01\", \"saldo\": 580.0", "\"cargo\": 580.0, \"vencimiento\": \"2024-03-01\", \"saldo\": 0.0");
        AppPrueba.seccion(inicio, "Sincronización");
        pulsa(inicio, R.id.botonSincronizarP);
        // The visit itself is accepted (E). The order and the collection are each in state D, with
        // the server's message stored in DETAIL_ESTADO.
        assertEquals("E|D|Tipo de documento no permitido: P|D|El abono excede el saldo del documento N-2002 (0.0)", sql("select EFECTIVA,"
                + " (select ESTADO || '|' || DETALLE_ESTADO from TECNEG_PEDIDOS), (select ESTADO || '|' || DETALLE_ESTADO from TECNEG_COBROS)"
                + " from TECNEG_VISITAS"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The resend posts one document and one collection, and no visit, because the visit was
        // already accepted.
        datosOriginales();
        pulsa(inicio, R.id.botonSincronizarP);
        assertEquals("E|E", sql("select (select ESTADO from TECNEG_PEDIDOS), (select ESTADO from TECNEG_COBROS)"));
        assertEquals(1, recibidos("visitas/documentos").size());
        assertEquals(1, recibidos("clientes/cobros").size());
        assertTrue(recibidos("visitas").isEmpty());
    }

    /**
     * Saves one visit marked as not effective, changes the data that every catalogue update step
     * brings, then presses send-and-update. It checks that the visit went out and that each change
     * reached its table.
     */
    @Test
    public void enviaYActualizaTodosLosCatalogos() throws IOException {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C102");
        ((CheckBox) visita.findViewById(R.id.checkBoxInefectiva)).setChecked(true);
        pulsa(visita, R.id.botonGuardarVisita);
        // The company changes something that each update step brings.
        datos("\"nombre\": \"Juan Perez\"", "\"nombre\": \"Juan Perez Garcia\"",
                "\"Refresco cola 600ml\"", "\"Refresco cola 500ml\"",
                "\"articulos_excluidos\": [15]", "\"articulos_excluidos\": [15, 14]",
                "{\"articulo_id\": 10, \"existencia\": 120.0", "{\"articulo_id\": 10, \"existencia\": 90.0",
                "{\"pais_id\": 1, \"nombre_pais\": \"Mexico\"}", "{\"pais_id\": 1, \"nombre_pais\": \"Mexico\"}, {\"pais_id\": 2, \"nombre_pais\": \"Guatemala\"}",
                "{\"estado_id\": 9,", "{\"estado_id\": 30, \"nombre_estado\": \"Peten\", \"pais_id\": 2}, {\"estado_id\": 9,",
                "{\"ciudad_id\": 100,", "{\"ciudad_id\": 300, \"nombre_ciudad\": \"Flores\", \"estado_id\": 30}, {\"ciudad_id\": 100,",
                "\"Av. Insurgentes\"", "\"Av. Insurgentes Sur\"",
                "\"direccion_id\": 504, \"status\": \"B\"", "\"direccion_id\": 504, \"status\": \"A\"",
                "\"Transferencia\"", "\"Transferencia SPEI\"",
                "\"Tarjeta\", \"tipo\": \"T\", \"cobrar_exceso\": \"N\"},", "\"Tarjeta bancaria\", \"tipo\": \"T\", \"cobrar_exceso\": \"N\"},"
                        + " {\"forma_cobro_id\": 4, \"nombre_forma\": \"Vales\", \"tipo\": \"E\", \"cobrar_exceso\": \"N\"},",
                "\"cargo\": 2320.0, \"vencimiento\": \"2030-12-31\", \"saldo\": 2320.0", "\"cargo\": 2320.0, \"vencimiento\": \"2030-12-31\", \"saldo\": 2000.0",
                "\"articulo_id\": 10, \"precio_s_impto\": 12.93, \"precio_c_impto\": 15.0", "\"articulo_id\": 10, \"precio_s_impto\": 13.79, \"precio_c_impto\": 16.0",
                "\"Promo temporada\"", "\"Promo de verano\"",
                "{\"articulo_id\": 10, \"id_politica\": 1, \"descuento\": 5.0}", "{\"articulo_id\": 10, \"id_politica\": 1, \"descuento\": 6.0}",
                "\"Cliente preferente\", \"descuento\": 2.0", "\"Cliente preferente\", \"descuento\": 2.5",
                "{\"id_pol_dscto_art\": 3, \"articulo_id\": 10, \"descuento\": 4.0}", "{\"id_pol_dscto_art\": 3, \"articulo_id\": 10, \"descuento\": 4.5}",
                "\"direccion_id\": 502, \"status\": \"A\", \"id_precio\": 2", "\"direccion_id\": 502, \"status\": \"A\", \"id_precio\": 3",
                "\"exclusiva\": \"S\"}", "\"exclusiva\": \"S\", \"baja\": \"S\"}");

        AppPrueba.seccion(inicio, "Sincronización");
        // This button sends pending route data first and then runs the catalogue updates. The body
        // checked next must therefore show the visit as not effective.
        pulsa(inicio, R.id.botonEnviaActualiza);

        List<String> visitas = recibidos("visitas");
        assertEquals(1, visitas.size());
        assertTrue(visitas.get(0), visitas.get(0).contains("\"efectiva\":\"N\""));
        assertEquals("E|Juan Perez Garcia", sql("select v.EFECTIVA, c.NOMBRE from TECNEG_VISITAS v, TECNEG_CONFIGURACION c"));
        // Article 10 takes its new name and stock of 90. Article 14, newly added to the excluded
        // list, becomes status B.
        assertEquals("Refresco cola 500ml|90|B", sql("select NOMBRE, EXISTENCIAS, (select ESTATUS from TECNEG_ARTICULOS where _id=14)"
                + " from TECNEG_ARTICULOS where _id=10"));
        assertEquals("Guatemala|Peten|Flores", sql("select (select NOMBRE_PAIS from TECNEG_PAISES where _id=2),"
                + " (select NOMBRE_ESTADO from TECNEG_ESTADOS where _id=30), (select NOMBRE_CIUDAD from TECNEG_CIUDADES where _id=300)"));
        assertEquals("Av. Insurgentes Sur|A|3", sql("select (select CALLE from TECNEG_DIRS_CLIENTES where _id=501),"
                + " (select STATUS from TECNEG_CLIENTES where _id=104), (select LISTA_PRECIOS from TECNEG_CLIENTES where _id=102)"));
        assertEquals("Transferencia SPEI|1:Efectivo,2:Tarjeta bancaria,3:Credito,4:Vales", sql("select (select NOMBRE_COBRO from TECNEG_FORMAS_COBRO"
                + " where _id=2), (select group_concat(_id || ':' || NOMBRE_FORMA) from TECNEG_FORMAS_COBRO_VENTAS)"));
        // The charge stays at 2320.0 while the balance drops to 2000.0. The update therefore
        // records 2320 - 2000 = 320 as paid against balance 9003.
        assertEquals("320", sql("select sum(ABONO) from TECNEG_COBROS_DETALLE where DOCTO_SALDO=9003"));
        assertEquals("16|Promo de verano|6|2.5|4.5", sql("select (select PRECIO_C_IMPTO from TECNEG_PRECIOS_ARTICULOS where _id=1010),"
                + " (select NOMBRE from TECNEG_POLITICAS_DESC where _id=1), (select DESCUENTO from TECNEG_DESCUENTOS_PROM where ARTICULO=10),"
                + " (select DESCUENTO from TECNEG_DESCUENTOS_ARTICULOS where _id=3),"
                + " (select DESCUENTO from TECNEG_DESCUENTOS_ARTICULOS_DETALLE where POLITICA=3)"));
        // When a policy arrives with baja S, the update deletes its promotional discounts, so none
        // are left for policy 2.
        assertEquals("0", sql("select count(*) from TECNEG_DESCUENTOS_PROM where POLITICA=2"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The volume-discount button replaces the stored tiers with the server's set and sends
     * nothing.
     */
    @Test
    public void actualizaLosDescuentosPorVolumen() throws IOException {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        // The tier of article 13 is withdrawn, article 10 gets one from 3 units, and its 12-unit tier comes again at 3.5.
        datos("{\"articulo_id\": 13, \"unidades_n\": 36.0, \"politica\": \"GRUPO\", \"descuento\": 4.0}",
                "{\"articulo_id\": 10, \"unidades_n\": 3.0, \"politica\": \"ARTICULO\", \"descuento\": 1.0},"
                        + " {\"articulo_id\": 10, \"unidades_n\": 12.0, \"politica\": \"ARTICULO\", \"descuento\": 3.5}");
        pulsa(inicio, R.id.botonActualizaVolumen);
        // Article 13 has no tier left. Article 10 has the new 3-unit tier, its 12-unit tier at
        // 3.5, and its untouched 24-unit tier at 5, sorted by article and then units.
        assertEquals("10|3|ARTICULO|1;10|12|ARTICULO|3.5;10|24|ARTICULO|5", sql("select ARTICULO, UNIDADES, POLITICA, DESCUENTO"
                + " from TECNEG_DESCUENTOS_VOL where ARTICULO in (10, 13) order by ARTICULO, UNIDADES"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Servidor.recibidos("visitas").isEmpty());
    }

    /**
     * Saves a visit holding an order and a collection, then hands its result back to the main
     * screen. That alone should send everything without any sync press.
     */
    @Test
    public void alTerminarLaVisitaLaEnviaEnSegundoPlano() {
        Inicio inicio = AppPrueba.sincronizado("DISPOSITIVO-01");
        CapturaDeVisita visita = visita(inicio, "C101");
        documento(inicio, ultimaVisita(), "PED000001", "P", 10, 2);
        cobro(inicio, ultimaVisita(), 101, "COB000001", 9002, 80.0);
        pulsa(visita, R.id.botonGuardarVisita);
        // Delivers the capture screen's result code and intent to Inicio as the system would.
        // espera then lets the background send finish.
        shadowOf(inicio).receiveResult(visita.getIntent(), shadowOf(visita).getResultCode(), shadowOf(visita).getResultIntent());
        AppPrueba.espera();

        assertTrue(inicio.getFragmentManager().findFragmentById(R.id.container) instanceof PantallaInicial);
        List<String> visitas = recibidos("visitas");
        assertEquals(1, visitas.size());
        assertTrue(visitas.get(0), visitas.get(0).contains("\"cliente_id\":\"101\""));
        List<String> documentos = recibidos("visitas/documentos");
        assertEquals(1, documentos.size());
        assertTrue(documentos.get(0), documentos.get(0).contains("\"folio\":\"PED000001\""));
        List<String> cobros = recibidos("clientes/cobros");
        assertEquals(1, cobros.size());
        // A collection created through the cobro helper is sent with tipo PREIMP.
        assertTrue(cobros.get(0), cobros.get(0).contains("{\"docto_id\":\"9002\",\"importe\":\"80.0\",\"tipo\":\"PREIMP\"}"));
        assertEquals("E|E|E", sql("select EFECTIVA, (select ESTADO from TECNEG_PEDIDOS), (select ESTADO from TECNEG_COBROS) from TECNEG_VISITAS"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Serves stubs/datos.json with each (text, replacement) pair applied, as the company's data changing. */
    private static void datos(String... cambios) throws IOException {
        // The base text is read from the data file again on every call, so each call describes the
        // whole change rather than adding to an earlier one.
        String t = new String(Files.readAllBytes(Paths.get("stubs/datos.json")), UTF_8);
        // Arguments come in (text, replacement) pairs. Each replacement applies to the text
        // produced by the pairs before it.
        for (int i = 0; i < cambios.length; i += 2) {
            // Fails the test when a text is not found. Without this, a mistyped pair would leave
            // the served data unchanged and the test would check the wrong thing. String.replace
            // changes every occurrence, not only the first.
            assertTrue(cambios[i], t.contains(cambios[i]));
            t = t.replace(cambios[i], cambios[i + 1]);
        }
        // The changed data goes to a temporary file that is removed when the JVM exits. The system
        // property points the server at that file, and reinicia makes it serve the file.
        Path f = Files.createTempFile("datos", ".json");
        f.toFile().deleteOnExit();
        Files.write(f, t.getBytes(UTF_8));
        System.setProperty("servidor.datos", f.toString());
        Servidor.reinicia();
    }

    /** Bodies the stand-in received on a path, without white space. */
    private static List<String> recibidos(String ruta) {
        List<String> l = new ArrayList<>();
        for (String b : Servidor.recibidos(ruta)) l.add(b.replaceAll("\\s", ""));
        return l;
    }

    /** Rows of a query on the app's database: columns joined by "|", rows by ";". */
    private static String sql(String consulta) {
        return String.join(";", AppPrueba.filas(consulta));
    }

    private static int ultimaVisita() {
        // Parses the highest visit id, which is the visit created last. It needs at least one
        // visit row, or there is no integer to parse.
        return Integer.parseInt(sql("select max(_id) from TECNEG_VISITAS"));
    }

    private static void pulsa(Activity a, int id) {
        // Every click is followed by espera, so work posted by the click is done before the caller
        // checks anything.
        a.findViewById(id).performClick();
        AppPrueba.espera();
    }

    /** "Clientes" → new-customer button → form filled and saved. */
    private static void clienteNuevo(Inicio inicio, String nombre, String clave) {
        AppPrueba.seccion(inicio, "Clientes");
        pulsa(inicio, R.id.nuevoFloatCliente);
        ClienteNuevo alta = AppPrueba.abre(inicio, ClienteNuevo.class);
        // View ids are stored as strings so that ids and values fit in one String[][]. They are
        // parsed back to ints when the fields are filled.
        String[][] campos = {{"" + R.id.nombreCliente, nombre}, {"" + R.id.rfcCliente, "XAXX010101000"},
                {"" + R.id.calleCliente, "Av. Dos"}, {"" + R.id.numCliente_ext, "5"}, {"" + R.id.coloniaCliente, "Centro"},
                {"" + R.id.cpCliente, "04000"}, {"" + R.id.claveCliente, clave}};
        for (String[] c : campos) ((EditText) alta.findViewById(Integer.parseInt(c[0]))).setText(c[1]);
        pulsa(alta, R.id.botonGuardarCliente);
        // The toast confirms that the form passed its checks and the customer was stored locally.
        assertEquals("Cliente guardado", ShadowToast.getTextOfLatestToast());
    }

    /** A saved document with one line, written as the document capture screens write it. */
    private static void documento(Context c, int visita, String folio, String tipo, int articulo, double unidades) {
        PedidosBD pedidos = new PedidosBD(c);
        // Inserts the document header for the visit and keeps its row id, which both setTipo and
        // the line below need.
        long id = pedidos.insertDatosPedido(visita, folio, "", "", DatosTiempo.getHourPhone());
        pedidos.setTipo(tipo, id);
        DetallePedido linea = new DetallePedido();
        linea.setPedido((int) id);
        linea.setArticulo(articulo);
        linea.setUnidades(unidades);
        linea.setPrecioUnitario(15.0);
        linea.setPrecioUnitarioSI(12.93);
        linea.setPorcentajeDescuento(0.0);
        new PedidosDetalleBD(c).insertDatosPedidoDetalle(linea);
        // The header state is set to A only after the line is stored. The collection rows below
        // are also written with A.
        pedidos.updateEstado((int) id, "A", "");
    }

    /** A saved collection paying one balance in cash, written as the collection screen writes it. */
    private static void cobro(Context c, int visita, int cliente, String folio, int saldo, double importe) {
        CobrosDB cobros = new CobrosDB(c);
        // Creates a collection header for the customer and marks it with its folio. The detail row
        // then applies importe to balance id saldo.
        int id = (int) cobros.insertDatosCobro(visita, -1, "", "", cliente, "", DatosTiempo.getHourPhone(), "", "C");
        cobros.guardarEfectiva(id, 1, "", "", folio, "", "A");
        new CobrosDetalleDB(c).insertDatosCobros(saldo, id, importe, "A");
    }
}
