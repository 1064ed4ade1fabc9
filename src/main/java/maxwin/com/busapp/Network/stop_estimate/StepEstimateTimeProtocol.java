/*
 * Callbacks for StopEstimateTimeGetter.update, invoked synchronously on the thread that called it.
 */
package maxwin.com.busapp.Network.stop_estimate;

import java.util.List;

public interface StepEstimateTimeProtocol {
    void downloadComplete(List<KmApi_Data> list);
    void downloadFail();
}
