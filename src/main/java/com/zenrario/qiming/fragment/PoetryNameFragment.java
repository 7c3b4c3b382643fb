/*
 * Shows the poetry naming screen. It reads an order from the fragment arguments, fills a vertical
 * list of four step cards and runs an auto-looping image banner. Tapping the get-name button opens
 * an unlock dialog. onViewCreated loads the order and the banner image list before
 * setupStepContent wires the views, which it finds through findCachedView. That cache maps view
 * ids to views of the current view hierarchy and is emptied in onDestroyView. The click handlers
 * read the order and the banner only when tapped, so they use whatever the fragment holds at that
 * moment.
 */
package com.zenrario.qiming.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.GiveNameStepCard;
import com.zenrario.qiming.beans.OrderDetail;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.transformer.ZoomOutPageTransformer;

import app.adapter.StepCardAdapter;
import app.ui.dialog.UnlockNameDialog;
import app.util.PulseAnimator;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class PoetryNameFragment extends Fragment {
  public View rootView;
  public String TAG;
  /**
   * Null when there are no arguments or no entry under the orderDetail key; once loaded, its type
   * is set to POETRY_GIVE_NAME.
   */
  public OrderDetail orderDetail;
  public StepCardAdapter giveNameStepCardAdapter;
  /**
   * Raw map from the boxed view id to the found view, created on first use by findCachedView.
   */
  public HashMap viewCache;


 
  /**
   * Static route to the banner, used by the left and right arrow handlers.
   */
  public static final Banner getBannerFrom(PoetryNameFragment fragment) {
    return fragment.getBanner();
  }

  /**
   * Drawable resource ids for the banner pages; they must be set before setupStepContent hands
   * this list to the banner adapter.
   */
  public ArrayList<Integer> bannerImages;

  
  public final OrderDetail getOrderDetail() {
    return this.orderDetail;
  }

  @Override
  public View onCreateView(
                       LayoutInflater inflater,
                       ViewGroup container,
                       Bundle savedInstanceState) {
    Log.i(this.TAG, "创建诗词起名界面");
    this.rootView = inflater.inflate(R.layout.fragment_poetry_name, container, false);
    return this.rootView;
  }

  @Override
  public void onViewCreated(
                            View view,
                            Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle bundle = this.getArguments();
    if (null != bundle) {
      this.orderDetail = (OrderDetail)bundle.getSerializable("orderDetail");
      if (null != this.orderDetail) {
        OrderDetail detail = this.orderDetail;
        if (null != detail) {
          detail.type = CommodityType.POETRY_GIVE_NAME;
        }
      }
    }

    // Order matters: setupStepContent builds the banner adapter from bannerImages, so the images
    // are set first.
    this.initBannerImages();
    this.setupStepContent();
  }

  public final void initBannerImages() {
    this.bannerImages = CollectionsKt.arrayListOf(new Integer[]{R.drawable.bg_poetry_name_banner1, R.drawable.bg_poetry_name_banner2, R.drawable.bg_poetry_name_banner3, R.drawable.bg_poetry_name_banner4});
  }

  public final void setupStepContent() {
    List stepList = new ArrayList();
    // every step drawable is required; a missing one throws a NullPointerException
    List titles = CollectionsKt.arrayListOf(new Drawable[]{Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_first)),
      Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_second)),
      Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_third)),
      Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_fourth))});
    List nums = CollectionsKt.arrayListOf(new Drawable[]{Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_one)),
      Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_two)),
      Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_three)),
      Objects.requireNonNull(this.getContext() == null?null:this.getContext().getDrawable(R.drawable.ic_poetry_step_four))});
    // tips, contents and wordStrs run in parallel with titles and nums: entry i of each list fills
    // card i.
    List tips = CollectionsKt.arrayListOf(new String[]{"取诗词/国学典籍等经典设计", "根据名主生辰情况和诗词", "配结构/结合笔画数理及音律", "根据命格分析"});
    List contents = CollectionsKt.arrayListOf(new String[]{"好听悦耳，多种选择筛选，饱含诗韵", "精心挑选用字，搭配吉祥好名", "选取数理高分吉祥好名", "取高雅别致气质佳，赋予希望的好名"});
    List wordStrs = CollectionsKt.arrayListOf(new ArrayList[]{CollectionsKt.arrayListOf(new String[]{"唐诗", "宋词", "宋诗", "诗经", "元曲"}), CollectionsKt.arrayListOf(new String[]{"八字助运", "寓意美好", "吉祥如意"}), CollectionsKt.arrayListOf(new String[]{"搭配和谐", "音律讲究", "善运典故"}), CollectionsKt.arrayListOf(new String[]{"命理分析", "选字讲究", "高雅别致"})});
    // The loop count comes from titles alone. Every list holds four entries, giving four cards; a
    // shorter list would throw IndexOutOfBoundsException.
    int size = titles.size();

    for (int index = 0; index < size; index++) {
      Drawable title = (Drawable)titles.get(index);
      GiveNameStepCard stepCard = new GiveNameStepCard();
      // Unlike titles and nums, a missing context here only leaves the background and word
      // background null instead of throwing.
      stepCard.cardBg = this.getContext() == null?null:this.getContext().getDrawable(R.drawable.bg_poetry_step_each);
      stepCard.textColor = Color.parseColor("#A84913");
      stepCard.wordTextColor = Color.parseColor("#ffa06d20");
      stepCard.wordBg = this.getContext() == null?null:this.getContext().getDrawable(R.drawable.bg_poetry_step_word);
      stepCard.title = title;
      stepCard.num = (Drawable)nums.get(index);
      stepCard.tip = (String)tips.get(index);
      stepCard.content = (String)contents.get(index);
      stepCard.wordStrList = (List)wordStrs.get(index);
      stepList.add(stepCard);
    }

    StepCardAdapter adapter = new StepCardAdapter();
    this.giveNameStepCardAdapter = adapter;
    // requireContext throws if the fragment is no longer attached.
    adapter.setData(stepList, this.requireContext());
    // Called from onViewCreated, after onCreateView has returned the root, so getView is set and
    // the lookup can succeed.
    RecyclerView stepContent = (RecyclerView)this.findCachedView(com.zenrario.qiming.R.id.step_content);
    stepContent.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
    stepContent.setAdapter(this.giveNameStepCardAdapter);
    TextView getNameBtn = (TextView)this.findCachedView(com.zenrario.qiming.R.id.get_name_btn);
    getNameBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Builds a fresh order for the unlock step, so the loaded order itself is not changed by
        // the tap.
        OrderDetail detail = new OrderDetail();
        JSONObject order = new JSONObject();
        OrderDetail source = PoetryNameFragment.this.getOrderDetail();
        detail.firstName = source == null?null:source.firstName;
        detail.secondName = "";
        source = PoetryNameFragment.this.getOrderDetail();
        detail.birthday = source == null?null:source.birthday;
        source = PoetryNameFragment.this.getOrderDetail();
        Integer sex = source == null?null:source.sex;
        // A missing sex, or no loaded order at all, makes the tap throw. The same applies to
        // isSingle below.
        if (sex == null) {
          throw new NullPointerException();
        }
        detail.sex = sex;
        source = PoetryNameFragment.this.getOrderDetail();
        Integer isSingle = source == null?null:source.isSingle;
        if (isSingle == null) {
          throw new NullPointerException();
        }
        detail.isSingle = isSingle;
        detail.selectOrderPlan = null;
        // An empty JSONObject, so orderDetails is the text {}.
        detail.orderDetails = order.toString();
        detail.remark = "";
        detail.type = CommodityType.UNLOCK_POETY_NAME;
        detail.expertName = "";
        detail.expertTitle = "";
        Dialog dialog = new UnlockNameDialog(detail, PoetryNameFragment.this.requireContext());
        // Gives the dialog the hosting activity as its owner; requireActivity throws if the
        // fragment is detached.
        dialog.setOwnerActivity(PoetryNameFragment.this.requireActivity());
        dialog.show();
      }
    });
    PulseAnimator.INSTANCE.startPulse(getNameBtn);
    // Swipes are turned off, so the banner moves only by its 5000 ms auto loop or by the two arrow
    // buttons. The lifecycle observer ties the banner to this fragment's lifecycle.
    this.getBanner().setAdapter(new BannerImageAdapter<Integer>(this.bannerImages) {
      @Override
      public void onBindView(BannerImageHolder holder, Integer data, int position, int size) {
        this.bindImage(holder, data.intValue(), position, size);
      }

      public void bindImage(
                        BannerImageHolder holder,
                        int data,
                        int position,
                        int size) {
        Glide.with(PoetryNameFragment.this.requireContext()).load(data).into(holder.imageView);
      }
    }).addBannerLifecycleObserver(this).setUserInputEnabled(false).setPageTransformer(new ZoomOutPageTransformer()).setLoopTime(5000L).isAutoLoop(true).setUserInputEnabled(false);
    ImageView leftBtn = (ImageView)this.findCachedView(com.zenrario.qiming.R.id.id_left_btn);
    leftBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        Banner banner = PoetryNameFragment.getBannerFrom(PoetryNameFragment.this);
        ViewPager2 viewPager = banner.getViewPager2();
        Log.i("诗词起名banner", String.valueOf(viewPager.getCurrentItem()));
        // The auto loop is stopped before the manual step back and started again after it.
        PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).stop();
        ViewPager2 target = PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).getViewPager2();
        ViewPager2 current = PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).getViewPager2();
        target.setCurrentItem(current.getCurrentItem() - 1);
        PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).start();
      }
    });
    ImageView rightBtn = (ImageView)this.findCachedView(com.zenrario.qiming.R.id.id_right_btn);
    rightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        Banner banner = PoetryNameFragment.getBannerFrom(PoetryNameFragment.this);
        ViewPager2 viewPager = banner.getViewPager2();
        Log.i("诗词起名banner", String.valueOf(viewPager.getCurrentItem()));
        // Mirrors the left button, moving one page forward instead of back.
        PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).stop();
        ViewPager2 target = PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).getViewPager2();
        ViewPager2 current = PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).getViewPager2();
        target.setCurrentItem(current.getCurrentItem() + 1);
        PoetryNameFragment.getBannerFrom(PoetryNameFragment.this).start();
      }
    });
  }

  /**
   * The banner of the current view: the view cache is emptied in onDestroyView, so a new view
   * gets its own banner.
   */
  public final Banner<Integer, BannerImageAdapter<Integer>> getBanner() {
    return (Banner)this.findCachedView(R.id.id_banner_pic);
  }

  public PoetryNameFragment() {
    // TAG labels the log line written in onCreateView.
    this.TAG = "com.zenrario.qiming.PoetryName";
  }

  /**
   * Only empties an existing map; a cache never created stays null.
   */
  public void clearViewCache() {
    HashMap cache = this.viewCache;
    if(cache != null) {
      cache.clear();
    }
  }

  /**
   * On the first request for an id, it searches the current root view and stores the result, so
   * later calls skip the search. It returns null while the fragment has no view. A null search
   * result is stored too, but since a null hit is treated as a miss, that id is searched again on
   * the next call.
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
    // Emptied after the view is torn down, so a later view never gets views from the old
    // hierarchy.
    this.clearViewCache();
  }
}
