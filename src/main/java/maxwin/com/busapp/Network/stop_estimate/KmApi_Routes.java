/*
 * One route inside a route group, bound from JSON with unknown fields ignored.
 */
package maxwin.com.busapp.Network.stop_estimate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KmApi_Routes {
    public String ddesc;
    public int seq;
    public String routeMapImageUrl;
    public String TimescheduleUrl;

    public int weight;
    public String op_type;

    /**
     * Matched against Schedule.route_id when schedules are combined with routes.
     */
    public String Id;
    public String NameZh;
    public String DepartureZh;
    public String DestinationZh;

}
