/*
 * Plain holder for one stop of a trip: its trip and scenic ids, its position in the trip,
 * departure time, reminder time and two optional route plans. TravelScenicDataItem stores it in
 * SQLite.
 */
package maxwin.com.busapp.database.data;

import maxwin.com.busapp.Network.direction_protocol.RouteData;

public class TravelScenicData {
    public Integer travel_id;
    public Integer scenic_id;
    public Integer seq;
    public String go_time;
    public Integer notification_time;//此景點的提示時間
    public RouteData plan;
    public RouteData transfer_plan;

    public TravelScenicData(Integer travel_id, Integer scenic_id, Integer seq, String go_time,
                            Integer notification_time, RouteData plan, RouteData transfer_plan) {
        this.travel_id = travel_id;
        this.scenic_id = scenic_id;
        this.notification_time = notification_time;
        this.seq = seq;
        this.go_time = go_time;
        this.plan = plan;
        this.transfer_plan = transfer_plan;
    }

    /**
     * Leaves every field null, for subclasses that fill the fields themselves.
     */
    public TravelScenicData() {
    }
}
