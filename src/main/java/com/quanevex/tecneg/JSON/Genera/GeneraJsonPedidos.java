/*
 * Builds a JSON text of pedidos with their articles and, for documents of type "V", their cobro
 * amounts, then passes it to a sync task on the UI thread. The constructor chosen sets isUnico:
 * the Activity form queries one pedido by id, the Inicio form queries the whole pedido list.
 * getPedidos, getArticulosPedido and getImportes all append to the shared JSONPedidos string in
 * that nested order. hayPedidos starts true and becomes false only when the cursor is empty. In
 * list mode with no pedidos, enviaJSON continues the main sync chain through sincronizarDatosVenta
 * instead of sending.
 */
package com.quanevex.tecneg.JSON.Genera;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaPedidoUnico;
import com.quanevex.tecneg.Conexion.SincronizacionDatosRuta.SincronizacionDatosRutaPedidos;
import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.ImportesCobroVentaDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.ventasruta.Inicio;
import com.quanevex.tecneg.ventasruta.SincronizacionPrincipal.SincronizacionPrincipal;

/**
 * AsyncTask whose String params are ignored and whose Long result is always null.
 */
public class GeneraJsonPedidos extends AsyncTask<String, Integer, Long>
{
	private String URIPE;
	private Activity actvty;
	private SincronizacionPrincipal sincronizacionPrincipal;
	private String JSONPedidos;
	private boolean hayPedidos;
	/**
	 * Selects both the query in getPedidos and the sender in enviaJSON.
	 */
	private boolean isUnico=false;

	private Cursor pedidos;
	private Cursor articulosPedidos;
	private Cursor importesVenta;
	private PedidosBD tablaPedidos;
	private PedidosDetalleBD tablaPedidosDetalle;
	private ArticulosBD tablaArticulos;
    private Inicio inicio;
    private ImportesCobroVentaDB tablaCobrosVenta;
	
	
	
	
	/**
	 * Starts as the requested id in single mode, then is overwritten by each row in getPedidos, so
	 * after the loop it holds the last row's id, which enviaJSON sends.
	 */
	private int idPedido;
	private String folio;
	private String fecha;
	private String hora;
	private int idCliente;
	private double importe;
	private String descripcion;
	
	private int idArticulo;
	private double unidades;
	private double precioUnitario;
	private double porcentajeDescuento;
	private double importeArt;
	private String claveArticulo;
	
	private int formaID;
	private double importeCobro;
	private String tipoImpt;
	
	
	 /**
	  * Single-pedido mode; inicio and sincronizacionPrincipal stay null, which enviaJSON tolerates
	  * because it only uses them when isUnico is false.
	  */
	 public GeneraJsonPedidos(String URIP,Activity act,int idP)
	 {
	    actvty=act;
		JSONPedidos="";
		URIPE=URIP;
		tablaPedidos=new PedidosBD(actvty);
		tablaPedidosDetalle=new PedidosDetalleBD(actvty);
		tablaArticulos=new ArticulosBD(actvty);
        tablaCobrosVenta=new ImportesCobroVentaDB(actvty);
		hayPedidos=true;

        idPedido=idP;
        isUnico=true;
	 }

    /**
     * List mode; idPedido starts at 0 and is replaced by row ids in getPedidos.
     */
    public GeneraJsonPedidos(String URIP,Inicio i,SincronizacionPrincipal sp)
	{
		JSONPedidos="";
        inicio =i;
		URIPE=URIP;
		sincronizacionPrincipal=sp;
		tablaPedidos=new PedidosBD(i);
		tablaPedidosDetalle=new PedidosDetalleBD(i);
		tablaArticulos=new ArticulosBD(i);
        tablaCobrosVenta=new ImportesCobroVentaDB(i);
		hayPedidos=true;

        idPedido=0;
        isUnico=false;
	}
	
	
	@Override
	protected Long doInBackground(String... params)
	{
		// Executes on the worker thread; onPostExecute sees the finished string.
		getPedidos();
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Long result)
	{
		super.onPostExecute(result);
		enviaJSON();
	}


    private void enviaJSON()
    {
        // Single mode with no rows ends here silently, while list mode always moves on, either by
        // sending or by calling sincronizarDatosVenta so the main sync continues.
        if(isUnico)
        {
            if(hayPedidos)
            {
                SincronizacionDatosRutaPedidoUnico sdp = new SincronizacionDatosRutaPedidoUnico(URIPE, actvty, JSONPedidos, idPedido);
                sdp.execute();

            }
        }
        else
        {
            if(hayPedidos)
            {
                SincronizacionDatosRutaPedidos sdp=new SincronizacionDatosRutaPedidos(URIPE,inicio,sincronizacionPrincipal,JSONPedidos,idPedido);
                sdp.execute();
            }
            else
            {
                sincronizacionPrincipal.sincronizarDatosVenta();
            }
        }
    }
	
