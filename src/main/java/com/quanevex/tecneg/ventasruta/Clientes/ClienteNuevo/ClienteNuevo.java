/*
 * Android screen for registering a new client. It fills tipo, zona and a cascading país → estado →
 * ciudad set of spinners from local database cursors, then cleans and checks the typed fields
 * before storing an address row and a client row. Each spinner listener copies the _id of the
 * chosen row into a matching int field, and the país and estado listeners rebuild the spinner
 * below them. Saving inserts the address first and puts its id into the Cliente. exitoOperacion
 * and falloOperacion report the outcome, and the back arrow and the back button both finish with
 * RESULT_OK.
 */
package com.quanevex.tecneg.ventasruta.Clientes.ClienteNuevo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.CiudadBD;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.DireccionesBD;
import com.quanevex.tecneg.bd.EstadoBD;
import com.quanevex.tecneg.bd.PaisBD;
import com.quanevex.tecneg.bd.TipoBD;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.ZonaBD;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

public class ClienteNuevo extends AppCompatActivity implements View.OnClickListener{
    private Spinner spinnerCiudad, spinnerEstado, spinnerPais, spinnerTipo, spinnerZona;
    private CiudadBD baseCiudad;
    private EstadoBD baseEstado;
    private PaisBD basePais;
    private TipoBD baseTipo;
    private ZonaBD baseZona;
    /**
     * Ids from the _id column of the rows chosen in the tipo, zona, país, estado and ciudad
     * spinners. They start at 0 and keep their last value while a spinner has no rows, except
     * ciudad, which rellenaCiudad resets.
     */
    private int tipo,zona,pais,estado,ciudad;
    private EditText nombre,rfc,calle,num_ext,num_int,colonia,cp,clave_cliente;
    private Button botonGuardarCliente;
    /**
     * Both are created again on every save that passes validation, using the application context
     * rather than this activity.
     */
    private VentasDataSource config;
    private ClientesBD clientes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cliente_nuevo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinnerCiudad = (Spinner) findViewById(R.id.ciudadesSpinner);
        spinnerEstado = (Spinner) findViewById(R.id.estadoSpinner);
        spinnerPais = (Spinner) findViewById(R.id.paisSpinner);
        spinnerTipo = (Spinner) findViewById(R.id.tiposSpinner);
        spinnerZona = (Spinner) findViewById(R.id.zonasSpinner);

        nombre = (EditText) findViewById(R.id.nombreCliente);
        rfc = (EditText) findViewById(R.id.rfcCliente);
        calle = (EditText) findViewById(R.id.calleCliente);
        num_ext = (EditText) findViewById(R.id.numCliente_ext);
        num_int = (EditText) findViewById(R.id.numCliente_int);
        colonia = (EditText) findViewById(R.id.coloniaCliente);
        cp = (EditText) findViewById(R.id.cpCliente);
        clave_cliente = (EditText) findViewById(R.id.claveCliente);

        botonGuardarCliente = (Button) findViewById(R.id.botonGuardarCliente);
        // The activity is its own click listener; onClick acts only when the view id is the save
        // button.
        botonGuardarCliente.setOnClickListener(this);

