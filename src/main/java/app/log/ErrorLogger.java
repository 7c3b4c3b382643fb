/*
 * Sends the throwable with its stack trace to Logcat at error level.
 */
package app.log;

import android.util.Log;

/**
 * Writes a caught error to the log.
 */
public final class ErrorLogger {
    public static void log(Throwable e) {
        Log.e("com.zenrario.qiming", "error", e);
    }
}
