package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK, which no public registry serves. It keeps the one call the
 * app makes (after the user agreed to the privacy policy) and logs that analytics started; it sends
 * nothing anywhere.
 */
public final class UMConfigure {
    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // appKey, deviceType and pushSecret are ignored here.
        Log.i("UMConfigure", "analytics started, channel " + channel);
    }
}
