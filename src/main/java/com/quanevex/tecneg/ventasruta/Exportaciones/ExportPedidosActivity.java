/*
 * Writes one text file per order in a chosen date range to a TECNEG_EXPORTACIONES folder on
 * external storage. The user picks start and end dates through DatePickerFragment, which calls
 * back the ReceptorFechas methods here to fill the two date labels and the day, month and year
 * fields. The user also ticks synced orders, unsynced orders or both. The export button checks
 * those choices and sets a_exportar. exportarPedidos then reads getReportePedidos for the label
 * dates and builds each order's text with ExportsPedido. It saves the text under the order's folio
 * when autorizadoExportar accepts the order's state. Files that already exist are never
 * overwritten.
 */
package com.quanevex.tecneg.ventasruta.Exportaciones;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevex.tecneg.JSON.ObjetosJSON.Cliente;
import com.quanevex.tecneg.ToolHelpers.helpers.ExportsPedido;
import com.quanevex.tecneg.bd.ClientesBD;
import com.quanevex.tecneg.bd.PedidosBD;
import com.quanevex.tecneg.ventasruta.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class ExportPedidosActivity extends AppCompatActivity implements DatePickerFragment.ReceptorFechas {

    //Controles
    public TextView FechaInicio,FechaFinal;
    private ImageButton IB_fecha_inicio,IB_fecha_final;
    private Button exportar;
    private CheckBox sincro,no_sincro;

    //BD
    private PedidosBD tablaPedidos;

    private String a_exportar;

    /**
     * setFechasInicial and setFechasFinal fill these with a 1-based month; exportarPedidos reads
     * the label texts instead.
     */
    private int añoI, mesI, diaI,añoF, mesF, diaF,longitud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_pedidos);

        getSupportActionBar().setTitle("Exportar pedidos");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        FechaInicio = (TextView) findViewById(R.id.tv_fecha_inicio);
        FechaFinal = (TextView) findViewById(R.id.tv_fecha_final);
        IB_fecha_inicio = (ImageButton) findViewById(R.id.IB_export_fecha_inicio);
        IB_fecha_final = (ImageButton) findViewById(R.id.IB_export_fecha_final);
        no_sincro = (CheckBox) findViewById(R.id.checkbox_no_sincronizados);
        sincro = (CheckBox) findViewById(R.id.checkbox_sincronizados);

        //Clicks
        IB_fecha_inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 makes the dialog call setFechaInicial and setFechasInicial on this
                // activity.
                DatePickerFragment dpf= DatePickerFragment.newDatePickerFragment(ExportPedidosActivity.this,0);
                dpf.show(getFragmentManager(),"seleccionFecha");
            }
        });

        IB_fecha_final.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 routes the chosen date to setFechaFinal and setFechasFinal; both dialogs
                // share the same tag.
                DatePickerFragment dpf= DatePickerFragment.newDatePickerFragment(ExportPedidosActivity.this,1);
                dpf.show(getFragmentManager(),"seleccionFecha");
            }
        });

        exportar = (Button) findViewById(R.id.btn_export_pedidos);
        exportar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Si no se selecciona ninguno de los CheckBox, se muestra un error
                boolean error=false;
                // At least one order filter is required; only the else branch acts.
                if (sincro.isChecked() || no_sincro.isChecked()) {
                    //E = Enviado
                    //A = Activo
                }
                else{
                    error=true;
                    Toast.makeText(getApplicationContext(), "Error. Debes escoger pedidos a exportar.", Toast.LENGTH_SHORT).show();
                }
                // A label still showing the placeholder text means no date was picked. All three
                // checks run, so each missing choice gets its own toast.
                if(FechaFinal.getText().equals("Selecciona una fecha")){
                    error=true;
                    Toast.makeText(getApplicationContext(), "Error. Debes seleccionar una fecha final.", Toast.LENGTH_SHORT).show();
                }
                if(FechaInicio.getText().equals("Selecciona una fecha")){
                    error=true;
                    Toast.makeText(getApplicationContext(), "Error. Debes seleccionar una fecha de inicio.", Toast.LENGTH_SHORT).show();
                }
                // Generar .txt en sdcard
                if(!error){
                    if(sincro.isChecked()){
                        a_exportar="sincro";
                    }
                    if(no_sincro.isChecked()){
                        a_exportar="no_sincro";
                    }
                    if(no_sincro.isChecked() && sincro.isChecked()){
                        a_exportar="todo";
                    }
                    exportarPedidos();
                }
            }
        });
    }

    public void exportarPedidos() {
        PedidosBD dbpedidos = new PedidosBD(this);
        // Both bounds are yyyy/MM/dd strings as DatePickerFragment formats them; how the range is
        // matched is left to getReportePedidos.
        Cursor cursor = dbpedidos.getReportePedidos(FechaInicio.getText().toString(),FechaFinal.getText().toString());
        while(cursor.moveToNext()){
            int idP = cursor.getInt(cursor.getColumnIndex("_id"));
            int idC = cursor.getInt(cursor.getColumnIndex("CLIENTE_ID"));
            String fecha = cursor.getString(cursor.getColumnIndex("FECHA"));
            String folio = cursor.getString(cursor.getColumnIndex("FOLIO"));
            String estado = cursor.getString(cursor.getColumnIndex("ESTADO"));

            // For each order, the client and the order's articles are loaded through new database
            // helper instances.
            Cliente cliente = new ClientesBD(getApplicationContext()).getClienteCompletoPorId(idC);
            PedidosBD pedidosBD = new PedidosBD(getApplicationContext());
            Cursor cursorPedido = pedidosBD.getArticulosPedido(idP);

            //Tenemos todo el pedido, vamos a exportarlo en txt
            String data_exportar = ExportsPedido.exportarTxt(cliente,cursorPedido, fecha, folio);

            if(autorizadoExportar(estado)) {
                System.out.println("Estado: "+estado);
                System.out.println(data_exportar);
                // mkdirs runs only when the folder is missing. If it fails, the order is skipped
                // with an error message.
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "TECNEG_EXPORTACIONES");
                boolean var = true;
                if (!folder.exists())
                    var = folder.mkdirs();

                if (var) {
                    System.out.println("La carpeta fue creada o ya existe");
                    // Files are named by folio, so two orders with the same folio map to one file,
                    // and the second one gets the "already exists" toast.
                    File pedido_exportar_file = new File(Environment.getExternalStorageDirectory() + File.separator + "TECNEG_EXPORTACIONES" + File.separator + folio + ".txt");
                    try {
                        // createNewFile returns false when the file is already there. A second
                        // export of folio 100 therefore leaves 100.txt as it was.
                        if (pedido_exportar_file.createNewFile())// Si se crea el archivo, entonces procedemos a llenarlo
                        {
                            System.out.println("File is created!");

                            // close flushes the text to disk. PrintWriter reports write errors
                            // only through checkError, so only a failure to open the file reaches
                            // the catch.
                            PrintWriter escritor = new PrintWriter(pedido_exportar_file);
                            escritor.print(data_exportar);

                            escritor.close();

                            // A toast is shown per exported order, so a wide range produces one
                            // toast for each file.
                            Toast.makeText(getApplicationContext(), "La exportación fue generada con éxito", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Ya existe la exportación en tu carpeta", Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error. No se pudo generar la exportación.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Error. No se pudo generar la exportación.", Toast.LENGTH_LONG).show();
                }
            }
        }
        // An empty range writes nothing and shows no toast.
        cursor.close();
    }

    private boolean autorizadoExportar(String estado) {
        boolean autorizado=false;
        switch(a_exportar){
            case "sincro":
                autorizado=estado.equals("E");
                break;
            case "no_sincro":
                autorizado=estado.equals("A");
                break;
            case "todo":
                autorizado=true;
                break;
        }
        return autorizado;
    }

    //FUNCIONES ADICIONALES
    // Esta función ajusta un entero imprimiendolo a dos digitos
    public String foo(int entero) {
        // Pads to two digits: 7 becomes "07" and 12 stays "12". -5 already has length 2, so it is
        // not padded.
        String temp = ""+entero;

        if(temp.length()<2)
            temp = "0"+entero;

        return temp;
    }
    /**
     * The Up arrow closes the screen without navigating to a parent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // Función para establecer la fecha en el textview
    public void setFechaInicial(String fecha) {
        // The text set here is both the query's start bound and what the placeholder check
        // compares against.
        FechaInicio.setText(fecha);
    }
    /**
     * The month arrives 1-based because DatePickerFragment adds one before calling this.
     */
    public void setFechasInicial(int dia,int mes, int año){
        diaI=dia;
        mesI=mes;
        añoI=año;
    }
    public void setFechaFinal(String fecha) {
        FechaFinal.setText(fecha);
    }
    public void setFechasFinal(int dia,int mes, int año){
        diaF=dia;
        mesF=mes;
        añoF=año;
    }
}
