/*
 * Runs the article search off the main thread. onPreExecute resets articulosA to an empty list,
 * and doInBackground replaces it with ArticulosBD.getArticulosArray for the query given at
 * construction. onPostExecute only defers to the superclass, so the result stays in the field.
 */
package com.quanevex.tecneg.bd;

import android.os.AsyncTask;

import com.quanevex.tecneg.ventasruta.Articulos.Articulos;

import java.util.ArrayList;

public class ArticulosBDAsync extends AsyncTask<String,Integer, Long>{

    private Articulos articulos;
    private ArticulosBD base;
    private String qry;
    ArrayList<Articulo> articulosA;

    public ArticulosBDAsync(Articulos articulos, String qry){
        this.articulos = articulos;
        this.base = new ArticulosBD(this.articulos.getActivity());
        this.qry = qry;
    }

    @Override
    protected Long doInBackground(String... strings) {
        articulosA = base.getArticulosArray(qry, articulos.getActivity());
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        articulosA = new ArrayList<>();
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
    }

}
