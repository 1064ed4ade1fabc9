/*
 * Holds one scenic spot bound from JSON by Jackson, ignoring unknown properties; ScenicDataItem
 * stores it as a table row.
 */
package maxwin.com.busapp.database.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScenicData {
    public List<ScenicImage> images;
    public Integer id;
    public String name;
    public String intro;
    public double nlat;
    public double elong;
    public String icon_img;
    public String county;
    public String town;
    public String address;
    public String zipcode;
}
