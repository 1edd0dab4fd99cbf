/*
 * Helpers for the Robolectric screen tests. They run the main looper until a condition holds, give
 * a view a fixed 1080-pixel-wide layout, and search a view tree depth-first for the first matching
 * list. shownPopupList reads the window manager's private list of root views and searches the
 * newest one, so it must be called after the popup has been shown.
 */
package com.cysalia.musicfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** What the screen tests share: waiting on the main looper, laying lists out, finding lists on screen. */
final class ScreenHelpers {

    private ScreenHelpers() {
    }

    /**
     * Polls for up to 15 seconds of wall-clock time. Before each check it runs the main looper's
     * queued tasks, so that posted work can make the condition true. Between checks it sleeps 20
     * ms. On timeout it throws an AssertionError naming the given label.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void layout(View v) {
        // The width is exactly 1080 px. The height may grow up to 20000 px, so tall content is
        // measured at nearly its full height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    static int count(RecyclerView list) {
        // A list with no adapter counts as empty instead of failing with a NullPointerException.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The first list under v whose adapter is of this type. */
    static RecyclerView findList(View v, Class<?> adapterType) {
        // isInstance(null) is false, so a RecyclerView with no adapter never matches. Children are
        // searched in index order, and the first match found wins.
        if (v instanceof RecyclerView && adapterType.isInstance(((RecyclerView) v).getAdapter())) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) v).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ListView findListView(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item list of the popup menu that opened last. */
    static ListView shownPopupList() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // mViews holds the window manager's root views in the order they were added, so the last
        // one is taken as the newest popup window.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return findListView(views.get(views.size() - 1));
    }
}
