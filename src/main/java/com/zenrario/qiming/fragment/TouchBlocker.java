package com.zenrario.qiming.fragment;

import android.view.MotionEvent;
import android.view.View;

/** Consumes every touch event it receives. */
public final class TouchBlocker implements View.OnTouchListener {
   /**
    * Returning true marks the event handled, so the view's own touch handling never sees it.
    */
   @Override
   public boolean onTouch(View v, MotionEvent event) {
      return true;
   }
}
