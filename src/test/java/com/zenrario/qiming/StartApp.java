/*
 * Runs the app once under Robolectric against a local NamingServer and saves a picture of its
 * first screen. start sets the server URL as a system property before any activity exists,
 * launches whatever activity the package's launch intent names, and follows one hand-on if that
 * activity finished itself. write renders the activity's window, plus every dialog still showing,
 * into one PNG. The server is stopped in the finally block even when launching or writing fails.
 */
package com.zenrario.qiming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import naming.stub.NamingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app the way a phone does, in its host. The backend
 * stand-in runs on 127.0.0.1 and the app is pointed at it; Robolectric launches the manifest's
 * launcher activity, and what shows (the activity and any dialog over it) is written as a PNG to
 * the path in -Dscreenshot (default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        NamingServer server = NamingServer.start(0);
        // Must be set before the first activity is built, so the app's first requests already go
        // to this server.
        System.setProperty("naming.api.baseUrl", server.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class is loaded by name from the intent's component and built with that same
            // intent, so its extras reach the activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Running the main looper lets posted work, such as starting the next activity, happen
            // before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // A launcher that hands on (as the splash does once the policy is agreed) is followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only one hand-on is followed; an activity that itself hands on again is drawn as it
            // stands.
            if (activity.isFinishing() && next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            File out = new File(System.getProperty("screenshot", "target/start-screen.png"));
            write(activity, out);
            System.out.println("Started " + activity.getClass().getName() + "; screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void write(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor's laid-out size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Black at alpha 0x99 dims everything drawn so far; it is applied once per showing
                // dialog, so two dialogs darken the base twice.
                canvas.drawColor(0x99000000);
                canvas.save();
                // Centres the dialog: a 720-pixel-wide bitmap and a 600-pixel dialog give a left
                // offset of (720 - 600) / 2 = 60.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // Uses the absolute path so that the relative default still has a parent folder to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
