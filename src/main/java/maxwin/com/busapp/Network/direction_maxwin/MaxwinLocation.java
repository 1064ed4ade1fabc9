/*
 * A JSON-mapped place whose name and coordinates are kept as strings. location() parses them into
 * a map LatLng and fails on text that is not numeric.
 */
package maxwin.com.busapp.Network.direction_maxwin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaxwinLocation implements Serializable {
    public String name;
    public String lat;
    public String lng;

    public LatLng location() {
        return new LatLng(Double.valueOf(lat), Double.valueOf(lng));
    }
}
