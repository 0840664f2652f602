package com.quanevex.tecneg.Localizacion;

import android.os.AsyncTask;

import com.quanevex.tecneg.ventasruta.Clientes.NuevaUbicacion.AgregarUbicacionCliente;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.Visitas.busquedaClienteVisita.ClienteVisitaF;

/**
 * Waits in the background for a first fix, then passes it to whichever screen set the context.
 */
public class ObteniendoCoordenadas extends AsyncTask<String, Integer, String> {
    private Inicio inicio;
    private AgregarUbicacionCliente agregaUbicacionCliente;
    private ClienteVisitaF clienteVisita;
    private Localizacion localizacion;

    /**
     * Clears agregaUbicacionCliente so that both onPreExecute and onPostExecute take the Inicio /
     * ClienteVisitaF branch.
     */
    public void setContexto(Inicio i, ClienteVisitaF cvf) {
        inicio = i;
        clienteVisita = cvf;
        agregaUbicacionCliente = null;
    }

    public void setContexto(AgregarUbicacionCliente auc) {
        agregaUbicacionCliente = auc;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        localizacion = new Localizacion();
        //Dependerá de que metodo se mando a llamar para saber que contexto se paso
        if (agregaUbicacionCliente == null) {
            localizacion.setContexto(inicio);
        }
        else {
            localizacion.setContexto(agregaUbicacionCliente);
        }
        // Runs on the main thread, whose looper delivers the listener callbacks that
        // doInBackground waits for.
        localizacion.setProveedor();
    }

    /**
     * Returns only once a fix arrives. If setProveedor registered no provider, location stays null
     * and this never returns.
     */
    @Override
    protected String doInBackground(String... params) {
        //Espera hasta que se obtenga una ubicacion
        while (localizacion.getLocation() == null) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        //Dependerá de que metodo se mando a llamar para saber que valor se regreso y hacia donde se regreso
        if (agregaUbicacionCliente == null) {
            clienteVisita.setLocalizacion(localizacion.getLocation());
        }
        else {
            agregaUbicacionCliente.guardaUbicacion(localizacion.getLocation());
        }
        //Hay que silenciar el localización para que ya no pida localizaión infinitamente
        localizacion.terminarLecturaLocalizacion();
    }

}
