/*
 * Shows the arrival-alert list in a RecyclerView and switches it in and out of an edit mode in
 * which rows can be swiped away. onCreateView inflates the layout, finds the list and wires
 * NotificationScheduler's adapter to both the RecyclerView and a SimpleItemTouchHelperCallback.
 * onCreateOptionsMenu keeps the menu and resets to non-editing. Because setIsEditing touches both
 * the callback and the menu, setupViews must have run before the menu is built. Each menu
 * selection flips the mode, which enables or disables swiping, swaps the single visible action
 * between edit and save, and rebinds all rows.
 */
package drateza.com.busapp.activity.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.activity.NavFragment;
import maxwin.com.busapp.specificUtil.recyclerViewDrag.SimpleItemTouchHelperCallback;

public class NotificationFragment extends NavFragment {

    private static final int MENU_ITEM_EDIT_ID = 0;
    private static final int MENU_ITEM_SAVE_ID = 1;
    private static final int MENU_ITEM_CANCEL_ID = 2;

    private boolean isEditing ;
    NotificationScheduler.NotificationAdapter adapter;
    private SimpleItemTouchHelperCallback callback;
    private Menu menu;
    RecyclerView recyclerView;

    public NotificationFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, so the edit/save action would not
        // appear and editing could not be turned on.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.notification_fragment,container,false);
        findViews(view);
        setupViews();
        return view;
    }

    private void findViews(View view)
    {
        recyclerView=(RecyclerView)view.findViewById(R.id.list);
    }

    private void setupViews()
    {
        // The adapter comes from NotificationScheduler, and the same object goes to the swipe
        // callback and the RecyclerView, so swipes act on the rows being shown.
        adapter=NotificationScheduler.getAdapter(getActivity());

        callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Tells RecyclerView that its own size does not change with adapter content, so item
        // changes need no full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left from earlier calls; the menu is kept in a field because
        // setIsEditing rebuilds its items later.
        menu.clear();
        this.menu = menu;

        // Every menu creation starts in non-editing mode: swiping off and only the edit action
        // shown.
        setIsEditing(false);

        super.onCreateOptionsMenu(menu, inflater);
        setActionBarTitle(R.string.action_bar_title_arrival_notify);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit turns editing on, while save and cancel both turn it off; notifyDataSetChanged
        // rebinds every row so each can redraw for the new mode.
        switch (item.getItemId())
        {

            case MENU_ITEM_EDIT_ID:
                setIsEditing(true);
                adapter.notifyDataSetChanged();
                return true;

            case MENU_ITEM_SAVE_ID:
                setIsEditing(false);
                adapter.notifyDataSetChanged();
                return true;

            case MENU_ITEM_CANCEL_ID:
                setIsEditing(false);
                adapter.notifyDataSetChanged();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps three things in step: the flag, whether the callback allows swiping, and which action
     * the menu shows. Both callback and menu must already be set.
     */
    private void setIsEditing(boolean isEditing)
    {
        this.isEditing=isEditing;
        callback.setItemViewSwipeEnabled(isEditing);
        if(isEditing)
        {
            selectSavingMenu(menu);
        }
        else
        {
            selectEditingMenu(menu);
        }
    }

    /**
     * The edit action lives in group 0 and the save action in group 1, so removing both groups
     * empties what this fragment added, whichever mode it was in.
     */
    private void removeAllMenuItem(Menu menu) {
        menu.removeGroup(0);
        menu.removeGroup(1);
    }


    private void selectEditingMenu(Menu menu) {
        removeAllMenuItem(menu);
        menu.add(0,MENU_ITEM_EDIT_ID,0,R.string.notification_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void selectSavingMenu(Menu menu) {
        removeAllMenuItem(menu);
        menu.add(1,MENU_ITEM_SAVE_ID,0,R.string.notification_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

}
