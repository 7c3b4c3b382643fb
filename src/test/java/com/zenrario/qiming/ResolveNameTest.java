/*
 * Robolectric tests of the name-resolution flow. A user logs in with a WeChat code and fills
 * surname, given name, gender and birth time on the main screen's resolve tab. After submitting,
 * the test waits through a loading activity until the test server answers, then checks the pages
 * of the resulting ResolveNameActivity. The helpers run in a fixed order (login, openResolveTab,
 * fill, submit) and share the fields main and form, so form is only usable after openResolveTab
 * has run. Waiting helpers poll with settle() up to a bound rather than trusting one pass.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zenrario.qiming.R.id;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.NameListActivity;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.activity.ResolveNameActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.NameListInfo;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.ResolveNameRequest;
import com.zenrario.qiming.fragment.DataAnalysisFragment;
import com.zenrario.qiming.fragment.ResolveNameDetailFragment;
import com.zenrario.qiming.weight.ShareView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapter.NameListAdapter;
import app.adapter.NavigationAdapter;
import app.session.AppState;

/**
 * Each test logs in with its own code, and the server's orders and memberships are read and
 * granted by that code, so tests do not share server state.
 */
public class ResolveNameTest extends AppTestBase {
    /**
     * Replaced on every openResolveTab call with a freshly launched main screen.
     */
    private MainActivity main;
    /**
     * Root view of main's resolve fragment, read by fill, submit and the assertions; it is stale
     * or null until openResolveTab sets it.
     */
    private View form;

