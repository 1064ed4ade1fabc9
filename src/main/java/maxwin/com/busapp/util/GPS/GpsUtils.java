package maxwin.com.busapp.util.GPS;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Checks whether the GPS provider is on, and if not, sends the user to the location settings.
 */
public class GpsUtils {
    private static final String TAG = "GpsUtils";
    private Context context;
    private LocationManager locationManager;

    public GpsUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reports true at once when GPS is on. Otherwise opens the location settings (only when the
     * context is an Activity) and reports false; the user's later choice is not reported.
     */
    public void turnGPSOn(onGpsListener onGpsListener) {
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (onGpsListener != null)
                onGpsListener.gpsStatus(true);
            return;
        }

        if (context instanceof Activity) {
            try {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "turnGPSOn: ", e);
            }
        }
        if (onGpsListener != null)
            onGpsListener.gpsStatus(false);
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
