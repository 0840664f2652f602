/*
 * Shows one client's record and pending balances. onCreate copies string extras from the launching
 * Intent into labels. It then loads the client's balance rows from SaldosDB into a list through
 * AdaptadorSaldosPend and shows the rounded total. The balance cursor is kept in a field so
 * onDestroy can close it. Because onStop finishes the activity, the cursor lives only as long as
 * one visit to the screen.
 */
package com.quanevex.tecneg.ventasruta.Clientes.InformacionCliente;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.UILApplication;

public class InformacionCliente extends AppCompatActivity {
    private TextView clave, nombre, rfc, limite, zona, tipo, ne, ni, calle, colonia, ciudad, estado, pais, cp, estatus,id, saldototal;
    private SaldosDB tablaSaldos;
    private ListView listaSaldos;
    private int idCliente;
    /**
     * This is the same cursor the adapter reads, held here only so onDestroy can close it.
     */
    private Cursor cursorSaldos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("INFORMACIÓN DEL CLIENTE");
        // SaldosDB is built on the application context and serves both the list query and the
        // total query.
        tablaSaldos = new SaldosDB(UILApplication.getAppContext());
        setContentView(R.layout.activity_informacion_cliente);
        id = (TextView)findViewById(R.id.infID);
        // The Intent must carry extras, and "id" must be a decimal string; a missing or
        // non-numeric value makes parseInt throw NumberFormatException, and the activity fails in
        // onCreate.
        idCliente = Integer.parseInt(getIntent().getExtras().getString("id"));
        id.setText(""+idCliente);
        clave = (TextView)findViewById(R.id.infClave);
        clave.setText(getIntent().getExtras().getString("clave"));
        nombre = (TextView)findViewById(R.id.infNombre);
        nombre.setText(getIntent().getExtras().getString("nombre"));
        rfc = (TextView)findViewById(R.id.infRFC);
        rfc.setText(getIntent().getExtras().getString("rfc"));
        limite = (TextView)findViewById(R.id.infLIMITE);
        limite.setText(getIntent().getExtras().getString("limite"));
        zona = (TextView)findViewById(R.id.infZONA);
        zona.setText(getIntent().getExtras().getString("zona"));
        tipo = (TextView)findViewById(R.id.infTIPO);
        tipo.setText(getIntent().getExtras().getString("tipo"));
        calle = (TextView)findViewById(R.id.infCALLE);
        calle.setText(getIntent().getExtras().getString("calle"));
        ne = (TextView)findViewById(R.id.infNUMEXT);
        ne.setText(getIntent().getExtras().getString("ne"));
        ni = (TextView)findViewById(R.id.infNUMINT);
        ni.setText(getIntent().getExtras().getString("ni"));
        colonia = (TextView)findViewById(R.id.infCOLONIA);
        colonia.setText(getIntent().getExtras().getString("colonia"));
        ciudad = (TextView)findViewById(R.id.infCIUDAD);
        ciudad.setText(getIntent().getExtras().getString("ciudad"));
        estado = (TextView)findViewById(R.id.infESTADO);
        estado.setText(getIntent().getExtras().getString("estado"));
        pais = (TextView)findViewById(R.id.infPAIS);
        pais.setText(getIntent().getExtras().getString("pais"));
        cp = (TextView)findViewById(R.id.infESTATUS);
        cp.setText(getIntent().getExtras().getString("status"));
        estatus = (TextView)findViewById(R.id.infCP);
        estatus.setText(getIntent().getExtras().getString("cp"));
        listaSaldos = (ListView)findViewById(R.id.listaSaldosPendientes);
        // idCliente has to be parsed before this call, because rellenaList queries by it.
        rellenarLista();
        saldototal = (TextView)findViewById(R.id.tvTotalSal);
        // The total comes from its own SaldosDB query for the client rather than from summing the
        // list rows.
        saldototal.setText("Saldo Total  $ "+ Redondeo.DosDecimales(tablaSaldos.getSaldoTCliente(idCliente)));
    }
    /**
     * Builds the adapter for the current idCliente and attaches it, replacing any adapter the list
     * had.
     */
    private void rellenarLista()
    {
        AdaptadorSaldosPend as=rellenaList(idCliente);
        listaSaldos.setAdapter(as);
    }

    /**
     * Muestra todos los saldos pendiestes de un cliente.
     * @param id
     * @return
     */
    private AdaptadorSaldosPend rellenaList(int id) {
        // The cursor belongs to the adapter from here on, and is closed when this screen is destroyed.
        Cursor saldos=tablaSaldos.getSaldosXCLiente(id);
        cursorSaldos = saldos;
        AdaptadorSaldosPend as= new AdaptadorSaldosPend(this,saldos);
        return  as;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_informacion_cliente, menu);
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Finishing whenever the screen stops means coming back to it needs a fresh launch with
        // its extras. It also leads to onDestroy, which releases the balance cursor.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that failed before rellenaList ran; the isClosed check
        // avoids closing the cursor twice.
        if (cursorSaldos != null && !cursorSaldos.isClosed()) {
            cursorSaldos.close();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean regreso;
        switch (item.getItemId()) {
            // The Up arrow simply finishes this activity, returning to whatever screen is below
            // it.
            case android.R.id.home:
                finish();
                regreso = true;
                break;
            default:
                // Any other item falls through to the default handling.
                regreso = super.onOptionsItemSelected(item);
        }
        return regreso;
    }
}
