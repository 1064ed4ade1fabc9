/*
 * Callbacks for ScheduleFinder.fetch, which invokes them on the activity's UI thread.
 */
package maxwin.com.busapp.Network.schedule;

import java.util.List;

public interface ScheduleFinderHandler {
    void onFound(List<Schedule> schedules);
    void onNotFound();
}
