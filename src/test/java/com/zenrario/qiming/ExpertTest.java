/*
 * Tests the expert feature against NamingServer seed data: the expert list on MainActivity's tab,
 * the expert page shown as a page of NameListActivity, the comment dialog, and the expert order
 * form up to OrderCommitActivity. expertPage builds the NameListActivity intent straight from an
 * OrderDetail, so each test picks the surname, sex, single flag and birthday that flow on to the
 * order. Views are found by their text through withText and clicked on the nearest ancestor that
 * has a click listener, as a finger on the text would be.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrario.qiming.R.id;
import com.zenrario.qiming.activity.InputOrderInfoActivity;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.NameListActivity;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.ExpertCommentModel;
import com.zenrario.qiming.beans.GiveNameRequest;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.common.view.RatingBar;
import com.zenrario.qiming.fragment.ExpertFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ExpertCommentAdapter;

/** The expert tab, the expert page with its comments, writing a comment, the expert order. */
public class ExpertTest extends AppTestBase {

    @Test
    public void expertTabListsTheServersExpertsAndReloadsAfterLogin() {
        agreedBefore();
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        click(main.findViewById(id.navigation_expert));
        RecyclerView list = main.findViewById(id.expert_list);
        // The server lists two experts.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(withText(list, "周明远"));
        assertNotNull(withText(list, "国学讲师 · 从业八年"));
        assertNotNull(withText(list, "五格数理  诗词典故  生辰起名"));

        // A login (UserLoginEvent) makes the tab ask the server again.
        ExpertFragment tab = fragment(main, ExpertFragment.class);
        // The list is emptied locally, so a count of 2 after login can only come from a new
        // request.
        tab.getExpertInfoList().clear();
        list.getAdapter().notifyDataSetChanged();
        // The login arrives while the tab is already loaded, so the reload has to come from the
        // tab itself.
        weChatLogin("expert-login");
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("林清和", tab.getExpertInfoList().get(1).name);
    }

