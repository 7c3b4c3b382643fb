/*
 * Shows a two-page membership screen whose pages are switched either by tapping one of two title
 * tabs or by swiping a ViewPager2, and keeps the tabs' highlight in step with the current page.
 * onCreate inflates the layout, wires the listeners, then fills the pager. Every tap, swipe and
 * page change ends in updateTabStyle with the page index. Views are fetched through a per-activity
 * id-to-view cache that is created lazily on first lookup.
 */
package com.zenrario.qiming.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.fragment.MyOpenVipFragment;
import com.zenrario.qiming.fragment.OpenRecordFragment;

import app.ui.BaseActivity;
import app.adapter.FragmentListStateAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class MyVipActivity extends BaseActivity {
    /**
     * Created lazily by findCachedViewById; maps layout ids to views so each id found once is not
     * searched for again.
     */
    public HashMap viewCache;
    /**
     * Holds the pages in the order they are added; setupPager adds two, so the tabs and
     * updateTabStyle only ever use indexes 0 and 1.
     */
    public FragmentListStateAdapter pagerAdapter = new FragmentListStateAdapter(this);

    /**
     * Static bridge used by the listener classes below; it only forwards the index to
     * updateTabStyle.
     */
    public static final void selectTab(MyVipActivity myVipActivity, int i) {
        myVipActivity.updateTabStyle(i);
    }

    public final void setupPager() {
        this.pagerAdapter.addFragment(new MyOpenVipFragment());
        this.pagerAdapter.addFragment(new OpenRecordFragment());
        ViewPager2 viewPager2 = (ViewPager2) findCachedViewById(R.id.idVP);
        Intrinsics.checkExpressionValueIsNotNull(viewPager2, "idVP");
        viewPager2.setAdapter(this.pagerAdapter);
    }

    public final void setupListeners() {
        ((TextView) findCachedViewById(R.id.idVipTitle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((ViewPager2) MyVipActivity.this.findCachedViewById(R.id.idVP)).setCurrentItem(0, true);
                // Tab taps smooth-scroll the pager and restyle at once; the page callback below
                // restyles again with the same index when the page changes, so the result is the
                // same either way.
                MyVipActivity.selectTab(MyVipActivity.this, 0);
            }
        });
        ((TextView) findCachedViewById(R.id.idRecordTitle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((ViewPager2) MyVipActivity.this.findCachedViewById(R.id.idVP)).setCurrentItem(1, true);
                MyVipActivity.selectTab(MyVipActivity.this, 1);
            }
        });
        ((ViewPager2) findCachedViewById(R.id.idVP)).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                // Covers swipes, which do not go through the tab click listeners.
                MyVipActivity.selectTab(MyVipActivity.this, i);
            }
        });
        ((ImageView) findCachedViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MyVipActivity.this.finish();
            }
        });
    }

    /**
     * Index 0 highlights the first tab (selected background, white text, its underline visible)
     * and dims the second; index 1 does the reverse. The underlines use INVISIBLE rather than
     * GONE, so they keep their space. Any other index leaves all four views as they were.
     */
    public final void updateTabStyle(int i) {
        if (i == 0) {
            ((TextView) findCachedViewById(R.id.idVipTitle)).setBackgroundResource(R.drawable.bg_title_list_selected);
            ((TextView) findCachedViewById(R.id.idVipTitle)).setTextColor(Color.parseColor("#FFFFFF"));
            View vipLine = findCachedViewById(R.id.idVipLine);
            Intrinsics.checkExpressionValueIsNotNull(vipLine, "idVipLine");
            vipLine.setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.idRecordTitle)).setBackgroundResource(R.drawable.bg_title_list_unselect);
            ((TextView) findCachedViewById(R.id.idRecordTitle)).setTextColor(Color.parseColor("#F04141"));
            View recordLine = findCachedViewById(R.id.idRecordLine);
            Intrinsics.checkExpressionValueIsNotNull(recordLine, "idRecordLine");
            recordLine.setVisibility(View.INVISIBLE);
        } else if (i == 1) {
            ((TextView) findCachedViewById(R.id.idVipTitle)).setBackgroundResource(R.drawable.bg_title_list_unselect);
            ((TextView) findCachedViewById(R.id.idVipTitle)).setTextColor(Color.parseColor("#F04141"));
            View vipLine = findCachedViewById(R.id.idVipLine);
            Intrinsics.checkExpressionValueIsNotNull(vipLine, "idVipLine");
            vipLine.setVisibility(View.INVISIBLE);
            ((TextView) findCachedViewById(R.id.idRecordTitle)).setBackgroundResource(R.drawable.bg_title_list_selected);
            ((TextView) findCachedViewById(R.id.idRecordTitle)).setTextColor(Color.parseColor("#FFFFFF"));
            View recordLine = findCachedViewById(R.id.idRecordLine);
            Intrinsics.checkExpressionValueIsNotNull(recordLine, "idRecordLine");
            recordLine.setVisibility(View.VISIBLE);
        }
    }

    // Looks up views by id once and caches them.
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A view that findViewById does not find is stored as null, which reads back as a miss, so
        // such ids are looked up again on every call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before setupListeners and setupPager, since both fetch views by
        // id from it.
        setContentView(R.layout.activity_my_vip);
        setupListeners();
        setupPager();
    }
}
