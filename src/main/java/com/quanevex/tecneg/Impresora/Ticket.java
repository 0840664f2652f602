/*
 * Builds plain-text printer tickets as strings: one for an order and one for a payment, with data
 * read through the app's database helpers. The order ticket follows a JSON format from
 * ConfTicketDB. Its CABECERA, CUERPO and PIE arrays list section keys, and each key goes to
 * imprimeSeccion. That method either appends text to the shared ticketP buffer or sets the tax and
 * discount flags. construyeCuerpo has to run before the PIE sections, because it fills the sums
 * that SUBTOTAL, IMPUESTOS and TOTAL print. The payment ticket uses a fixed layout, and most lines
 * are fitted with AjustarCadenas.formatoCadena to the width read at construction.
 */
package com.quanevex.tecneg.Impresora;

import android.app.Activity;
import android.database.Cursor;

import com.quanevex.tecneg.Calculos.AjustarCadenas;
import com.quanevex.tecneg.Calculos.DatosTiempo;
import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.CobrosDB;
import com.quanevex.tecneg.bd.CobrosDetalleDB;
import com.quanevex.tecneg.bd.ConfTicketDB;
import com.quanevex.tecneg.bd.ImportesCobroVentaDB;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-ticket data lives in fields that each build overwrites, so one instance should build one
 * ticket at a time.
 */
public class Ticket {
    private int visita;
    private int cobro;
    private int pedido;
    /**
     * Buffer the order ticket is appended to. getTicketPedido resets it to empty before building.
     */
    private String ticketP;
    private VentasDataSource tablaConf;
    private PedidosBD datosPedido;
    private ClientesBD datosCliente;
    private CobrosDB tablaCobros;
    private CobrosDetalleDB tablaCobrosDet;
    private ImportesCobroVentaDB tablaCobrosVenta;
    private SaldosDB tablaSaldos;
    private Activity contexto;
    /**
     * Only the CON_ and SIN_ section keys set these two flags, and nothing resets them. A format
     * that omits them keeps the previous ticket's choice, or false on a new instance.
     */
    private boolean impuestos;
    private boolean descuento;
    /**
     * Ticket width in characters, read once in the constructor. A width changed later in
     * ConfTicketDB takes effect only on a new instance.
     */
    private int longitud;
    /**
     * construyeCuerpo zeroes total and descuentoTotal and then adds to them for each article.
     */
    private double total;
    private double descuentoTotal;
    private int cliente_id;
    private Cliente cli;
    private String tipoDoc;
    private ConfTicketDB tablaTicket;
    private JSONObject formato;
    /**
     * Reused for whichever section array is being walked.
     */
    private JSONArray array;



    /**
     * Section keys that may appear in the format arrays. imprimeSeccion matches them by exact
     * string, and any other string is skipped without output.
     */
    private final String NOMBRE_EMPRESA="NOMBRE_EMPRESA";
    private final String DIRECCION="DIRECCION";
    private final String TELEFONOS="TELEFONOS";
    private final String SALTO_DE_LINEA="SALTO_DE_LINEA";
    private final String MENSAJE="MENSAJE";
    private final String LINEA_DIVISORA="LINEA_DIVISORA";
    private final String CON_IMPUESTO="CON_IMPUESTO";
    private final String SIN_IMPUESTO="SIN_IMPUESTO";
    private final String CON_DESCUENTO="CON_DESCUENTO";
    private final String SIN_DESCUENTO="SIN_DESCUENTO";
    private final String SUBTOTAL="SUBTOTAL";
    private final String IMPUESTOS="IMPUESTOS";
    private final String TOTAL="TOTAL";
    private final String FECHA="FECHA";
    private final String ESPACIO="ESPACIO";
    private final String HORA="HORA";
    private final String FOLIO="FOLIO";
    private final String DATOS_CLIENTE="DATOS_CLIENTE";
    private final String TITULO="TITULO";

