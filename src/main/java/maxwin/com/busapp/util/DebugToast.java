/*
 * Debug-only output helpers: each method returns at once when the build type is "release", and
 * otherwise writes to Logcat or shows a short toast.
 */
package maxwin.com.busapp.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.maxwin.itravel_pd.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Just for debug log / toast
 */
public class DebugToast {
    public static void timeCheck(String tag, String msg) {
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            return;
        }
        SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm:ss.SSS");
        // Logs under the fixed tag "TimeCheck", with the caller's tag inside the message and
        // wall-clock time to the millisecond appended.
        Log.d("TimeCheck", tag + "/ " + msg + "," + myFmt.format(new Date()));
    }

    public static void doLog(String tag, String msg) {
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void doToast(Context context, String msg) {
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
