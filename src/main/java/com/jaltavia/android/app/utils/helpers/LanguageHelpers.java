/*
 * Reduces the device's default locale to one of two language codes.
 */
package com.jaltavia.android.app.utils.helpers;

import java.util.Locale;

public class LanguageHelpers {

    public static String getLanguage() {

        String language;

        // Any language other than English, including unrecognised ones, falls back to "es".
        if (Locale.getDefault().getLanguage().equals("en")) {

            language = "en";

        } else {

            language = "es";

        }

        return language;
    }

}
