package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RealtimeBlurView library, which no public registry serves. It blurs nothing: it
 * paints an opaque frosted layer over what it covers, so locked content stays hidden while it shows.
 */
public class RealtimeBlurView extends View {
    private static final int OVERLAY = 0xF2E8E8EE;

    /**
     * attrs reaches View only; the library's blur radius and overlay colour attributes go unread
     * here.
     */
    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(OVERLAY);
    }
}
