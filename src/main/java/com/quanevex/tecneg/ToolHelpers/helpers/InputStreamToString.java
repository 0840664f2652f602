package com.quanevex.tecneg.ToolHelpers.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a whole HTTP response body as UTF-8 text, the form the JSON readers pass to JSONObject.
 */
public class InputStreamToString {

    /**
     * Reads until the end of the stream and closes it. Line breaks are kept as they arrive. An
     * IOException from reading reaches the caller.
     */
    public static String getStringFromInputStream(InputStream in) throws IOException {
        StringBuilder texto = new StringBuilder();
        Reader lector = new InputStreamReader(in, "UTF-8");
        try {
            char[] bufer = new char[4096];
            int leidos;
            while ((leidos = lector.read(bufer)) != -1) {
                texto.append(bufer, 0, leidos);
            }
        } finally {
            lector.close();
        }
        return texto.toString();
    }
}