    public Ticket(Activity con){
        contexto=con;
        tablaConf=new VentasDataSource(contexto);
        datosPedido=new PedidosBD(contexto);
        datosCliente=new ClientesBD(contexto);
        tablaCobros=new CobrosDB(contexto);
        tablaCobrosDet=new CobrosDetalleDB(contexto);
        tablaCobrosVenta=new ImportesCobroVentaDB(contexto);
        tablaSaldos=new SaldosDB(contexto);
        tablaTicket=new ConfTicketDB(contexto);
        longitud=tablaTicket.getMaxlong();
    }

    /**
     * The fields are set before the three builders run, because the builders read visita, pedido,
     * cli and tipoDoc instead of parameters. Throws JSONException if the stored format is not
     * valid JSON or lacks one of the three section arrays.
     */
    public String getTicketPedido(int idVisita,int idPedido) throws JSONException {
        ticketP="";
        formato=new JSONObject(tablaTicket.getFormato());

        visita=idVisita;
        pedido=idPedido;

        VisitasBD visitab= new VisitasBD(contexto);
        cliente_id=visitab.getClienteVisita(visita);
        cli=datosCliente.getClienteCompletoPorId(cliente_id);
        tipoDoc=datosPedido.getTipo((long) idPedido);


        construyeCabecera();
        construyeCuerpo();
        construyePie();

        //Espacio final
        ticketP=ticketP+calculaEspacios(0,longitud)+"\n";
        return ticketP;
    }

    /**
     * Uses a fixed layout: company header from VentasDataSource, then client, payment data and the
     * detail of each payment row. It neither touches ticketP nor reads the JSON format, and only
     * the order ticket uses the fields set here besides visita and cobro.
     */
    public String getTicketCobro(int idVisita, int idCobro){
        String ticket="";
        visita=idVisita;
        cobro=idCobro;
        ticket= ticket + AjustarCadenas.formatoCadena(tablaConf.getNombreEmp(),longitud)+"\n";
        ticket= ticket + AjustarCadenas.formatoCadena(tablaConf.getDireccion(),longitud)+"\n";
        ticket= ticket + AjustarCadenas.formatoCadena(tablaConf.getTelefonos(),longitud)+"\n";
        ticket= ticket + getDatosClienteC(longitud);
        ticket= ticket + getDatosCobro(longitud);
        ticket= ticket + getDetalleCobro();
        return ticket;
    }

    private void construyeCabecera() throws JSONException {
        // Header keys are printed in array order. Any line breaks must come from SALTO_DE_LINEA
        // entries in the format.
        array=formato.getJSONArray("CABECERA");
        for (int i = 0; i < array.length(); i++) {
            imprimeSeccion(array.getString(i));
        }
    }

    private void construyePie() throws JSONException {
        array=formato.getJSONArray("PIE");
        for (int i = 0; i < array.length(); i++) {
            imprimeSeccion(array.getString(i));
        }
        // Payment amounts and change are added only when the order type is exactly "V". tipoDoc
        // must be non-null at this point.
        if(tipoDoc.equals("V")){
            getImportes();
        }
    }

