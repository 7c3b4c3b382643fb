/*
 * Shows the analysis of one name. A ResolveNameDetail and a ResolveNameRequest arrive as
 * serializable fragment arguments, which onCreateView reads. updateViews runs from onViewCreated
 * and copies their fields into the layout. The lock flag in the name info chooses what the screen
 * shows: either the score, or a blurred score with a pulsing tip that opens an unlock order. Every
 * view lookup goes through findCachedView, whose id-to-view map lasts only as long as the current
 * view and is emptied in onDestroyView.
 */
package com.zenrario.qiming.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.github.mmin18.widget.RealtimeBlurView;
import com.zenrario.qiming.R;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.beans.BaseParse;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.NameListInfo;
import com.zenrario.qiming.beans.NameParse;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.ResolveNameDetail;
import com.zenrario.qiming.beans.ResolveNameRequest;

import app.util.PulseAnimator;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class DataAnalysisFragment extends Fragment {
   /**
    * Tag for the creation message logged in onCreateView.
    */
   public String logTag = "com.zenrario.qiming.DataAnalysis";
   /**
    * Set from the "request" argument and null when the fragment has no arguments; supplies the
    * name, birthday, gender and single flag for the unlock order.
    */
   public ResolveNameRequest resolveRequest;
   /**
    * Set from the "data" argument; every read in updateViews walks it with null checks, so a null
    * detail does not throw there and only leaves fields unset or empty.
    */
   public ResolveNameDetail resolveDetail;
   /**
    * Maps a view id to the view found for it; created lazily by findCachedView and cleared when
    * the view is destroyed, so a recreated view is looked up afresh.
    */
   public HashMap viewCache;
   /**
    * Holds the layout inflated in onCreateView, the same object the method returns.
    */
   public View rootView;

   public final ResolveNameDetail getResolveDetail() {
      return this.resolveDetail;
   }

   public final ResolveNameRequest getResolveRequest() {
      return this.resolveRequest;
   }

   /**
    * Fills the layout from resolveDetail and resolveRequest; it needs the view to exist, because
    * findCachedView returns null without one, which is why it is called from onViewCreated.
    */
   public final void updateViews() {
      ResolveNameDetail detail = this.resolveDetail;
      NameParse nameParse;
      NameListInfo nameInfo;
      Integer isLock;
      // This and the later field reads follow the same chain from the detail to nameParse to
      // nameInfo, and any missing link yields null.
      if (detail != null && (nameParse = detail.nameParse) != null && (nameInfo = nameParse.nameInfo) != null) {
         isLock = nameInfo.isLock;
      } else {
         isLock = null;
      }

      // Only isLock equal to 1 locks the result; null or any other value, such as 0 or 2, shows
      // the plain score.
      if (isLock == null || isLock.intValue() != 1) {
         TextView scoreNumText = (TextView)this.findCachedView(R.id.score_num_text);
         scoreNumText.setVisibility(View.VISIBLE);
         RealtimeBlurView lockedScore = (RealtimeBlurView)this.findCachedView(R.id.locked_score);
         lockedScore.setVisibility(View.GONE);
         LinearLayout tipLockedName = (LinearLayout)this.findCachedView(R.id.tip_locked_name);
         tipLockedName.setVisibility(View.GONE);
         ((LinearLayout)this.findCachedView(R.id.tip_locked_name)).setOnClickListener(NoOpClickListener.INSTANCE);
      } else {
         // While locked, the scroll view swallows all touches
         ((NestedScrollView)this.findCachedView(R.id.total_layout)).setOnTouchListener(new TouchBlocker());
         RealtimeBlurView lockedScore = (RealtimeBlurView)this.findCachedView(R.id.locked_score);
         lockedScore.setVisibility(View.VISIBLE);
         LinearLayout tipLockedName = (LinearLayout)this.findCachedView(R.id.tip_locked_name);
         tipLockedName.setVisibility(View.VISIBLE);
         PulseAnimator pulseAnimator = PulseAnimator.INSTANCE;
         LinearLayout pulseTarget = (LinearLayout)this.findCachedView(R.id.tip_locked_name);
         // Starts the pulse animation on the tip that was just made visible.
         pulseAnimator.startPulse(pulseTarget);
         ((LinearLayout)this.findCachedView(R.id.tip_locked_name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // Builds an unlock order for this name and hands it to OrderCommitActivity as the
               // "orderDetail" extra.
               OrderDetail orderDetail = new OrderDetail();
               JSONObject detailsJson = new JSONObject();
               ResolveNameDetail resolveDetail = DataAnalysisFragment.this.getResolveDetail();
               Integer nameId = resolveDetail != null ? resolveDetail.nameId : null;
               // nameId, gender and isSingle are required; a null value for any of them, or a null
               // detail or request, makes the tap throw NullPointerException before any activity
               // starts.
               if (nameId == null) {
                  throw new NullPointerException();
               }

               orderDetail.nameId = nameId;
               ResolveNameRequest lastNameRequest = DataAnalysisFragment.this.getResolveRequest();
               // The order's firstName takes the request's lastName, and its secondName takes the
               // request's firstName.
               orderDetail.firstName = lastNameRequest != null ? lastNameRequest.lastName : null;
               ResolveNameRequest firstNameRequest = DataAnalysisFragment.this.getResolveRequest();
               orderDetail.secondName = firstNameRequest != null ? firstNameRequest.firstName : null;
               ResolveNameRequest timeRequest = DataAnalysisFragment.this.getResolveRequest();
               orderDetail.birthday = timeRequest != null ? timeRequest.time : null;
               ResolveNameRequest genderRequest = DataAnalysisFragment.this.getResolveRequest();
               Integer gender = genderRequest != null ? genderRequest.gender : null;
               if (gender == null) {
                  throw new NullPointerException();
               }

               orderDetail.sex = gender;
               ResolveNameRequest singleRequest = DataAnalysisFragment.this.getResolveRequest();
               Integer isSingle = singleRequest != null ? singleRequest.isSingle : null;
               if (isSingle == null) {
                  throw new NullPointerException();
               }

               orderDetail.isSingle = isSingle;
               orderDetail.selectOrderPlan = null;
               // The JSONObject is never filled, so orderDetails is the text {}.
               orderDetail.orderDetails = detailsJson.toString();
               orderDetail.remark = "";
               orderDetail.type = CommodityType.UNLOCK_RESOLVE;
               orderDetail.expertName = "";
               orderDetail.expertTitle = "";
               // requireContext throws IllegalStateException if the fragment is no longer attached
               // when the tip is tapped.
               Intent intent = new Intent(DataAnalysisFragment.this.requireContext(), OrderCommitActivity.class);
               intent.putExtra("orderDetail", orderDetail);
               DataAnalysisFragment.this.startActivity(intent);
            }
         });
      }

      ((ConstraintLayout)this.findCachedView(R.id.expert_layout)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Tapping the expert card starts MainActivity with the int extra "type" set to 3,
            // whatever the lock state is.
            Intent intent = new Intent(DataAnalysisFragment.this.getContext(), MainActivity.class);
            intent.putExtra("type", 3);
            DataAnalysisFragment.this.startActivity(intent);
         }
      });
      // These four lists hold the slot views in word order, from index 0 for the first word to 3
      // for the fourth, so entry i of a data array fills slot i.
      List pinyinTextList = CollectionsKt.listOf(new TextView[]{(TextView)this.findCachedView(R.id.first_word_pinyin), (TextView)this.findCachedView(R.id.second_word_pinyin), (TextView)this.findCachedView(R.id.third_word_pinyin), (TextView)this.findCachedView(R.id.fourth_word_pinyin)});
      List textList = CollectionsKt.listOf(new TextView[]{(TextView)this.findCachedView(R.id.first_word_text), (TextView)this.findCachedView(R.id.second_word_text), (TextView)this.findCachedView(R.id.third_word_text), (TextView)this.findCachedView(R.id.fourth_word_text)});
      List wuxingTextList = CollectionsKt.listOf(new TextView[]{(TextView)this.findCachedView(R.id.first_word_five_element), (TextView)this.findCachedView(R.id.second_word_five_element), (TextView)this.findCachedView(R.id.third_word_five_element), (TextView)this.findCachedView(R.id.fourth_word_five_element)});
      List layoutList = CollectionsKt.listOf(new LinearLayout[]{(LinearLayout)this.findCachedView(R.id.first_word_info), (LinearLayout)this.findCachedView(R.id.second_word_info), (LinearLayout)this.findCachedView(R.id.third_word_info), (LinearLayout)this.findCachedView(R.id.fourth_word_info)});

      ResolveNameDetail countDetail = this.resolveDetail;
      NameParse countParse;
      NameListInfo countInfo;
      String[] wordList;
      // count is the number of words in the name, or null when any link or wordList is missing; it
      // decides further down which slots are hidden.
      Integer count;
      if (countDetail != null && (countParse = countDetail.nameParse) != null && (countInfo = countParse.nameInfo) != null
              && (wordList = countInfo.wordList) != null) {
         count = wordList.length;
      } else {
         count = null;
      }

      ResolveNameDetail pinyinDetail = this.resolveDetail;
      if (pinyinDetail != null) {
         NameParse pinyinParse = pinyinDetail.nameParse;
         if (pinyinParse != null) {
            NameListInfo pinyinInfo = pinyinParse.nameInfo;
            if (pinyinInfo != null) {
               String[] pinyinList = pinyinInfo.pinyinList;
               if (pinyinList != null) {
                  int textIndex = 0;
                  // Requires at most four entries, since entry i goes to slot i of the four-item
                  // list.
                  for (String pinyin : pinyinList) {
                     ((TextView)pinyinTextList.get(textIndex)).setText(pinyin);
                     ++textIndex;
                  }
               }
            }
         }
      }

      ResolveNameDetail wordDetail = this.resolveDetail;
      if (wordDetail != null) {
         NameParse wordParse = wordDetail.nameParse;
         if (wordParse != null) {
            NameListInfo wordInfo = wordParse.nameInfo;
            if (wordInfo != null) {
               String[] words = wordInfo.wordList;
               if (words != null) {
                  int textIndex = 0;
                  // Follows the same slot mapping and four-entry limit as the pinyin loop.
                  for (String word : words) {
                     ((TextView)textList.get(textIndex)).setText(word);
                     ++textIndex;
                  }
               }
            }
         }
      }

      ResolveNameDetail wuxingDetail = this.resolveDetail;
      if (wuxingDetail != null) {
         NameParse wuxingParse = wuxingDetail.nameParse;
         if (wuxingParse != null) {
            NameListInfo wuxingInfo = wuxingParse.nameInfo;
            if (wuxingInfo != null) {
               String[] wuxingList = wuxingInfo.wuxingList;
               if (wuxingList != null) {
                  int textIndex = 0;
                  // Follows the same slot mapping and four-entry limit as the pinyin loop.
                  for (String wuxing : wuxingList) {
                     ((TextView)wuxingTextList.get(textIndex)).setText(wuxing);
                     ++textIndex;
                  }
               }
            }
         }
      }

      // Hide the word slots the name does not use
      if (count != null) {
         // Example: a three-word name gives count 3, so only slot index 3 is hidden; a count of 4
         // or more hides nothing, and a null count leaves all four slots visible.
         for(int infoIndex = count; infoIndex < 4; ++infoIndex) {
            ((LinearLayout)layoutList.get(infoIndex)).setVisibility(View.GONE);
         }
      }

      ResolveNameDetail statusDetail = this.resolveDetail;
      NameParse statusParse;
      NameListInfo statusInfo;
      Integer scoreStatus;
      if (statusDetail != null && (statusParse = statusDetail.nameParse) != null && (statusInfo = statusParse.nameInfo) != null) {
         scoreStatus = statusInfo.scoreStatus;
      } else {
         scoreStatus = null;
      }

      // Statuses 1, 2 and 3 each pick a fixed label; null or any other value leaves the label's
      // current text untouched.
      if (scoreStatus != null && scoreStatus.intValue() == 1) {
         ((TextView)this.findCachedView(R.id.score_state_text)).setText("末吉名");
      } else if (scoreStatus != null && scoreStatus.intValue() == 2) {
         ((TextView)this.findCachedView(R.id.score_state_text)).setText("小吉名");
      } else if (scoreStatus != null && scoreStatus.intValue() == 3) {
         ((TextView)this.findCachedView(R.id.score_state_text)).setText("大吉名");
      }

      TextView scoreView = (TextView)this.findCachedView(R.id.score_num_text);
      ResolveNameDetail scoreDetail = this.resolveDetail;
      NameParse scoreParse;
      NameListInfo scoreInfo;
      Double score;
      if (scoreDetail != null && (scoreParse = scoreDetail.nameParse) != null && (scoreInfo = scoreParse.nameInfo) != null) {
         score = scoreInfo.score;
      } else {
         score = null;
      }

      // String.valueOf on a null Double returns the text null, so a missing score shows that word.
      scoreView.setText(String.valueOf(score));
      // The summary, five-element summary, explanation and proposal texts each come from
      // baseParse, and each is cleared with null when the detail or its baseParse is missing.
      TextView textView = (TextView)this.findCachedView(R.id.summary_textview);
      ResolveNameDetail baseDetail = this.resolveDetail;
      BaseParse baseParse;
      if (baseDetail != null && (baseParse = baseDetail.baseParse) != null) {
         textView.setText(baseParse.summary);
      } else {
         textView.setText(null);
      }

      textView = (TextView)this.findCachedView(R.id.wuxing_summary_textview);
      baseDetail = this.resolveDetail;
      if (baseDetail != null && (baseParse = baseDetail.baseParse) != null) {
         textView.setText(baseParse.wuXingSummary);
      } else {
         textView.setText(null);
      }

      textView = (TextView)this.findCachedView(R.id.explain_textview);
      baseDetail = this.resolveDetail;
      if (baseDetail != null && (baseParse = baseDetail.baseParse) != null) {
         textView.setText(baseParse.explain);
      } else {
         textView.setText(null);
      }

      textView = (TextView)this.findCachedView(R.id.wuxing_relation_content);
      // Builds two headed sections, the xiangSheng text and then the xiangKe text, each below its
      // heading line; StringBuilder appends a missing value as the word null.
      StringBuilder relationBuilder = (new StringBuilder()).append("相生：\n");
      baseDetail = this.resolveDetail;
      String xiangSheng;
      if (baseDetail != null && (baseParse = baseDetail.baseParse) != null) {
         xiangSheng = baseParse.xiangSheng;
      } else {
         xiangSheng = null;
      }

      relationBuilder = relationBuilder.append(xiangSheng).append("\n相克：\n");
      baseDetail = this.resolveDetail;
      String xiangKe;
      if (baseDetail != null && (baseParse = baseDetail.baseParse) != null) {
         xiangKe = baseParse.xiangKe;
      } else {
         xiangKe = null;
      }

      textView.setText(relationBuilder.append(xiangKe).toString());
      textView = (TextView)this.findCachedView(R.id.proposal_textview);
      baseDetail = this.resolveDetail;
      if (baseDetail != null && (baseParse = baseDetail.baseParse) != null) {
         textView.setText(baseParse.proposal);
      } else {
         textView.setText(null);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Log.i(this.logTag, "创建资料分析界面");
      this.rootView = inflater.inflate(com.seltevia.qimingjieming.R.layout.fragment_data_analysis, container, false);
      // Arguments are read here, before onViewCreated calls updateViews, so both fields are set by
      // the time the views are filled; with no arguments, both stay null.
      Bundle args = this.getArguments();
      if (args != null) {
         // The casts assume that "data" and "request" hold a ResolveNameDetail and a
         // ResolveNameRequest; any other type throws ClassCastException.
         this.resolveDetail = (ResolveNameDetail)args.getSerializable("data");
         this.resolveRequest = (ResolveNameRequest)args.getSerializable("request");
      }

      return this.rootView;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.updateViews();
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Returns the view for the id, looking it up under getView only on a cache miss; with no view
    * yet, or none any more, it returns null and caches nothing. A lookup that finds nothing stores
    * null, which the next call treats as a miss and looks up again.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after the view is destroyed stops a later view from being served views of this
      // one.
      this.clearViewCache();
   }
}
