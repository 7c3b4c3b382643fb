/*
 * Launches the installed WeChat app from any Context.
 */
package app.util

import android.content.Context
import android.content.Intent

object WeChatUtils {
    /**
     * Opens the WeChat app; does nothing where it is not installed.
     */
    fun openWeChat(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm") ?: return
        // NEW_TASK lets a non-Activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
