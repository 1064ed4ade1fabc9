/*
 * Plain holder for a trip's name, image and date strings.
 */
package maxwin.com.busapp.database.data;

public class TravelData {
    public String name;
    public String image;

    public String date;


}
