/*
 * Reads ANDROID_ID from the secure settings through the given context's content resolver and maps
 * a null reply to an empty string.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtils {
    /**
     * @return the device's Android id, or "" where the system has none
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
