/*
 * Fetches a JSON array from a fixed endpoint, parses it into a List of WeatherData2 and hands it
 * to the caller's Callback on the main thread. AbstractTransformer.updateData supplies the worker
 * thread and calls update with the body of a 200 reply; update parses there and posts the
 * onResponse call through a main-Looper Handler.
 */
package maxwin.com.busapp.activity.GetWeatherData;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;

import java.util.List;

public class transform_weatherApi2  extends AbstractTransformer
{
    private final Handler handler;
    private Callback callback;

    public interface Callback<T> {
        void onResponse(List<WeatherData2> response);
        void onFailure(Throwable t);
    }

    public transform_weatherApi2(Context ctx, Callback<List<WeatherData2>>callback)
    {
        this.ctx = ctx;
        this.callback = callback;
        this.handler = new Handler(ctx.getMainLooper());
        TAG = "transform_weatherApi2";
    }

    @Override
    protected Request apiRequest() {
        String url = "http://opendata.epa.gov.tw/api/v1/AQI?skip=0&top=1000&format=json";
        return new Request.Builder().url(url).
          build();
    }

    @Override
    protected void update(String apiResult) {
        try {
            final List<WeatherData2> updateData = parseJson(apiResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(updateData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    private List<WeatherData2> parseJson(String apiResult) throws Exception{

        Log.d("DevUser", "WeatherData2:parseJson");

        ObjectMapper objectMapper = new ObjectMapper();
        // The collection type tells Jackson to expect a top-level JSON array and build a List of
        // WeatherData2; a top-level object would throw and be caught in update.
        return objectMapper.readValue(apiResult,
                objectMapper.getTypeFactory().constructCollectionType(List.class, WeatherData2.class));
    }
}
