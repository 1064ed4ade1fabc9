/*
 * Hands the widget host a new GridRemoteViewsFactory for each adapter intent, built on the
 * application context.
 */
package maxwin.com.busapp;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GridWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
