/*
 * Hosts the visit and order screens in one container, R.id.containerListaPedidos, and picks the
 * first fragment from the integer "tipo" extra of the launching Intent. onCreate either opens one
 * visit's orders directly (tipo 4) or calls iniciar, which shows a client search, a date search,
 * or a client search prefilled from the extras (tipo 3). Every screen change, here and in the
 * fragments, goes through the fragment back stack, and onBackPressed ends the activity once only
 * the first screen is left.
 */
package com.quanevex.tecneg.ventasruta.PedidosVisitas;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quanevex.tecneg.ventasruta.R;

/**
 * The fragments cast their host to these listener interfaces in onAttach, and ListaVisitas throws
 * ClassCastException if the cast fails. So the activity must keep implementing all four, even
 * though onFragmentInteraction does nothing.
 */
public class Pedidos extends AppCompatActivity implements BusquedaClienteVisitas.OnFragmentInteractionListener,BusquedaVisitasFecha.OnFragmentInteractionListener
                                                            ,ListaVisitas.OnFragmentInteractionListener,ListaPedidosVisita.OnFragmentInteractionListener{
    /**
     * The client fields are filled only for tipo 3 and read only by iniciar(3). For every other
     * type they keep their defaults of null or 0.
     */
    private String rfcCliente;
    private String nombreCliente;
    private int idCliente;
    private int tipoLista;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_pedidos);
        setTitle("Lista de visitas");
        //Obtenemos el tipo de consulta que se hara en base al tipo de informacion
        //1=Poner los datos del ultimo cliente o cliente consultado
        //2=Activity pedidos inicia con la busqueda por fecha limpia
        tipoLista = getIntent().getExtras().getInt("tipo");
        // The Intent must carry extras, and for this case the "idCliente", "rfc" and "nombre" keys
        // as well.
        if(tipoLista == 3) {
            // The client id arrives as a String extra and is parsed here, so a non-numeric value
            // throws NumberFormatException.
            idCliente = Integer.parseInt(getIntent().getExtras().getString("idCliente"));
            rfcCliente = getIntent().getExtras().getString("rfc");
            nombreCliente = getIntent().getExtras().getString("nombre");
        }
        if(tipoLista == 4){
            int idVisita = getIntent().getExtras().getInt("idVisita");
            iniciarEnPedidos(idVisita);
        }
        else {
            iniciar(tipoLista);
        }
    }

    private void iniciar(int t){
        transaction = getFragmentManager().beginTransaction();
        Fragment fragmentListar = null;
        if(t==1){
            fragmentListar = new BusquedaClienteVisitas();
        }
        if(t==2){
            fragmentListar = new BusquedaVisitasFecha();
        }
        if(t==3){
            fragmentListar = BusquedaClienteVisitas.newBusquedaVisitas(nombreCliente,rfcCliente,idCliente);
        }

        transaction.replace(R.id.containerListaPedidos, fragmentListar);
        // The first screen is also on the back stack; onBackPressed closes the activity instead of
        // popping it.
        transaction.addToBackStack(null);

        transaction.commit();
    }

    private void iniciarEnPedidos(int idV) {
        transaction = getFragmentManager().beginTransaction();
        Fragment fragmentListar = ListaPedidosVisita.newListaPedidosVisita(idV);

        transaction.replace(R.id.containerListaPedidos, fragmentListar);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pedidos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        // For example, the start screen plus one pushed ListaVisitas gives a count of 2, so Back
        // pops to the search screen. At a count of 1 the activity closes instead of leaving the
        // container empty.
        if(getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
