/*
 * Runs the app's first-launch screen. On creation it cleans up unfinished visits and orders in the
 * local databases and realigns the folio counters for each order type. It then jumps straight to
 * the main menu when the device code is already configured. Otherwise the user types a server URL:
 * only URLs in the accepted list start a background Registro task, and any other URL reveals the
 * license activation controls. A successful activation adds the typed URL to that list. The device
 * code shown on screen comes from the Wi-Fi manager, the wlan0 interface or the Android ID, tried
 * in that order.
 */
package com.quanevex.tecneg.InicioConfiguracion;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Conexion.Configuracion.Registro;
import com.quanevex.tecneg.Conexion.Configuracion.RegistroLogo;
import com.quanevex.tecneg.Conexion.Configuracion.Validacion;
import com.quanevex.tecneg.bd.ClientesTemporalesDB;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.ImportesCobroVentaDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InicioSesion extends AppCompatActivity implements View.OnClickListener {
    private EditText ips;
    private TextView MAC;
    private Button botonGuardar;
    private String URI;
    /**
     * Set once a Registro task has been started, so that repeated Enter presses or clicks only
     * show a toast instead of starting another task.
     */
    public boolean iniciado;
    private VentasDataSource tablaConfiguracion;
    private ClientesTemporalesDB tablaTemporales;
    private Registro registro;
    private RegistroLogo registroLogo;
    /**
     * Starts as "PRUEBA" in onCreate and becomes "ACTIVADO" after a successful validation;
     * Registro receives its current value.
     */
    private String licencia;
    private InicioSesion inicioSesion;
    private Validacion validacion;
    private EditText nombreCliente;
    private Button botonActivar;
    private TextView msgLic;
    private TextView clientEtiqueta;


    private VisitasBD tablaVisitas;
    private CobrosDB tablaCobros;
    private PedidosBD tablaPedidos;
    private PedidosDetalleBD tablaDetallePedido;
    private ImportesCobroVentaDB tablaCobroVenta;

    /**
     * Accepted server base URLs, matched exactly by isInDemo; setValidacion appends the typed URL
     * after a successful activation.
     */
    private ArrayList<String> urlPrueba = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio_sesion);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        iniciado = false;

        urlPrueba.add("http://192.168.43.64:8080");
        urlPrueba.add("http://demo-server.example:83");
        urlPrueba.add("http://192.168.1.71");

        // Both helpers must exist before ajustarVPendientes and irMenu run, because
        // setCorrectFolio uses tablaConfiguracion and irMenu uses tablaTemporales.
        tablaConfiguracion = new VentasDataSource(this);
        tablaTemporales = new ClientesTemporalesDB(this);

        // Runs before the configuration check, so the cleanup and folio correction also happen
        // when the activity goes straight to the menu.
        ajustarVPendientes();

        String mac = getMAC();
        licencia = "PRUEBA";
        // A result of 1 means this device code is already configured, so the login screen is
        // skipped.
        if(tablaConfiguracion.checkConfiguracion(mac) == 1) {
            Log.e("INICIO", "optiene mac");
            irMenu();
        }

        inicioSesion = this;
        msgLic = (TextView) findViewById(R.id.textViewMsgLic);
        clientEtiqueta = (TextView) findViewById(R.id.textViewCliente);
        nombreCliente = (EditText) findViewById(R.id.nombreCliente);
        botonActivar = (Button) findViewById(R.id.buttonActivar);
        botonActivar.setOnClickListener(this);

        ips = (EditText) findViewById(R.id.textoIP);
        // The activation controls stay hidden until a URL outside the accepted list is submitted.
        ocultarActivacion();

        ips.requestFocus();

        ips.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the URL field submits it like the save button; returning false leaves
                // the key event to the view's default handling.
                if(keyCode == event.KEYCODE_ENTER){
                    iraRegistro();
                }
                return false;
            }
        });

        botonGuardar = (Button) findViewById(R.id.botonGuardar);
        botonGuardar.setOnClickListener(this);

        MAC = (TextView) findViewById(R.id.codigoEquipo);
        MAC.setText(mac);
        Log.e("INICIO", "entra para validar la licencia");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void ocultarActivacion() {
        msgLic.setVisibility(View.INVISIBLE);
        clientEtiqueta.setVisibility(View.INVISIBLE);
        nombreCliente.setVisibility(View.INVISIBLE);
        botonActivar.setVisibility(View.INVISIBLE);
    }

    private void mostrarActivacion() {
        msgLic.setVisibility(View.VISIBLE);
        clientEtiqueta.setVisibility(View.VISIBLE);
        nombreCliente.setVisibility(View.VISIBLE);
        botonActivar.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the temporary clients, then opens the main menu in a new task and finishes this
     * activity, so Back does not return here.
     */
    public void irMenu() {
        tablaTemporales.actualizarTemporales();
        Intent evento = new Intent(this, Inicio.class);
        evento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(evento);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inicio_sesion, menu);
        return true;
    }

    /**
     * The comparison is exact and case-sensitive with no trimming, so a trailing slash or space
     * makes an otherwise listed URL fail.
     */
    private boolean isInDemo(String url) {
        boolean urlDemo = false;
        Iterator<String> iterador = urlPrueba.iterator();
        while(iterador.hasNext()) {
            String u = iterador.next();
            if(u.equals(url)) {
                urlDemo=true;
                break;
            }
        }
        return urlDemo;
    }

    /**
     * Tries three sources in order: the address reported by the Wi-Fi manager, the wlan0
     * interface, then a code built from the Android ID. The fixed value 02:00:00:00:00:00, and
     * from getMacAddr also an empty string, count as unusable and move on to the next source.
     */
    private String getMAC(){
        String mac;
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        mac = info.getMacAddress();
        if (mac == null) {
            mac = macwithID();
        } else {
            if (mac.equals("02:00:00:00:00:00")) {
                mac = getMacAddr();
                if (mac.equals("02:00:00:00:00:00") || mac.isEmpty())
                    mac = macwithID();
            }
        }
        return mac;
    }

    /**
     * Returns the wlan0 hardware address as uppercase two-digit hex pairs joined by colons. It
     * returns an empty string if the interface reports no address, and the fixed 02:00 value when
     * wlan0 is absent or enumeration throws.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte prints its unsigned value, so a byte of -1 becomes "FF";
                    // bytes 0x0A and -1 give "0A:FF:" before the trailing colon is dropped.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                Log.e("ID", res1.toString());
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    // Builds a MAC-like code from the Android ID, padded to at least 12 characters
    private String macwithID(){
        // Example: the ID "1a2b3c" becomes "1A2B3C000000", then "1A:2B:3C:00:00:00:", and finally
        // "1A:2B:3C:00:00:00" after the cut to 17 characters.
        String cadenaMacID = "";
        String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        // Returns a readable message instead of a code when the ID is unavailable; that text then
        // appears as the device code.
        if (android_id == null)
            return "Código No Disponible";

        android_id = android_id.toUpperCase();
        if (android_id.length()<12){
            for (int i=android_id.length();i<12;i++)
                android_id += "0";
        }

        // Each pair gets a trailing colon. With an odd length, the last substring throws and the
        // lone final character is skipped after logging. Extra pairs from IDs longer than 12
        // characters are discarded by the cut below.
        for (int i=0; i<android_id.length();i+=2) {
            try{
                cadenaMacID+=android_id.substring(i,i+2)+":";
            }catch( java.lang.StringIndexOutOfBoundsException e){
                Log.e("MacID","ID no par");
            }
        }
        // Seventeen characters are six pairs and five colons, which drops the trailing colon; the
        // padding guarantees at least 18 characters at this point.
        cadenaMacID= cadenaMacID.substring(0,17);

        return cadenaMacID;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Guards in order: a network is available, the URL is non-empty, the URL is in the accepted
     * list, and no registration is already in progress. Only then is a Registro task built from
     * the typed URL.
     */
    private void iraRegistro() {
        if(conexionDisp()) {
            if(ips.getText().toString() == null || ips.getText().toString().length() == 0) {
                Toast.makeText(this, "El campo de URL no puede estar vacío", Toast.LENGTH_SHORT).show();
            } else {
                if(isInDemo(ips.getText().toString())) {
                    if (!iniciado) {
                        iniciado = true;
                        String url = ips.getText().toString();
                        URI = url + "/TecNeg/api/vendedor";
                        String mac = MAC.getText().toString();
                        // Registro receives the API base without the vendor suffix, the full
                        // vendor URI, the displayed device code, this activity and the current
                        // license state.
                        registro = new Registro(url + "/TecNeg/api", URI, mac, inicioSesion, licencia);
                        registro.execute();
                    } else {
                        Toast.makeText(this, "Verificando vendedor", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mostrarActivacion();
                    msgLic.setTextColor(Color.BLACK);
                    msgLic.setText("Active la licencia o use una url demo");
                }
            }
        } else {
            Toast.makeText(this, "No hay conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a connection and a non-empty client name, then starts a Validacion task with the fixed
     * verification URI and the displayed device code, passing this activity along.
     */
    public void activarLicencia() {
        if(conexionDisp()) {
            if(nombreCliente.getText().toString() == null || nombreCliente.getText().toString().length() == 0) {
                Toast.makeText(this, "El campo nombre del cliente no puede estar vacío", Toast.LENGTH_SHORT).show();
            } else {
                String nombre=nombreCliente.getText().toString();
                URI = "http://licensing.example/licencias/public/licencia/verificar";
                String mac = MAC.getText().toString();
                validacion = new Validacion(URI, mac, inicioSesion, nombre);
                validacion.execute();
            }
        } else {
            Toast.makeText(this, "No hay conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null network info
     * yields false.
     */
    private boolean conexionDisp() {
        boolean r = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            r = true;
        }
        return r;
    }

    /**
     * Only r[0] is read, and its string form "S" activates the license. Adding the current URL
     * text to the accepted list lets the next iraRegistro call pass isInDemo for that URL. r must
     * be non-empty and r[0] non-null, or an exception is thrown.
     */
    public void setValidacion(Object[] r) {
        if(r[0].toString().equals("S")) {
            licencia = "ACTIVADO";
            urlPrueba.add(ips.getText().toString());
            msgLic.setTextColor(Color.BLACK);
            msgLic.setText("Licencia activada");
        } else {
            msgLic.setTextColor(Color.RED);
            msgLic.setText("No tiene licencia");
        }
    }

    /**
     * Takes the URL held by VentasDataSource rather than the text typed in the URL field.
     */
    public void guardarLogo() {
        String u = VentasDataSource.getURL();
        registroLogo = new RegistroLogo(u, this);
        registroLogo.execute();
    }

    @Override
    public void onClick(View v) {
        // Both checks run independently, but a view can match at most one id.
        if (v.getId() == R.id.botonGuardar) {
            iraRegistro();
        }
        if (v.getId() == R.id.buttonActivar) {
            activarLicencia();
        }
    }

    /**
     * Requires tablaPedidos and tablaConfiguracion, which ajustarVPendientes and onCreate create
     * first. For each type P, R, O and V it takes the highest stored folio and parses the text
     * after its first three characters. When one more than that differs from the stored counter,
     * the counter is updated. Example: remaining text "057" gives 57, so the counter becomes 58.
     * An empty folio leaves that counter untouched; non-numeric text throws a
     * NumberFormatException that is not caught.
     */
    public void setCorrectFolio(){
        String fl=tablaPedidos.getMaxFolio("P");
        int folio;
        if(fl.length()>0){
            folio=Integer.parseInt(fl.substring(3,fl.length()));
            folio++;
            if(tablaConfiguracion.getConsecutivo("P") != folio){
                tablaConfiguracion.updateConsecutivo("P",folio);
            }
        }
        fl=tablaPedidos.getMaxFolio("R");
        if(fl.length()>0){
            folio=Integer.parseInt(fl.substring(3,fl.length()));
            folio++;
            if(tablaConfiguracion.getConsecutivo("R") != folio){
                tablaConfiguracion.updateConsecutivo("R",folio);
            }
        }

        fl=tablaPedidos.getMaxFolio("O");
        if(fl.length()>0){
            folio=Integer.parseInt(fl.substring(3,fl.length()));
            folio++;
            if(tablaConfiguracion.getConsecutivo("O") != folio){
                tablaConfiguracion.updateConsecutivo("O",folio);
            }
        }

        fl=tablaPedidos.getMaxFolio("V");
        if(fl.length()>0){
            folio=Integer.parseInt(fl.substring(3,fl.length()));
            folio++;
            if(tablaConfiguracion.getConsecutivo("V") != folio){
                tablaConfiguracion.updateConsecutivo("V",folio);
            }
        }
    }

    /**
     * Creates the database helpers used here and by setCorrectFolio, then settles every pending
     * visit. A visit is marked S when it has any effective order or collection, otherwise N.
     */
    public void ajustarVPendientes() {
        Log.e("INICIO", "entra a ajustar pendientes");

        tablaVisitas = new VisitasBD(this);
        tablaCobros = new CobrosDB(this);
        tablaPedidos = new PedidosBD(this);
        tablaDetallePedido = new PedidosDetalleBD(this);
        tablaCobroVenta = new ImportesCobroVentaDB(this);

        Cursor visPen = tablaVisitas.visitasPendientes();

        while (visPen.moveToNext()) {
            int id_visita = visPen.getInt(visPen.getColumnIndex("_id"));

            int num1 = tablaPedidos.getNumPedidosEfectivosPorVisita(id_visita);
            int num2 = tablaCobros.getNumCobrosEfectivosPorVisita(id_visita);

            if (num1 > 0 || num2 > 0) {
                tablaVisitas.updateEstado(id_visita, "S");
            } else {
                tablaVisitas.updateEstado(id_visita, "N");
            }
            // When pending orders exist, each one is marked C, and its detail rows, amounts and
            // order record are removed. The visit is deleted only after an order deletion succeeds
            // and the visit counts as non-effective. With no pending orders, the visit is deleted
            // outright, whatever state was just set.
            if (tablaPedidos.getNumPedidosPendientes(id_visita) > 0) {
                Cursor pedPen = tablaPedidos.pedidosPendientes(id_visita);
                while (pedPen.moveToNext()) {
                    int id_pedido = pedPen.getInt(pedPen.getColumnIndex("_id"));
                    tablaPedidos.updateEstado(id_pedido, "C");

                    int delpedio_det = tablaDetallePedido.eliminarPedidoDetalle(id_pedido);
                    // A detail delete count of zero still proceeds, so an order with no detail
                    // rows is still removed; only a negative result skips the rest.
                    if (delpedio_det >= 0) {
                        tablaCobroVenta.deleteImportes(id_pedido);
                        int delpedio = tablaPedidos.eliminarPedido(id_pedido);
                        if (delpedio > 0) {
                            if (tablaVisitas.isNoEfectiva(id_visita)) {
                                tablaVisitas.eliminarVisita(id_visita);
                            }
                        }
                    }
                }
                // The inner cursor is closed after each visit's orders, and the outer cursor after
                // all visits.
                pedPen.close();
            } else {
                tablaVisitas.eliminarVisita(id_visita);
            }
        }
        visPen.close();

        // Runs after the cleanup so the counters reflect only the orders that remain.
        setCorrectFolio();
    }
}
