/*
 * A route group as returned by the route-group endpoint, bound from JSON with unknown fields
 * ignored.
 */
package maxwin.com.busapp.Network.stop_estimate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KmApi_Data {
    public String id;
    public String name;
    public String description;
    public Integer seq;
    public List<KmApi_Routes> routes;
}
