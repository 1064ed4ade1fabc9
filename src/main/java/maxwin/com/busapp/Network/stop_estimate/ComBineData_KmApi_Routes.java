/*
 * Copy of a KmApi_Routes route that also carries the schedules matched to it.
 * StopScheduleGetter.combine fills schedules by comparing each Schedule's route_id with Id.
 */
package maxwin.com.busapp.Network.stop_estimate;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.schedule.Schedule;

public class ComBineData_KmApi_Routes {

    /**
     * Copies every route field by position. Several adjacent parameters are all Strings, so a
     * caller that swaps two arguments still compiles but stores the values in the wrong fields.
     */
    public ComBineData_KmApi_Routes(String ddesc, int seq,
                                    String routeMapImageUrl, String timescheduleUrl, int weight,
                                    String op_type, String id, String nameZh, String departureZh,
                                    String destinationZh) {
        super();
        this.ddesc = ddesc;
        this.seq = seq;
        this.routeMapImageUrl = routeMapImageUrl;
        TimescheduleUrl = timescheduleUrl;
        this.weight = weight;
        this.op_type = op_type;
        Id = id;
        NameZh = nameZh;
        DepartureZh = departureZh;
        DestinationZh = destinationZh;
    }


    public String ddesc;
    public int seq;
    public String routeMapImageUrl;
    public String TimescheduleUrl;

    public int weight;
    public String op_type;

    public String Id;
    public String NameZh;
    public String DepartureZh;
    public String DestinationZh;
    /**
     * Starts empty, so a route is never left with a null list; combine replaces it with the list
     * of schedules it matched.
     */
    public List<Schedule> schedules = new ArrayList<>();
}
