package com.lorvevik.whatsapp;

/**
 * Holds the package-scoped permission name for cloud-to-device messages.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorvevik.whatsapp.permission.C2D_MESSAGE";
    }
}
