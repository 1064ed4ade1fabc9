/*
 * Builds Directions request URLs for transit trips and runs them synchronously, turning the JSON
 * reply into RouteData routes for a callback. One OkHttpClient and one ObjectMapper are shared
 * statically by all calls. Both results and failures arrive on the calling thread through
 * DirectionGetterProtocol, so update must run off the Android main thread.
 */
package maxwin.com.busapp.Network.direction_google;

import android.util.Log;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.DirectionGetterProtocol;
import maxwin.com.busapp.Network.direction_protocol.RouteData;

public class GoogleDirectionGetter {

    static OkHttpClient client = new OkHttpClient();
    static ObjectMapper mapper = new ObjectMapper();

    public static HttpUrl transformToDirectionUrl(
            String startAddress, String destinationAddress, String language,
            String startLat, String startLng, String destLat, String destLng) {
        // Passes a null departure time, which the full overload turns into "now".
        return transformToDirectionUrl(
                startAddress, destinationAddress, null, language,
                startLat, startLng, destLat, destLng);
    }

    public static HttpUrl transformToDirectionUrl(
            String startAddress, String destinationAddress, @Nullable String departureTime,
            String language,
            String startLat, String startLng, String destLat, String destLng) {
        // The fixed parts are: https to maps.googleapis.com at /maps/api/directions/json, transit
        // mode, the caller's language, alternative routes requested, and the API key from the
        // build configuration.
        HttpUrl.Builder resultBuilder = new HttpUrl.Builder()
                .scheme("https")
                .host("maps.googleapis.com")
                .addPathSegment("maps")
                .addPathSegment("api")
                .addPathSegment("directions")
                .addPathSegment("json")
                .addQueryParameter("mode", "transit")
                .addQueryParameter("language", language)
                .addQueryParameter("alternatives", "true")
                .addQueryParameter("key", BuildConfig.GOOGLE_DIRECTIONS_API_KEY);



        // Coordinates win over the address only when both are non-null; with one missing, the
        // address is used. The pair is written latitude first: lat "24.1", lng "120.6" gives
        // "24.1,120.6".
        if(startLat != null && startLng != null){
            resultBuilder.addQueryParameter("origin", startLat+","+startLng);
        }
        else {
            resultBuilder.addQueryParameter("origin", startAddress);
        }

        if(destLat != null && destLng != null){
            resultBuilder.addQueryParameter("destination", destLat+","+destLng);
        }
        else {
            resultBuilder.addQueryParameter("destination", destinationAddress);
        }

        if(departureTime == null){
            resultBuilder.addQueryParameter("departure_time", "now");
        }
        else{
            // A given departure time is passed through exactly as the caller formatted it.
            resultBuilder.addQueryParameter("departure_time", departureTime);
        }



        return resultBuilder.build();
    }

    private static Request request(HttpUrl url) {
        return new Request.Builder().url(url).build();
    }

    public static void update(HttpUrl url, DirectionGetterProtocol callback) {
        Log.d("Yume", "update start");
        try {
            Response response = client.newCall(request(url)).execute();
            // A body whose status is not "OK" (ZERO_RESULTS, NOT_FOUND, ...) ends in downloadFail,
            // as does a missing routes array.
            if (response.code() == 200) {
                // Jackson maps the body onto Direction and its nested classes by field name.
                Direction responseDirection = mapper.readValue(
                        response.body().string(),
                        Direction.class);
                if (!responseDirection.isRequestSuccess()) {
                    callback.downloadFail();
                    return;
                }
                List<RouteData> routes = new ArrayList<>();
                // Each route is copied into a List<RouteData>, since a List<DirectionRoute> is not
                // assignable to it.
                for(Direction.DirectionRoute route: responseDirection.routes)
                    routes.add(route);
                callback.downloadComplete(routes);
            } else {
                callback.downloadFail();
            }
        } catch (Exception e) {
            // Network errors, unreadable bodies and parse errors all end here in downloadFail.
            callback.downloadFail();
            e.printStackTrace();
        }
    }
}
