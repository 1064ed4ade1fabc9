/*
 * Builds a high-accuracy location request that asks for updates every ten seconds and accepts them
 * as often as every five; the passed request is replaced.
 */
package maxwin.com.busapp.util.GPS;

import com.google.android.gms.location.LocationRequest;

public class LocationUtil {


    public static LocationRequest ini(LocationRequest mLocationRequest) {

        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        return mLocationRequest;
    }


}
