/*
 * Tests the duplicate-name feature end to end against the NamingServer. Each test fills the form
 * on the DuplicateFragment tab, follows the transition activity to DuplicateActivity, and compares
 * the report's charts with what the server returns when asked directly. Lock state is judged two
 * ways: whether the unlock layout is visible, and whether a drag scrolls the report. The report is
 * checked locked for a plain user, and unlocked for a member, after a paid unlock order, and when
 * opened from a paid order in the order list. Pay requests are caught by swapping WXManager's api
 * for a recording proxy, which restoreWeChat puts back after each test.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltevia.qimingjieming.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenrario.qiming.activity.DuplicateActivity;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.fragment.DuplicateFragment;
import com.zenrario.qiming.weight.NameBrokenLineView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.wechat.WXManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The duplicate-name check from the 重名 tab, its report, lock and unlock. */
public class DuplicateTest extends AppTestBase {
    /**
     * Every BaseReq the app passed to sendReq while the proxy was installed, in send order. The
     * pay test reads the last one as its pay request.
     */
    private final List<BaseReq> sentToWeChat = new ArrayList<>();
    /**
     * Set only by recordWeChatRequests, so restoreWeChat does nothing in the other tests.
     */
    private IWXAPI realApi;

    @After
    public void restoreWeChat() {
        if (realApi != null) {
            ReflectionHelpers.setField(WXManager.INSTANCE, "api", realApi);
        }
    }

    @Test
    public void queryShowsTheServersStatisticsLocked() throws Exception {
        agreedBefore();
        // Logging in before launch means the login reply is handled before MainActivity exists.
        weChatLogin("dup-a");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View form = fill(main, "李", "明轩", false);
        click(form.findViewById(R.id.give_name_btn));
        // The give-name button first opens a transition activity, whose title is checked; that
        // activity in turn starts the report.
        Activity transition = next(main);
        assertEquals("正在查询…", ((TextView) transition.findViewById(R.id.title_textview)).getText().toString());
        DuplicateActivity report = (DuplicateActivity) next(transition);

        // The server is asked with the birthday the report holds, so the expected values fit
        // whatever time the dialog preset.
        JSONObject census = census("李", "明轩", report.getBirthday());
        JSONArray provinces = census.getJSONArray("duplicatProvinceList");
        assertEquals("【李明轩】的省份分布", text(report, R.id.idName));
        int[] bars = {R.id.oneBar, R.id.twoBar, R.id.threeBar, R.id.fourBar};
        // The four bars are compared, in order, with the first four provinces in the server's
        // list.
        for (int i = 0; i < 4; i++) {
            View bar = report.findViewById(bars[i]);
            assertEquals(provinces.getJSONObject(i).getString("province"), text(bar, R.id.idName));
            assertEquals(provinces.getJSONObject(i).getString("percent"), text(bar, R.id.count));
        }
        JSONArray sexes = census.getJSONArray("duplicatSexList");
        assertEquals("【李明轩】的性别占比", text(report, R.id.idSex));
        // Entry 0 of the sex list feeds the count line and entry 1 the percent line.
        assertEquals("男：" + sexes.getJSONObject(0).getInt("num"), text(report, R.id.idBoyNum));
        assertEquals("女性占比：" + sexes.getJSONObject(1).getString("percent"), text(report, R.id.idGrilP));
        assertEquals("【李明轩】的年龄分布", text(report, R.id.idAge));
        assertEquals("【李明轩】的星座分布", text(report, R.id.idConstellationTxt));
        assertEquals("【李明轩】的生肖分布", text(report, R.id.idZodiacTxt));
        JSONArray zodiac = census.getJSONArray("duplicatShengXiaoList");
        List<NameBrokenLineView.BrokenLinePoint> points = ((NameBrokenLineView) report.findViewById(R.id.idZodiac)).points;
        // All 12 points are required, and the last one is compared by label and value.
        assertEquals(12, points.size());
        assertEquals(zodiac.getJSONObject(11).getString("name"), points.get(11).label);
        assertEquals(zodiac.getJSONObject(11).getInt("num"), points.get(11).value);

        // Not a member and not from an order: locked, and the page does not scroll.
        assertEquals(View.VISIBLE, report.findViewById(R.id.unlock_layout).getVisibility());
        assertFalse(scrolls(report));
    }

