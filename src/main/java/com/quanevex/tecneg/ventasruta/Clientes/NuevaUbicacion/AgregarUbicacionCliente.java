/*
 * Lets the user name a new location for a client and store the device's current coordinates under
 * that name. onCreate reads the client id and name from Intent extras and wires the save button.
 * If neither the GPS nor the network provider is enabled, it opens the system location settings. A
 * click checks the label and the providers, then starts an ObteniendoCoordenadas task with this
 * activity as its context. guardaUbicacion takes a Location, inserts it through
 * UbicacionesClientesBD and closes the screen.
 */
package com.quanevex.tecneg.ventasruta.Clientes.NuevaUbicacion;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.Localizacion.ObteniendoCoordenadas;
import com.quanevex.tecneg.bd.UbicacionesClientesBD;
import com.quanevex.tecneg.ventasruta.R;

public class AgregarUbicacionCliente extends AppCompatActivity implements View.OnClickListener{

    private LocationManager locationManager;
    /**
     * Records whether a location provider was on when the screen opened; it becomes true once a
     * coordinate fetch starts.
     */
    private boolean estadoInicialGPS;

    /**
     * The id stays a String exactly as received and is passed unchanged to the database insert.
     */
    private String idCliente;
    //View
    private TextView etiquetaUbicacionCliente;
    private EditText etiquetaUbicacion;
    private ImageButton botonGuardarUbicacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtenemos ActionBar y agregamos boton de regreso
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_agregar_ubicacion_cliente);

        //Obtenemos el id del cliente
        idCliente = getIntent().getExtras().getString("idCliente");

        //Obtenemos views
        botonGuardarUbicacion = (ImageButton)findViewById(R.id.botonGuardarUbicacion);
        etiquetaUbicacion = (EditText)findViewById(R.id.etiquetaUbicacionNueva);
        etiquetaUbicacionCliente = (TextView)findViewById(R.id.etiquetaUbicacionCliente);

        etiquetaUbicacionCliente.setText(getIntent().getExtras().getString("nombre"));

        botonGuardarUbicacion.setOnClickListener(this);

        // This must be assigned before gpsDisponible or redDisponible run, since both dereference
        // it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Either provider is enough, so settings open only when both are off.
        if(!gpsDisponible() && !redDisponible()){
            estadoInicialGPS=false;
            abrirConfiguracionGPS();//Abre la configuracíón para activar el gps
        }
        else{
            estadoInicialGPS=true;
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_agregar_ubicacion_cliente, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean regreso;

        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                regreso=true;
                break;
            // The settings item is consumed without any further action.
            case R.id.action_settings:
                regreso=true;
                break;
            default:
                regreso=super.onOptionsItemSelected(item);
        }
        return regreso;
    }

    /**
     * These public toast helpers report whether a save succeeded; they change no state.
     */
    public void falloOperacion() {
        Toast.makeText(this,"No se pudo guardar la ubicación",Toast.LENGTH_SHORT).show();
    }
    public void exitoOperacion() {
        Toast.makeText(this,"Exito al guardar la ubicación",Toast.LENGTH_SHORT).show();
    }

    /**
     * isProviderEnabled reports whether the provider is switched on, not whether a position fix is
     * available yet.
     */
    private boolean gpsDisponible(){
        return  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }private boolean redDisponible(){
        Log.i("PROBANDO", "CHECANDO LA RED");
        return  locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    //Abre la aplicación de configuracíon del celular para encender el GPS
    public void abrirConfiguracionGPS(){
        Intent i=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Launched for a result with request code 0, so the settings screen returns to this
        // activity when closed.
        startActivityForResult(i, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*
    * Se guarda la ubicación y se cierra la actividad.
    * */
    public void guardaUbicacion(Location l) {
        // The insert receives latitude, longitude, the client id and the typed label, with this
        // activity as context. The screen finishes right after the call.
        UbicacionesClientesBD ubd=new UbicacionesClientesBD(this);
        ubd.insertarLocalizacion(l.getLatitude(),l.getLongitude(), idCliente, etiquetaUbicacion.getText().toString(), this);
        finish();
    }

    private void iniciaPreGuardado(){
        // An empty label blocks the save. Length is checked without trimming, so a label of two
        // spaces has length 2 and passes.
        if((etiquetaUbicacion.getText() == null) || etiquetaUbicacion.getText().toString().length()==0){
            Toast.makeText(this,"Rellene el nombre de la ubicación",Toast.LENGTH_SHORT).show();
        }
        else if(!gpsDisponible() && !redDisponible()){
            Toast.makeText(this,"No se puede obtener ubicación encienda el GPS o la Red ",Toast.LENGTH_SHORT).show();
            abrirConfiguracionGPS();//Abre la configuracíón para activar el gps
        }
        else{
            if(!estadoInicialGPS)
                estadoInicialGPS=true;
            // Each valid click creates a new task, since an AsyncTask instance can run only once.
            // Repeated clicks therefore start several fetches.
            ObteniendoCoordenadas oc=new ObteniendoCoordenadas();
            oc.setContexto(this);
            oc.execute();
            Toast.makeText(this,"Obteniendo ubicación espere un momento",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v) {
        // Only the save button is registered, but the id check keeps other views from triggering a
        // save.
        if(v.getId()==R.id.botonGuardarUbicacion){
            iniciaPreGuardado();
        }
    }
}
