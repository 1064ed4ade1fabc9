/*
 * Holds one image of a scenic spot, bound from JSON by Jackson with unknown properties ignored.
 */
package maxwin.com.busapp.database.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScenicImage {
    public String thumbnail;
    public String original;
    public Boolean isCover;
    public String thumbnailProp;
}
