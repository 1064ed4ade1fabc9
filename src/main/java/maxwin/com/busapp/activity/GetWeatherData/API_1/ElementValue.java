/*
 * Holds one value and its measures string for Jackson, ignoring unknown keys.
 */
package maxwin.com.busapp.activity.GetWeatherData.API_1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ElementValue
{
    public String value;
    public String measures;
}
