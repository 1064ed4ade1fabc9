/*
 * Models the JSON reply of the Google Directions service for Jackson. Each route exposes its first
 * leg through the RouteData interface, falling back to empty strings or (0, 0) when the route has
 * no legs. It also turns the reply's two corner points into map bounds.
 */
package maxwin.com.busapp.Network.direction_google;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.Network.direction_protocol.StepData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Direction implements Serializable {
    public String status;
    public List<DirectionRoute> routes;
    /**
     * Success means the status string is exactly "OK"; a missing status counts as failure.
     */
    public boolean isRequestSuccess(){
        if(status == null){
            return false;
        }
        return status.equals("OK");
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionRoute implements Serializable, RouteData {
        public List<DirectionLeg> legs;
        public DirectionBounds bounds;
        public String copyrights;

        @Nullable
        DirectionLeg firstLeg(){
            if(legs.size() >= 1) {
                return legs.get(0);
            }
            return null;
        }

        @Override
        public String travelTimeDescription() {
            DirectionLeg leg = firstLeg();
            if (leg != null) {
                return leg.getTravelTimeDescription();
            }
            return "";
        }

        @Override
        public List<StepData> steps() {
            // A new list is built because a List<DirectionStep> cannot be returned as a
            // List<StepData>; each step is added through its StepData view.
            List<StepData> result = new ArrayList<StepData>();
            DirectionLeg leg = firstLeg();
            if(leg != null){
                for (DirectionStep step : leg.steps){
                    result.add(step);
                }
            }
            return result;
        }

        @Override
        public String start_address() {
            return firstLeg() != null? firstLeg().start_address:"";
        }

        @Override
        public String end_address() {
            return firstLeg() != null? firstLeg().end_address:"";
        }

        @Override
        public LatLng start_location() {
            // With no leg, the location defaults to latitude 0, longitude 0.
            return firstLeg() != null ?firstLeg().start_location.getLatLng():new LatLng(0, 0);
        }

        @Override
        public LatLng end_location() {
            return firstLeg() != null ?firstLeg().end_location.getLatLng():new LatLng(0, 0);
        }

        @Override
        public LatLngBounds gmsBounds() {
            return bounds.getBounds();
        }
    }
    public static class DirectionBounds implements Serializable {
        public DirectionStep.DirectionLatLng northeast;
        public DirectionStep.DirectionLatLng southwest;
        public LatLngBounds getBounds(){
            // LatLngBounds takes the south-west corner first, so the two fields are passed in that
            // order.
            return new LatLngBounds(southwest.getLatLng(),northeast.getLatLng());
        }
    }
}
