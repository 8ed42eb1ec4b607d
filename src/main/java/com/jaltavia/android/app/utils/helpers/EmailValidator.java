package com.jaltavia.android.app.utils.helpers;

import android.util.Patterns;

public class EmailValidator {

    /**
     * True when the whole string is an email address.
     */
    public static boolean validate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