    private void construyeCuerpo() throws JSONException {
        String c="CANT";
        String p="PRECIO";
        String ip="IMPORTE";
        descuentoTotal=0;
        total=0;
        Cursor articulo;
        // Each of the three columns gets a third of the width, rounded down. For example, with
        // longitud 32, tercio is 10, so "CANT" gets 6 trailing spaces, "PRECIO" 4 and "IMPORTE" 3.
        int tercio =longitud/3;

        ticketP=ticketP+AjustarCadenas.formatoCadena("CODIGO",longitud)+"\n";
        ticketP=ticketP+AjustarCadenas.formatoCadena("NOMBRE DEL ARTICULO",longitud)+"\n";
        String tcpi= c+calculaEspacios(c.length(),tercio);
        tcpi=tcpi+p+calculaEspacios(p.length(),tercio);
        tcpi=tcpi+ip+calculaEspacios(ip.length(),tercio);

        tcpi=AjustarCadenas.formatoCadena(tcpi,longitud)+"\n";
        ticketP=ticketP+tcpi;
        ticketP=ticketP+linea_div(longitud)+"\n";

        // The CUERPO keys run before the article query, so CON_IMPUESTO or SIN_IMPUESTO in this
        // array picks the query below. Flags set only in PIE would reach the next ticket instead.
        array=formato.getJSONArray("CUERPO");
        for (int i=0; i < array.length(); i++) {
            String cons=array.getString(i);
            imprimeSeccion(cons);
        }

        // With impuestos true the tax-inclusive article query is used; otherwise the query without
        // taxes.
        if(impuestos==true){ articulo = datosPedido.getArticulosPedido(pedido);
        }else{articulo=datosPedido.getArticulosPedidoSinImpuestos(pedido);}

        int indiceMonto = articulo.getColumnIndex("MONTO");
        int indiceClaveP = articulo.getColumnIndex("CLAVE_PRINCIPAL");
        int indiceClaveA = articulo.getColumnIndex("CLAVE_ALTERNA");
        int indiceUnidades = articulo.getColumnIndex("UNIDADES");
        int indiceNombre = articulo.getColumnIndex("NOMBRE");
        int indicePrecioUnitario = articulo.getColumnIndex("PRECIO_UNITARIO");
        int indicePorcentajeDesc = articulo.getColumnIndex("PORCENTAJE_DESCUENTO");
        articulo.moveToFirst();
        while (!articulo.isAfterLast()) {
            String clavePrincipal = articulo.getString(indiceClaveP);
            String claveAlterna =articulo.getString(indiceClaveA);
            double monto = articulo.getDouble(indiceMonto);
            monto= Redondeo.DosDecimales(monto);

            double unidades = articulo.getDouble(indiceUnidades);
            String nombre = articulo.getString(indiceNombre);
            nombre=nombre.replace('\'','"');
            double precioU = articulo.getDouble(indicePrecioUnitario);
            precioU=Redondeo.DosDecimales(precioU);
            articulo.getDouble(indicePorcentajeDesc);
            if(descuento){
                // The saving is the list amount minus the stored amount. For example, 2 units at
                // 15.5 with MONTO 27.9 add 3.1 (up to floating-point error) to descuentoTotal and
                // 27.9 to total.
                descuentoTotal=descuentoTotal+((unidades*precioU)-monto);
                total=total+monto;
            }else{
                // Without discount, the stored MONTO is replaced by units times price. Only the
                // printed line is rounded here; TOTAL rounds the running sum.
                monto=unidades*precioU;
                total=total+monto;
            }
            // The primary code is printed unless it is null, in which case the alternate code is
            // used. An empty primary code still wins.
            String s =clavePrincipal==null?claveAlterna:clavePrincipal;
            ticketP=ticketP+AjustarCadenas.formatoCadena(s,longitud)+"\n";
            ticketP=ticketP+AjustarCadenas.formatoCadena(nombre,longitud)+"\n";

            // Numbers are printed with Java's double-to-string, so 2 units show as "2.0", and very
            // large or very small values use exponent notation. calculaEspacios adds no padding to
            // a value longer than tercio, so such a value pushes the next column right.
            String u=unidades+"";
            String cpi= u+calculaEspacios(u.length(),tercio);
            u=precioU+"";
            cpi=cpi+u+calculaEspacios(u.length(),tercio);
            u=Redondeo.DosDecimales(monto)+"";
            cpi=cpi+u+calculaEspacios(u.length(),tercio);


            ticketP=ticketP+AjustarCadenas.formatoCadena(cpi,longitud)+"\n";
            articulo.moveToNext();
        }
        articulo.close();
        // Closes the body with a full-width line of spaces.
        ticketP=ticketP+calculaEspacios(0,longitud)+"\n";
    }


