/*
 * Hosts five tab fragments in a ViewPager kept in step, both ways, with a BottomNavigationView.
 * currentTab (1 to 5, or 0 for none requested) records the selection across intent extras, taps
 * and swipes. onCreate creates the pager adapter, wires navigation and then requests remote
 * config, whose result shows or hides the bottom areas of the first two fragments. A splash
 * container is dismissed once, either directly or through WeakHandler message 1000. Dismissal then
 * shows the privacy PolicyDialog or starts Umeng. fragmentAdapter must be assigned before
 * setupNavigation runs.
 */
package com.zenrario.qiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seltevia.qimingjieming.R;
import com.umeng.commonsdk.UMConfigure;
import com.zenrario.qiming.NameApplication;
import com.zenrario.qiming.beans.ConfigData;
import com.zenrario.qiming.fragment.DuplicateFragment;
import com.zenrario.qiming.fragment.ExpertFragment;
import com.zenrario.qiming.fragment.GiveNameFragment;
import com.zenrario.qiming.fragment.ResolveNameFragment;
import com.zenrario.qiming.fragment.UserInfoFragment;

import app.adapter.FragmentListPagerAdapter;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.ui.BaseActivity;
import app.session.AppState;
import app.util.GsonUtils;
import modules.tools.base.os.WeakHandler;
import app.storage.LocalStore;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 主界面（包括底部Item导航）
 */
public final class MainActivity extends BaseActivity implements WeakHandler.Callback {

    /**
     * Delivers delayed messages to handleMessage through the WeakHandler.Callback this class
     * implements. It is emptied in onSplashFinished and onDestroy so queued splash work does not
     * fire later.
     */
    public final WeakHandler handler = new WeakHandler(this);
    /**
     * When true, handleMessage ignores message 1000.
     */
    public boolean isSplashHandled;
    /**
     * Set by the first onSplashFinished call, so later calls from the handler or from onCreate do
     * nothing.
     */
    public boolean splashAdClosed;

    /**
     * Tab numbers run 1 to 5 while pager positions run 0 to 4, so tab n shows position n-1. A
     * value of 0 means no tab was requested; it is the default of the "type" intent extra.
     */
    public final int tabGiveName = 1;
    public final int tabResolve = 2;
    public final int tabExpert = 3;
    public final int tabDuplicate = 4;
    public final int tabUserInfo = 5;
    /**
     * onCreate overwrites this with the intent's "type" extra, which may be 0 until
     * setupNavigation replaces 0 with tabGiveName.
     */
    public int currentTab = this.tabGiveName;

    /**
     * Each fragment is created once in setupFragments. loadConfig reaches the first two through
     * the static getters below.
     */
    public GiveNameFragment giveNameFragment;
    public ResolveNameFragment resolveNameFragment;
    public ExpertFragment expertFragment;
    public DuplicateFragment duplicateFragment;
    public UserInfoFragment userInfoFragment;
    /**
     * Assigned in onCreate before setupNavigation; setupFragments throws if it is still null.
     */
    public FragmentListPagerAdapter fragmentAdapter;

    /**
     * Lazily created map from view id to view, filled by findViewCached.
     */
    public HashMap viewCache;

