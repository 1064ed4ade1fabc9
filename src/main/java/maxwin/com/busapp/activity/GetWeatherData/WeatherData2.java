/*
 * Jackson target for one array item parsed by transform_weatherApi2; fields match exact
 * capitalised keys.
 */
package maxwin.com.busapp.activity.GetWeatherData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherData2
{
    public String AQI;
    public String Latitude;
    public String Longitude;
    public String County;
    public String SiteName;
}