    /**
     * Appends one "NOMBRE_FORMA: $IMPORTE" line per payment method recorded for the order, with
     * amounts rounded to two decimals. An empty cursor adds nothing.
     */
    private void getImportes() {
        Cursor importes_venta = tablaCobrosVenta.getDetalleImportes(pedido);
        if (importes_venta.moveToFirst()) {
            String nombre = "";
            double importeCobro;
            int indexNomForma = importes_venta.getColumnIndex("NOMBRE_FORMA");
            int indexImporte = importes_venta.getColumnIndex("IMPORTE");
            importes_venta.moveToFirst();
            while (!importes_venta.isAfterLast()) {
                nombre = importes_venta.getString(indexNomForma);
                importeCobro = importes_venta.getDouble(indexImporte);
                importeCobro=Redondeo.DosDecimales(importeCobro);
                ticketP=ticketP+AjustarCadenas.formatoCadena(nombre + ": $" + importeCobro,longitud)+"\n";
                importes_venta.moveToNext();
            }
        }
        importes_venta.close();
        tablaCobrosVenta.closeDB();
        double cambio = tablaCobrosVenta.getCambio(pedido);
        // Change is printed only when it is non-zero and, unlike the amounts above, without
        // rounding.
        if (cambio != 0) {
            ticketP=ticketP+AjustarCadenas.formatoCadena("CAMBIO: $" + cambio,longitud)+"\n";
        }
    }

    /**
     * Builds the order time and folio lines under a literal divider, so this divider does not
     * follow longitud the way linea_div does.
     */
    private String getDatosPedido(){
        String datosTicketPedido="";
        datosTicketPedido=datosTicketPedido+datosPedido.getHoraPedido(pedido)+"\n";
        datosTicketPedido=datosTicketPedido+"Folio: "+datosPedido.getFolioPedido(pedido);
        datosTicketPedido=datosTicketPedido+"\n**----------------------------**";
        return datosTicketPedido;
    }

    /**
     * Returns total minus n spaces, or an empty string when n is at least total. Called with n 0,
     * it gives a blank line as wide as total.
     */
    private String calculaEspacios(int n, int total){
        String r="";
        for(int i=0;i<total-n;i++){
            r=r+" ";
        }
        return r;
    }


