/*
 * Jackson target for one time span: start and end strings plus its element values.
 */
package maxwin.com.busapp.activity.GetWeatherData.API_1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Time
{
    public String startTime;
    public String endTime;
    public List<ElementValue> elementValue;
}
