/*
 * Holds one widget entry's values as given by the caller, plus an ID derived from the goBack and
 * stopId arguments, which are not stored in any other form.
 */
package maxwin.com.busapp;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;

public class WidgetItem {
    public String lastUpdateTime;
    public String stopName;
    public String routName;
    public String ROUTE_NAME;
    public String WidgetItemID;
    public int usefulSeq;
    /**
     * Fields without an access modifier are visible only inside this package.
     */
    int ROUTE_ID;
    String GO;
    String BACK;
    int SELECTED_PAGE;
    int SELECTED_ITEM;
    EstimateTimeData estimateTimeData;

    public WidgetItem(String lastUpdateTime, String stopName,
                      String routName, EstimateTimeData estimateTimeData,
                      String ROUTE_NAME, int ROUTE_ID, String GO,
                      String BACK, int SELECTED_PAGE, int SELECTED_ITEM, int usefulSeq,
                      int goBack, int stopId) {
        this.lastUpdateTime = lastUpdateTime;
        this.stopName = stopName;
        this.routName = routName;
        this.estimateTimeData = estimateTimeData;
        this.ROUTE_NAME = ROUTE_NAME;
        this.ROUTE_ID = ROUTE_ID;
        this.GO = GO;
        this.BACK = BACK;
        this.SELECTED_PAGE = SELECTED_PAGE;
        this.SELECTED_ITEM = SELECTED_ITEM;
        this.usefulSeq = usefulSeq;

        // Built by joining the two decimal strings, e.g. goBack 1 and stopId 2345 give "12345".
        this.WidgetItemID = String.valueOf(goBack) + String.valueOf(stopId);
    }

    @Override
    public String toString() {
        // Only four fields are printed, and the estimate data appears through its own toString
        // under the label emsTime.
        return "WidgetItem{" +
                "lastUpdateTime='" + lastUpdateTime + '\'' +
                ", stopName='" + stopName + '\'' +
                ", routName='" + routName + '\'' +
                ", emsTime='" + estimateTimeData + '\'' +
                '}';
    }

}