    /**
     * Returns two asterisks, longitud minus 4 dashes and two asterisks, so the line is exactly
     * longitud wide. For example, 32 gives 28 dashes. Below 4, it is just "****".
     */
    public String linea_div(int longitud) {
        String g="";
        int lgx=longitud-4;
        for(int i=0;i<lgx;i++){
            g=g+"-";
        }
        String linea= "**"+g+"**";
        return linea;
    }

//Impime Seccion.............................................................................................................................................................
    private void imprimeSeccion(String cons){
        // Apart from the line breaks inside DATOS_CLIENTE, only SALTO_DE_LINEA adds a newline, so
        // the format decides where lines end.
        switch (cons){
            case NOMBRE_EMPRESA:
                ticketP=ticketP+AjustarCadenas.formatoCadena(tablaConf.getNombreEmp(),longitud);
                break;
            case DIRECCION:
                ticketP=ticketP+AjustarCadenas.formatoCadena(tablaConf.getDireccion(),longitud);
                break;
            case TELEFONOS:
                ticketP=ticketP+AjustarCadenas.formatoCadena(tablaConf.getTelefonos(),longitud);
                break;
            case SALTO_DE_LINEA:
                ticketP=ticketP+"\n";
                break;
            case LINEA_DIVISORA:
                ticketP=ticketP+linea_div(longitud);
                break;
            // These four keys print nothing; they only set the flags that the body query, SUBTOTAL
            // and IMPUESTOS read.
            case CON_IMPUESTO:
                impuestos=true;
                break;
            case SIN_IMPUESTO:
                impuestos=false;
                break;
            case CON_DESCUENTO:
                descuento=true;
                break;
            case SIN_DESCUENTO:
                descuento=false;
                break;
            case SUBTOTAL:
                if(descuento){
                    // Adding the savings back gives the pre-discount sum. For example, total 27.9
                    // plus descuentoTotal 3.1 gives a subtotal of 31.0. Without the discount flag,
                    // no subtotal is printed.
                    double sub=total+descuentoTotal;
                    sub=Redondeo.DosDecimales(sub);
                    ticketP=ticketP+AjustarCadenas.formatoCadena("Subtotal: "+sub,longitud);
                }
                break;
            case IMPUESTOS:
                // Despite the key's name, this prints the discount savings, and only when the
                // discount flag is on. It rounds descuentoTotal in place.
                if(descuento) {
                    descuentoTotal=Redondeo.DosDecimales(descuentoTotal);
                    ticketP = ticketP + AjustarCadenas.formatoCadena("Su ahorro: " + descuentoTotal, longitud);
                }
                break;
            case TOTAL:
                // The rounding is stored back into the total field, so the same value is printed
                // if TOTAL appears more than once.
                total=Redondeo.DosDecimales(total);
                ticketP=ticketP+AjustarCadenas.formatoCadena("TOTAL: $"+total,longitud);
                break;
            case FECHA:
                ticketP=ticketP+AjustarCadenas.formatoCadena("Fecha: "+ DatosTiempo.getDatePhoneMx(),18);
                break;
            case HORA:
                // The time is padded to 18 characters less than the full width, the 18 that FECHA
                // takes before it on the same line.
                ticketP=ticketP+AjustarCadenas.formatoCadena("Hora: "+ DatosTiempo.getHourPhoneMx(),longitud-18);
                break;
            case ESPACIO:
                ticketP=ticketP+ " ";
                break;
            case MENSAJE:
                // The order observations are appended as stored, without padding or wrapping to
                // the width.
                ticketP=ticketP+datosPedido.getObservacionesPedido(pedido);
                break;
            case FOLIO:
                ticketP=ticketP+AjustarCadenas.formatoCadena("Folio: "+datosPedido.getFolioPedido(pedido),longitud);
                break;
            case DATOS_CLIENTE:

                // Prints seven lines with newlines between them but none after the last, leaving
                // the next break to the format.
                ticketP=ticketP+AjustarCadenas.formatoCadena("Cliente: "+cli.getClave(),longitud)+"\n";
                ticketP=ticketP+AjustarCadenas.formatoCadena("Nombre: "+cli.getNombre(),longitud)+"\n";
                ticketP=ticketP+AjustarCadenas.formatoCadena("RFC: "+cli.getRfc(),longitud)+"\n";
                ticketP=ticketP+AjustarCadenas.formatoCadena("Domicilio:",longitud)+"\n";
                // The street is followed by " #", then getNe and getNi joined with no separator.
                ticketP=ticketP+AjustarCadenas.formatoCadena(cli.getCalle()+" #"+cli.getNe()+cli.getNi(),longitud)+"\n";
                ticketP=ticketP+AjustarCadenas.formatoCadena(cli.getColonia()+" "+cli.getCiudad(),longitud)+"\n";
                ticketP=ticketP+AjustarCadenas.formatoCadena(cli.getEstado()+" "+cli.getPais()+" "+"CP:"+cli.getCP(),longitud);
                break;
            case TITULO:
                ticketP=ticketP+AjustarCadenas.formatoCadena(tablaTicket.getTitulo(),longitud);
                break;
        }
    }
    //Fin Impime Seccion.............................................................................................................................................................

    public String getDatosClienteC(int longitud) {
        // Looks the client up again from the visit and uses the plain client query rather than the
        // full one. The longitud parameter shadows the field.
        VisitasBD visitab= new VisitasBD(contexto);
        int cliente_id =visitab.getClienteVisita(visita);
        Cliente cliente= datosCliente.getClientePorId(cliente_id);

        String clave_cli=AjustarCadenas.formatoCadena("Cliente: "+cliente.getClave(),longitud)+"\n";
        String nombre=AjustarCadenas.formatoCadena("Nombre: " + cliente.getNombre(), longitud)+"\n";
        String datosTicketCobro = linea_div(longitud)+"\n"+clave_cli+nombre;
        return datosTicketCobro;
    }

