/*
 * Builds a card for a membership option: a type icon, a privilege icon, four info lines with
 * icons, a frequency line, a price and a validity time. The constructor seeds default texts and
 * colors, then initAttributes inflates the layout, reads the XML styled attributes into the fields
 * and binds them to the child views. Every child is fetched through findCachedView. setChoice
 * repaints the card in a selected or unselected palette taken from fixed resources, and setMoney
 * and setDeadline replace the price and time text. When showDetails is false, the fourth info line
 * and the frequency line are hidden again after each repaint.
 */
package com.zenrario.qiming.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.R.id;
import com.zenrario.qiming.R.styleable;

import app.util.CommonUtils;

import java.util.HashMap;

@SuppressLint("Recycle")
public final class VipOpenBrief extends LinearLayout {
   /**
    * Maps a view id, autoboxed to Integer, to its View; created on the first lookup.
    */
   public HashMap viewCache;
   /**
    * Background used until initAttributes reads vipBriefViewBackground.
    */
   public int bgResId = R.drawable.bg_vip_open_brief_un_choice;
   public int vipTypeIconRes = R.drawable.icon_silver_vip;
   public int privilegeIconRes = R.drawable.icon_privilege_white;
   public int infoOneIconRes = R.drawable.icon_vip_lucky;
   public String infoOneText;
   public int infoOneColor;
   public int infoTwoIconRes;
   public String infoTwoText;
   public int infoTwoColor;
   public int infoThreeIconRes;
   public String infoThreeText;
   public int infoThreeColor;
   public int infoFourIconRes;
   public String infoFourText;
   public int infoFourColor;
   /**
    * False hides the fourth info line and the frequency line.
    */
   public boolean showDetails;
   public String frequencyText;
   public int frequencyColor;
   public String priceText;
   public int priceColor;
   public String timeText;
   public int timeColor;

   public VipOpenBrief(Context context, AttributeSet attr) {
      this(context, attr, 0);
   }

   public VipOpenBrief(Context mContext, AttributeSet attrs, int defStyleAttr) {
      super(mContext, attrs, defStyleAttr);

      // Text and color defaults from resources, set before initAttributes reads the styled
      // attributes into the same fields.
      this.infoOneText = this.getResources().getString(R.string.vip_info_one);
      this.infoOneColor = this.getResources().getColor(R.color.text_color_666666);
      this.infoTwoIconRes = R.drawable.icon_vip_unite;

      this.infoTwoText = this.getResources().getString(R.string.vip_info_two);
      this.infoTwoColor = this.getResources().getColor(R.color.text_color_666666);
      this.infoThreeIconRes = R.drawable.icon_vip_no_ad;

      this.infoThreeText = this.getResources().getString(R.string.vip_info_three);
      this.infoThreeColor = this.getResources().getColor(R.color.text_color_666666);
      this.infoFourIconRes = R.drawable.icon_vip_expert;

      this.infoFourText = this.getResources().getString(R.string.vip_info_four);
      this.infoFourColor = this.getResources().getColor(R.color.text_color_666666);
      this.showDetails = true;

      this.frequencyText = this.getResources().getString(R.string.vip_frequency_three);
      this.frequencyColor = this.getResources().getColor(R.color.text_color_666666);
      this.priceText = "0.00元";
      this.priceColor = this.getResources().getColor(R.color.vip_text_yellow);
      this.timeText = "有限期：12个月";
      this.timeColor = this.getResources().getColor(R.color.text_color_666666);

      // Inflation, attribute reading and view binding all happen here, so the children exist once
      // the constructor returns.
      this.initAttributes(attrs, defStyleAttr);
   }

