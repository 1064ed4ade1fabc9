/*
 * Jackson target for a named element with a description and its list of Time spans.
 */
package maxwin.com.busapp.activity.GetWeatherData.API_1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherElement
{
    public String elementName;
    public String description;
    public List<Time> time;
}
