/*
 * Fetches a fixed forecast JSON document, parses it into WeatherData with Jackson and delivers it
 * to the caller's Callback on the main thread. AbstractTransformer.updateData calls apiRequest and
 * then update from a worker thread; update parses there and posts only the onResponse call through
 * a Handler bound to the main Looper.
 */
package maxwin.com.busapp.activity.GetWeatherData;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;

import maxwin.com.busapp.activity.GetWeatherData.API_1.WeatherData;

public class transform_weatherApi1 extends AbstractTransformer
{

    private final Handler handler;
    private Callback callback;

    public interface Callback<T> {
        void onResponse(WeatherData response);
        void onFailure(Throwable t);
    }

    public transform_weatherApi1(Context ctx, Callback<WeatherData>callback)
    {
        this.ctx = ctx;
        this.callback = callback;
        // The Handler is tied to the main Looper of the given Context, so posted runnables run on
        // the UI thread whichever thread update runs on.
        this.handler = new Handler(ctx.getMainLooper());
        TAG = "transform_weatherApi1";
    }

    @Override
    protected Request apiRequest() {
        String url = "https://opendata.cwb.gov.tw/api/v1/rest/datastore/F-D0047-033?Authorization=YOUR_CWB_API_KEY&format=JSON";
        return new Request.Builder().url(url).
          build();
    }

    @Override
    protected void update(String apiResult) {
        try {
            final WeatherData updateData = parseJson(apiResult);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(updateData);
                }
            });
        } catch (Exception e) {
            // A parse failure is printed here and the callback receives no call.
            e.printStackTrace();
        }
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    private WeatherData parseJson(String apiResult) throws Exception{
            return new ObjectMapper().
                    readValue(apiResult, WeatherData.class);
    }
}
