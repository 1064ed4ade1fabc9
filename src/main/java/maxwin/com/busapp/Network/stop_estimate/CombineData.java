/*
 * A route group with its routes, where each route can carry its own schedules.
 */
package maxwin.com.busapp.Network.stop_estimate;

import java.util.ArrayList;
import java.util.List;

public class CombineData {
    public String id;
    public String name;
    public String description;
    public Integer seq;
    /**
     * Initialised empty so that the copy constructor can append to it.
     */
    public List<ComBineData_KmApi_Routes> routes = new ArrayList<>();

    public CombineData(String id, String name, String description, Integer seq, List<ComBineData_KmApi_Routes> routes) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.seq = seq;
        // Replaces the default list with the caller's list, keeping that same reference, which may
        // be null.
        this.routes = routes;
    }

    /**
     * Copies the group fields and builds one route wrapper per KmApi route, in the same order, so
     * index i here matches index i in kmApi_data.routes. Throws if routes is null.
     */
    public CombineData(KmApi_Data kmApi_data) {
        this.id = kmApi_data.id;
        this.name = kmApi_data.name;
        this.description = kmApi_data.description;
        this.seq = kmApi_data.seq;
        for(KmApi_Routes r : kmApi_data.routes){
            this.routes.add(new ComBineData_KmApi_Routes(r.ddesc, r.seq, r.routeMapImageUrl, r.TimescheduleUrl, r.weight,
                    r.op_type, r.Id, r.NameZh, r.DepartureZh, r.DestinationZh));
        }
    }


}
