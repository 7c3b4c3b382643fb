/*
 * A RecyclerView that scrolls itself on a timer and consumes all touch input. startPolling sets
 * both flags and posts the shared AutoPollTask after 32 ms. The task scrolls by 5 px on each axis
 * and reposts itself while both flags stay set. stopPolling ends the loop by clearing polling and
 * removing any pending post. The task holds the view only through a weak reference.
 */
package com.zenrario.qiming.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecycleView extends RecyclerView {
    public boolean polling;
    public boolean started;
    public AutoPollTask autoPollTask;

    public AutoPollRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoPollTask = new AutoPollTask(this);
    }

    /**
     * Calling stopPolling first removes a task that is already posted, so repeated starts do not
     * run several reposting loops side by side.
     */
    public void startPolling() {
        if (polling) {
            stopPolling();
        }
        started = true;
        polling = true;
        postDelayed(autoPollTask, 32);
    }

    public void stopPolling() {
        polling = false;
        removeCallbacks(autoPollTask);
    }

    // Touch input is consumed so the user cannot scroll the list manually
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }

    public static class AutoPollTask implements Runnable {

        public final WeakReference<AutoPollRecycleView> viewRef;

        public AutoPollTask(AutoPollRecycleView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecycleView view = viewRef.get();
            // If the view is gone or either flag is clear, the task returns without reposting, and
            // the loop ends there.
            if (view != null && isPolling(view) && isStarted(view)) {
                view.scrollBy(5, 5);
                view.postDelayed(view.autoPollTask, 32);
            }
        }
    }

    public static boolean isPolling(AutoPollRecycleView view) {
        return view.polling;
    }

    public static boolean isStarted(AutoPollRecycleView view) {
        return view.started;
    }
}