    @Test
    public void paidUnlockOrderUnlocksTheOpenReportInPlace() throws Exception {
        agreedBefore();
        weChatLogin("dup-b");
        // The proxy is installed after login and before launch, so every request from the main
        // activity onwards is recorded.
        recordWeChatRequests();
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View form = fill(main, "王", "雨涵", true);
        click(form.findViewById(R.id.give_name_btn));
        // The inner next is the transition activity; the outer next is the report it starts.
        DuplicateActivity report = (DuplicateActivity) next(next(main));

        click(report.findViewById(R.id.unlock_more_btn));
        OrderCommitActivity commit = (OrderCommitActivity) next(report);
        assertEquals(CommodityType.DUPLICATE_NAME, commit.orderDetail.type);
        // Sex 2 follows from female being true in fill.
        assertEquals(2, commit.orderDetail.sex);
        click(commit.findViewById(R.id.pay_btn));
        // One click on pay makes exactly one order for this user, still in state 1 because it has
        // not been marked paid.
        List<Long> orders = server.orderIds("dup-b");
        assertEquals(1, orders.size());
        assertEquals(1, server.orderState(orders.get(0)));
        // The extData of the last recorded request is echoed back in the pay answer, as WeChat
        // does.
        PayReq pay = (PayReq) sentToWeChat.get(sentToWeChat.size() - 1);
        assertEquals(View.VISIBLE, report.findViewById(R.id.unlock_layout).getVisibility());

        // The order is marked paid on the server before WeChat's answer, so any request the app
        // makes after the answer finds it paid.
        server.markOrderPaid(orders.get(0));
        weChatPaid(BaseResp.ErrCode.ERR_OK, pay.extData);
        // Settling again covers work the entry activity set going after its own launch had
        // settled.
        settle();
        assertTrue(commit.isFinishing());
        // The report that was already open changes in place; no new report activity is launched.
        assertEquals(View.GONE, report.findViewById(R.id.unlock_layout).getVisibility());
        assertTrue(scrolls(report));
    }

    @Test
    public void memberSeesTheReportUnlocked() throws Exception {
        // Membership is granted before login and ends one day (86,400,000 ms) from now.
        server.grantMembership("dup-m", 1, System.currentTimeMillis() + 86_400_000L);
        agreedBefore();
        weChatLogin("dup-m");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View form = fill(main, "赵", "一鸣", false);
        click(form.findViewById(R.id.give_name_btn));
        DuplicateActivity report = (DuplicateActivity) next(next(main));
        assertEquals(View.GONE, report.findViewById(R.id.unlock_layout).getVisibility());
        assertTrue(scrolls(report));
    }

