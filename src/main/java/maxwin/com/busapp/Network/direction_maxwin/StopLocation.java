/*
 * A plain holder for a stop's id, coordinates and two names. The constructor takes longitude
 * before latitude, and the title arguments fill StopName and StopNameE.
 */
package maxwin.com.busapp.Network.direction_maxwin;

public class StopLocation {
    public int StopId;
    public double Longitude;
    public double Latitude;
    public String StopName;
    public String StopNameE;
    public StopLocation(int stationId,double longitude, double latitude,String title,String titleE){
        this.StopId=stationId;
        this.Longitude=longitude;
        this.Latitude=latitude;
        this.StopName=title;
        this.StopNameE=titleE;
    }
}
