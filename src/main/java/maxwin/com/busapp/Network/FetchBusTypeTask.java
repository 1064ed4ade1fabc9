/*
 * Downloads the list of extra car types in the background, parses the JSON array and hands a map
 * keyed by each entry's carId to a callback on the main thread. The callback is held weakly, so a
 * running or finished task never keeps its receiver alive.
 */
package maxwin.com.busapp.Network;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchBusTypeTask extends AsyncTask<Void, Integer, Map<String, JSONObject>> {
    public FetchBusTypeTask(Callback callback) {
        super();
        this.callback = new WeakReference<>(callback);
    }
    @Override
    protected Map<String, JSONObject> doInBackground(Void... voids) {
        // Fetches the bus type entries and maps them by carId; empty map on failure.
        OkHttpClient client = new OkHttpClient();
        // Connections go through ApiDns, so IPv4 addresses are tried first.
        client.setDns(new ApiDns());
        try {
            Response response = client.newCall(new Request.Builder().url(
                    "https://citybus.taichung.gov.tw/ebus/strapi/extra-car-types?_limit=-1"
                    )
                    .build()).execute();
            // Any status other than 200 falls through to the empty map below.
            if (response.code() == 200) {
                Map<String, JSONObject> busTypes = new HashMap<>();
                JSONArray res = new JSONArray(response.body().string());
                for (int i = 0, n = res.length(); i < n; i++) {
                    JSONObject busType = res.getJSONObject(i);
                    // A repeated carId keeps the later entry; an entry without carId throws, and
                    // the catch below discards the whole partial map.
                    busTypes.put(busType.getString("carId"), busType);
                }
                return busTypes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyMap();

    }

    @Override
    protected void onPostExecute(Map<String, JSONObject> busTypes) {
        super.onPostExecute(busTypes);
        Callback cb = callback.get();
        // If the receiver has already been garbage collected, the result is dropped.
        if (cb == null) return;
        cb.onReturn(busTypes);
    }

    public interface Callback {
        void onReturn(Map<String, JSONObject> busTypes);
    }
    private final WeakReference<Callback> callback;

}
