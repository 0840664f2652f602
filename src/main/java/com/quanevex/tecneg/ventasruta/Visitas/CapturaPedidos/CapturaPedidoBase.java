/*
 * Hosts order capture for one visit. It reads the visit ID and the document type code and name
 * from the launching intent, shows the name in the title, and loads
 * PrincipalCapturaArticulosPedido into the container. Back presses are ignored, so the screen is
 * left through finish() from the home menu item.
 */
package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quanevex.tecneg.ventasruta.Articulos.Articulos;
import com.quanevex.tecneg.ventasruta.R;

public class CapturaPedidoBase extends AppCompatActivity
        implements PrincipalCapturaArticulosPedido.OnFragmentInteractionListener,
        CapturaDeArticulo.OnFragmentInteractionListener,Articulos.OnFragmentInteractionListener {

    private Long idVisita;
    private String tipo_doc, nombreDoc;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setContentView(R.layout.activity_captura_pedido_base);


        // The intent must carry extras, or getExtras() returns null and this fails; a missing
        // visita value reads as 0.
        idVisita = getIntent().getExtras().getLong("visita");
        nombreDoc = getIntent().getExtras().getString("tipo_doc_nombre");
        tipo_doc = getIntent().getExtras().getString("tipo_doc");


        setTitle("Captura de "+nombreDoc);
        iniciar();
    }

    private void iniciar() {

        transaction = getFragmentManager().beginTransaction();
        Fragment fragmentArt = PrincipalCapturaArticulosPedido.newPrincipalCapturaArticulosPedido(idVisita,tipo_doc);
        transaction.replace(R.id.containerPedidos, fragmentArt); //Reemplazar en el contenedor
        // Because onBackPressed is overridden, the back key never pops this back stack entry.
        transaction.addToBackStack(null);

        transaction.commit();

    }

    /**
     * An empty override stops the back key from leaving the capture or removing the fragment.
     */
    @Override
    public void onBackPressed() {
        //No hacer nada
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_captura_pedido_individual, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            // The settings item is consumed without any action.
            case R.id.action_settings:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


}
