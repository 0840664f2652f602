package com.quanevex.tecneg.ventasruta.Exportaciones;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    private ReceptorFechas exportar_pedidos;
    /**
     * tipo: 0 sets the start date, 1 sets the end date, and any other value sets nothing.
     */
    private int tipo,longitud,diaI, mesI, añoI,diaF,mesF,añoF;

    //Se reutiliza el mismo dialogFragment; tipo indica cual de las fechas se establece (0 inicial, 1 final)
    public static DatePickerFragment newDatePickerFragment(ReceptorFechas exportar,int tipo) {
        DatePickerFragment fragmento= new DatePickerFragment();
        fragmento.exportar_pedidos=exportar;
        fragmento.tipo=tipo;
        Bundle argumentos = new Bundle();
        argumentos.putInt("tipo", tipo);
        fragmento.setArguments(argumentos);
        if (exportar instanceof Fragment) fragmento.setTargetFragment((Fragment) exportar, 0);
        return fragmento;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Al recrearse el fragmento se recuperan el tipo y el receptor
        if(getArguments()!=null) tipo = getArguments().getInt("tipo", tipo);
        if(exportar_pedidos==null){
            if(getTargetFragment() instanceof ReceptorFechas) exportar_pedidos = (ReceptorFechas) getTargetFragment();
            else if(getActivity() instanceof ReceptorFechas) exportar_pedidos = (ReceptorFechas) getActivity();
        }

        // Se utiliza la fecha actual como fecha predeterminada en el selector
        final Calendar mensaje= Calendar.getInstance();
        int año = mensaje.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, the same as the month DatePickerDialog expects.
        int mes = mensaje.get(Calendar.MONTH);
        int dia = mensaje.get(Calendar.DAY_OF_MONTH);

        // Crea una nueva instancia de DatePickerDialog y la retorna
        return new DatePickerDialog(getActivity(),this,año,mes,dia);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){

        // FORMATO FECHAS: yyyy/MM/dd
        String mes = "" + (month+1), dia = "" + day;

        if(mes.length()==1) mes = "0"+mes;
        if(dia.length()==1) dia = "0"+dia;

        if(exportar_pedidos==null){
            Log.w("FECHA SELECCIONADA", "Sin receptor para la fecha");
            return;
        }

        if(tipo==0){
            exportar_pedidos.setFechaInicial(year+"/"+mes + "/" + dia);
            // The numeric copy passes the month already 1-based.
            exportar_pedidos.setFechasInicial(day,month+1,year);

        }
        if(tipo==1) {
            exportar_pedidos.setFechaFinal(year+"/"+mes + "/" + dia);
            exportar_pedidos.setFechasFinal(day,month+1,year);
        }

        System.out.println("Tipo: "+ tipo);
        Log.i("FECHA SELECCIONADA", year+"/"+mes + "/" + dia);
    }

    /**
     * Implemented by every screen that picks a date range with this dialog (exports, reports,
     * visits by date). The month passed to setFechas* is 1-based.
     */
    public interface ReceptorFechas {
        void setFechaInicial(String f);
        void setFechasInicial(int dia, int mes, int año);
        void setFechaFinal(String f);
        void setFechasFinal(int dia, int mes, int año);
    }
}
