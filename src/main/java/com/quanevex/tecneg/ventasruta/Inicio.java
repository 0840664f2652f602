/*
 * Main activity with a navigation drawer that swaps the section shown in R.id.container. Choosing
 * a drawer item places a PlaceholderFragment carrying the item's title in the container. When that
 * fragment attaches, it calls back onSectionAttached, which replaces it with the real section
 * fragment matched by title. isInicio records whether the home screen is showing, so the back
 * button either returns home or finishes. The activity also starts GCM registration when Play
 * services are available, listens for its completion broadcast only between onResume and onPause,
 * and forwards permission results to the new-visit fragment.
 */
package com.quanevex.tecneg.ventasruta;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.gcm.QuickstartPreferences;
import com.quanevex.tecneg.gcm.RegistrationIntentService;
import com.quanevex.tecneg.ventasruta.Articulos.Articulos;
import com.quanevex.tecneg.ventasruta.Clientes.Clientes;
import com.quanevex.tecneg.ventasruta.Log.CustomExceptionHandler;
import com.quanevex.tecneg.ventasruta.PantallaInicial.PantallaInicial;
import com.quanevex.tecneg.ventasruta.PedidosVisitas.MenuVerVisitas;
import com.quanevex.tecneg.ventasruta.ReportesCobranza.ReportesCobranza;
import com.quanevex.tecneg.ventasruta.ReportesPedidos.ReportesPedidos;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;
import com.quanevex.tecneg.ventasruta.Visitas.busquedaClienteVisita.ClienteVisitaF;

/**
 * Pantalla Principal. Contiene y maneja los fragmentos de cada sección del menú lateral.
 */

