/*
 * Shows the user's orders in three swipeable pages titled unpaid, naming in progress and
 * completed, with a horizontal tab bar above them. The starting page comes from the "type" intent
 * extra, which defaults to 0. Tapping a tab moves the ViewPager, and each page change rebuilds the
 * tab titles with the new selection; currentTab tracks the latest index either way. setupViews
 * builds the pager adapter before calling setupFragments, which needs it.
 */
package com.zenrario.qiming.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.fragment.OrderListContentFragment;

import app.adapter.FragmentListPagerAdapter;
import app.adapter.NavigationAdapter;
import app.ui.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;

public final class OrderListActivity extends BaseActivity {
    /**
     * Memoizes findViewById per resource id. A null result is cached but read back as null, so
     * that id is looked up again next time.
     */
    public HashMap viewCache;

    /**
     * setupFragments constructs the page fragments with the codes 1, 2 and 5, for the unPay,
     * naming and payed fields, and places them at pages 0, 1 and 2 in that order.
     */
    public OrderListContentFragment namingFragment;
    public OrderListContentFragment payedFragment;

    public OrderListContentFragment unPayFragment;

    public FragmentListPagerAdapter fragmentAdapter;

    /**
     * Throws UninitializedPropertyAccessException if called before setupViews assigns the adapter.
     */
    public final NavigationAdapter getNavigationAdapter() {
        NavigationAdapter navigationAdapter = this.navigationAdapter;
        if (navigationAdapter != null) {
            return navigationAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("navigationItemAdapter");
        throw null;
    }

    public NavigationAdapter navigationAdapter;

    /**
     * Index of the visible page. It starts from the intent extra and is updated by tab taps and
     * page swipes.
     */
    public int currentTab;

    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final void setCurrentTab(int i) {
        this.currentTab = i;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_order_list);
        // Must be read before setupViews, because both the initial tab highlight and the pager's
        // starting item use it.
        this.currentTab = this.getIntent().getIntExtra("type", 0);
        this.setupViews();
    }

    public final void setupViews() {
        ((ImageView)this.findCachedViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                OrderListActivity.this.finish();
            }
        });
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        this.fragmentAdapter = new FragmentListPagerAdapter(supportFragmentManager);
        this.setupFragments();
        // Titles are held in a Ref so the page listener can reuse the same list. Their order must
        // match the fragment order in setupFragments.
        final Ref.ObjectRef titles = new Ref.ObjectRef();
        titles.element = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"待付款", "起名中", "已完成"});
        final NavigationAdapter navigationAdapter = new NavigationAdapter() {

            @Override
            public void onItemSelected(int i) {
                OrderListActivity.this.setCurrentTab(i);
                ViewPager viewPager = (ViewPager)OrderListActivity.this.findCachedViewById(R.id.view_pager);
                Intrinsics.checkExpressionValueIsNotNull(viewPager, "view_pager");
                viewPager.setCurrentItem(i);
            }
        };
        this.navigationAdapter = navigationAdapter;
        // Highlights the starting tab, with the same 15f argument used on every page change.
        navigationAdapter.setTitles((ArrayList)titles.element, this.currentTab, 15.0f, this);
        RecyclerView recyclerView = (RecyclerView)this.findCachedViewById(R.id.navigation_bar);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "navigation_bar");
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this.navigationAdapter);
        ((ViewPager)this.findCachedViewById(R.id.view_pager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Swipes re-call setTitles with the new index so the tab highlight follows the pager.
            // A tab tap calls setCurrentItem, which also fires this listener, so taps refresh the
            // titles through here too.
            @Override
            public void onPageSelected(int i) {
                OrderListActivity.this.getNavigationAdapter().setTitles((ArrayList)titles.element, i, 15.0f, OrderListActivity.this);
                OrderListActivity.this.setCurrentTab(i);
            }
        });
    }

    /**
     * Builds the three fragments and installs them in the pager. fragmentAdapter must already be
     * assigned, otherwise this throws; the fragment null checks cannot fail, because the fields
     * are assigned just above.
     */
    public final void setupFragments() {
        this.unPayFragment = new OrderListContentFragment(1);
        this.namingFragment = new OrderListContentFragment(2);
        this.payedFragment = new OrderListContentFragment(5);
        FragmentListPagerAdapter fragmentAdapter = this.fragmentAdapter;
        if (fragmentAdapter != null) {
            OrderListContentFragment[] fragmentArr = new OrderListContentFragment[3];
            OrderListContentFragment unPayFragment = this.unPayFragment;
            if (unPayFragment != null) {
                fragmentArr[0] = unPayFragment;
                OrderListContentFragment namingFragment = this.namingFragment;
                if (namingFragment != null) {
                    fragmentArr[1] = namingFragment;
                    OrderListContentFragment payedFragment = this.payedFragment;
                    if (payedFragment != null) {
                        fragmentArr[2] = payedFragment;
                        fragmentAdapter.setFragments(java.util.Arrays.asList(fragmentArr));
                        ViewPager viewPager = (ViewPager)this.findCachedViewById(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(viewPager, "view_pager");
                        FragmentListPagerAdapter fragmentAdapter1 = this.fragmentAdapter;
                        if (fragmentAdapter1 != null) {
                            viewPager.setAdapter(fragmentAdapter1);
                            // Set after the adapter, so the starting index refers to installed
                            // pages.
                            viewPager.setCurrentItem(this.currentTab);
                            // A limit of 3 keeps every page's fragment alive, so switching between
                            // the three pages does not destroy any of them.
                            viewPager.setOffscreenPageLimit(3);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("fragmentAdapter");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("orderListPayedFragment");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("orderListNamingFragment");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("orderListUnPayFragment");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("fragmentAdapter");
        throw null;
    }
}
