package app.framework.base;

import android.app.Activity;

/**
 * Base of the screens that show over the lock screen.
 */
public class BaseKeyguardActivity extends Activity {
}
