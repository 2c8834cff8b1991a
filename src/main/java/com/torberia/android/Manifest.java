/*
 * Holds the cloud-to-device messaging permission name as a constant.
 */
package com.torberia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torberia.android.permission.C2D_MESSAGE";
    }
}
