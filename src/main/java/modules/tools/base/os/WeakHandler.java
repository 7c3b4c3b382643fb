/*
 * Forwards main-looper messages to a callback held only by a weak reference; once the callback is
 * garbage-collected, arriving messages are silently dropped.
 */
package modules.tools.base.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands its messages to a callback. The callback is held weakly, so a
 * pending message does not keep a finished screen alive.
 */
public final class WeakHandler extends Handler {
    private final WeakReference<Callback> callback;

    /**
     * The caller must keep its own strong reference to the callback, or it may be collected and
     * its messages lost.
     */
    public WeakHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }

    public interface Callback {
        void handleMessage(Message message);
    }
}
