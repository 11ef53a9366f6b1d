/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package nl.belnotro.aeroweather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nl.belnotro.aeroweather.permission.C2D_MESSAGE";
    }
}
