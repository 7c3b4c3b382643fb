/*
 * Shows a list of four step cards describing how a high-score name is produced, highlights two
 * character ranges in two intro texts, and offers a button that opens an unlock dialog.
 * onViewCreated reads an OrderDetail from the fragment arguments and retags it, then calls
 * initStepCards. initStepCards builds the card data, binds it to a vertical RecyclerView, styles
 * the texts and wires the button. Every view is fetched through findCachedView, whose id-to-view
 * map lives from the first lookup until onDestroyView clears it. The click handler copies name,
 * birthday, sex and single-status fields from the stored OrderDetail into a fresh order for the
 * dialog, so sex and isSingle must be non-null by the time the button is tapped.
 */
package com.zenrario.qiming.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.GiveNameStepCard;
import com.zenrario.qiming.beans.OrderDetail;

import app.adapter.StepCardAdapter;
import app.ui.dialog.UnlockNameDialog;
import app.util.PulseAnimator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class HighScoreNameFragment extends Fragment {

    /**
     * Log tag passed to Log.i when the view is created.
     */
    public String TAG = "com.zenrario.qiming.HighScoreName";
    /**
     * Created in initStepCards and read back there before it is attached to the step list; null
     * until then.
     */
    public StepCardAdapter giveNameStepCardAdapter;
    /**
     * Set to the inflated layout in onCreateView; findCachedView looks views up through getView()
     * and does not use this field.
     */
    public View rootView;
    /**
     * Taken from the "orderDetail" argument in onViewCreated; null if there are no arguments or no
     * such entry. The get-name click handler reads its fields.
     */
    public OrderDetail orderDetail;
    // Views looked up by id, kept until the view is destroyed
    public HashMap viewCache;

    /**
     * Used by the click handler in initStepCards, which calls it again for each field, so it sees
     * the value current at click time.
     */
    public final OrderDetail getOrderDetail() {
        return orderDetail;
    }

    /**
     * Builds four step cards from parallel lists indexed 0 to 3, binds them, then styles the intro
     * texts and sets up the get-name button. It needs the fragment attached and its view created:
     * each getContext() or getDrawable() that returns null leads to its matching else branch at
     * the bottom, which throws NullPointerException, and findCachedView returns null while there
     * is no view.
     */
    public final void initStepCards() {
        List cards = new ArrayList();
        // Slot order is card order: index 0 becomes the first card's title.
        Drawable[] titleArray = new Drawable[4];
        Context context = getContext();
        if (context != null) {
            Drawable firstTitle = context.getDrawable(R.drawable.ic_high_score_name_step_first);
            if (firstTitle != null) {
                titleArray[0] = firstTitle;
                Context context1 = getContext();
                if (context1 != null) {
                    Drawable secondTitle = context1.getDrawable(R.drawable.ic_high_score_name_step_second);
                    if (secondTitle != null) {
                        titleArray[1] = secondTitle;
                        Context context2 = getContext();
                        if (context2 != null) {
                            Drawable thirdTitle = context2.getDrawable(R.drawable.ic_high_score_name_step_third);
                            if (thirdTitle != null) {
                                titleArray[2] = thirdTitle;
                                Context context3 = getContext();
                                if (context3 != null) {
                                    Drawable fourthTitle = context3.getDrawable(R.drawable.ic_high_score_name_step_fourth);
                                    if (fourthTitle != null) {
                                        titleArray[3] = fourthTitle;
                                        // Reached only once all four title drawables have loaded,
                                        // so the list holds four non-null entries.
                                        List titleDrawables = CollectionsKt.arrayListOf(titleArray);
                                        Drawable[] numArray = new Drawable[4];
                                        Context context4 = getContext();
                                        if (context4 != null) {
                                            Drawable numOne = context4.getDrawable(R.drawable.ic_high_score_name_step_one);
                                            if (numOne != null) {
                                                numArray[0] = numOne;
                                                Context context5 = getContext();
                                                if (context5 != null) {
                                                    Drawable numTwo = context5.getDrawable(R.drawable.ic_high_score_name_step_two);
                                                    if (numTwo != null) {
                                                        numArray[1] = numTwo;
                                                        Context context6 = getContext();
                                                        if (context6 != null) {
                                                            Drawable numThree = context6.getDrawable(R.drawable.ic_high_score_name_step_three);
                                                            if (numThree != null) {
                                                                numArray[2] = numThree;
                                                                Context context7 = getContext();
                                                                if (context7 != null) {
                                                                    Drawable numFour = context7.getDrawable(R.drawable.ic_high_score_name_step_four);
                                                                    if (numFour != null) {
                                                                        numArray[3] = numFour;
                                                                        List numDrawables = CollectionsKt.arrayListOf(numArray);
                                                                        // tipsStrList, contentStrList and wordsStrList each
                                                                        // hold four entries lined up with the drawables. The
                                                                        // card at index i takes element i of every list, so
                                                                        // adding a step means adding one entry to each of
                                                                        // the five lists.
                                                                        List tipsStrList = CollectionsKt.arrayListOf("智能排盘命主四柱八字命格", "定格局/选用神/五行搭配", "配结构/根据命主姓氏起源", "取好意/名字好听好意");
                                                                        List contentStrList = CollectionsKt.arrayListOf("分析命主八字格局/先天运势", "选择符合命局的好配置", "搭配汉字字形/上下左右结构/数理吉祥", "寓意吉祥美好/大旺命主运势");
                                                                        // Each inner list holds the chip words of one card,
                                                                        // and the lengths differ: index 1 has five entries,
                                                                        // the others have three.
                                                                        List wordsStrList = CollectionsKt.arrayListOf(CollectionsKt.arrayListOf("命理助运", "用神喜忌", "卦象分析"), CollectionsKt.arrayListOf("金", "木", "水", "火", "土"), CollectionsKt.arrayListOf("寓意美好", "字形讲究", "传统起名"), CollectionsKt.arrayListOf("理数吉祥", "意境唯美", "吉祥好名"));
                                                                        int i = 0;
                                                                        // The loop count comes from titleDrawables, so every
                                                                        // other list needs at least that many entries, or
                                                                        // get(i) throws IndexOutOfBoundsException. For i = 1
                                                                        // the card gets the second title and number
                                                                        // drawables, the tip "定格局/选用神/五行搭配" and the
                                                                        // five-word list.
                                                                        for (int j = titleDrawables.size(); i < j; i++) {
                                                                            GiveNameStepCard bean = new GiveNameStepCard();
                                                                            Context cardContext = getContext();
                                                                            // Background drawables are requested for each card
                                                                            // and fall back to null if the context is gone; the
                                                                            // two text colors are the same for all cards.
                                                                            bean.cardBg = cardContext != null ? cardContext.getDrawable(R.drawable.bg_high_score_step_each) : null;
                                                                            bean.textColor = Color.parseColor("#D0244B");
                                                                            bean.wordTextColor = Color.parseColor("#ED4C71");
                                                                            Context wordContext = getContext();
                                                                            bean.wordBg = wordContext != null ? wordContext.getDrawable(R.drawable.bg_high_scroe_step_word) : null;
                                                                            bean.title = (Drawable) titleDrawables.get(i);
                                                                            bean.num = (Drawable) numDrawables.get(i);
                                                                            bean.tip = (String) tipsStrList.get(i);
                                                                            bean.content = (String) contentStrList.get(i);
                                                                            bean.wordStrList = (List) wordsStrList.get(i);
                                                                            cards.add(bean);
                                                                        }

                                                                        // A new adapter replaces any earlier one each time
                                                                        // this runs, for example when the view is created
                                                                        // again.
                                                                        this.giveNameStepCardAdapter = new StepCardAdapter();
                                                                        StepCardAdapter adapter = this.giveNameStepCardAdapter;
                                                                        // The field was assigned just above, so this branch
                                                                        // runs; the matching else branch covers only the
                                                                        // null case.
                                                                        if (adapter != null) {
                                                                            Context adapterContext = this.requireContext();
                                                                            Intrinsics.checkExpressionValueIsNotNull(adapterContext, "requireContext()");
                                                                            // requireContext throws IllegalStateException if the
                                                                            // fragment is not attached, whereas getContext
                                                                            // returns null.
                                                                            adapter.setData(cards, adapterContext);
                                                                            // checkExpressionValueIsNotNull throws if the lookup
                                                                            // returns null, for example when the layout has no
                                                                            // step_content view.
                                                                            RecyclerView stepContent = (RecyclerView) this.findCachedView(R.id.step_content);
                                                                            Intrinsics.checkExpressionValueIsNotNull(stepContent, "step_content");
                                                                            Context layoutContext = this.getContext();
                                                                            // false keeps items in normal order, first card at the top.
                                                                            stepContent.setLayoutManager(new LinearLayoutManager(layoutContext, LinearLayoutManager.VERTICAL, false));
                                                                            // This second lookup of the same id is served from
                                                                            // viewCache, so it returns the same RecyclerView as
                                                                            // above.
                                                                            RecyclerView stepList = (RecyclerView) this.findCachedView(R.id.step_content);
                                                                            Intrinsics.checkExpressionValueIsNotNull(stepList, "step_content");
                                                                            StepCardAdapter currentAdapter = this.giveNameStepCardAdapter;
                                                                            if (currentAdapter != null) {
                                                                                stepList.setAdapter(currentAdapter);
                                                                                TextView contentUp = (TextView) this.findCachedView(R.id.content_up);
                                                                                Intrinsics.checkExpressionValueIsNotNull(contentUp, "content_up");
                                                                                CharSequence upText = contentUp.getText();
                                                                                // Wraps the layout's current text so spans can be
                                                                                // added without changing the characters; the styled
                                                                                // copy replaces the text further down.
                                                                                SpannableString upSpannable = new SpannableString(upText);
                                                                                TextView contentDown = (TextView) this.findCachedView(R.id.content_down);
                                                                                Intrinsics.checkExpressionValueIsNotNull(contentDown, "content_down");
                                                                                CharSequence downText = contentDown.getText();
                                                                                SpannableString downSpannable = new SpannableString(downText);
                                                                                // Characters 0-4 and 11-15 of both texts are shown in red bold
                                                                                int highlightColor = Color.parseColor("#E93E3C");
                                                                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
                                                                                // The end index is
                                                                                // exclusive, so 0..4 covers indices 0 to 3. Both
                                                                                // texts need at least 15 characters, or the second
                                                                                // range's setSpan throws IndexOutOfBoundsException.
                                                                                upSpannable.setSpan(colorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                downSpannable.setSpan(colorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                // One span object can go on both SpannableStrings
                                                                                // because they are separate texts.
                                                                                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                                                                                upSpannable.setSpan(boldSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                downSpannable.setSpan(boldSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                highlightColor = Color.parseColor("#E93E3C");
                                                                                // The second range needs a fresh span. Setting a
                                                                                // span object that is already attached to the same
                                                                                // Spannable only moves it, so reusing colorSpan
                                                                                // would leave just 11..15 highlighted.
                                                                                ForegroundColorSpan secondColorSpan = new ForegroundColorSpan(highlightColor);
                                                                                upSpannable.setSpan(secondColorSpan, 11, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                downSpannable.setSpan(secondColorSpan, 11, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                StyleSpan secondBoldSpan = new StyleSpan(Typeface.BOLD);
                                                                                upSpannable.setSpan(secondBoldSpan, 11, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                downSpannable.setSpan(secondBoldSpan, 11, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                                ((TextView) this.findCachedView(R.id.content_up)).setText(upSpannable);
                                                                                ((TextView) this.findCachedView(R.id.content_down)).setText(downSpannable);
                                                                                ((TextView) this.findCachedView(R.id.get_name_btn)).setOnClickListener(new View.OnClickListener() {
                                                                                    @Override
                                                                                    public final void onClick(View view) {
                                                                                        // Builds a new order for the unlock dialog instead
                                                                                        // of passing the stored one; getOrderDetail is read
                                                                                        // again for each field.
                                                                                        OrderDetail detail = new OrderDetail();
                                                                                        JSONObject orderDetailsJson = new JSONObject();
                                                                                        OrderDetail source = HighScoreNameFragment.this.getOrderDetail();
                                                                                        // firstName and birthday become null when no
                                                                                        // OrderDetail was stored, but sex and isSingle below
                                                                                        // are required.
                                                                                        detail.firstName = source != null ? source.firstName : null;
                                                                                        detail.secondName = "";
                                                                                        source = HighScoreNameFragment.this.getOrderDetail();
                                                                                        detail.birthday = source != null ? source.birthday : null;
                                                                                        source = HighScoreNameFragment.this.getOrderDetail();
                                                                                        Integer value = source != null ? source.sex : null;
                                                                                        // A missing order or a null sex makes
                                                                                        // Intrinsics.throwNpe throw NullPointerException, so
                                                                                        // the dialog is not shown.
                                                                                        if (value == null) {
                                                                                            Intrinsics.throwNpe();
                                                                                        }
                                                                                        detail.sex = value;
                                                                                        source = HighScoreNameFragment.this.getOrderDetail();
                                                                                        value = source != null ? source.isSingle : null;
                                                                                        // Same rule for isSingle: a null value stops the
                                                                                        // click with a NullPointerException.
                                                                                        if (value == null) {
                                                                                            Intrinsics.throwNpe();
                                                                                        }
                                                                                        detail.isSingle = value;
                                                                                        detail.selectOrderPlan = null;
                                                                                        // An empty JSONObject serializes to "{}", so
                                                                                        // orderDetails holds that two-character string.
                                                                                        detail.orderDetails = orderDetailsJson.toString();
                                                                                        detail.remark = "";
                                                                                        // The new order is typed UNLOCK_GOOD_NAME,
                                                                                        // independent of the UNLOCK_HIGH_SCORE_NAME type
                                                                                        // written on the stored order in onViewCreated.
                                                                                        detail.type = CommodityType.UNLOCK_GOOD_NAME;
                                                                                        detail.expertName = "";
                                                                                        detail.expertTitle = "";
                                                                                        Context dialogContext = HighScoreNameFragment.this.requireContext();
                                                                                        Intrinsics.checkExpressionValueIsNotNull(dialogContext, "requireContext()");
                                                                                        Dialog unlockDialog = new UnlockNameDialog(detail, dialogContext);
                                                                                        Dialog dialog = unlockDialog;
                                                                                        // The owner activity is set before show();
                                                                                        // requireActivity throws IllegalStateException if
                                                                                        // the fragment is no longer attached.
                                                                                        dialog.setOwnerActivity(HighScoreNameFragment.this.requireActivity());
                                                                                        dialog.show();
                                                                                    }
                                                                                });
                                                                                // Started on the same get_name_btn view that was
                                                                                // just given the click listener.
                                                                                PulseAnimator pulseAnimator = PulseAnimator.INSTANCE;
                                                                                TextView getNameBtn = (TextView) this.findCachedView(R.id.get_name_btn);
                                                                                Intrinsics.checkExpressionValueIsNotNull(getNameBtn, "get_name_btn");
                                                                                pulseAnimator.startPulse(getNameBtn);
                                                                            } else {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("giveNameStepCardAdapter");
                                                                            }
                                                                        } else {
                                                                            Intrinsics.throwUninitializedPropertyAccessException("giveNameStepCardAdapter");
                                                                        }
                                                                    } else {
                                                                        // Each else branch below pairs with one null check
                                                                        // above, innermost first: this one handles the
                                                                        // fourth number drawable, and the last one handles
                                                                        // the first getContext().
                                                                        Intrinsics.throwNpe();
                                                                        throw (NullPointerException) null;
                                                                    }
                                                                } else {
                                                                    Intrinsics.throwNpe();
                                                                    throw (NullPointerException) null;
                                                                }
                                                            } else {
                                                                Intrinsics.throwNpe();
                                                                throw (NullPointerException) null;
                                                            }
                                                        } else {
                                                            Intrinsics.throwNpe();
                                                            throw (NullPointerException) null;
                                                        }
                                                    } else {
                                                        Intrinsics.throwNpe();
                                                        throw (NullPointerException) null;
                                                    }
                                                } else {
                                                    Intrinsics.throwNpe();
                                                    throw (NullPointerException) null;
                                                }
                                            } else {
                                                Intrinsics.throwNpe();
                                                throw (NullPointerException) null;
                                            }
                                        } else {
                                            Intrinsics.throwNpe();
                                            throw (NullPointerException) null;
                                        }
                                    } else {
                                        Intrinsics.throwNpe();
                                        throw (NullPointerException) null;
                                    }
                                } else {
                                    Intrinsics.throwNpe();
                                    throw (NullPointerException) null;
                                }
                            } else {
                                Intrinsics.throwNpe();
                                throw (NullPointerException) null;
                            }
                        } else {
                            Intrinsics.throwNpe();
                            throw (NullPointerException) null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw (NullPointerException) null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw (NullPointerException) null;
                }
            } else {
                Intrinsics.throwNpe();
                throw (NullPointerException) null;
            }
        } else {
            Intrinsics.throwNpe();
            throw (NullPointerException) null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        Log.i(this.TAG, "创建高分吉名界面");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; container only supplies layout params.
        View view = inflater.inflate(R.layout.fragment_high_score_name, container, false);
        this.rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Arguments are optional. With none, orderDetail stays as it was (null on first creation),
        // and the click handler later throws when it reads sex.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            OrderDetail s = (OrderDetail) bundle.getSerializable("orderDetail");
            this.orderDetail = s;
            if (s != null) {
                // The type is written on the object this fragment holds; the click handler does
                // not copy it into the order it builds.
                s.type = CommodityType.UNLOCK_HIGH_SCORE_NAME;
            }
        }

        // Runs after orderDetail is set and after the view exists, because initStepCards looks up
        // views through getView().
        this.initStepCards();
    }

    /**
     * Empties the map instead of dropping it, so findCachedView reuses the same HashMap
     * afterwards.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Returns the view with this id from the current root and caches it under the boxed int key.
     * Returns null before the view is created or after it is destroyed. An id absent from the
     * layout is stored as null, and since a null entry counts as a miss, the next call searches
     * again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            cache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops views of the old layout from being returned
        // once the view is created again.
        this.clearViewCache();
    }
}
