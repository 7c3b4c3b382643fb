/*
 * Static holder of the application Context; get returns null until NameApplication's onCreate
 * calls set.
 */
package base.app;

import android.content.Context;

/**
 * The application context for code that has no Context of its own. NameApplication sets it at
 * start, before anything else runs.
 */
public final class AppContext {
    private static Context context;

    public static void set(Context appContext) {
        context = appContext;
    }

    public static Context get() {
        return context;
    }
}
