package maxwin.com.busapp.specificUtil.estimateTime;

import android.os.Handler;
import android.os.Message;

import maxwin.com.busapp.Network.estimate.EstimateTimeGetter;
import maxwin.com.busapp.Network.estimate.EstimateTimeGetterProtocol;
import maxwin.com.busapp.util.YumeHandlerThread;

import org.json.JSONObject;

/**
 * Polls the estimate times of a comma-separated list of route ids. Message FETCH (0) fetches at
 * once; after each fetch the next one is queued refreshSeconds later. Results go to the protocol
 * on this thread.
 */
public class RouteEstimateHandlerThread extends YumeHandlerThread {
    public static final int FETCH = 0;

    private final RouteEstimateHandlerThreadProtocol protocol;
    private volatile String routeIds = "";
    private volatile int refreshSeconds = 30;
    private volatile boolean quitting = false;

    public RouteEstimateHandlerThread(RouteEstimateHandlerThreadProtocol protocol) {
        super("RouteEstimate");
        this.protocol = protocol;
    }

    /**
     * Public so that screens can force a fetch with sendEmptyMessage(FETCH). Synchronized with
     * onLooperPrepared so that only one handler is ever made.
     */
    @Override
    public synchronized Handler lazyHandler() {
        if (mLazyHandler == null)
            mLazyHandler = new Handler(getLooper(), this);
        return mLazyHandler;
    }

    @Override
    protected synchronized void onLooperPrepared() {
        // Keeps a handler made by lazyHandler before the looper was ready, so that removeMessages
        // reaches every queued fetch.
        if (mLazyHandler == null)
            mLazyHandler = new Handler(getLooper(), this);
    }

    /**
     * Replaces the polled routes and period. They are used from the next fetch on.
     */
    public void setRouteIds(String routeIds, int refreshSeconds) {
        this.routeIds = routeIds == null ? "" : routeIds;
        if (refreshSeconds > 0)
            this.refreshSeconds = refreshSeconds;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != FETCH)
            return false;
        // A forced fetch replaces the scheduled one.
        lazyHandler().removeMessages(FETCH);
        String ids = routeIds;
        // With no routes there is nothing to ask for; polling goes on in case routes are set later.
        if (ids.length() > 0) {
            final boolean[] answered = {false};
            EstimateTimeGetter.update(ids, new EstimateTimeGetterProtocol() {
                @Override
                public void downloadComplete(JSONObject data) {
                    answered[0] = true;
                    if (!quitting)
                        protocol.updateUI(data);
                }

                @Override
                public void downloadFail() {
                    answered[0] = true;
                    if (!quitting)
                        protocol.invalidateEstimateData();
                }
            });
            // update() calls back on every path; this stays as a fallback.
            if (!answered[0] && !quitting)
                protocol.invalidateEstimateData();
        }
        if (!quitting)
            lazyHandler().sendEmptyMessageDelayed(FETCH, refreshSeconds * 1000L);
        return true;
    }

    /**
     * No result is delivered after this, even from a fetch that is still running.
     */
    @Override
    public boolean quit() {
        quitting = true;
        return super.quit();
    }
}