    @Test
    public void expertPageShowsTheProfileAndEveryPageOfComments() {
        Activity page = expertPage(new OrderDetail());
        assertEquals("周明远", text(page, id.name_textview));
        assertEquals("起名顾问 · 从业十二年", text(page, id.experience_textview));
        // The top picture list has one item and the bottom list two.
        assertEquals(1, ((RecyclerView) page.findViewById(id.pic_recycleview_top)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) page.findViewById(id.pic_recycleview_bottom)).getAdapter().getItemCount());
        // 23 seed comments, newest first, 10 a page: the oldest is on page 3.
        List<ExpertCommentModel.ListDTO> comments = comments(page);
        assertEquals(23, comments.size());
        assertEquals("宝妈小雨", comments.get(22).username);
    }

    @Test
    public void commentDialogSendsStarsAndTextAndKeepsServerErrorsOpen() {
        // Logging in first means the comment is sent as a logged-in user.
        weChatLogin("commenter");
        Activity page = expertPage(new OrderDetail());
        click(page.findViewById(id.id_commit_comment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Empty text: the server refuses it, its message shows and the dialog stays open.
        click(dialog.findViewById(id.id_commit_btn));
        assertEquals("请输入评论内容", lastToast());
        assertTrue(dialog.isShowing());

        RatingBar stars = dialog.findViewById(id.id_star);
        // A tap at half the bar's width sets the grade text checked next and is stored as score 3.
        tap(stars, stars.getWidth() * 0.5f);
        assertEquals("感觉一般", ((TextView) dialog.findViewById(id.id_grade)).getText().toString());
        ((EditText) dialog.findViewById(id.id_input_content)).setText("起名很用心");
        click(dialog.findViewById(id.id_commit_btn));
        assertEquals("评论发表成功", lastToast());
        assertFalse(dialog.isShowing());

        // The expert page, opened again, shows the new comment first.
        List<ExpertCommentModel.ListDTO> comments = comments(expertPage(new OrderDetail()));
        assertEquals(24, comments.size());
        assertEquals("起名很用心", comments.get(0).message);
        assertEquals(3, comments.get(0).score);
    }

    @Test
    public void expertOrderFormHandsACompleteOrderWithTheServersPlan() {
        weChatLogin("expert-buyer");
        OrderDetail searched = new OrderDetail();
        searched.firstName = "林";
        searched.sex = 2;
        // Sex 2 and isSingle 1 travel through expertPage's request into the order, where they are
        // asserted.
        searched.isSingle = 1;
        searched.birthday = "2024-03-05 08:00:00";
        Activity page = expertPage(searched);
        click(page.findViewById(id.click_btn));
        Activity form = next(page);
        assertTrue(form instanceof InputOrderInfoActivity);
        assertEquals("周明远", text(form, id.name_textview));
        RecyclerView plans = form.findViewById(id.order_plan_recycleview);
        assertEquals(2, plans.getAdapter().getItemCount());
        // Picking this plan leads to commodityId 402 at 899 in the order.
        tapText(plans, "专家起名·尊享版");

        // Without a surname the form is refused.
        EditText surname = form.findViewById(id.last_name_input_text);
        assertEquals("林", surname.getText().toString());
        surname.setText("");
        click(form.findViewById(id.commit_btn));
        assertEquals("请输入完整信息", lastToast());
        // peekNextStartedActivity leaves an intent in the queue, so the later next(form) can still
        // take the one the valid form starts.
        assertNull(shadowOf(form).peekNextStartedActivity());

        surname.setText("林");
        click(form.findViewById(id.commit_btn));
        Intent intent = shadowOf(form).peekNextStartedActivity();
        OrderDetail order = (OrderDetail) intent.getSerializableExtra("orderDetail");
        assertEquals(CommodityType.EXPERT_GIVE_NAME, order.type);
        assertEquals(402, order.selectOrderPlan.commodityId);
        // The price is a float, compared within 0.001.
        assertEquals(899f, order.selectOrderPlan.curValue, 0.001f);
        assertEquals("周明远", order.expertName);
        assertEquals("林", order.firstName);
        assertEquals(2, order.sex);
        assertEquals(1, order.isSingle);
        assertEquals("2024-03-05 08:00:00", order.birthday);

        Activity commit = next(form);
        assertTrue(commit instanceof OrderCommitActivity);
        assertEquals("购买专家起名", text(commit, id.title_textview));
        assertEquals("【专家起名·尊享版】", text(commit, id.order_plan_textview));
        // The server takes the handed-on order as it is: one unpaid expert order.
        click(commit.findViewById(id.pay_btn));
        List<Long> orders = server.orderIds("expert-buyer");
        assertEquals(1, orders.size());
        assertEquals(1, server.orderState(orders.get(0)));
    }

    /** The expert page as a page of the name list that a give-name search opens (TransitionActivity's extras). */
    private Activity expertPage(OrderDetail orderDetail) {
        GiveNameRequest request = new GiveNameRequest();
        // The OrderDetail's firstName is the surname, and it goes to the request's lastName.
        request.lastName = orderDetail.firstName;
        request.gender = orderDetail.sex;
        request.isSingle = orderDetail.isSingle;
        request.time = orderDetail.birthday;
        request.page = 1;
        Intent intent = new Intent(app(), NameListActivity.class)
                .putExtra("listDetail", new ArrayList<>())
                .putExtra("sourceData", request)
                .putExtra("orderDetail", orderDetail)
                .putExtra("dataType", 0);
        // An empty listDetail list is passed, so the page starts with no names.
        Activity activity = launch(NameListActivity.class, intent);
        // Tapping the nav entry switches NameListActivity to its expert page. The activity itself
        // is returned.
        tapText(activity.findViewById(id.navigation_bar), "专家起名");
        return activity;
    }

    private static List<ExpertCommentModel.ListDTO> comments(Activity page) {
        RecyclerView list = page.findViewById(id.id_comment_view);
        // The adapter's comments field is read directly, so the result holds every page the
        // adapter has loaded.
        return ((ExpertCommentAdapter) list.getAdapter()).comments;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row or button that shows this text, as a finger on the text does. */
    private void tapText(View root, String text) {
        View view = withText(root, text);
        // The text must be shown under root, and some ancestor up the tree must have a click
        // listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events carry the same time at mid-height, so the view gets a tap at x rather
            // than a drag.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }
}
