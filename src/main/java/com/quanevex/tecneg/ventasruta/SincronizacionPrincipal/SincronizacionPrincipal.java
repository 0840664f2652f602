/*
 * Runs the sales-route sync screen: three buttons, once a network check passes, start a version
 * check against the server, and all further work runs as tasks that each receive the Inicio
 * activity and this fragment. First-time downloads are chained by a stage name string.
 * ejecutaSincronizacion maps a stage to a method that stores the name with updateIndice and then
 * launches the matching download task. ejecutaActualizacion maps similar names to incremental
 * update tasks, but only while the actualizar flag is set. Uploads run in a fixed order: new
 * clients, visits, orders, collections, then the update chain at CONFIGURACION. The activabarra
 * flag and progressDialog are shared by every step, and most steps check activabarra before
 * opening the blocking dialog.
 */
package com.quanevex.tecneg.ventasruta.SincronizacionPrincipal;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionArticulos;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionArticulosExcluidos;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionCiudades;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionClientes;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionDescArt;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionDescArtDet;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionDescuentosPromo;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionDescuentosVol;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionDirecciones;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionEstados;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionExistencias;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionFormasCobro;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionFormasCobroVentas;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionPaises;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionPoliticasCliente;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionPoliticasDesc;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionPoliticasEliminadas;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionPreciosxTipo;
import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizacionSaldos;
import com.quanevex.tecneg.Conexion.Configuracion.Actualizacion;
import com.quanevex.tecneg.Conexion.Configuracion.ValidaVersion;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionArticulos;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionArticulosExcluidos;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionCiudades;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionClientes;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionDescArt;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionDescArtDet;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionDescuentosMax;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionDescuentosPromo;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionDescuentosVol;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionDirsClientes;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionEstados;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionFormasCobro;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionFormasCobroVentas;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionListaPrecios;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionMotivos;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionPaises;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionPoliticasDesc;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionPreciosxTipo;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionSaldos;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionTipos;
import com.quanevex.tecneg.Conexion.PrimeraSincronizacion.PrimeraSincronizacionZonas;
import com.quanevex.tecneg.JSON.Genera.GeneraJsonClientes;
import com.quanevex.tecneg.JSON.Genera.GeneraJsonCobranza;
import com.quanevex.tecneg.JSON.Genera.GeneraJsonPedidos;
import com.quanevex.tecneg.JSON.Genera.GeneraJsonVisitas;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

import java.util.Iterator;

