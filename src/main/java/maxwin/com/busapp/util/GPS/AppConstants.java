/*
 * Two integer request codes shared by location-related calls.
 */
package maxwin.com.busapp.util.GPS;

public class AppConstants {
    public static final int GPS_REQUEST = 1001;

    public static final int LOCATION_REQUEST = 1000;

}
