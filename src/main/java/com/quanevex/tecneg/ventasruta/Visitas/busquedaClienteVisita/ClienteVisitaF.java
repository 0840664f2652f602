package com.quanevex.tecneg.ventasruta.Visitas.busquedaClienteVisita;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quanevex.tecneg.Conexion.Conexion.ComprobarConexion;
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.Localizacion.ObteniendoCoordenadas;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos.CapturaDeVisita;

import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that use this fragment must implement the
 * {@link ClienteVisitaF.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ClienteVisitaF#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClienteVisitaF extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private IntentIntegrator integrator;

    /**
     * These client fields are static, so every instance shares them. The factory methods set them
     * before the fragment is created, and the search overwrites them.
     */
    private static String nombreCliente;
    private static String rfcCliente;
    private static double limiteCredito;


    private static int idCliente;

    /**
     * Set once a location lookup or a no-location start has begun. It blocks a second start while
     * it stays true, and the factory methods or a return from the visit screen reset it.
     */
    private static  boolean iniciado;

    private String codigoCliente;

    private boolean estadoInicialGPS;

    private LocationManager locationManager;

    private Location coordenadasVisita;

    private TextView resultadoBusqueda;
    private ImageButton botonBusqueda;
    private ImageButton botonBusquedaQR;
    private ImageButton botonIniciaVisita;

    private EditText claveClienteVisita;

    private CheckBox visitarSinUbicacion;
    private boolean iniciarSinUbicacion;

    private InputMethodManager inputMethodManager;

    private boolean forzarLocalizacion;
    private boolean esDispositivoVentaRapida;

    private VentasDataSource configuracion;

    private ClientesBD clientes;

    private static boolean iniciadoDesdeMenu;

    private int clienteDefaultId;

    /**
     * The URL is read once, when the fragment is constructed.
     */
    private String url=VentasDataSource.getURL();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClienteVisitaF.
     */
    public static ClienteVisitaF newInstance(String param1, String param2) {
        ClienteVisitaF fragment = new ClienteVisitaF();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        //se establecer la bandera de inicio desde menú en false
        iniciadoDesdeMenu=false;
        return fragment;
    }

    public static ClienteVisitaF newClienteVisitaF(String n, String r, String i, String li){
        ClienteVisitaF fragment = new ClienteVisitaF();
        Bundle args = new Bundle();
        nombreCliente=n;
        rfcCliente=r;
        // Both parse calls throw NumberFormatException when li or i is null or not numeric. In
        // that case the fields assigned before them are already changed.
        limiteCredito=Double.parseDouble(li);
        idCliente= Integer.parseInt(i);
        iniciado=false;
        //se establecer la bandera de inicio desde menú en false
        iniciadoDesdeMenu=false;
        return fragment;
    }

    public static ClienteVisitaF newClienteVisitaF(){
        ClienteVisitaF fragment = new ClienteVisitaF();
        Bundle args = new Bundle();
        nombreCliente="";
        rfcCliente="";
        limiteCredito=0.0;
        idCliente= 0;
        iniciado=false;
        //se establecer la bandera de inicio desde menú en true
        iniciadoDesdeMenu=true;
        return fragment;
    }

    public ClienteVisitaF() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Actividad", "Iniciando ClienteVisitaF");



        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iniciarSinUbicacion=false;

        //se obtiene la configuración para conocer si es dispositivo de venta rápida
        configuracion= new VentasDataSource(getActivity());
        esDispositivoVentaRapida = configuracion.esDispVentaRapida();
        forzarLocalizacion=configuracion.forzarLocalizacion();

        locationManager=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        //verificando ubicaion
        if(gpsDisponible() || redDisponible()){
            // Records whether a provider was on when the view was built. When neither GPS nor
            // network is on, the location settings screen is opened right away.
            estadoInicialGPS=true;
        }else{
            estadoInicialGPS=false;
            abrirConfiguracionGPS();
        }
        // Inflate the layout for this fragment
        View fl= inflater.inflate(R.layout.fragment_cliente_visita, container, false);
        resultadoBusqueda=(TextView) fl.findViewById(R.id.resultadoBusquedaF);
        // A quick-sale device opened from the menu skips the search. The configured default client
        // is used and the visit starts without a location.
        if(iniciadoDesdeMenu && esDispositivoVentaRapida){
            //si es dispositivo de venta rápida se establece como iniciadon sin ubicación y se obtienen los datos del cliente por default según la configuración y se asignan
            // a los respectivos campos
            iniciarSinUbicacion=true;
            //asiganmos a id cliente el cliente default
            idCliente=configuracion.getClienteDefault();
            clientes = new ClientesBD(getActivity());
            nombreCliente=clientes.getNombreCliente(idCliente);
        }



        // With forced location, the no-location flag set just above is cleared, so the start waits
        // for a real fix. Otherwise the visit starts at once with zero coordinates.
        if(iniciadoDesdeMenu && idCliente!=0 && esDispositivoVentaRapida){

            resultadoBusqueda.setText("");
            resultadoBusqueda.setText(nombreCliente);

            if(forzarLocalizacion){
                //si se fuerza la localización la previsita se inicia con ubicación
                iniciarSinUbicacion=false;
                iniciaPreVisita();
            }else{
                iniciaPreVisita();

            }







        }else if (idCliente!=0){
            resultadoBusqueda.setText("");
            resultadoBusqueda.setText(nombreCliente);
            if(forzarLocalizacion){
                iniciaPreVisita();
            }
        }


        //listener del botón de búsqueda
        botonBusqueda=(ImageButton) fl.findViewById(R.id.botonBusquedaPorCodigoF);
        //lsitener del botón de código QR
        botonBusquedaQR=(ImageButton) fl.findViewById(R.id.botonBusquedaPorQRF);
        //listener del botón de iniciar visita
        botonIniciaVisita=(ImageButton)fl.findViewById(R.id.botonIniciarVisitaF);
        //it inicia busqueda por código de cliente
        claveClienteVisita=(EditText)fl.findViewById(R.id.textoClaveClienteVIsitaF);
        claveClienteVisita.requestFocus();
        claveClienteVisita.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey runs for both the press and the release of Enter, so the search runs only
                // on the press. Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //al pulsar la tecla "enter" se busca el cliente por su clave
                    buscaPorCodigo();
                }
                return false;
            }
        });
        botonBusquedaQR.setOnClickListener(this);
        botonBusqueda.setOnClickListener(this);
        botonIniciaVisita.setOnClickListener(this);
        //creando el checkBox
        visitarSinUbicacion=(CheckBox)fl.findViewById(R.id.checkBoxSinUbicacion);
        visitarSinUbicacion.setOnCheckedChangeListener(this);


        inputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // INVISIBLE keeps the checkbox's space in the layout. With forced location, only the
        // quick-sale menu path can start a visit without a location.
        if(forzarLocalizacion){
            visitarSinUbicacion.setVisibility(View.INVISIBLE);
        }

        //pedir permiso para acceder a localización
        solPermisoLocalizacion();
        return  fl;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Any other host fails
            // here when the fragment is attached.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void escaneaCodigo(){
        integrator= IntentIntegrator.forFragment(ClienteVisitaF.this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt("Mantenga el código QR del cliente dentro del rectangulo");
        integrator.initiateScan();
    }

    private void setCLienteAVisitar(String cod){
        ClientesBD cbd= new ClientesBD(getActivity());
        Cliente c=cbd.getClientePorClave(cod);
        // An id of 0 means no client matched the key. The rest of the fragment also treats
        // idCliente 0 as "no client selected".
        if(c.get_id()!=0){
            //validando que el cliente seleccionado tenga como Status "Activo", no capturar una visita si el cliente no está activo
            if(c.getSTATUS().equals("B")){
                //mostrar mensaje de que no se puede generar un pedido
                resultadoBusqueda.setText(c.getNombre());
                idCliente=0;
                AlertDialog dialog= (AlertDialog) onCreateDialogBaja();
                dialog.show();
            }else{
                //si no tiene bloqueo
                nombreCliente=c.getNombre();
                rfcCliente=c.getRfc();
                idCliente=c.get_id();
                limiteCredito=c.getLimite();
                resultadoBusqueda.setText("");
                resultadoBusqueda.setText(nombreCliente);

            }
        }else{
            Toast.makeText(getActivity(), "No se encontró un cliente con esa clave", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1234 is the one iniciarVisita uses. A successful return from the visit
        // screen goes back to the home screen and must not reach the QR parsing below.
        if(requestCode==1234 && resultCode== getActivity().RESULT_OK){
            try {
                vuelveaInicio();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        if(requestCode==1234){
            iniciado=false;
        }
        if(requestCode==1234 || requestCode==respPermiso){
            return;
        }
        // parseActivityResult returns null for request codes that do not belong to the scanner, so
        // those results end in the last toast.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(scanResult != null){
            // el intent devolvio algun resultado
            String scanContent = scanResult.getContents();
            if(scanContent != null) {

                setCLienteAVisitar(scanContent);
                // The scanned text is kept even when no active client matched it.
                codigoCliente =scanContent;

            }
            else{
                Toast.makeText(getActivity(), "QR no procesado", Toast.LENGTH_SHORT).show();

            }

        }
        else{
            Toast.makeText(getActivity(), "No se encontró el cliente", Toast.LENGTH_SHORT).show();

        }
    }

    private void iniciarVisita(){
        Log.i("ClienteVisitaF", "Iniciando Nueva visita");
        Intent intent= new Intent(getActivity(), CapturaDeVisita.class);
        intent.putExtra("idCliente", idCliente);
        // coordenadasVisita must already be set. setLocalizacion assigns it right before calling
        // this method.
        intent.putExtra("latitud", coordenadasVisita.getLatitude());
        intent.putExtra("longitud", coordenadasVisita.getLongitude());
        intent.putExtra("nombre", nombreCliente);
        intent.putExtra("rfc", rfcCliente);
        intent.putExtra("limite", limiteCredito);

        if(esDispositivoVentaRapida && iniciadoDesdeMenu){
            intent.putExtra("esDispositivoVentaRapida", true);
        }else{
            intent.putExtra("esDispositivoVentaRapida", false);
        }


        // The code 1234 must match the check at the top of onActivityResult.
        startActivityForResult(intent, 1234);
    }

    private boolean gpsDisponible(){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean redDisponible(){
        Log.i("PROBANDO", "CHECANDO LA RED");
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    //------------------------------------------------------------------------

    public static final int respPermiso=0;

    public void abrirConfiguracionGPS(){
        Intent intent= new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code respPermiso (0) is not 1234; onActivityResult ignores this result.
        startActivityForResult(intent, respPermiso);
    }
    public void abrirPermisosRuta(){
        Intent intent= new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:"+getActivity().getPackageName()));
        startActivity(intent);


    }



    public void vuelveaInicio() throws IOException {
        ComprobarConexion pz = new ComprobarConexion(url);
        pz.setmContext(getActivity());
        pz.execute();




        getActivity().setTitle(R.string.home);

        // Replaces the content of R.id.container with the home screen. Adding to the back stack
        // lets Back return to this fragment.
        FragmentTransaction transaction=getFragmentManager().beginTransaction();
        Fragment fragmentA= new PantallaInicial();
        transaction.replace(R.id.container, fragmentA);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Receives the location and starts the visit at once, so each call opens a new visit screen.
     */
    public void setLocalizacion(Location l){
        coordenadasVisita=l;
        iniciarVisita();
    }

    private void buscaPorCodigo(){
        inputMethodManager.hideSoftInputFromWindow(claveClienteVisita.getWindowToken(), 0);
        // The length check runs first, so an empty key shows the toast instead of searching.
        if(claveClienteVisita.getText().toString().length()!=0 && claveClienteVisita.getText()!=null) {
            setCLienteAVisitar(claveClienteVisita.getText().toString());
        }else{
            Toast.makeText(getActivity(), "Debe escribir la clave del cliente", Toast.LENGTH_SHORT).show();
        }
    }

    public void iniciaPreVisita(){


        if(idCliente!=0){

            //inicia sn ubicación
            if(iniciarSinUbicacion){
                // The no-location path passes latitude 0.0 and longitude 0.0 to the visit screen
                // in place of a real fix.
                if(!iniciado) {
                    iniciado=true;
                    // The provider name only labels the Location object; no provider is queried.
                    Location localizacion= new Location(LocationManager.GPS_PROVIDER);
                    localizacion.setLatitude(0.0);
                    localizacion.setLongitude(0.0);
                    setLocalizacion(localizacion);

                }else{
                    Toast.makeText(getActivity(), "Obteniendo ubicación espere un momento", Toast.LENGTH_SHORT).show();
                }
                //iniciar con ubicación
            }else{
                if (!gpsDisponible() && !redDisponible()){
                    Toast.makeText(getActivity(), "No se puede obtener ubicación encienda el GPS", Toast.LENGTH_SHORT).show();
                    abrirConfiguracionGPS();
                }else{
                    //si se habilitó antes el gps
                    if(!estadoInicialGPS)
                        estadoInicialGPS=true;

                    //validando el permiso de localización
                    if(isLocalizacion()){
                        // Se comprueba si ya se inicio el hilo para obtener la ubicación
                        if(!iniciado) {
                            ObteniendoCoordenadas oc=new ObteniendoCoordenadas();
                            oc.setContexto((Inicio)getActivity(), this);
                            oc.execute();
                            iniciado=true;

                        }
                        Toast.makeText(getActivity(), "Obteniendo ubicación espere un momento", Toast.LENGTH_SHORT).show();

                    }else {
                        //sin permiso; si ya se solicitó, se abren los ajustes de la aplicación
                        Toast.makeText(getActivity(), "Es requerido el permiso o acceso a localización", Toast.LENGTH_SHORT).show();
                        // contPermiso is 1 only after this instance has asked for the permission.
                        // Before that, a press only shows the toast. After it, the app settings
                        // screen is opened.
                        if (contPermiso != 0) {
                            abrirPermisosRuta();
                        }
                    }
                }
            }
        }else{
            Toast.makeText(getActivity(), "No se ha seleccionado un cliente", Toast.LENGTH_SHORT).show();
        }
    }

    //--------permisos
    private int contPermiso=0;
    private void solPermisoLocalizacion(){
        //Pidiendo permiso
        if(getActivity().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=getActivity().getPackageManager().PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, respPermiso);
            contPermiso=1;
        }
    }

    //comprobando permiso
    private boolean isLocalizacion(){
        return getActivity().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == getActivity().getPackageManager().PERMISSION_GRANTED;
    }

    //-----dialogs

    public Dialog onCreateDialogBaja() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("No puede capturar una visita, el cliente tiene estatus \"Baja\"")
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Clears the name shown for the blocked client when the dialog closes.
                        resultadoBusqueda.setText("");
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.botonBusquedaPorCodigoF){
            buscaPorCodigo();
        }

        if(v.getId()==R.id.botonBusquedaPorQRF){
            escaneaCodigo();
        }
        if(v.getId()==R.id.botonIniciarVisitaF){
            iniciaPreVisita();
        }

    }

    //Visitar sin ubicación por cambio de estado
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box sends the next start down the zero-coordinates path; unchecking it goes
        // back to waiting for a real fix.
        if(isChecked){
            iniciarSinUbicacion=true;
        }else{
            iniciarSinUbicacion=false;
        }
    }
}