    private String getDatosCobro(int longitud){
        VisitasBD visitab= new VisitasBD(contexto);
        // The date comes from the visit, while the time comes from the payment record, converted
        // by DatosTiempo.convetHoraMinutos.
        String hora= DatosTiempo.convetHoraMinutos(tablaCobros.getHoraCobro(cobro));
        String fecha=AjustarCadenas.formatoCadena("Fecha: "+visitab.getFechaVisita(visita)+" Hora: "+hora,longitud)+"\n";
        String folio=AjustarCadenas.formatoCadena("Folio: "+tablaCobros.getFolioCobro(cobro),longitud)+"\n";
        String fpago=AjustarCadenas.formatoCadena("Forma de pago: "+tablaCobros.getTipoPago(cobro),longitud)+"\n";
        String datosTicketCobro = fecha+folio+fpago;
        datosTicketCobro=datosTicketCobro+linea_div(longitud)+"\n";
        return datosTicketCobro;
    }

    /**
     * Prints a five-line block for each detail row of the payment, followed by the sum of the
     * rounded installments between two blank lines. With no detail rows, it returns an empty
     * string, so the receipt has no total.
     */
    private String getDetalleCobro() {
        //Cuerpo
        Cursor cobroD=tablaCobrosDet.getDetallesPorCobros(cobro);
        String detalle ="";
        // This local total shadows the field, so the order ticket's total is left untouched.
        double total=0;
        if (cobroD.moveToFirst()) {
            int indiceAbono =cobroD.getColumnIndex("ABONO");
            int indiceDoctoIdC =cobroD.getColumnIndex("DOCTO_SALDO");
            cobroD.moveToFirst();
            while (!cobroD.isAfterLast()) {
                double abono=cobroD.getDouble(indiceAbono);
                abono=Redondeo.DosDecimales(abono);
                total=total+abono;
                int saldo_id=cobroD.getInt(indiceDoctoIdC);
                double saldoN=tablaCobrosDet.getSaldo(saldo_id);
                double cargo=tablaSaldos.getCargo(saldo_id);
                cargo=Redondeo.DosDecimales(cargo);
                String concepto=tablaSaldos.getConcepto(saldo_id);
                String folio=tablaSaldos.getFolio(saldo_id);
                double saldoAnt=saldoN;
                // Traced with cargo 100, stored saldo 70 and abono 30: saldoAnt is 100 minus (70
                // minus 30), which is 60, and saldoN becomes 60 minus 30, which is 30.
                saldoAnt=cargo-((saldoAnt-abono));
                saldoAnt=Redondeo.DosDecimales(saldoAnt);
                saldoN=saldoAnt-abono;
                saldoN=Redondeo.DosDecimales(saldoN);


                String tconcepto=AjustarCadenas.formatoCadena("Concepto:",longitud)+"\n";
                concepto=AjustarCadenas.formatoCadena(concepto,longitud)+"\n";

                folio=AjustarCadenas.formatoCadena("Folio:"+folio,longitud)+"\n";
                String cargabon=AjustarCadenas.formatoCadena("Cargo:"+cargo+" Abono:"+abono,longitud)+"\n";
                String ssaldo=AjustarCadenas.formatoCadena("SaldoAnt:"+saldoAnt+" SaldoAct:"+saldoN,longitud)+"\n";
                detalle=detalle +tconcepto+ concepto+folio+cargabon+ssaldo;
                cobroD.moveToNext();
            }
            String stotal=AjustarCadenas.formatoCadena("  TOTAL: "+Redondeo.DosDecimales(total),longitud)+"\n";
            detalle =detalle + calculaEspacios(0,longitud)+"\n";
            detalle=detalle+ stotal;
            detalle =detalle + calculaEspacios(0,longitud)+"\n";
        }
        cobroD.close();
        // The cursor is closed before the helper.
        tablaCobrosDet.closeOpenHelper();
        return detalle;
    }

    private String detallec(){
        String detalleC="";

        return detalleC;
    }

    /**
     * Rounds to two decimals by scaling by 100, rounding to the nearest whole number with halves
     * going up, and scaling back. For example, 3.14159 becomes 314.159, then 314, then 3.14.
     */
    private double redondeo(double cifra){
        return Math.round(cifra*100.0)/100.0;
    }
}
