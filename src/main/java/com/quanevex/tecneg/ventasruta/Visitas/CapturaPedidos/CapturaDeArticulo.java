/*
 * Captures one article line of an order: it finds an article by key, scanned code or list, shows
 * its prices, stock and discount policy, computes the line amount, checks it against the client's
 * credit limit, then inserts or updates the order detail row and returns to the order's capture
 * screen. Static factory methods load the order, visit and optionally a picked article or an
 * existing line into static fields that onCreateView reads, so one of them must run before the
 * view is built. Each edit of quantity, discount or alternative price, and each spinner price
 * pick, rewrites the shared cantidad, descuento, precio and precio_s values and calls
 * actualizarMonto. actualizarMonto recomputes montoD and the limit and discount flags that
 * cambioyGuardadoArticulo checks before saving. The client's balances, active orders and current
 * order total are read once in onCreateView and feed both the credit-used label and the limit
 * test.
 */
package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quanevex.tecneg.Calculos.Descuento;
import com.quanevex.tecneg.Calculos.Redondeo;
import com.quanevex.tecneg.Conexion.SincronizacionDeExistencias.SincronizacionExistenciasArticulo;
import com.quanevex.tecneg.bd.ArticulosBD;
import com.quanevex.tecneg.bd.ArticulosExistenciasBD;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.bd.PedidosDetalleBD;
import com.quanevex.tecneg.bd.PreciosBD;
import com.quanevex.tecneg.bd.SaldosDB;
import com.quanevex.tecneg.bd.VentasDataSource;
import com.quanevex.tecneg.bd.VisitasBD;
import com.quanevex.tecneg.ventasruta.Articulos.Articulos;
import com.quanevex.tecneg.ventasruta.R;
import com.quanevex.tecneg.ventasruta.Visitas.Pedidos.DetallePedido;

/**
 * The fragment is the click listener for its five image buttons; onClick tells them apart by view
 * id.
 */
public class CapturaDeArticulo extends Fragment implements View.OnClickListener{

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle; onCreate reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so onButtonPressed does nothing
     * while detached.
     */
    private OnFragmentInteractionListener mListener;

    private FragmentTransaction transaction;

    /**
     * Holds the "captura_rapida_articulo" flag that turns on the delayed save from the quantity
     * field.
     */
    private SharedPreferences prf;
    private SharedPreferences.Editor prf_edit;
    // Quick-capture saves scheduled so far; only the newest one runs.
    private int guardadosRapidos;

    private ImageButton
            botonGuardaArticulo,
            botonBusquedaNombre,
            botonBusquedaPorBarras,
            botonCancelarArticulo,
            actualizarExistencias;

    private Spinner spinnerPrecios;

    private EditText
            claveArticulo,
            nombreArticulo,
            cantidadArticulos,
            descuentoArticulo,
            precioAlternativo;

    private TextView
            nombrePrecio,
            monto,
            existencias,
            alertaLimite,
            etiquetaPrecioAlterno,
            textViewCreditoUsado,
            textViewDescuento,
            textViewLimite,
            textViewPolitica;

    /**
     * Static, so these values outlive a single fragment instance: the edit factory presets them
     * before onCreateView, and onCreateView zeroes cantidad and descuento only when no existing
     * line is being edited.
     */
    private static double
            cantidad,
            precio,
            descuento;

    /**
     * precio_s is the price without tax, from the spinner's PRECIO_S_IMPTO column or equal to
     * precio when typed by hand. montoD is the current line amount after discount, in cents. The
     * totals are loaded in onCreateView and read by superaLimite and sumaSaldos.
     */
    private double
            precio_s,
            descMaximo,
            cantidadMinima,
            montoD,
            totalPedidoEnCaptura,
            limiteCredito,
            totalSaldos,
            cobrosCredito,
            totalPedidosActivosCliente,
            existenciasN;

    /**
     * A listaPreciosCliente of 0 means the client has no own list, and getListaPrecios falls back
     * to the configured default list.
     */
    private int listaPreciosCliente, idCliente;

    /**
     * limiteSuperado and descuentoSuperado are set by evaluaLimite and evaluaDescuentoMax, and
     * either one blocks the save. precioManual chooses between the alternative price field and a
     * blocking dialog when an article has no price. editando marks the single recalculation in
     * edit mode that removes the line's old amount from the order total.
     */
    private boolean
            modDesc,
            precioManual,
            limiteSuperado,
            descuentoSuperado,
            editando;

    private ArticulosBD baseDatos;
    private PreciosBD baseDatosP;
    private VentasDataSource tablaConfiguracion;
    private PedidosDetalleBD tablaPedidoDetalle;
    private PedidosBD tablaPedidos;
    private SaldosDB tablaSaldos;
    private VisitasBD tablaVisitas;
    private ClientesBD tablaClientes;
    private ArticulosExistenciasBD tablaExistencias;

    /**
     * parametros holds an article picked from the list (0 id, 1 name, 2 or 3 key, 4 order id, 5
     * visit id). parametrosEdicion holds an existing detail line (0 detail id, 1 name, 3 or 4 key,
     * 5 quantity, 6 price, 7 discount, 8 article id). Every factory that sets one of them sets the
     * other to null.
     */
    private static String[] parametros, parametrosEdicion;
    private static int idArticulo, idVisita;
    private static long idPedido;

