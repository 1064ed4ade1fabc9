// Stand-in for com.daimajia.swipe (the adapters' item manager): remembers which positions are open and closes all rows on request.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Lets several rows stay open at once, like the library's Multiple mode; its default Single mode
 * closes other rows when one opens.
 */
public class SwipeItemManager {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Set<SwipeLayout> layouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void bindView(View view, final int position) {
        final SwipeLayout layout = (SwipeLayout) view.findViewById(adapter.getSwipeLayoutResourceId(position));
        layouts.add(layout);
        layout.onStateChange = null;
        if (openPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
        layout.onStateChange = new Runnable() {
            @Override
            public void run() {
                if (layout.isOpen()) {
                    openPositions.add(position);
                } else {
                    openPositions.remove(position);
                }
            }
        };
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : layouts) {
            layout.close();
        }
    }
}
