/*
 * Loads a user's naming and name-resolving history from NamingApi and shows it as two pager pages
 * under a horizontal title bar. onCreate reads the starting page from the intent, then initViews
 * creates the two shared record lists, the fragments and the bar, and starts reloadAll. Each list
 * is filled by its own chain of callbacks that request page 1, append the parsed records and
 * request the next page until totalPage is reached; the end of each chain rebuilds the pager with
 * fresh fragments over the same lists. listType carries the selected page across those rebuilds
 * and is updated whenever the user changes page.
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
import com.zenrario.qiming.beans.NameRecordHistory;
import com.zenrario.qiming.fragment.NameRecordListContentFragment;

import app.ui.BaseActivity;
import app.adapter.FragmentListPagerAdapter;
import app.adapter.NavigationAdapter;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A two-page list screen. Page 0 holds "give name" records (type 0, from getNameRecords) and page
 * 1 holds "resolve name" records (type 1, from getNameParseRecords). Each list is filled by fetching
 * every server page in turn; then the pager is built.
 */
public final class NameRecordListActivity extends BaseActivity {
    /**
     * Created once in initViews; setupViewPager replaces its fragment list and reattaches it to
     * the pager on every rebuild.
     */
    public FragmentListPagerAdapter fragmentAdapter;
    /**
     * Page-0 fragment, first built in initViews and replaced by a new instance each time
     * setupViewPager runs, always over giveNameListData.
     */
    public NameRecordListContentFragment giveNameRecordHistoryFragment;
    /**
     * Accumulates type 0 records across all server pages; the same list object is handed to every
     * page-0 fragment, and reloadAll clears it before refetching.
     */
    public List<NameRecordHistory> giveNameListData;
    /**
     * Index of the page to show: starts from the intent's "type" extra (default 0) and follows the
     * user's page changes, so it needs to be 0 or 1 to match the two pages.
     */
    public int listType;
    /**
     * Title bar adapter; its taps move the pager, and the pager's page changes re-select the
     * matching title.
     */
    public NavigationAdapter navigationItemAdapter;
    public NameRecordListContentFragment resolveNameRecordHistoryFragment;
    /**
     * Same role as giveNameListData for type 1 records, filled by fetchResolveNamePage.
     */
    public List<NameRecordHistory> resolveNameListData;
    public HashMap viewCache;

    /**
     * Starts the page-0 fetch chain at server page 1; the chain itself decides when to stop.
     */
    public final void loadGiveNameList() {
        fetchGiveNamePage(1);
    }

