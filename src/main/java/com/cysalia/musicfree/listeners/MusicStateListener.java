package com.cysalia.musicfree.listeners;

/**
 * A screen part told by its activity when the playing track changes and when the library
 * changed and its data should be loaded again.
 */
public interface MusicStateListener {
    void onMetaChanged();

    void restartLoader();
}
