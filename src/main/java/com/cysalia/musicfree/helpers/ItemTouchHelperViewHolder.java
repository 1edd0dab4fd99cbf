package com.cysalia.musicfree.helpers;

/**
 * A row told when a drag or swipe on it starts and when it ends.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
