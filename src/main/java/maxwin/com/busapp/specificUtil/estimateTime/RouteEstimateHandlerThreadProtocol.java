package maxwin.com.busapp.specificUtil.estimateTime;

import org.json.JSONObject;

/**
 * Receives the results of the estimate polling of an EstimateTimeLabel. Both methods are called on
 * the polling thread, not on the UI thread.
 */
public interface RouteEstimateHandlerThreadProtocol {
    /**
     * data is the whole GetEstimateTime response: route id (as text) to its array of estimates.
     */
    void updateUI(JSONObject data);

    /**
     * The last fetch failed, so the shown estimates are no longer valid.
     */
    void invalidateEstimateData();
}
