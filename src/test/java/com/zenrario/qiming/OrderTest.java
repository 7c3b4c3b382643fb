/*
 * Tests of the order page, of WeChat's pay answer arriving at either registered pay entry
 * activity, and of the "my orders" list. Orders are made against the fake server under a login
 * code: server.orderIds lists them, and orderState reports their state, with 1 seen for unpaid
 * orders and 5 for a member's free one. Tests move orders on with markOrderPaid and completeOrder
 * on the server side, and only then feed in a WeChat answer through weChatPaid or
 * weChatPaidToOtherCopy. The order and detail helpers build the intents and orders that every test
 * starts from.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltevia.qimingjieming.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.OpenVipActivity;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.activity.OrderInfoDetailActivity;
import com.zenrario.qiming.activity.OrderListActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.OrderPlan;
import com.zenrario.qiming.fragment.OrderListContentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The order page, WeChat's pay answer, my orders. */
public class OrderTest extends AppTestBase {
    /** What WXManager.pay puts in extData when the caller sets no type (all but OpenVipActivity). */
    private static final String NO_TYPE = String.valueOf(CommodityType.UNKNOWN.value);

    /** An order as the screens that open the order page build it (e.g. DuplicateActivity, NameListAdapter). */
    private static OrderDetail detail(CommodityType type, String surname, String given) {
        // The fixed birthday and sex 1 appear on the page's info line as a date, an hour (08时) and
        // 男. orderDetails "{}" stands for an order with no extra details.
        OrderDetail d = new OrderDetail();
        d.type = type;
        d.firstName = surname;
        d.secondName = given;
        d.birthday = "2024-03-05 08:30";
        d.sex = 1;
        d.orderDetails = "{}";
        // The chained assignment sets remark, expertName and expertTitle to the same empty string.
        d.remark = d.expertName = d.expertTitle = "";
        return d;
    }

    private Intent page(OrderDetail d) {
        return new Intent(app(), OrderCommitActivity.class).putExtra("orderDetail", d);
    }

