/*
 * One scheduled departure for a route, bound from JSON by Jackson; unknown fields are ignored.
 */
package maxwin.com.busapp.Network.schedule;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule {
    public  String id;
    public  int goback;
    public String schedule_time;
    public String route_id;
    /**
     * May be null, so check it before reading its fields.
     */
    @Nullable
    public Car car;
}
