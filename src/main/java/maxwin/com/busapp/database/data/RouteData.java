/*
 * Plain holder for one route's names, descriptions, endpoints and ids, each in a default and an
 * English form where both exist, filled by Jackson; JSON properties without a matching field are
 * ignored.
 */
package maxwin.com.busapp.database.data;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RouteData {

    public boolean star;
    public boolean isGroup;
    public String name;
    public String nameEn;
    public String gzName;
    public String ddes;
    public String ddesEn;
    public String destination;
    public String destinationEn;
    public String departure;
    public String departureEn;
    public String routeIdString;
    public int routeId;
    public int seq;
    @Nullable
    public String gxcode;

}
