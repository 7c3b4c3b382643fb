/*
 * Reports whether the device has a secure lock screen by calling KeyguardManager.isKeyguardSecure
 * through reflection.
 */
package app.keyguard

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import app.log.ErrorLogger

/**
 * 检测用户是否设置了锁屏密码
 */
object ScreenLockChecker {

    @SuppressLint("PrivateApi")
    fun isDeviceSecure(context: Context): Boolean {
        // Stays false if the lookup or the call throws. The exception is logged, and the device is
        // then reported as not secure.
        var ret = false
        try {
            val keyguardManager = context
                    .getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val keyguardManagerClass = KeyguardManager::class.java
            val method = keyguardManagerClass
                    .getDeclaredMethod("isKeyguardSecure")
            method.isAccessible = true
            ret = method.invoke(keyguardManager) as Boolean
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        return ret
    }
}
