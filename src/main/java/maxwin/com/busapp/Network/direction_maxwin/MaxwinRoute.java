/*
 * A JSON-mapped travel plan that serves as RouteData. Its endpoints, steps and map bounds come
 * from the parsed fields. Steps are copied into a fresh list on each call, and the route's bounds
 * are decoded from its encoded overview polyline.
 */
package maxwin.com.busapp.Network.direction_maxwin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.Network.direction_protocol.StepData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaxwinRoute implements RouteData, Serializable {
    public String arrival_time;
    public String departure_time;
    public MaxwinLocation from;
    public MaxwinLocation to;
    public List<MaxwinStep> steps;
    public String overview_polyline;
    public String fare;
    public String duration;
    public Double distance;

    @Override
    public String travelTimeDescription() {
        // For example, departure "08:00", arrival "08:45" and duration "45 min" give "08:00 ~
        // 08:45 (45 min)". A missing field prints as "null".
        return String.format("%s ~ %s (%s)", departure_time, arrival_time, duration);
    }

    @Override
    public List<StepData> steps() {
        // The list is rebuilt on every call and widened to StepData, so changes to the returned
        // list do not touch the steps field.
        List<StepData> stepDatas = new ArrayList<>();
        for (MaxwinStep step : steps) {
            stepDatas.add(step);
        }
        return stepDatas;
    }

    @Override
    public String start_address() {
        return from.name;
    }

    @Override
    public String end_address() {
        return to.name;
    }

    @Override
    public LatLng start_location() {
        return from.location();
    }

    @Override
    public LatLng end_location() {
        return to.location();
    }

    @Override
    public LatLngBounds gmsBounds() {
        // The polyline is decoded on every call. LatLngBounds.Builder.build throws if no point was
        // included, so an empty polyline makes this method fail.
        List<LatLng> points = PolyUtil.decode(overview_polyline);

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        return builder.build();
    }
}
