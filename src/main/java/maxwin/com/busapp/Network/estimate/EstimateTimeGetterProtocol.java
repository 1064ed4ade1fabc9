/*
 * Callbacks that update uses to deliver parsed estimate JSON or report a failure.
 */
package maxwin.com.busapp.Network.estimate;

import org.json.JSONObject;

public interface EstimateTimeGetterProtocol {
    void downloadComplete(JSONObject JsonObject_EstimateTime);
    void downloadFail();
}