   @SuppressLint("CustomViewStyleable")
   public final void initAttributes(AttributeSet attributes, int defStyle) {
      // The layout must be inflated before any findCachedView call below; with this as root, its
      // views become this card's children.
      inflate(this.getContext(), R.layout.view_vip_open_brief, this);
      this.setOrientation(LinearLayout.VERTICAL);
      this.setGravity(Gravity.CENTER_HORIZONTAL);
      // 12dp of padding at top and bottom, converted to pixels.
      this.setPadding(0, (int)CommonUtils.dpToPx(12.0F), 0, (int)CommonUtils.dpToPx(12.0F));

      // defStyle is passed as the default style attribute and 0 as the default style resource, so
      // values come from the XML attributes and the theme.
      TypedArray typeArray = this.getContext().obtainStyledAttributes(attributes, styleable.VipOpenBrief, defStyle, 0);
      this.bgResId = typeArray.getResourceId(styleable.VipOpenBrief_vipBriefViewBackground, R.drawable.bg_vip_open_brief_un_choice);
      this.vipTypeIconRes = typeArray.getResourceId(styleable.VipOpenBrief_vipBriefTypeIcon, R.drawable.icon_silver_vip);
      this.privilegeIconRes = typeArray.getResourceId(styleable.VipOpenBrief_vipBriefPrivilegeIcon, R.drawable.icon_privilege_white);
      this.infoOneIconRes = typeArray.getResourceId(styleable.VipOpenBrief_vipBriefInfoOneIcon, R.drawable.icon_vip_unite);
      this.infoOneText = String.valueOf(typeArray.getString(styleable.VipOpenBrief_vipBriefInfoOneText));
      this.infoOneColor = typeArray.getColor(styleable.VipOpenBrief_vipBriefInfoOneTextColor, this.getResources().getColor(R.color.text_color_666666));
      this.infoTwoIconRes = typeArray.getResourceId(styleable.VipOpenBrief_vipBriefInfoTwoIcon, R.drawable.icon_vip_unite);
      this.infoTwoText = String.valueOf(typeArray.getString(styleable.VipOpenBrief_vipBriefInfoTwoText));
      this.infoTwoColor = typeArray.getColor(styleable.VipOpenBrief_vipBriefInfoTwoTextColor, this.getResources().getColor(R.color.text_color_666666));
      this.infoThreeIconRes = typeArray.getResourceId(styleable.VipOpenBrief_vipBriefInfoThreeIcon, R.drawable.icon_vip_unite);
      this.infoThreeText = String.valueOf(typeArray.getString(styleable.VipOpenBrief_vipBriefInfoThreeText));
      this.infoThreeColor = typeArray.getColor(styleable.VipOpenBrief_vipBriefInfoThreeTextColor, this.getResources().getColor(R.color.text_color_666666));
      this.infoFourIconRes = typeArray.getResourceId(styleable.VipOpenBrief_vipBriefInfoFourIcon, R.drawable.icon_vip_unite);
      this.infoFourText = String.valueOf(typeArray.getString(styleable.VipOpenBrief_vipBriefInfoFourText));
      this.infoFourColor = typeArray.getColor(styleable.VipOpenBrief_vipBriefInfoFourTextColor, this.getResources().getColor(R.color.text_color_666666));
      // Defaults to true, which shows every line.
      this.showDetails = typeArray.getBoolean(styleable.VipOpenBrief_vipBriefDetailsShow, true);
      this.frequencyText = String.valueOf(typeArray.getString(styleable.VipOpenBrief_vipBriefFrequencyText));
      this.frequencyColor = typeArray.getColor(styleable.VipOpenBrief_vipBriefFrequencyColor, this.getResources().getColor(R.color.text_color_666666));
      this.priceText = String.valueOf(typeArray.getString(styleable.VipOpenBrief_vipBriefPriceText));
      this.priceColor = typeArray.getColor(styleable.VipOpenBrief_vipBriefPriceTextColor, this.getResources().getColor(R.color.text_color_666666));
      this.timeText = String.valueOf(typeArray.getString(styleable.VipOpenBrief_vipBriefTimeText));
      this.timeColor = typeArray.getColor(styleable.VipOpenBrief_vipBriefTimeTextColor, this.getResources().getColor(R.color.text_color_666666));
      // Recycled only after the last read, since a TypedArray can't be read once it is recycled.
      typeArray.recycle();

      ((ImageView)this.findCachedView(id.idVipTypeImg)).setImageResource(this.vipTypeIconRes);
      ((ImageView)this.findCachedView(id.idVipPrivilegeImg)).setImageResource(this.privilegeIconRes);
      // Each info line gets its text, left icon and color through setInfoItem.
      TextView textView = (TextView)this.findCachedView(id.idVipInfoOneText);
      this.setInfoItem(textView, this.infoOneIconRes, this.infoOneText, this.infoOneColor);
      textView = (TextView)this.findCachedView(id.idVipInfoTwoText);
      this.setInfoItem(textView, this.infoTwoIconRes, this.infoTwoText, this.infoTwoColor);
      textView = (TextView)this.findCachedView(id.idVipInfoThreeText);
      this.setInfoItem(textView, this.infoThreeIconRes, this.infoThreeText, this.infoThreeColor);
      textView = (TextView)this.findCachedView(id.idVipInfoFourText);
      this.setInfoItem(textView, this.infoFourIconRes, this.infoFourText, this.infoFourColor);
      ((TextView)this.findCachedView(id.idVipFrequencyText)).setTextColor(this.frequencyColor);
      textView = (TextView)this.findCachedView(id.idVipFrequencyText);
      textView.setText(this.frequencyText);
      textView = (TextView)this.findCachedView(id.idVipPriceText);
      textView.setText(this.priceText);
      ((TextView)this.findCachedView(id.idVipPriceText)).setTextColor(this.priceColor);
      textView = (TextView)this.findCachedView(id.idVipTime);
      textView.setText(this.timeText);
      ((TextView)this.findCachedView(id.idVipTime)).setTextColor(this.timeColor);
      // Background from the attribute, defaulting to the unselected drawable.
      this.setBackgroundResource(this.bgResId);
      // INVISIBLE keeps the hidden lines' space, so the card height stays the same; no code here
      // makes them visible again.
      if (!this.showDetails) {
         textView = (TextView)this.findCachedView(id.idVipInfoFourText);
         textView.setVisibility(View.INVISIBLE);
         textView = (TextView)this.findCachedView(id.idVipFrequencyText);
         textView.setVisibility(View.INVISIBLE);
      }

   }