	public void getPedidos()
	{
        // The Log.e only records the id being queried in single mode.
        if(isUnico) {
            pedidos=tablaPedidos.getPedidoUnico(idPedido);
            Log.e("IDPEDI","ES EL ID: "+idPedido);
        }
        else {
            pedidos=tablaPedidos.getPedido();
        }
        // Both branches close this with "]\n}", so zero rows still gives {"documentos":[]}.
        JSONPedidos="{\n"+"\"documentos\":\n"+"[";
		
		if(pedidos.moveToFirst())
		{
           	
			int indexID=pedidos.getColumnIndex("_id");
			int indexFolio=pedidos.getColumnIndex("FOLIO");
			int indexFecha=pedidos.getColumnIndex("FECHA");
			int indexHora=pedidos.getColumnIndex("HORA");
			int indexCliente=pedidos.getColumnIndex("CLIENTE_ID");
			int indexDescripcion=pedidos.getColumnIndex("DESCRIPCION");
			int indexTipoDoc=pedidos.getColumnIndex("TIPO_DOC");
			
			
			pedidos.moveToFirst();
			
			while(!pedidos.isAfterLast())
			{
				idPedido=pedidos.getInt(indexID);
				folio=pedidos.getString(indexFolio);
				fecha=pedidos.getString(indexFecha);
				hora=pedidos.getString(indexHora);
				idCliente=pedidos.getInt(indexCliente);
				descripcion=pedidos.getString(indexDescripcion);
				
				if(descripcion!=null)
					descripcion=remplazaCaracteres(descripcion);
					
				String tipoDoc=pedidos.getString(indexTipoDoc);
				// The total is queried from the detail table for every row, including rows that
				// are not serialized.
				importe=tablaPedidosDetalle.getImportePorPedido(idPedido);

				// Only the last pedido of the cursor is serialized
				if(pedidos.isLast())
				{
					// Numbers are quoted and doubles use Java's default text, e.g. importe 150
					// becomes "importe":"150.0".
					JSONPedidos+= "\n{\"id_pedido\":\""+idPedido+"\",\n"+
                                   "\"folio\":\""+folio+"\",\n"+
                                   "\"fecha\":\""+fecha+"\",\n"+
                                   "\"hora\":\""+hora+"\",\n"+
                                   "\"cliente_id\":\""+idCliente+"\",\n"+
                                   "\"importe\":\""+importe+"\",\n"+
                                   "\"descripcion\":\""+descripcion+"\",\n"+
                                   "\"tipo_doc\":\""+tipoDoc+"\",\n"+
                                    "\t\"articulos\":\n"+
                                    "\t[";
                    
                    // Fills the "articulos" array in place before the closing bracket is appended.
                    getArticulosPedido(idPedido);
                    
                    JSONPedidos+="]";

                    // Only documents whose TIPO_DOC is exactly "V" get a "cobros" array; the
                    // others end right after "articulos".
                    if(tipoDoc.equals("V"))
                    {
                        JSONPedidos+=",\n"+
                            "\t\"cobros\":\n"+
                            "\t\t[";
                        
                        getImportes(idPedido);

                        JSONPedidos+="]";
                    }

                    // Closes the pedido object opened with "\n{" above.
                    JSONPedidos+="\n"+
                                  "\t}";
                }
				pedidos.moveToNext();
			}
			JSONPedidos+= "]\n}";
							
			// Cursor and helper are closed in both branches after the loop.
			pedidos.close();
			tablaPedidos.closeOpenHelper();
		}
		else
		{
			JSONPedidos+= "]\n}";
			hayPedidos=false;
			pedidos.close();
			tablaPedidos.closeOpenHelper();
		}
	}
	
	
	private void getArticulosPedido(int pedido)
	{
		articulosPedidos=tablaPedidosDetalle.getArticulosPedido(pedido);
		
		if(articulosPedidos.moveToFirst())
		{
			int indiceColumnaArticulo=articulosPedidos.getColumnIndex("ARTICULO");
			articulosPedidos.getColumnIndex("PEDIDO");
			int indiceColumnaUnidades=articulosPedidos.getColumnIndex("UNIDADES");
			int indiceColumnaPrecioUnitario=articulosPedidos.getColumnIndex("PRECIO_UNITARIO");
			int indiceColumnaPorcentajeDescuento=articulosPedidos.getColumnIndex("PORCENTAJE_DESCUENTO");
			int indiceColumnaImporte=articulosPedidos.getColumnIndex("IMPORTE");
			
			articulosPedidos.moveToFirst();
			while(!articulosPedidos.isAfterLast())
			{
				idArticulo=articulosPedidos.getInt(indiceColumnaArticulo);
				unidades=articulosPedidos.getDouble(indiceColumnaUnidades);
				precioUnitario=articulosPedidos.getDouble(indiceColumnaPrecioUnitario);
				porcentajeDescuento=articulosPedidos.getDouble(indiceColumnaPorcentajeDescuento);
				importeArt=articulosPedidos.getDouble(indiceColumnaImporte);
				// The article key comes from a separate lookup in the articulos table for each
				// detail row.
				claveArticulo=tablaArticulos.getClaves(idArticulo);
				
				
				// All but the last article get a trailing comma, so the array stays valid JSON.
				if(!articulosPedidos.isLast())
				{
					JSONPedidos+="{\"articulo_id\":\""+idArticulo+"\",\n"+
							   "\t\t\"clave_articulo\":\""+claveArticulo+"\",\t\t\n"+
							   "\t\t\"unidades\":\""+unidades+"\",\n"+
							   "\t\t\"precio_unitario\":\""+precioUnitario+"\",\n"+
							   "\t\t\"pctje_dscto\":\""+porcentajeDescuento+"\",\n"+
							   "\t\t\"precio_total\":\""+importeArt+"\"\n"+
							   "\t\t"+"},";
				}
				else
				{
					JSONPedidos+="{\"articulo_id\":\""+idArticulo+"\",\n"+
							   "\t\t\"clave_articulo\":\""+claveArticulo+"\",\t\t\n"+
							   "\t\t\"unidades\":\""+unidades+"\",\n"+
							   "\t\t\"precio_unitario\":\""+precioUnitario+"\",\n"+
							   "\t\t\"pctje_dscto\":\""+porcentajeDescuento+"\",\n"+
							   "\t\t\"precio_total\":\""+importeArt+"\"\n"+
							   "\t\t"+"}";
				}

				articulosPedidos.moveToNext();
			}
			
		}
		// Runs even when no article rows exist, leaving an empty "articulos" array.
		articulosPedidos.close();
		tablaPedidosDetalle.closeOpenHelper();
	}


