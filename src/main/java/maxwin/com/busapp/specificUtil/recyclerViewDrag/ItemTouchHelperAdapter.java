package maxwin.com.busapp.specificUtil.recyclerViewDrag;

/**
 * Implemented by an adapter whose rows can be dragged and swiped through
 * SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Called for every step of a drag. Returns true when the adapter moved the item.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when the row at position was swiped away.
     */
    void onItemDismiss(int position);
}
