/*
 * Holds permission name strings as constants; the code here only declares them and never reads
 * them.
 */
package lct.vdispatch.seamanrd;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "lct.net.android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "in.wptrafficanalyzer.locationgeocodingv2.permission.MAPS_RECEIVE";
    }
}
