/*
 * A callback that receives the parsed routes on success, or a failure signal.
 */
package maxwin.com.busapp.Network.direction_protocol;

import java.util.List;

public interface DirectionGetterProtocol {
    public void downloadComplete(List<RouteData> routeDatas);
    public void downloadFail();
}
