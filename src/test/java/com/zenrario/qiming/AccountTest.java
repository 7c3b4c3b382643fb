/*
 * Robolectric tests that drive the account screens through real view clicks. They check dialogs,
 * toasts, started intents, the stored token and what the test server recorded. profile() launches
 * MainActivity and opens the profile tab, storing the activity in main; loggedIn() and settings()
 * build on it, so a test that reads main must call one of them first. answer() calls NamingApi
 * directly to put records and collections on the server before the screens read them. The token is
 * swapped for "expired-token" to make the server refuse a request, then restored to let it pass.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenrario.qiming.activity.CollectionNameListActivity;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.NameRecordListActivity;
import com.zenrario.qiming.activity.OpenVipActivity;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.activity.OrderListActivity;
import com.zenrario.qiming.beans.GiveNameRequest;
import com.zenrario.qiming.beans.ResolveNameRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Consumer;

import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.session.AppState;
import app.storage.LocalStore;
import app.ui.dialog.CancelAccountDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.ShareDialog;
import app.ui.dialog.WechatLoginDialog;

/** WeChat login, the profile tab, settings and its pages, feedback, account cancel, records, collections, invite. */
public class AccountTest extends AppTestBase {
    /**
     * Each profile() call sets this, so it always holds the most recently launched MainActivity.
     */
    MainActivity main;

    /** Opens the 我的 tab from the bottom bar, as a user does. */
    View profile() {
        agreedBefore();
        main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        click(main.findViewById(R.id.navigation_user_info));
        // Returns the fragment's root view, which the profile assertions read later.
        return main.userInfoFragment.getView();
    }

    /** Logs this WeChat code in from the profile tab. */
    View loggedIn(String code) {
        // The profile view is taken before the login, so the same view is checked after the login
        // updates it.
        View profile = profile();
        weChatLogin(code);
        settle();
        return profile;
    }

    /**
     * The view must be a TextView; any other type throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row with this title in a list built by UserServiceAdapter. */
    static View row(View root, String title) {
        // Only rows the RecyclerView has laid out as children are searched, so a row outside the
        // laid-out range is reported as missing.
        RecyclerView list = root.findViewById(R.id.user_service_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.title).equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** The profile shows the user the server has for the kept token (the server names users by id). */
    void assertShowsServerUser(View profile) {
        String userId = AppState.getUserInfo().userId;
        assertEquals(server.baseUrl() + "share?inviter=" + userId, AppState.getShareUrl());
        // The expected name is the id modulo 10000, padded to four digits: id 12345 gives 微信用户2345
        // and id 7 gives 微信用户0007. A non-numeric id throws NumberFormatException.
        assertEquals(String.format("微信用户%04d", Long.parseLong(userId) % 10000), text(profile, R.id.user_name_textview));
        // The login prompt must be INVISIBLE, not GONE, once a user is shown.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.login_textview).getVisibility());
    }

    @Test
    public void weChatLoginThroughBothCallbacksKeepsTheTokenAfterARestart() {
        View profile = profile();
        click(profile.findViewById(R.id.login_textview));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof WechatLoginDialog);
        click(login.findViewById(R.id.wechat_login_btn));
        // The login button replaces the latest dialog, so a LoadingDialog that is showing means
        // the app is waiting for WeChat's answer.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());

        weChatLogin("wx-ann");
        settle();
        assertFalse(loading.isShowing());
        assertEquals("登录成功", lastToast());
        String ann = AppState.getUserInfo().userId;
        // The token in memory and the one stored under login_token must match.
        assertEquals(AppState.getToken(), LocalStore.getString("login_token", ""));
        assertShowsServerUser(profile);

        // WeChat answering the other registered copy logs in a second user the same way.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-bob";
        // The response carries the wx_login state, and the entry activity is expected to be
        // finishing once it has received it.
        resp.state = "wx_login";
        assertTrue(weChatAnswers(resp, "com.zenrario.qiming.wxapi.WXEntryActivity").isFinishing());
        settle();
        // bob holds a token while ann holds a user id; the user ids are what is compared below.
        String bob = AppState.getToken();
        assertNotEquals(ann, AppState.getUserInfo().userId);
        assertEquals(bob, LocalStore.getString("login_token", ""));
        assertShowsServerUser(profile);

        // A restart: the application restores the kept token and the profile shows that user.
        AppState.setToken("expired-token");
        ((NameApplication) app()).onCreate();
        assertEquals(bob, AppState.getToken());
        // profile() launches a fresh MainActivity, so the user it shows comes from the restored
        // state.
        assertShowsServerUser(profile());
    }

