/*
 * Shared string keys for person and vehicle fields, so every reader and writer uses the same
 * spelling.
 */
package com.jaltavia.android.app.utils.helpers;

public class ConstantHelpers {

    public final static String ID = "id";

    public static final String NAME = "name";

    public static final String LASTNAME = "last_name";

    public final static String EMAIL = "email";

    public static final String PASSWORD = "password";

    public static final String VEHICLE = "vehicle";
}
