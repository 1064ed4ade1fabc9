package maxwin.com.busapp.specificUtil.estimateTime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchLabelProtocol;

import org.json.JSONObject;

/**
 * Small label above an estimate list. It polls the live estimates on a RouteEstimateHandlerThread
 * (startEstimate / stopEstimate) and, while its stopwatch runs (start / resume until pause /
 * stop), shows how many seconds ago the last estimates arrived.
 */
public class EstimateTimeLabel extends TextView {
    private static final long TICK_MS = 1000;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private StopwatchLabelProtocol delegate;
    private RouteEstimateHandlerThreadProtocol estimateTimeDelegate;
    private RouteEstimateHandlerThread routeEstimateHandlerThread;
    private boolean running = false;
    /** SystemClock.elapsedRealtime of the last estimates, 0 while none has arrived. */
    private long lastUpdate = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refreshText();
            uiHandler.postDelayed(this, TICK_MS);
        }
    };

    private final Runnable updated = new Runnable() {
        @Override
        public void run() {
            lastUpdate = SystemClock.elapsedRealtime();
            refreshText();
        }
    };

    /**
     * Called on the polling thread. Results are passed on there; only the label's own text is
     * moved to the UI thread.
     */
    private final RouteEstimateHandlerThreadProtocol estimateCallback = new RouteEstimateHandlerThreadProtocol() {
        @Override
        public void updateUI(JSONObject data) {
            uiHandler.post(updated);
            RouteEstimateHandlerThreadProtocol d = estimateTimeDelegate;
            if (d != null)
                d.updateUI(data);
        }

        @Override
        public void invalidateEstimateData() {
            RouteEstimateHandlerThreadProtocol d = estimateTimeDelegate;
            if (d != null)
                d.invalidateEstimateData();
        }
    };

    public EstimateTimeLabel(Context context) {
        super(context);
    }

    public EstimateTimeLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EstimateTimeLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(StopwatchLabelProtocol delegate) {
        this.delegate = delegate;
    }

    public void setEstimateTimedelegate(RouteEstimateHandlerThreadProtocol estimateTimeDelegate) {
        this.estimateTimeDelegate = estimateTimeDelegate;
    }

    /**
     * The polling thread, or null when no polling runs.
     */
    public RouteEstimateHandlerThread getRouteEstimateHandlerThread() {
        return routeEstimateHandlerThread;
    }

    /* ------------------------------------------ stopwatch ------------------------------------ */

    /**
     * Starts the stopwatch afresh: nothing has arrived yet.
     */
    public void start() {
        lastUpdate = 0;
        running = false;
        resume();
    }

    /**
     * Stops the stopwatch and forgets the last update.
     */
    public void stop() {
        pause();
        lastUpdate = 0;
        refreshText();
    }

    /**
     * Stops the ticking; the time of the last update is kept.
     */
    public void pause() {
        running = false;
        uiHandler.removeCallbacks(tick);
    }

    /**
     * Continues the ticking. Does nothing while it already runs.
     */
    public void resume() {
        if (running)
            return;
        running = true;
        uiHandler.removeCallbacks(tick);
        uiHandler.post(tick);
    }

    private void refreshText() {
        boolean en = "en".equals(WaitBusApplication.language);
        if (lastUpdate == 0) {
            setText(en ? "Updating..." : "\u66f4\u65b0\u4e2d...");
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - lastUpdate) / 1000;
        setText(en ? "Updated " + seconds + " s ago" : seconds + " \u79d2\u524d\u66f4\u65b0");
    }

    /* ------------------------------------------ estimate ------------------------------------- */

    /**
     * Polls the estimates of routeIds (comma-separated, "" polls nothing) every refreshSeconds,
     * starting with a fetch at once. While polling already runs, the routes and period are
     * replaced.
     */
    public void startEstimate(String routeIds, int refreshSeconds) {
        if (routeEstimateHandlerThread == null) {
            routeEstimateHandlerThread = new RouteEstimateHandlerThread(estimateCallback);
            routeEstimateHandlerThread.start();
        }
        routeEstimateHandlerThread.setRouteIds(routeIds, refreshSeconds);
        routeEstimateHandlerThread.lazyHandler().sendEmptyMessage(RouteEstimateHandlerThread.FETCH);
    }

    /**
     * Ends the polling. A fetch still running delivers nothing.
     */
    public void stopEstimate() {
        if (routeEstimateHandlerThread != null) {
            routeEstimateHandlerThread.quit();
            routeEstimateHandlerThread = null;
        }
        uiHandler.removeCallbacks(updated);
    }
}
