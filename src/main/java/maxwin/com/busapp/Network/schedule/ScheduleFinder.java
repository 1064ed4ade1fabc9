/*
 * Fetches today's schedule list for one route on a background thread and reports the outcome on
 * the activity's UI thread. The request URL is built by filling the route id and the local date
 * into a template from the build configuration. A 200 response is parsed as a JSON array of
 * Schedule and passed to onFound. Any other status, or any exception while requesting or parsing,
 * leads to onNotFound instead.
 */
package maxwin.com.busapp.Network.schedule;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import maxwin.com.busapp.activity.RouteScheduleActivity;

public class ScheduleFinder {

    /**
     * Both the client and the mapper are static, so every call and every worker thread shares
     * them.
     */
    static OkHttpClient client = new OkHttpClient();
    static ObjectMapper mapper = new ObjectMapper();

    public static void fetch(final RouteScheduleActivity ctx, String routeId,final ScheduleFinderHandler handler) {
        Log.d("Yume","get schedule start");
        // yyyy-MM-dd gives a zero-padded year-month-day string for the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date today = Calendar.getInstance().getTime();
        String reportDate = df.format(today);

        // Fills {{route_id}} first, then {{schedule_date}}. routeId must be non-null, because
        // String.replace throws on a null replacement, and this runs on the caller's thread
        // outside the try.
        String replacedUrl = BuildConfig.ROUTE_SCHEDULE_API.replace("{{route_id}}",routeId);
        final String url = replacedUrl.replace("{{schedule_date}}",reportDate);

        // execute() blocks, so each call starts a new thread to do the network work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    // Only status 200 counts as success, so any other status, including other 2xx
                    // codes, goes to onNotFound.
                    if (response.code() == 200) {
                        // The body is read fully as a string and mapped to List<Schedule>; a parse
                        // error falls into the catch below.
                        final List<Schedule> schedules = mapper.readValue(response.body().string(),
                                mapper.getTypeFactory().constructCollectionType(List.class, Schedule.class));
                        // Handlers are invoked through runOnUiThread, so they can update views
                        // directly.
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFound(schedules);
                            }
                        });
                    } else {
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.onNotFound();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onNotFound();
                        }
                    });
                }
            }
        }).start();

    }
}
