// Stand-in for com.weigan.loopview: the callback a LoopView calls when its selection changes.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
