/*
 * Shared touch listener that reports every event as consumed, so the guarded view never scrolls.
 */
package com.zenrario.qiming.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlockListener implements View.OnTouchListener {
    public static final TouchBlockListener INSTANCE = new TouchBlockListener();

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
