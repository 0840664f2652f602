// Stand-in for the GCM instance-id token source of Google Play services (play-services-gcm is not
// available here). It has only the members the app calls and no token to give: getToken always
// fails with IOException, as the real one does when it cannot reach Google.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    private final Context contexto;

    private InstanceID(Context contexto) {
        this.contexto = contexto;
    }

    public static InstanceID getInstance(Context contexto) {
        return new InstanceID(contexto.getApplicationContext());
    }

    public String getToken(String entidadAutorizada, String alcance) throws IOException {
        throw new IOException("Sin servicio de registro: no hay token para " + entidadAutorizada);
    }
}