    @Test
    public void profileEntriesAskForLoginThenOpenTheirScreens() {
        View profile = profile();
        // None of these four entries opens a screen without a login: each must show the login
        // dialog and start no activity.
        for (int id : new int[]{R.id.name_collection_layout, R.id.name_record_layout, R.id.order_layout, R.id.idOpenVip}) {
            click(profile.findViewById(id));
            Dialog login = ShadowDialog.getLatestDialog();
            assertTrue(login instanceof WechatLoginDialog);
            assertNull(shadowOf(main).getNextStartedActivity());
            // Closed without logging in, the dialog no longer listens for a login.
            click(login.findViewById(R.id.close_btn));
            // Both checks must hold: the dialog is hidden and is no longer registered on EventBus.
            assertFalse(login.isShowing() || EventBus.getDefault().isRegistered(login));
        }

        // Grants membership level 2, valid for a day (86,400,000 ms) from now, so the login below
        // sees an active membership.
        server.grantMembership("wx-gold", 2, System.currentTimeMillis() + 86_400_000L);
        weChatLogin("wx-gold");
        settle();
        TextView name = profile.findViewById(R.id.user_name_textview);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the gold icon must
        // appear for the member.
        assertEquals(R.drawable.icon_user_gold, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
        // Each row gives the view to click, the activity it must start and the expected type
        // extra. -1 is the default, so it also matches an absent extra.
        Object[][] entries = {{R.id.name_collection_layout, CollectionNameListActivity.class, -1},
                {R.id.name_record_layout, NameRecordListActivity.class, 0}, {R.id.order_layout, OrderListActivity.class, 0},
                {R.id.idOpenVip, OpenVipActivity.class, -1}, {R.id.center_banner, MainActivity.class, 3}};
        for (Object[] entry : entries) {
            click(profile.findViewById((Integer) entry[0]));
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // what its own click started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            assertEquals(entry[2], started.getIntExtra("type", -1));
        }
    }

    /** Settings, opened from the profile of this logged-in WeChat user. */
    Activity settings(String code) {
        click(loggedIn(code).findViewById(R.id.setting_btn));
        return next(main);
    }

    @Test
    public void settingsPagesWithErrorLayerContactVersionAndLogout() {
        Activity settings = settings("wx-ann");
        View root = settings.getWindow().getDecorView();
        // The version is checked as a literal, so it must be updated whenever the app's version
        // name changes.
        assertEquals("版本:1.1.3", text(root, R.id.version_textview));
        click(row(root, "专家微信"));
        // Clicking the 专家微信 row must put that row's content text on the clipboard.
        assertEquals(text(row(root, "专家微信"), R.id.content), ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", lastToast());

        // Each entry gives the row title, the expected page title and a fragment the loaded URL
        // must contain.
        for (String[] page : new String[][]{{"隐私保护", "隐私条款", "/protocol.html?appId=100"}, {"用户协议", "服务协议", "/service.html?appId=100"}}) {
            click(row(root, page[0]));
            View web = next(settings).getWindow().getDecorView();
            assertEquals(page[1], text(web, R.id.title));
            WebView webView = web.findViewById(R.id.webView);
            String url = shadowOf(webView).getLastLoadedUrl();
            assertTrue(url, url.contains(page[2]));
            View error = web.findViewById(R.id.networkErrorLayer);
            // Raises the error through the WebViewClient the page registered, as WebView does on a
            // failed host lookup.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
            assertEquals(View.VISIBLE, error.getVisibility());
            // Loading about:blank changes the last loaded URL, so the check after the retry click
            // proves the retry reloaded the page's own URL.
            webView.loadUrl("about:blank");
            click(web.findViewById(R.id.networkErrorButton));
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        }

        click(settings.findViewById(R.id.logout_btn));
        // Logout must clear both the in-memory token and the stored token before returning to
        // MainActivity.
        assertEquals("", AppState.getToken());
        assertEquals("", LocalStore.getString("login_token", ""));
        MainActivity home = (MainActivity) next(settings);
        assertEquals(View.VISIBLE, home.userInfoFragment.getView().findViewById(R.id.login_textview).getVisibility());
    }

    @Test
    public void feedbackRefusesEmptyTextShowsServerRefusalThenSends() {
        Activity settings = settings("wx-ann");
        click(row(settings.getWindow().getDecorView(), "意见反馈"));
        Activity feedback = next(settings);
        click(feedback.findViewById(R.id.feedback_confirm_button));
        assertEquals("反馈内容不能为空哦~", lastToast());

        String token = AppState.getToken();
        // With a rejected token the server's refusal is shown, the screen stays open and nothing
        // is recorded.
        AppState.setToken("expired-token");
        ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("起名很好用");
        click(feedback.findViewById(R.id.feedback_confirm_button));
        assertEquals("请先登录", lastToast());
        assertFalse(feedback.isFinishing());
        assertTrue(server.feedbacks().isEmpty());

        // Restoring the real token lets the same text through, and the screen then finishes.
        AppState.setToken(token);
        click(feedback.findViewById(R.id.feedback_confirm_button));
        assertEquals(List.of("起名很好用"), server.feedbacks());
        assertEquals("感谢您的反馈~", lastToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void cancelAccountDropsTheUserOnTheServerAndLogsOut() {
        Activity settings = settings("wx-ann");
        String ann = AppState.getUserInfo().userId;
        String token = AppState.getToken();
        View root = settings.getWindow().getDecorView();

        // A token the server rejects makes the cancel fail: the dialog stays open and a retry
        // toast is shown.
        AppState.setToken("expired-token");
        click(row(root, "注销账户"));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof CancelAccountDialog);
        click(refused.findViewById(R.id.idCommit));
        assertEquals("注销失败，请重试", lastToast());
        assertTrue(refused.isShowing());
        // Dismissed by hand so that the later getLatestDialog returns the newly opened dialog.
        refused.dismiss();

        AppState.setToken(token);
        click(row(root, "注销账户"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.idCommit));
        // After a successful cancel the dialog closes, the stored token is empty and MainActivity
        // is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", LocalStore.getString("login_token", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The server dropped the user: the same WeChat account comes back as a new user.
        weChatLogin("wx-ann");
        settle();
        assertNotEquals(ann, AppState.getUserInfo().userId);
    }

    /** Sends one request through the app's NamingApi and waits for its answer (the first name list is slow). */
    ApiResult answer(Consumer<ApiCallback> request) {
        // A one-element array holds the result, because the anonymous callback cannot assign to a
        // local variable.
        ApiResult[] got = new ApiResult[1];
        request.accept(new ApiCallback() {
            @Override
            public void onResult(ApiResult result) {
                got[0] = result;
            }
        });
        // Runs at most 20 settle rounds. If no answer arrives the method returns null, and callers
        // that read getData() throw.
        for (int i = 0; i < 20 && got[0] == null; i++) settle();
        return got[0];
    }

    /** The record list on this tab of the records screen. */
    static View recordTab(NameRecordListActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Switching the page and idling the main looper lets the pager create that page's fragment
        // view before it is read.
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    @Test
    public void nameRecordsShowBothHistoriesEmptyStateAndRunAQueryAgain() {
        View profile = loggedIn("wx-new");
        click(profile.findViewById(R.id.name_record_layout));
        NameRecordListActivity empty = (NameRecordListActivity) next(main);
        // A new user has no records, so the first tab shows the empty state.
        View emptyTab = recordTab(empty, 0);
        assertEquals(View.VISIBLE, emptyTab.findViewById(R.id.empty_image).getVisibility());
        assertEquals("还没有记录~", text(emptyTab, R.id.tip_bottom_textview));
        click(emptyTab.findViewById(R.id.click_bottom_textview));
        // The empty state's link starts a screen with type 1.
        assertEquals(1, shadowOf(empty).getNextStartedActivity().getIntExtra("type", 0));

        NamingApi api = NamingApi.Companion.getInstance();
        // These two direct API calls put one naming query and one analysis query into this user's
        // history.
        answer(cb -> api.searchNames(1, 1, 0, "2020-05-01 08:00:00", "李", cb));
        answer(cb -> api.fetchNameAnalysis(2, 0, "2021-03-02 14:00:00", "王", "小明", 1, cb));
        click(profile.findViewById(R.id.name_record_layout));
        NameRecordListActivity records = (NameRecordListActivity) next(main);
        RecyclerView give = recordTab(records, 0).findViewById(R.id.name_list_recycle_view);
        assertEquals(1, give.getChildCount());
        // The naming record appears on tab 0 and the analysis record on tab 1, one row each.
        assertEquals("李-男(双名)", text(give.getChildAt(0), R.id.name_textview));
        RecyclerView resolve = recordTab(records, 1).findViewById(R.id.name_list_recycle_view);
        assertEquals(1, resolve.getChildCount());
        assertEquals("王-小明-女(双名)", text(resolve.getChildAt(0), R.id.name_textview));

        // Android re-creates the screen (e.g. rotation): its pages keep their records.
        ActivityController<NameRecordListActivity> rotated = Robolectric.buildActivity(NameRecordListActivity.class,
                records.getIntent()).setup();
        settle();
        // recreate destroys the activity and rebuilds it from its saved state, as a configuration
        // change does.
        rotated.recreate();
        settle();
        View resolveAgain = recordTab(rotated.get(), 1);
        assertEquals("王-小明-女(双名)", text(((RecyclerView) resolveAgain.findViewById(R.id.name_list_recycle_view)).getChildAt(0), R.id.name_textview));
        // Tears down the extra controller's activity so it does not outlive the test.
        rotated.pause().stop().destroy();

        // Tapping a naming record's type label re-runs it with dataType 0 and the original
        // GiveNameRequest as sourceData.
        click(give.getChildAt(0).findViewById(R.id.type_textview));
        Intent again = shadowOf(records).getNextStartedActivity();
        assertEquals(0, again.getIntExtra("dataType", -1));
        assertEquals("李", ((GiveNameRequest) again.getSerializableExtra("sourceData")).lastName);
        // The arrow on an analysis record re-runs it with dataType 1 and its ResolveNameRequest.
        click(resolve.getChildAt(0).findViewById(R.id.right_arrow));
        again = shadowOf(records).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("dataType", -1));
        assertEquals("小明", ((ResolveNameRequest) again.getSerializableExtra("sourceData")).firstName);
    }

    @Test
    public void collectionsListUncollectAndALockedNameLeadsToAnOrder() throws Exception {
        View profile = loggedIn("wx-col");
        NamingApi api = NamingApi.Companion.getInstance();
        JSONArray names = (JSONArray) answer(cb -> api.searchNames(1, 2, 0, "2020-05-01 08:00:00", "张", cb)).getData();
        JSONObject free = null, locked = null;
        for (int i = 0; i < names.length(); i++) {
            // Later matches overwrite earlier ones, so the last free and the last locked name are
            // kept. If the page lacks either kind, the getInt below throws on null.
            if (names.getJSONObject(i).getInt("isLock") == 0) free = names.getJSONObject(i);
            else locked = names.getJSONObject(i);
        }
        // The locked name was collected while a membership lasted, which has since run out.
        server.grantMembership("wx-col", 1, System.currentTimeMillis() + 86_400_000L);
        int lockedId = locked.getInt("nameId"), freeId = free.getInt("nameId");
        answer(cb -> api.addCollect(lockedId, cb));
        answer(cb -> api.addCollect(freeId, cb));
        // Expiring the membership after collecting leaves a locked name in the collection.
        server.grantMembership("wx-col", 1, System.currentTimeMillis() - 1);

        click(profile.findViewById(R.id.name_collection_layout));
        Activity collections = next(main);
        RecyclerView list = collections.findViewById(R.id.name_list_recycle_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The free name must be listed first; it is identified by the third entry of its wordList.
        assertEquals(free.getJSONArray("wordList").getString(2), text(list.getChildAt(0), R.id.third_word_text));
        // Tapping the locked name must lead to an order screen instead of its details.
        click(list.getChildAt(1).findViewById(R.id.locked_name_btn));
        assertEquals(OrderCommitActivity.class.getName(), shadowOf(collections).getNextStartedActivity().getComponent().getClassName());

        // Uncollecting must remove the row from the list and from the server's collection.
        click(list.getChildAt(0).findViewById(R.id.collection_btn));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, ((JSONArray) answer(cb -> api.getNameCollectList(1, cb)).getData()).length());
    }

    @Test
    public void inviteShareHandsTheServersLinkOnAndOpensWeChat() {
        // A plain stand-in for the WeChat app: a signed package with a launcher screen.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        PackageInfo installed = new PackageInfo();
        installed.packageName = weChat.getPackageName();
        installed.signatures = new Signature[]{new Signature("00")};
        shadowOf(app().getPackageManager()).installPackage(installed);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(weChat);
        // The MAIN/LAUNCHER filter lets a launch intent for the package resolve to LauncherUI.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(weChat, launcher);

        click(row(loggedIn("wx-ann"), "邀请分享"));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        // Confirming the share must keep the server's invite link, with this user's id as inviter,
        // and start the WeChat launcher screen.
        click(share.findViewById(R.id.idCommit));
        assertEquals(server.baseUrl() + "share?inviter=" + AppState.getUserInfo().userId, AppState.getShareUrl());
        assertEquals(weChat, shadowOf(main).getNextStartedActivity().getComponent());
        // Dismissed so the dialog is not left showing after the test.
        share.dismiss();
    }
}
