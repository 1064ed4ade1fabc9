/*
 * A source-neutral view of one route, giving its time summary, step list, start and end names and
 * positions, and the map bounds that enclose it.
 */
package maxwin.com.busapp.Network.direction_protocol;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.List;

public interface RouteData extends Serializable {

    public String travelTimeDescription();

    public List<StepData> steps();

    public String start_address();
    public String end_address();
    public LatLng start_location();
    public LatLng end_location();

    public LatLngBounds gmsBounds();
}
