/*
 * String keys for saving and restoring booking, delegation, client, vehicle and vehicle-list
 * instances; saving and restoring code must use identical keys.
 */
package com.jaltavia.android.app.utils.helpers;

public class InstanceStateHelpers {

    public final static String STATE_DELEGATION = "delegation_instance";
    public final static String STATE_BOOK = "book_instance";
    public final static String STATE_VEHICLE = "vehicle_instance";
    public final static String STATE_CLIENT = "cliente_instance";
    public final static String STATE_ARRAY_VEHICLE = "array_vehicle_instance";

}
