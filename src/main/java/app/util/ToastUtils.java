/*
 * Shows short toasts from code that has no Activity, using the context AppContext holds, so
 * NameApplication must have started first.
 */
package app.util;

import android.widget.Toast;

import base.app.AppContext;

public final class ToastUtils {
    /**
     * Shows a short toast through the application context. A null message shows an empty toast.
     */
    public static void showToast(String message) {
        Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT).show();
    }
}