    @Test
    public void reportOfAPaidOrderOpensUnlockedFromMyOrders() throws Exception {
        agreedBefore();
        weChatLogin("dup-c");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View form = fill(main, "张", "子轩", false);
        click(form.findViewById(R.id.give_name_btn));
        DuplicateActivity query = (DuplicateActivity) next(next(main));
        // The birthday is kept from the query report so the census later in this test uses the
        // same input.
        String birthday = query.getBirthday();
        click(query.findViewById(R.id.unlock_more_btn));
        Activity commit = next(query);
        click(commit.findViewById(R.id.pay_btn));
        // Only the server is told the order is paid, with no WeChat answer; the order list is what
        // has to show it.
        server.markOrderPaid(server.orderIds("dup-c").get(0));

        click(main.findViewById(R.id.order_layout));
        Activity orders = next(main);
        ((ViewPager) orders.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        // rows takes the first list that has rows, which here is on the selected page.
        View row = rows(orders.findViewById(R.id.view_pager)).getChildAt(0);
        assertTrue(text(row, R.id.user_info_textview).startsWith("张-子轩-男"));
        assertEquals("查看结果", text(row, R.id.status_btn_payed));
        click(row.findViewById(R.id.total_layout));
        Activity transition = next(orders);
        // The order row starts the transition with dataType 4.
        assertEquals(4, transition.getIntent().getIntExtra("dataType", -1));
        DuplicateActivity report = (DuplicateActivity) next(transition);
        assertEquals(View.GONE, report.findViewById(R.id.unlock_layout).getVisibility());
        // The census for the birthday of the first query matching this report shows that the paid
        // order carried the same name and birthday.
        JSONArray provinces = census("张", "子轩", birthday).getJSONArray("duplicatProvinceList");
        assertEquals(provinces.getJSONObject(0).getString("province"), text(report.findViewById(R.id.oneBar), R.id.idName));
    }

    @Test
    public void formIsKeptIncompleteRefusedAndServerErrorShown() throws Exception {
        agreedBefore();
        weChatLogin("dup-d");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        fill(main, "欧阳", "娜娜", true);
        // The second launch builds a new MainActivity, so any values it shows come from what the
        // app kept beyond the first instance.
        main.finish();

        // The next launch shows the form as it was left.
        main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View form = openTab(main);
        assertEquals("欧阳", ((EditText) form.findViewById(R.id.last_name_input_text)).getText().toString());
        assertEquals("娜娜", ((EditText) form.findViewById(R.id.first_name_input_text)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.female_check)).isChecked());
        // fill confirmed the dialog's preset time, so the restored field is not empty.
        assertFalse(((EditText) form.findViewById(R.id.birth_time_input_text)).getText().toString().isEmpty());

        // An incomplete form is refused before any request.
        ((EditText) form.findViewById(R.id.first_name_input_text)).setText("");
        click(form.findViewById(R.id.give_name_btn));
        assertEquals("请输入完整信息", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A name the server refuses: its message is shown and the loading screen closes.
        ((EditText) form.findViewById(R.id.last_name_input_text)).setText("欧阳王");
        ((EditText) form.findViewById(R.id.first_name_input_text)).setText("娜");
        click(form.findViewById(R.id.give_name_btn));
        // A transition still starts: the surname is refused by the server after the request, not
        // by the form check.
        Activity transition = next(main);
        assertEquals("请输入1-2个字的姓氏", lastToast());
        assertTrue(transition.isFinishing());
        assertNull(shadowOf(transition).getNextStartedActivity());
    }

    /** Opens the 重名 tab and returns its form. */
    private View openTab(MainActivity main) {
        // The tab's fragment is found among the main activity's fragments, and its root view is
        // the form.
        click(main.findViewById(R.id.navigation_duplicate));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DuplicateFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no duplicate tab");
    }

    /** Types the name, picks the gender and confirms the birth time the dialog offers. */
    private View fill(MainActivity main, String surname, String given, boolean female) {
        View form = openTab(main);
        ((EditText) form.findViewById(R.id.last_name_input_text)).setText(surname);
        ((EditText) form.findViewById(R.id.first_name_input_text)).setText(given);
        click(form.findViewById(female ? R.id.female_check : R.id.male_check));
        click(form.findViewById(R.id.birth_time_input_layout));
        // The complete button is pressed without moving the wheels, so the birthday is whatever
        // the dialog preset.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.complete_btn));
        return form;
    }

    /** What the server computes for the name, asked directly. */
    private JSONObject census(String surname, String given, String birthday) throws Exception {
        // The request body puts the surname in firstName and the given name in secondName.
        String body = new JSONObject().put("firstName", surname).put("secondName", given).put("birthday", birthday).toString();
        // The path is appended directly to baseUrl, so baseUrl must end with a slash.
        Request request = new Request.Builder().url(server.baseUrl() + "api/name/duplicatName")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    /** Drags the report upwards and tells whether it scrolled. */
    private boolean scrolls(Activity report) {
        NestedScrollView scroll = report.findViewById(R.id.idScrollView);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 600, moves in 25 steps of 20 px from 580 to 100 at times 20 to
        // 500 ms, and lifts at 100 at 600 ms: a 500 px drag upwards. Any positive scrollY counts
        // as scrolled, while a page that cannot scroll stays at 0.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 600, 0));
        for (int y = 580; y >= 100; y -= 20) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 600 - y, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 300, 100, 0));
        settle();
        return scroll.getScrollY() > 0;
    }

    /** Keeps what the app asks WeChat, then hands the request on to the real SDK. */
    private void recordWeChatRequests() {
        // The real api is kept both as the proxy's target and for restoreWeChat.
        realApi = WXManager.INSTANCE.getApi();
        IWXAPI recording = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((BaseReq) args[0]);
                    }
                    // Every call, sendReq included, is forwarded to the real api, so the app still
                    // gets the SDK's return values.
                    return method.invoke(realApi, args);
                });
        // The field named api in WXManager.INSTANCE is replaced directly by reflection.
        ReflectionHelpers.setField(WXManager.INSTANCE, "api", recording);
    }

    /** The order list that shows rows (only the 已完成 page has any here). */
    private static RecyclerView rows(View view) {
        // The search is depth-first and skips empty lists. It returns null when no list under view
        // has rows.
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
