/*
 * A HandlerThread that also acts as its own Handler.Callback, so subclasses handle messages on
 * this thread. The handler is made when the looper is prepared, or on demand. quit clears pending
 * work first.
 */
package maxwin.com.busapp.util;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class YumeHandlerThread extends HandlerThread implements
		Handler.Callback {
	protected Handler mLazyHandler;
	
	public YumeHandlerThread(String name) {
		super(name);
	}
	
	protected Handler lazyHandler() {
		// getLooper blocks until the started thread has a looper.
		if (mLazyHandler == null)
			mLazyHandler = new Handler(getLooper(), this);
		return mLazyHandler;
	}
	
	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		mLazyHandler = new Handler(getLooper(), this);
	}
	
	@Override
	public boolean quit() {
		// Drops every pending message and callback before the looper stops.
		lazyHandler().removeCallbacksAndMessages(null);
		return super.quit();
	}
	
}
