package misavia.xc_guide;

/** Permission class for use of Google Maps V2 in android apps */
public final class Manifest {
    /**
     * Nesting lets callers write Manifest.permission.MAPS_RECEIVE, like platform permissions.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE = "misavia.XC_Guide.permission.MAPS_RECEIVE";
    }
}