//CLASE PARA COMUNICARNOS CON EL SERVIDOR POR EL PROTOCOLO HTTP
public class SincronizacionPrincipal extends Fragment implements View.OnClickListener{
    /**
     * Activity callback set in onAttach and cleared in onDetach; onButtonPressed forwards nothing
     * while it is null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The main sync button plus the send-and-update and volume buttons, which onCreateView hides
     * while the stored stage is anything other than TERMINADO.
     */
    private ImageButton boton,botonEnviaActualiza,botonActualizaDescVol;
    private NotificationManager notifyMgr;
    private TextView textViewEnviaActualiza,textViewActDesc,sincronizando,textViewEnvia;
    private ProgressBar barraProgreso;
    /**
     * Base server address, read once when this fragment object is built. Every endpoint below is
     * this string plus a path, so a value getURL returns later is not picked up by this instance.
     */
    private String url=VentasDataSource.getURL();
    /**
     * actualizar decides whether ejecutaActualizacion launches anything and whether the upload
     * chain ends in the update chain. activabarra is true between iniciarBarra and terminarBarra,
     * and callers check it to avoid opening a second dialog.
     */
    private boolean actualizar,activabarra;
    /**
     * Stores the current download stage through getIndice and updateIndice. It is created in
     * onCreateView, so every sync method needs the view to have been created first.
     */
    private VentasDataSource tablaConfiguracion;
    /**
     * These four table helpers are assigned only in the upload branch of sincronizacionDatosRuta.
     * sincronizarDatosVenta reads them, so it must not run before that branch has.
     */
    private ClientesBD tablaClientes;
    private PedidosBD tablaPedidos;
    private CobrosDB tablaCobros;
    private VisitasBD tablaVisitas;
    /**
     * The last dialog returned by iniciarBarra. It stays non-null after dismiss, so the null
     * checks in sincronizarDatosVenta only tell whether a dialog was ever shown, not whether one
     * is open.
     */
    private ProgressDialog progressDialog;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The hosting activity, cast in onCreateView and passed to every task started here.
     */
    private Inicio i;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SincronizacionPrincipal.
     */
    public static SincronizacionPrincipal newInstance(String param1, String param2) {
        SincronizacionPrincipal fragment = new SincronizacionPrincipal();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }
    public SincronizacionPrincipal() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both params stay null unless arguments were set, as newInstance does; the no-arg
        // constructor sets none.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fl = inflater.inflate(R.layout.fragment_principal, container, false);
        // Both flags are reset each time the view is rebuilt. A fresh view therefore starts in
        // download mode, with no dialog recorded as open.
        actualizar=false;
        activabarra=false;
        tablaConfiguracion = new VentasDataSource(getActivity());
        notifyMgr = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        sincronizando=(TextView)fl.findViewById(R.id.textViewEnSincronizacion);
        textViewEnviaActualiza=(TextView)fl.findViewById(R.id.textViewActualizaPrecios);
        textViewActDesc=(TextView)fl.findViewById(R.id.etiquetaActDescVol);
        textViewEnvia = (TextView)fl.findViewById(R.id.textViewEnvia);
        boton=(ImageButton)fl.findViewById(R.id.botonSincronizarP);
        boton.setOnClickListener(this);
        botonActualizaDescVol=(ImageButton)fl.findViewById(R.id.botonActualizaVolumen);
        botonActualizaDescVol.setOnClickListener(this);
        botonEnviaActualiza=(ImageButton)fl.findViewById(R.id.botonEnviaActualiza);
        botonEnviaActualiza.setOnClickListener(this);
        // A stage other than TERMINADO hides the update and volume buttons and their labels, and
        // relabels the main button for the initial sync. mostrarBotones undoes exactly these
        // changes.
        if ( !tablaConfiguracion.getIndice().equals("TERMINADO") ) {
            botonEnviaActualiza.setVisibility(View.INVISIBLE);
            textViewEnviaActualiza.setVisibility(View.INVISIBLE);
            textViewActDesc.setVisibility(View.INVISIBLE);
            botonActualizaDescVol.setVisibility(View.INVISIBLE);
            textViewEnvia.setText("Sincronizaci\u00f3n Inicial");
        }
        barraProgreso=(ProgressBar)fl.findViewById(R.id.barraProgresoSincronizacion);
        // Stays hidden until iniciarBarra shows it, and terminarBarra hides it again.
        barraProgreso.setVisibility(View.INVISIBLE);
        // The cast throws ClassCastException unless the host is an Inicio. The reference is handed
        // to every task constructor below.
        i=(Inicio)getActivity();
        return fl;
    }

    /**
     * Forwards only while attached; after onDetach the call is dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnFragmentInteractionListener. Otherwise attaching fails with a
        // ClassCastException that names the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that this fragment keeps no reference to an activity it has left.
        mListener = null;
    }
    //METODO PARA MOSTRAR LAS NOTIFICACIONES DE CADA ETAPA TERMINADA
    public void notificacion(int id,int iconId,String titulo,String contenido){
        // Posting again with the same id through NotificationManager replaces the earlier
        // notification, so a caller can reuse one id to update a message in place. The large icon
        // is always the notificacion drawable, and the colour is always the dark primary.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(iconId)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.notificacion))
                        .setContentTitle(titulo)
                        .setContentText(contenido)
                        .setColor(getResources().getColor(R.color.primary_dark_material_dark));
        // Crea la notificación y la muestra
        notifyMgr.notify(id, mBuilder.build());
    }
    /**
     * Requires iniciarBarra to have run first, because it writes to the dialog that method stores.
     */
    public void cambiarTituloSincronizando(String msj){
        progressDialog.setMessage(msj);
    }
    /**
     * Reverses the hiding done in onCreateView: it shows the update and volume controls and
     * relabels the main button for sending route data.
     */
    public void mostrarBotones(){
        botonEnviaActualiza.setVisibility(View.VISIBLE);
        textViewEnviaActualiza.setVisibility(View.VISIBLE);
        textViewEnvia.setText("Enviar datos de ruta");
        textViewActDesc.setVisibility(View.VISIBLE);
        botonActualizaDescVol.setVisibility(View.VISIBLE);
    }
    public void iniciarBarra(){
        barraProgreso.setVisibility(View.VISIBLE);
        // The activity's dialog is fetched, but ProgressDialog.show is a static factory. The next
        // line therefore replaces this reference with a newly created dialog bound to this
        // fragment's activity.
        progressDialog = i.getProgressDialog();
        // Indeterminate spinner with an empty message. The user cannot close it with back or an
        // outside touch, and cambiarTituloSincronizando fills in the message later.
        progressDialog =progressDialog.show(getActivity(), "Espere...", "", true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Set last, so that later steps see a dialog as open and skip calling this method again.
        activabarra=true;
    }
    public void terminarBarra(){
        barraProgreso.setVisibility(View.INVISIBLE);
        // Dismisses the dialog but keeps the reference. Clearing activabarra lets the next
        // iniciarBarra open a fresh dialog.
        progressDialog.dismiss();
        activabarra=false;
    }

    /**********************************************************************************************/
    //METODOS DE SINCRONIZACION PRINCIPAL
    /**********************************************************************************************/
    //METODO PARA SINCRONIZAR LAS ZONAS
    public void sincronizacionZonas(){
        // Each first-time download method follows one pattern: build the endpoint from url, store
        // the stage name, then start the task with this fragment. The stage is stored before the
        // task starts, so sincronizacionDatosRuta resumes at this stage when estado starts with S.
        // Zones and types use paths without the seller id.
        String URIZ=url+"/datos/clientes/zonas";
        tablaConfiguracion.updateIndice("ZONAS");
        PrimeraSincronizacionZonas pz = new PrimeraSincronizacionZonas(URIZ,i,this);
        pz.execute();
    }
    public void sincronizacionTipos(){
        String URIT=url+"/datos/clientes/tipos";
        tablaConfiguracion.updateIndice("TIPOS");
        PrimeraSincronizacionTipos pt = new PrimeraSincronizacionTipos(URIT,i,this);
        pt.execute();
    }
    public void sincronizacionCiudades(){
        // From here on, paths are scoped to the seller. For an id of 7, this gives url +
        // /vendedor/7/datos/paises/estados/ciudades.
        String URICI=url+"/vendedor/"+VentasDataSource.getID()+"/datos/paises/estados/ciudades";
        tablaConfiguracion.updateIndice("CIUDADES");
        PrimeraSincronizacionCiudades pc = new PrimeraSincronizacionCiudades(URICI,i,this);
        pc.execute();
    }
    public void sincronizacionDirecciones(){
        String URIE=url+"/vendedor/"+VentasDataSource.getID()+"/direcciones";
        tablaConfiguracion.updateIndice("DIRECCIONES");
        PrimeraSincronizacionDirsClientes pe = new PrimeraSincronizacionDirsClientes(URIE,i,this);
        pe.execute();
    }
    public void sincronizacionEstados(){
        String URIE=url+"/vendedor/"+VentasDataSource.getID()+"/datos/paises/estados";
        tablaConfiguracion.updateIndice("ESTADOS");
        PrimeraSincronizacionEstados pe = new PrimeraSincronizacionEstados(URIE,i,this);
        pe.execute();
    }
    public void sincronizacionPaises(){
        String URIP=url+"/vendedor/"+VentasDataSource.getID()+"/datos/paises";
        tablaConfiguracion.updateIndice("PAISES");
        PrimeraSincronizacionPaises pp = new PrimeraSincronizacionPaises(URIP,i,this);
        pp.execute();
    }
    public void sincronizarClientes(){
        String URIC=url+"/vendedor/"+VentasDataSource.getID()+"/clientes";
        tablaConfiguracion.updateIndice("CLIENTES");
        PrimeraSincronizacionClientes ps = new PrimeraSincronizacionClientes(URIC,i,this);
        ps.execute();
    }
    public void sincronizacionSaldos(){
        String URIS=url+"/vendedor/"+VentasDataSource.getID()+"/clientes/saldos";
        tablaConfiguracion.updateIndice("SALDOS");
        PrimeraSincronizacionSaldos pss = new PrimeraSincronizacionSaldos(URIS,i,this);
        pss.execute();
    }
    public void sincronizacionArticulos(){
        String URIA=url+"/vendedor/"+VentasDataSource.getID()+"/articulos";
        tablaConfiguracion.updateIndice("ARTICULOS");
        PrimeraSincronizacionArticulos psa = new PrimeraSincronizacionArticulos(URIA,i,this);
        psa.execute();
    }

    /**
     * Stage ART_EXCLUIDOS uses the art_excluidos path. Its update counterpart in
     * actualizacionArticulosExcluidos uses art_excluidos_update.
     */
    public void sincronizacionArticulosExcluidos(){
        String URIA=url+"/vendedor/"+VentasDataSource.getID()+"/art_excluidos";
        tablaConfiguracion.updateIndice("ART_EXCLUIDOS");
        PrimeraSincronizacionArticulosExcluidos psa = new PrimeraSincronizacionArticulosExcluidos(URIA,i,this);
        psa.execute();
    }


    /**
     * Stage TIPOSPRECIO fetches the list of price types through PrimeraSincronizacionListaPrecios.
     * It is separate from the five per-type price stages below.
     */
    public void sincronizacionTiposPrecios(){
        String URILP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios/tipos";
        tablaConfiguracion.updateIndice("TIPOSPRECIO");
        PrimeraSincronizacionListaPrecios psl = new PrimeraSincronizacionListaPrecios(URILP,i,this);
        psl.execute();
    }
    /**
     * MOTIVOS has a download stage but no case in ejecutaActualizacion, so the update chain never
     * refreshes it.
     */
    public void sincronizacionMotivos(){
        String URIM=url+"/vendedor/"+VentasDataSource.getID()+"/datos/motivos";
        tablaConfiguracion.updateIndice("MOTIVOS");
        PrimeraSincronizacionMotivos psm = new PrimeraSincronizacionMotivos(URIM,i,this);
        psm.execute();
    }
    /**
     * The five price methods differ only in the type number. It appears at the end of the path, as
     * the last task argument, and in the stage name PRECIOSn; for type 3 these are precios/3, 3
     * and PRECIOS3. Keep all three in step when a type changes.
     */
    public void sincronizacionPrecios1(){
        //precios1
        String URIP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios/1";
        tablaConfiguracion.updateIndice("PRECIOS1");
        PrimeraSincronizacionPreciosxTipo psp = new PrimeraSincronizacionPreciosxTipo(URIP,i,this,1);
        psp.execute();
    }
    public void sincronizacionPrecios2(){
        //precios2
        String URIP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios/2";
        tablaConfiguracion.updateIndice("PRECIOS2");
        PrimeraSincronizacionPreciosxTipo psp = new PrimeraSincronizacionPreciosxTipo(URIP,i,this,2);
        psp.execute();
    }
    public void sincronizacionPrecios3(){
        //precios3
        String URIP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios/3";
        tablaConfiguracion.updateIndice("PRECIOS3");
        PrimeraSincronizacionPreciosxTipo psp = new PrimeraSincronizacionPreciosxTipo(URIP,i,this,3);
        psp.execute();
    }
    public void sincronizacionPrecios4(){
        //precios4
        String URIP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios/4";
        tablaConfiguracion.updateIndice("PRECIOS4");
        PrimeraSincronizacionPreciosxTipo psp = new PrimeraSincronizacionPreciosxTipo(URIP,i,this,4);
        psp.execute();
    }
    public void sincronizacionPrecios5(){
        //precios5
        String URIP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios/5";
        tablaConfiguracion.updateIndice("PRECIOS5");
        PrimeraSincronizacionPreciosxTipo psp = new PrimeraSincronizacionPreciosxTipo(URIP,i,this,5);
        psp.execute();
    }

    /**
     * Stage DESCUENTOS maps to the plain descuentos path. Volume, maximum, per-article and
     * per-article detail discounts each have their own stage and path below.
     */
    public void sincronizacionDescuentosPromo(){
        String URIDESC=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/descuentos";
        tablaConfiguracion.updateIndice("DESCUENTOS");
        PrimeraSincronizacionDescuentosPromo psdp = new PrimeraSincronizacionDescuentosPromo(URIDESC,i,this);
        psdp.execute();
    }
    public void sincronizacionDescuentosVol(){
        String URIDESC=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/descuentos_vol";
        tablaConfiguracion.updateIndice("DESCUENTOS_VOL");
        PrimeraSincronizacionDescuentosVol psdp = new PrimeraSincronizacionDescuentosVol(URIDESC,i,this);
        psdp.execute();
    }
    public void sincronizacionDescuentosMax(){
        String URIDESC=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/descuentos_max";
        tablaConfiguracion.updateIndice("DESCUENTOS_MAX");
        PrimeraSincronizacionDescuentosMax psdp = new PrimeraSincronizacionDescuentosMax(URIDESC,i,this);
        psdp.execute();
    }
    public void sincronizacionDescuentosArt(){
        String URIDESC=url+"/vendedor/"+VentasDataSource.getID()+"/datos/politicas_art";
        tablaConfiguracion.updateIndice("DESCUENTOS_ART");
        PrimeraSincronizacionDescArt psdp = new PrimeraSincronizacionDescArt(URIDESC,i,this);
        psdp.execute();
    }
    public void sincronizacionDescuentosArtDet(){
        String URIDESC=url+"/vendedor/"+VentasDataSource.getID()+"/datos/politicas_art_det";
        tablaConfiguracion.updateIndice("DESCUENTOS_ART_DET");
        PrimeraSincronizacionDescArtDet psdp = new PrimeraSincronizacionDescArtDet(URIDESC,i,this);
        psdp.execute();
    }

    public void sincronizacionPoliticasDesc(){
        // The stage name is POLITICAS, the same string that ejecutaActualizacion maps to
        // actualizacionPoliticas with the politicas_descuento_up path.
        String URIPDESC=url+"/vendedor/"+VentasDataSource.getID()+"/datos/politicas_descuento";
        tablaConfiguracion.updateIndice("POLITICAS");
        PrimeraSincronizacionPoliticasDesc pspdp = new PrimeraSincronizacionPoliticasDesc(URIPDESC,i,this);
        pspdp.execute();
    }
    /**********************************************************************************************/
    //METODOS PARA POST A ENVIAR DATOS AL SERVIDOR
    /**********************************************************************************************/
    //METODO PARA SINCRONIZAR PEDIDOS EN OFFLINE
    public void sincronizacionPedidos(){
        // Upload methods leave the stored stage alone; they only build the endpoint and start a
        // JSON sending task that receives this fragment.
        System.out.println("Sincronizando pedidos SincronizadoPrincipal::sincronizandoPedidos");
        String URIPE=url+"/vendedor/"+VentasDataSource.getID()+"/visitas/documentos";
        System.out.println(URIPE);
        // Posts offline orders to /visitas/documentos, the same path that
        // sincronizacionPedidoUnico uses for a single order.
        GeneraJsonPedidos gjp = new GeneraJsonPedidos(URIPE,i,this);
        gjp.execute();
    }

    /**
     * Sends one order by its id on behalf of a caller outside the chain. The task gets the given
     * activity and id instead of the Inicio and this fragment, and no dialog or stage is touched
     * here.
     */
    public void sincronizacionPedidoUnico(Activity act, int idP){

        System.out.println("Sincronizando pedido unico SincronizadoPrincipal::sincronizandoPedidos");
        String URIPE=url+"/vendedor/"+VentasDataSource.getID()+"/visitas/documentos";
        System.out.println(URIPE);
        GeneraJsonPedidos gjp = new GeneraJsonPedidos(URIPE,act,idP);
        gjp.execute();
    }
    //METODO PARA SICNRONIZAR VISITAS
    public void sincronizacionVisitas(){
        Log.i("VISITAS", "Enviando visita");
        // Visits post to /visitas, while orders use /visitas/documentos under the same seller
        // path.
        String URIVE=url+"/vendedor/"+VentasDataSource.getID()+"/visitas";
        System.out.println("sincronizacionVisitas::URIVE > "+URIVE);
        GeneraJsonVisitas gjv = new GeneraJsonVisitas(URIVE,i,this);
        gjv.execute();
    }
    public void sincronizacionClientesNuevos(){
        // First upload phase. sincronizacionDatosRuta launches it only when getNumClientesNuevos
        // is positive, and its notice uses the application context from UILApplication.
        Toast.makeText(UILApplication.getAppContext(),"Se envia clientes nuevos", Toast.LENGTH_SHORT).show();
        String URICN=url+"/vendedor/"+VentasDataSource.getID()+"/clientes_nuevos";
        GeneraJsonClientes gjc = new GeneraJsonClientes(URICN,i,this);
        gjc.execute();
    }
    //METODO PARA SINCRONISAR COBRANZAS
    public void sincronizacionCobranzas(){
        // Posts collections to /clientes/cobros; sincronizacionCobroUnico uses the same path for
        // one record.
        String URICO=url+"/vendedor/"+VentasDataSource.getID()+"/clientes/cobros";
        GeneraJsonCobranza gjc = new GeneraJsonCobranza(URICO,i,this);
        System.out.println("SincronizacionPrincipal::sincronizacionCobranzas::URICO > "+URICO);
        gjc.execute();
    }

    /**
     * Like sincronizacionPedidoUnico: one collection by id, with the caller's activity, and no
     * dialog or stage change.
     */
    public void sincronizacionCobroUnico(Activity act, int idC){
        String URICO=url+"/vendedor/"+VentasDataSource.getID()+"/clientes/cobros";
        GeneraJsonCobranza gjc = new GeneraJsonCobranza(URICO,act,idC);
        System.out.println("SincronizacionPrincipal::sincronizacionCobranzas::URICO > "+URICO);
        gjc.execute();
    }

    public void sincronizarFormasCobro(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/formas_cobro";
        // Stored stage FORMASCOBRO. The update variant, actualizarFormasCobro, posts to this same
        // path with no _update suffix.
        tablaConfiguracion.updateIndice("FORMASCOBRO");
        PrimeraSincronizacionFormasCobro psfc = new PrimeraSincronizacionFormasCobro(URIFC,i,this);
        psfc.execute();
    }

    public void sincronizarFormasCobroVentas(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/formas_cobro_ventas";
        tablaConfiguracion.updateIndice("FORMAS_COBRO_VENTA");
        // The stage string is FORMAS_COBRO_VENTA, without the final S, and both switches use that
        // exact spelling.
        PrimeraSincronizacionFormasCobroVentas psfcv = new PrimeraSincronizacionFormasCobroVentas(URIFC,i,this);
        psfcv.execute();
    }

    /**
     * Update methods mirror the first-time ones with update paths but never call updateIndice. The
     * stored stage therefore stays wherever the download chain left it.
     */
    public void actualizacionDePrecios1(){
        String URIAP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios_update/1";
        ActualizacionPreciosxTipo ap = new ActualizacionPreciosxTipo(URIAP,i,this,1);
        ap.execute();
    }
    public void actualizacionDePrecios2(){
        String URIAP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios_update/2";
        ActualizacionPreciosxTipo ap = new ActualizacionPreciosxTipo(URIAP,i,this,2);
        ap.execute();
    }
    public void actualizacionDePrecios3(){
        String URIAP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios_update/3";
        ActualizacionPreciosxTipo ap = new ActualizacionPreciosxTipo(URIAP,i,this,3);
        ap.execute();
    }
    public void actualizacionDePrecios4(){
        String URIAP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios_update/4";
        ActualizacionPreciosxTipo ap = new ActualizacionPreciosxTipo(URIAP,i,this,4);
        ap.execute();
    }
    public void actualizacionDePrecios5(){
        String URIAP=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/precios_update/5";
        ActualizacionPreciosxTipo ap = new ActualizacionPreciosxTipo(URIAP,i,this,5);
        ap.execute();
    }
    public void actualizacionConfiguracion(){
        // The configuration update path is /vendedor_update/id, not nested under /vendedor/id.
        // CONFIGURACION is the first update stage that sincronizarDatosVenta starts.
        String URICONF=url+"/vendedor_update/"+VentasDataSource.getID();
        Actualizacion ac = new Actualizacion(URICONF,i,this);
        ac.execute();
    }
    public void actualizacionArticulos(){
        String URIA=url+"/vendedor/"+VentasDataSource.getID()+"/articulos_update";
        ActualizacionArticulos aa = new ActualizacionArticulos(URIA,i,this);
        aa.execute();
    }

    public void actualizacionArticulosExcluidos(){
        String URIA=url+"/vendedor/"+VentasDataSource.getID()+"/art_excluidos_update";
        ActualizacionArticulosExcluidos aa = new ActualizacionArticulosExcluidos(URIA,i,this);
        aa.execute();
    }

    /**
     * Balances update from saldos_update, mirroring the saldos download path under /clientes.
     */
    public void actualizacionSaldos(){
        String URIS=url+"/vendedor/"+VentasDataSource.getID()+"/clientes/saldos_update";
        ActualizacionSaldos as = new ActualizacionSaldos(URIS,i,this);
        as.execute();
    }
    public void actualizacionPoliticas(){
        String URIPDESC=url+"/vendedor/"+VentasDataSource.getID()+"/datos/politicas_descuento_up";
        ActualizacionPoliticasDesc pspdp = new ActualizacionPoliticasDesc(URIPDESC,i,this);
        pspdp.execute();
    }
    public void actualizacionDescuentos(){
        String URIDESC=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/descuentos_update";
        ActualizacionDescuentosPromo psdp = new ActualizacionDescuentosPromo(URIDESC,i,this);
        psdp.execute();
    }
    public void actualizacionDescuentosVol(){
        // Volume discount updates use the desctos_vol_update path, spelled differently from the
        // descuentos_vol download path.
        String URIDESC=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/desctos_vol_update";
        ActualizacionDescuentosVol psdp = new ActualizacionDescuentosVol(URIDESC,i,this);
        psdp.execute();
    }
    public void actualizarExistencias(){
        // EXISTENCIAS is reached only through ejecutaActualizacion; no first-time stage uses that
        // name.
        String URIEXIST=url+"/vendedor/"+VentasDataSource.getID()+"/articulos/exist_update";
        ActualizacionExistencias ae = new ActualizacionExistencias(URIEXIST,i,this);
        ae.execute();
    }
    public void actualizacionClientes(){
        String URICLI=url+"/vendedor/"+VentasDataSource.getID()+"/clientes_update";
        ActualizacionClientes ac = new ActualizacionClientes(URICLI,i,this);
        ac.execute();
    }
    public void actualizacionDirecciones(){
        String URIDIR=url+"/vendedor/"+VentasDataSource.getID()+"/direcciones_update";
        ActualizacionDirecciones ad = new ActualizacionDirecciones(URIDIR,i,this);
        ad.execute();
    }

    public void actualizarEstados(){
        String URIE=url+"/vendedor/"+VentasDataSource.getID()+"/datos/paises/estados_update";
        ActualizacionEstados pe = new ActualizacionEstados(URIE,i,this);
        pe.execute();
    }
    public void actualizarPaises(){
        String URIP=url+"/vendedor/"+VentasDataSource.getID()+"/datos/paises_update";
        ActualizacionPaises pp = new ActualizacionPaises(URIP,i,this);
        pp.execute();
    }

    public void actualizarCiudades(){
        String URICI=url+"/vendedor/"+VentasDataSource.getID()+"/datos/paises/estados/ciudades_update";
        ActualizacionCiudades pc = new ActualizacionCiudades(URICI,i,this);
        pc.execute();
    }

    public void actualizacionDescuentosArt(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/politicas_art_update";
        ActualizacionDescArt ada=new ActualizacionDescArt(URIFC,i,this);
        ada.execute();
    }
    public void actualizacionDescuentosArtDet(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/pol_art_det_update";
        ActualizacionDescArtDet adad=new ActualizacionDescArtDet(URIFC,i,this);
        adad.execute();
    }
    /**
     * Client policies and the deleted-discounts path below exist only as update stages,
     * POLITICA_CLIENTE and POLITICAS_ELIMINADAS, with no download case.
     */
    public void actualizacionPoliticaClientes(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/pol_clientes_update";
        ActualizacionPoliticasCliente adad=new ActualizacionPoliticasCliente(URIFC,i,this);
        adad.execute();
    }
    public void actualizacionPoliticasEliminadas(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/dsctos_eliminados";
        ActualizacionPoliticasEliminadas adad=new ActualizacionPoliticasEliminadas(URIFC,i,this);
        adad.execute();
    }

    public void actualizarFormasCobro(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/formas_cobro";
        System.out.println("SincronizacionPrincipal::actualizarFormasCobro()");
        System.out.println(URIFC);
        ActualizacionFormasCobro afc=new ActualizacionFormasCobro(URIFC,i,this);
        afc.execute();
    }

    public void actualizarFormasCobroVentas(){
        String URIFC = url+"/vendedor/"+VentasDataSource.getID()+"/datos/formas_cobro_ventas_update";
        ActualizacionFormasCobroVentas afcv=new ActualizacionFormasCobroVentas(URIFC,i,this);
        afcv.execute();
    }

    /**
     * Short toast on the current activity, for messages that a task passes back.
     */
    public void mensajeSincronizacion(String m){
        Toast.makeText(getActivity(),m, Toast.LENGTH_SHORT).show();
    }

    
    /**
     * Dispatches an update stage by name. The dialog opens before actualizar is checked, so with
     * the flag false this call only shows the dialog.
     */
    public void ejecutaActualizacion(String indice){
        if(!activabarra)
            iniciarBarra();
        if(actualizar) {
            System.out.println("SincronizacionPrincipal::ejecutaActualizacion() indice {{switch}}");
            System.out.println("indce: "+indice);
            // Names match the download stage strings wherever both exist. ZONAS, TIPOS, MOTIVOS,
            // TIPOSPRECIO and DESCUENTOS_MAX have no case here, while CONFIGURACION, EXISTENCIAS,
            // POLITICA_CLIENTE and POLITICAS_ELIMINADAS appear only here. A name with no case
            // starts no task.
            switch (indice) {
                case "CONFIGURACION":
                    actualizacionConfiguracion();
                    break;
                case "ARTICULOS":
                    actualizacionArticulos();
                    break;
                case "PRECIOS1":
                    actualizacionDePrecios1();
                    break;
                case "PRECIOS2":
                    actualizacionDePrecios2();
                    break;
                case "PRECIOS3":
                    actualizacionDePrecios3();
                    break;
                case "PRECIOS4":
                    actualizacionDePrecios4();
                    break;
                case "PRECIOS5":
                    actualizacionDePrecios5();
                    break;
                case "SALDOS":
                    actualizacionSaldos();
                    break;
                case "POLITICAS":
                    actualizacionPoliticas();
                    break;
                case "DESCUENTOS":
                    actualizacionDescuentos();
                    break;
                case "DESCUENTOS_VOL":
                    actualizacionDescuentosVol();
                    break;
                case "CLIENTES":
                    actualizacionClientes();
                    break;
                case "DIRECCIONES":
                    actualizacionDirecciones();
                    break;
                case "PAISES":
                    actualizarPaises();
                    break;
                case "ESTADOS":
                    actualizarEstados();
                    break;
                case "CIUDADES":
                    actualizarCiudades();
                    break;
                case "EXISTENCIAS":
                    actualizarExistencias();
                    break;
                case "DESCUENTOS_ART":
                    actualizacionDescuentosArt();
                    break;
                case "DESCUENTOS_ART_DET":
                    actualizacionDescuentosArtDet();
                    break;
                case "POLITICA_CLIENTE":
                    actualizacionPoliticaClientes();
                    break;
                case "POLITICAS_ELIMINADAS":
                    actualizacionPoliticasEliminadas();
                    break;
                case "ART_EXCLUIDOS":
                    actualizacionArticulosExcluidos();
                    break;
                case "FORMASCOBRO":
                    actualizarFormasCobro();
                    break;

                case "FORMAS_COBRO_VENTA":
                    actualizarFormasCobroVentas();
                    break;

            }
        }
    }
    /**
     * Dispatches a first-time download stage by name, and sincronizacionDatosRuta also calls it
     * with the stored stage to resume. A name with no case, such as TERMINADO, opens the dialog
     * but starts no task.
     */
    public void ejecutaSincronizacion(String indice){
        if(!activabarra)
            iniciarBarra();
        switch(indice){
            case "ZONAS":
                sincronizacionZonas();
                break;
            case "TIPOS":
                sincronizacionTipos();
                break;

            case "CIUDADES":
                sincronizacionCiudades();
                break;
            case "DIRECCIONES":
                sincronizacionDirecciones();
                break;
            case "ESTADOS":
                sincronizacionEstados();
                break;
            case "PAISES":
                sincronizacionPaises();
                break;
            case "CLIENTES":
                sincronizarClientes();
                break;
            case "SALDOS":
                sincronizacionSaldos();
                break;
            case "ARTICULOS":
                sincronizacionArticulos();
                break;
            case "PRECIOS1":
                sincronizacionPrecios1();
                break;
            case "PRECIOS2":
                sincronizacionPrecios2();
                break;
            case "PRECIOS3":
                sincronizacionPrecios3();
                break;
            case "PRECIOS4":
                sincronizacionPrecios4();
                break;
            case "PRECIOS5":
                sincronizacionPrecios5();
                break;
            case "MOTIVOS":
                sincronizacionMotivos();
                break;
            case "TIPOSPRECIO":
                sincronizacionTiposPrecios();
                break;
            case "DESCUENTOS":
                sincronizacionDescuentosPromo();
                break;
            case "DESCUENTOS_VOL":
                sincronizacionDescuentosVol();
                break;
            case "DESCUENTOS_MAX":
                sincronizacionDescuentosMax();
                break;
            case "DESCUENTOS_ART":
                sincronizacionDescuentosArt();
                break;
            case "DESCUENTOS_ART_DET":
                sincronizacionDescuentosArtDet();
                break;
            case "POLITICAS":
               sincronizacionPoliticasDesc();
                break;
            case "FORMASCOBRO":
                sincronizarFormasCobro();
                break;
            case "FORMAS_COBRO_VENTA":
                sincronizarFormasCobroVentas();
                break;
            case "ART_EXCLUIDOS":
                sincronizacionArticulosExcluidos();
                break;

        }
    }
    /**
     * Second half of the upload chain. Each phase checks its pending count; if the count is
     * positive, it starts that phase's send task and returns. Only a zero count moves on, ending
     * in the update chain when actualizar is true. With 2 visits pending, only
     * sincronizacionVisitas runs on this call.
     */
    public void sincronizarDatosVenta(){
        Log.i("Sincronizacion", "Enviando datos de ruta2");
        // Closes the dialog left by an earlier phase. progressDialog stays set after dismiss, so
        // this runs on every call after the first dialog, and a phase that still has work reopens
        // a fresh one below.
        if(progressDialog!=null)
            terminarBarra();
        // tablaVisitas is assigned only in sincronizacionDatosRuta, so this line depends on that
        // method having run.
        int num = tablaVisitas.getNumVisitasEfectivas();
        if(num>0) {
            if(!activabarra)
                iniciarBarra();
            // The message is set after iniciarBarra, so progressDialog refers to the dialog that
            // is now open.
            cambiarTituloSincronizando("Enviando Visitas");
            Toast.makeText(getActivity(), "Haciendo sincronizacion", Toast.LENGTH_SHORT).show();
            sincronizacionVisitas();
        }else{
            Toast.makeText(getActivity(),"Se han enviado las Visitas", Toast.LENGTH_SHORT).show();

            // Reached only when no visits are pending; orders always go before collections.
            int num2 = tablaPedidos.getNumPedidosEfectivos();
            if(num2 > 0){
                // The shared damaged-order list is emptied before the orders are sent. It is read
                // and emptied again once no orders remain.
                UILApplication.getPedidosDañados().clear();
                if(!activabarra) {
                    iniciarBarra();
                }
                sincronizacionPedidos();
            }else{
                // No orders remain, so the dialog is closed before logging and moving on to
                // collections.
                if(progressDialog!=null)
                    terminarBarra();

                // Logs each entry as an error under PEDIDOS REPETIDO; the list is then cleared so
                // the next run starts empty.
                for (Iterator<String> i1 = UILApplication.getPedidosDañados().iterator(); i1.hasNext();) {
                    String s1 = i1.next();
                    Log.e("PEDIDOS REPETIDO", s1);
                }
                UILApplication.getPedidosDañados().clear();

                Toast.makeText(getActivity(), "Se han enviado documentos", Toast.LENGTH_SHORT).show();
                // Collections are the last upload phase before the update chain.
                int numCO = tablaCobros.getNumCobrosEfectivos();
                if(numCO > 0){
                    if(!activabarra)
                        iniciarBarra();
                    sincronizacionCobranzas();

                }else{
                    Toast.makeText(getActivity(),"Se ha enviado Cobranza", Toast.LENGTH_SHORT).show();
                    // With every count at zero, the flag set by the pressed button decides the
                    // outcome: start updates at CONFIGURACION, or only report that there is
                    // nothing to send.
                    if(actualizar){
                        ejecutaActualizacion("CONFIGURACION");
                    }else{
                        Toast.makeText(getActivity(), "No hay datos de ruta a sincronizar", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        Log.i("Sincronizacion", "TERMINA SINCRO DATOSVENTA");
    }
    /**
     * Entry point for both chains. If estado starts with S, the first-time downloads restart at
     * the stored stage. Otherwise the upload chain begins with new clients.
     */
    public void sincronizacionDatosRuta(){
        Log.i("Sincronizacion", "Enviando datos de ruta1");
        String estado= VentasDataSource.getEstado();
        // estado must be non-empty, because charAt(0) on an empty string throws
        // StringIndexOutOfBoundsException.
        if(estado.charAt(0)=='S'){
            ejecutaSincronizacion(tablaConfiguracion.getIndice());
        }else{
            // The four table helpers are created here and reused by sincronizarDatosVenta in every
            // later phase.
            tablaVisitas= new VisitasBD(getActivity());
            tablaClientes= new ClientesBD(getActivity());
            tablaPedidos=new PedidosBD(getActivity());
            tablaCobros= new CobrosDB(getActivity());

            // Called on every upload run, for both orders and collections, before any pending
            // count is read.
            tablaPedidos.updateDaniadosActivos();
            tablaCobros.updateDaniadosActivos();


            // New clients go first. When there are none, the chain continues straight into
            // sincronizarDatosVenta.
            int numCN=tablaClientes.getNumClientesNuevos();
            if(numCN>0){
                if(!activabarra)
                    iniciarBarra();
                Toast.makeText(getActivity(),"Iniciando sincronizacion", Toast.LENGTH_SHORT).show();
                sincronizacionClientesNuevos();

            }else{
                sincronizarDatosVenta();
            }
        }
    }
    /**
     * Every button press ends here. It opens the dialog without checking activabarra and starts
     * ValidaVersion against /version. volumen is passed to that task and is true only for the
     * volume button.
     */
    private void actializacionVersion(boolean volumen){
        iniciarBarra();
        String URIE=url+"/vendedor/"+VentasDataSource.getID()+"/version";
        ValidaVersion vs = new ValidaVersion(URIE,i,this, volumen);
        System.out.println("SinconizacionPrincipal::actualizacionVersion()::URIE > "+URIE);
        vs.execute();
    }
    /**
     * The contract the host activity must implement, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    @Override
    public void onClick(View v) {
        ConnectivityManager connMgr =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);//VERIFICAR LA CONEXION A INTERNER
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // All three buttons need an active, connected network. Without one, only a toast appears
        // and no task starts.
        if (networkInfo != null && networkInfo.isConnected()) {
            if(v.getId() == R.id.botonSincronizarP){
                System.out.println("Se ha utilizado el boton R.id.botonSincronizarP ==== Sincronizacion Principal!!");
                // Main button: download mode, so ejecutaActualizacion launches nothing for this
                // run.
                actualizar=false;
                actializacionVersion(false);
            }
            if(v.getId() == R.id.botonEnviaActualiza){
                System.out.println("Se ha utilizado el boton R.id.botonEnviaActualiza");
                // Send-and-update button: the flag lets the update chain run after the uploads
                // finish.
                actualizar=true;
                actializacionVersion(false);

            }

            if(v.getId() == R.id.botonActualizaVolumen){
                System.out.println("Se ha utilizado el boton R.id.botonActualizaVolumen");
                // The volume button leaves actualizar as the last button set it, which is false on
                // a fresh view.
                actializacionVersion(true);

            }
        } else {
            Toast.makeText(getActivity(),"No hay conexi\u00f3n a internet" , Toast.LENGTH_SHORT).show();
        }
    }
}
