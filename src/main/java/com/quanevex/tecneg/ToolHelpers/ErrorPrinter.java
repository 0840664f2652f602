/*
 * Converts an HTTP response body stream into a String by handing it to the shared stream-to-string
 * helper.
 */
package com.quanevex.tecneg.ToolHelpers;

import com.quanevex.tecneg.ToolHelpers.helpers.InputStreamToString;

import java.io.IOException;
import java.io.InputStream;

public class ErrorPrinter{

    public static String stirngOfHttpEntityResponse(InputStream in) throws IOException {
        return InputStreamToString.getStringFromInputStream(in);
    }

}
