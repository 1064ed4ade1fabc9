/*
 * One route as Jackson reads it from the update response: text fields stored in the Zh and En
 * columns, routeId, an optional gxcode, and outbound and return stop lists that Updater writes
 * into the route and stop tables.
 */
package maxwin.com.busapp.Network.update;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Route {
    public String departure;
    public String destination;
    public String name;
    public String ddes;
    public String departureE;
    public String destinationE;
    public String nameE;
    public String ddesE;
    /**
     * When this is null, Updater stores the string "0" instead.
     */
    @Nullable
    public String gxcode;
    public int routeId;
    public List<Stop> goStops;
    public List<Stop> backStop;
}
