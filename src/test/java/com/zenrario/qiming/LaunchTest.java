/*
 * Robolectric tests of how the app starts. They cover the splash screen's consent dialogs and what
 * agreeing stores, the policy links, the main screen's own consent prompt and when analytics
 * start, how tabs follow the bottom bar, swipes and the "type" extra, server config that hides
 * bottom areas, and the keyguard-dismissing screen. Consent is the MMKV_HAS_AGREED_POLICY boolean
 * in LocalStore. The start of analytics is detected only from a log line tagged UMConfigure, so
 * the tests never touch the analytics SDK directly.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prinotec.cnframework.utils.HBDismissKeyguardActivity;
import com.zenrario.qiming.activity.*;
import com.zenrario.qiming.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.session.AppState;
import app.storage.LocalStore;

/** Launch and consent, the main screen, the keyguard screen. */
public class LaunchTest extends AppTestBase {
    /**
     * Listed in tab order: entry i is pager page i, and a "type" extra of t selects entry t − 1.
     */
    private static final int[] NAV = {R.id.navigation_give_name, R.id.navigation_resolve,
            R.id.navigation_expert, R.id.navigation_duplicate, R.id.navigation_user_info};

    private Activity launcher() {
        // Launches whatever the package declares as its launcher entry, so these tests also check
        // that the manifest points at SplashActivity.
        return launch(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Taps a button of the dialog on top. */
    private static Dialog tap(int id) {
        // Clicks the button on the dialog shown last and returns that dialog, so a caller can
        // check later whether it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    private static boolean agreed() {
        return LocalStore.getBoolean("MMKV_HAS_AGREED_POLICY", false);
    }

    private static boolean analyticsStarted() {
        // The match is on the start of the message only, so any log line under this tag that
        // begins with "analytics started" counts.
        return ShadowLog.getLogsForTag("UMConfigure").stream().anyMatch(l -> l.msg.startsWith("analytics started"));
    }

    @Test
    public void firstLaunchAsksConsentThenOpensMainAndLaterLaunchesGoStraightThere() {
        Activity splash = launcher();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PolicyDialog);
        tap(R.id.agree_btn);
        assertTrue(agreed());
        assertTrue(splash.isFinishing());
        // Analytics stay off after agreeing on the splash screen; they start only once
        // MainActivity has come up.
        assertFalse(analyticsStarted());
        assertTrue(next(splash) instanceof MainActivity);
        assertTrue(analyticsStarted());

        // The latest dialog is cleared, so the assertNull below is about the second launch alone.
        ShadowDialog.reset();
        Activity again = launcher();
        // With consent stored, the splash screen finishes at once and goes straight to
        // MainActivity without showing a dialog.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingAsksAgainAgreeingThereGoesOnAndExitCloses() {
        Activity splash = launcher();
        tap(R.id.disagree_btn);
        Dialog reject = ShadowDialog.getLatestDialog();
        assertTrue(reject instanceof RejectDialog);
        // Viewing the policy from the reject dialog brings the policy dialog back, and refusing
        // there gives a new RejectDialog instance, not the old one.
        tap(R.id.check_policy_btn);  // 查看协议: the policy again
        tap(R.id.disagree_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RejectDialog && ShadowDialog.getLatestDialog() != reject);
        assertFalse(agreed());
        tap(R.id.check_policy_btn);
        tap(R.id.agree_btn);
        assertTrue(agreed());
        assertTrue(next(splash) instanceof MainActivity);

        // Consent is cleared again so that the next launch goes through the dialogs once more.
        LocalStore.putBoolean("MMKV_HAS_AGREED_POLICY", false);
        Activity other = launcher();
        tap(R.id.disagree_btn);
        tap(R.id.disagree_btn);  // 退出应用
        assertTrue(other.isFinishing());
        // Leaving through the reject dialog finishes the splash screen and starts no activity.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void policyLinksOpenTheWebPageWithTitleAndUrl() {
        launcher();
        tap(R.id.privcay_service_policy_alert_full_service_policy);
        // The web page is started from the dialog, so next is given no source activity.
        Activity service = next(null);
        assertTrue(service instanceof GeneralWebViewActivity);
        assertEquals("服务协议", service.getIntent().getStringExtra("EXTRA_KEY_TITLE"));
        assertTrue(service.getIntent().getStringExtra("EXTRA_KEY_URL").startsWith("http://docs.example/service.html?appId=100&t="));
        Dialog policy = tap(R.id.privcay_service_policy_alert_full_privacy_policy);
        Activity privacy = next(null);
        assertEquals("隐私条款", privacy.getIntent().getStringExtra("EXTRA_KEY_TITLE"));
        // Channel "001" (not "002"): appId 100, as on the service link.
        assertTrue(privacy.getIntent().getStringExtra("EXTRA_KEY_URL").startsWith("http://docs.example/protocol.html?appId=100&t="));
        // Following a link leaves the policy dialog open, so the user comes back to it.
        assertTrue(policy.isShowing());
    }

    @Test
    public void mainScreenWithoutConsentAsksAndStartsAnalyticsOnlyAfterAgreeing() {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PolicyDialog);
        tap(R.id.disagree_btn);
        // On the main screen, a refusal shows SecondPolicyDialog instead of the splash screen's
        // RejectDialog, and the main screen stays open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SecondPolicyDialog);
        tap(R.id.check_policy_btn);
        assertFalse(analyticsStarted());
        tap(R.id.agree_btn);
        assertTrue(analyticsStarted());
        assertTrue(agreed());
        assertFalse(main.isFinishing());
    }

