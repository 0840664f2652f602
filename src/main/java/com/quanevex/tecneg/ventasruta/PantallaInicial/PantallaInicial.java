/*
 * Home-screen fragment: it shows the company logo stored in the configuration data and builds an
 * options menu whose items start sync tasks, open dialogs or export data. The url field is shared
 * state: it is read when the fragment object is built, overwritten by the domain dialog, and used
 * to build the address of each sync request. The nested dialog fragments reach back into this
 * fragment through static references and call closeDialog, which dismisses whichever dialog
 * newFragment last held. Menu visibility depends on the license value read in onCreateView, so the
 * view must be created before the menu is prepared.
 */
package com.quanevex.tecneg.ventasruta.PantallaInicial;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevex.tecneg.Conexion.Actualizaciones.ActualizarFormato;
import com.quanevex.tecneg.Conexion.SincronizacionClavesAlternas.AsyncTaskClavesAlternas;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionClientesTemporales;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDireccionesTemporales;
import com.quanevex.tecneg.Impresora.ConexionImpresora;
import com.quanevex.tecneg.InicioConfiguracion.InicioSesion;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.ventasruta.Exportaciones.ExportPedidosActivity;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.PantallaInicial.AdaptadorDispositivos.AdaptadorDispositivos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Version.VersionApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class PantallaInicial extends Fragment {
        private static final String ARG_PARAM1 = "param1";
        private static final String ARG_PARAM2 = "param2";

        private String mParam1;
        private String mParam2;

        /**
         * Set in onAttach and cleared in onDetach, so onButtonPressed forwards a Uri only while
         * the fragment is attached.
         */
        private OnFragmentInteractionListener mListener;
        private ImageView logoEmpresa;
        private ProgressDialog progressDialog;
        /**
         * Holds the dialog shown most recently by showDialog, showDialogDominio or
         * showDialogAbout; closeDialog dismisses only that one.
         */
        private DialogFragment newFragment;
        /**
         * Set in onCreateView by casting the host activity to Inicio, so a host of any other type
         * throws ClassCastException there.
         */
        private Inicio i;
        /**
         * Initialized when the fragment object is constructed, not when its view is created;
         * MyDialogFragmentDominio replaces it after saving a new domain, so later sync calls use
         * the new value without reading it again.
         */
        private String url = VentasDataSource.getURL();
        /**
         * Replaced with a new instance each time the printer menu item is chosen, just before
         * showDialog reads it.
         */
        private ConexionImpresora impresora;
        private ClientesBD tablaClientes;

        public PantallaInicial() {
            // Required empty public constructor
        }
        /**
         * Putting the values in the arguments bundle lets them be restored when the system
         * recreates the fragment, which it does through the empty constructor.
         */
        public static PantallaInicial newInstance(String param1, String param2) {
            PantallaInicial fragment = new PantallaInicial();
            Bundle args = new Bundle();
            args.putString(ARG_PARAM1, param1);
            args.putString(ARG_PARAM2, param2);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are null when the fragment was built with the empty constructor instead of
            // newInstance.
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }
            // Without this call the framework would not call onCreateOptionsMenu,
            // onPrepareOptionsMenu or onOptionsItemSelected for this fragment.
            setHasOptionsMenu(true);
        }
        private VentasDataSource tablaConfiguracion;
        /**
         * Read in onCreateView and compared in onPrepareOptionsMenu; it is refreshed each time the
         * view is created again.
         */
        private String lic;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            tablaConfiguracion = new VentasDataSource(getActivity());
            tablaClientes=new ClientesBD(getActivity());
            lic = tablaConfiguracion.getLicencia();

            // The logo is stored as raw image bytes; when none is stored the ImageView keeps
            // whatever the layout gives it.
            byte[] imagen=tablaConfiguracion.getLogo();
            // Inflate the layout for this fragment
            View fl = inflater.inflate(R.layout.fragment_pantalla_inicial, container, false);
            logoEmpresa = (ImageView) fl.findViewById(R.id.imageViewLogoEmpresa);
            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // then leaves the view empty.
            if(imagen!=null)
                logoEmpresa.setImageBitmap(getImagen(imagen));
            i = (Inicio)getActivity();
            return fl;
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
                // Failing here, at attach time, turns a host that lacks the listener into an
                // immediate error with a readable message instead of a later failure.
                mListener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
        private Bitmap getImagen(byte[] image) {
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        /**
         * The field ends up holding the dialog created by ProgressDialog.show, which is
         * non-cancelable and ignores outside touches, so the user waits until terminarBarra
         * dismisses it.
         */
        public void iniciarBarra() {
            progressDialog=i.getProgressDialog();
            progressDialog = ProgressDialog.show(getActivity(), "Espere...",
                    "", true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
        }
        /**
         * Dismisses whatever progressDialog holds at that moment, which is the dialog from
         * sincroClavesAlternas if that ran after iniciarBarra; calling this or
         * cambiarTituloSincronizando before either of them has set the field has no dialog to act
         * on.
         */
        public void terminarBarra() {
            progressDialog.dismiss();
        }
        public void cambiarTituloSincronizando(String msj) {
            progressDialog.setMessage(msj);
        }
        @Override
        public void onDetach() {
            super.onDetach();
            mListener = null;
        }
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Clearing first removes items that the activity or other fragments added, so only the
            // items from menu_configuracion remain.
            menu.clear();
            inflater.inflate(R.menu.menu_configuracion, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            MenuItem cambioD=menu.findItem(R.id.action_configura_direccion);
            MenuItem inicioT=menu.findItem(R.id.iniciar_con_licencia);
            // The two items are mutually exclusive: with the value "ACTIVADO" the domain change is
            // offered and the license start is hidden, and with any other value the opposite
            // holds.
            if(lic.equals("ACTIVADO")){
                cambioD.setVisible(true);
                inicioT.setVisible(false);
            }else {
                cambioD.setVisible(false);
                inicioT.setVisible(true);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Stays true for every item handled here; only unknown ids fall through to the
            // superclass result.
            boolean respuesta = true;
            switch (item.getItemId()) {
                case R.id.action_sicro_claves_alternas:
                    sincroClavesAlternas();
                    break;
                case R.id.action_clientes_temporales:
                    sincronizarDireccionesTemporales();
                    break;
                case R.id.action_configura_impresora:
                    impresora = new ConexionImpresora(getActivity());
                    // Create the fragment and show it as a dialog.
                    showDialog();
                    break;
                case R.id.action_actualizar_formato:
                    actualizarFormato();
                    break;
                case R.id.iniciar_con_licencia:
                    iniciarVersionCompleta();
                    break;
                case R.id.action_configura_direccion:
                    showDialogDominio();
                    break;
                case R.id.nav_about:
                    showDialogAbout();
                    break;
                case R.id.export_pedidos:
                    Intent intent = new Intent(getActivity(), ExportPedidosActivity.class);
                    startActivity(intent);
                    break;
                case R.id.export_clientes:
                    // An IOException from the export is printed and reported to the user with a
                    // toast instead of the completion toast.
                    try {
                        exportarClientes();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"No se pudo exportar los Clientes nuevos", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    respuesta = super.onOptionsItemSelected(item);
                    break;
            }
            return respuesta;
        }
        /**
         * The dialog is shown before the task starts and is handed to it, together with the
         * current url, so a domain saved earlier in this fragment is used; any exception while
         * setting up is only printed, leaving the user with no message.
         */
        private void sincroClavesAlternas() {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Sincronizando claves de articulos");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Espere un momento...");
                progressDialog.show();
                AsyncTaskClavesAlternas asyncTaskClavesAlternas=new AsyncTaskClavesAlternas(getActivity(),url,progressDialog);
                asyncTaskClavesAlternas.execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        private void actualizarFormato() {
            // The task gets this fragment along with the path "/datos/ticket", so it can call back
            // into the public methods here.
            ActualizarFormato af = new ActualizarFormato("/datos/ticket", this);
            af.execute();
        }
        /**
         * The local base is reset before the login screen starts, and finishing the host activity
         * keeps the back button from returning to a screen built on the reset data.
         */
        private void iniciarVersionCompleta() {
            tablaConfiguracion.reiniciaBase();
            Intent evento = new Intent(getActivity(), InicioSesion.class);
            evento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(evento);
            getActivity().finish();
        }
        private void showDialog() {
            // When activarBluetoth reports false, only a toast is shown and no dialog is created.
            if(impresora.activarBluetoth()){
                newFragment=MyDialogFragment.newInstance(impresora.getDispositivosEmparejados(),this);
                newFragment.show(getFragmentManager(), "Dispositivos disponibles");
            }else
                Toast.makeText(getActivity(),"Este dispositivo no puede vincularse" , Toast.LENGTH_SHORT).show();
        }
        private void showDialogDominio() {
            newFragment= MyDialogFragmentDominio.newInstance(this);
            newFragment.show(getFragmentManager(), "Cambio de dominio");
        }
        private void showDialogAbout() {
            newFragment=new VersionApp();
            newFragment.show(getFragmentManager(), "Acerca de");
        }
        /**
         * Called by the nested dialogs after they save a choice; it acts on newFragment, so it
         * closes the dialog that this fragment opened last.
         */
        void closeDialog(){
            newFragment.dismiss();
        }
        /**
         * lista and pantallaInicial are static, so each newInstance call overwrites them for every
         * instance; a dialog rebuilt by the system shows the devices from the latest newInstance
         * call.
         */
        public static class MyDialogFragment extends DialogFragment {
            private ListView listaDispositivos;
            private static List<String[]> lista;
            private static PantallaInicial pantallaInicial;
            private ConfTicketDB tablaTicket;
            /**
             * Create a new instance of MyDialogFragment listing the given
             * paired devices.
             */
            static MyDialogFragment newInstance(Set<BluetoothDevice> btd, PantallaInicial p) {
                lista=getLista(btd);
                pantallaInicial=p;
                return new MyDialogFragment();
            }
            /**
             * Each paired device becomes a two-element array holding name then address; for
             * example, two paired devices give a list of two arrays, and an empty set gives an
             * empty list.
             */
            private static List<String[]> getLista(Set<BluetoothDevice> d) {
                List<String[]> lista=new ArrayList<>();
                if (d.size() > 0) {
                    // There are paired devices. Get the name and address of each paired device.
                    for (BluetoothDevice device : d) {
                        lista.add(new String[]{device.getName(), device.getAddress()});
                    }
                }
                return lista;
            }
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.fragment_lista_impresoras, container, false);
                getDialog().setTitle("Dispositivos disponibles");
                // The ticket configuration store is opened here so the click handler can save the
                // chosen printer.
                tablaTicket=new ConfTicketDB(getActivity());
                listaDispositivos = (ListView) v.findViewById(R.id.listaDispositivos);
                listaDispositivos.setAdapter(new AdaptadorDispositivos(getActivity(), 1, lista));
                listaDispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Element 0, the name, is shown in the toast; element 1, the address, is
                        // what gets saved as the printer.
                        String [] dispo=(String[])parent.getItemAtPosition(position);
                        Toast.makeText(getActivity(),"Se guardo la impresora: "+dispo[0] , Toast.LENGTH_SHORT).show();
                        tablaTicket.updateImpresora(dispo[1]);
                        pantallaInicial.closeDialog();
                    }
                });
                return v;
            }
        }

        /**
         * Like MyDialogFragment, it keeps the owning fragment in a static field set by
         * newInstance, so every instance writes to the fragment passed last.
         */
        public static class MyDialogFragmentDominio extends DialogFragment implements View.OnClickListener {
            private EditText nuevoDominio;
            private Button cambiaDominio;
            private static PantallaInicial pantallaInicial;
            private VentasDataSource cambioDominio;
            /**
             * Create a new instance of MyDialogFragmentDominio.
             */
            static MyDialogFragmentDominio newInstance(PantallaInicial p) {
                pantallaInicial = p;
                return new MyDialogFragmentDominio();
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.fragment_cambio_dominio, container, false);
                getDialog().setTitle("Cambio de dominio");
                nuevoDominio = (EditText) v.findViewById(R.id.editTextNuevoDominio);
                // ENTER in the text field and the button both end in setNuevoDominio, so the two
                // paths save a domain in the same way.
                nuevoDominio.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                            setNuevoDominio();
                        }
                        // Only the press of ENTER runs setNuevoDominio, not the release. Returning
                        // false lets the EditText handle the key as well.
                        return false;
                    }
                });
                cambiaDominio = (Button) v.findViewById(R.id.buttonCambioDominio);
                cambiaDominio.setOnClickListener(this);
                cambioDominio = new VentasDataSource(getActivity());
                // Eleven is the length of the suffix that setNuevoDominio appends, so the field
                // shows the same domain the user last saved.
                String u = VentasDataSource.getURL();
                // Strip the trailing "/TecNeg/api" to show only the domain
                nuevoDominio.setText(u.substring(0, u.length() - 11));
                return v;
            }
            /**
             * The suffix is appended both to the stored value and to the fragment's url; for
             * example, typing "abc" stores "abc/TecNeg/api". With empty text only a toast appears
             * and the dialog stays open.
             */
            private void setNuevoDominio() {
                String d = nuevoDominio.getText().toString();
                if(d.length()!=0&&d!=null){
                    cambioDominio.updateDominio(d+"/TecNeg/api");
                    pantallaInicial.url = d + "/TecNeg/api";
                    Toast.makeText(getActivity(), "Se cambio el dominio de la empresa", Toast.LENGTH_SHORT).show();
                    pantallaInicial.closeDialog();
                }else
                    Toast.makeText(getActivity(),"El campo no puede estar vacío" , Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onClick(View v) {
                // Only the change button is registered with this listener, but the id check keeps
                // any other view from saving the domain.
                if (v.getId() == R.id.buttonCambioDominio) {
                    setNuevoDominio();
                }
            }
        }
        public void sincronizarClientesTemporales() {
            // url was read when this fragment was created; MyDialogFragmentDominio updates it
            // with the domain it saves.
            String URICT = url + "/vendedor/" + VentasDataSource.getID() + "/temp/clientes";
            // With url U and vendor ID 7, the request goes to U/vendedor/7/temp/clientes.
            SincronizacionClientesTemporales sct = new SincronizacionClientesTemporales(URICT, this);
            sct.execute();
        }
        /**
         * This is the method the action_clientes_temporales menu item runs; it builds the same
         * kind of address, ending in /temp/direcciones.
         */
        public void sincronizarDireccionesTemporales() {
            String URICT = url + "/vendedor/" + VentasDataSource.getID() + "/temp/direcciones";
            SincronizacionDireccionesTemporales sct = new SincronizacionDireccionesTemporales(URICT, this);
            sct.execute();
        }
        /**
         * Writes the new clients to a semicolon-separated text file, starting with a header line,
         * in a folder on external storage. The file name carries a timestamp down to the second,
         * so two exports in the same second go to the same name. An IOException reaches the
         * caller, while the cursor is still closed by the finally block.
         */
        public void exportarClientes() throws IOException {
            Log.i("ExportClientes","Metodo para exportar clientes");
            ClientesBD cliClientesBD=new ClientesBD(getActivity());
            Cursor clientes =  cliClientesBD.getClientesNuevos();
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss");
                String TimeStampDB = sdf.format(cal.getTime());
                File carpeta = new File(Environment.getExternalStorageDirectory() +"/TecNegRuta_Exportacion");
                if (!carpeta.exists()){
                    // mkdir creates only the last path element and its result is not checked. If the
                    // folder is still missing, createNewFile throws IOException, which
                    // onOptionsItemSelected prints and reports with a toast.
                    carpeta.mkdir();
                }
                File myFile = new File(Environment.getExternalStorageDirectory()+"/TecNegRuta_Exportacion/Clientes_"+TimeStampDB+".txt");
                // createNewFile returns false when the file already exists; the stream opened next
                // then overwrites it.
                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
                /*CSV*/
                myOutWriter.append("clave_cliente;nombre;rfc;tipo_cliente;zona_cliente;calle;no_exterior;no_interior;colonia;ciudad_id;co_postal;");
                myOutWriter.append("\n");
                // When the cursor is empty the file holds only the header line.
                if (clientes.moveToFirst()) {
                    /*OBTENER INDEX*/
                    int indiexId=clientes.getColumnIndex("_id");
                    int indiexClave=clientes.getColumnIndex("CLAVE");
                    int indiexNombre=clientes.getColumnIndex("NOMBRE");
                    int indiexRfc=clientes.getColumnIndex("RFC");
                    int indiexZona=clientes.getColumnIndex("ZONA_ID");
                    int indiexTipo=clientes.getColumnIndex("TIPO_ID");
                    int indiexDireccionId=clientes.getColumnIndex("ID_DIRECCION");
                    int indiexCalle=clientes.getColumnIndex("CALLE");
                    int indiexNoInterior=clientes.getColumnIndex("N_INTERIOR");
                    int indiexNoExterior=clientes.getColumnIndex("N_EXTERIOR");
                    int indiexColonia=clientes.getColumnIndex("COLONIA");
                    int indiexCiudad=clientes.getColumnIndex("ID_CIUDAD");
                    int indiexCP =clientes.getColumnIndex("CP");
                    clientes.moveToFirst();
                    while (!clientes.isAfterLast()){
                        /*OBTENER AL CLIENTE*/
                        String clave_codigo = clientes.getString(indiexClave);
                        String nombre = clientes.getString(indiexNombre);
                        String rfc = clientes.getString(indiexRfc);
                        String tipo = clientes.getString(indiexTipo);
                        String zona = clientes.getString(indiexZona);
                        String calle=clientes.getString(indiexCalle);
                        String noExterior=clientes.getString(indiexNoExterior);
                        String noInterior=clientes.getString(indiexNoInterior);
                        String colonia=clientes.getString(indiexColonia);
                        String ciudad=clientes.getString(indiexCiudad);
                        String cp=clientes.getString(indiexCP);
                        /*CSV*/
                        Log.i("ExportClientes",clave_codigo+";"+nombre +";"+rfc+";"+tipo+";"+zona+";"+calle
                                +";"+noExterior+";"+noInterior
                                +";"+colonia+";"+ciudad
                                +";"+cp+";");
                        myOutWriter.append(clave_codigo+";"+nombre +";"+rfc+";"+tipo+";"+zona+";"+calle
                                +";"+noExterior+";"+noInterior
                                +";"+colonia+";"+ciudad
                                +";"+cp+";");
                        myOutWriter.append("\n");
                        // Advancing at the end of the loop, with the isAfterLast check above,
                        // writes each row exactly once.
                        clientes.moveToNext();
                    }
                }
                // The writer is closed before the stream so its buffered text is flushed to the
                // file first.
                myOutWriter.close();
                fOut.close();
            } finally {
                clientes.close();
            }
            // Reached only when the writing finished without an exception.
            Toast.makeText(getActivity(),"Se terminó de exportar los Clientes nuevos", Toast.LENGTH_SHORT).show();
        }
        /**
         * Hosts must implement this; onAttach enforces it, and onButtonPressed is what calls it.
         */
        public interface OnFragmentInteractionListener {
            public void onFragmentInteraction(Uri uri);
        }
    }
