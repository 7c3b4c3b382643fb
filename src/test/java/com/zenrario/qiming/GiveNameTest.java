/*
 * Robolectric tests that drive the 起名 tab of the main screen from end to end: the form is filled,
 * the birth-time picker is turned, and submitting leads through a loading activity to the name
 * list. The list's rows, paging, collecting, resolving and unlocking are then checked against the
 * fake server. The helpers share the fields main and form, which openGiveNameTab sets, so any
 * helper that touches the form must run after it. Ordering goes through orderFirstPlan, which
 * checks that the server holds one unpaid order and that the WeChat SDK was handed a pay request.
 * The last tests check how the picker clamps days and months and how the list adapter rebinds a
 * recycled row.
 */
package com.zenrario.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrario.qiming.R.id;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.NameListActivity;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.activity.ResolveNameActivity;
import com.zenrario.qiming.activity.TransitionActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.GiveNameRequest;
import com.zenrario.qiming.beans.NameListInfo;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.ResolveNameRequest;
import com.zenrario.qiming.fragment.PoetryNameFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.adapter.NameListAdapter;
import app.util.LunarUtils;
import app.ui.dialog.GiveNameOrderDialog;
import app.ui.dialog.UnlockNameDialog;
import app.ui.dialog.WechatLoginDialog;

/**
 * LUNAR_TEXT and SOLAR describe one moment, first as the form shows it and then as a request
 * carries it. Every pickTime call with lunar true and the numbers 2023, 2, 10, 8 is expected to
 * produce both. With lunar false, the same numbers are read as a plain solar date (see the
 * birthday asserted in nameRowsCollectResolveOrderOneAndUnlockAll).
 */
public class GiveNameTest extends AppTestBase {
    /** Lunar 2023 闰二月初十 (month wheel: 正, 二, 闰二, ...) at 8 o'clock: solar 2023-03-31. */
    private static final String LUNAR_TEXT = "癸卯闰二月初十8时", SOLAR = "2023-03-31 08:00:00";

    /**
     * Replaced on every openGiveNameTab call, so a second call points the tests at a newly
     * launched MainActivity.
     */
    private MainActivity main;
    /**
     * Root view of the give-name fragment in main; every form field and button is reached through
     * findViewById on it.
     */
    private View form;

    private void openGiveNameTab() {
        // Consent is stored first so that the launch is not held up by the policy dialog, which
        // MainActivity shows when consent is missing (see LaunchTest).
        agreedBefore();
        main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // requireView throws if the fragment has no view yet, so the launch must already have
        // taken the fragment past creating its view.
        form = main.giveNameFragment.requireView();
    }

    /**
     * Fields are changed the way a user would change them: text goes into the surname box, and the
     * gender and name-count boxes are clicked rather than set, so the form's own listeners run.
     */
    private void fill(View in, String surname, int genderBox, int nameNumBox) {
        ((EditText) in.findViewById(id.name_input_text)).setText(surname);
        // genderBox is id.male_check or id.female_check; nameNumBox is id.single_name_num or
        // id.double_name_num.
        click(in.findViewById(genderBox));
        click(in.findViewById(nameNumBox));
    }

    /** The 起名 tab filled in and submitted: the name list the loading screen hands on to. */
    private NameListActivity giveName(String surname, int genderBox, int nameNumBox, boolean lunar) {
        openGiveNameTab();
        fill(form, surname, genderBox, nameNumBox);
        // With lunar true this gives LUNAR_TEXT in the field and SOLAR in the request; with lunar
        // false the same numbers are sent as a solar date without conversion.
        pickTime(form.findViewById(id.birth_time_input_layout), lunar, 2023, 2, 10, 8);
        click(form.findViewById(id.give_name_btn));
        // Submitting starts the loading screen first; only that screen goes on to start the name
        // list, so the list is two next calls away from main.
        Activity transition = next(main);
        assertTrue(transition instanceof TransitionActivity);
        // The cast throws ClassCastException if the loading screen starts anything other than the
        // name list.
        return (NameListActivity) next(transition);
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(id.name_list_recycle_view);
    }

    /**
     * Reads the adapter's nameList directly, so after a page change it returns the new page rather
     * than a copy of the old one.
     */
    private static List<? extends NameListInfo> names(Activity list) {
        return ((NameListAdapter) rows(list).getAdapter()).nameList;
    }

