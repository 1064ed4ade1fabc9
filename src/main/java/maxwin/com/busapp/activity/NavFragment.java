/*
 * Base class for pages hosted by NavActivity: it reaches the host through getActivity() to set the
 * toolbar title and background, and reaches the application's SQLite database for data updates.
 * updateData creates the progress dialog that showLoadingDialog shows later, so showLoadingDialog
 * has to be called after updateData.
 */
package maxwin.com.busapp.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;

import maxwin.com.busapp.Network.update.Updater;
import maxwin.com.busapp.WaitBusApplication;

public  abstract class NavFragment extends Fragment {
    /**
     * Null until updateData creates it and hands it to Updater.
     */
    private ProgressDialog mDialog;

    /**
     * Returns null while the fragment is detached; the cast throws if the host is some other
     * activity.
     */
    public maxwin.com.busapp.activity.NavActivity getNav() {
        return (NavActivity) getActivity();
    }
    /**
     * Creates a new dialog on each call and passes it to Updater.update together with the database
     * and the handler.
     */
    public void updateData(Handler handler) {
        mDialog =new ProgressDialog(getNav());
        Updater.update(getActivity(), getDb(), mDialog, handler);
    }

    public void showLoadingDialog() {
        mDialog.setMessage("路線更新中...");
        mDialog.setCancelable(false);
        mDialog.show();
    }

    protected void setActionBarTitle(String title) {
        getNav().setActionBarTitle(title);
    }

    protected void setActionBarTitle(int titleId) {
        getNav().setActionBarTitle(titleId);
    }

    /**
     * Unlike the title setters, this returns quietly when the fragment is detached or the host has
     * no action bar.
     */
    protected void setActionBarBG(int color) {
        NavActivity nav = getNav();
        if(nav==null)
            return;

        final ActionBar actionBar = nav.getSupportActionBar();
        if(actionBar==null)
            return;

        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    public SQLiteDatabase getDb () {
        return((WaitBusApplication)getActivity().getApplication()).getDb();
    }

    public Fragment getFragment(){
        return this;
    }
}