    /** Orders on the order page and leaves it, as a user who backs out of WeChat; returns the order's id. */
    private long order(String code, OrderDetail d) {
        // Built through a controller so that the page can be destroyed after paying, the way a
        // user leaves it once WeChat has opened.
        ActivityController<OrderCommitActivity> c = Robolectric.buildActivity(OrderCommitActivity.class, page(d)).setup();
        settle();
        click(c.get().findViewById(R.id.pay_btn));
        c.pause().stop().destroy();
        List<Long> ids = server.orderIds(code);
        // Takes the last id, so it relies on orderIds listing the newest order last.
        return ids.get(ids.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static RecyclerView rows(OrderListContentFragment tab) {
        // getView is null once the fragment's view is gone, and this helper would then throw.
        return tab.getView().findViewById(R.id.order_list_recycle_view);
    }

    /** WeChat's pay answer to the second registered WXPayEntryActivity (com.zenrario.qiming.wxapi). */
    private Activity weChatPaidToOtherCopy(int errCode, String extData) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        // The answer is delivered to the entry activity named here by its class name, not to the
        // default one that weChatPaid uses.
        return weChatAnswers(resp, "com.zenrario.qiming.wxapi.WXPayEntryActivity");
    }

    @Test
    public void orderPageOrdersTheChosenPlanAndAsksWeChatToPay() {
        agreedBefore();
        weChatLogin("buyer");
        OrderCommitActivity page = launch(OrderCommitActivity.class, page(detail(CommodityType.POETRY_GIVE_NAME, "李", "")));
        assertEquals("购买诗词起名", text(page, R.id.title_textview));
        assertEquals("李-男(双名) 2024-03-05\t\t08时", text(page, R.id.user_info_textview));
        RecyclerView plans = page.findViewById(R.id.order_plan_recycleview);
        // Two plans are shown, and the pay button starts on the cheaper one at ¥49.0 until another
        // plan is picked.
        assertEquals(2, plans.getChildCount());
        assertEquals("诗词起名30个", text(plans.getChildAt(1), R.id.content));
        assertEquals("¥99.0", text(plans.getChildAt(1), R.id.need_price_textview));
        assertEquals("立即支付¥49.0", text(page, R.id.pay_btn));
        // WeChat is the one way to pay here.
        assertEquals(View.GONE, page.findViewById(R.id.ali_method_check).getVisibility());
        click(plans.getChildAt(1).findViewById(R.id.total_layout));
        assertEquals("【诗词起名30个】", text(page, R.id.order_plan_textview));
        // Picking the second row updates both the plan text and the price on the pay button.
        assertEquals("立即支付¥99.0", text(page, R.id.pay_btn));

        click(page.findViewById(R.id.pay_btn));
        long id = server.orderIds("buyer").get(0);
        // Paying makes a server order in state 1 and shows the loading dialog while WeChat is
        // expected to answer.
        assertEquals(1, server.orderState(id));
        assertTrue(page.payLoadingAlert.isShowing());

        // The server marks the order paid before WeChat's answer arrives.
        server.markOrderPaid(id);
        weChatPaid(BaseResp.ErrCode.ERR_OK, NO_TYPE);
        assertEquals("支付成功", lastToast());
        assertFalse(page.payLoadingAlert.isShowing());
        assertTrue(page.isFinishing());
        // On success the page closes and opens my orders on page 2, the paid tab, where the new
        // order is listed first.
        OrderListActivity list = (OrderListActivity) next(page);
        assertEquals(2, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("【诗词起名30个】", text(rows(list.payedFragment).getChildAt(0), R.id.order_plan_textview));
    }

    @Test
    public void orderPageKeepsPlanAndDialogOnReturnAndShowsServerRefusal() {
        weChatLogin("buyer");
        ActivityController<OrderCommitActivity> c = Robolectric.buildActivity(OrderCommitActivity.class,
                page(detail(CommodityType.UNLOCK_GOOD_NAME, "张", ""))).setup();
        try {
            settle();
            OrderCommitActivity page = c.get();
            click(((RecyclerView) page.findViewById(R.id.order_plan_recycleview)).getChildAt(1).findViewById(R.id.total_layout));
            click(page.findViewById(R.id.pay_btn));
            Dialog loading = page.payLoadingAlert;
            assertTrue(loading.isShowing());
            // WeChat comes to the front, then the user returns to the page: onStart binds again.
            c.pause().stop();
            // After the restart the plan picked before stays selected, and the loading dialog is
            // the same instance, which the cancelled answer must close.
            c.restart().start().resume();
            settle();
            assertEquals("【好名加量包】", text(page, R.id.order_plan_textview));
            weChatPaid(BaseResp.ErrCode.ERR_USER_CANCEL, NO_TYPE);
            assertEquals("支付失败", lastToast());
            assertFalse(loading.isShowing());
            // A cancelled payment only shows a failure toast; the page stays open so the user can
            // pay again.
            assertFalse(page.isFinishing());

            // Alipay: the order is made, the server refuses to pay it that way and says so.
            click(page.findViewById(R.id.ali_method_check));
            click(page.findViewById(R.id.pay_btn));
            assertEquals("暂仅支持微信支付", lastToast());
            // The order from the cancelled WeChat attempt stays, and the refused Alipay attempt
            // adds a second one.
            assertEquals(2, server.orderIds("buyer").size());
            assertFalse(page.payLoadingAlert.isShowing());
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void memberPlanCompletesWithoutPay() {
        // Membership lasts 30 days: 30 × 86,400,000 ms after now.
        server.grantMembership("member", 1, System.currentTimeMillis() + 30L * 86_400_000L);
        agreedBefore();
        weChatLogin("member");
        launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("type", 5)); // the profile loads the grade
        OrderCommitActivity page = launch(OrderCommitActivity.class, page(detail(CommodityType.UNLOCK_RESOLVE, "李", "明远")));
        assertEquals("李-明远-男(双名) 2024-03-05\t\t08时", text(page, R.id.user_info_textview));
        assertEquals("免费解名", text(page, R.id.idName));
        // A member sees the resolve price taken off as a free line, so the total becomes ¥0.0.
        assertEquals("-¥19.9", text(page, R.id.idPrice));
        assertEquals("立即支付¥0.0", text(page, R.id.pay_btn));

        click(page.findViewById(R.id.pay_btn));
        // The zero-price order goes straight to state 5 without WeChat, and the page closes as it
        // does after a paid order.
        assertEquals(5, server.orderState(server.orderIds("member").get(0)));
        assertEquals("支付成功", lastToast());
        assertFalse(page.payLoadingAlert.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void weChatAnswersReachBothEntryCopies() {
        weChatLogin("buyer");
        OrderCommitActivity page = launch(OrderCommitActivity.class, page(detail(CommodityType.DUPLICATE_NAME, "王", "芳")));
        click(page.findViewById(R.id.pay_btn));
        assertTrue(page.payLoadingAlert.isShowing());

        // The second copy of the entry activity handles the failed answer and finishes itself. The
        // order page hears the failure as well: the loading dialog closes and the page stays open.
        assertTrue(weChatPaidToOtherCopy(BaseResp.ErrCode.ERR_COMM, NO_TYPE).isFinishing());
        assertEquals("支付失败", lastToast());
        assertFalse(page.payLoadingAlert.isShowing());
        assertFalse(page.isFinishing());

        // A paid VIP (OpenVipActivity's requests carry VIP_TYPE) closes the order page too.
        weChatPaid(BaseResp.ErrCode.ERR_OK, String.valueOf(CommodityType.VIP_TYPE.value));
        assertEquals("支付成功", lastToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void myOrdersListsEachStatePaysAndOpensResults() {
        agreedBefore();
        weChatLogin("buyer");
        long resolve = order("buyer", detail(CommodityType.UNLOCK_RESOLVE, "李", "明远"));
        long names = order("buyer", detail(CommodityType.UNLOCK_GOOD_NAME, "张", ""));
        server.markOrderPaid(names);
        OpenVipActivity vip = launch(OpenVipActivity.class, new Intent(app(), OpenVipActivity.class));
        click(vip.findViewById(R.id.idOpenVipBtn)); // a VIP order: its birthday is ""

        Activity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("type", 5));
        click(main.findViewById(R.id.order_layout));
        OrderListActivity list = (OrderListActivity) next(main);
        RecyclerView unpaid = rows(list.unPayFragment);
        // The unpaid tab lists the two unpaid orders, newest first, so the VIP row comes before
        // the resolve row.
        assertEquals(2, unpaid.getAdapter().getItemCount());
        assertEquals("【白银会员】", text(unpaid.getChildAt(0), R.id.order_plan_textview));
        // The VIP order has an empty birthday, so its info line stops after the name-count part.
        assertEquals("王-男(单名)", text(unpaid.getChildAt(0), R.id.user_info_textview));
        assertEquals("李-明远-男(双名) 2024-03-05\t\t08时", text(unpaid.getChildAt(1), R.id.user_info_textview));
        assertEquals(View.VISIBLE, list.namingFragment.getView().findViewById(R.id.empty_image).getVisibility());

        // Child 2 of the list's own navigation bar selects the paid tab.
        click(((RecyclerView) list.findViewById(R.id.navigation_bar)).getChildAt(2).findViewById(R.id.click_region));
        View done = rows(list.payedFragment).getChildAt(0);
        assertEquals("【解锁全部好名】", text(done, R.id.order_plan_textview));
        click(done.findViewById(R.id.total_layout));
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(CommodityType.UNLOCK_GOOD_NAME.value, shown.getIntExtra("dataType", 0));
        // A paid good-name unlock opens its results with dataType equal to UNLOCK_GOOD_NAME's
        // value and a list of ten names.
        assertEquals(10, ((List<?>) shown.getSerializableExtra("listDetail")).size());

        // An unpaid row pays; an order paid meanwhile is refused with the server's message.
        click(unpaid.getChildAt(1).findViewById(R.id.total_layout));
        assertTrue(list.unPayFragment.payLoadingAlert.isShowing());
        server.markOrderPaid(resolve);
        weChatPaid(BaseResp.ErrCode.ERR_OK, NO_TYPE);
        assertFalse(list.unPayFragment.payLoadingAlert.isShowing());
        // After a paid answer, the unpaid tab starts the list again with type 2.
        assertEquals(2, next(list).getIntent().getIntExtra("type", -1));
        click(unpaid.getChildAt(1).findViewById(R.id.total_layout));
        // The resolve order was already paid on the server, so the second tap is refused with the
        // server's message and no loading dialog shows.
        assertEquals("订单无需支付", lastToast());
        assertFalse(list.unPayFragment.payLoadingAlert.isShowing());
    }

    @Test
    public void myOrdersKeepTheirTabsWhenAndroidRecreatesTheScreen() {
        agreedBefore();
        weChatLogin("again");
        order("again", detail(CommodityType.UNLOCK_RESOLVE, "李", "明远"));
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(app(), OrderListActivity.class)).setup();
        settle();
        assertEquals(1, rows(c.get().unPayFragment).getAdapter().getItemCount());

        // Android re-creates the screen (e.g. rotation) with the tabs it had.
        c.recreate();
        settle();
        ViewPager pager = c.get().findViewById(R.id.view_pager);
        // After recreate, the fragment is reached through the pager's adapter rather than the
        // activity field, so the check is made on the fragment the pager actually holds for page
        // 0.
        OrderListContentFragment unpaid = (OrderListContentFragment) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(1, rows(unpaid).getAdapter().getItemCount());
        c.pause().stop().destroy();
    }

    @Test
    public void expertOrderDetailPaysShowsNamesAndRepeatBuys() {
        weChatLogin("buyer");
        OrderDetail d = detail(CommodityType.EXPERT_GIVE_NAME, "赵", "");
        // The expert and the chosen plan are preset, so the order is made for that plan and does
        // not depend on the plan list.
        d.expertId = 1;
        d.expertName = "周明远";
        d.selectOrderPlan = new OrderPlan();
        d.selectOrderPlan.commodityId = 401;
        d.selectOrderPlan.name = "专家起名·基础版";
        d.selectOrderPlan.curValue = 399f;
        long id = order("buyer", d);

        OrderListActivity list = launch(OrderListActivity.class, new Intent(app(), OrderListActivity.class));
        // Tapping the expert area of an unpaid row opens the order detail, whose button offers
        // payment.
        click(rows(list.unPayFragment).getChildAt(0).findViewById(R.id.expert_info_layout));
        Activity detail = next(list);
        assertEquals("去支付", text(detail, R.id.commit_btn));
        click(detail.findViewById(R.id.commit_btn));
        server.markOrderPaid(id);
        weChatPaidToOtherCopy(BaseResp.ErrCode.ERR_OK, NO_TYPE);
        assertTrue(detail.isFinishing());
        // Once paid, the detail screen closes and opens my orders with type 1.
        assertEquals(1, next(detail).getIntent().getIntExtra("type", -1));

        server.completeOrder(id);
        // "type" 2 opens the list on the paid tab, where the completed order now sits.
        list = launch(OrderListActivity.class, new Intent(app(), OrderListActivity.class).putExtra("type", 2));
        click(rows(list.payedFragment).getChildAt(0).findViewById(R.id.expert_info_layout));
        detail = next(list);
        assertTrue(detail instanceof OrderInfoDetailActivity);
        // The completed order's detail is an OrderInfoDetailActivity whose suggestion text begins
        // with the expert's name.
        assertTrue(text(detail, R.id.id_suggestion_content).startsWith("周明远"));
        click(detail.findViewById(R.id.commit_btn));
        Activity names = next(detail);
        assertEquals(CommodityType.EXPERT_GIVE_NAME.value, names.getIntent().getIntExtra("dataType", 0));
        // Its button opens the names with dataType EXPERT_GIVE_NAME and the six names from the
        // server.
        assertEquals(6, ((List<?>) names.getIntent().getSerializableExtra("listDetail")).size());

        click(names.findViewById(R.id.id_repeat_buy_discount_layout));
        List<Long> ids = server.orderIds("buyer");
        assertEquals(2, ids.size());
        // A repeat purchase at a discount makes a second, unpaid order for the same login.
        assertEquals(1, server.orderState(ids.get(1)));
    }
}