    @Test
    public void mainScreenTabsFollowBarAndSwipe() {
        agreedBefore();
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        ViewPager pager = main.findViewById(R.id.view_pager);
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        Class<?>[] pages = {GiveNameFragment.class, ResolveNameFragment.class, ExpertFragment.class,
                DuplicateFragment.class, UserInfoFragment.class};
        assertEquals(0, pager.getCurrentItem());
        assertEquals(NAV[0], bar.getSelectedItemId());
        // The bar is clicked from the last tab down to the first, so each click moves the pager
        // off a page it is already on.
        for (int i = 4; i >= 0; i--) {
            click(main.findViewById(NAV[i]));
            assertEquals(i, pager.getCurrentItem());
            // The adapter's getItem(i) must produce the fragment class listed for that tab.
            assertTrue(pages[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
        }
        for (int i = 1; i < 5; i++) {
            // A smooth setCurrentItem stands in for a swipe, and settle lets the scroll finish
            // before the bar is checked.
            pager.setCurrentItem(i, true);  // a swipe settles on page i
            settle();
            assertEquals(NAV[i], bar.getSelectedItemId());
        }
    }

    @Test
    public void typeExtraOpensItsTabAlsoThroughANewIntent() {
        agreedBefore();
        // Built by hand so that newIntent can be delivered to the same running activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("type", 4)).setup();
        try {
            settle();
            ViewPager pager = controller.get().findViewById(R.id.view_pager);
            BottomNavigationView bar = controller.get().findViewById(R.id.bottomNavigationView);
            // "type" 4 opens page 3, the duplicate tab.
            assertEquals(3, pager.getCurrentItem());
            assertEquals(NAV[3], bar.getSelectedItemId());
            // Each type differs from the one before it, so every newIntent has to move the tab.
            for (int type : new int[] {1, 2, 3, 4, 5, 0}) {  // 0: the logout restart names no tab
                controller.newIntent(new Intent(app(), MainActivity.class).putExtra("type", type)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                settle();
                // Math.max maps type 0 to page 0, as it does every type from 1 upward to type
                // minus one.
                assertEquals("type " + type, Math.max(type - 1, 0), pager.getCurrentItem());
                assertEquals("type " + type, NAV[Math.max(type - 1, 0)], bar.getSelectedItemId());
            }
        } finally {
            // Destroyed in finally so that the activity does not outlive a failed assertion.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void serverConfigHidesOrShowsTheBottomAreas() {
        agreedBefore();
        // The config flag is read from the server at launch and kept in AppState; each launch
        // picks up whatever value the server holds at that moment.
        server.setConfigEnable(0);
        MainActivity hidden = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertEquals(0, AppState.getConfigData().getIsEnable());
        // With the flag at 0, both the give-name tab's bottom background and the resolve tab's
        // bottom data are GONE.
        assertEquals(View.GONE, hidden.giveNameFragment.requireView().findViewById(R.id.idBottomBg).getVisibility());
        assertEquals(View.GONE, hidden.resolveNameFragment.requireView().findViewById(R.id.idBottomData).getVisibility());
        server.setConfigEnable(1);
        MainActivity shown = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertEquals(View.VISIBLE, shown.giveNameFragment.requireView().findViewById(R.id.idBottomBg).getVisibility());
        assertEquals(View.VISIBLE, shown.resolveNameFragment.requireView().findViewById(R.id.idBottomData).getVisibility());
    }

    @Test
    public void keyguardScreenDismissesTheLockAndClosesLaterOnASecureLock() {
        ShadowKeyguardManager keyguard = shadowOf(app().getSystemService(KeyguardManager.class));
        // Locked but not secure: the screen adds its window flags and finishes at once.
        keyguard.setKeyguardLocked(true);
        Intent intent = new Intent(app(), HBDismissKeyguardActivity.class);
        HBDismissKeyguardActivity open = launch(HBDismissKeyguardActivity.class, intent);
        int flags = open.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(open.isFinishing());

        keyguard.setIsKeyguardSecure(true);  // it stays a second after it is first drawn
        // setup runs the full create, start and resume cycle, so the screen has been drawn before
        // the clock is advanced.
        ActivityController<HBDismissKeyguardActivity> secure = Robolectric.buildActivity(HBDismissKeyguardActivity.class, intent).setup();
        try {
            // The two idles bracket the one-second delay: the screen is still open at 900 ms and
            // finishing by 1100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
            assertFalse(secure.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(secure.get().isFinishing());
        } finally {
            secure.pause().stop().destroy();
        }
    }
}
