package modules.display.bar;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Status bar settings for one activity: collect them, then apply them with init().
 */
public final class StatusBar {
    private final Activity activity;
    private boolean darkFont;

    private StatusBar(Activity activity) {
        this.activity = activity;
    }

    public static StatusBar with(Activity activity) {
        return new StatusBar(activity);
    }

    /**
     * @param dark true for dark icons and text, readable on a light bar
     */
    public StatusBar statusBarDarkFont(boolean dark) {
        this.darkFont = dark;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(darkFont);
    }
}
