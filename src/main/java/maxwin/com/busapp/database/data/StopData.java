/*
 * Plain data holder with public fields and no behaviour; only estimateTimeData is marked nullable.
 */
package maxwin.com.busapp.database.data;

import androidx.annotation.Nullable;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;

public class StopData {
    public  String name;
    public  double x;
    public  double y;
    public  int stopId;
    public int seqNo;
    public int routeId;
    public int goBack;
    public int usefulSeq;
    public String nameEn;
    @Nullable
    public EstimateTimeData estimateTimeData;
}