        //AQUI ES DONDE SE HACE LA BASE DATOS PARA
        //RELLENAR LOS SPINNERS TIPO,ZONA,PAIS
        rellenaSpinnersPrincipales();
        // nombre takes focus because validation checks it first.
        nombre.requestFocus();
    }


    /**
     * Runs from onCreate and again from exitoOperacion. It also creates baseEstado and baseCiudad,
     * which rellenaEstado and rellenaCiudad use later, so it must run before any país selection
     * arrives.
     */
    private void rellenaSpinnersPrincipales() {
        baseCiudad = new CiudadBD(this);
        baseEstado = new EstadoBD(this);
        basePais = new PaisBD(this);
        baseTipo = new TipoBD(this);
        baseZona = new ZonaBD(this);

        Cursor cursorPais = basePais.getPaises();
        Cursor cursorTipo = baseTipo.getTipos();
        Cursor cursorZona = baseZona.getZonas();

        SimpleCursorAdapter adapterTipo = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,cursorTipo,new String[]{ "NOMBRE_TIPO" }, new int[] { android.R.id.text1 }, 0);
        adapterTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // On a second run this closes the cursor held by the old adapter before the new one
        // replaces it; on the first run the spinner has no adapter yet and nothing happens.
        cierraCursor(spinnerTipo);
        spinnerTipo.setAdapter(adapterTipo);
        // After a new adapter with rows is set, the spinner reports position 0 as selected, so
        // tipo gets the first row's id without user action. An empty cursor gives no callback and
        // tipo keeps its old value.
        spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // For a cursor adapter the item is the adapter's own cursor. getColumnIndexOrThrow
                // throws IllegalArgumentException if the query returned no _id column.
                final Cursor cu = (Cursor) parent.getItemAtPosition(position);
                cu.moveToPosition(position);
                tipo = cu.getInt(cu.getColumnIndexOrThrow("_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        baseTipo.closeOpenHelper();

        SimpleCursorAdapter adapterZona = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
               cursorZona,new String[]{ "NOMBRE_ZONA" }, new int[] { android.R.id.text1 }, 0);
        adapterZona.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cierraCursor(spinnerZona);
        spinnerZona.setAdapter(adapterZona);
        spinnerZona.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                final Cursor cu = (Cursor) parent.getItemAtPosition(position);
                cu.moveToPosition(position);
                zona = cu.getInt(cu.getColumnIndexOrThrow("_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        baseZona.closeOpenHelper();

        SimpleCursorAdapter adapterPais = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,cursorPais,new String[]{ "NOMBRE_PAIS" }, new int[] { android.R.id.text1 }, 0);
        adapterPais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cierraCursor(spinnerPais);
        spinnerPais.setAdapter(adapterPais);
        spinnerPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                final Cursor cu = (Cursor) parent.getItemAtPosition(position);
                cu.moveToPosition(position);
                pais = cu.getInt(cu.getColumnIndexOrThrow("_id"));
                // Changing país rebuilds the estado list, which in turn rebuilds ciudad, so
                // earlier estado and ciudad choices are dropped.
                rellenaEstado(pais);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        basePais.closeOpenHelper();
    }

    /**
     * Rebuilds the estado spinner for país pa. Setting a new adapter selects its first row, and
     * that selection fills the ciudad spinner. The ciudad spinner is emptied first, so a país with
     * no estados leaves no ciudad from the país before it; the estado field keeps its last value.
     */
    private void rellenaEstado(int pa) {
        rellenaCiudad(0);
        // Relies on baseEstado having been created by rellenaSpinnersPrincipales.
        Cursor cursorEstado = baseEstado.getEstados(pa);
        SimpleCursorAdapter adapterEstado = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,cursorEstado,new String[]{ "NOMBRE_ESTADO" }, new int[] { android.R.id.text1 }, 0);
        adapterEstado.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cierraCursor(spinnerEstado);
        // The first estado row gets selected after this method returns, and that callback runs
        // rellenaCiudad with its id.
        spinnerEstado.setAdapter(adapterEstado);
        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                final Cursor cu = (Cursor) parent.getItemAtPosition(position);
                cu.moveToPosition(position);
                estado = cu.getInt(cu.getColumnIndexOrThrow("_id"));
                rellenaCiudad(estado);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        baseEstado.closeOpenHelper();
    }

    /**
     * Rebuilds the ciudad spinner for estado es. ciudad is 0 until a row of the new list is
     * selected.
     */
    private void rellenaCiudad(int es){
        ciudad = 0;
        Cursor cursorCiudad = baseCiudad.getCiudades(es);
        SimpleCursorAdapter adapterCiudad = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,cursorCiudad,new String[]{ "NOMBRE_CIUDAD" }, new int[] { android.R.id.text1 }, 0);
        adapterCiudad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Closes the cursor of the previous ciudad list; rellenaEstado calls this method twice per
        // país change, so each old cursor is released before it is replaced.
        cierraCursor(spinnerCiudad);
        spinnerCiudad.setAdapter(adapterCiudad);
        spinnerCiudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                final Cursor cu = (Cursor) parent.getItemAtPosition(position);
                cu.moveToPosition(position);
                ciudad = cu.getInt(cu.getColumnIndexOrThrow("_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        baseCiudad.closeOpenHelper();

    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so at most one Toast is
     * shown. The rules are: nombre required up to 100 chars, rfc required up to 18, calle required
     * up to 100, num_ext required up to 10, num_int optional up to 10, colonia required up to 100,
     * cp required up to 10, clave_cliente required up to 17. Example: nombre "Ana" with rfc empty
     * returns false with the rfc message, and calle onward is never checked.
     */
    private boolean validaCliente() {
        boolean r = true;

        // A nombre of 101 chars fails here with the length message; one of 100 chars passes on to
        // rfc.
        if(!(nombre.getText().toString().length()==0) && nombre.getText().toString()!=null) {
            if(nombre.getText().toString().length()>100){
                r = false;
                Toast.makeText(this, "El campo nombre exede los 100 caracteres", Toast.LENGTH_SHORT).show();
            }else{
            if(!(rfc.getText().toString().length()==0) && rfc.getText().toString()!=null) {
                if(rfc.getText().toString().length()>18) {
                    r = false;
                    Toast.makeText(this, "El campo rfc exede los 18 caracteres", Toast.LENGTH_SHORT).show();

                }else{
                if(!(calle.getText().toString().length()==0) && calle.getText().toString()!=null) {
                    if(calle.getText().toString().length()>100){
                        Toast.makeText(this, "El campo calle exede los 100 caracteres", Toast.LENGTH_SHORT).show();
                        r=false;
                    }else{
                        if (!(num_ext.getText().toString().length() == 0) && num_ext.getText().toString() != null) {
                            if(num_ext.getText().toString().length()<=10) {

                                // num_int is the one optional field, so only its length is
                                // checked.
                                if ((num_int.getText().toString().length() > 10)) {
                                    Toast.makeText(this, "El número interior exede los 10 caracteres", Toast.LENGTH_SHORT).show();
                                    r = false;
                                } else {
                                    if (!(colonia.getText().toString().length() == 0) && colonia.getText().toString() != null) {
                                        if (colonia.getText().toString().length() > 100) {
                                            Toast.makeText(this, "El campo colonia exede los 100 caracteres", Toast.LENGTH_SHORT).show();
                                            r = false;
                                        } else {
                                            if (!(cp.getText().toString().length() == 0) && cp.getText().toString() != null) {
                                                if (cp.getText().toString().length() > 10) {
                                                    Toast.makeText(this, "El campo código postal exede los 10 caracteres", Toast.LENGTH_SHORT).show();
                                                    r = false;
                                                } else {
                                                    if (!(clave_cliente.getText().toString().length() == 0) && clave_cliente.getText().toString() != null) {
                                                        // The 17-char limit applies to the typed text only;
                                                        // onClick appends the serie to it afterwards.
                                                        if (clave_cliente.getText().toString().length() > 17) {
                                                            Toast.makeText(this, "El campo clave cliente exede los 17 caracteres", Toast.LENGTH_SHORT).show();
                                                            r = false;
                                                        }
                                                    } else {
                                                        Toast.makeText(this, "No ha rellenado el campo clave cliente", Toast.LENGTH_SHORT).show();
                                                        r = false;
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(this, "No ha rellenado el campo código postal", Toast.LENGTH_SHORT).show();
                                                r = false;
                                            }
                                        }
                                    } else {
                                        Toast.makeText(this, "No ha rellenado el campo colonia", Toast.LENGTH_SHORT).show();
                                        r = false;
                                    }
                                }
                            }else{

                                r = false;
                                Toast.makeText(this, "El número exterior exede los 10 caracteres", Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            Toast.makeText(this, "Debe escribir al menos el número exterior", Toast.LENGTH_SHORT).show();
                            r = false;
                        }
                    }
                } else {
                    Toast.makeText(this, "No ha rellenado el campo calle", Toast.LENGTH_SHORT).show();
                    r = false;
                }
            }
            } else {
                r = false;
                Toast.makeText(this, "No ha rellenado el campo rfc", Toast.LENGTH_SHORT).show();
            }
            }
        } else {
            r = false;
            Toast.makeText(this, "No ha rellenado el campo nombre", Toast.LENGTH_SHORT).show();
        }
        return r;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // Releases the cursors still held by all five spinner adapters.
        super.onDestroy();
        cierraCursor(spinnerTipo);
        cierraCursor(spinnerZona);
        cierraCursor(spinnerPais);
        cierraCursor(spinnerEstado);
        cierraCursor(spinnerCiudad);
    }

    /**
     * getAdapter() is null before an adapter is set, and instanceof is false for null, so this is
     * a no-op then.
     */
    private void cierraCursor(Spinner s) {
        // changeCursor(null) closes the adapter's current cursor and leaves the adapter with no
        // rows.
        if (s.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) s.getAdapter()).changeCursor(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cliente_nuevo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves the screen the same way as onBackPressed; the settings item is consumed with
        // no action; other items go to the superclass.
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.action_settings:
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Resets the form after a successful save. Reloading the spinners reselects their first rows
     * through the listeners, so tipo, zona, país, estado and ciudad return to the first entries,
     * and every text field is cleared.
     */
    public void exitoOperacion(){
        Toast.makeText(this, "Cliente guardado", Toast.LENGTH_SHORT).show();
        rellenaSpinnersPrincipales();
        nombre.setText("");
        calle.setText("");
        num_ext.setText("");
        num_int.setText("");
        colonia.setText("");
        cp.setText("");
        clave_cliente.setText("");
        rfc.setText("");
    }
    /**
     * Only shows a message; the typed values stay so the user can change the duplicated clave or
     * nombre and save again.
     */
    public void falloOperacion(){
        Toast.makeText(this, "Clave o nombre de cliente duplicado", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.botonGuardarCliente){
            // Cleaning runs before validation. Each replacement swaps one char for one char, so
            // the length limits see the same lengths as the typed text.
            remplazarNoValidos();

            if (validaCliente()) {
                config = new VentasDataSource(UILApplication.getAppContext());

                clientes = new ClientesBD(UILApplication.getAppContext());

                // A single space stands in for an empty interior number, so the address never gets
                // an empty num_int.
                String ni = " ";

                if (!(num_int.getText().toString().length() == 0 )
                        && !(num_int.getText().toString() == null)) {

                    ni = num_int.getText().toString();
                }

                // The address row is written before the client row, and ciudad is passed as it
                // stands, including 0 when the ciudad list had no row selected.
                long idD = DireccionesBD.insertDireccionNueva(
                        calle.getText().toString(),
                        num_ext.getText().toString(),
                        ni,
                        colonia.getText().toString(),
                        cp.getText().toString(),
                        ciudad);

                // A result of -1 is taken to mean this address was already registered, and no
                // client row is written.
                if (idD == -1) {
                           Toast.makeText(this, "El cliente ya ha sido dado de alta anteriormente", Toast.LENGTH_SHORT).show();
                } else {
                    Cliente c = new Cliente();

                    c.setNombre(nombre.getText().toString());
                    c.setRfc(rfc.getText().toString());
                    // The credit limit comes from config, and the zona and tipo ids come from the
                    // spinner fields.
                    c.setLimite(config.getLimite());
                    c.setZonaId(zona);
                    c.setTipoId(tipo);
                    // Integer.parseInt throws NumberFormatException if the address id exceeds the
                    // int range.
                    c.set_direccion(Integer.parseInt("" + idD));
                    // The stored clave is the typed clave followed by config.getSerie("P"); for
                    // example, typed "C12" with a serie of "A" gives "C12A".
                    c.setClave(clave_cliente.getText().toString()+config.getSerie("P"));
                    // Passes this activity along with the client; the form itself is reset only in
                    // exitoOperacion.
                    clientes.insertDatosClienteNuevo(c,this);
                    nombre.requestFocus();
                }
            }
        }
    }

    public void remplazarNoValidos() {
        remplazaCaracteres(nombre);
        remplazaCaracteres(rfc);
        remplazaCaracteres(calle);
        remplazaCaracteres(num_ext);
        remplazaCaracteres(num_int);
        remplazaCaracteres(colonia);
        remplazaCaracteres(cp);
        remplazaCaracteres(clave_cliente);
    }

    /**
     * Empty fields are skipped. For example, Calle "5"\A becomes Calle '5'/A, and a tab becomes a
     * space.
     */
    private void remplazaCaracteres(EditText tV) {
        if (tV.length() > 0) {
            String actualText = tV.getText().toString();
            String correct = actualText.replace("\t", " ").replace("\"", "'").replace("\\", "/");
            tV.setText(correct);
        }
    }

    @Override
    public void onBackPressed(){
        // Replaces the default back handling, with no super call, so leaving returns RESULT_OK
        // with an empty Intent, as the home arrow does.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
