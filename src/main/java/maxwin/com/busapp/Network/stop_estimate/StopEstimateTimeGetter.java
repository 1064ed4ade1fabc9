/*
 * Synchronously downloads the route groups for an imsi and reports them through a
 * StepEstimateTimeProtocol on the calling thread. The URL is built from fixed parts plus the imsi
 * as one path segment. A 200 body is parsed as a JSON array of KmApi_Data.
 */
package maxwin.com.busapp.Network.stop_estimate;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class StopEstimateTimeGetter {

    static ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds the path api/estop/{imsi}/route-group. HttpUrl encodes the imsi as a single segment,
     * so characters such as slashes cannot add extra path levels.
     */
    private static HttpUrl transformToRouteGroupUrl(String imsi) {
        HttpUrl urlBuilder = new HttpUrl.Builder()
                .scheme("http")
                .host("ebus.kinmen.gov.tw")
                .addPathSegment("api")
                .addPathSegment("estop")
                .addPathSegment(imsi)
                .addPathSegment("route-group")
                .build();
        return urlBuilder;
    }

    private static Request request(HttpUrl uri) {
        return new Request.Builder().url(uri).build();
    }

    /**
     * Blocks until the response arrives, so it must be called off the UI thread. A new
     * OkHttpClient is built on every call.
     */
    public static void update(String imsi, StepEstimateTimeProtocol protocol) {
        OkHttpClient client = new OkHttpClient();
        HttpUrl url = transformToRouteGroupUrl(imsi);
        try {
            Response response = client.newCall(request(url)).execute();

            // A non-200 status and any exception both end in downloadFail.
            if(response.code() == 200) {
                List<KmApi_Data> list = mapper.readValue(response.body().string(),
                        mapper.getTypeFactory().constructCollectionType(List.class, KmApi_Data.class));
                Log.d("ebus.kinmen", "imsi:" + imsi + ", " + list.size());

                // An exception thrown inside downloadComplete is also caught below, so
                // downloadFail then runs after it.
                protocol.downloadComplete(list);
            }
            else protocol.downloadFail();
        } catch (Exception e) {
            e.printStackTrace();
            protocol.downloadFail();
        }
    }
}
