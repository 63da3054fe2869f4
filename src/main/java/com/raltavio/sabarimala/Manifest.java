/*
 * Holds the custom maps-receive permission name as a constant.
 */
package com.raltavio.sabarimala;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.raltavio.sabarimala.permission.MAPS_RECEIVE";
    }
}