    /**
     * Requests one page of naming records and, in the callback, parses it, appends it to
     * giveNameListData, then either requests page + 1 or, on the last page, rebuilds the pager.
     * The page number is final so the callback can read it.
     */
    public final void fetchGiveNamePage(final int page) {
        NamingApi.Companion.getInstance().getNameRecords(page, new ApiCallback(){

            @Override
            public void onResult(ApiResult apiResult) {
                try {
                    Intrinsics.checkParameterIsNotNull(apiResult, "resultData");
                    ArrayList list = new ArrayList();
                    // With no data the chain ends here: no later page is requested and
                    // setupViewPager is not called for this list.
                    Object data = apiResult.getData();
                    if (data != null) {
                        // The payload is expected to be a JSONObject holding "list" and
                        // "totalPage"; any other type fails the cast and the exception escapes the
                        // callback.
                        JSONObject jSONObject = (JSONObject) data;
                        JSONArray optJSONArray = jSONObject.optJSONArray("list");
                        // optJSONArray gives null when "list" is absent or not an array; this
                        // check then fails the whole callback instead of treating the page as
                        // empty.
                        Intrinsics.checkExpressionValueIsNotNull(optJSONArray, "dataJsonObject.optJSONArray(\"list\")");
                        int length = optJSONArray.length();
                        // optInt yields 0 when totalPage is missing, which makes page < totalPage
                        // false and ends the chain after this page.
                        int totalPage = jSONObject.optInt("totalPage");
                        int i = 0;
                        while (i < length) {
                            NameRecordHistory nameRecordHistory = new NameRecordHistory();
                            // Type 0 marks a naming record, matching the fragment built with type
                            // 0 for page 0.
                            nameRecordHistory.type = 0;
                            // Missing numeric fields read as 0 through optInt and optLong, so each
                            // record gets every field even from a sparse object; an element that
                            // is not an object makes getJSONObject throw.
                            Integer valueOf = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("id")) : null;
                            if (valueOf != null) {
                                nameRecordHistory.id = valueOf;
                                // optString gives a non-null default for a missing key, so the
                                // record's name field is always set.
                                String optString = optJSONArray != null ? optJSONArray.getJSONObject(i).optString("firstName") : null;
                                if (optString != null) {
                                    nameRecordHistory.firstName = optString;
                                    // The server's birthday field is stored in the record's time
                                    // field.
                                    String optString2 = optJSONArray != null ? optJSONArray.getJSONObject(i).optString("birthday") : null;
                                    if (optString2 != null) {
                                        nameRecordHistory.time = optString2;
                                        Integer valueOf2 = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("sex")) : null;
                                        if (valueOf2 != null) {
                                            nameRecordHistory.sex = valueOf2;
                                            Integer valueOf3 = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("isSingle")) : null;
                                            if (valueOf3 != null) {
                                                nameRecordHistory.isSingle = valueOf3;
                                                Integer valueOf4 = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("userId")) : null;
                                                if (valueOf4 != null) {
                                                    nameRecordHistory.userId = valueOf4;
                                                    Long valueOf5 = optJSONArray != null ? Long.valueOf(optJSONArray.getJSONObject(i).optLong("createTime")) : null;
                                                    if (valueOf5 != null) {
                                                        nameRecordHistory.createTime = valueOf5;
                                                        Long valueOf6 = optJSONArray != null ? Long.valueOf(optJSONArray.getJSONObject(i).optLong("updateTime")) : null;
                                                        if (valueOf6 != null) {
                                                            nameRecordHistory.updateTime = valueOf6;
                                                            // Only fully built records are added, and i advances
                                                            // only here, so the loop visits each array element
                                                            // once.
                                                            list.add(nameRecordHistory);
                                                            i++;
                                                        } else {
                                                            Intrinsics.throwNpe();
                                                            throw null;
                                                        }
                                                    } else {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                        // Records go in with one addAll after the loop, so a page that fails
                        // partway adds none of its records.
                        NameRecordListActivity.this.getGiveNameListData().addAll(list);
                        // Keep fetching until the last page, then build the pager.
                        if (page < totalPage) {
                            // Example: with totalPage 3 the chain requests pages 1, 2 and 3, and
                            // only the reply for page 3 reaches setupViewPager.
                            NameRecordListActivity.this.fetchGiveNamePage(page + 1);
                        } else {
                            // The resolve chain also ends in setupViewPager, so one reloadAll
                            // normally rebuilds the pager twice, once per finished list; whichever
                            // finishes second leaves the final fragments.
                            NameRecordListActivity.this.setupViewPager();
                        }
                    }
                } catch (Throwable th) {
                    // Any failure during parsing, including the checked JSONException from
                    // getJSONObject, is thrown out of onResult unchanged; the chain stops and the
                    // pager is not rebuilt for this list.
                    throw rethrow(th);
                }
            }

            // Rethrows checked exceptions without declaring them.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is unchecked, so the original object is thrown as is; the return
                // type only lets callers write throw rethrow(th).
                throw (T) thrown;
            }
        });
    }

    /**
     * Clears both lists and restarts both fetch chains from page 1; clearing first keeps a reload
     * from appending duplicates to the records already shown. Both lists must already exist,
     * otherwise an uninitialized-property exception is thrown; initViews creates them before
     * calling this.
     */
    public final void reloadAll() {
        List<NameRecordHistory> list = this.giveNameListData;
        if (list != null) {
            list.clear();
            List<NameRecordHistory> list2 = this.resolveNameListData;
            if (list2 != null) {
                list2.clear();
                loadGiveNameList();
                loadResolveNameList();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("resolveNameListData");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("giveNameListData");
        throw null;
    }

    public final void loadResolveNameList() {
        fetchResolveNamePage(1);
    }

    /**
     * Same page-chaining as fetchGiveNamePage, but for resolve records: it calls
     * getNameParseRecords, tags records with type 1, also reads secondName, and appends to
     * resolveNameListData.
     */
    public final void fetchResolveNamePage(final int page) {
        NamingApi.Companion.getInstance().getNameParseRecords(page, new ApiCallback(){

            @Override
            public void onResult(ApiResult apiResult) {
                try {
                    Intrinsics.checkParameterIsNotNull(apiResult, "resultData");
                    ArrayList list = new ArrayList();
                    Object data = apiResult.getData();
                    if (data != null) {
                        JSONObject jSONObject = (JSONObject) data;
                        JSONArray optJSONArray = jSONObject.optJSONArray("list");
                        Intrinsics.checkExpressionValueIsNotNull(optJSONArray, "dataJsonObject.optJSONArray(\"list\")");
                        int length = optJSONArray.length();
                        int totalPage = jSONObject.optInt("totalPage");
                        int i = 0;
                        while (i < length) {
                            NameRecordHistory nameRecordHistory = new NameRecordHistory();
                            // Type 1 marks a resolve record, matching page 1's fragment.
                            nameRecordHistory.type = 1;
                            Integer valueOf = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("id")) : null;
                            if (valueOf != null) {
                                nameRecordHistory.id = valueOf;
                                String optString = optJSONArray != null ? optJSONArray.getJSONObject(i).optString("firstName") : null;
                                if (optString != null) {
                                    nameRecordHistory.firstName = optString;
                                    // Resolve records carry a second name as well, read just like
                                    // firstName.
                                    String optString2 = optJSONArray != null ? optJSONArray.getJSONObject(i).optString("secondName") : null;
                                    if (optString2 != null) {
                                        nameRecordHistory.secondName = optString2;
                                        String optString3 = optJSONArray != null ? optJSONArray.getJSONObject(i).optString("birthday") : null;
                                        if (optString3 != null) {
                                            nameRecordHistory.time = optString3;
                                            Integer valueOf2 = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("sex")) : null;
                                            if (valueOf2 != null) {
                                                nameRecordHistory.sex = valueOf2;
                                                Integer valueOf3 = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("isSingle")) : null;
                                                if (valueOf3 != null) {
                                                    nameRecordHistory.isSingle = valueOf3;
                                                    Integer valueOf4 = optJSONArray != null ? Integer.valueOf(optJSONArray.getJSONObject(i).optInt("userId")) : null;
                                                    if (valueOf4 != null) {
                                                        nameRecordHistory.userId = valueOf4;
                                                        Long valueOf5 = optJSONArray != null ? Long.valueOf(optJSONArray.getJSONObject(i).optLong("createTime")) : null;
                                                        if (valueOf5 != null) {
                                                            nameRecordHistory.createTime = valueOf5;
                                                            Long valueOf6 = optJSONArray != null ? Long.valueOf(optJSONArray.getJSONObject(i).optLong("updateTime")) : null;
                                                            if (valueOf6 != null) {
                                                                nameRecordHistory.updateTime = valueOf6;
                                                                list.add(nameRecordHistory);
                                                                i++;
                                                            } else {
                                                                Intrinsics.throwNpe();
                                                                throw null;
                                                            }
                                                        } else {
                                                            Intrinsics.throwNpe();
                                                            throw null;
                                                        }
                                                    } else {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                        // Appends to the page-1 list only after the whole page has parsed.
                        NameRecordListActivity.this.getResolveNameListData().addAll(list);
                        // Keep fetching until the last page, then build the pager.
                        if (page < totalPage) {
                            // Requests the next page; with totalPage 0 or 1 the first reply
                            // already ends the chain.
                            NameRecordListActivity.this.fetchResolveNamePage(page + 1);
                        } else {
                            // Rebuilds both pages, not only page 1, so page 0 shows whatever
                            // giveNameListData holds at this moment, which may still be partly
                            // filled.
                            NameRecordListActivity.this.setupViewPager();
                        }
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }

            // Rethrows checked exceptions without declaring them.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Sets up the back button, pager adapter, lists, initial fragments and title bar, and starts
     * loading.
     */
    public final void initViews() {
        ((ImageView) findCachedViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NameRecordListActivity.this.finish();
            }
        });
        // The pager adapter works on the activity's own fragment manager.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        this.fragmentAdapter = new FragmentListPagerAdapter(supportFragmentManager);
        // Both lists must exist before the fragments below and reloadAll, all of which use them.
        this.giveNameListData = new ArrayList();
        this.resolveNameListData = new ArrayList();
        List<NameRecordHistory> list = this.giveNameListData;
        if (list != null) {
            // These first fragments are not given to the adapter here; setupViewPager builds its
            // own when a fetch chain finishes.
            this.giveNameRecordHistoryFragment = new NameRecordListContentFragment(list, 0);
            List<NameRecordHistory> list2 = this.resolveNameListData;
            if (list2 != null) {
                this.resolveNameRecordHistoryFragment = new NameRecordListContentFragment(list2, 1);
                // Loading starts before the title bar and page listener are set up below.
                reloadAll();
                // The titles are held in a Ref so the page listener below can pass the same list
                // to setTitles again; their order matches pages 0 and 1.
                final Ref.ObjectRef titles = new Ref.ObjectRef();
                titles.element = kotlin.collections.CollectionsKt.arrayListOf("起名", "解名");
                this.navigationItemAdapter = new NavigationAdapter(){

                    @Override
                    public void onItemSelected(int i) {
                        // A tapped title moves the pager to the same index, which triggers
                        // onPageSelected below when the page actually changes.
                        ViewPager viewPager = (ViewPager) NameRecordListActivity.this.findCachedViewById(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(viewPager, "view_pager");
                        viewPager.setCurrentItem(i);
                    }
                };
                NavigationAdapter navigationAdapter = this.navigationItemAdapter;
                if (navigationAdapter != null) {
                    // The bar starts with listType selected, matching the page setupViewPager will
                    // later open; the 15.0f argument is passed unchanged on every call.
                    navigationAdapter.setTitles((ArrayList) titles.element, this.listType, 15.0f, this);
                    RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.navigation_bar);
                    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "navigation_bar");
                    // Titles are laid out in a single horizontal row.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
                    NavigationAdapter navigationAdapter2 = this.navigationItemAdapter;
                    if (navigationAdapter2 != null) {
                        recyclerView.setAdapter(navigationAdapter2);
                        ((ViewPager) findCachedViewById(R.id.view_pager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }

                            @Override
                            public void onPageScrolled(int i, float f, int i2) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // The title list is passed again each time and only the selected
                                // index changes; listType follows, so a rebuilt pager stays here.
                                NameRecordListActivity.this.listType = i;
                                NameRecordListActivity.this.getNavigationItemAdapter().setTitles((ArrayList) titles.element, i, 15.0f, NameRecordListActivity.this);
                            }
                        });
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("navigationItemAdapter");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("navigationItemAdapter");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("resolveNameListData");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("giveNameListData");
        throw null;
    }

    /**
     * Returns the list or throws an uninitialized-property exception; the fetch callbacks go
     * through this getter, so initViews must have run before any reply arrives.
     */
    public final List<NameRecordHistory> getGiveNameListData() {
        List<NameRecordHistory> list = this.giveNameListData;
        if (list != null) {
            return list;
        }
        Intrinsics.throwUninitializedPropertyAccessException("giveNameListData");
        throw null;
    }

    /**
     * Used by the page listener; non-null once initViews has created the adapter.
     */
    public final NavigationAdapter getNavigationItemAdapter() {
        NavigationAdapter navigationAdapter = this.navigationItemAdapter;
        if (navigationAdapter != null) {
            return navigationAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("navigationItemAdapter");
        throw null;
    }

    public final List<NameRecordHistory> getResolveNameListData() {
        List<NameRecordHistory> list = this.resolveNameListData;
        if (list != null) {
            return list;
        }
        Intrinsics.throwUninitializedPropertyAccessException("resolveNameListData");
        throw null;
    }

    /**
     * Builds two new fragments over the current lists, installs them in the shared adapter and
     * reattaches it to the pager, then returns to page listType. Called at the end of each fetch
     * chain, so it can run several times while the screen is open.
     */
    public final void setupViewPager() {
        List<NameRecordHistory> list = this.giveNameListData;
        if (list != null) {
            this.giveNameRecordHistoryFragment = new NameRecordListContentFragment(list, 0);
            List<NameRecordHistory> list2 = this.resolveNameListData;
            if (list2 != null) {
                this.resolveNameRecordHistoryFragment = new NameRecordListContentFragment(list2, 1);
                FragmentListPagerAdapter fragmentListPagerAdapter = this.fragmentAdapter;
                if (fragmentListPagerAdapter != null) {
                    // The array order fixes page indexes: the give list at 0 and the resolve list
                    // at 1, matching the titles and listType.
                    NameRecordListContentFragment[] nameRecordListContentFragmentArr = new NameRecordListContentFragment[2];
                    NameRecordListContentFragment nameRecordListContentFragment = this.giveNameRecordHistoryFragment;
                    if (nameRecordListContentFragment != null) {
                        nameRecordListContentFragmentArr[0] = nameRecordListContentFragment;
                        NameRecordListContentFragment nameRecordListContentFragment2 = this.resolveNameRecordHistoryFragment;
                        if (nameRecordListContentFragment2 != null) {
                            nameRecordListContentFragmentArr[1] = nameRecordListContentFragment2;
                            fragmentListPagerAdapter.setFragments(java.util.Arrays.asList(nameRecordListContentFragmentArr));
                            ViewPager viewPager = (ViewPager) findCachedViewById(R.id.view_pager);
                            Intrinsics.checkExpressionValueIsNotNull(viewPager, "view_pager");
                            FragmentListPagerAdapter fragmentListPagerAdapter2 = this.fragmentAdapter;
                            if (fragmentListPagerAdapter2 != null) {
                                viewPager.setAdapter(fragmentListPagerAdapter2);
                                // A limit of 2 keeps both pages' fragments alive, since there are
                                // only two.
                                viewPager.setOffscreenPageLimit(2);
                                // A new adapter starts at page 0; the list the bar shows is
                                // selected again.
                                viewPager.setCurrentItem(this.listType);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("fragmentAdapter");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("resolveNameRecordHistoryFragment");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("giveNameRecordHistoryFragment");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fragmentAdapter");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("resolveNameListData");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("giveNameListData");
        throw null;
    }

    // Looks up views by id once and caches them.
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null lookup result is stored but reads back as a miss, so such ids are searched for
        // again on each call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set first because initViews looks up the back button, bar and pager
        // in it.
        setContentView(R.layout.activity_name_record_list);
        // listType is read before initViews, which uses it to select the starting title; a missing
        // extra starts on page 0.
        this.listType = getIntent().getIntExtra("type", 0);
        initViews();
    }
}
