/*
 * Fetches a JSON array from a fixed endpoint, parses it into a List of WeatherData3 and delivers
 * it on the main thread through the caller's Callback. It follows the same path as its siblings:
 * AbstractTransformer.updateData runs the request on a worker thread, update parses the body
 * there, and only the callback invocation is posted to a Handler on the main Looper.
 */
package maxwin.com.busapp.activity.GetWeatherData;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;

import java.util.List;

import maxwin.com.busapp.activity.GetWeatherData.API_1.WeatherData3;

public class transform_weatherApi3  extends AbstractTransformer
{
    private final Handler handler;
    private Callback callback;

    public interface Callback<T> {
        void onResponse(List<WeatherData3> response);
        void onFailure(Throwable t);
    }

    public transform_weatherApi3(Context ctx, Callback<List<WeatherData3>>callback)
    {
        this.ctx = ctx;
        this.callback = callback;
        this.handler = new Handler(ctx.getMainLooper());
        TAG = "transform_weatherApi3";
    }

    @Override
    protected Request apiRequest() {
        String url = "https://opendata.epa.gov.tw/ws/Data/UV/?$format=json";
        return new Request.Builder().url(url).
          build();
    }

    @Override
    protected void update(String apiResult) {
        try {
            final List<WeatherData3> updateData = parseJson(apiResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(updateData);
                }
            });
        } catch (Exception e) {
            // Any parse or mapping exception is printed here and no callback is made.
            e.printStackTrace();
        }
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    private List<WeatherData3> parseJson(String apiResult) throws Exception{
        ObjectMapper objectMapper = new ObjectMapper();
        // Jackson builds a List of WeatherData3 from a top-level JSON array; an empty array gives
        // an empty list.
        return objectMapper.readValue(apiResult,
                objectMapper.getTypeFactory().constructCollectionType(List.class, WeatherData3.class));
    }
}