public class Inicio extends AppCompatActivity implements Clientes.OnFragmentInteractionListener,
        SincronizacionPrincipal.OnFragmentInteractionListener, Articulos.OnFragmentInteractionListener,
        ClienteVisitaF.OnFragmentInteractionListener,MenuVerVisitas.OnFragmentInteractionListener,
        PantallaInicial.OnFragmentInteractionListener, ReportesCobranza.OnFragmentInteractionListener,
        ReportesPedidos.OnFragmentInteractionListener{

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ProgressBar mRegistrationProgressBar;
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Public and never assigned in this class, so getProgressDialog returns null unless other code
     * sets it.
     */
    public ProgressDialog ringProgressDialog = null;
    private VentasDataSource conf;
    private String drawerTitle;
    private DrawerLayout drawerLayout;
    private TextView nombreEmp, nombreVend;
    /**
     * True while home is showing. The "Inicio" case of onSectionAttached and onBackPressed set it
     * to true, and any other section sets it to false.
     */
    private boolean isInicio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Actividad", "Iniciando Inicio");
        setContentView(R.layout.activity_inicio);

        ActionBar ab = getSupportActionBar();
        conf = new VentasDataSource(UILApplication.getAppContext());
        // Installs the crash handler only when one of this type is not already set, so recreating
        // the activity does not install it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(null, "http://<desired_url>/upload.php"));
        }

        // Only logs whether the sent-token flag is set in the default preferences. A missing flag
        // reads as false.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
                if (sentToken) {
                    Log.i("msj", "Se contacto con GCM");
                } else {
                    Log.i("msj", "No se contacto con GCM");
                }
            }
        };

        // When Play services are missing, checkPlayServices either shows a dialog or finishes the
        // activity, and in both cases registration is not started.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
            //Attaching header layout to the NavigationView
            View headerView = navigationView.inflateHeaderView(R.layout.nav_header);
            //Attaching the fields on the header layout
            nombreEmp = (TextView) headerView.findViewById(R.id.nombreEmp);
            nombreVend = (TextView) headerView.findViewById(R.id.usuarioVendedor);

            // Fills the drawer header with the company and seller names held by VentasDataSource.
            if (nombreEmp != null) {
                nombreEmp.setText(conf.getNombreEmp());
                nombreVend.setText(conf.getNombre());
            }
        }
        //titulo del drawer
        drawerTitle = getResources().getString(R.string.home);

        // On recreation the fragment manager restores the current fragment, so the home section is
        // selected only on a fresh start.
        if (savedInstanceState == null) {
            selectItem(drawerTitle);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the receiver only hears the broadcast while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Maps a drawer title to its section fragment. Titles must match these strings exactly,
     * accents included. Any other title leaves the placeholder in place, and the transaction begun
     * here is never committed. The first five sections are added to the back stack, while the two
     * reports and home are not.
     */
    public void onSectionAttached(String number) {
        Fragment fragment;
        FragmentTransaction transaction;
        transaction=getFragmentManager().beginTransaction();

        switch (number) {
            case "Artículos":
                Fragment fragmentArt;
                fragmentArt = Articulos.newArticulos();
                transaction.replace(R.id.container, fragmentArt);
                // Names the back-stack entry with the fragment's class name, whereas the other
                // cases pass null.
                transaction.addToBackStack(fragmentArt.getClass().getName());
                transaction.commit();
                isInicio=false;
                break;
            case "Clientes":
                fragment=new Clientes();
                transaction.replace(R.id.container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                isInicio=false;
                break;
            case "Visitas":
                fragment=new MenuVerVisitas();
                transaction.replace(R.id.container,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                isInicio=false;
                break;
            case "Nueva Visita":
                fragment= ClienteVisitaF.newClienteVisitaF();
                // onRequestPermissionsResult looks for the "visita_cliente" tag to route
                // permission results to this fragment.
                transaction.replace(R.id.container,fragment,"visita_cliente");
                transaction.addToBackStack(null);
                transaction.commit();
                isInicio=false;
                break;
            case "Sincronización":
                fragment=new SincronizacionPrincipal();
                transaction.replace(R.id.container,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                isInicio=false;
                break;
            case "Reporte Cobranza":
                fragment=new ReportesCobranza();
                transaction.replace(R.id.container,fragment);
                transaction.commit();
                isInicio=false;
                break;
            case "Reporte Documentos":
                fragment=new ReportesPedidos();
                transaction.replace(R.id.container,fragment);
                transaction.commit();
                isInicio=false;
                break;
            // selectItem(drawerTitle) reaches this case only when R.string.home equals "Inicio".
            case "Inicio":
                fragment= new PantallaInicial();
                transaction.replace(R.id.container,fragment);
                transaction.commit();
                isInicio=true;
                break;
        }
    }

    public ProgressDialog getProgressDialog() {
        return ringProgressDialog;
    }

    /**
     * Marks the tapped item as checked and passes its title to selectItem. Returning true keeps
     * the item shown as selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        String title = menuItem.getTitle().toString();
                        selectItem(title);
                        return true;
                    }
                });
    }


    //-----------------Method for Handling the fragment transactions
    private void selectItem(String title) {
        // Puts a PlaceholderFragment for the title into the container. Its onAttach then calls
        // onSectionAttached, so the real section appears through a second replace. Afterwards the
        // drawer closes and the activity title becomes the section name.
        Fragment fragment;
        Bundle args = new Bundle();
        args.putString(PlaceholderFragment.ARG_SECTION_NUMBER, title);
        fragment = PlaceholderFragment.newInstance(title);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

        // Close the drawer and update the title
        drawerLayout.closeDrawers();
        setTitle(title);
    }


    /**
     * A fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Static, so it holds the view from the most recent onCreateView across all instances,
         * until that view is destroyed.
         */
        protected static View rootView;


        /**
         * Stores the drawer title under ARG_SECTION_NUMBER; onAttach reads it back from there.
         */
        public static PlaceholderFragment newInstance(String sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_inicio, container, false);
            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Clears the static view only if it belongs to this fragment, so a newer placeholder's
            // view stays referenced.
            if (rootView == getView()) {
                rootView = null;
            }
            super.onDestroyView();
        }

        /**
         * The host must be Inicio, or the cast fails. On each attach, the stored title is handed
         * to onSectionAttached.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((Inicio) activity).onSectionAttached(
                    getArguments().getString(ARG_SECTION_NUMBER));
        }
    }

    /**
     * Adds the action-bar menu only while the drawer is closed; while it is open, the default menu
     * handling is used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            getMenuInflater().inflate(R.menu.inicio, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home button opens the navigation drawer.
        switch (item.getItemId()) {
            // The home (up) button opens the drawer instead of navigating up.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true only when the result is SUCCESS. A resolvable error shows the Play services
     * dialog with PLAY_SERVICES_RESOLUTION_REQUEST, and any other error logs and finishes the
     * activity; both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("MEnsaje", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Shows a short toast from any thread; the sync tasks call it from doInBackground, which has no
     * looper for a toast.
     */
    public void muestraMensaje(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Inicio.this, mensaje, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * From home, judged by the flag or by a PantallaInicial in the container, back finishes the
     * activity. From any other section it replaces the container with PantallaInicial and sets
     * isInicio, without popping the back stack.
     */
    @Override
    public void onBackPressed() {
        if (isInicio || getFragmentManager().findFragmentById(R.id.container) instanceof PantallaInicial) {
            finish();
        } else {
            Fragment fragment;
            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            fragment = new PantallaInicial();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
            isInicio = true;
        }
    }

    /**
     * Acts only when the container's fragment has the tag "visita_cliente" and the first result is
     * granted, then calls iniciaPreVisita on that fragment. A denied or empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults)
    {
        Fragment f = getFragmentManager().findFragmentById(R.id.container);
        if(f.getTag().equals("visita_cliente"))
        {
            ClienteVisitaF fragmentcv;
            fragmentcv = (ClienteVisitaF) getFragmentManager().findFragmentById(R.id.container);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fragmentcv.iniciaPreVisita();
            }
        }

    }
}