   public final void setInfoItem(TextView tv, int drawResId, String text, int textColor) {
      // Text is set before the icon and color, all on the same view.
      tv.setText(text);
      Drawable drawable = ContextCompat.getDrawable(this.getContext(), drawResId);
      // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
      // here; with empty bounds the icon would not show.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      // The icon sits to the left of the text.
      tv.setCompoundDrawables(drawable, null, null, null);
      tv.setTextColor(textColor);
   }

   public final void setChoice(boolean choice) {
      // Both branches re-set every info text and icon from the fields, but take colors, the
      // privilege icon and the background from fixed resources instead of the values read in
      // initAttributes.
      if (choice) {
         ((ImageView)this.findCachedView(id.idVipTypeImg)).setImageResource(this.vipTypeIconRes);
         ((ImageView)this.findCachedView(id.idVipPrivilegeImg)).setImageResource(R.drawable.icon_privilege_white);
         TextView textView = (TextView)this.findCachedView(id.idVipInfoOneText);
         // Selected palette: white privilege icon, choice-colored info and frequency text, yellow
         // price and white time.
         this.setInfoItem(textView, this.infoOneIconRes, this.infoOneText, this.getResources().getColor(R.color.vip_text_info_choice));
         textView = (TextView)this.findCachedView(id.idVipInfoTwoText);
         this.setInfoItem(textView, this.infoTwoIconRes, this.infoTwoText, this.getResources().getColor(R.color.vip_text_info_choice));
         textView = (TextView)this.findCachedView(id.idVipInfoThreeText);
         this.setInfoItem(textView, this.infoThreeIconRes, this.infoThreeText, this.getResources().getColor(R.color.vip_text_info_choice));
         textView = (TextView)this.findCachedView(id.idVipInfoFourText);
         this.setInfoItem(textView, this.infoFourIconRes, this.infoFourText, this.getResources().getColor(R.color.vip_text_info_choice));
         ((TextView)this.findCachedView(id.idVipFrequencyText)).setTextColor(this.getResources().getColor(R.color.vip_text_info_choice));
         textView = (TextView)this.findCachedView(id.idVipFrequencyText);
         textView.setText(this.frequencyText);
         ((TextView)this.findCachedView(id.idVipPriceText)).setTextColor(this.getResources().getColor(R.color.vip_text_yellow));
         // The time view is rewritten from timeText, which setDeadline does not change, so
         // setDeadline must be called after setChoice to keep its text; the price text is not
         // rewritten, so setMoney's value survives.
         textView = (TextView)this.findCachedView(id.idVipTime);
         textView.setText(this.timeText);
         ((TextView)this.findCachedView(id.idVipTime)).setTextColor(this.getResources().getColor(R.color.white));
         // Background for the selected state.
         this.setBackgroundResource(R.drawable.bg_vip_open_brief_choice);
         // The hidden lines are hidden again after the repaint, as in initAttributes.
         if (!this.showDetails) {
            textView = (TextView)this.findCachedView(id.idVipInfoFourText);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)this.findCachedView(id.idVipFrequencyText);
            textView.setVisibility(View.INVISIBLE);
         }
      } else {
         ((ImageView)this.findCachedView(id.idVipTypeImg)).setImageResource(this.vipTypeIconRes);
         ((ImageView)this.findCachedView(id.idVipPrivilegeImg)).setImageResource(R.drawable.icon_privilege_black);
         TextView textView = (TextView)this.findCachedView(id.idVipInfoOneText);
         // Unselected palette: black privilege icon, un_choice info, frequency and price colors,
         // and grey time text.
         this.setInfoItem(textView, this.infoOneIconRes, this.infoOneText, this.getResources().getColor(R.color.vip_text_info_un_choice));
         textView = (TextView)this.findCachedView(id.idVipInfoTwoText);
         this.setInfoItem(textView, this.infoTwoIconRes, this.infoTwoText, this.getResources().getColor(R.color.vip_text_info_un_choice));
         textView = (TextView)this.findCachedView(id.idVipInfoThreeText);
         this.setInfoItem(textView, this.infoThreeIconRes, this.infoThreeText, this.getResources().getColor(R.color.vip_text_info_un_choice));
         textView = (TextView)this.findCachedView(id.idVipInfoFourText);
         this.setInfoItem(textView, this.infoFourIconRes, this.infoFourText, this.getResources().getColor(R.color.vip_text_info_un_choice));
         ((TextView)this.findCachedView(id.idVipFrequencyText)).setTextColor(this.getResources().getColor(R.color.vip_text_info_un_choice));
         textView = (TextView)this.findCachedView(id.idVipFrequencyText);
         textView.setText(this.frequencyText);
         ((TextView)this.findCachedView(id.idVipPriceText)).setTextColor(this.getResources().getColor(R.color.vip_text_info_un_choice));
         textView = (TextView)this.findCachedView(id.idVipTime);
         textView.setText(this.timeText);
         ((TextView)this.findCachedView(id.idVipTime)).setTextColor(this.getResources().getColor(R.color.text_color_999999));
         // Background for the unselected state.
         this.setBackgroundResource(R.drawable.bg_vip_open_brief_un_choice);
         if (!this.showDetails) {
            TextView hiddenView = (TextView)this.findCachedView(id.idVipInfoFourText);
            hiddenView.setVisibility(View.INVISIBLE);
            hiddenView = (TextView)this.findCachedView(id.idVipFrequencyText);
            hiddenView.setVisibility(View.INVISIBLE);
         }
      }

   }

   public final void setMoney(String money) {
      // The "元" suffix is appended here, so callers pass only the amount.
      SpannableString text = new SpannableString(money + "元");
      // Only the trailing 元 is sized to 14dp; the amount keeps the TextView's size. For "98" the
      // span covers index 2 to 3.
      text.setSpan(new AbsoluteSizeSpan((int)CommonUtils.dpToPx(14.0F)), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Replaces the price text that initAttributes set from priceText.
      TextView priceView = (TextView)this.findCachedView(id.idVipPriceText);
      priceView.setText(text);
   }

   public final void setDeadline(String deadLine) {
      // Only the view changes; timeText keeps its old value, and setChoice writes that value back.
      TextView timeView = (TextView)this.findCachedView(id.idVipTime);
      timeView.setText(deadLine);
   }

   public View findCachedView(int viewId) {
      // Created lazily, so lookups made during construction also work.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A cached null reads the same as a miss, so an id with no matching view is searched again
      // on every call.
      View view = (View)this.viewCache.get(viewId);
      if (view == null) {
         // findViewById searches this card's own subtree, which holds the inflated layout.
         view = this.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }
}
