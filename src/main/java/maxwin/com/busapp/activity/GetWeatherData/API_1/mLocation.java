/*
 * Jackson target for one location: coordinates and name as strings, plus its WeatherElement list.
 */
package maxwin.com.busapp.activity.GetWeatherData.API_1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class mLocation
{
    public String lon;
    public String lat;
    public String locationName;
    public List<WeatherElement> weatherElement;
}
