// Stand-in for the old Places API (GeoDataApi): place predictions from the Places autocomplete web service (answered by the stand-in server), and a place lookup that always succeeds.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GeoDataApi {
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private final OkHttpClient httpClient = new OkHttpClient();

    GeoDataApi() {
    }

    /** bounds and filter are not sent. The request runs when the result is awaited. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, final String query,
                                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        return new PlacesPendingResult<>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() {
                return autocomplete(query);
            }
        });
    }

    /**
     * The given IDs are not used and the result always carries a success status, unlike the
     * library, which looks up and returns the requested places.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new PlacesPendingResult<>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                return new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS));
            }
        });
    }

    private AutocompletePredictionBuffer autocomplete(String query) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            // The language is fixed to zh-TW here, whereas the library answers in the device's
            // locale.
            HttpUrl url = HttpUrl.parse(AUTOCOMPLETE_URL).newBuilder()
                    .addQueryParameter("input", query)
                    .addQueryParameter("language", "zh-TW")
                    .addQueryParameter("key", BuildConfig.GOOGLE_DIRECTIONS_API_KEY)
                    .build();
            Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
            String body = response.body().string();
            if (!response.isSuccessful()) {
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, "HTTP " + response.code()), predictions);
            }
            JSONObject json = new JSONObject(body);
            String status = json.optString("status");
            if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.ERROR, status), predictions);
            }
            JSONArray array = json.optJSONArray("predictions");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONObject formatting = item.optJSONObject("structured_formatting");
                String description = item.optString("description");
                predictions.add(new AutocompletePrediction(item.optString("place_id"),
                        formatting != null ? formatting.optString("main_text", description) : description,
                        formatting != null ? formatting.optString("secondary_text") : "",
                        description, query));
            }
            return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), predictions);
        } catch (Exception e) {
            return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()), new ArrayList<AutocompletePrediction>());
        }
    }
}
