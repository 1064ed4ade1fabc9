/*
 * Base for classes that fetch one HTTP resource and hand its body to a subclass. updateData asks
 * the subclass for a Request, runs it synchronously with OkHttp on a new background thread, and
 * calls update with the body only when the status is 200, so update runs on that thread. A 304
 * reply is only logged, any other status is ignored, and an IOException is printed and dropped.
 */
package maxwin.com.busapp.activity.GetWeatherData;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class AbstractTransformer {

    public String TAG = "AbstractTransformer";
    @NonNull
    Context ctx;
    @NonNull
    String fileName;

    /**
     * Returning null makes updateData return without starting a thread.
     */
    @Nullable
    protected abstract Request apiRequest();

    /**
     * Receives the raw response body on the worker thread, so subclasses must post to the main
     * thread themselves before touching UI.
     */
    protected abstract void update(String response);

    public void updateData() {
        Log.d(TAG, "updateData");
        final Request request = apiRequest();

        if (request == null)
            return;

        final OkHttpClient client = new OkHttpClient();

        // Each call starts a fresh thread, so overlapping calls run in parallel and their update
        // calls may arrive in any order.
        new Thread(
          new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Thread");
                    long before = System.currentTimeMillis();
                    Log.d(TAG, "Thread1");
                    Response response = client.newCall(request).execute();
                    Log.d(TAG, "Thread2");
                    String body = response.body().string();
                    Log.d(TAG, "Thread3");
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "response.code() == 200");
                        long timeDiff = (System.currentTimeMillis() - before);
                        Log.d(TAG, fileName + ":" + timeDiff + "ms");
                        Log.d(TAG, response.header("etag") + "");
                        update(body);
                    } else if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        long timeDiff = (System.currentTimeMillis() - before);
                        Log.d(TAG, fileName + ":" + timeDiff + "ms");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).
          start();
    }
}
