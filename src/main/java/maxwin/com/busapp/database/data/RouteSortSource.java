/*
 * Supplies the string that InnerRouteDataItem parses to order items.
 */
package maxwin.com.busapp.database.data;

public interface RouteSortSource {
    String getSortTarget();
}
