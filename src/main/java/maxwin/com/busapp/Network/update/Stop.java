/*
 * One stop in a route's list; Updater stores y as latitude, x as longitude and the list position
 * as seqNo.
 */
package maxwin.com.busapp.Network.update;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Stop {
    public String name;
    public String nameE;
    public double x;
    public double y;
    public int stopId;
}
