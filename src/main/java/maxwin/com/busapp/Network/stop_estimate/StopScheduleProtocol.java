/*
 * Callbacks for StopScheduleGetter.update, invoked synchronously on the thread that called it.
 */
package maxwin.com.busapp.Network.stop_estimate;

import java.util.List;

public interface StopScheduleProtocol {
    void downloadComplete(List<CombineData> combineDatas);
    void downloadFail();
}
