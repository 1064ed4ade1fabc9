/*
 * Top-level update response: routes to add, change and remove by id, a flush flag, and the version
 * and MD5 that are saved after a write.
 */
package maxwin.com.busapp.Network.update;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateData {
    public List<Route> update;
    /**
     * Java cannot name a field new, so the JSON key new is mapped onto this field.
     */
    @JsonProperty("new")
    public List<Route> neww;
    public List<Integer> delete;
    public boolean flushAll;
    public String version;
    public String md5;
}
