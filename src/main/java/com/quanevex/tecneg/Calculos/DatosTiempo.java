package com.quanevex.tecneg.Calculos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time of the phone as the texts the app stores and prints. The stored dates are
 * compared as text in SQL (BETWEEN, <, >=), so every format is zero-padded with the largest unit
 * first.
 */
public class DatosTiempo {

    private static final long MILIS_POR_DIA = 24L * 60L * 60L * 1000L;

    /**
     * Today as "yyyy/MM/dd", e.g. "2024/03/05". This is the FECHA of visits and temporary clients,
     * the same layout the date pickers of the reports produce.
     */
    public static String getDatePhone() {
        return formatea("yyyy/MM/dd");
    }

    /**
     * Now as "HH:mm:ss" (24 hours), e.g. "16:07:45". Stored in the HORA columns.
     */
    public static String getHourPhone() {
        return formatea("HH:mm:ss");
    }

    /**
     * Today as printed on tickets: "dd/MM/yyyy", e.g. "05/03/2024".
     */
    public static String getDatePhoneMx() {
        return formatea("dd/MM/yyyy");
    }

    /**
     * Now as printed on tickets: "HH:mm:ss". "Hora: " plus this is 14 characters, which is what
     * the ticket pads it to on a 32-column printer.
     */
    public static String getHourPhoneMx() {
        return formatea("HH:mm:ss");
    }

    /**
     * Today as "yyyy-MM-dd", the layout of the due dates and promotion dates sent by the server.
     */
    public static String getDatePhoneGuion() {
        return formatea("yyyy-MM-dd");
    }

    /**
     * Cuts a stored HORA ("HH:mm:ss") to hours and minutes, e.g. "16:07:45" gives "16:07".
     * null gives "", and a text that is not in that layout comes back as it is.
     */
    public static String convetHoraMinutos(String hora) {
        if (hora == null) {
            return "";
        }
        SimpleDateFormat entrada = new SimpleDateFormat("HH:mm:ss", Locale.US);
        entrada.setLenient(false);
        try {
            Date d = entrada.parse(hora.trim());
            return new SimpleDateFormat("HH:mm", Locale.US).format(d);
        } catch (ParseException e) {
            return hora;
        }
    }

    /**
     * Days from the due date ("yyyy-MM-dd"; anything after the first 10 characters is ignored) to
     * today. A date 3 days ago gives 3, today gives 0, and a future date gives a negative number.
     * A text that is not a date gives 0.
     */
    public static int calculaDiasPasadosVencimieto(String fechaVencimiento) {
        if (fechaVencimiento == null || fechaVencimiento.trim().length() < 10) {
            return 0;
        }
        // Both dates are read as midnight UTC, so the difference is a whole number of days even
        // across a daylight-saving change.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        formato.setLenient(false);
        try {
            Date vencimiento = formato.parse(fechaVencimiento.trim().substring(0, 10));
            Date hoy = formato.parse(getDatePhoneGuion());
            return (int) ((hoy.getTime() - vencimiento.getTime()) / MILIS_POR_DIA);
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String formatea(String patron) {
        return new SimpleDateFormat(patron, Locale.US).format(Calendar.getInstance().getTime());
    }
}
