package maxwin.com.busapp.specificUtil.stopWatch;

/**
 * Marks the owner of an EstimateTimeLabel (see EstimateTimeLabel.setDelegate). The label needs
 * nothing from it; the estimate results go through RouteEstimateHandlerThreadProtocol.
 */
public interface StopwatchLabelProtocol {
}
