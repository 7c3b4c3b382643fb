/*
 * Shows a full-screen activity that asks the system to dismiss the keyguard and then closes
 * itself. onCreate sets window flags and, on API 26 and up, also calls requestDismissKeyguard. A
 * one-shot pre-draw listener waits for the first frame and then posts finish on the handler.
 */
package com.prinotec.cnframework.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.ViewTreeObserver
import android.view.WindowManager
import app.framework.base.BaseKeyguardActivity
import app.keyguard.ScreenLockChecker

class HBDismissKeyguardActivity : BaseKeyguardActivity() {

    private val handler = Handler()
    private val finishRunnable = Runnable { finish() }
    private lateinit var preDrawListener: ViewTreeObserver.OnPreDrawListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dismiss the keyguard and show the activity full screen
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // For OREO
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        }

        preDrawListener = object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself on its first call so that finish is scheduled only
                // once.
                window.decorView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                // The delay is 1000 ms when ScreenLockChecker reports a secure device and 0 ms
                // otherwise; even at 0 the finish runs after this draw pass, not inside it.
                handler.postDelayed(finishRunnable, if (ScreenLockChecker.isDeviceSecure(this@HBDismissKeyguardActivity)) 1000L else 0L)
                return true
            }
        }

        window.decorView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

}
