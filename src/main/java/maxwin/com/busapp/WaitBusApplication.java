/*
 * Sets up process-wide state when the app starts and exposes it through static fields: the SQLite
 * handle, application resources, the language code and the device's Android ID. It also starts a
 * main-thread loop that refreshes arrival notifications every 60 seconds and prepares a
 * text-to-speech engine. It keeps the last known position from the fused location client as well.
 * GpsIni must run before updateGPS, which fills the coordinates that getGPS returns.
 */
package maxwin.com.busapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Locale;

import maxwin.com.busapp.Network.direction_maxwin.StopLocation;
import maxwin.com.busapp.database.DataBaseHelper;
import maxwin.com.busapp.database.DatabaseDAO;
import maxwin.com.busapp.util.GPS.AppConstants;
import maxwin.com.busapp.util.GPS.GpsUtils;
import maxwin.com.busapp.util.GPS.LocationUtil;

import drateza.com.busapp.activity.notification.NotificationScheduler;

public class WaitBusApplication extends Application {

    public static String TAG = WaitBusApplication.class.getSimpleName();
    private static List<StopLocation> PlaceAutocompleteLocationsList;
    public static Resources resources;
    public static String language;
    public static String ANDROID_UUID;
    /**
     * Opened in onCreate, and reopened by getDb whenever it is null or closed.
     */
    public static SQLiteDatabase db;
    private Handler handler;
    /**
     * Reposts itself after each run, so NotificationScheduler.refresh runs once soon after start
     * and then every 60000 ms, that is every 60 seconds, on the main thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            NotificationScheduler.refresh();
            handler.postDelayed(this, 60000);
        }
    };

    @Override
    public void onCreate(){
        super.onCreate();
        DataBaseHelper database = new DataBaseHelper(getApplicationContext());
        // createDatabase runs before the DAO's getDB, so the handle is opened only after the
        // helper's setup step.
        database.createDatabase();
        db = (new DatabaseDAO(this)).getDB();
        setArrivalNotificationRefresh();
        resources = getResources();
        refreshLanguage();
        // The Android ID is read once here and kept for the life of the process.
        ANDROID_UUID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // On any status other than ERROR, the engine language is set to Chinese with region TW.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(new Locale("zh", "TW"));
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // on platforms without built-in multidex support.
        MultiDex.install(this);
    }


    private void setArrivalNotificationRefresh()
    {
        // Created during onCreate on the main thread, so the handler posts to the main looper.
        handler = new Handler();
        handler.post(runnable);
    }

    @Override
    public void onTerminate(){
        db.close();
        super.onTerminate();
    }

    public SQLiteDatabase getDb() {
        if(db == null || !db.isOpen())
            db = (new DatabaseDAO(this)).getDB();
        return db;
    }

    public void refreshLanguage()
    {
        // Always sets "zh-TW", regardless of the stored preference that getlanguage reads.
        language = "zh-TW";
    }

    public String getlanguage() {
        String storedLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString("LANGUAGE", "");
        Log.d("mapTypeString", storedLanguage);
        // An empty or missing "LANGUAGE" preference falls back to the device's language code, for
        // example "en" on an English device.
        if("".equals(storedLanguage)) return Locale.getDefault().getLanguage();
        else return storedLanguage;
    }

    public void setLocale(String lang) {

        Locale locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Updates the locale of this application object's Resources in place.
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * These start at 0.0, so getGPS returns latitude 0, longitude 0 until a fix has been stored.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;

    public static void preperForMaxwinPlaceAutocompleteAdapter(){
    }

    public static List<StopLocation> getPlaceAutocompleteLocationsList() {
        return PlaceAutocompleteLocationsList;
    }

    TextToSpeech textToSpeech;
    public void playTTS(String Msg){
        // QUEUE_FLUSH drops anything still queued or speaking, so the newest message interrupts
        // the previous one.
        textToSpeech.speak(Msg, TextToSpeech.QUEUE_FLUSH, null);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    /* location from google client */
    private FusedLocationProviderClient mFusedLocationClient;
    private boolean isGPS = false;


    public void GpsIni(Context context)
    {
        locationRequest = LocationUtil.ini(locationRequest);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        GpsUtils gpsUtils = new GpsUtils(context);
        gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                isGPS = isGPSEnable;
            }
        });
        // A one-shot listener: it stores each non-null location and unregisters itself, so when
        // one result holds several locations, the last non-null one wins.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null)
                    return;

                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        if (mFusedLocationClient != null)
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                    }
                }
            }
        };
    }
    /* starts querying the current location, asking for permission first if needed */
    public void updateGPS(final Activity activity) {
        // Proceeds only if fine or coarse location is granted; otherwise the answer to the request
        // goes to the activity's onRequestPermissionsResult under AppConstants.LOCATION_REQUEST,
        // and no location is read on this call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    AppConstants.LOCATION_REQUEST
            );
        }
        else {
            // The listener is tied to the activity, so it is dropped when the activity stops.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                    }
                    else {
                        // Permission is checked again because requestLocationUpdates requires it;
                        // without a grant, the stored coordinates stay as they were.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // no last location known, request fresh updates
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                }
            });
        }
    }

    public Location getGPS() {
        // Builds a new Location on each call from the stored coordinates, with provider name "GPS"
        // and only latitude and longitude set.
        Location result = new Location("GPS");
        result.setLatitude(wayLatitude);
        result.setLongitude(wayLongitude);
        return result;
    }
}
