/*
 * Vehicle details attached to a schedule entry, bound from JSON; unknown fields are ignored.
 */
package maxwin.com.busapp.Network.schedule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Car {
    public String id;
    public String type;
    public String type_name;
}
