/*
 * Jackson target for one array item in transform_weatherApi3's response; every field is a string
 * matched by its exact capitalised key.
 */
package maxwin.com.busapp.activity.GetWeatherData.API_1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherData3
{

    public String SiteName;
    public String County;
    public String UVI;
    public String PublishAgency;
    public String WGS84Lat;
    public String WGS84Lon;
    public String PublishTime;


}
