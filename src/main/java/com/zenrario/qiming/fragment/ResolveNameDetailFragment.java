/*
 * Shows one resolved name's analysis, filling a fixed four-character layout from a
 * ResolveNameDetail and its ResolveNameRequest. onCreateView inflates the layout and reads both
 * objects from the fragment arguments. onViewCreated then calls populateViews, which looks up
 * every widget through findCachedView and writes text, visibility, list adapters and click
 * handlers section by section. The lock flag decides between two pages: an interactive one, or one
 * with a blurred score whose tip opens an unlock order. findCachedView memoises lookups in
 * viewCache, and onDestroyView empties it so a recreated view is never served widgets from the old
 * one.
 */
package com.zenrario.qiming.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.zenrario.qiming.R;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.GouzaoParse;
import com.zenrario.qiming.beans.JiXiongParse;
import com.zenrario.qiming.beans.NameParse;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.ResolveNameDetail;
import com.zenrario.qiming.beans.ResolveNameRequest;
import com.zenrario.qiming.weight.ShareView;

import app.adapter.DescriptionAdapter;
import app.adapter.WordExplanationAdapter;
import app.adapter.WordParseAdapter;
import app.wechat.WXManager;
import app.session.AppState;
import app.util.PulseAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class ResolveNameDetailFragment extends Fragment {

    /**
     * Inflated layout kept from onCreateView. Widget lookups go through getView() in
     * findCachedView, not through this field.
     */
    public View rootView;

    /**
     * Set from the "data" argument in onCreateView. Most reads use null-checked chains, but the
     * description, share and card sections dereference it or its jiXiongParse directly, so it must
     * be present when onViewCreated runs.
     */
    public ResolveNameDetail resolveDetail;
    /**
     * Set from the "request" argument. Only the unlock order reads it, and it does so when the tip
     * is clicked.
     */
    public ResolveNameRequest resolveRequest;

    /**
     * Each adapter is created anew on every populateViews call, stored here, and then attached to
     * its RecyclerView from the field.
     */
    public DescriptionAdapter jiXiongDescriptionAdapter;
    public WordParseAdapter wordParseAdapter;
    public WordExplanationAdapter wordYinYiAdapter;

    /**
     * Raw map from a boxed view id to the View found under getView(). It is created lazily on
     * first lookup and emptied in onDestroyView.
     */
    public HashMap viewCache;

    public String logTag = "com.zenrario.qiming.NameDetail";

    /**
     * These accessors let the anonymous click listeners read the detail and request as they are
     * when the click happens, not as they were when the listener was built.
     */
    public final ResolveNameDetail getResolveDetail() {
        return resolveDetail;
    }

    public final ResolveNameRequest getResolveRequest() {
        return resolveRequest;
    }


    /**
     * Fills every section of the page in one pass: lock state, name characters, rating labels,
     * score, poem, sanCai and wuGe values, twelve descriptions, character explanations, yinYi
     * notes, the gouzao table, the pairing tips and the share card. It must run after onCreateView
     * has returned. findCachedView resolves views through getView(), which is null before then,
     * and every lookup would return null.
     */
    public final void populateViews()
    {
        // isLock becomes null when any link of the detail chain is missing.
        Integer isLock;
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null) {
            isLock = this.resolveDetail.nameParse.nameInfo.isLock;
        } else {
            isLock = null;
        }

        // Null and every value other than 1 take the unlocked branch, so only an explicit 1 locks
        // the page.
        if (isLock == null || isLock.intValue() != 1)
        {
            ShareView shareLayout = (ShareView)this.findCachedView(R.id.idShareView);
            shareLayout.setVisibility(View.VISIBLE);
            TextView scoreNumText = (TextView)this.findCachedView(R.id.score_num_text);
            scoreNumText.setVisibility(View.VISIBLE);
            RealtimeBlurView lockedScoreId = (RealtimeBlurView)this.findCachedView(R.id.locked_score);
            lockedScoreId.setVisibility(View.GONE);
            LinearLayout lockedTipId = (LinearLayout)this.findCachedView(R.id.tip_locked_name);
            // The hidden tip still gets the do-nothing listener, replacing any listener the layout
            // gave it.
            lockedTipId.setVisibility(View.GONE);
            ((LinearLayout)this.findCachedView(R.id.tip_locked_name)).setOnClickListener(EmptyClickListener.INSTANCE);
        } else {
            // A locked name swallows all touches on the scroll view
            NestedScrollView totalLayout = (NestedScrollView)this.findCachedView(R.id.total_layout);
            // This touch listener is set only in the locked branch, and nothing in this method
            // removes it, so the page stays unscrollable for the life of this view.
            totalLayout.setOnTouchListener(TouchBlockListener.INSTANCE);
            ShareView shareLayout = (ShareView)this.findCachedView(R.id.idShareView);
            shareLayout.setVisibility(View.GONE);
            RealtimeBlurView lockedScoreId = (RealtimeBlurView)this.findCachedView(R.id.locked_score);
            lockedScoreId.setVisibility(View.VISIBLE);
            LinearLayout lockedTipId = (LinearLayout)this.findCachedView(R.id.tip_locked_name);
            lockedTipId.setVisibility(View.VISIBLE);
            // The tip is made visible first, then handed to PulseAnimator.startPulse.
            PulseAnimator.INSTANCE.startPulse((LinearLayout)this.findCachedView(R.id.tip_locked_name));
            ((LinearLayout)this.findCachedView(R.id.tip_locked_name)).setOnClickListener(new View.OnClickListener() {
                // Builds an unlock order from the detail and request as they are at click time,
                // then opens OrderCommitActivity with it under the "orderDetail" extra. nameId,
                // gender and isSingle are required: if any is missing, the click ends with
                // NullPointerException and no activity starts. The two names and the birthday may
                // be null.
                @Override
                public final void onClick(View view) {
                    OrderDetail sub = new OrderDetail();
                    JSONObject j = new JSONObject();
                    ResolveNameDetail detail = ResolveNameDetailFragment.this.getResolveDetail();
                    Integer nameId = detail != null ? detail.nameId : null;
                    if (nameId == null) {
                        throw new NullPointerException();
                    }
                    sub.nameId = nameId;
                    ResolveNameRequest request = ResolveNameDetailFragment.this.getResolveRequest();
                    sub.firstName = request != null ? request.lastName : null;
                    request = ResolveNameDetailFragment.this.getResolveRequest();
                    sub.secondName = request != null ? request.firstName : null;
                    request = ResolveNameDetailFragment.this.getResolveRequest();
                    sub.birthday = request != null ? request.time : null;
                    request = ResolveNameDetailFragment.this.getResolveRequest();
                    Integer gender = request != null ? request.gender : null;
                    if (gender == null) {
                        throw new NullPointerException();
                    }
                    sub.sex = gender;
                    request = ResolveNameDetailFragment.this.getResolveRequest();
                    Integer isSingle = request != null ? request.isSingle : null;
                    if (isSingle == null) {
                        throw new NullPointerException();
                    }
                    sub.isSingle = isSingle;
                    sub.selectOrderPlan = null;
                    // An empty JSONObject serialises to "{}", so orderDetails always carries that
                    // text for this order type.
                    sub.orderDetails = j.toString();
                    sub.remark = "";
                    // The type marks this order as an unlock of this page. The plan stays null,
                    // and remark and the expert fields are empty strings.
                    sub.type = CommodityType.UNLOCK_RESOLVE;
                    sub.expertName = "";
                    sub.expertTitle = "";
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached when the click arrives.
                    Intent intent = new Intent(ResolveNameDetailFragment.this.requireContext(), OrderCommitActivity.class);
                    intent.putExtra("orderDetail", sub);
                    ResolveNameDetailFragment.this.startActivity(intent);
                }
            });
        }

        // Each section keeps parallel four-slot lists, indexed 0 to 3. Index i of every list
        // belongs to the i-th character of the name.
        List pinYins = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.first_word_pinyin), (TextView)this.findCachedView(R.id.second_word_pinyin), (TextView)this.findCachedView(R.id.third_word_pinyin), (TextView)this.findCachedView(R.id.fourth_word_pinyin)});
        List hanZis = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.first_word_text), (TextView)this.findCachedView(R.id.second_word_text), (TextView)this.findCachedView(R.id.third_word_text), (TextView)this.findCachedView(R.id.fourth_word_text)});
        List wuXings = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.first_word_five_element), (TextView)this.findCachedView(R.id.second_word_five_element), (TextView)this.findCachedView(R.id.third_word_five_element), (TextView)this.findCachedView(R.id.fourth_word_five_element)});
        List msgLayouts = Arrays.asList(new LinearLayout[]{(LinearLayout)this.findCachedView(R.id.first_word_info), (LinearLayout)this.findCachedView(R.id.second_word_info), (LinearLayout)this.findCachedView(R.id.third_word_info), (LinearLayout)this.findCachedView(R.id.fourth_word_info)});
        // wordCount controls which slots are hidden further down. When wordList is missing it
        // stays null and no slot is hidden.
        Integer wordCount;
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null && this.resolveDetail.nameParse.nameInfo.wordList != null) {
            wordCount = this.resolveDetail.nameParse.nameInfo.wordList.length;
        } else {
            wordCount = null;
        }

        // Each loop keeps its own counter from 0 and indexes straight into a four-slot list. So
        // each source list is expected to hold at most four entries, and pinyin, characters and
        // elements fill independently even if their lengths differ.
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null && this.resolveDetail.nameParse.nameInfo.pinyinList != null) {
            int index = 0;
            for (String pinYin : this.resolveDetail.nameParse.nameInfo.pinyinList) {
                ((TextView)pinYins.get(index)).setText(pinYin);
                index++;
            }
        }

        // Characters and five-element values share one null check on nameInfo, but each list is
        // filled only when it is itself present.
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null) {
            if (this.resolveDetail.nameParse.nameInfo.wordList != null) {
                int index = 0;
                for (String word : this.resolveDetail.nameParse.nameInfo.wordList) {
                    ((TextView)hanZis.get(index)).setText(word);
                    index++;
                }
            }

            if (this.resolveDetail.nameParse.nameInfo.wuxingList != null) {
                int index = 0;
                for (String wuXing : this.resolveDetail.nameParse.nameInfo.wuxingList) {
                    ((TextView)wuXings.get(index)).setText(wuXing);
                    index++;
                }
            }
        }

        // Hide the slots beyond the length of the name
        if (wordCount != null) {
            // For a three-character name wordCount is 3, so only slot 3 (the fourth) is hidden. A
            // two-character name hides slots 2 and 3, and a count of four or more hides nothing.
            for (int i = wordCount; i < 4; ++i) {
                ((LinearLayout)msgLayouts.get(i)).setVisibility(View.GONE);
            }
        }

        // scoreStatus picks one rating label when it is 1, 2 or 3. The label goes to the headline
        // and to all five section headings.
        Integer scoreStatus;
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null) {
            scoreStatus = this.resolveDetail.nameParse.nameInfo.scoreStatus;
        } else {
            scoreStatus = null;
        }

        // Any other value, including null, leaves every one of these six texts at whatever the
        // layout already holds.
        if (scoreStatus != null && scoreStatus.intValue() == 1) {
            ((TextView)this.findCachedView(R.id.score_state_text)).setText("末吉名");
            ((TextView)this.findCachedView(R.id.sancai_title_state)).setText("【末吉】");
            ((TextView)this.findCachedView(R.id.wuge_title_state)).setText("【末吉】");
            ((TextView)this.findCachedView(R.id.jixong_title_state)).setText("【末吉】");
            ((TextView)this.findCachedView(R.id.word_parse_title_state)).setText("【末吉】");
            ((TextView)this.findCachedView(R.id.word_yinyi_title_state)).setText("【末吉】");
        } else if (scoreStatus != null && scoreStatus.intValue() == 2) {
            ((TextView)this.findCachedView(R.id.score_state_text)).setText("小吉名");
            ((TextView)this.findCachedView(R.id.sancai_title_state)).setText("【小吉】");
            ((TextView)this.findCachedView(R.id.wuge_title_state)).setText("【小吉】");
            ((TextView)this.findCachedView(R.id.jixong_title_state)).setText("【小吉】");
            ((TextView)this.findCachedView(R.id.word_parse_title_state)).setText("【小吉】");
            ((TextView)this.findCachedView(R.id.word_yinyi_title_state)).setText("【小吉】");
        } else if (scoreStatus != null && scoreStatus.intValue() == 3) {
            ((TextView)this.findCachedView(R.id.score_state_text)).setText("大吉名");
            ((TextView)this.findCachedView(R.id.sancai_title_state)).setText("【大吉】");
            ((TextView)this.findCachedView(R.id.wuge_title_state)).setText("【大吉】");
            ((TextView)this.findCachedView(R.id.jixong_title_state)).setText("【大吉】");
            ((TextView)this.findCachedView(R.id.word_parse_title_state)).setText("【大吉】");
            ((TextView)this.findCachedView(R.id.word_yinyi_title_state)).setText("【大吉】");
        }

        TextView scoreNumText = (TextView)this.findCachedView(R.id.score_num_text);
        Double score = this.resolveDetail == null ? null : (this.resolveDetail.nameParse == null ? null : (this.resolveDetail.nameParse.nameInfo == null ? null : this.resolveDetail.nameParse.nameInfo.score));
        // String.valueOf on a null Double yields the text "null", so a missing score shows that
        // word. A present score shows Double's own form, for example 88.5 or 90.0.
        scoreNumText.setText(String.valueOf(score));
        Integer isShici;
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null) {
            isShici = this.resolveDetail.nameParse.nameInfo.isShici;
        } else {
            isShici = null;
        }

        // Only an explicit 0 hides the poem block. Null shows it, and a missing shici leaves the
        // poem empty, because TextView shows null text as empty.
        if (isShici != null && isShici.intValue() == 0) {
            LinearLayout shiciLayout = (LinearLayout)this.findCachedView(R.id.shici_layout);
            shiciLayout.setVisibility(View.GONE);
        } else {
            LinearLayout shiciLayout = (LinearLayout)this.findCachedView(R.id.shici_layout);
            shiciLayout.setVisibility(View.VISIBLE);
            TextView poetryContent = (TextView)this.findCachedView(R.id.id_poetry_content);
            String shici = this.resolveDetail == null ? null : (this.resolveDetail.nameParse == null ? null : (this.resolveDetail.nameParse.nameInfo == null ? null : this.resolveDetail.nameParse.nameInfo.shici));
            poetryContent.setText(shici);
        }

        // The three sanCai values come from jiXiongParse.sanCaiParse, and any missing link gives
        // empty text.
        TextView sanCaiText = (TextView)this.findCachedView(R.id.tian_cai_wuxing);
        String sanCaiValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.sanCaiParse == null ? null : this.resolveDetail.jiXiongParse.sanCaiParse.tian));
        sanCaiText.setText(sanCaiValue);
        sanCaiText = (TextView)this.findCachedView(R.id.di_cai_wuxing);
        sanCaiValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.sanCaiParse == null ? null : this.resolveDetail.jiXiongParse.sanCaiParse.di));
        sanCaiText.setText(sanCaiValue);
        sanCaiText = (TextView)this.findCachedView(R.id.ren_cai_wuxing);
        sanCaiValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.sanCaiParse == null ? null : this.resolveDetail.jiXiongParse.sanCaiParse.ren));
        sanCaiText.setText(sanCaiValue);
        // The sanCai section repeats the name's pinyin, characters and five elements in its own
        // four slots. It uses the same fill order and the same wordCount hiding rule as the
        // header.
        List sanCaiPinYins = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.sancai_first_word_pinyin), (TextView)this.findCachedView(R.id.sancai_second_word_pinyin), (TextView)this.findCachedView(R.id.sancai_third_word_pinyin), (TextView)this.findCachedView(R.id.sancai_fourth_word_pinyin)});
        List sanCaiHanZis = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.sancai_first_word_text), (TextView)this.findCachedView(R.id.sancai_second_word_text), (TextView)this.findCachedView(R.id.sancai_third_word_text), (TextView)this.findCachedView(R.id.sancai_fourth_word_text)});
        List sanCaiWuXings = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.sancai_first_word_five_element), (TextView)this.findCachedView(R.id.sancai_second_word_five_element), (TextView)this.findCachedView(R.id.sancai_third_word_five_element), (TextView)this.findCachedView(R.id.sancai_fourth_word_five_element)});
        List sanCaiLayouts = Arrays.asList(new LinearLayout[]{(LinearLayout)this.findCachedView(R.id.sancai_first_word_info), (LinearLayout)this.findCachedView(R.id.sancai_second_word_info), (LinearLayout)this.findCachedView(R.id.sancai_third_word_info), (LinearLayout)this.findCachedView(R.id.sancai_fourth_word_info)});
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null && this.resolveDetail.nameParse.nameInfo.pinyinList != null) {
            int index = 0;
            for (String pinYin : this.resolveDetail.nameParse.nameInfo.pinyinList) {
                ((TextView)sanCaiPinYins.get(index)).setText(pinYin);
                index++;
            }
        }

        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null) {
            if (this.resolveDetail.nameParse.nameInfo.wordList != null) {
                int index = 0;
                for (String word : this.resolveDetail.nameParse.nameInfo.wordList) {
                    ((TextView)sanCaiHanZis.get(index)).setText(word);
                    index++;
                }
            }

            if (this.resolveDetail.nameParse.nameInfo.wuxingList != null) {
                int index = 0;
                for (String wuXing : this.resolveDetail.nameParse.nameInfo.wuxingList) {
                    ((TextView)sanCaiWuXings.get(index)).setText(wuXing);
                    index++;
                }
            }
        }

        // For example, wordCount 2 hides the third and fourth sanCai slots, just as it did for the
        // header slots.
        if (wordCount != null) {
            for (int i = wordCount; i < 4; ++i) {
                ((LinearLayout)sanCaiLayouts.get(i)).setVisibility(View.GONE);
            }
        }

        // Each wuGe cell joins a grid value from jiXiongParse.wuGeParse with the element at the
        // matching index of nameInfo.wuGeWuXingList, index 0 for tian through 4 for wai. For tian
        // "A" and element "B" the cell reads A(B). String concatenation turns null into "null", so
        // a missing part shows as null(B) or A(null). The list is read at indexes 0 to 4, so it
        // needs at least five entries.
        TextView wuGeText = (TextView)this.findCachedView(R.id.wuge_tian);
        String wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.wuGeParse == null ? null : this.resolveDetail.jiXiongParse.wuGeParse.tian));
        String wuGePrefix = wuGeValue + "(";
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.nameParse == null ? null : (this.resolveDetail.nameParse.nameInfo == null ? null : (this.resolveDetail.nameParse.nameInfo.wuGeWuXingList == null ? null : this.resolveDetail.nameParse.nameInfo.wuGeWuXingList[0])));
        wuGeText.setText(wuGePrefix + wuGeValue + ")");
        wuGeText = (TextView)this.findCachedView(R.id.wuge_di);
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.wuGeParse == null ? null : this.resolveDetail.jiXiongParse.wuGeParse.di));
        wuGePrefix = wuGeValue + "(";
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.nameParse == null ? null : (this.resolveDetail.nameParse.nameInfo == null ? null : (this.resolveDetail.nameParse.nameInfo.wuGeWuXingList == null ? null : this.resolveDetail.nameParse.nameInfo.wuGeWuXingList[1])));
        wuGeText.setText(wuGePrefix + wuGeValue + ")");
        wuGeText = (TextView)this.findCachedView(R.id.wuge_ren);
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.wuGeParse == null ? null : this.resolveDetail.jiXiongParse.wuGeParse.ren));
        wuGePrefix = wuGeValue + "(";
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.nameParse == null ? null : (this.resolveDetail.nameParse.nameInfo == null ? null : (this.resolveDetail.nameParse.nameInfo.wuGeWuXingList == null ? null : this.resolveDetail.nameParse.nameInfo.wuGeWuXingList[2])));
        wuGeText.setText(wuGePrefix + wuGeValue + ")");
        wuGeText = (TextView)this.findCachedView(R.id.wuge_zong);
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.wuGeParse == null ? null : this.resolveDetail.jiXiongParse.wuGeParse.zong));
        wuGePrefix = wuGeValue + "(";
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.nameParse == null ? null : (this.resolveDetail.nameParse.nameInfo == null ? null : (this.resolveDetail.nameParse.nameInfo.wuGeWuXingList == null ? null : this.resolveDetail.nameParse.nameInfo.wuGeWuXingList[3])));
        wuGeText.setText(wuGePrefix + wuGeValue + ")");
        wuGeText = (TextView)this.findCachedView(R.id.wuge_wai);
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.wuGeParse == null ? null : this.resolveDetail.jiXiongParse.wuGeParse.wai));
        wuGePrefix = wuGeValue + "(";
        wuGeValue = this.resolveDetail == null ? null : (this.resolveDetail.nameParse == null ? null : (this.resolveDetail.nameParse.nameInfo == null ? null : (this.resolveDetail.nameParse.nameInfo.wuGeWuXingList == null ? null : this.resolveDetail.nameParse.nameInfo.wuGeWuXingList[4])));
        wuGeText.setText(wuGePrefix + wuGeValue + ")");
        // The word map pairs each listed word with its num, one slot per index, filled in list
        // order.
        List wordMapWords = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.word_map_first_word), (TextView)this.findCachedView(R.id.word_map_second_word), (TextView)this.findCachedView(R.id.word_map_third_word), (TextView)this.findCachedView(R.id.word_map_fourth_word)});
        List wordMapNums = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.word_map_first_num), (TextView)this.findCachedView(R.id.word_map_second_num), (TextView)this.findCachedView(R.id.word_map_third_num), (TextView)this.findCachedView(R.id.word_map_fourth_num)});
        if (this.resolveDetail != null && this.resolveDetail.jiXiongParse != null && this.resolveDetail.jiXiongParse.wuGeParse != null && this.resolveDetail.jiXiongParse.wuGeParse.wordMapList != null) {
            Iterable wordMapList = this.resolveDetail.jiXiongParse.wuGeParse.wordMapList;
            int index = 0;
            for (Object item : wordMapList) {
                JiXiongParse.WuGeParse.WordMap wordMap = (JiXiongParse.WuGeParse.WordMap)item;
                ((TextView)wordMapWords.get(index)).setText(wordMap.word);
                ((TextView)wordMapNums.get(index)).setText(String.valueOf(wordMap.num));
                index++;
            }
        }

        // The section has twelve entries in a fixed order, each a heading paired with one field of
        // descriptionList. A missing field still yields an entry, with null content, so the list
        // always has twelve rows.
        List descriptions = new ArrayList();
        JiXiongParse jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        String description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.successLuck));
        // ItemDescription is an inner class of JiXiongParse, so each entry is created on a
        // JiXiongParse instance. If jiXiongParse is null, this qualified creation throws
        // NullPointerException, so this section requires it.
        descriptions.add(jiXiong.new ItemDescription("总论", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.characters));
        descriptions.add(jiXiong.new ItemDescription("性格", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.will));
        descriptions.add(jiXiong.new ItemDescription("意志", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.cause));
        descriptions.add(jiXiong.new ItemDescription("事业", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.family));
        descriptions.add(jiXiong.new ItemDescription("家庭", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.marriage));
        descriptions.add(jiXiong.new ItemDescription("婚姻", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.children));
        descriptions.add(jiXiong.new ItemDescription("子女", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.socialContact));
        descriptions.add(jiXiong.new ItemDescription("社交", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.spirit));
        descriptions.add(jiXiong.new ItemDescription("精神", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.fortune));
        descriptions.add(jiXiong.new ItemDescription("财运", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.healthy));
        descriptions.add(jiXiong.new ItemDescription("健康", description));
        jiXiong = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
        description = this.resolveDetail == null ? null : (this.resolveDetail.jiXiongParse == null ? null : (this.resolveDetail.jiXiongParse.descriptionList == null ? null : this.resolveDetail.jiXiongParse.descriptionList.oldLuck));
        descriptions.add(jiXiong.new ItemDescription("老运", description));
        // setDescriptions receives the list and a context before the adapter is attached.
        DescriptionAdapter descriptionAdapter = new DescriptionAdapter();
        this.jiXiongDescriptionAdapter = descriptionAdapter;
        Context context = this.requireContext();
        descriptionAdapter.setDescriptions(descriptions, context);
        RecyclerView descriptionRecycler = (RecyclerView)this.findCachedView(R.id.jixiong_description_recycleview);
        // A vertical, non-reversed LinearLayoutManager lays the entries out top to bottom in list
        // order.
        descriptionRecycler.setLayoutManager(new LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false));
        descriptionRecycler = (RecyclerView)this.findCachedView(R.id.jixiong_description_recycleview);
        descriptionRecycler.setAdapter(this.jiXiongDescriptionAdapter);

        // Each character explanation reuses ItemDescription as a word-and-text pair, again created
        // on jiXiongParse. That object is therefore needed whenever wordParseList has entries.
        List wordParseItems = new ArrayList();
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.wordParseList != null) {
            Iterable wordParseList = this.resolveDetail.nameParse.wordParseList;
            for (NameParse.WordParse wordParse : (Iterable<NameParse.WordParse>)wordParseList) {
                JiXiongParse parse = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
                String word = wordParse.word;
                String wordExplanation = wordParse.wordParse;
                wordParseItems.add(parse.new ItemDescription(word, wordExplanation));
            }
        }

        WordParseAdapter parseAdapter = new WordParseAdapter();
        this.wordParseAdapter = parseAdapter;
        context = this.requireContext();
        parseAdapter.setItems(wordParseItems, context);
        RecyclerView wordParseRecycler = (RecyclerView)this.findCachedView(R.id.word_parse_recycleview);
        wordParseRecycler.setLayoutManager(new LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false));
        wordParseRecycler = (RecyclerView)this.findCachedView(R.id.word_parse_recycleview);
        wordParseRecycler.setAdapter(this.wordParseAdapter);

        // The yinYi section shows only pinyin and characters, with no five-element row, and
        // applies the same four-slot hiding rule.
        List yinYiPinYins = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.yinyi_first_word_pinyin), (TextView)this.findCachedView(R.id.yinyi_second_word_pinyin), (TextView)this.findCachedView(R.id.yinyi_third_word_pinyin), (TextView)this.findCachedView(R.id.yinyi_fourth_word_pinyin)});
        List yinYiWords = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.yinyi_first_word_text), (TextView)this.findCachedView(R.id.yinyi_second_word_text), (TextView)this.findCachedView(R.id.yinyi_third_word_text), (TextView)this.findCachedView(R.id.yinyi_fourth_word_text)});
        List yinYiLayouts = Arrays.asList(new LinearLayout[]{(LinearLayout)this.findCachedView(R.id.yinyi_first_word_info), (LinearLayout)this.findCachedView(R.id.yinyi_second_word_info), (LinearLayout)this.findCachedView(R.id.yinyi_third_word_info), (LinearLayout)this.findCachedView(R.id.yinyi_fourth_word_info)});
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null && this.resolveDetail.nameParse.nameInfo.pinyinList != null) {
            int index = 0;
            for (String tip : this.resolveDetail.nameParse.nameInfo.pinyinList) {
                ((TextView)yinYiPinYins.get(index)).setText(tip);
                index++;
            }
        }

        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.nameInfo != null) {
            if (this.resolveDetail.nameParse.nameInfo.wordList != null) {
                int index = 0;
                for (String word : this.resolveDetail.nameParse.nameInfo.wordList) {
                    ((TextView)yinYiWords.get(index)).setText(word);
                    index++;
                }
            }
        }

        if (wordCount != null) {
            for (int i = wordCount; i < 4; ++i) {
                ((LinearLayout)yinYiLayouts.get(i)).setVisibility(View.GONE);
            }
        }

        // yinYi notes become title-and-content pairs in list order, created on jiXiongParse as in
        // the sections above.
        List yinYiItems = new ArrayList();
        if (this.resolveDetail != null && this.resolveDetail.nameParse != null && this.resolveDetail.nameParse.wordYinYiList != null) {
            Iterable wordYinYiList = this.resolveDetail.nameParse.wordYinYiList;
            for (NameParse.WordYinYi yinYi : (Iterable<NameParse.WordYinYi>)wordYinYiList) {
                JiXiongParse parse = this.resolveDetail == null ? null : this.resolveDetail.jiXiongParse;
                String title = yinYi.title;
                String content = yinYi.content;
                yinYiItems.add(parse.new ItemDescription(title, content));
            }
        }

        // The adapter is handed its data and a context through setData, then attached the same way
        // as the two lists before it.
        WordExplanationAdapter yinYiAdapter = new WordExplanationAdapter();
        this.wordYinYiAdapter = yinYiAdapter;
        context = this.requireContext();
        yinYiAdapter.setData(yinYiItems, context);
        RecyclerView yinYiRecycler = (RecyclerView)this.findCachedView(R.id.word_yinyi_recycleview);
        yinYiRecycler.setLayoutManager(new LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false));
        yinYiRecycler = (RecyclerView)this.findCachedView(R.id.word_yinyi_recycleview);
        yinYiRecycler.setAdapter(this.wordYinYiAdapter);

        // The gouzao table has four columns for each character, holding word, pianPang, gouZao and
        // biHua. Each cell is paired with its own line view.
        TextView gouzaoComment = (TextView)this.findCachedView(R.id.gouzao_comment_content);
        String comments = this.resolveDetail == null ? null : (this.resolveDetail.gouzaoParse == null ? null : this.resolveDetail.gouzaoParse.comments);
        gouzaoComment.setText(comments);
        List gouZaoWords = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.gouzao_first_word), (TextView)this.findCachedView(R.id.gouzao_second_word), (TextView)this.findCachedView(R.id.gouzao_third_word), (TextView)this.findCachedView(R.id.gouzao_fourth_word)});
        List wordLines = Arrays.asList(new View[]{this.findCachedView(R.id.gouzao_word_line_first), this.findCachedView(R.id.gouzao_word_line_second), this.findCachedView(R.id.gouzao_word_line_third), this.findCachedView(R.id.gouzao_word_line_fourth)});
        List pianPangs = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.gouzao_first_pianpang), (TextView)this.findCachedView(R.id.gouzao_second_pianpang), (TextView)this.findCachedView(R.id.gouzao_third_pianpang), (TextView)this.findCachedView(R.id.gouzao_fourth_pianpang)});
        List pianPangLines = Arrays.asList(new View[]{this.findCachedView(R.id.gouzao_pianpang_line_first), this.findCachedView(R.id.gouzao_pianpang_line_second), this.findCachedView(R.id.gouzao_pianpang_line_third), this.findCachedView(R.id.gouzao_pianpang_line_fourth)});
        List gouZaos = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.gouzao_first), (TextView)this.findCachedView(R.id.gouzao_second), (TextView)this.findCachedView(R.id.gouzao_third), (TextView)this.findCachedView(R.id.gouzao_fourth)});
        List gouZaoLines = Arrays.asList(new View[]{this.findCachedView(R.id.gouzao_line_first), this.findCachedView(R.id.gouzao_line_second), this.findCachedView(R.id.gouzao_line_third), this.findCachedView(R.id.gouzao_line_fourth)});
        List biHuas = Arrays.asList(new TextView[]{(TextView)this.findCachedView(R.id.gouzao_first_bihua), (TextView)this.findCachedView(R.id.gouzao_second_bihua), (TextView)this.findCachedView(R.id.gouzao_third_bihua), (TextView)this.findCachedView(R.id.gouzao_fourth_bihua)});
        List biHuaLines = Arrays.asList(new View[]{this.findCachedView(R.id.gouzao_bihua_line_first), this.findCachedView(R.id.gouzao_bihua_line_second), this.findCachedView(R.id.gouzao_bihua_line_third), this.findCachedView(R.id.gouzao_bihua_line_fourth)});
        // Rows fill from slot 0 in gouZaoList order, so that list must hold at most four items to
        // fit the slots.
        if (this.resolveDetail != null && this.resolveDetail.gouzaoParse != null && this.resolveDetail.gouzaoParse.gouZaoList != null) {
            Iterable gouZaoList = this.resolveDetail.gouzaoParse.gouZaoList;
            int index = 0;
            for (Object item : gouZaoList) {
                GouzaoParse.GouZao gouZao = (GouzaoParse.GouZao)item;
                ((TextView)gouZaoWords.get(index)).setText(gouZao.word);
                ((TextView)pianPangs.get(index)).setText(gouZao.pianPang);
                ((TextView)gouZaos.get(index)).setText(gouZao.gouZao);
                ((TextView)biHuas.get(index)).setText(String.valueOf(gouZao.biHua));
                index++;
            }
        }

        // Unlike the other sections, this table has no wrapper view per slot, so every cell and
        // line of an unused slot is hidden one by one. For wordCount 2 that is eight views in each
        // of slots 2 and 3, sixteen in all.
        if (wordCount != null) {
            for (int i = wordCount; i < 4; ++i) {
                ((TextView)gouZaoWords.get(i)).setVisibility(View.GONE);
                ((TextView)pianPangs.get(i)).setVisibility(View.GONE);
                ((TextView)gouZaos.get(i)).setVisibility(View.GONE);
                ((TextView)biHuas.get(i)).setVisibility(View.GONE);
                ((View)wordLines.get(i)).setVisibility(View.GONE);
                ((View)pianPangLines.get(i)).setVisibility(View.GONE);
                ((View)gouZaoLines.get(i)).setVisibility(View.GONE);
                ((View)biHuaLines.get(i)).setVisibility(View.GONE);
            }
        }

        // The pairing and writing tips come straight from gouzaoParse, and missing text shows as
        // empty.
        TextView tipText = (TextView)this.findCachedView(R.id.tip_dapei);
        String tipValue = this.resolveDetail == null ? null : (this.resolveDetail.gouzaoParse == null ? null : this.resolveDetail.gouzaoParse.daPeiTips);
        tipText.setText(tipValue);
        tipText = (TextView)this.findCachedView(R.id.tip_dapei_comment);
        tipValue = this.resolveDetail == null ? null : (this.resolveDetail.gouzaoParse == null ? null : this.resolveDetail.gouzaoParse.daPeiParse);
        tipText.setText(tipValue);
        tipText = (TextView)this.findCachedView(R.id.dapei_comment_content);
        // Both comment lines start with a fixed label. StringBuilder appends a null String as
        // "null", so a missing comment shows the label followed by that word.
        StringBuilder commentBuilder = new StringBuilder().append("评价：");
        tipValue = this.resolveDetail == null ? null : (this.resolveDetail.gouzaoParse == null ? null : this.resolveDetail.gouzaoParse.daPeiComment);
        tipText.setText(commentBuilder.append(tipValue).toString());
        tipText = (TextView)this.findCachedView(R.id.tip_shuxie_comment);
        tipValue = this.resolveDetail == null ? null : (this.resolveDetail.gouzaoParse == null ? null : this.resolveDetail.gouzaoParse.shuXieParse);
        tipText.setText(tipValue);
        tipText = (TextView)this.findCachedView(R.id.shuxie_comment_content);
        commentBuilder = new StringBuilder().append("评价：");
        tipValue = this.resolveDetail == null ? null : (this.resolveDetail.gouzaoParse == null ? null : this.resolveDetail.gouzaoParse.shuXieComment);
        tipText.setText(commentBuilder.append(tipValue).toString());
        ShareView shareView = (ShareView)this.findCachedView(R.id.idShareView);
        ResolveNameDetail detail = this.resolveDetail;
        // This explicit check makes a missing detail fail with NullPointerException before
        // ShareView.setData is reached.
        if (detail == null) {
            throw new NullPointerException();
        }

        shareView.setData(detail);
        ((LinearLayout)this.findCachedView(R.id.idShare)).setOnClickListener(new View.OnClickListener() {
            // Does nothing when the fragment has no context or no detail. Otherwise it renders a
            // QR code for the share URL into the share card, draws the whole card into a bitmap,
            // and passes that bitmap with the activity to WXManager.WechatPayHelper.shareImage.
            @Override
            public final void onClick(View view) {
                if (ResolveNameDetailFragment.this.getContext() != null && ResolveNameDetailFragment.this.getResolveDetail() != null) {
                    String shareUrl = AppState.accessor.getShareUrl();
                    int scanType = HmsScanBase.QRCODE_SCAN_TYPE;
                    // The QR code is drawn in black with margin 3 and built at 340 by 340 pixels.
                    HmsBuildBitmapOption options = (new HmsBuildBitmapOption.Creator()).setBitmapColor(Color.BLACK).setBitmapMargin(3).create();

                    try {
                        Bitmap qrBitmap = ScanUtil.buildBitmap(shareUrl, scanType, 340, 340, options);
                        ShareView qrShareView = (ShareView)ResolveNameDetailFragment.this.findCachedView(R.id.idShareView);
                        qrShareView.setBitMap(qrBitmap);
                    } catch (WriterException e) {
                        // A WriterException is only logged. The card is still captured, with
                        // whatever QR bitmap it held before.
                        Log.w("buildBitmap", e);
                    }

                    // Render the share card into a bitmap
                    ShareView sizeView = (ShareView)ResolveNameDetailFragment.this.findCachedView(R.id.idShareView);
                    // The bitmap takes the card's measured size, so the card must already have
                    // been laid out. A zero width or height makes createBitmap throw
                    // IllegalArgumentException. RGB_565 uses two bytes per pixel and has no alpha
                    // channel.
                    int measuredWidth = sizeView.getMeasuredWidth();
                    Bitmap cacheBmp = Bitmap.createBitmap(measuredWidth, ((ShareView)ResolveNameDetailFragment.this.findCachedView(R.id.idShareView)).getMeasuredHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(cacheBmp);
                    ShareView drawView = (ShareView)ResolveNameDetailFragment.this.findCachedView(R.id.idShareView);
                    // draw renders the card's current content, including the QR just set, onto the
                    // canvas backed by cacheBmp.
                    drawView.draw(canvas);
                    WXManager.WechatPayHelper.shareImage(ResolveNameDetailFragment.this.getActivity(), cacheBmp);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(this.logTag, "创建姓名详解界面");
        this.rootView = inflater.inflate(com.seltevia.qimingjieming.R.layout.fragment_name_resolve_detail, container, false);
        Bundle args = this.getArguments();
        if (args != null) {
            // The casts expect the "data" and "request" arguments to hold these two types. Any
            // other stored type fails with ClassCastException.
            this.resolveDetail = (ResolveNameDetail)args.getSerializable("data");
            this.resolveRequest = (ResolveNameRequest)args.getSerializable("request");
        }

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.populateViews();
    }

    /**
     * Empties the map but keeps it. A map that was never created stays null.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns the view with this id under the fragment's current root, looking it up once and then
     * serving it from the cache. With no root it returns null and caches nothing. A failed lookup
     * stores null, which later reads as a miss, so the next call searches again.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Clears the cache when the view hierarchy goes away. A later onCreateView and onViewCreated
     * pair then looks up the new views instead of reusing detached ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
