/*
 * Root object transform_weatherApi1 deserializes: a success string plus the nested records.
 */
package maxwin.com.busapp.activity.GetWeatherData.API_1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherData
{
    public String success;
    public Records records;
}
