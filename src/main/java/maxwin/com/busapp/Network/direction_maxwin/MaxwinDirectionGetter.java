/*
 * Builds a travel-planner query URL from an origin and a destination, then fetches it and turns
 * the JSON reply into route objects for a callback. One OkHttp client and one Jackson mapper are
 * shared as statics by all calls. update uses execute(), which blocks the calling thread until the
 * reply arrives, and reports the outcome only through the DirectionGetterProtocol callbacks.
 */
package maxwin.com.busapp.Network.direction_maxwin;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.DirectionGetterProtocol;
import maxwin.com.busapp.Network.direction_protocol.RouteData;

public class MaxwinDirectionGetter {
    static OkHttpClient client = new OkHttpClient();
    static ObjectMapper mapper = new ObjectMapper();

    /**
     * Each endpoint is sent as a name plus x/y pair, where x is the longitude and y the latitude.
     * The etd and eta parameters are always sent empty.
     */
    public static HttpUrl transformToDirectionUrl(MaxwinLocation origin, MaxwinLocation destination) {
        return new HttpUrl.Builder()
                .scheme("http")
                .host("203.0.113.10")
                .addPathSegment("travel-planner")
                .addPathSegment("find-plan")
                .addQueryParameter("from", origin.name)
                .addQueryParameter("fx", origin.lng)
                .addQueryParameter("fy", origin.lat)
                .addQueryParameter("to", destination.name)
                .addQueryParameter("tx", destination.lng)
                .addQueryParameter("ty", destination.lat)
                .addQueryParameter("etd", "")
                .addQueryParameter("eta", "")
                .build();
    }

    private static Request request(HttpUrl url) {
        return new Request.Builder().url(url).build();
    }

    /**
     * Any exception ends in downloadFail, including a network error, a JSON parse error, or an
     * exception thrown by downloadComplete itself. In that last case both callbacks run.
     */
    public static void update(HttpUrl url, DirectionGetterProtocol protocol) {
        Log.d("Yume","update start");
        try {
            Response response = client.newCall(request(url)).execute();
            if (response.code() == 200) {

                // Reading the body as a string consumes and closes it. The reply must be a JSON
                // array of route objects.
                List<MaxwinRoute> maxwinRoutes = mapper.readValue(
                        response.body().string(),
                        mapper.getTypeFactory().constructCollectionType(List.class, MaxwinRoute.class));
                // The routes are copied into a new list because Java generics are invariant, so a
                // List<MaxwinRoute> cannot be passed where a List<RouteData> is expected.
                List<RouteData> routeDatas = new ArrayList<>();
                for (MaxwinRoute route : maxwinRoutes) {
                    routeDatas.add(route);
                }
                protocol.downloadComplete(routeDatas);
            } else {
                // On a non-200 reply the body is never read, so it is closed here to release the
                // connection.
                response.body().close();
                protocol.downloadFail();
            }
        } catch (Exception e) {
            protocol.downloadFail();
            e.printStackTrace();
        }
    }
}
