/*
 * Click listener that ignores every click, shared through its static INSTANCE field.
 */
package com.zenrario.qiming.fragment;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   @Override
   public final void onClick(View it) {
   }
}
