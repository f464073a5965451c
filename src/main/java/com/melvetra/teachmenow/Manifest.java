/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.melvetra.teachmenow;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.melvetra.teachmenow.permission.C2D_MESSAGE";
    }
}
