/*
 * Base for the Robolectric tests. Before each test it starts a NamingServer on a free port, points
 * the app's API base URL at it and resets the process-wide AppState. After each test it tears down
 * every activity it launched and then stops the server. Tests drive the app through launch, next
 * and click, and each of these ends in settle, so the main looper and the app's OkHttp calls have
 * drained before any assertion. WeChat replies are built as SDK response objects, put in a bundle
 * and sent as an intent to one of the app's wxapi entry activities, which next then starts.
 */
package com.zenrario.qiming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltevia.qimingjieming.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenrario.qiming.beans.ConfigData;
import com.zenrario.qiming.common.view.CalendarView;
import com.zenrario.qiming.beans.UserInfo;

import naming.stub.NamingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.session.AppState;
import app.storage.LocalStore;

/**
 * What every test shares: the backend stand-in on 127.0.0.1 with the app pointed at it, the
 * app's activities started as Android starts them, and WeChat's answers handed to the app as the
 * intents WeChat sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /**
     * A new server for each test. Tests read and change its orders and memberships directly
     * through orderIds, orderState, markOrderPaid and grantMembership.
     */
    protected NamingServer server;
    /**
     * Every controller that launch created, in start order, so stopServer can take each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        // Port 0 leaves the choice of port to the server, and the URL is read back from it. The
        // property has to be set before any activity is launched, so that the app's first requests
        // already go to this server.
        server = NamingServer.start(0);
        System.setProperty("naming.api.baseUrl", server.baseUrl());
        // Process-wide state outlives one test's application: start each test as a fresh process.
        AppState.setToken(LocalStore.getString("login_token", ""));
        AppState.setUserInfo(new UserInfo());
        AppState.setShareUrl("");
        AppState.setConfigData(new ConfigData());
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : started) {
            try {
                // A controller whose activity the test already finished may throw on a lifecycle
                // step it has passed. The catch keeps one such controller from ending the loop,
                // which would leave the other activities and the server running.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        server.stop();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as Android does and lets its first requests finish. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, as a real launch does. The
        // controller is kept for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Settling before returning lets the requests started in onCreate and onResume answer, so
        // the views show server data when the caller looks.
        settle();
        return controller.get();
    }

    /** Starts the activity that {@code from} (or the application, when null) asked Android to start. */
    protected Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started intent is launched
        // at most once. With a null from, the application's queue is searched, which is where
        // weChatAnswers' intent lands because it is sent through the application context.
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The class named in the intent's explicit component is loaded and launched with that
            // same intent, so its extras reach the new activity. An intent with no component
            // cannot be followed here.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, moving its clock on, until no call of the app is on its way (OkHttp
     * names a thread after the call it runs) and the server has been quiet for a while.
     */
    protected void settle() {
        // Each round advances the main looper's clock by 200 ms. The quiet count resets to 0
        // whenever the server's served count changed since the last round or a thread named
        // "OkHttp http…" exists. Returning takes 12 quiet rounds in a row, that is at least 2.4 s
        // of looper time. The loop has no upper bound: traffic that never stops keeps it running.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long seen = -1;
        for (int quiet = 0; quiet < 12; ) {
            looper.idleFor(Duration.ofMillis(200));
            long now = server.served();
            boolean calling = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quiet = now == seen && !calling ? quiet + 1 : 0;
            seen = now;
            try {
                // idleFor only runs the main looper. The short real sleep gives the OkHttp worker
                // threads and the server's threads time to move between rounds.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    /**
     * Picks a birth time on the wheels of the picker that {@code row} opens (lunar month entries:
     * 正, 二, 闰二...).
     */
    protected void pickTime(View row, boolean lunar, int year, int monthEntry, int day, int hour) {
        // Wheel entries are zero-based. Year 1990 is entry 89 (1990 - 1901) and day 5 is entry 4,
        // while monthEntry and hour are already entry indices. The lunar switch is tapped first,
        // so the wheels hold lunar entries before any drag.
        click(row);
        Dialog picker = ShadowDialog.getLatestDialog();
        if (lunar) click(picker.findViewById(R.id.calendar_right));
        drag(picker.findViewById(R.id.year), year - 1901);
        drag(picker.findViewById(R.id.month), monthEntry);
        drag(picker.findViewById(R.id.day), day - 1);
        drag(picker.findViewById(R.id.hour), hour);
        click(picker.findViewById(R.id.complete_btn));
    }

    /** Drags a wheel with the finger until the entry {@code index} rests in its middle. */
    protected void drag(CalendarView wheel, int index) {
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // A positive dy moves the finger down, towards earlier entries. For example, a wheel
        // resting on entry 10 with target 3 and an itemHeight of 40 gives dy = (10 - 3) × 40 =
        // 280, a 280 px drag downwards.
        float dy = (wheel.getSelected() - index) * wheel.itemHeight;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Slow steps: the finger stops before it lifts, so the wheel does not fling on.
            MotionEvent event = MotionEvent.obtain(t, t + i * 1000L, actions[i], x, i == 0 ? y : y + dy, 0);
            wheel.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user has agreed to the privacy policy before (a later launch). */
    protected void agreedBefore() {
        LocalStore.putBoolean("MMKV_HAS_AGREED_POLICY", true);
    }

    /** WeChat answers a login request with this code, as it does after the user confirms. */
    protected void weChatLogin(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wx_login";
        // The entry activity is started and settled inside weChatAnswers, so the login reply has
        // been handled when this returns.
        weChatAnswers(resp, app().getPackageName() + ".wxapi.WXEntryActivity");
    }

    /** WeChat answers a pay request: ERR_OK is paid; extData is what the app's request carried. */
    protected void weChatPaid(int errCode, String extData) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        weChatAnswers(resp, app().getPackageName() + ".wxapi.WXPayEntryActivity");
    }

    /** Delivers a WeChat answer the way WeChat does: an intent to one of the app's wxapi activities. */
    protected Activity weChatAnswers(BaseResp resp, String entryClass) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields under the SDK's keys, which the entry activity
        // reads back.
        resp.toBundle(bundle);
        // WeChat marks its answers with this token; the SDK's sender here does not.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Target package, class and content tell MMessageActV2.send which of the app's activities
        // the explicit intent addresses.
        args.targetPkgName = app().getPackageName();
        args.targetClassName = entryClass;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        // The intent was sent through the application context, so it is taken from the
        // application's queue rather than from an activity's.
        return next(null);
    }
}
