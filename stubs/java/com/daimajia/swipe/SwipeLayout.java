// Stand-in for com.daimajia.swipe (SwipeLayout): a FrameLayout whose last child (the surface) is dragged sideways to reveal the bottom view added with addDrag.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {LayDown, PullOut}

    public enum DragEdge {Left, Right, Top, Bottom}

    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private View bottomView;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    /** Told when the layout opens or closes, so the adapter can restore the state on rebind. */
    Runnable onStateChange;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
    }

    /**
     * Each call replaces the previous edge and bottom view, whereas the library keeps one bottom
     * view per drag edge.
     */
    public void addDrag(DragEdge dragEdge, View bottomView) {
        this.dragEdge = dragEdge;
        this.bottomView = bottomView;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Jumps straight to the open offset with no animation, whereas the library's open() animates
     * by default.
     */
    public void open() {
        setState(true);
    }

    public void close() {
        setState(false);
    }

    private void setState(boolean open) {
        boolean changed = this.open != open;
        this.open = open;
        setOffset(open ? maxOffset() : 0);
        if (changed && onStateChange != null) {
            onStateChange.run();
        }
    }

    private boolean horizontal() {
        return dragEdge == DragEdge.Left || dragEdge == DragEdge.Right;
    }

    /** Signed distance the surface travels when open. */
    private float maxOffset() {
        if (bottomView == null) {
            return 0;
        }
        float size = horizontal() ? bottomView.getWidth() : bottomView.getHeight();
        return dragEdge == DragEdge.Left || dragEdge == DragEdge.Top ? size : -size;
    }

    private float offset() {
        View surface = getSurfaceView();
        return horizontal() ? surface.getTranslationX() : surface.getTranslationY();
    }

    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        float max = maxOffset();
        offset = max < 0 ? Math.max(max, Math.min(0, offset)) : Math.min(max, Math.max(0, offset));
        float hidden = showMode == ShowMode.PullOut && max != 0 ? offset - max : 0;
        if (bottomView != null) {
            // Hidden while closed, so it takes no touches meant for the surface.
            bottomView.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
        if (horizontal()) {
            surface.setTranslationX(offset);
            if (bottomView != null) bottomView.setTranslationX(hidden);
        } else {
            surface.setTranslationY(offset);
            if (bottomView != null) bottomView.setTranslationY(hidden);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bottomView != null) {
            int w = bottomView.getMeasuredWidth();
            int h = bottomView.getMeasuredHeight();
            int x = dragEdge == DragEdge.Right ? right - left - w : 0;
            int y = dragEdge == DragEdge.Bottom ? bottom - top - h : 0;
            bottomView.layout(x, y, x + w, y + h);
        }
        setOffset(open ? maxOffset() : 0);
    }

    private float delta(MotionEvent ev) {
        return horizontal() ? ev.getX() - downX : ev.getY() - downY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float along = Math.abs(delta(ev));
                float across = horizontal() ? Math.abs(ev.getY() - downY) : Math.abs(ev.getX() - downX);
                if (bottomView != null && along > ViewConfiguration.get(getContext()).getScaledTouchSlop() && along > across) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                }
                if (dragging) {
                    setOffset(startOffset + delta(ev));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Opens only if the surface passed half the bottom view's size, ignoring fling
                // speed, which the library also weighs when a drag is released.
                setState(Math.abs(offset()) > Math.abs(maxOffset()) / 2);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