    /**
     * Requests the app config and acts only on result code 0; any other code leaves the fragments
     * unchanged. The parsed ConfigData is stored in AppState at once, and the fragment updates are
     * posted to the pager to run 500 ms later.
     */
    public final void loadConfig() {
        NamingApi.Companion.getInstance().getAppConfig(new ApiCallback() {
            @Override
            public void onResult(final ApiResult resultData) {
                Intrinsics.checkNotNullParameter(resultData, "resultData");
                if (resultData.getCode() == 0) {

                    // The data payload is turned into its string form and parsed by Gson into
                    // ConfigData.
                    final ConfigData config = GsonUtils.fromJson(resultData.getData().toString(), ConfigData.class);

                    Intrinsics.checkExpressionValueIsNotNull(config, "gsonToBean");
                    AppState.accessor.setConfigData(config);

                    //postDelay 500
                    ((ViewPager) MainActivity.this.findViewCached(R.id.view_pager)).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // isEnable 0 hides the give-name page's bottom background and the
                            // resolve page's bottom data. Any other value, for example 1, shows
                            // both.
                            if (config.getIsEnable() == 0) {
                                // Both fragments are set by setupFragments during onCreate, before
                                // this request is made, so the null branches are reached only if
                                // that order changes.
                                GiveNameFragment giveName = getGiveNameFragment(MainActivity.this);
                                if (giveName != null) {
                                    giveName.setBottomBgVisible(false);
                                } else {
                                    Intrinsics.throwNpe();
                                }

                                ResolveNameFragment resolveName = getResolveNameFragment(MainActivity.this);
                                if (resolveName != null) {
                                    resolveName.setBottomDataVisible(false);
                                } else {
                                    Intrinsics.throwNpe();
                                }
                            } else {
                                GiveNameFragment giveName = getGiveNameFragment(MainActivity.this);
                                if (giveName != null) {
                                    giveName.setBottomBgVisible(true);
                                } else {
                                    Intrinsics.throwNpe();
                                }

                                ResolveNameFragment resolveName = getResolveNameFragment(MainActivity.this);
                                if (resolveName != null) {
                                    resolveName.setBottomDataVisible(true);
                                } else {
                                    Intrinsics.throwNpe();
                                }
                            }

                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Runs its body at most once per instance. It cancels anything still queued on the handler,
     * then empties and hides the splash container. It then shows PolicyDialog when the
     * MMKV_HAS_AGREED_POLICY flag is false or unset, and starts Umeng directly when it is true.
     */
    public final void onSplashFinished() {
        if (!this.splashAdClosed) {
            // Clearing the handler drops any pending message 1000 or delayed runnable, so it
            // cannot call back in.
            this.handler.removeCallbacksAndMessages(null);
            this.splashAdClosed = true;
            ((ConstraintLayout) this.findViewCached(R.id.splashAdContainer)).removeAllViews();
            ConstraintLayout container = (ConstraintLayout) this.findViewCached(R.id.splashAdContainer);
            Intrinsics.checkExpressionValueIsNotNull(container, "splashAdContainer");
            container.setVisibility(View.GONE);
            boolean hasAgreed = LocalStore.getBoolean("MMKV_HAS_AGREED_POLICY", false);
            if (!hasAgreed) {
                (new PolicyDialog(this, this)).show();
            } else {
                this.initUmeng();
            }
        }
    }

    /**
     * Creates each fragment only if its field is null, so repeated calls reuse existing instances.
     * It then installs them in pager order: 0 give-name, 1 resolve, 2 expert, 3 duplicate, 4
     * user-info.
     */
    public final void setupFragments() {
        if (this.giveNameFragment == null)
            this.giveNameFragment = new GiveNameFragment();
        if (this.resolveNameFragment == null)
            this.resolveNameFragment = new ResolveNameFragment();
        if (this.expertFragment == null)
            this.expertFragment = new ExpertFragment();
        if (this.duplicateFragment == null)
            this.duplicateFragment = new DuplicateFragment();
        if (this.userInfoFragment == null)
            this.userInfoFragment = new UserInfoFragment();
        // Throws when fragmentAdapter is null, which happens if this runs before onCreate assigns
        // it.
        FragmentListPagerAdapter currentAdapter = this.fragmentAdapter;
        if (currentAdapter != null) {
            currentAdapter.setFragments(Arrays.asList(new Fragment[]{this.giveNameFragment, this.resolveNameFragment, this.expertFragment, this.duplicateFragment, this.userInfoFragment}));
            // The off-screen limit of 5 set below exceeds the four other pages, so swiping never
            // destroys a page.
            ViewPager view_pager = (ViewPager) this.findViewCached(R.id.view_pager);
            Intrinsics.checkExpressionValueIsNotNull(view_pager, "view_pager");
            FragmentListPagerAdapter adapter = fragmentAdapter;
            if (adapter != null) {
                view_pager.setAdapter(adapter);
                // currentTab is passed unchanged as the pager position; with the default
                // tabGiveName of 1 that is position 1.
                view_pager.setCurrentItem(currentTab);
                ((ViewPager) this.findViewCached(R.id.view_pager)).setOffscreenPageLimit(5);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("fragmentAdapter");
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("fragmentAdapter");
            throw null;
        }
    }

    /**
     * Queues message 1000, which handleMessage turns into onSplashFinished after 500 ms.
     */
    public final void scheduleSplashFinish() {
        this.handler.sendEmptyMessageDelayed(1000, 500L);
    }

    /**
     * Starts Umeng with the channel reported by NameApplication. It is reached after the policy
     * has been agreed, from onSplashFinished or from PolicyDialog.onAgree.
     */
    public final void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", NameApplication.Companion.getInstance().getChannel(), 1, "");
    }

    /**
     * Builds the pages and schedules the splash dismissal. It then links the bottom bar and pager
     * so a tap moves the pager and a swipe moves the selection, and both update currentTab.
     */
    public final void setupNavigation() {
        this.setupFragments();

        // For a logged-in user the message is queued after a 500 ms wait and fires 500 ms later,
        // so the splash closes about 1000 ms after this call. Otherwise it is queued at once, but
        // only when no tab was requested, because a requested tab already dismissed the splash in
        // onCreate.
        if (AppState.accessor.isLoggedIn()) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    MainActivity.this.scheduleSplashFinish();
                }
            }, 500L);
        } else if (this.currentTab == 0) {
            this.scheduleSplashFinish();
        }

        // A missing tab (0) falls back to give-name, after the splash decision above has already
        // used the 0.
        if (this.currentTab == 0) {
            this.currentTab = this.tabGiveName;
        }

        ((BottomNavigationView) this.findViewCached(R.id.bottomNavigationView)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainActivity activity;
                // Each item sets its tab number and shows pager position tab-1; for example,
                // navigation_duplicate sets tab 4 and position 3.
                switch (it.getItemId()) {
                    case R.id.navigation_duplicate:
                        activity = MainActivity.this;
                        activity.currentTab = getTabDuplicate(MainActivity.this);
                        ViewPager duplicatePager = (ViewPager) activity.findViewCached(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(duplicatePager, "view_pager");
                        duplicatePager.setCurrentItem(3);
                        break;
                    case R.id.navigation_expert:
                        activity = MainActivity.this;
                        activity.currentTab = getTabExpert(MainActivity.this);
                        ViewPager expertPager = (ViewPager) activity.findViewCached(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(expertPager, "view_pager");
                        expertPager.setCurrentItem(2);
                        break;
                    case R.id.navigation_give_name:
                        activity = MainActivity.this;
                        activity.currentTab = getTabGiveName(MainActivity.this);
                        ViewPager giveNamePager = (ViewPager) activity.findViewCached(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(giveNamePager, "view_pager");
                        giveNamePager.setCurrentItem(0);
                        break;
                    case R.id.navigation_resolve:
                        activity = MainActivity.this;
                        activity.currentTab = getTabResolve(MainActivity.this);
                        ViewPager resolvePager = (ViewPager) activity.findViewCached(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(resolvePager, "view_pager");
                        resolvePager.setCurrentItem(1);
                        break;
                    case R.id.navigation_user_info:
                        activity = MainActivity.this;
                        activity.currentTab = getTabUserInfo(MainActivity.this);
                        ViewPager userInfoPager = (ViewPager) activity.findViewCached(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(userInfoPager, "view_pager");
                        userInfoPager.setCurrentItem(4);
                }

                // Returning true lets the bar show the tapped item as selected. Unlisted item ids
                // change neither the pager nor currentTab.
                return true;
            }

        });

        BottomNavigationView navigationView = (BottomNavigationView) this.findViewCached(R.id.bottomNavigationView);
        Intrinsics.checkExpressionValueIsNotNull(navigationView, "bottomNavigationView");
        // Maps currentTab to its bottom item; any value outside 1 to 5 yields item id 0.
        int tab = this.currentTab;
        int itemId;
        if (tab == this.tabGiveName) {
            itemId = R.id.navigation_give_name;
        } else if (tab == this.tabResolve) {
            itemId = R.id.navigation_resolve;
        } else if (tab == this.tabExpert) {
            itemId = R.id.navigation_expert;
        } else if (tab == this.tabDuplicate) {
            itemId = R.id.navigation_duplicate;
        } else {
            itemId = 0;
            if (tab == this.tabUserInfo) {
                itemId = R.id.navigation_user_info;
            }
        }

        navigationView.setSelectedItemId(itemId);

        ((ViewPager) this.findViewCached(R.id.view_pager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                MainActivity activity;
                // Keeps the bottom bar and currentTab in step with swipes. Positions 0 to 4 select
                // tabs 1 to 5, and any other position falls back to give-name.
                switch (position) {
                    case 0:
                        BottomNavigationView giveNameView = (BottomNavigationView) MainActivity.this.findViewCached(R.id.bottomNavigationView);
                        Intrinsics.checkExpressionValueIsNotNull(giveNameView, "bottomNavigationView");
                        giveNameView.setSelectedItemId(R.id.navigation_give_name);
                        activity = MainActivity.this;
                        activity.currentTab = getTabGiveName(MainActivity.this);
                        return;
                    case 1:
                        BottomNavigationView resolveView = (BottomNavigationView) MainActivity.this.findViewCached(R.id.bottomNavigationView);
                        Intrinsics.checkExpressionValueIsNotNull(resolveView, "bottomNavigationView");
                        resolveView.setSelectedItemId(R.id.navigation_resolve);
                        activity = MainActivity.this;
                        activity.currentTab = getTabResolve(MainActivity.this);
                        return;
                    case 2:
                        BottomNavigationView expertView = (BottomNavigationView) MainActivity.this.findViewCached(R.id.bottomNavigationView);
                        Intrinsics.checkExpressionValueIsNotNull(expertView, "bottomNavigationView");
                        expertView.setSelectedItemId(R.id.navigation_expert);
                        activity = MainActivity.this;
                        activity.currentTab = getTabExpert(MainActivity.this);
                        return;
                    case 3:
                        BottomNavigationView duplicateView = (BottomNavigationView) MainActivity.this.findViewCached(R.id.bottomNavigationView);
                        Intrinsics.checkExpressionValueIsNotNull(duplicateView, "bottomNavigationView");
                        duplicateView.setSelectedItemId(R.id.navigation_duplicate);
                        activity = MainActivity.this;
                        activity.currentTab = getTabDuplicate(MainActivity.this);
                        return;
                    case 4:
                        BottomNavigationView userInfoView = (BottomNavigationView) MainActivity.this.findViewCached(R.id.bottomNavigationView);
                        Intrinsics.checkExpressionValueIsNotNull(userInfoView, "bottomNavigationView");
                        userInfoView.setSelectedItemId(R.id.navigation_user_info);
                        activity = MainActivity.this;
                        activity.currentTab = getTabUserInfo(MainActivity.this);
                        return;
                    default:
                        BottomNavigationView fallbackView = (BottomNavigationView) MainActivity.this.findViewCached(R.id.bottomNavigationView);
                        Intrinsics.checkExpressionValueIsNotNull(fallbackView, "bottomNavigationView");
                        fallbackView.setSelectedItemId(R.id.navigation_give_name);
                        activity = MainActivity.this;
                        activity.currentTab = getTabGiveName(MainActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Only message 1000 is acted on, and only while isSplashHandled is false.
        if (!this.isSplashHandled && message.what == 1000) {
            this.onSplashFinished();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // This instance finishes without building any UI.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
        } else {
            // A non-zero "type" extra means a specific tab was requested, so the splash is
            // dismissed immediately. The default of 0 leaves dismissal to the timer in
            // setupNavigation.
            this.currentTab = this.getIntent().getIntExtra("type", 0);
            if (this.currentTab != 0) {
                this.onSplashFinished();
            }
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
            // Must come before setupNavigation, whose setupFragments throws on a null adapter.
            this.fragmentAdapter = new FragmentListPagerAdapter(fragmentManager);
            BottomNavigationView navigationView = (BottomNavigationView) this.findViewCached(R.id.bottomNavigationView);
            Intrinsics.checkExpressionValueIsNotNull(navigationView, "bottomNavigationView");
            // A null tint list makes the bar draw the menu icons in their own drawable colours.
            navigationView.setItemIconTintList(null);
            this.setupNavigation();
            // Config is requested after the fragments exist, because its callback updates two of
            // them.
            this.loadConfig();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending splash messages and the delayed runnable from setupNavigation, so none
        // runs after destruction.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Throws on a null intent; the tab read below comes from this new intent.
        if (intent == null) {
            Intrinsics.throwNpe();
        }

        // Tabs 1 to 5 select pager positions 0 to 4 and their matching bottom items; no tab selects
        // the give-name page.
        this.currentTab = intent.getIntExtra("type", 0);
        ViewPager pager;
        if (currentTab == tabGiveName) {
            pager = (ViewPager) this.findViewCached(R.id.view_pager);
            Intrinsics.checkExpressionValueIsNotNull(pager, "view_pager");
            pager.setCurrentItem(0);
            BottomNavigationView navigationView = (BottomNavigationView) this.findViewCached(R.id.bottomNavigationView);
            Intrinsics.checkExpressionValueIsNotNull(navigationView, "bottomNavigationView");
            navigationView.setSelectedItemId(R.id.navigation_give_name);
        } else if (currentTab == tabResolve) {
            pager = (ViewPager) this.findViewCached(R.id.view_pager);
            Intrinsics.checkExpressionValueIsNotNull(pager, "view_pager");
            pager.setCurrentItem(1);
            BottomNavigationView navigationView = (BottomNavigationView) this.findViewCached(R.id.bottomNavigationView);
            Intrinsics.checkExpressionValueIsNotNull(navigationView, "bottomNavigationView");
            navigationView.setSelectedItemId(R.id.navigation_resolve);
        } else if (currentTab == tabExpert) {
            pager = (ViewPager) this.findViewCached(R.id.view_pager);
            Intrinsics.checkExpressionValueIsNotNull(pager, "view_pager");
            pager.setCurrentItem(2);
            BottomNavigationView navigationView = (BottomNavigationView) this.findViewCached(R.id.bottomNavigationView);
            Intrinsics.checkExpressionValueIsNotNull(navigationView, "bottomNavigationView");
            navigationView.setSelectedItemId(R.id.navigation_expert);
        } else {
            pager = (ViewPager) this.findViewCached(R.id.view_pager);
            Intrinsics.checkExpressionValueIsNotNull(pager, "view_pager");
            // For example, an unknown value such as 7 reaches this branch and gets position 0 with
            // the give-name item.
            pager.setCurrentItem(currentTab == tabUserInfo ? 4 : currentTab == tabDuplicate ? 3 : 0);
            BottomNavigationView navigationView = (BottomNavigationView) this.findViewCached(R.id.bottomNavigationView);
            Intrinsics.checkExpressionValueIsNotNull(navigationView, "bottomNavigationView");
            navigationView.setSelectedItemId(currentTab == tabUserInfo ? R.id.navigation_user_info
                    : currentTab == tabDuplicate ? R.id.navigation_duplicate : R.id.navigation_give_name);
        }

    }

    /**
     * Looks each id up once and caches it. A null result is stored, but because get also returns
     * null for it, that id is searched again on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Static accessors through which the anonymous listeners and runnables read tab constants and
     * fragments via an explicit activity reference.
     */
    public static final int getTabDuplicate(MainActivity activity) {
        return activity.tabDuplicate;
    }

    public static final int getTabExpert(MainActivity activity) {
        return activity.tabExpert;
    }

    public static final int getTabGiveName(MainActivity activity) {
        return activity.tabGiveName;
    }

    public static final GiveNameFragment getGiveNameFragment(MainActivity activity) {
        return activity.giveNameFragment;
    }

    public static final int getTabResolve(MainActivity activity) {
        return activity.tabResolve;
    }

    public static final ResolveNameFragment getResolveNameFragment(MainActivity activity) {
        return activity.resolveNameFragment;
    }

    public static final int getTabUserInfo(MainActivity activity) {
        return activity.tabUserInfo;
    }


}
