/*
 * Models one step of a directions leg and serves it through StepData. A step yields a text
 * description chosen by travel mode and an icon loaded into a view. Its path is decoded from the
 * encoded polyline into points, bounds and a camera update. A step counts as transit only when
 * travel_mode is exactly "TRANSIT"; anything else, including null, is described from its HTML
 * instructions.
 */
package maxwin.com.busapp.Network.direction_google;

import android.content.Context;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;
import com.maxwin.itravel_pd.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.StepData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.util.MapUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionStep implements Serializable,StepData{
    public String end_address;
    public DirectionLeg.DirectionValue distance;
    public DirectionLeg.DirectionValue duration;
    public DirectionLatLng end_location;
    public String html_instructions;
    public DirectionPolyline polyline;
    public String start_address;
    public DirectionLatLng start_location;
    public String travel_mode;
    public DirectionTransitDetail transit_details;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionStop implements Serializable {
        public String name;
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionVehicle implements Serializable {
        public String icon;
        public String name;
        public String type;
        public String getIconUrl() {
            return "http:"+icon;
        }
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionLine implements Serializable {
        public String name;
        public String short_name;

        public DirectionVehicle vehicle;
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionTransitDetail implements Serializable {
        public DirectionStop arrival_stop;
        public DirectionStop departure_stop;
        public DirectionLine line;
    }


    /**
     * Only these two modes are told apart, and getTravelMode always returns one of them, so the
     * default branch in getDescription is never reached.
     */
    private enum TravelMode {
        TRANSIT,
        OTHER
    }

    public String getDescription() {
        TravelMode mode = getTravelMode();
        switch (mode) {
            case TRANSIT:
                // Builds two lines: the take text, vehicle name, line short name and bracketed
                // duration, then after a newline the departure stop, the to text and the arrival
                // stop. Every part of transit_details used here must be present.
                return  WaitBusApplication.resources.getString(R.string.DirectionStep_take)+ transit_details.line.vehicle.name +
                        transit_details.line.short_name + " (" + duration.text + ")"+
                        "\n"+transit_details.departure_stop.name +
                        WaitBusApplication.resources.getString(R.string.DirectionStep_to)+ transit_details.arrival_stop.name;

            case OTHER:
                // The instructions are used as given, HTML tags included, with the duration text
                // in brackets directly after them.
                return (this.html_instructions) + "(" + duration.text + ")";

            default:
                return "";
        }

    }

    private TravelMode getTravelMode() {
        if (this.travel_mode != null && this.travel_mode.equals("TRANSIT")) {
                return TravelMode.TRANSIT;

        }
        return TravelMode.OTHER;
    }

    public static class DirectionLatLng implements Serializable{
        public Double lat;
        public Double lng;
        public LatLng getLatLng(){return new LatLng(lat,lng);}
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DirectionPolyline implements Serializable {
        public String points;
        public List<LatLng> getPoints() {
            // Decodes on every call, so each caller gets a fresh list.
            return PolyUtil.decode(points);
        }

        public CameraUpdate getCameraUpdate(){
            List<LatLng> pointList = getPoints();
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng point : pointList){
                builder.include(point);
            }
            // LatLngBounds.Builder.build throws if no point was included, so an empty polyline
            // cannot produce a camera update.
            return CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    MapUtil.CAMERA_BOUNDS_PADDING);
        }
    }

    //StepData

    @Override
    public String stepDescription() {
        return getDescription();
    }

    @Override
    public DirectionLine travelModeImage(Context vc, ImageView view) {
        // For transit, the vehicle's icon is loaded and the line is returned; for every other
        // mode, a fixed walking icon is loaded and null is returned.
        if(travel_mode.equals("TRANSIT")) {
            Picasso.with(vc).load(transit_details.line.vehicle.getIconUrl()).into(view);
            return transit_details.line;
        }
        else {
            Picasso.with(vc).load("http://maps.gstatic.com/mapfiles/transit/iw2/6/walk.png").into(view);
        }
        return null;
    }

    @Override
    public List<LatLng> points() {
        return polyline.getPoints();
    }

    @Override
    public CameraUpdate gmsCameraUpdate() {
        // Padding comes from MapUtil.CAMERA_BOUNDS_PADDING, the same as the polyline's own camera
        // update.
        return CameraUpdateFactory.newLatLngBounds(
                gmsBounds(),
                MapUtil.CAMERA_BOUNDS_PADDING);
    }

    @Override
    public Polyline gmspPolyline() {
        // Always null; a step keeps no map polyline object.
        return null;
    }

    @Override
    public LatLngBounds gmsBounds() {

        // Same bounds computation as DirectionPolyline.getCameraUpdate, decoded from the raw
        // points string.
        List<LatLng> pointList = PolyUtil.decode(polyline.points);

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : pointList){
            builder.include(point);
        }

        return builder.build();
    }

    @Override
    public LatLng startLocation() {
        return start_location.getLatLng();
    }
}