    /**
     * Passed unchanged to the principal capture screen whenever this screen returns to it.
     */
    private static String descripcionPedido;

    /**
     * Order's document type read in onCreateView; "V", "O", "P" and "R" select how credit used,
     * the limit test and the limit block are computed.
     */
    private String tipoDoc;

    /**
     * One DetallePedido reused as the row written by insertarDetalle and by the edit update in
     * cambioyGuardadoArticulo.
     */
    private DetallePedido detalle;

    public CapturaDeArticulo() { }


    /**
     * Stores two strings in the arguments bundle and leaves the static capture state untouched.
     */
    public static CapturaDeArticulo newInstance(String param1, String param2) {
        CapturaDeArticulo fragment = new CapturaDeArticulo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fresh capture into an order: sets order, visit and description, and clears both parameter
     * arrays so onCreateView shows empty fields.
     */
    public static CapturaDeArticulo newCapturaDeArticulo (long id, int idv, String des) {
        CapturaDeArticulo fragment = new CapturaDeArticulo();
        Bundle args = new Bundle();
        descripcionPedido = des;
        idPedido = id;
        idVisita = idv;

        parametros = null;
        parametrosEdicion = null;
        return fragment;
    }

    /**
     * Article picked from the list screen: parses the article id from index 0, the order id from 4
     * and the visit from 5, and throws NumberFormatException if any of them is not numeric.
     * descripcionPedido is not set here, so it keeps the value from the last factory that set it.
     */
    public static CapturaDeArticulo newCapturaDeArticulo (String[] params) {
        CapturaDeArticulo fragment = new CapturaDeArticulo();
        Bundle args = new Bundle();
        parametrosEdicion = null;
        parametros = params;

        idArticulo = Integer.parseInt(parametros[0]);
        idPedido = Long.parseLong(parametros[4]);
        idVisita = Integer.parseInt(parametros[5]);
        return fragment;
    }

    //PARA EDICION DESDE DETALLE DE PEDIDO
    public static CapturaDeArticulo newCapturaDeArticulo (long id, int idv, String des, String[] p) {
        // Edit from the order detail: quantity, price and discount come from indexes 5, 6 and 7
        // and the article id from 8, so onCreateView can refill the fields and the limit check
        // starts from the saved price.
        CapturaDeArticulo fragment = new CapturaDeArticulo();
        Bundle args = new Bundle();
        parametros = null;
        parametrosEdicion = p;
        descripcionPedido = des;
        idPedido = id;
        idVisita = idv;
        idArticulo = Integer.parseInt(parametrosEdicion[8]);
        cantidad = Double.parseDouble(parametrosEdicion[5]);
        precio = Double.parseDouble(parametrosEdicion[6]);
        descuento = Double.parseDouble(parametrosEdicion[7]);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fl = inflater.inflate(R.layout.fragment_captura_de_articulo, container, false);
        // Raised only inside the edit branch below, after the quantity has been written.
        editando = false;

        // Configuration values are read once per view creation: maximum discount, whether the
        // discount can be edited, and whether a manual price is allowed.
        tablaConfiguracion = new VentasDataSource(getActivity());
        baseDatos = new ArticulosBD(getActivity());
        baseDatosP = new PreciosBD(getActivity());
        descMaximo = tablaConfiguracion.maxDescuento();
        modDesc = tablaConfiguracion.modificaDescuento();
        precioManual = tablaConfiguracion.precioManual();
        limiteSuperado = false;
        descuentoSuperado = false;
        tablaPedidoDetalle = new PedidosDetalleBD(getActivity());
        tablaExistencias = new ArticulosExistenciasBD(getActivity());
        tablaPedidos = new PedidosBD(getActivity());
        tablaSaldos = new SaldosDB(getActivity());
        tablaVisitas = new VisitasBD(getActivity());
        tablaClientes = new ClientesBD(getActivity());
        // The client comes from the visit, and from the client come its price list, credit limit
        // and active-orders total. These are snapshots: superaLimite uses them later without
        // reading the database again.
        idCliente = tablaVisitas.getClienteVisita(idVisita);
        listaPreciosCliente = tablaClientes.getListaDePrecios(idCliente);
        limiteCredito = tablaClientes.getlimiteCliente(idCliente);
        totalPedidoEnCaptura = tablaPedidos.getTotalPedido((int)idPedido);
        totalPedidosActivosCliente = tablaPedidos.getTotalPedidosActivos(idCliente);
        alertaLimite = (TextView)fl.findViewById(R.id.textViewAlertaLimite);
        textViewCreditoUsado = (TextView)fl.findViewById(R.id.textViewCreditoUsado);
        // tipoDoc and textViewCreditoUsado must both be set before sumaSaldos, which branches on
        // the first and writes into the second.
        tipoDoc = tablaPedidos.getTipo(idPedido);
        sumaSaldos(tablaSaldos.getSoloSaldosCliente(idCliente));
        detalle = new DetallePedido();
        textViewLimite = (TextView)fl.findViewById(R.id.textViewLimiteCredito);
        textViewPolitica = (TextView)fl.findViewById(R.id.textViewPolitica);
        // A limit of 0 means no limit; superaLimite never reports an excess in that case.
        if(limiteCredito == 0)
            textViewLimite.setText("Ilimitado");
        else
            textViewLimite.setText("" + limiteCredito);

        existencias = (TextView)fl.findViewById(R.id.textViewExistencias);
        actualizarExistencias = (ImageButton)fl.findViewById(R.id.botonActualizarExistencias);
        actualizarExistencias.setOnClickListener(this);
        etiquetaPrecioAlterno = (TextView)fl.findViewById(R.id.etiquetaPrecioAlterno);
        // The alternative price label and field stay hidden until rellenaSpinnerPrecios finds no
        // price for the article and manual prices are allowed.
        etiquetaPrecioAlterno.setVisibility(View.INVISIBLE);
        textViewDescuento = (TextView)fl.findViewById(R.id.textViewDescuento);
        precioAlternativo = (EditText) fl.findViewById(R.id.editTextPrecioAlterno);
        precioAlternativo.setVisibility(View.INVISIBLE);

        botonGuardaArticulo = (ImageButton)fl.findViewById(R.id.botonGuardarCapturaArticulo);
        botonGuardaArticulo.setOnClickListener(this);

        botonBusquedaNombre = (ImageButton)fl.findViewById(R.id.botonOkBusquedaArticulo);
        botonBusquedaNombre.setOnClickListener(this);

        botonBusquedaPorBarras = (ImageButton)fl.findViewById(R.id.botonOkBusquedaArticuloBarras);
        botonBusquedaPorBarras.setOnClickListener(this);

        botonCancelarArticulo = (ImageButton)fl.findViewById(R.id.botonCancelarCapturaArticulo);
        botonCancelarArticulo.setOnClickListener(this);
        nombrePrecio = (TextView)fl.findViewById(R.id.textViewPrecioArticulo);

        claveArticulo = (EditText)fl.findViewById(R.id.claveArticuloCaptura);
        // prf has to be loaded here because the quantity key listener below reads it on every key.
        prf = getActivity().getSharedPreferences("TECNEG", Context.MODE_PRIVATE);
        claveArticulo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the key field runs the search. Returning false lets the key event reach
                // the field's default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    busquedaArticulo();
                    if(nombreArticulo.getText().length() > 0)
                        nombreArticulo.setSelection(1);
                    nombreArticulo.setSelection(0);
                }
                return false;
            }
        });

        nombreArticulo = (EditText)fl.findViewById(R.id.nombreArticuloCaptura);
        nombreArticulo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    busquedaArticulo();
                    // After a search by name, focus moves straight to the quantity so it can be
                    // typed next.
                    cantidadArticulos.requestFocus();
                }
                return false;
            }
        });


        spinnerPrecios = (Spinner)fl.findViewById(R.id.spinnerPreciosArticulo);

        monto = (TextView)fl.findViewById(R.id.textoMontoArticulo);

        // In edit mode cantidad and descuento keep what the edit factory loaded; montoD always
        // starts at 0.
        if(parametrosEdicion == null) {
            descuento = 0;
            cantidad = 0;
        }
        montoD = 0;
        cantidadArticulos = (EditText)fl.findViewById(R.id.cantidadArticulos);
        cantidadArticulos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard request is posted so it runs after the focus change has been
                // handled on the UI thread.
                cantidadArticulos.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(cantidadArticulos, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        cantidadArticulos.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Read on every key event, so a change to the preference applies without reopening
                // the screen. No key action is checked, so both the press and the release of a key
                // schedule a save.
                final boolean modo_captura_rapida = prf.getBoolean("captura_rapida_articulo", false);

                if(modo_captura_rapida) {
                    System.out.println("Captura rapida!");
                    //Llamar funcion de guardado con delay
                    if(cantidadArticulos.getText().toString().length() > 0) {
                        // A later key replaces this save, so the quantity is saved once, after the last key.
                        final int guardado = ++guardadosRapidos;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    System.out.println("Corriendo hilo!");
                                    // Example: keys "1" and "2" typed 300 ms apart take numbers 1
                                    // and 2; when the first wakes, guardadosRapidos is already 2,
                                    // so it skips, and the second saves a quantity of 12. A key
                                    // arriving less than a second later always replaces the
                                    // pending save.
                                    Thread.sleep(1000);
                                    // El guardado toca vistas y muestra Toasts: se ejecuta en el hilo de UI
                                    cantidadArticulos.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(guardado == guardadosRapidos)
                                                cambioyGuardadoArticulo();
                                        }
                                    });
                                }
                                catch (InterruptedException i) {
                                    i.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                return false;
            }
        });

        descuentoArticulo = (EditText)fl.findViewById(R.id.descuentoArticulo);
        if(!modDesc)
            descuentoArticulo.setEnabled(false);
        // Keeps descuento in step with the discount field and recomputes the amount on every
        // change, including changes that rellenaDescuento makes.
        descuentoArticulo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if(cs.toString().length() > 0) {
                    try {
                        descuento = Double.parseDouble(cs.toString());
                    } catch(NumberFormatException e) {
                        // Prefixing "0" turns an entry like "." into "0.", which parses as 0.
                        // Input that still does not parse throws from the watcher.
                        descuento = Double.parseDouble("0" + cs.toString());
                    }
                    actualizarMonto();
                } else {
                    // An empty field counts as 0% and the amount is recomputed.
                    descuento = 0;
                    actualizarMonto();
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Each quantity change first re-derives the policy discount for the new quantity.
        // rellenaDescuento writes it into the discount field, whose watcher recomputes the amount,
        // and actualizarMonto then runs again here.
        cantidadArticulos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if(cs.toString().length() > 0) {
                    try {
                        cantidad = Double.parseDouble(cs.toString());
                    } catch(NumberFormatException e) {
                        cantidad = Double.parseDouble("0" + cs.toString());
                    }
                    rellenaDescuento();
                    actualizarMonto();
                } else {
                    // Clearing the quantity only zeroes the amount and leaves the limit and
                    // discount flags as they were; the save then fails on montoD not being above
                    // 0.
                    monto.setText("0.0");
                    montoD = 0;
                }

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // A typed price has no tax split, so it is used for both precio and precio_s.
        precioAlternativo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() > 0) {
                    try {
                        precio = Double.parseDouble(s.toString());
                        precio_s = precio;
                    } catch(NumberFormatException e) {
                        precio = Double.parseDouble("0" + s.toString());
                        precio_s = precio;
                    }
                    actualizarMonto();
                } else {
                    precio = 0;
                    precio_s = precio;
                    actualizarMonto();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Edit mode refills the fields from the saved line and locks name and key, so only
        // quantity, discount and price can change. Writing the quantity runs rellenaDescuento
        // before the saved discount is restored below.
        if(parametrosEdicion != null) {
            nombreArticulo.setText(parametrosEdicion[1]);
            if(parametrosEdicion[3] != null)
                claveArticulo.setText(parametrosEdicion[3]);
            else
                claveArticulo.setText(parametrosEdicion[4]);
            nombreArticulo.setEnabled(false);
            claveArticulo.setEnabled(false);
            cantidadArticulos.setText(parametrosEdicion[5]);
            // Set only now, so the line's amount is taken out at its saved discount and not at the
            // policy discount that the quantity's watcher writes first.
            editando = true;
            descuentoArticulo.setText(parametrosEdicion[7]);
            // cantidadMinima must be loaded before rellenaExistencias, which prints it, and before
            // any save, which checks the quantity is a multiple of it.
            cantidadMinima = baseDatos.getCantidadMinima(idArticulo);
            rellenaSpinnerPrecios(getListaPrecios(parametrosEdicion[8]));
            // The spinner starts on the line's own price, not on the first list.
            for (int i = 0; i < spinnerPrecios.getCount(); i++) {
                // Matching uses exact double equality against the price loaded from the line; if
                // no row is equal, the selection is left where the adapter put it.
                Cursor cp = (Cursor) spinnerPrecios.getItemAtPosition(i);
                if (cp.getDouble(cp.getColumnIndexOrThrow("PRECIO_C_IMPTO")) == precio) spinnerPrecios.setSelection(i);
            }
            // A line with a manual price shows it again (its watcher also sets precio_s).
            if (precioAlternativo.getVisibility() == View.VISIBLE) precioAlternativo.setText(parametrosEdicion[6]);
            rellenaExistencias(idArticulo);
        }

        // Article picked from the list: key from index 2, or 3 when 2 is null. rellenaDescuento
        // runs here with the quantity still 0, and focus moves to the quantity field.
        if(parametros != null) {
            nombreArticulo.setText(parametros[1]);
            if(parametros[2] != null)
                claveArticulo.setText(parametros[2]);
            else
                claveArticulo.setText(parametros[3]);
            cantidadMinima = baseDatos.getCantidadMinima(idArticulo);
            rellenaExistencias(idArticulo);
            rellenaDescuento();
            rellenaSpinnerPrecios(getListaPrecios(parametros[0]));
            cantidadArticulos.requestFocus();
        }

        getActivity().setTitle("Captura de Artículo");

        return fl;
    }



    /**
     * Forwards the URI to the host listener while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * In single-price mode only one list is queried: the client's own list, or the configured
     * default when the client's list is 0. Example: client list 0 and default 3 give the prices of
     * list 3. Otherwise every price row of the article is returned.
     */
    private Cursor getListaPrecios (String art) {
        Cursor precios;
        if(tablaConfiguracion.unico_precio()) {
            if(listaPreciosCliente == 0) {
                int listaDefault = tablaConfiguracion.getListaDefault();
                precios = baseDatosP.getPreciosPorArticuloCliente(art, listaDefault);
            } else {
                precios = baseDatosP.getPreciosPorArticuloCliente(art, listaPreciosCliente);
            }
        } else {
            precios = baseDatosP.getPreciosPorArticulo(art);
        }
        return precios;
    }

    /**
     * Sums the SALDOT column over all balance rows into totalSaldos, then derives credit used by
     * document type. Example: balances 100 and 50, type "P", active orders 200, current order 30
     * give 380.0. For "V" it also loads cobrosCredito, which superaLimite reads, so this must run
     * before any limit check.
     */
    private void sumaSaldos(Cursor s) {
        totalSaldos = 0;
        if (s.moveToFirst()) {
            int indiceColumnaSaldo =  s.getColumnIndex("SALDOT");
            s.moveToFirst();
            while (s.isAfterLast() == false) {
                totalSaldos = totalSaldos + s.getDouble(indiceColumnaSaldo);
                s.moveToNext();
            }
        }

        double creditoUsado;
        if(tipoDoc.equals("V")) {
            cobrosCredito = tablaPedidos.getTotalCreditoPedidosActivos(idCliente);
            creditoUsado = Redondeo.DosDecimales(totalSaldos + cobrosCredito);
        } else if(tipoDoc.equals("O")) {
            creditoUsado = Redondeo.DosDecimales(totalSaldos);
        } else {
            creditoUsado = Redondeo.DosDecimales((totalSaldos + totalPedidosActivosCliente + totalPedidoEnCaptura));
        }
        textViewCreditoUsado.setText("" + creditoUsado);
    }

    private void rellenaDescuento() {
        // Descuento.calcularDescuentoArticulo returns the discount at index 0 as a Double and the
        // policy name at index 1; the policy is mapped to one letter, and an unknown name becomes
        // a space.
        Object[] ao = Descuento.calcularDescuentoArticulo(idArticulo, cantidad, idCliente);
        String p = (String)ao[1];
        char pt = ' ';
        switch(p) {
            case "P":
                pt = 'P';
                break;
            case "ARTICULO":
                pt = 'A';
                break;
            case "LINEA":
                pt = 'L';
                break;
            case "GRUPO":
                pt = 'G';
                break;
            case "N":
                pt = 'N';
                break;
        }
        // The policy label collects letters: a new letter is appended, a repeated one resets the
        // label to just that letter, and 'N' clears it. Example: label "A" plus "L" gives "AL"; a
        // later "L" gives "L".
        p = textViewPolitica.getText().toString();
        if(p.indexOf(pt) < 0) {
            p = p + pt;
        } else {
            p = "" + pt;
        }
        if(pt == 'N') p = "";
        textViewPolitica.setText(p);
        // Writing the discount fires the discount watcher, so descuento and the amount are updated
        // from this value.
        descuentoArticulo.setText("" + (double)ao[0]);
    }

    private void actualizarMonto() {
        // Price times quantity, rounded to cents, then the discount is applied and the result
        // rounded again. Example: price 15.5 and quantity 3 give 46.5; 10% takes off 4.65, leaving
        // 41.85. With the discount field empty no discount is applied, whatever descuento holds.
        montoD = precio*cantidad;
        montoD = (double)Math.round(montoD * 100d) / 100d;
        if(descuentoArticulo.getText().toString().length() > 0) {
            montoD = montoD - (montoD*(descuento/100));
            montoD = (double)Math.round(montoD * 100d) / 100d;
            evaluaLimite();
            if(modDesc) evaluaDescuentoMax();
            monto.setText("" + montoD);
        } else {
            montoD = (double)Math.round(montoD * 100d) / 100d;
            evaluaLimite();
            if(modDesc) evaluaDescuentoMax();
            monto.setText("" + montoD);
        }

        // Runs only on the recalculation that the saved discount triggers when the screen opens in
        // edit mode, then clears editando. It takes this line's amount out of the stored order
        // total so the limit check does not count the edited line on top of its new amount, and
        // then refreshes the credit-used label.
        if(parametrosEdicion != null && editando) {
            editando = false;
            totalPedidoEnCaptura = totalPedidoEnCaptura - montoD;
            sumaSaldos(tablaSaldos.getSoloSaldosCliente(idCliente));
        }
    }

    /**
     * Same flow as actualizarMonto, including the one-time edit subtraction, but multiplying and
     * then dividing by 100 leaves montoD unchanged, so the amount is not rounded to cents.
     */
    private void actualizarMonto2() {
        montoD = precio*cantidad;
        montoD = montoD * 100d / 100d;
        if(descuentoArticulo.getText().toString().length() > 0) {
            montoD = montoD - (montoD*(descuento/100));
            montoD = montoD * 100d / 100d;
            evaluaLimite();
            if(modDesc) evaluaDescuentoMax();
        } else {
            montoD = montoD * 100d / 100d;
            evaluaLimite();
            if(modDesc) evaluaDescuentoMax();
        }
        monto.setText("" + montoD);

        if(parametrosEdicion != null && editando) {
            editando = false;
            totalPedidoEnCaptura = totalPedidoEnCaptura - montoD;
            sumaSaldos(tablaSaldos.getSoloSaldosCliente(idCliente));
        }
    }

    private void evaluaDescuentoMax() {
        // The test is strict: with a maximum of 10, a 10% discount passes, while 10.5% turns the
        // field red, shows a toast on every recalculation and blocks saving.
        if((descuento > descMaximo) && modDesc) {
            Toast.makeText(getActivity(), "Se ha superado el  " + descMaximo + "% de descuento", Toast.LENGTH_SHORT).show();
            descuentoArticulo.setTextColor(Color.RED);
            descuentoSuperado = true;
        } else {
            descuentoArticulo.setTextColor(Color.BLACK);
            descuentoSuperado = false;
        }
    }

    private void evaluaLimite() {
        // An excess blocks the save only when limit validation is on and the document type is "P"
        // or "R". Every other excess only paints the amount red, and in every case without an
        // excess the flag and alert are cleared.
        if(superaLimite(montoD) && tablaConfiguracion.validarLimite()) {
            if(tipoDoc.equals("P") || tipoDoc.equals("R")) {
                monto.setTextColor(Color.RED);
                limiteSuperado = true;
                alertaLimite.setText("Se ha superado el límite de crédito");
            } else {
                monto.setTextColor(Color.RED);
                limiteSuperado = false;
                alertaLimite.setText("");
            }
        } else if(superaLimite(montoD) && !tablaConfiguracion.validarLimite()) {
            monto.setTextColor(Color.RED);
            limiteSuperado = false;
            alertaLimite.setText("");
        } else {
            monto.setTextColor(Color.BLACK);
            limiteSuperado = false;
            alertaLimite.setText("");
        }
    }

    private boolean superaLimite(double monto) {
        double calLimit;
        if(tipoDoc.equals("V")) {
            calLimit = totalSaldos + cobrosCredito;
        } else if(tipoDoc.equals("O")) {
            calLimit = totalSaldos;
        } else {
            calLimit = totalPedidoEnCaptura + totalPedidosActivosCliente + totalSaldos + monto;
        }
        boolean limi= false;
        if((limiteCredito > 0) && (calLimit > limiteCredito )) limi = true;
        return limi;
    }

    private void rellenaSpinnerPrecios(Cursor c) {
        // An article without prices either shows the alternative price field or opens a
        // non-cancelable dialog whose button leaves without saving. When prices exist, the
        // alternative field is hidden again.
        if(!c.moveToFirst()) {
            if(precioManual) { //pedir precio alterno
                precioAlternativo.setVisibility(View.VISIBLE);
                etiquetaPrecioAlterno.setVisibility(View.VISIBLE);
            } else { //no hay precio disponible
                DialogPrecioManual dpm = new DialogPrecioManual();
                dpm.setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        quitFocus();
                        transaccionFrame();
                    }
                });
                dpm.setCancelable(false);
                dpm.show(getActivity().getFragmentManager(), "");
            }
        } else {
            precioAlternativo.setVisibility(View.INVISIBLE);
            etiquetaPrecioAlterno.setVisibility(View.INVISIBLE);
        }


        // The adapter is bound even when the cursor is empty, so the spinner then shows nothing to
        // pick.
        SimpleCursorAdapter adapterPrecios = new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_spinner_item,
                c,
                new String[] { "PRECIO_C_IMPTO" },
                new int[] { android.R.id.text1 },
                0);
        adapterPrecios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPrecios.setAdapter(adapterPrecios);

        spinnerPrecios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cu = (Cursor) parent.getItemAtPosition(position);
                cu.moveToPosition(position);

                // Choosing a price row sets both the taxed and untaxed prices and the price name
                // label, then recomputes the amount and the limit checks.
                precio = cu.getDouble(cu.getColumnIndexOrThrow("PRECIO_C_IMPTO"));
                precio_s = cu.getDouble(cu.getColumnIndexOrThrow("PRECIO_S_IMPTO"));
                nombrePrecio.setText(cu.getString(cu.getColumnIndexOrThrow("NOMBRE")) + " :");
                actualizarMonto();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        baseDatosP.closeOpenHelper();
    }

    private void rellenaDatosArticulo(Cursor c) {
        // Every row is visited, so with several matches the last row's name and id win; with no
        // rows the name is empty and the id is -1.
        String nombrer; int idr; nombrer = "";idr = -1;
        int indiceColumnaNombre = c.getColumnIndex("NOMBRE");
        int indiceColumnaId = c.getColumnIndex("_id");
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            nombrer = c.getString(indiceColumnaNombre);
            idr = c.getInt(indiceColumnaId);
            c.moveToNext();
        }
        nombreArticulo.setText(nombrer);
        idArticulo = idr;

        cantidadMinima = baseDatos.getCantidadMinima(idArticulo);
        rellenaDescuento();
        rellenaExistencias(idArticulo);
        rellenaSpinnerPrecios(getListaPrecios("" + idr));
        // Clearing the quantity fires its watcher, which zeroes the amount shown for the newly
        // loaded article.
        cantidadArticulos.setText("");
        if(nombreArticulo.getText().length() > 0)
            nombreArticulo.setSelection(1);
        nombreArticulo.setSelection(0);
        cantidadArticulos.requestFocus();
    }

    //Obtiene las existencias del articulo por id
    public void rellenaExistencias(int idArt) {
        // Runs only when the configuration shows stock. The stock comes from the article's
        // EXISTENCIAS column, and the last sync time comes from the per-article table if it has
        // data for this article, else from the global value. Any exception is printed and leaves
        // the label as it was.
        try {
            if(tablaConfiguracion.showExistencias()) {
                existenciasN = 0.0;
                Cursor articulo = baseDatos.getArticuloXId(idArt);
                int indiceColumnaeExistencias = articulo.getColumnIndex("EXISTENCIAS");
                if (articulo.moveToFirst()) {
                    existenciasN = articulo.getDouble(indiceColumnaeExistencias);
                }
                articulo.close();
                baseDatos.closeOpenHelper();
                String ultimaSincronizacion;
                if (tablaExistencias.existenDatosExistencia(idArticulo)) {
                    ultimaSincronizacion = tablaExistencias.getUltimaSincronizacion(idArticulo);
                } else {
                    new VentasDataSource(getActivity());
                    ultimaSincronizacion = VentasDataSource.getUltimaSincronizacion();
                }
                existencias.setText("En existencia: " + existenciasN + " \nÚltima sincronización: " + ultimaSincronizacion + " \nCant. mínima: " + cantidadMinima);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void evaluaDatosArticulo(Cursor c) {
        // Lookup falls through three queries on the key text: getArticuloXClaveP's cursor, then
        // getArticuloXClaveA, then getArticuloXClavesA. If none finds a row, a toast is shown and
        // the article list opens in key mode.
        if(c.moveToFirst()) {
            rellenaDatosArticulo(c);
        } else {
            Cursor al = baseDatos.getArticuloXClaveA(claveArticulo.getText().toString());
            if(al.moveToFirst()) {
                rellenaDatosArticulo(al);
            } else {
                Cursor als = baseDatos.getArticuloXClavesA(claveArticulo.getText().toString());
                if (als.moveToFirst()) {
                    rellenaDatosArticulo(als);
                } else {
                    Toast.makeText(getActivity(), "No se encuentra ningún artículo con esa clave", Toast.LENGTH_SHORT).show();
                    obtenerDatosPorListaArticulos(true, false, null);
                }
            }
        }
        baseDatos.closeOpenHelper();
    }

    /**
     * Replaces the order container with the article list, passing the two mode flags, the search
     * text, the order and the visit; the current screen stays on the back stack.
     */
    private void obtenerDatosPorListaArticulos(boolean c, boolean n, String i) {
        transaction = getFragmentManager().beginTransaction();
        Fragment fragmentArt = Articulos.newArticulos(c, n, i, idPedido, idVisita);
        transaction.replace(R.id.containerPedidos, fragmentArt);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private boolean multiplo_exist() {
        // True when quantity divided by the minimum has no fraction. Example: 12 with a minimum of
        // 6 gives 2.0 and passes; 10 gives about 1.67 and fails. A minimum of 0 makes the quotient
        // infinite or NaN, so the check fails.
        float resto = (float)(cantidad/cantidadMinima);
        int p_ent = (int)resto;

        return (resto - p_ent == 0.0f);
    }

    private void cambioyGuardadoArticulo(){
        // Checks run in a fixed order, and each failure shows a toast and stays on screen:
        // positive amount, quantity multiple, credit limit, maximum discount (re-reading whether
        // discounts are editable), then whether the article is already in the order.
        if(montoD>0) {
            if(multiplo_exist()) {
                if(!limiteSuperado) {
                    if(descuentoSuperado && tablaConfiguracion.modificaDescuento()) {
                        Toast.makeText(getActivity(), "El " + descMaximo + "% de descuento no puede ser superado", Toast.LENGTH_SHORT).show();
                    } else {
                        if(tablaPedidoDetalle.getArticuloPedido((int)idPedido, idArticulo) > 0) {
                            // When the article is already in the order, editing updates the saved
                            // row by the detail id from index 0 and returns; a new capture is
                            // refused with a toast.
                            if(parametrosEdicion != null) {
                                detalle.setPedido((int)idPedido);
                                detalle.setArticulo(idArticulo);
                                detalle.setUnidades(cantidad);
                                detalle.setPrecioUnitario(precio);
                                detalle.setPrecioUnitarioSI(precio_s);
                                detalle.setPorcentajeDescuento(descuento);
                                detalle.setId(Integer.parseInt(parametrosEdicion[0]));

                                tablaPedidoDetalle.updatePedidosDetalle(detalle);
                                transaccionFrame();
                            } else {
                                Toast.makeText(getActivity(), "Ya se ha agregado este articulo", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // An article that is not yet in this order is inserted directly unless
                            // another order of the same visit already has it, in which case the
                            // user must confirm.
                            if (tablaPedidoDetalle.existeArticuloEnVisita(idVisita, idArticulo) == false) {
                                insertarDetalle();
                            } else {
                                AlertDialog ad = onCreateDialogArtReVisita();
                                ad.show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Ha superado el límite de crédito", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), " La cantidad debe ser multiplo a: " + cantidadMinima, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(),"Debe seleccionar un artículo, cantidad y precio", Toast.LENGTH_SHORT).show();
        }
    }


    //VARIABLES INICIALIZADAS A 0
    public void vars_blank() {
        // Called before each search so a newly found article does not inherit the previous
        // quantity, price or discount.
        cantidad = 0;
        precio = 0;
        precio_s = 0;
        descuento = 0;
        monto.setText("0.0");
    }

    public void busquedaArticulo() {
        vars_blank();
        // A non-empty key searches by key; otherwise the name text, even if empty, opens the list
        // filtered by name.
        if(claveArticulo.getText() != null && claveArticulo.getText().toString().length() != 0) {
            evaluaDatosArticulo(baseDatos.getArticuloXClaveP(claveArticulo.getText().toString()));
        }
        else if (nombreArticulo.getText() != null) {
            String indN = nombreArticulo.getText().toString();
            obtenerDatosPorListaArticulos(false, true, indN);
        }
        else
            obtenerDatosPorListaArticulos(true, false, null);
    }

    public AlertDialog onCreateDialogArtReVisita() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("CONFIRMACIÓN")
                .setIcon(R.drawable.articulos)
                .setMessage("Este artículo ya fue registrado en esta visita. ¿Desea guardar el artículo?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // "SI" inserts the line anyway; "NO" returns to the order screen without
                        // saving.
                        insertarDetalle();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        transaccionFrame();
                    }
                });
        return builder.create();
    }

    /**
     * No detail id is set, so this always writes a new row from the current shared values before
     * returning to the order screen.
     */
    private void insertarDetalle() {
        detalle.setPedido((int)idPedido);
        detalle.setArticulo(idArticulo);
        detalle.setUnidades(cantidad);
        detalle.setPrecioUnitario(precio);
        detalle.setPrecioUnitarioSI(precio_s);
        detalle.setPorcentajeDescuento(descuento);

        tablaPedidoDetalle.insertDatosPedidoDetalle(detalle);
        transaccionFrame();
    }

    /**
     * Returns to the principal capture screen for the same order, visit, description and document
     * type, keeping this screen on the back stack.
     */
    private void transaccionFrame() {
        transaction = getFragmentManager().beginTransaction();
        Fragment fragmentArt = PrincipalCapturaArticulosPedido.newPrincipalCapturaArticulosPedido(idPedido, idVisita, descripcionPedido, tipoDoc);
        transaction.replace(R.id.containerPedidos, fragmentArt);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void mostrarExistencias() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Cursor art = baseDatos.getArticuloXId(idArticulo);
        Cursor cp = tablaExistencias.getExistencias(idArticulo);
        // Slot 0 comes from the article row and slots 1 to 4 from the per-article stock row; a
        // slot stays null when its cursor has no row. Tapping an entry does nothing.
        String precios[] = new String[5];
        if (art.moveToFirst()) {
            precios[0] = "EXISTENCIA: " + art.getDouble(art.getColumnIndex("EXISTENCIAS"));
        }
        if (cp.moveToFirst()) {
            precios[1]= "Articulos comprometidos: " + cp.getDouble(cp.getColumnIndex("COMPROMETIDAS"));
            precios[2]= "Articulos por recibir: " + cp.getDouble(cp.getColumnIndex("POR_RECIBIR"));
            precios[3]= "Articulos por surtit: " + cp.getDouble(cp.getColumnIndex("POR_SURTIR"));
            precios[4]= "Articulos disponibles: " + cp.getDouble(cp.getColumnIndex("DISPONIBLES"));
        }

        builder.setTitle("Existencias")
                .setIcon(R.drawable.articulos)
                .setItems(precios, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The values are already copied into strings, so the cursors and helper can be closed
        // before the dialog is shown.
        art.close();
        cp.close();
        tablaExistencias.closeOpenHelper();
        AlertDialog ad = builder.create();
        ad.show();
    }

    private void actualizarExistencias() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Runs only with an active connection. The URL is the configured base plus "/vendedor/",
        // the seller id, "/articulos/", the article id and "/existencia", and the sync task
        // receives this fragment and the article id.
        if (networkInfo != null && networkInfo.isConnected()) {
            String URI = VentasDataSource.getURL();
            URI += "/vendedor/" + VentasDataSource.getID() + "/articulos/" + idArticulo + "/existencia";
            Log.i("INFORMACION", "Obteniendo existencias del artículo: " + idArticulo);
            SincronizacionExistenciasArticulo  sea = new SincronizacionExistenciasArticulo(URI, this, idArticulo);
            sea.execute();
        } else {
            Toast.makeText(getActivity(), "No hay conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Clears focus from the three text fields and hides the keyboard through the quantity field's
     * window, before a save or before leaving the screen.
     */
    public void quitFocus() {
        nombreArticulo.clearFocus();
        cantidadArticulos.clearFocus();
        claveArticulo.clearFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cantidadArticulos.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Each id is tested in its own if, and one click matches only one button.
        int ids = v.getId();
        if(ids == R.id.botonGuardarCapturaArticulo) {
            quitFocus();
            cambioyGuardadoArticulo();
        }
        if(ids == R.id.botonOkBusquedaArticulo) {
            busquedaArticulo();
            if(nombreArticulo.getText().length() > 0)
                nombreArticulo.setSelection(1);
            nombreArticulo.setSelection(0);
        }
        if(ids == R.id.botonCancelarCapturaArticulo) {
            quitFocus();
            transaccionFrame();
        }
        if(ids == R.id.botonActualizarExistencias) {
            actualizarExistencias();
        }
        if(ids == R.id.botonOkBusquedaArticuloBarras) {
            // forFragment sends the scan result back to this fragment's onActivityResult.
            IntentIntegrator integrator = IntentIntegrator.forFragment(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("Mantenga el código QR del cliente dentro del rectangulo");
            integrator.initiateScan();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("CapturaDeArticulo::onActivityResult()");
        System.out.println("requestCode: " + requestCode);
        System.out.println("resultCode" + resultCode);
        // parseActivityResult returns null for request codes it did not start, so any other
        // activity result also shows "Error al escanear".
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) //parsea resultado del escaneo
        {
            // Null contents mean no code was read. Otherwise the code is written into the key
            // field and runs the same key search as pressing Enter.
            if(scanResult.getContents() != null) {
                System.out.println("Codigo obtenido: " + scanResult.getContents());
                claveArticulo.setText("" + scanResult.getContents());
                //obtenemos clave
                //Buscamos el articulo por la clave
                busquedaArticulo();
            } else {
                Toast.makeText(getActivity(), "QR no procesado", Toast.LENGTH_SHORT).show();
            }
        } else { //resultado de escaneo nulo, ocurrio algun error al obtener el codigo
            Toast.makeText(getActivity(), "Error al escanear", Toast.LENGTH_LONG).show();
        }
        System.out.println("ADIOS_____________________________________________________");
    }

}
