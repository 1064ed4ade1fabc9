/*
 * Downloads today's schedules for every route in a list of route groups and joins them to their
 * routes. transformToScheduleUrl gathers all route ids into one comma-separated query parameter,
 * update sends one blocking request, and combine attaches each Schedule to the route whose Id
 * equals its route_id. Results and failures go to a StopScheduleProtocol on the calling thread.
 */
package maxwin.com.busapp.Network.stop_estimate;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import maxwin.com.busapp.Network.schedule.Schedule;

public class StopScheduleGetter {

    static ObjectMapper mapper = new ObjectMapper();

    /**
     * Joins ids in group order, then route order. For example, groups with routes [A, B] and [C]
     * produce "A,B,C," and the trailing comma is trimmed below to give "A,B,C".
     */
    private static HttpUrl transformToScheduleUrl(List<KmApi_Data> kmData) {

        String routelistId = "";

        // Throws if kmData or any group's routes list is null.
        for(KmApi_Data kd : kmData){
            String route_idtmp ="";
            //組字串
            for(KmApi_Routes r : kd.routes){
                route_idtmp += r.Id + ",";
            }

            routelistId += route_idtmp;
        }

        Log.d("combineDatas","fff, routeIds:" + routelistId);
        //把結尾 「，」刪除
        if(routelistId.endsWith(",") && routelistId.length() >0){
            routelistId = routelistId.substring(0, routelistId.length() - 1);
        }

        // Today's date in the device's default time zone, in yyyy-MM-dd form.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date today = Calendar.getInstance().getTime();
        String reportDate = df.format(today);

        HttpUrl urlBuilder = new HttpUrl.Builder()
                .scheme("http")
                .host("203.0.113.10")
                .addPathSegment("api")
                .addPathSegment("schedule")
                .addQueryParameter("date", reportDate)
                .addQueryParameter("route_ids", routelistId)
                .build();
        return urlBuilder;
    }

    private static Request request(HttpUrl uri) {
        return new Request.Builder().url(uri).build();
    }

    /**
     * Blocks on the network, so it must run off the UI thread; StopEstimateTimeHandlerThread calls
     * it from its own looper thread.
     */
    public static void update(List<KmApi_Data> kmData, StopScheduleProtocol protocol) {
        // http request & get List<Schedule>
        OkHttpClient client = new OkHttpClient();
        HttpUrl url = transformToScheduleUrl(kmData);
        Log.d("Yume", "update start");
        Log.d("combineDatas", "url" + url.toString());

        try {
            Response response = client.newCall(request(url)).execute();
            // Only 200 is success. Any other status, or any exception, including one thrown while
            // combining or inside downloadComplete, ends in downloadFail.
            if (response.code() == 200) {
                List<Schedule> list = mapper.readValue(response.body().string(), mapper.getTypeFactory().constructCollectionType(List.class, Schedule.class));
                Log.d("combineDatas", "fff, schedules.size:" + list.size());
                protocol.downloadComplete(combine(kmData, list));
                //恭喜兩個 list已經串起來了! 給前台用回
            } else {
                protocol.downloadFail();
            }
        } catch (Exception e) {
            protocol.downloadFail();
            e.printStackTrace();
        }

    }


    //「 combine 新的資料 」
    public static List<CombineData> combine(List<KmApi_Data> kmData, List<Schedule> schedules) {

        // Relies on CombineData copying routes in order, so cd.routes index i and kmd.routes index
        // i are the same route. Each route scans the whole schedule list, so the cost is routes ×
        // schedules comparisons. A schedule whose route_id matches no route is dropped, and a
        // schedule is added to every route that shares its Id.
        List<CombineData> cdList = new ArrayList<>();
        //1. 把 km的 KmApi_Data 的資料做一次，目的是把 top的資料做出來。
        //  把 SCHEDULE的資料在此時用 r.id 來找

        Log.d("combineDatas", "groups:" + kmData.size() + ", schedules.size:" + schedules.size());

        for (KmApi_Data kmd : kmData) {

            CombineData cd = new CombineData(kmd);

            //2.起迴圈 ， 組成 cd 的 routes
            for (int i = 0; i < kmd.routes.size(); i++) {
                List<Schedule> routeSchedules = new ArrayList<>();
                //「拿第i個 route 的 Id」去對比 schedule
                for (Schedule sch : schedules) {
                    // Throws if a schedule has a null route_id. Ids are compared as exact,
                    // case-sensitive strings.
                    if (sch.route_id.equals(kmd.routes.get(i).Id)) {
                        routeSchedules.add(sch);
                        Log.d("combineDatas", "fff, route_id:" + sch.route_id + " ," + routeSchedules.size() + " /time:" + sch.schedule_time);
                    }
                }
                // Replaces the empty default list; a route with no matches gets a new empty list,
                // and matches keep their order from the input.
                cd.routes.get(i).schedules = routeSchedules;
            }


            //3.組好一筆 cd
            cdList.add(cd);
        }
        // One CombineData per group, in input order.
        return cdList;
    }
}
