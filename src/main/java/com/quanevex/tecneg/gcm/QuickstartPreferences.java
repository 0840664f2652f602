/*
 * Holds the key names for the GCM sent-token preference and the registration-complete broadcast.
 */
package com.quanevex.tecneg.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
