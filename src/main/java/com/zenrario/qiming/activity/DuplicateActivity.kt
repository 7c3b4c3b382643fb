/*
 * Shows statistics on people who share a name: a province map with top-four bars, a male/female
 * ring, and line charts by age, constellation and zodiac. All of it is read from a NameNumBean
 * passed in the launch intent. onCreate registers with EventBus and calls initViews. initViews
 * sets the lock state, wires the buttons, then calls loadIntentData, which fills the fields and
 * runs each chart setup in turn. While isLocked is true the unlock overlay stays up and scrolling
 * is blocked; the unlock button turns the stored name fields into an OrderDetail for
 * OrderCommitActivity.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.config.ring.RingItem
import app.event.DuplicateNameEvent
import app.session.AppState
import app.ui.BaseActivity
import com.zenrario.qiming.R
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.NameNumBean
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.weight.NameBrokenLineView
import com.zenrario.qiming.weight.ProportionProgressView
import com.zenrario.qiming.weight.map.ChinaMapView
import com.zenrario.qiming.weight.ring.RingStatisticsView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DuplicateActivity : BaseActivity() {

    /**
     * Filled by loadIntentData from the "data" extra; every chart method dereferences it with !!,
     * so they only work after it has been set.
     */
    var nameNumBean: NameNumBean? = null
    /**
     * Kept as a field; setupSexChart appends its two items here and hands the whole list to the
     * ring view.
     */
    val ringItems: MutableList<RingItem> = mutableListOf()
    var firstName: String = ""
    var otherName: String = ""
    var birthday: String = ""
    var sex: Int = 0
    /**
     * Starts locked; cleared by initViews for members or order launches, or later by
     * onDuplicateNameUnlocked, and read by the scroll view's touch listener on every touch.
     */
    var isLocked: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.seltevia.qimingjieming.R.layout.activity_duplicate)

        // Registered here and unregistered in onDestroy, so the unlock event only reaches an
        // activity that has not been destroyed.
        EventBus.getDefault().register(this)

        initViews()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    fun initViews() {
        val isOrder = intent.getBooleanExtra("isOrder", false)
        // Any member grade above 0, or a launch with isOrder true, opens the content at once;
        // otherwise it stays locked until a DuplicateNameEvent arrives.
        if (AppState.getUserInfo().memberGrade > 0 || isOrder) {
            isLocked = false
            findViewById<LinearLayout>(R.id.unlock_layout).visibility = View.GONE
        }
        // consume touches on the scroll view while the content is locked
        findViewById<NestedScrollView>(R.id.idScrollView).setOnTouchListener { _, _ ->
            return@setOnTouchListener isLocked
        }

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.unlock_more_btn).setOnClickListener {
            // nameNumBean is only null until loadIntentData has run, so a click before the data is
            // loaded does nothing.
            if (nameNumBean == null) return@setOnClickListener

            val orderDetail = OrderDetail()
            orderDetail.firstName = firstName
            orderDetail.secondName = otherName
            orderDetail.birthday = birthday
            orderDetail.sex = sex
            orderDetail.selectOrderPlan = null
            orderDetail.remark = ""
            // The commodity type marks the order as a duplicate-name purchase; the name, birthday
            // and sex come from the intent extras stored in loadIntentData.
            orderDetail.type = CommodityType.DUPLICATE_NAME
            orderDetail.expertName = ""
            orderDetail.expertTitle = ""
            orderDetail.orderDetails = "{}"

            val intent = Intent(this, OrderCommitActivity::class.java)
            intent.putExtra("orderDetail", orderDetail)
            startActivity(intent)
        }

        // Runs after the listeners are attached, so the click guard above sees the loaded bean.
        loadIntentData()
    }

    fun loadIntentData() {
        // The data, firstName, otherName and birthday extras are required: if one is missing, the
        // cast fails and throws here, before any chart is drawn.
        nameNumBean = intent.getSerializableExtra("data") as NameNumBean
        firstName = intent.getStringExtra("firstName") as String
        otherName = intent.getStringExtra("otherName") as String
        birthday = intent.getStringExtra("birthday") as String
        // The gender picked in the form; an order lookup sends none and leaves 0.
        sex = intent.getIntExtra("sex", 0)

        // Each chart reads its own list from nameNumBean and fills its own views, so none depends
        // on another's result.
        setupProvinceChart()
        setupSexChart()
        setupAgeChart()
        setupConstellationChart()
        setupZodiacChart()
    }

    fun setupProvinceChart() {
        Log.e("DuplicateActivity", nameNumBean!!.userName)
        val duplicatProvinceList = nameNumBean!!.duplicatProvinceList
        findViewById<TextView>(R.id.idName).text = "【${nameNumBean!!.userName}】的省份分布"

        // Sorts the bean's list in place with the largest num first, so indices 0 to 3 below are
        // the four biggest provinces.
        if (duplicatProvinceList.size > 1) {
            duplicatProvinceList.sortWith(ProvinceComparator())
        }

        // The total runs over every province, not just the top four, so each bar shows its num
        // against the full count.
        var count = 0
        for (i in 1..duplicatProvinceList.size) {
            count += duplicatProvinceList[i - 1].num
        }

        // The fixed indices need at least four provinces; with fewer, this throws
        // IndexOutOfBoundsException.
        val provinceList: MutableList<String> = mutableListOf()
        provinceList.add(duplicatProvinceList[0].province)
        provinceList.add(duplicatProvinceList[1].province)
        provinceList.add(duplicatProvinceList[2].province)
        provinceList.add(duplicatProvinceList[3].province)
        findViewById<ChinaMapView>(R.id.idChinaMap).setChoiceProvice(provinceList)

        findViewById<ProportionProgressView>(R.id.oneBar).bindData(
                duplicatProvinceList[0].province,
                duplicatProvinceList[0].percent,
                count,
                duplicatProvinceList[0].num)
        findViewById<ProportionProgressView>(R.id.twoBar).bindData(
                duplicatProvinceList[1].province,
                duplicatProvinceList[1].percent,
                count,
                duplicatProvinceList[1].num)
        findViewById<ProportionProgressView>(R.id.threeBar).bindData(
                duplicatProvinceList[2].province,
                duplicatProvinceList[2].percent,
                count,
                duplicatProvinceList[2].num)
        findViewById<ProportionProgressView>(R.id.fourBar).bindData(
                duplicatProvinceList[3].province,
                duplicatProvinceList[3].percent,
                count,
                duplicatProvinceList[3].num)
    }

    fun setupSexChart() {
        val duplicatSexList = nameNumBean!!.duplicatSexList

        findViewById<TextView>(R.id.idSex).text = "【${nameNumBean!!.userName}】的性别占比"

        // the last character of the percent text is dropped before parsing
        val item1 = RingItem()
        item1.name = "男"
        item1.color = "#6FA7E2"
        // For a percent text such as "52.3%", the substring is "52.3", which gives 0.523 as the
        // ring fraction.
        item1.percent = duplicatSexList[0].percent.substring(0, duplicatSexList[0].percent.length - 1).toFloat() / 100

        val item2 = RingItem()
        item2.name = "女"
        item2.color = "#FF7D7D"
        item2.percent = duplicatSexList[1].percent.substring(0, duplicatSexList[1].percent.length - 1).toFloat() / 100

        // Appended to the field rather than a fresh list, so the ring receives whatever ringItems
        // already holds plus these two.
        ringItems.add(item1)
        ringItems.add(item2)
        findViewById<RingStatisticsView>(R.id.idSexProportionProgress).setData(ringItems)
        findViewById<TextView>(R.id.idBoyNum).text = "男：" + duplicatSexList[0].num
        findViewById<TextView>(R.id.idGrilNum).text = "女：" + duplicatSexList[1].num
        findViewById<TextView>(R.id.idBoyP).text = "男性占比：" + duplicatSexList[0].percent
        findViewById<TextView>(R.id.idGrilP).text = "女性占比：" + duplicatSexList[1].percent
    }

    fun setupAgeChart() {
        val duplicatAgeList = nameNumBean!!.duplicatAgeList

        val mLinePointList: MutableList<NameBrokenLineView.BrokenLinePoint> = mutableListOf()
        var maxY = 0
        findViewById<TextView>(R.id.idAge).text = "【${nameNumBean!!.userName}】的年龄分布"
        // Builds one point per age bucket, labelled with the age plus "后", and keeps a running
        // maximum of num in maxY.
        for (i in 1..duplicatAgeList.size) {
            mLinePointList.add(NameBrokenLineView.BrokenLinePoint(duplicatAgeList[i - 1].age + "后", duplicatAgeList[i - 1].num))
            Math.max(maxY, duplicatAgeList[i - 1].num).also { maxY = it }
        }

        // Axis labels go from top to bottom using integer division; for example, maxY 10 gives
        // "10", "7", "5", "2", "0".
        findViewById<NameBrokenLineView>(R.id.lineview).setYItemText(
                arrayOf(
                        (maxY * 4 / 4).toString(), (maxY * 3 / 4).toString(), (maxY * 2 / 4).toString(), (maxY / 4).toString(), 0.toString()
                )
        )

        // maxY is passed as the axis top, so the highest point lines up with the top label.
        findViewById<NameBrokenLineView>(R.id.lineview).setData(mLinePointList, maxY)
    }

    fun setupConstellationChart() {
        val duplicatConstellationList = nameNumBean!!.duplicatConstellationList

        val mLinePointList: MutableList<NameBrokenLineView.BrokenLinePoint> = mutableListOf()
        var maxY = 0
        findViewById<TextView>(R.id.idConstellationTxt).text = "【${nameNumBean!!.userName}】的星座分布"
        // Same pattern as the age chart: one point per constellation, labelled with its name, with
        // maxY tracking the largest num.
        for (i in 1..duplicatConstellationList.size) {
            mLinePointList.add(NameBrokenLineView.BrokenLinePoint(duplicatConstellationList[i - 1].constellation, duplicatConstellationList[i - 1].num))
            Math.max(maxY, duplicatConstellationList[i - 1].num).also { maxY = it }
        }

        findViewById<NameBrokenLineView>(R.id.idConstellation).setYItemText(
                arrayOf(
                        (maxY * 4 / 4).toString(), (maxY * 3 / 4).toString(), (maxY * 2 / 4).toString(), (maxY / 4).toString(), 0.toString()
                )
        )

        // Only the constellation chart sets this flag, and it does so before supplying its data.
        findViewById<NameBrokenLineView>(R.id.idConstellation).setIsLong(true)
        findViewById<NameBrokenLineView>(R.id.idConstellation).setData(mLinePointList, maxY)
    }

    fun setupZodiacChart() {
        val duplicatShengXiaoList = nameNumBean!!.duplicatShengXiaoList

        val mLinePointList: MutableList<NameBrokenLineView.BrokenLinePoint> = mutableListOf()
        var maxY = 0
        findViewById<TextView>(R.id.idZodiacTxt).text = "【${nameNumBean!!.userName}】的生肖分布"
        // One point per zodiac entry, labelled with its name, with maxY tracking the largest num
        // for the axis.
        for (i in 1..duplicatShengXiaoList.size) {
            mLinePointList.add(NameBrokenLineView.BrokenLinePoint(duplicatShengXiaoList[i - 1].name, duplicatShengXiaoList[i - 1].num))
            Math.max(maxY, duplicatShengXiaoList[i - 1].num).also { maxY = it }
        }

        findViewById<NameBrokenLineView>(R.id.idZodiac).setYItemText(
                arrayOf(
                        (maxY * 4 / 4).toString(), (maxY * 3 / 4).toString(), (maxY * 2 / 4).toString(), (maxY / 4).toString(), 0.toString()
                )
        )

        findViewById<NameBrokenLineView>(R.id.idZodiac).setData(mLinePointList, maxY)
    }

    /**
     * Delivered on the main thread, so the overlay can be hidden and scrolling released directly
     * from this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDuplicateNameUnlocked(event: DuplicateNameEvent) {
        findViewById<LinearLayout>(R.id.unlock_layout).visibility = View.GONE
        isLocked = false
    }

    /**
     * Sorts provinces by num in descending order, so the largest count comes first.
     */
    internal class ProvinceComparator : Comparator<NameNumBean.DuplicatProvinceListDTO> {
        override fun compare(a: NameNumBean.DuplicatProvinceListDTO, b: NameNumBean.DuplicatProvinceListDTO): Int {
            // Arguments are swapped to give descending order; for example, a.num 3 and b.num 5
            // give a positive result, so a sorts after b.
            return b.num.compareTo(a.num)
        }
    }
}
