/*
 * Robolectric tests of buying and viewing membership. Each path starts from a fresh main screen:
 * profile launches it, logs in and opens the user tab, and openVip or myVip goes on from there. A
 * purchase creates an order on the test server, which the test marks paid before feeding in a
 * WeChat pay result; the paid dialog, the user's grade and the my-VIP record list are then
 * checked. Memberships a user already holds are granted on the server under the login code before
 * profile runs, and expected dates are formatted in the Asia/Shanghai zone.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.MyVipActivity;
import com.zenrario.qiming.activity.OpenVipActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.fragment.MyOpenVipFragment;
import com.zenrario.qiming.fragment.OpenRecordFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import app.session.AppState;
import app.ui.dialog.VipOpenDialog;

/** Open VIP (tiers, order, WeChat pay, the paid dialog) and my VIP. */
public class VipTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Formats in the Asia/Shanghai zone, so an instant just before midnight UTC already counts as
     * the next day there.
     */
    private static String date(long millis) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of("Asia/Shanghai")).format(Instant.ofEpochMilli(millis));
    }

    /** The main screen's 我的 tab of a user who logged in with WeChat code {@code code}. */
    private MainActivity profile(String code) {
        agreedBefore();
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // Here the login comes after launch, and the user tab is opened only once it is done.
        weChatLogin(code);
        click(main.findViewById(R.id.navigation_user_info));
        return main;
    }

    private OpenVipActivity openVip(String code) {
        MainActivity main = profile(code);
        click(main.findViewById(R.id.idOpenVip));  // 开通会员
        return (OpenVipActivity) next(main);
    }

    /** 我的会员, the first row of the profile's service list. */
    private MyVipActivity myVip(MainActivity main) {
        // Clicks the first child view of the list, so the list must already be laid out.
        RecyclerView rows = main.findViewById(R.id.user_service_recyclerview);
        click(rows.getChildAt(0));
        return (MyVipActivity) next(main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Compares a background by the resource id it was inflated from, so a selected or greyed state
     * can be checked against a drawable resource.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Typed form of the lookup: returns the fragment itself so callers can reach its view or
     * state.
     */
    private static <T extends Fragment> T page(MyVipActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void nonMemberBuysGoldAndThePaidDialogLeadsToTheExpertTab() {
        OpenVipActivity vip = openVip("buyer");
        View silver = vip.findViewById(R.id.idSilverVIP);
        View gold = vip.findViewById(R.id.idGoldVIP);
        View diamond = vip.findViewById(R.id.idDiamondsVIP);
        // A non-member sees the full price of every tier.
        assertEquals("188.0元", text(silver, R.id.idVipPriceText));
        assertEquals("388.0元", text(gold, R.id.idVipPriceText));
        assertEquals("888.0元", text(diamond, R.id.idVipPriceText));

        // Choosing a tier swaps its background to the chosen style, leaves the others unchosen,
        // and turns the buy button active.
        click(gold);
        assertEquals(R.drawable.bg_vip_open_brief_choice, background(gold));
        assertEquals(R.drawable.bg_vip_open_brief_un_choice, background(silver));
        assertEquals(R.drawable.bg_buy_btn, background(vip.findViewById(R.id.idOpenVipBtn)));

        click(vip.findViewById(R.id.idOpenVipBtn));
        // One click creates exactly one order for this login.
        List<Long> orders = server.orderIds("buyer");
        assertEquals(1, orders.size());
        assertEquals(1, server.orderState(orders.get(0)));  // WeChat was asked to pay; unpaid
        // The loading dialog stays up while the WeChat result is awaited.
        assertTrue(vip.getLoadingDialog().isShowing());
        // The order is paid on the server before the WeChat result, since the profile reloads the
        // user's grade from the server.
        server.markOrderPaid(orders.get(0));
        weChatPaid(BaseResp.ErrCode.ERR_OK, String.valueOf(CommodityType.VIP_TYPE.value));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipOpenDialog);
        assertEquals(R.drawable.icon_vip_gold, image(dialog.getWindow().getDecorView(), R.id.idVipImg));
        // Gold is grade 2.
        assertEquals(2, AppState.getUserInfo().memberGrade);  // the profile reloaded what the server holds

        // 我的会员 now lists the purchase.
        click(vip.findViewById(R.id.idMyVip));
        MyVipActivity mine = (MyVipActivity) next(vip);
        click(mine.findViewById(R.id.idRecordTitle));
        View records = page(mine, OpenRecordFragment.class).requireView();
        RecyclerView list = records.findViewById(R.id.idRV);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("黄金会员", text(list.getChildAt(0), R.id.idOpenType));
        long now = System.currentTimeMillis();
        // Valid for 365 days, counted from the current day.
        assertEquals("有效期：" + date(now) + "至" + date(now + 365 * DAY), text(list.getChildAt(0), R.id.idTime));
        assertEquals(View.GONE, records.findViewById(R.id.empty_image).getVisibility());

        // The dialog's button closes the open-VIP screen and starts main with type 3, which lands
        // on the pager's third page (index 2).
        click(dialog.findViewById(R.id.idGetNam));
        assertTrue(vip.isFinishing());
        MainActivity home = (MainActivity) next(vip);
        assertEquals(3, home.getIntent().getIntExtra("type", 0));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void aTierBelowTheCurrentGradeIsRefusedAndAHigherOneCostsTheDifference() {
        // A gold member (grade 2) with 100 days left.
        server.grantMembership("gold", 2, System.currentTimeMillis() + 100 * DAY);
        OpenVipActivity vip = openVip("gold");
        View button = vip.findViewById(R.id.idOpenVipBtn);
        // The diamond price is the difference from gold: 888.0 − 388.0 = 500.0.
        assertEquals("500.0元", text(vip.findViewById(R.id.idDiamondsVIP), R.id.idVipPriceText));
        // Silver is chosen first: grey, and buying it is refused.
        assertEquals(R.drawable.bg_buy_gray_btn, background(button));
        click(button);
        assertEquals("请选择更高级别的会员", lastToast());
        // The refusal happens before any order reaches the server.
        assertTrue(server.orderIds("gold").isEmpty());

        click(vip.findViewById(R.id.idDiamondsVIP));
        assertEquals(R.drawable.bg_buy_btn, background(button));
        click(button);
        assertEquals(1, server.orderIds("gold").size());
        assertEquals(1, server.orderState(server.orderIds("gold").get(0)));
    }

    @Test
    public void myVipOfANonMemberShowsBothEmptyPagesByTitleAndSwipe() {
        MyVipActivity mine = myVip(profile("nobody"));
        View card = page(mine, MyOpenVipFragment.class).requireView();
        assertEquals(View.GONE, card.findViewById(R.id.idVipGroup).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.empty_image).getVisibility());

        ViewPager2 pager = mine.findViewById(R.id.idVP);
        click(mine.findViewById(R.id.idRecordTitle));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.idRecordLine).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.idVipLine).getVisibility());
        View records = page(mine, OpenRecordFragment.class).requireView();
        assertEquals(View.VISIBLE, records.findViewById(R.id.empty_image).getVisibility());

        pager.setCurrentItem(0, true);  // a swipe back
        settle();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.idVipLine).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.idRecordLine).getVisibility());
    }

    @Test
    public void myVipCardShowsExpiryDaysLeftAndUpgradeOrRenew() {
        // Three days plus one hour (3_600_000 ms), which keeps the remaining time above three days
        // while the test runs; the card shows 3, so the partial day is dropped.
        long expiry = System.currentTimeMillis() + 3 * DAY + 3_600_000L;
        server.grantMembership("silver", 1, expiry);
        MyVipActivity mine = myVip(profile("silver"));
        View card = page(mine, MyOpenVipFragment.class).requireView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.idVipGroup).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.empty_image).getVisibility());
        assertEquals("您的白银会员还有3天到期", text(card, R.id.idDeadline));
        // The upgrade price is the gap to the next tier: 388.0 − 188.0 = 200.0.
        assertEquals("升级至黄金会员仅需支付：¥200.0", text(card, R.id.idUpgrade));
        assertEquals("立即续费", text(card, R.id.idOpenVipBtn));
        // Renewing closes my-VIP and opens the open-VIP screen.
        click(card.findViewById(R.id.idOpenVipBtn));
        assertTrue(mine.isFinishing());
        assertTrue(next(mine) instanceof OpenVipActivity);

        long far = System.currentTimeMillis() + 200 * DAY;
        server.grantMembership("diamond", 3, far);
        MyVipActivity diamond = myVip(profile("diamond"));
        View diamondCard = page(diamond, MyOpenVipFragment.class).requireView();
        // For this diamond member the card shows the expiry date instead of a day count.
        assertEquals("到期时间：" + date(far), text(diamondCard, R.id.idDeadline));
        // The top tier has no upgrade price, so a congratulation is shown in its place.
        assertEquals("恭喜成为钻石会员，可免费起名解名。", text(diamondCard, R.id.idUpgrade));
        assertEquals("立即续费", text(diamondCard, R.id.idOpenVipBtn));
        assertEquals(R.drawable.icon_my_diamonds, image(diamondCard, R.id.idVipTypeIcon));
    }
}
