/*
 * Shows a tabbed list of generated names. The launching intent supplies a type code, a name list,
 * the request and an order, and these are packed into one argument bundle that every page fragment
 * shares. onCreate reads the extras, fills the bundle and builds the pager adapter, then calls
 * initFragments and after it initViews, because both read dataType and the adapter. The ViewPager
 * pages and the horizontal title bar stay in step through currentPage: tapping a title moves the
 * pager, and swiping re-highlights the title.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapter.FragmentListPagerAdapter
import app.adapter.NavigationAdapter
import app.session.AppState
import app.ui.BaseActivity
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.R.id
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.GiveNameRequest
import com.zenrario.qiming.beans.NameListInfo
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.fragment.ExpertDetailFragment
import com.zenrario.qiming.fragment.GiveNameListFragment
import com.zenrario.qiming.fragment.HighScoreNameFragment
import com.zenrario.qiming.fragment.PoetryNameFragment
import java.io.Serializable

class NameListActivity : BaseActivity() {
    private var poetryNameFragment: PoetryNameFragment? = null
    private var highScoreNameFragment: HighScoreNameFragment? = null
    private var expertDetailFragment: ExpertDetailFragment? = null
    private lateinit var fragmentAdapter: FragmentListPagerAdapter
    /**
     * One Bundle is set as arguments on all four fragments, so each page reads the same
     * listDetail, sourceData, orderDetail and dataType entries written in onCreate.
     */
    private val fragmentArgs = Bundle()

    /**
     * 0 selects the multi-tab layout; any other value is matched against CommodityType codes and
     * gives a single page.
     */
    private var dataType = 0

    private lateinit var listData: List<NameListInfo>

    private lateinit var giveNameRequest: GiveNameRequest

    private lateinit var orderDetail: OrderDetail

    lateinit var navigationItemAdapter: NavigationAdapter

    lateinit var titleList: List<String>

    private var currentPage = 0

    private var giveNameListFragment: GiveNameListFragment? = null

    /**
     * Each fragment is created only when its field is still null, so a repeated call reuses the
     * existing instances instead of making new ones.
     */
    private fun initFragments() {
        if (giveNameListFragment == null) {
            giveNameListFragment = GiveNameListFragment()
                .apply { arguments = fragmentArgs }
        }
        if (poetryNameFragment == null) {
            poetryNameFragment = PoetryNameFragment().apply { arguments = fragmentArgs }
        }
        if (highScoreNameFragment == null) {
            highScoreNameFragment = HighScoreNameFragment().apply { arguments = fragmentArgs }
        }
        if (expertDetailFragment == null) {
            expertDetailFragment = ExpertDetailFragment().apply { arguments = fragmentArgs }
        }
        // A nonzero dataType gives one page; otherwise a config isEnable of 0 drops the high-score
        // page (three pages), else four. This order must match titleList in initViews, since title
        // index i selects page i; with isEnable 0, index 2 is the expert page and its title
        // "专家起名".
        val fragmentList: ArrayList<Fragment> = when {
            dataType != 0 -> arrayListOf(giveNameListFragment!!)
            AppState.getConfigData().isEnable == 0 -> arrayListOf(
                giveNameListFragment!!,
                poetryNameFragment!!,
                expertDetailFragment!!,
            )
            else -> arrayListOf(
                giveNameListFragment!!,
                poetryNameFragment!!,
                highScoreNameFragment!!,
                expertDetailFragment!!,
            )
        }
        fragmentAdapter.setFragments(fragmentList)
        findViewById<ViewPager>(id.view_pager).setAdapter(fragmentAdapter)
        findViewById<ViewPager>(id.view_pager).setCurrentItem(currentPage)
        // A limit of 4 keeps up to four pages on each side alive, which covers every page of the
        // largest list, so switching tabs keeps pages loaded.
        findViewById<ViewPager>(id.view_pager).setOffscreenPageLimit(4)
    }

    private fun initViews() {
        findViewById<ImageView>(id.back_btn).setOnClickListener { finish() }
        findViewById<ImageView>(id.collect_btn).setOnClickListener {
            startActivity(
                Intent(
                    baseContext,
                    CollectionNameListActivity::class.java
                )
            )
        }
        when {
            // Repeats the isEnable check from initFragments so the three or four titles line up
            // with the three or four pages.
            dataType == 0 -> {
                titleList = if (AppState.getConfigData().isEnable == 0) {
                    arrayListOf("名字列表", "诗词起名", "专家起名")
                } else arrayListOf(
                    "名字列表", "诗词起名", "高分吉名",
                    "专家起名"
                )
            }
            // Each of these purchase types shows one title over the single list page.
            dataType == CommodityType.UNLOCK_GOOD_NAME.value ||
                    dataType == CommodityType.POETRY_GIVE_NAME.value ||
                    dataType == CommodityType.UNLOCK_HIGH_SCORE_NAME.value ||
                    dataType == CommodityType.SINGLE_NAME.value ||
                    dataType == CommodityType.UNLOCK_POETY_NAME.value -> {
                titleList = arrayListOf("高分大吉名")
            }
            dataType == CommodityType.EXPERT_GIVE_NAME.value -> {
                // 专家起名
                titleList = arrayListOf("专家起名")
            }
            else -> {
                // An unmatched nonzero type gets no titles, yet initFragments still adds one page,
                // so the bar is empty while that page shows.
                titleList = ArrayList<String>()
            }
        }
        // Tapping a title stores it as currentPage and moves the pager to it.
        navigationItemAdapter = object : NavigationAdapter() {
            override fun onItemSelected(index: Int) {
                currentPage = index
                findViewById<ViewPager>(id.view_pager).setCurrentItem(index)
            }
        }
        navigationItemAdapter.setTitles(titleList, 0, 13F, this)
        findViewById<RecyclerView>(id.navigation_bar).setLayoutManager(
            LinearLayoutManager(this.baseContext, LinearLayoutManager.HORIZONTAL, false)
        )
        findViewById<RecyclerView>(id.navigation_bar).adapter = navigationItemAdapter
        findViewById<ViewPager>(id.view_pager).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Rebuilds the titles with the new position as the selected one so the highlight
                // follows swipes.
                navigationItemAdapter.setTitles(titleList, position, 13F, this@NameListActivity)
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_list)
        dataType = intent.getIntExtra("dataType", 0)
        // A missing extra yields null, and these non-null casts then throw, so every caller must
        // supply all three extras.
        listData = intent.getSerializableExtra("listDetail") as List<NameListInfo>
        giveNameRequest = intent.getSerializableExtra("sourceData") as GiveNameRequest
        orderDetail = intent.getSerializableExtra("orderDetail") as OrderDetail
        fragmentArgs.putSerializable("listDetail", listData as Serializable)
        fragmentArgs.putSerializable("sourceData", giveNameRequest)
        fragmentArgs.putSerializable("orderDetail", orderDetail)
        fragmentArgs.putInt("dataType", dataType)
        // Must be created before initFragments, which calls setFragments on it.
        fragmentAdapter = FragmentListPagerAdapter(supportFragmentManager)
        initFragments()
        initViews()
    }
}
