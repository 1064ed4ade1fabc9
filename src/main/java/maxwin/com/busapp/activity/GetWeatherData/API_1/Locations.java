/*
 * Jackson target wrapping the location list; unknown JSON keys are ignored.
 */
package maxwin.com.busapp.activity.GetWeatherData.API_1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Locations
{
    public List<mLocation> location;
}
