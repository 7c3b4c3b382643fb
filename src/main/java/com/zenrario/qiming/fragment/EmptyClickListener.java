/*
 * Shared click listener that does nothing, installed where a view needs a harmless handler.
 */
package com.zenrario.qiming.fragment;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View view) {
    }
}