    /**
     * Joins the surname characters and the given-name characters, so {"李", "安"} gives "李安" and a
     * two-character surname takes up the first two characters.
     */
    private static String word(NameListInfo name) {
        return String.join("", name.wordList);
    }

    /** Scrolls the list to the first row with this lock state and returns that row's view. */
    private View row(Activity list, int isLock) {
        // Works on adapter positions rather than child views, so it finds a matching name even
        // when its row is off screen.
        List<? extends NameListInfo> names = names(list);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).isLock == isLock) {
                // RecyclerView only creates holders for positions it has laid out. Without the
                // scroll and settle, findViewHolderForAdapterPosition could return null and the
                // itemView access would throw.
                rows(list).scrollToPosition(i);
                settle();
                return rows(list).findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Reached only when no name on the current page has the wanted isLock value.
        throw new AssertionError("no row with isLock " + isLock);
    }

    /**
     * Reads the SDK's own log instead of a shadow of WeChat, because with no WeChat app installed
     * the request is refused and that attempt is all that can be seen.
     */
    private static boolean weChatAskedToPay() {
        // Without the WeChat app here, the SDK logs the refused hand-over of the request.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq"));
    }

    /**
     * Searches the host's support fragment manager and returns the first fragment of the given
     * class; host must be a FragmentActivity or the cast fails.
     */
    private static <T extends Fragment> T page(Activity host, Class<T> type) {
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Orders with the open unlock dialog's first plan; the order stays unpaid and WeChat is asked to pay. */
    private void orderFirstPlan(Dialog unlock, String code, String firstPlan) {
        RecyclerView plans = unlock.findViewById(id.order_plan_recycleview);
        // The text of the first plan row is checked before ordering, so a change in plan order
        // fails here instead of ordering another plan by mistake.
        assertEquals(firstPlan, ((TextView) plans.getChildAt(0).findViewById(id.content)).getText().toString());
        click(unlock.findViewById(id.unlock_all_btn));
        // The orders are looked up by the login code that weChatLogin used, so the count of 1
        // assumes this test made no other order under that code.
        List<Long> orders = server.orderIds(code);
        assertEquals(1, orders.size());
        // State 1 is what a newly made, unpaid order shows across these tests; a member's free
        // order ends in state 5 (see OrderTest).
        assertEquals(1, server.orderState(orders.get(0)));
        assertTrue(weChatAskedToPay());
        // Dismissed so that a later ShadowDialog.getLatestDialog does not return this dialog
        // again.
        unlock.dismiss();
    }

    @Test
    public void giveNameFromLunarFormShowsServerNamesAndPages() {
        weChatLogin("gn-a");
        NameListActivity list = giveName("李", id.female_check, id.single_name_num, true);
        // The request the form built travels in the list's own intent as "sourceData", so the
        // lunar time has already been turned into SOLAR at this point.
        GiveNameRequest sent = (GiveNameRequest) list.getIntent().getSerializableExtra("sourceData");
        assertEquals(SOLAR, sent.time);
        assertEquals("李", sent.lastName);
        // id.female_check is sent as gender 2 and id.single_name_num as isSingle 1.
        assertEquals(2, sent.gender);
        assertEquals(1, sent.isSingle);
        List<? extends NameListInfo> first = names(list);
        assertEquals(10, first.size());
        // The pattern "李." matches exactly one character after the surname, which confirms that
        // single names were returned for all ten entries.
        for (NameListInfo name : first) assertTrue(word(name).matches("李."));
        // row(list, 0) is the first unlocked row. Its second_word_text must hold one character,
        // and that character must be the given character of some name on this page.
        String shown = ((TextView) row(list, 0).findViewById(id.second_word_text)).getText().toString();
        assertTrue(shown.length() == 1 && first.stream().anyMatch(n -> n.wordList[1].equals(shown)));

        click(list.findViewById(id.change_page_btn));
        List<? extends NameListInfo> second = names(list);
        assertEquals(10, second.size());
        // Only the first names are compared; the test relies on the server returning a different
        // first name for the next page.
        assertNotEquals(word(first.get(0)), word(second.get(0)));
        // Names on the second page still carry the converted solar birthday.
        assertEquals(SOLAR, second.get(0).birthday);
    }

    @Test
    public void nameRowsCollectResolveOrderOneAndUnlockAll() {
        weChatLogin("gn-b");
        NameListActivity list = giveName("欧阳", id.male_check, id.double_name_num, false);
        // The form was given lunar false, so the birthday is the picked numbers read as a solar
        // date, with no lunar conversion.
        assertEquals("2023-03-10 08:00:00", names(list).get(0).birthday);
        View open = row(list, 0);
        // The name is found from the row's adapter position instead of from index 0, because the
        // first unlocked row need not be the first in the list.
        NameListInfo name = names(list).get(rows(list).getChildAdapterPosition(open));
        click(open.findViewById(id.collection_btn));
        // The name is matched by nameId, and row(list, 0) is fetched again before the second
        // click, because the click may rebind the list.
        assertEquals(1, names(list).stream().filter(n -> n.nameId == name.nameId).findFirst().get().isCollect);
        click(row(list, 0).findViewById(id.collection_btn));
        assertEquals(0, names(list).stream().filter(n -> n.nameId == name.nameId).findFirst().get().isCollect);

        click(row(list, 0).findViewById(id.resolve_name_btn));
        Activity transition = next(list);
        // ResolveNameRequest uses lastName for the surname and firstName for the two given
        // characters.
        ResolveNameRequest resolve = (ResolveNameRequest) transition.getIntent().getSerializableExtra("sourceData");
        assertEquals("欧阳", resolve.lastName);
        assertEquals(2, resolve.firstName.length());
        // dataType 2 marks this loading screen as a resolve and not a give-name run.
        assertEquals(2, transition.getIntent().getIntExtra("dataType", 0));
        assertTrue(next(transition) instanceof ResolveNameActivity);

        View locked = row(list, 1);
        NameListInfo lockedName = names(list).get(rows(list).getChildAdapterPosition(locked));
        click(locked.findViewById(id.locked_name_btn));
        Activity commit = next(list);
        // In OrderDetail the fields are the other way round: firstName carries the surname and
        // secondName the given characters.
        OrderDetail one = (OrderDetail) commit.getIntent().getSerializableExtra("orderDetail");
        assertTrue(commit instanceof OrderCommitActivity);
        assertEquals(CommodityType.SINGLE_NAME, one.type);
        assertEquals(lockedName.nameId, one.nameId);
        assertEquals("欧阳", one.firstName);
        // substring(2) drops the two-character surname 欧阳 and leaves only the locked given name.
        assertEquals(word(lockedName).substring(2), one.secondName);

        click(list.findViewById(id.unlock_all_btn));
        // The unlock-all button opens a dialog whose first plan is 解锁全部好名; ordering it creates
        // this login's single order.
        orderFirstPlan(ShadowDialog.getLatestDialog(), "gn-b", "解锁全部好名");
    }

    @Test
    public void productButtonsOpenTheirPagesAndThePoetryUnlock() {
        weChatLogin("gn-c");
        openGiveNameTab();
        fill(form, "王", id.female_check, id.double_name_num);
        // The form is complete, so the two product buttons below open their pages directly instead
        // of asking for details in a dialog.
        pickTime(form.findViewById(id.birth_time_input_layout), true, 2023, 2, 10, 8);

        click(form.findViewById(id.high_score_btn));
        ResolveNameActivity highScore = (ResolveNameActivity) next(main);
        // The high-score product is page 1 of ResolveNameActivity, and the navigation adapter's
        // selection must follow the pager.
        assertEquals(1, ((ViewPager) highScore.findViewById(id.view_pager)).getCurrentItem());
        assertEquals(1, highScore.navigationItemAdapter.selectedIndex);

        click(form.findViewById(id.poetry_btn));
        ResolveNameActivity poetry = (ResolveNameActivity) next(main);
        assertEquals(0, ((ViewPager) poetry.findViewById(id.view_pager)).getCurrentItem());
        assertEquals(0, poetry.navigationItemAdapter.selectedIndex);
        // The poetry page receives the form's lunar time already converted to SOLAR in its
        // OrderDetail.
        assertEquals(SOLAR, poetry.getOrderDetail().birthday);
        click(page(poetry, PoetryNameFragment.class).requireView().findViewById(id.get_name_btn));
        UnlockNameDialog unlock = (UnlockNameDialog) ShadowDialog.getLatestDialog();
        // Getting a poetry name inside PoetryNameFragment opens an UnlockNameDialog whose order
        // carries UNLOCK_POETY_NAME and the surname from the form.
        assertEquals(CommodityType.UNLOCK_POETY_NAME, unlock.orderDetail.type);
        assertEquals("王", unlock.orderDetail.firstName);
        orderFirstPlan(unlock, "gn-c", "解锁诗词好名");
    }

    @Test
    public void incompleteFormIsRefusedAndItsProductsAskInTheirOwnForm() {
        openGiveNameTab();
        // Without a login, submitting opens the WeChat login dialog before the form is checked.
        click(form.findViewById(id.give_name_btn));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WechatLoginDialog);
        ShadowDialog.getLatestDialog().dismiss();
        weChatLogin("gn-d");
        click(form.findViewById(id.give_name_btn));
        // After login, the empty form is refused on the client with a toast, and no activity is
        // started.
        assertEquals("请输入完整信息", lastToast());

        click(form.findViewById(id.high_score_btn));
        // With the form incomplete, each product button opens a GiveNameOrderDialog that carries
        // its own form, with a title naming the product.
        GiveNameOrderDialog highScore = (GiveNameOrderDialog) ShadowDialog.getLatestDialog();
        assertEquals("获取高分吉名", ((TextView) highScore.findViewById(id.title_textview)).getText().toString());
        highScore.dismiss();

        click(form.findViewById(id.poetry_btn));
        GiveNameOrderDialog dialog = (GiveNameOrderDialog) ShadowDialog.getLatestDialog();
        View in = dialog.getWindow().getDecorView();
        assertEquals("获取诗词好名", ((TextView) in.findViewById(id.title_textview)).getText().toString());
        ((EditText) in.findViewById(id.name_input_text)).setText("赵");
        click(in.findViewById(id.give_name_btn));
        // A surname alone is not enough: the dialog refuses with the same toast and stays open.
        assertEquals("请输入完整信息", lastToast());
        assertTrue(dialog.isShowing());

        click(in.findViewById(id.female_check));
        pickTime(in.findViewById(id.birth_time_input_layout), true, 2023, 2, 10, 8);
        click(in.findViewById(id.give_name_btn));
        // The completed dialog starts the product page from main with dataType 3, a
        // POETRY_GIVE_NAME order, the converted solar birthday and sex 2 for female, and then
        // closes itself.
        Intent product = shadowOf(main).getNextStartedActivity();
        OrderDetail order = (OrderDetail) product.getSerializableExtra("orderDetail");
        assertEquals(3, product.getIntExtra("dataType", 0));
        assertEquals(CommodityType.POETRY_GIVE_NAME, order.type);
        assertEquals(SOLAR, order.birthday);
        assertEquals(2, order.sex);
        assertTrue(!dialog.isShowing());

        // A complete form the server refuses: its message shows and the loading screen closes.
        fill(form, "司马相", id.male_check, id.double_name_num);
        pickTime(form.findViewById(id.birth_time_input_layout), false, 2023, 2, 10, 8);
        click(form.findViewById(id.give_name_btn));
        // Here the three-character surname passes the client check and only the server refuses it.
        // The toast carries the server's message, and the loading screen finishes instead of going
        // on to a list.
        Activity transition = next(main);
        assertEquals("请输入1-2个字的姓氏", lastToast());
        assertTrue(transition.isFinishing());
    }

    @Test
    public void formIsKeptBetweenLaunches() {
        weChatLogin("gn-e");
        // The first launch only fills the form and never submits; the second openGiveNameTab
        // launches a new MainActivity whose form must be restored from storage.
        openGiveNameTab();
        fill(form, "欧阳", id.female_check, id.single_name_num);
        pickTime(form.findViewById(id.birth_time_input_layout), true, 2023, 2, 10, 8);

        openGiveNameTab();
        assertEquals("欧阳", ((EditText) form.findViewById(id.name_input_text)).getText().toString());
        // The lunar field text comes back as LUNAR_TEXT.
        assertEquals(LUNAR_TEXT, ((EditText) form.findViewById(id.birth_time_input_text)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(id.female_check)).isChecked());
        assertTrue(((CheckBox) form.findViewById(id.single_name_num)).isChecked());
        click(form.findViewById(id.give_name_btn));
        // next(next(main)) passes over the loading screen to the list. The request still carries
        // SOLAR, so the stored lunar choice is converted correctly and not just shown as text.
        GiveNameRequest sent = (GiveNameRequest) next(next(main)).getIntent().getSerializableExtra("sourceData");
        assertEquals(SOLAR, sent.time);
        assertEquals(1, sent.isSingle);
    }

    /** Turns the picker's wheels in this order ({wheel id, entry} pairs); returns the time the form shows. */
    private String turn(boolean lunar, int... wheelAndEntry) {
        // The picker is opened from the form's time field. With lunar true, calendar_right
        // switches it to lunar before any wheel is turned.
        click(form.findViewById(id.birth_time_input_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        if (lunar) click(picker.findViewById(id.calendar_right));
        // Arguments are read in pairs, wheel id then zero-based entry, in the given order. The
        // order matters because a later wheel change can clamp what an earlier wheel picked.
        for (int i = 0; i < wheelAndEntry.length; i += 2) drag(picker.findViewById(wheelAndEntry[i]), wheelAndEntry[i + 1]);
        // The text is read from the form only after complete_btn, so it shows the values the
        // picker reports, not the state of its wheels.
        click(picker.findViewById(id.complete_btn));
        return ((EditText) form.findViewById(id.birth_time_input_text)).getText().toString();
    }

    @Test
    public void birthTimeWheelsReportOnlyDaysAndMonthsThatExist() {
        openGiveNameTab();
        // 31 January, then February: the 28th.
        assertEquals("2023年2月28日8时", turn(false, id.year, 2023 - 1901, id.month, 0, id.day, 30, id.month, 1, id.hour, 8));
        // Lunar 闰二月 of 2023, then 2024, a year without that leap month: its 二月.
        assertEquals(LunarUtils.getGanZhiYear(2024) + "二月初十8时",
                turn(true, id.year, 2023 - 1901, id.month, 2, id.day, 9, id.year, 2024 - 1901, id.hour, 8));
        // Lunar day 30 of a long month, then a short month of the same year: its 29th.
        int longMonth = 1, shortMonth = 1;
        while (LunarUtils.getLunarMonthDays(2024, longMonth) != 30) longMonth++;
        while (LunarUtils.getLunarMonthDays(2024, shortMonth) != 29) shortMonth++;
        // The expected text is built from LunarUtils' own year, month and day names, so it holds
        // whichever months of 2024 the scans find. Day entry 29 picks the 30th before the change
        // to the short month.
        assertEquals(LunarUtils.getGanZhiYear(2024) + LunarUtils.getLunarMonthName(shortMonth) + LunarUtils.getLunarDayName(29) + "8时",
                turn(true, id.year, 2024 - 1901, id.month, longMonth - 1, id.day, 29, id.month, shortMonth - 1, id.hour, 8));
    }

    @Test
    public void recycledRowShowsEveryCharacterOfALongerName() {
        // reloadData is overridden to do nothing, so the adapter can be filled through updateData
        // alone.
        NameListAdapter adapter = new NameListAdapter() {
            @Override
            public void reloadData() {
            }
        };
        NameListInfo shortName = new NameListInfo();
        shortName.wordList = new String[]{"李", "安"};
        NameListInfo longName = new NameListInfo();
        longName.wordList = new String[]{"欧", "阳", "子", "墨"};
        longName.pinyinList = new String[]{"ou", "yang", "zi", "mo"};
        longName.birthday = SOLAR;
        adapter.updateData(List.of(shortName, longName), app());
        // A bare FrameLayout is enough as parent, because the holder is bound by hand and never
        // attached to a RecyclerView.
        NameListAdapter.NameInfoViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Index 3 is the fourth character's layout and index 2 the third pinyin view; the short
        // name used neither of them.
        assertEquals(View.VISIBLE, holder.getWordInfoLayouts().get(3).getVisibility());
        assertEquals(View.VISIBLE, holder.getPinyinViews().get(2).getVisibility());
        // The collect and resolve buttons must also show after the rebind; the short name had no
        // birthday, while the long one carries SOLAR.
        assertEquals(View.VISIBLE, holder.getCollectionButton().getVisibility());
        assertEquals(View.VISIBLE, holder.getResolveNameButton().getVisibility());
    }
}