    /**
     * Calling this again launches a new main screen, which is how the persistence test checks that
     * the form survives a relaunch.
     */
    private void openResolveTab() {
        agreedBefore();
        main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(id.bottomNavigationView)).setSelectedItemId(id.navigation_resolve);
        settle();
        // requireView throws if the fragment has no view yet, which is why settle runs first.
        form = main.resolveNameFragment.requireView();
    }

    /**
     * genderBox is the id of the checkbox to click. The time is picked as a solar date (false)
     * with a zero-based month, so the 4 passed here is sent as month 05 and hour 8 as 08:00:00.
     */
    private void fill(String surname, String given, int genderBox) {
        ((EditText) form.findViewById(id.last_name_input_text)).setText(surname);
        ((EditText) form.findViewById(id.first_name_input_text)).setText(given);
        click(form.findViewById(genderBox));
        pickTime(form.findViewById(id.birth_time_input_layout), false, 2020, 4, 6, 8);
    }

    /** 解名 on the filled tab: the loading screen, then the result page it hands on to. */
    private ResolveNameActivity submit() {
        // The same button id as the give-name tab, here on the resolve form.
        click(form.findViewById(id.give_name_btn));
        // The loading screen is the activity main starts on the click; its title is checked before
        // answered waits for it to start the result.
        Activity transition = next(main);
        assertEquals("正在解名…", text(transition, id.title_textview));
        return (ResolveNameActivity) answered(transition);
    }

    /**
     * Full path in the order the helpers need: form only exists after openResolveTab, and fill
     * must precede submit.
     */
    private ResolveNameActivity resolve(String code, String surname, String given, int genderBox) {
        weChatLogin(code);
        openResolveTab();
        fill(surname, given, genderBox);
        return submit();
    }

    /** settle() ends once the server has been quiet a moment; on a busy machine a reply can come later. */
    private void until(BooleanSupplier done) {
        // At most 20 extra passes; if done never holds, the loop just stops and the caller's next
        // assertion fails instead of hanging.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) settle();
    }

    /** The activity {@code from} starts once the server has answered. */
    private Activity answered(Activity from) {
        // peekNextStartedActivity looks without consuming the intent, so next(from) can still take
        // that same intent afterwards.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /**
     * Searches only the activity's own support fragment manager and returns the first fragment of
     * the class, or fails the test if none is attached.
     */
    private static View page(Activity host, Class<?> type) {
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Accepts either an activity or a view root. Any other object, or an id that is missing or not
     * a TextView, ends in a cast or null-pointer error rather than a clear failure.
     */
    private static String text(Object in, int viewId) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(viewId) : ((View) in).findViewById(viewId);
        return ((TextView) view).getText().toString();
    }

    private static List<String> titles(Activity result) {
        // Reads the adapter's titles field directly; their order tells which pages the result
        // screen built.
        return ((NavigationAdapter) ((RecyclerView) result.findViewById(id.navigation_bar)).getAdapter()).titles;
    }

    /**
     * A page counts as locked when a touch listener is set and it consumes a synthetic ACTION_DOWN
     * at (1,1); a view with no listener reads as not blocked.
     */
    private static boolean touchBlocked(View scroll) {
        View.OnTouchListener listener = shadowOf(scroll).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        return listener != null && listener.onTouch(scroll, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * True once any captured entry under that SDK tag starts with sendReq, including entries from
     * earlier requests; the share test clears ShadowLog first so only its own request counts.
     */
    private static boolean weChatAsked() {
        // Without the WeChat app here, the SDK logs the refused hand-over of the request.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq"));
    }

    @Test
    public void resolveTwoCharacterNameShowsTheServersAnalysis() {
        ResolveNameActivity result = resolve("rn-a", "李", "明轩", id.male_check);
        ResolveNameRequest sent = result.getNameRequest();
        // isSingle is 0 for a two-character given name; the one-character tests expect 1.
        assertEquals(0, (int) sent.isSingle);
        // Sent as yyyy-MM-dd HH:mm:ss, with fill's zero-based month 4 becoming 05.
        assertEquals("2020-05-06 08:00:00", sent.time);
        assertEquals("解名解析", text(result, id.title_textview));
        // A resolve started from the resolve tab builds two pages, the data analysis first.
        assertEquals(List.of("资料分析", "名字解析"), titles(result));

        View analysis = page(result, DataAnalysisFragment.class);
        // The name is spread one character per view, surname first.
        assertEquals("李明轩", text(analysis, id.first_word_text) + text(analysis, id.second_word_text) + text(analysis, id.third_word_text));
        assertEquals("lǐ火", text(analysis, id.first_word_pinyin) + text(analysis, id.first_word_five_element));
        // With only three characters the fourth character's row is hidden.
        assertEquals(View.GONE, analysis.findViewById(id.fourth_word_info).getVisibility());
        assertEquals("100.0", text(analysis, id.score_num_text));
        assertEquals("大吉名", text(analysis, id.score_state_text));
        assertTrue(text(analysis, id.summary_textview).startsWith("李明轩，综合评分100.0分，属大吉名。"));
        assertEquals("相生：\n明(火)与轩(土)；\n相克：\n无明显相克。", text(analysis, id.wuxing_relation_content));

        View detail = page(result, ResolveNameDetailFragment.class);
        assertEquals("金", text(detail, id.tian_cai_wuxing));
        assertEquals("8(金)", text(detail, id.wuge_tian));
        assertEquals("11(木)", text(detail, id.wuge_wai));
        assertEquals("【大吉】", text(detail, id.wuge_title_state));
        RecyclerView descriptions = detail.findViewById(id.jixiong_description_recycleview);
        // The good/ill descriptions list holds 12 entries; reading its second child needs at least
        // two rows to be laid out.
        assertEquals(12, descriptions.getAdapter().getItemCount());
        assertEquals("性格开朗，待人真诚，做事有条理。", text(descriptions.getChildAt(1), id.content));
        assertEquals("●字音", text(((RecyclerView) detail.findViewById(id.word_yinyi_recycleview)).getChildAt(0), id.title));
        assertEquals("部首：车", text(detail, id.gouzao_third_pianpang));
    }

    @Test
    public void lockedOneCharacterNameUnlocksWhenItsOrderIsPaid() {
        ResolveNameActivity locked = resolve("rn-b", "王", "悦", id.female_check);
        // A one-character given name is sent with isSingle 1, and the server returns it locked.
        assertEquals(1, (int) locked.getNameRequest().isSingle);
        View analysis = page(locked, DataAnalysisFragment.class);
        View detail = page(locked, ResolveNameDetailFragment.class);
        assertEquals(View.VISIBLE, analysis.findViewById(id.locked_score).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(id.locked_score).getVisibility());
        assertEquals(View.GONE, detail.findViewById(id.idShareView).getVisibility());
        // Both pages' scrolling layouts swallow touches while the name is locked.
        assertTrue(touchBlocked(analysis.findViewById(id.total_layout)));
        assertTrue(touchBlocked(detail.findViewById(id.total_layout)));
        // While locked, collecting is hidden and the unlock bar is shown instead.
        assertEquals(View.GONE, locked.findViewById(id.collect_btn).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(id.unlock_layout).getVisibility());

        click(locked.findViewById(id.unlock_more_btn));
        OrderCommitActivity commit = (OrderCommitActivity) next(locked);
        OrderDetail order = commit.getOrderDetail();
        // The unlock order carries the resolve-unlock type, the resolved name's id and the name
        // split into surname and given name.
        assertEquals(CommodityType.UNLOCK_RESOLVE, order.type);
        assertEquals(locked.getNameDetail().nameId, order.nameId);
        assertEquals("王", order.firstName);
        assertEquals("悦", order.secondName);
        click(commit.findViewById(id.pay_btn));
        // Paying first creates the order on the server, then hands the request to WeChat; the loop
        // waits for the second step.
        until(() -> weChatAsked());
        long orderId = server.orderIds("rn-b").get(0);
        // State 1 is an order that exists but is unpaid.
        assertEquals(1, server.orderState(orderId));
        assertTrue(weChatAsked());

        // The server must hold the order as paid before the WeChat result arrives, because the
        // page that follows reloads the name from the server and would still see it locked.
        server.markOrderPaid(orderId);
        // The pay request carried no commodity type, so its extData is UNKNOWN's value.
        weChatPaid(BaseResp.ErrCode.ERR_OK, String.valueOf(CommodityType.UNKNOWN.value));
        // The successful pay result closes the order page and the locked result and starts a new
        // result page.
        ResolveNameActivity reloaded = (ResolveNameActivity) answered(locked);
        assertTrue(commit.isFinishing());
        assertTrue(locked.isFinishing());
        assertEquals(0, (int) reloaded.getNameDetail().nameParse.nameInfo.isLock);
        View open = page(reloaded, DataAnalysisFragment.class);
        assertEquals(View.GONE, open.findViewById(id.locked_score).getVisibility());
        // Once unlocked the real score shows, with the lock cover gone.
        assertEquals("84.2", text(open, id.score_num_text));
        assertEquals(View.GONE, reloaded.findViewById(id.unlock_layout).getVisibility());
        assertEquals(View.VISIBLE, page(reloaded, ResolveNameDetailFragment.class).findViewById(id.idShareView).getVisibility());
    }

    @Test
    public void collectAndUncollectFromTheResultPage() {
        // Grade 1 membership lasting one day (86_400_000 ms) from now, granted before login.
        server.grantMembership("rn-c", 1, System.currentTimeMillis() + 86_400_000L);
        ResolveNameActivity result = resolve("rn-c", "李", "明轩", id.male_check);
        TextView collect = result.findViewById(id.collect_btn);
        assertEquals("收藏", collect.getText().toString());
        click(collect);
        // Collecting is a server round trip, so the test waits until the activity reports the new
        // state.
        until(() -> result.isCollected());
        assertEquals("收藏成功", lastToast());
        assertTrue(result.isCollected());
        // While collected the button text is empty; uncollecting restores the original label.
        assertEquals("", collect.getText().toString());
        click(collect);
        until(() -> !result.isCollected());
        assertEquals("取消收藏", lastToast());
        assertTrue(!result.isCollected());
        assertEquals("收藏", collect.getText().toString());
    }

    @Test
    public void shareCardCarriesTheShareLinkToWeChat() throws Exception {
        server.grantMembership("rn-d", 1, System.currentTimeMillis() + 86_400_000L);
        ResolveNameActivity result = resolve("rn-d", "王", "悦", id.female_check);
        ((ViewPager) result.findViewById(id.view_pager)).setCurrentItem(1);
        settle();
        View detail = page(result, ResolveNameDetailFragment.class);
        ShareView card = detail.findViewById(id.idShareView);
        assertEquals("王悦", card.nameText);
        assertEquals("综合评分：84.2分", card.scoreText);
        // Clears the log so that an earlier WeChat request cannot satisfy the check at the end.
        ShadowLog.clear();
        click(detail.findViewById(id.idShare));

        // Copies the QR bitmap's pixels into an ARGB array so that ZXing can read them.
        Bitmap qr = card.qrBitmap;
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // A hybrid binarizer turns the luminance into black and white before QRCodeReader decodes
        // the code's text.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The encoded link is the server's share path with the logged-in user's id as inviter.
        assertEquals(server.baseUrl() + "share?inviter=" + AppState.getUserInfo().userId, link);
        assertTrue(card.getMeasuredWidth() > 0 && card.getMeasuredHeight() > 0);
        assertTrue(weChatAsked());
    }

    @Test
    public void nameFromTheGiveNameListOpensTheSameAnalysisPages() {
        weChatLogin("rn-e");
        agreedBefore();
        main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // No tab is selected here; the give-name fragment's view already exists once main has
        // launched.
        View give = main.giveNameFragment.requireView();
        ((EditText) give.findViewById(id.name_input_text)).setText("赵");
        click(give.findViewById(id.male_check));
        // Asks for two-character given names.
        click(give.findViewById(id.double_name_num));
        pickTime(give.findViewById(id.birth_time_input_layout), false, 2020, 4, 6, 8);
        click(give.findViewById(id.give_name_btn));
        // next(main) is the loading screen, and answered waits for it to start the name list.
        NameListActivity list = (NameListActivity) answered(next(main));
        RecyclerView rows = list.findViewById(id.name_list_recycle_view);
        List<? extends NameListInfo> names = ((NameListAdapter) rows.getAdapter()).nameList;
        // Finds the first unlocked row; if every row were locked, get would throw
        // IndexOutOfBoundsException.
        int free = 0;
        while (names.get(free).isLock != 0) free++;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list scrolls to it first.
        rows.scrollToPosition(free);
        settle();
        String name = String.join("", names.get(free).wordList);
        click(rows.findViewHolderForAdapterPosition(free).itemView.findViewById(id.resolve_name_btn));

        Activity transition = next(list);
        // Started from the list, the loading screen gets dataType 2, and the result uses the
        // give-name title with four pages instead of two.
        assertEquals(2, transition.getIntent().getIntExtra("dataType", 0));
        assertEquals("正在解名…", text(transition, id.title_textview));
        ResolveNameActivity result = (ResolveNameActivity) answered(transition);
        assertEquals("起名解析", text(result, id.title_textview));
        assertEquals(List.of("名字解析", "诗词好名", "高分吉名", "专家起名"), titles(result));
        View detail = page(result, ResolveNameDetailFragment.class);
        assertEquals(name, text(detail, id.first_word_text) + text(detail, id.second_word_text) + text(detail, id.third_word_text));
        // The shown score must equal String.valueOf of the server's score for that name.
        assertEquals(String.valueOf(result.getNameDetail().nameParse.nameInfo.score), text(detail, id.score_num_text));
    }

    @Test
    public void formIsKeptBetweenLaunchesAndBadInputIsRefused() {
        weChatLogin("rn-f");
        openResolveTab();
        // With an empty form the button only shows a toast and starts nothing.
        click(form.findViewById(id.give_name_btn));
        assertEquals("请输入完整信息", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The server refuses a name longer than four characters in all; the loading screen shows why.
        fill("欧阳", "子墨轩", id.male_check);
        click(form.findViewById(id.give_name_btn));
        // The loading screen starts, shows the server's refusal as a toast and finishes without
        // starting a result page.
        Activity transition = next(main);
        until(transition::isFinishing);
        assertEquals("请输入名字（姓名共不超过4个字）", lastToast());
        assertTrue(transition.isFinishing());
        assertNull(shadowOf(transition).getNextStartedActivity());

        ((EditText) form.findViewById(id.first_name_input_text)).setText("墨");
        click(form.findViewById(id.female_check));
        // true picks a lunar date: the field shows it in lunar form, while the request time is
        // converted to the solar calendar.
        pickTime(form.findViewById(id.birth_time_input_layout), true, 2023, 2, 10, 8);
        openResolveTab();
        // The new main screen shows the surname from the refused attempt and the later edits.
        assertEquals("欧阳", text(form, id.last_name_input_text));
        assertEquals("墨", text(form, id.first_name_input_text));
        assertEquals("癸卯闰二月初十8时", text(form, id.birth_time_input_text));
        assertTrue(((CheckBox) form.findViewById(id.female_check)).isChecked());
        ResolveNameRequest sent = submit().getNameRequest();
        assertEquals("2023-03-31 08:00:00", sent.time);
        // The one-character given name is sent as single.
        assertEquals(1, (int) sent.isSingle);
        // The female box is sent as gender 2.
        assertEquals(2, (int) sent.gender);
    }
}
