/*
 * Runs route searches on a background looper thread and reports the outcome to a
 * DirectionFragment. A caller gets the thread from getStartedDirectionHandlerThread and posts
 * NEW_TASK messages through lazyHandler. handleMessage shows the fragment's loading spinner,
 * builds a directions URL and hands it to GoogleDirectionGetter. Its callbacks land in downloadOK
 * or downloadFail, which switch to the activity's UI thread to show the routes or the failure tip.
 * The fragment is held only through a weak reference, so every UI step is skipped once it is gone
 * or detached.
 */
package drateza.com.busapp.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.squareup.okhttp.HttpUrl;

import java.lang.ref.WeakReference;
import java.util.List;

import maxwin.com.busapp.Network.direction_google.GoogleDirectionGetter;
import maxwin.com.busapp.Network.direction_protocol.DirectionGetterProtocol;
import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.WaitBusApplication;

public class DirectionHandlerThread extends HandlerThread implements Handler.Callback {

    /**
     * Message code for a search request; handleMessage ignores any other code.
     */
    public static final int NEW_TASK = 0;
    private Handler mLazyHandler;
    /**
     * Weak so this thread does not keep a finished fragment from being collected; each use
     * re-reads it and checks for null.
     */
    private WeakReference<DirectionFragment> weakFragment;

    /**
     * Synchronized because both the looper thread and callers' threads reach it, so the handler is
     * created at most once. Before start, getLooper returns null; once started, it waits until the
     * looper is prepared, so callers must use this only after the factory has started the thread.
     */
    public synchronized Handler lazyHandler() {
        if (mLazyHandler == null) {
            mLazyHandler = new Handler(getLooper(), this);
        }
        return mLazyHandler;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // 必需指定在looper prepare以後，才new Handler，否則會報錯(can't create handler inside thread that has not called looper.prepare())
        // Goes through the synchronized lazyHandler, so a handler already made there is kept.
        lazyHandler();
    }

    /**
     * Private so every instance comes from getStartedDirectionHandlerThread, with its fragment
     * reference set before the thread starts.
     */
    private DirectionHandlerThread() {
        super("Direction");
    }

    public static DirectionHandlerThread getStartedDirectionHandlerThread(final DirectionFragment fragment) {
        DirectionHandlerThread directionHandlerThread = new DirectionHandlerThread();
        directionHandlerThread.weakFragment = new WeakReference<>(fragment);
        directionHandlerThread.start();
        return directionHandlerThread;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Expects a Bundle whose "from" and "to" strings are sent as the request's origin and
        // destination.
        // A newer search waiting in the queue replaces this one, so only the latest request in a
        // burst is acted on.
        if (msg.what == NEW_TASK && !lazyHandler().hasMessages(NEW_TASK)) {
            String fromString = msg.getData().getString("from");
            String toString = msg.getData().getString("to");
            String fromID = msg.getData().getString("fx");
            String fromName = msg.getData().getString("fy");
            String toID = msg.getData().getString("tx");
            String toName = msg.getData().getString("ty");

            // If the fragment is gone or no longer attached, the UI updates are skipped but the
            // request is still sent.
            final DirectionFragment directionFragment = weakFragment.get();
            final Activity activity = directionFragment == null ? null : directionFragment.getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        directionFragment.recyclerView.setVisibility(View.GONE);
                        directionFragment.tip.setVisibility(View.GONE);
                        directionFragment.plzKeyin.setVisibility(View.GONE);
                        directionFragment.avi.setVisibility(View.VISIBLE);
                        directionFragment.avi.show();
                    }
                });
            }

            {
                // Only the origin and destination strings and the app language go into the URL;
                // the four remaining arguments are passed as null.
                HttpUrl url = GoogleDirectionGetter.transformToDirectionUrl(fromString, toString, WaitBusApplication.language, null, null, null, null);
                Log.d("ssssaaa", url + "");

                // The getter reports back through this protocol, and each callback forwards to the
                // matching method of this thread object.
                GoogleDirectionGetter.update(url, new DirectionGetterProtocol() {
                    @Override
                    public void downloadComplete(List<RouteData> routes) {
                        downloadOK(routes);
                    }

                    @Override
                    public void downloadFail() {
                        DirectionHandlerThread.this.downloadFail();
                    }
                });
            }
        }
        return true;
    }

    /**
     * Shows the list, hides the tip and spinner, and gives the routes to the fragment's adapter;
     * the view changes are posted with runOnUiThread so they run on the activity's UI thread.
     */
    void downloadOK(final List<RouteData> routes) {
        final DirectionFragment directionFragment = weakFragment.get();
        final Activity activity = directionFragment == null ? null : directionFragment.getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    directionFragment.recyclerView.setVisibility(View.VISIBLE);
                    directionFragment.tip.setVisibility(View.GONE);
                    directionFragment.avi.setVisibility(View.GONE);
                    directionFragment.avi.hide();
                    directionFragment.adapter.setRoutes(routes);
                    directionFragment.adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Hides the list and spinner and shows the failure tip on the UI thread, leaving the previous
     * routes in the adapter.
     */
    void downloadFail() {
        final DirectionFragment directionFragment = weakFragment.get();
        final Activity activity = directionFragment == null ? null : directionFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    directionFragment.recyclerView.setVisibility(View.GONE);
                    directionFragment.tip.setVisibility(View.VISIBLE);
                    directionFragment.avi.setVisibility(View.GONE);
                    directionFragment.avi.hide();
                }
            });
        }
    }

    @Override
    public boolean quit() {
        // Clears every queued search and posted callback on this handler before the looper stops,
        // so no pending request starts afterwards.
        lazyHandler().removeCallbacksAndMessages(null);
        return super.quit();
    }
}
