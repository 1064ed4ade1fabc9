// Stand-in for the old Places API (Places): GEO_DATA_API for GoogleApiClient.Builder.addApi, whose client connects at once, and GeoDataApi for the queries.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class Places {
    private Places() {
    }

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // The context, settings, options and failure listener are ignored, so no
                    // connection failure ever reaches that listener.
                    return new PlacesClient(looper, callbacks);
                }
            }, new Api.ClientKey<PlacesClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
