/*
 * Builds the HTTP request for the travel planner's find-plan endpoint from an origin, a
 * destination and a datetime string. A shared client and JSON mapper are kept alongside it for
 * callers that execute the request and read the reply.
 */
package maxwin.com.busapp.activity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import maxwin.com.busapp.Network.direction_maxwin.MaxwinLocation;

class iBusPlanGetter {
    static OkHttpClient client = new OkHttpClient();
    static com.fasterxml.jackson.databind.ObjectMapper mapper = new ObjectMapper();

    public static HttpUrl transformToDirectionUrl(MaxwinLocation origin, MaxwinLocation destination, String datetime) {

        // fx/fy carry the origin's longitude and latitude and tx/ty the destination's, and HttpUrl
        // encodes the query values.
        return new HttpUrl.Builder()
                .scheme("http")
                .host("bus.taitung.gov.tw")
                .addPathSegment("travel-planner")
                .addPathSegment("find-plan")
                .addQueryParameter("from", origin.name)
                .addQueryParameter("fx", origin.lng)
                .addQueryParameter("fy", origin.lat)
                .addQueryParameter("to", destination.name)
                .addQueryParameter("tx", destination.lng)
                .addQueryParameter("ty", destination.lat)
                .addQueryParameter("datetime", datetime)
                .build();
    }

    public static Request request(HttpUrl directionUrl) {
        // No method is set, so OkHttp sends a GET.
        return new Request.Builder()
                .url(directionUrl)
                .build();
    }
}
