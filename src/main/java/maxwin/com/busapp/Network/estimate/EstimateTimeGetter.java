/*
 * Downloads estimate JSON for a list of route ids with a blocking OkHttp GET and reports the
 * outcome through EstimateTimeGetterProtocol.
 */
package maxwin.com.busapp.Network.estimate;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import maxwin.com.busapp.Network.ApiDns;

import org.json.JSONObject;

public class EstimateTimeGetter {
    private static Response run(OkHttpClient client, String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute is synchronous, so update blocks its caller until a response or an error
        // arrives.
        return client.newCall(request).execute();
    }

    public static void update(String routes, final EstimateTimeGetterProtocol protocol) {
        Log.d("Hana","update start");
        String ESIMATE_URL = "http://citybus.taichung.gov.tw:8012/xml4app/GetEstimateTime.json?routeids=";
        String url = ESIMATE_URL + routes;
        OkHttpClient client = new OkHttpClient();
        client.setDns(new ApiDns());

        try {
            Response response = run(client, url);
            // Only status 200 counts as success. Any exception, including a body that is not a
            // JSON object, also ends in downloadFail.
            if(response.code()==200){
                protocol.downloadComplete(new JSONObject(response.body().string()));
            }else{
                protocol.downloadFail();
            }

        } catch (Exception e) {
            e.printStackTrace();
            protocol.downloadFail();
        }
    }


}