    private void getImportes(int pedido)
    {
        // Reads the payment lines recorded for this sale; each becomes an object with forma_id,
        // tipo and importe.
        importesVenta=tablaCobrosVenta.getCobrosImportes(pedido);

        if(importesVenta.moveToFirst())
        {
            int indexFormaCobro=importesVenta.getColumnIndex("FORMA_COBRO");
            int indexImporte=importesVenta.getColumnIndex("IMPORTE");
            int indexTipo=importesVenta.getColumnIndex("TIPO");

            importesVenta.moveToFirst();
            while(!importesVenta.isAfterLast())
            {
                formaID=importesVenta.getInt(indexFormaCobro);
                importeCobro=importesVenta.getDouble(indexImporte);
                tipoImpt=importesVenta.getString(indexTipo);

                // Same comma rule as the article list: a comma after each object but the last.
                if(!importesVenta.isLast())
                {
                    JSONPedidos+="{\"forma_id\":\"" + formaID + "\",\n" +
                            "\t\t\"tipo\":\"" + tipoImpt + "\",\n" +
                            "\t\t\"importe\":\"" + importeCobro + "\"\n" +
                            "\t\t" + "},";
                }
                else
                {
                    JSONPedidos+="{\"forma_id\":\"" + formaID + "\",\n" +
                    "\t\t\"tipo\":\"" + tipoImpt + "\",\n" +
                    "\t\t\"importe\":\"" + importeCobro + "\"\n" +
                    "\t\t" + "}";
                }
                importesVenta.moveToNext();
            }

        }
        importesVenta.close();
        // Closes this table's database after the cursor, whether or not it had rows.
        tablaCobrosVenta.closeDB();
    }
	
	/**
	 * Tabs and newlines become spaces, double quotes become single quotes and backslashes become
	 * slashes; an empty string is returned unchanged.
	 */
	private String remplazaCaracteres(String cadena)
	{
		if (cadena.length() > 0)
	        return cadena.replace("\t"," ").replace("\n", " ").replace("\"", "'").replace("\\", "/");
	    else
	        return cadena;
	}
}
