/*
 * Runs route-group and schedule downloads on a background looper thread for a
 * StopScheduleFragment. searchScheduleBy posts the imsi as a message. handleMessage then calls
 * StopEstimateTimeGetter, feeds the groups it returns into StopScheduleGetter, and hands the
 * combined data to the fragment on its activity's UI thread. Both downloads run synchronously on
 * this thread, so one search finishes before the next message is read.
 */
package maxwin.com.busapp.Network.stop_estimate;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import maxwin.com.busapp.activity.StopScheduleFragment;
import maxwin.com.busapp.util.YumeHandlerThread;

public class StopEstimateTimeHandlerThread extends YumeHandlerThread{

    private static final int SEARCH_BY_IMSI = 0;
    private static final String KEY_IMSI = "KEY_IMSI";
    /**
     * Held weakly so that this thread does not keep the fragment alive; if the fragment has been
     * collected, the results are dropped.
     */
    WeakReference<StopScheduleFragment> weakFragment;

    private StopEstimateTimeHandlerThread() {
        super("Direction");
    }

    /**
     * The fragment reference is stored before start(), so handleMessage can already see it.
     */
    public static StopEstimateTimeHandlerThread getStartedHandlerThread(StopScheduleFragment fragment) {
        StopEstimateTimeHandlerThread handlerThread = new StopEstimateTimeHandlerThread();
        handlerThread.weakFragment = new WeakReference(fragment);
        handlerThread.start();
        return handlerThread;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SEARCH_BY_IMSI) {
            // The key must match the one written in searchScheduleBy, or the imsi read here is
            // null.
            final String imsi = msg.getData().getString(KEY_IMSI);

            StopEstimateTimeGetter.update(imsi, new StepEstimateTimeProtocol() {
                @Override
                public void downloadComplete(List<KmApi_Data> kmData) {
                    //先幫前台做組合
                    StopScheduleGetter.update(kmData, new StopScheduleProtocol() {
                        @Override
                        public void downloadComplete(List<CombineData> combineDatas) {
                            Log.d("combineDatas", "size:" + combineDatas.size());

                            // Resolved only when the data is ready; if the fragment is gone by
                            // then, nothing is shown.
                            final StopScheduleFragment fragment = weakFragment.get();
                            if (fragment != null) {
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // initData runs before the list is made visible, so the
                                        // list appears already holding the new data.
                                        fragment.initData(combineDatas);
                                        fragment.recyclerView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void downloadFail() {
                            // On a schedule failure, every queued message and callback on this
                            // thread's handler is removed.
                            StopEstimateTimeHandlerThread.this.lazyHandler().removeCallbacksAndMessages(null);
                        }

                    });
                }

                @Override
                public void downloadFail() {
                    StopEstimateTimeHandlerThread.this.lazyHandler().removeCallbacksAndMessages(null);
                }
            });
            // Also clears the queue after every search, so searches posted while this one was
            // running are discarded rather than run in turn.
            lazyHandler().removeCallbacksAndMessages(null);
        }
        return true;
    }

    /**
     * Can be called from any thread; it only queues the request, and the download happens later in
     * handleMessage.
     */
    public void searchScheduleBy(String imsi) {
        Message msg = new Message();
        msg.what = SEARCH_BY_IMSI;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMSI, imsi);
        msg.setData(bundle);
        lazyHandler().sendMessage(msg);
    }

}
