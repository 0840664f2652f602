package com.quanevex.tecneg.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Started by Inicio when Play services is available. It asks for a GCM registration token,
 * stores in SENT_TOKEN_TO_SERVER whether one was obtained, and tells Inicio with the local
 * broadcast REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Alcance del token de mensajería (el mismo valor que usa GCM).
     */
    private static final String ALCANCE_GCM = "GCM";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean registrado = false;

        // El id del remitente es el string "gcm_defaultSenderId" de la configuración de GCM. Si la
        // app no lo trae no hay registro posible.
        int idRecurso = getResources().getIdentifier("gcm_defaultSenderId", "string", getPackageName());
        if (idRecurso == 0) {
            Log.i(TAG, "Sin id de remitente GCM, no se registra el dispositivo");
        } else {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(idRecurso), ALCANCE_GCM);
                Log.i(TAG, "Token GCM: " + token);
                registrado = token != null;
            } catch (IOException e) {
                Log.i(TAG, "No se obtuvo el token GCM: " + e.getMessage());
            }
        }

        // Inicio solo lee esta bandera para el registro en el log.
        sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, registrado).apply();

        Intent registroCompleto = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registroCompleto);
    }
}
