/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package no.tv2.android.nyheter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="no.tv2.android.nyheter.permission.C2D_MESSAGE";
    }
}
