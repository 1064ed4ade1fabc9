package maxwin.com.busapp.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class InsetDecoration extends RecyclerView.ItemDecoration {

    private int mInsets;

    public InsetDecoration() {
        // Every item gets 8 px on each side, so neighbouring items end up 16 px apart.
        mInsets = 8;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //We can supply forced insets for each item view here in the Rect
        outRect.set(mInsets, mInsets, mInsets, mInsets);
    }
}
