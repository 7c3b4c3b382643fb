/*
 * Shows a name's analysis results as swipeable pages with a matching row of tab titles, picking
 * which pages and titles appear from the "dataType" intent extra and a server config flag.
 * onCreate reads the intent extras into one shared Bundle, creates the pager adapter, then calls
 * initFragments before initViews; that order matters because initViews moves the pager and wires
 * listeners onto the adapter set up first. A collect button toggles the name's favourite state
 * through NamingApi, and a locked name offers an unlock button that opens the order screen. When a
 * ResolveUnlockedEvent arrives, a type-1 screen re-fetches the lock state and relaunches itself if
 * that state changed.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapter.FragmentListPagerAdapter
import app.adapter.NavigationAdapter
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.event.ResolveUnlockedEvent
import app.session.AppState
import app.ui.BaseActivity
import app.util.PulseAnimator
import app.util.ToastUtils
import com.seltevia.qimingjieming.R as AppR
import com.zenrario.qiming.R
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.beans.ResolveNameDetail
import com.zenrario.qiming.beans.ResolveNameRequest
import com.zenrario.qiming.fragment.DataAnalysisFragment
import com.zenrario.qiming.fragment.ExpertDetailFragment
import com.zenrario.qiming.fragment.HighScoreNameFragment
import com.zenrario.qiming.fragment.PoetryNameFragment
import com.zenrario.qiming.fragment.ResolveNameDetailFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class ResolveNameActivity : BaseActivity() {
    /**
     * Must be created in onCreate before initFragments runs, since initFragments hands it the page
     * list.
     */
    private lateinit var fragmentAdapter: FragmentListPagerAdapter
    /**
     * Index of the visible page, kept in step by both the title bar's tap handler and the pager's
     * page listener. For dataType 3 it is taken from the order type and can be -1.
     */
    private var currentPosition = 0
    var nameDetail: ResolveNameDetail? = null
    var nameRequest: ResolveNameRequest? = null
    var orderDetail: OrderDetail? = null
    var isCollected = false
    /**
     * Stays -1 when the extra is missing; only 1, 2 and 3 select pages, and any other value leaves
     * both the page list and the title list empty.
     */
    var dataType: Int = -1
    /**
     * A single Bundle instance set as the arguments of every fragment, holding "data", "request"
     * and "orderDetail", so all pages read the same extras.
     */
    private val fragmentArguments = Bundle()
    lateinit var navigationItemAdapter: NavigationAdapter

    //titleArray "资料分析","名字解析"
    lateinit var  titleList : List<String>
    var logTag: String = "com.zenrario.qiming.Resolve"
    //fragments
    private var dataAnalysisFragment: DataAnalysisFragment? = null
    private var resolveNameDetailFragment: ResolveNameDetailFragment? = null
    private var poetryNameFragment: PoetryNameFragment? = null
    private var highScoreNameFragment: HighScoreNameFragment? = null
    private var expertDetailFragment: ExpertDetailFragment? = null

    /**
     * Builds the page list for the current dataType. The order of pages here must match the order
     * of titles built in initViews index for index, because a tapped title index is used directly
     * as a pager index. For example, dataType 2 with isEnable 1 gives four pages and four titles,
     * with the high-score page at index 2.
     */
    fun initFragments() {
        // 创建各Fragment并设置参数
        if (dataAnalysisFragment == null) {
            dataAnalysisFragment = DataAnalysisFragment()
            dataAnalysisFragment!!.arguments = fragmentArguments
        }
        if (resolveNameDetailFragment == null) {
            resolveNameDetailFragment = ResolveNameDetailFragment()
            resolveNameDetailFragment!!.arguments = fragmentArguments
        }
        if (poetryNameFragment == null){
            poetryNameFragment = PoetryNameFragment()
            poetryNameFragment!!.arguments = fragmentArguments
        }
        if (highScoreNameFragment == null){
            highScoreNameFragment = HighScoreNameFragment()
            highScoreNameFragment!!.arguments = fragmentArguments
        }
        if (expertDetailFragment == null){
            expertDetailFragment = ExpertDetailFragment()
            expertDetailFragment!!.arguments = fragmentArguments
        }

        // 按数据类型选择Fragment并设置给适配器
        var fragments = mutableListOf<Fragment>()
        if (dataType == 1){
            //资料传递过来的是资料分析
            fragments = mutableListOf(dataAnalysisFragment!!, resolveNameDetailFragment!!)
        }else if (dataType == 2){
            // The same isEnable check appears in initViews; both must agree, or titles and pages
            // fall out of step. isEnable 0 drops the high-score page.
            if (AppState.accessor.getConfigData().isEnable == 0){
                //未开启时不展示高分吉名
                fragments = mutableListOf(resolveNameDetailFragment!!,poetryNameFragment!!,expertDetailFragment!!)

            }else{
                fragments = mutableListOf(resolveNameDetailFragment!!,poetryNameFragment!!,highScoreNameFragment!!,expertDetailFragment!!)
            }

        }else if (dataType == 3){
            if (AppState.accessor.getConfigData().isEnable == 0){
                //未开启时展示诗词起名 专家起名
                fragments = mutableListOf(poetryNameFragment!!,expertDetailFragment!!)
            }else{
                //展示诗词起名 高分吉名 专家起名
                fragments = mutableListOf(poetryNameFragment!!,highScoreNameFragment!!,expertDetailFragment!!)
            }

        }
        fragmentAdapter.setFragments(fragments)

        // 设置ViewPager的适配器
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = fragmentAdapter
        findViewById<ViewPager>(R.id.view_pager).currentItem = currentPosition
        // With at most four pages, a limit of 5 keeps every page alive once built, so switching
        // tabs does not recreate fragments.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 5 //预先加载资源
    }

    /**
     * Sets the screen title and tab titles, the collect button, the two-way sync between the title
     * bar and the pager, and the unlock area. It reads dataType, nameDetail and orderDetail, so
     * onCreate must fill those first.
     */
    fun initViews(){
        val backBtn = findViewById<ImageView>(R.id.back_btn);
        backBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v:View?) {
                finish()
            }
        })
        when (dataType){
            1 -> {
                findViewById<TextView>(R.id.title_textview).setText("解名解析")

                titleList = listOf("资料分析", "名字解析")

            }
            2 -> {
               findViewById<TextView>(R.id.title_textview).setText("起名解析")
                if (AppState.accessor.getConfigData().isEnable == 0){
                    titleList = listOf("名字解析","诗词好名","专家起名")
                }else{
                    titleList = listOf("名字解析","诗词好名","高分吉名","专家起名")
                }
            }
            3 ->{
                findViewById<TextView>(R.id.title_textview).setText("起名解析")
                //判断订单类型
                currentPosition  = when (orderDetail?.type) {
                    CommodityType.POETRY_GIVE_NAME -> {
                        //诗词起名
                        0
                    }
                    CommodityType.UNLOCK_GOOD_NAME -> 1
                    CommodityType.UNLOCK_HIGH_SCORE_NAME -> 1
                    else -> -1
                }
                // Needed here because initFragments already set the pager using the earlier value
                // of currentPosition, which was still 0.
                findViewById<ViewPager>(R.id.view_pager).currentItem = currentPosition
                if (AppState.accessor.getConfigData().isEnable == 0){
                    titleList = listOf("诗词起名","专家起名")
                }else{
                    titleList = listOf("诗词起名","高分吉名","专家起名")
                }
            }

            else -> {
                titleList = mutableListOf()
            }
        }
        // Collecting is offered only for an unlocked name (isLock 0). A missing nameInfo or any
        // other lock value hides the button and skips the server query.
        if (nameDetail?.nameParse?.nameInfo == null || nameDetail?.nameParse?.nameInfo!!.isLock != 0){
            val collectBtn = findViewById<TextView>(R.id.collect_btn)
            collectBtn.visibility = View.GONE
        }else{
            loadCollectState()
        }

        //顶部底部切换
        navigationItemAdapter = object : NavigationAdapter(){
            override fun onItemSelected(pos: Int) {
                this@ResolveNameActivity.currentPosition = pos
                findViewById<ViewPager>(R.id.view_pager).currentItem = pos

            }

        }
        // The 13f and this activity are passed through as given; the adapter marks the title at
        // currentPosition as selected.
        navigationItemAdapter.setTitles(titleList,currentPosition,13f,this)
        findViewById<RecyclerView>(R.id.navigation_bar).setLayoutManager(LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL,false));
        findViewById<RecyclerView>(R.id.navigation_bar).setAdapter(navigationItemAdapter)
        findViewById<ViewPager>(R.id.view_pager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //滑动事件
            }

            // A swipe changes the page, so the title bar and currentPosition follow it here. The
            // tap path and this path together keep both views on the same index.
            override fun onPageSelected(position: Int) {
                //同步顶部导航选中项
                // setTitles is called again with the new position so a swipe updates the
                // highlighted title.
                navigationItemAdapter.setTitles(titleList, position,13f, this@ResolveNameActivity)
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                //ViewPager 状态变化
            }

        })

        //查看完整版
        if (dataType == 1 || dataType == 2) {
            val lockStatus = nameDetail?.nameParse?.nameInfo?.isLock
            if (lockStatus == 0){
                val unlockLayout = findViewById<LinearLayout>(R.id.unlock_layout)
                unlockLayout.visibility = View.GONE
            } else if(lockStatus == 1){

                val unlockLayout = findViewById<LinearLayout>(R.id.unlock_layout)
                unlockLayout.visibility = View.VISIBLE
                val unlockMoreBtn = findViewById<LinearLayout>(R.id.unlock_more_btn)
                PulseAnimator.startPulse(unlockMoreBtn)
                findViewById<LinearLayout>(R.id.unlock_more_btn).setOnClickListener ( object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Builds a fresh order for unlocking this analysis and hands it to
                        // OrderCommitActivity. The !! reads throw if nameDetail, or the request's
                        // gender or isSingle, is missing, so this path expects a launch that
                        // supplied both extras.
                        val orderDetail = OrderDetail()
                        val fastNameContent = JSONObject()

                        orderDetail.nameId = nameDetail?.nameId!!
                        orderDetail.firstName = nameRequest?.lastName
                        orderDetail.secondName = nameRequest?.firstName
                        orderDetail.birthday = nameRequest?.time
                        orderDetail.sex = nameRequest?.gender!!
                        orderDetail.isSingle = nameRequest?.isSingle!!
                        orderDetail.selectOrderPlan = null
                        // The order details are sent as an empty JSON object, so the serialized
                        // value is "{}".
                        orderDetail.orderDetails = fastNameContent.toString()
                        orderDetail.remark = ""
                        orderDetail.type = CommodityType.UNLOCK_RESOLVE
                        orderDetail.expertName = ""
                        orderDetail.expertTitle = ""
                        val intent = Intent(this@ResolveNameActivity,OrderCommitActivity::class.java)
                        intent.putExtra("orderDetail",orderDetail)
                        startActivity(intent)
                    }
                })
            }
        } else{
            val unlockLayout = findViewById<LinearLayout>(R.id.unlock_layout)
            unlockLayout.visibility = View.GONE
        }



    }

    /**
     * Asks the server for the collection list and looks for an entry whose nameId matches this
     * name. A match stores its nameCollectId and shows the collected style with a cancel action;
     * no match shows "收藏" with an add action. Both actions call this method again after success,
     * so the button always reflects a fresh server read. If the response has no data, the button
     * is left as it was.
     */
    fun loadCollectState(){
        //名字收藏对应于 nameCollect
        NamingApi.getInstance().getNameCollectList(1,object :ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // Reset before scanning so that a name removed from the list now shows as
                // uncollected.
                isCollected = false
                if (resultData.data != null){
                    val list = resultData.data as JSONArray
                    for (i in 0 until list.length()){
                        // optInt gives 0 when a key is absent, so entries without a nameId can
                        // only match a name whose id is 0.
                        val currentNameId = list.getJSONObject(i).optInt("nameId")
                        val currentNameCollectId = list.getJSONObject(i).optInt("nameCollectId")
                        if (currentNameId == nameDetail!!.nameId) {
                            // Cancelling needs this id rather than the nameId, so it is saved on
                            // nameInfo for the cancel handler below.
                            nameDetail!!.nameParse!!.nameInfo!!.nameCollectId = currentNameCollectId
                            isCollected = true
                            break
                        }
                    }
                    if (isCollected){
                        findViewById<TextView>(R.id.collect_btn).background = this@ResolveNameActivity.getDrawable(AppR.drawable.bg_name_list_collected)
                        findViewById<TextView>(R.id.collect_btn).setText("")
                        findViewById<TextView>(R.id.collect_btn).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                NamingApi.getInstance().cancelCollect(nameDetail!!.nameParse!!.nameInfo!!.nameCollectId,object : ApiCallback() {
                                    override fun onResult(resultData: ApiResult) {
                                        // A non-zero code is treated as failure: the server's
                                        // message is shown and the button keeps its current state.
                                        if (resultData.code != 0){
                                            ToastUtils.showToast(resultData.message)
                                        }else{
                                            ToastUtils.showToast("取消收藏")
                                            loadCollectState()
                                        }
                                    }
                                })
                            }
                        })
                    }else{
                        findViewById<TextView>(R.id.collect_btn).background = this@ResolveNameActivity.getDrawable(AppR.drawable.bg_name_list_uncollect)
                        findViewById<TextView>(R.id.collect_btn).setText("收藏")
                        findViewById<TextView>(R.id.collect_btn).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Adding uses the nameId; the new nameCollectId is learned only
                                // when loadCollectState re-reads the list after success.
                                NamingApi.getInstance().addCollect(nameDetail!!.nameId,object : ApiCallback() {
                                    override fun onResult(resultData: ApiResult) {
                                        if (resultData.code != 0){
                                            ToastUtils.showToast(resultData.message)
                                        }else{
                                            ToastUtils.showToast("收藏成功")
                                            loadCollectState()
                                        }
                                    }
                                })
                            }
                        })
                    }
                }
            }


        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppR.layout.activity_resolve_name)
        // Registered here and unregistered in onDestroy, so ResolveUnlockedEvents reach this screen only
        // while it exists.
        EventBus.getDefault().register(this);
        // Every launch is expected to carry "dataType"; without it, no pages or titles are built.
        dataType = getIntent().getIntExtra("dataType", -1);
        // dataType 3 (the product pages) is started with orderDetail alone, so the name and its
        // request may be absent.
        nameDetail = getIntent().getSerializableExtra("listDetail") as ResolveNameDetail?
        nameRequest = getIntent().getSerializableExtra("sourceData") as ResolveNameRequest?
        orderDetail = getIntent().getSerializableExtra("orderDetail") as OrderDetail
        // 初始化并添加数据到 fragmentArguments 中
        fragmentArguments.putSerializable("data", nameDetail)
        // Null values are stored as null, so fragments must handle a missing request or name
        // detail.
        fragmentArguments.putSerializable("request", nameRequest)
        fragmentArguments.putSerializable("orderDetail", orderDetail)
        //准备好数据源 开始加载界面
        fragmentAdapter = FragmentListPagerAdapter(supportFragmentManager)
        // initFragments attaches the adapter to the pager first, so initViews can then move the
        // pager and install the page listener.
        initFragments()
        initViews()

    }

    /**
     * Only dataType 1 re-checks anything. It re-requests the analysis with the stored request; if
     * the server's isLock differs from the local one, it writes the new value into the local copy
     * and relaunches this screen with the same extras. For example, a screen showing isLock 1 that
     * receives 0 after an unlock reopens with the unlock area hidden and the collect button shown.
     */
    fun reloadNameData(){
        super.onRestart()
        Log.e(logTag,"onRestart")
        if (dataType == 1){
            //资料分析界面加载重新请求
            NamingApi.getInstance().fetchNameAnalysis(
                nameRequest!!.gender!!,
                nameRequest!!.isSingle!!,
                nameRequest!!.time!!,
                nameRequest!!.lastName!!,
                nameRequest!!.firstName!!,
                1,
                object : ApiCallback() {
                    // A failed request closes the screen after showing the server's message.
                    override fun onResult(resultData: ApiResult) {
                        Log.e(logTag,resultData.data.toString())
                        Log.e(logTag,nameDetail?.nameParse?.nameInfo?.isLock.toString())
                        if (resultData.code != 0) {
                            ToastUtils.showToast(resultData.message)
                            finish()
                        } else {
                            val data = resultData.data
                            if (data != null) {
                                val nameDetailJson = data as JSONObject
                                val nameParseJson = nameDetailJson.optJSONObject("nameParse")
                                val nameInfoJson = nameParseJson?.optJSONObject("nameInfo")
                                // Throws if the response lacks nameParse.nameInfo; a present
                                // object without "isLock" reads as 0.
                                val isLock = nameInfoJson!!.optInt("isLock")
                                // Same lock state as already shown, so the screen is left as it
                                // is.
                                if(nameDetail?.nameParse?.nameInfo != null && nameDetail?.nameParse?.nameInfo!!.isLock == isLock){
                                    //不用重新加载
                                    return
                                }
                                // Both parses are updated, so the relaunched screen receives the
                                // new lock state through the "listDetail" extra.
                                nameDetail?.nameParse?.nameInfo?.isLock = nameInfoJson.optInt("isLock")
                                nameDetail?.jiXiongParse?.nameInfo?.isLock = nameInfoJson.optInt("isLock")
                                //下面就是重新加载
                                val intent = Intent(this@ResolveNameActivity, ResolveNameActivity::class.java)
                                intent.putExtra("dataType", dataType)
                                intent.putExtra("listDetail", nameDetail)
                                intent.putExtra("sourceData", nameRequest)
                                intent.putExtra("orderDetail", orderDetail)
                                // The relaunched instance replaces this one, which finish()
                                // closes, so the back stack does not gain a second copy of this
                                // screen.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                finish()

                            }
                        }
                    }

                })
        }
    }


    /**
     * MAIN delivery is needed because the reload may start an activity and show toasts. Every
     * ResolveUnlockedEvent triggers a check, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResolveName(event : ResolveUnlockedEvent) {
        // Screens with a dataType other than 1 receive the event but change nothing.
        reloadNameData()
    }

    override fun onDestroy() {
        // Unregistering here matches the registration in onCreate, so a destroyed screen gets no
        // further events and does not try to relaunch itself.
        EventBus.getDefault().unregister(this);
        super.onDestroy()
    }



}
