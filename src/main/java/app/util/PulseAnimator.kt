/*
 * Pulses a view by scaling it about its centre from full size to 108 percent and back, 600 ms each
 * way, until stopPulse clears it.
 */
package app.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/**
 * An endless "breathing" scale on a call-to-action view.
 */
object PulseAnimator {
    /**
     * A view holds one animation at a time, so starting again replaces the running pulse.
     */
    fun startPulse(view: View) {
        val pulse = ScaleAnimation(
            1f, 1.08f, 1f, 1.08f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        pulse.duration = 600
        pulse.repeatCount = Animation.INFINITE
        // REVERSE makes each repeat run back down, so one grow-and-shrink cycle takes 1200 ms.
        pulse.repeatMode = Animation.REVERSE
        view.startAnimation(pulse)
    }

    fun stopPulse(view: View) {
        view.clearAnimation()
    }
}
