/*
 * Holds one leg of a directions route and builds its travel-time line. It uses the reply's
 * departure and arrival times when both are present, and otherwise counts from the current time
 * plus the leg's duration.
 */
package maxwin.com.busapp.Network.direction_google;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import maxwin.com.busapp.util.Macro;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionLeg implements Serializable {
    public DirectionValue distance;
    public DirectionValue duration;
    public String end_address;
    public DirectionStep.DirectionLatLng end_location;
    public String start_address;
    public DirectionStep.DirectionLatLng start_location;
    public List<DirectionStep> steps;
    public DirectionTime departure_time;
    public DirectionTime arrival_time;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionValue implements Serializable{
        public String text;
        public Integer value;
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionTime extends DirectionValue implements Serializable{
        public String time_zone;
    }

    public String getTravelTimeDescription(){
        if(departure_time != null && arrival_time != null) {
            // The line reads departure ~ arrival, followed by the duration text in brackets, so a
            // duration text "35 mins" ends it with " (35 mins)".
            return Macro.getTimeDescription(departure_time.value) + " ~ " + Macro.getTimeDescription(arrival_time.value) + " (" + duration.text + ")";
        }
        else{
            return Macro.getNowTimeDescription() + " ~ " + Macro.getAfterTimeDescription(duration.value) + " (" + duration.text + ")";
        }
    }
}
