/*
 * Re-decodes text by taking its ISO-8859-1 bytes and reading them as UTF-8, for strings whose
 * UTF-8 bytes were read as Latin-1.
 */
package com.jaltavia.android.app.utils.helpers;

import java.io.UnsupportedEncodingException;

public class StringHelpers {

    public static String getToUTF(String string) {

        String stringFormateado = null;

        try {

            byte[] byteBuffer = string.getBytes("ISO-8859-1");
            stringFormateado = new String(byteBuffer, "UTF8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns null if either charset name is unsupported.
        return stringFormateado;
    }
}
