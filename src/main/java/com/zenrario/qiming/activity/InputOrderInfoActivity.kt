/*
 * Drives the expert order form from its extras to OrderCommitActivity. onCreate reads the expert
 * id and the passed order, then initViews wires the views and sets the male, double-name defaults.
 * restoreOrderInfo then overwrites those defaults from the order; swapping the two calls would
 * lose the restored values, and selectGender needs the box lists that initViews fills. Two server
 * calls fill the expert's name, title and plan list while the user types. Click handlers keep
 * orderInfo current, and submitOrderInfo reads the name fields, checks the form and copies it into
 * a new OrderDetail.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltevia.qimingjieming.R
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.ExpertOrderInfo
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.beans.OrderPlan

import app.adapter.OrderPlanAdapter
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.ui.BaseActivity
import app.ui.dialog.BirthTimeDialog
import app.util.BirthTimeConverter
import app.util.CommonUtils
import app.util.PulseAnimator
import app.util.ToastUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Order form of expert naming, opened from the expert page with "expertId" and "orderDetail".
 * The user picks one of the expert's plans and enters the surname, an optional given name, the
 * gender, single or double name and the birth time; the surname, gender, name length and birth
 * time of the passed order are filled in beforehand. A complete form becomes an EXPERT_GIVE_NAME
 * order that OrderCommitActivity pays for.
 */
class InputOrderInfoActivity : BaseActivity() {
    private val logTag = "com.zenrario.qiming.InputOrderInfo"
    var expertId = 0
    var expertName = ""
    var expertTitle = ""
    /**
     * Set in onCreate from the "orderDetail" extra, which must be present for the cast to succeed.
     */
    lateinit var orderDetail: OrderDetail
    /**
     * The form as entered. sex 1 is male and 2 female; isSingle 0 is a double name and 1 a single
     * name, as in OrderDetail. -1 marks a box whose text matches neither label.
     */
    val orderInfo = ExpertOrderInfo()
    /**
     * The text shown in the birth time field; submit checks it to know a time was picked, while
     * orderInfo.birthday holds the value the order carries.
     */
    var birthTimeText = ""
    lateinit var orderPlanAdapter: OrderPlanAdapter
    /**
     * Each list acts as a radio group: the select methods uncheck every box in it, then check one.
     */
    private val genderChecks: MutableList<CheckBox> = ArrayList()
    private val nameNumChecks: MutableList<CheckBox> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_order_info)
        // A missing extra gives 0, which both server calls then use as the expert id.
        expertId = intent.getIntExtra("expertId", 0)
        orderDetail = intent.getSerializableExtra("orderDetail") as OrderDetail
        initViews()
        restoreOrderInfo()
        loadExpert()
        loadOrderPlans()
    }

    fun initViews() {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener { finish() }
        orderPlanAdapter = object : OrderPlanAdapter() {
            override fun onItemSelected(position: Int) {
                // Until the adapter reports a selection, selectPlan stays null and submitOrderInfo
                // refuses the form.
                orderInfo.selectPlan = selectedPlan
            }
        }
        findViewById<RecyclerView>(R.id.order_plan_recycleview).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.order_plan_recycleview).adapter = orderPlanAdapter

        genderChecks.add(findViewById(R.id.male_check))
        genderChecks.add(findViewById(R.id.female_check))
        // The click has already toggled the box; selectGender then unchecks both and rechecks it,
        // so clicking the checked box cannot clear the group.
        findViewById<CheckBox>(R.id.male_check).setOnClickListener { selectGender(findViewById(R.id.male_check)) }
        findViewById<CheckBox>(R.id.female_check).setOnClickListener { selectGender(findViewById(R.id.female_check)) }
        nameNumChecks.add(findViewById(R.id.double_name_num))
        nameNumChecks.add(findViewById(R.id.single_name_num))
        findViewById<CheckBox>(R.id.double_name_num).setOnClickListener { selectNameNum(findViewById(R.id.double_name_num)) }
        findViewById<CheckBox>(R.id.single_name_num).setOnClickListener { selectNameNum(findViewById(R.id.single_name_num)) }
        // The form starts as the layout's boxes are checked: male, double name.
        orderInfo.sex = 1
        orderInfo.isSingle = 0

        findViewById<RelativeLayout>(R.id.birth_time_input_layout).setOnClickListener { showBirthTimePicker() }
        findViewById<EditText>(R.id.birth_time_input_text).setOnClickListener { showBirthTimePicker() }

        PulseAnimator.startPulse(findViewById(R.id.commit_btn))
        findViewById<TextView>(R.id.commit_btn).setOnClickListener { submitOrderInfo() }
    }

    /**
     * Fills the form from the passed order. Its birthday is taken only in the
     * "yyyy-MM-dd HH:mm:ss" form that OrderCommitActivity splits.
     */
    fun restoreOrderInfo() {
        // Null parts of the order leave the layout's empty text in place.
        if (orderDetail.firstName != null) {
            findViewById<EditText>(R.id.last_name_input_text).setText(orderDetail.firstName)
        }
        if (orderDetail.secondName != null) {
            findViewById<EditText>(R.id.first_name_input_text).setText(orderDetail.secondName)
        }
        // A sex other than 1 or 2, or an isSingle other than 0 or 1, keeps the defaults from
        // initViews.
        when (orderDetail.sex) {
            1 -> selectGender(findViewById(R.id.male_check))
            2 -> selectGender(findViewById(R.id.female_check))
        }
        when (orderDetail.isSingle) {
            0 -> selectNameNum(findViewById(R.id.double_name_num))
            1 -> selectNameNum(findViewById(R.id.single_name_num))
        }
        val birthday = orderDetail.birthday
        // A value without a space, so without a time part, is skipped; birthTimeText stays empty
        // and submit asks for a birth time.
        if (birthday != null && birthday.contains(" ")) {
            birthTimeText = birthday
            // The restored birthday goes into the order as written, without the solar conversion a
            // picker choice gets.
            orderInfo.birthday = birthday
            findViewById<EditText>(R.id.birth_time_input_text).setText(birthday)
        }
    }

    fun selectGender(checkBox: CheckBox) {
        CommonUtils.uncheckAll(genderChecks)
        checkBox.isChecked = true
        // The code comes from the checked box's label, so the layout text must match these labels
        // exactly; otherwise -1 blocks submission.
        orderInfo.sex = when (CommonUtils.getCheckedText(genderChecks)) {
            "男" -> 1
            "女" -> 2
            else -> -1
        }
    }

    fun selectNameNum(checkBox: CheckBox) {
        CommonUtils.uncheckAll(nameNumChecks)
        checkBox.isChecked = true
        orderInfo.isSingle = when (CommonUtils.getCheckedText(nameNumChecks)) {
            "双名" -> 0
            "单名" -> 1
            else -> -1
        }
    }

    fun showBirthTimePicker() {
        val dialog = BirthTimeDialog(this, BirthTimeDialog.OnCompleteListener { time, year, month, day, hour ->
            Log.i(logTag, "完成输入" + time)
            findViewById<EditText>(R.id.birth_time_input_text).setText(time)
            birthTimeText = time
            // The order carries the solar time, converted from a lunar pick when needed.
            orderInfo.birthday = BirthTimeConverter.convertToSolar(time, year, month, day, hour).toString()
        })
        dialog.ownerActivity = this
        dialog.show()
    }

    /**
     * Name and title of the expert, shown on the form and handed on with the order.
     */
    fun loadExpert() {
        NamingApi.instance.getExpertDetail(expertId, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // data is a JSONObject on success and "" when the reply has none.
                val expert = resultData.data
                // Any other reply leaves name and title empty, and the order then carries empty
                // strings for them.
                if (expert is JSONObject) {
                    expertName = expert.optString("name")
                    expertTitle = expert.optString("title")
                    findViewById<TextView>(R.id.name_textview).text = expertName
                    findViewById<TextView>(R.id.experience_textview).text = expertTitle
                }
            }
        })
    }

    /**
     * The expert's plans, read the way OrderCommitActivity reads the plans of other orders. The
     * first one is selected.
     */
    fun loadOrderPlans() {
        // The EXPERT_GIVE_NAME type and the expert id together select this expert's plans.
        NamingApi.instance.getCommodityList(CommodityType.EXPERT_GIVE_NAME.value, expertId, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                val plansArr = resultData.data
                if (plansArr is JSONArray) {
                    val plans: MutableList<OrderPlan> = ArrayList()
                    // Missing fields fall back to org.json's opt defaults, such as 0 for ints and
                    // an empty string for names.
                    for (i in 0 until plansArr.length()) {
                        val planObj = plansArr.getJSONObject(i)
                        val plan = OrderPlan()
                        plan.commodityId = planObj.optInt("commodityId")
                        plan.name = planObj.optString("name")
                        plan.curValue = planObj.optDouble("discountPrice").toFloat()
                        plan.preValue = planObj.optDouble("price").toFloat()
                        plan.discountExpirationTime = planObj.optInt("discountExpirationTime")
                        plan.residueNum = planObj.optInt("residueNum")
                        plan.nonMemberPrice = planObj.optDouble("nonMemberPrice").toFloat()
                        plan.isMember = planObj.optInt("isMember")
                        plans.add(plan)
                    }
                    // Index 0 is passed as the initial selection; a reply that is not an array
                    // leaves the list empty.
                    orderPlanAdapter.setPlans(plans, 0, this@InputOrderInfoActivity)
                }
            }
        })
    }

    fun submitOrderInfo() {
        // The surname field feeds lastName and the given-name field feeds assignedWord;
        // OrderDetail stores them as firstName and secondName, which restoreOrderInfo reads back
        // the same way.
        orderInfo.lastName = findViewById<EditText>(R.id.last_name_input_text).text.toString()
        orderInfo.assignedWord = findViewById<EditText>(R.id.first_name_input_text).text.toString()
        // The checks run in order: first the surname, the gender and name-length codes and the
        // birth time, then the plan, so only the first failing check shows its toast. The given
        // name may stay empty.
        if (orderInfo.lastName == "" || orderInfo.sex == -1 || orderInfo.isSingle == -1 || birthTimeText == "") {
            ToastUtils.showToast("请输入完整信息")
        } else if (orderInfo.selectPlan == null) {
            ToastUtils.showToast("请选择起名方案")
        } else {
            val detail = OrderDetail()
            detail.type = CommodityType.EXPERT_GIVE_NAME
            detail.expertId = expertId
            detail.expertName = expertName
            detail.expertTitle = expertTitle
            detail.selectOrderPlan = orderInfo.selectPlan
            detail.firstName = orderInfo.lastName
            detail.secondName = orderInfo.assignedWord
            detail.sex = orderInfo.sex
            detail.isSingle = orderInfo.isSingle
            detail.birthday = orderInfo.birthday
            detail.remark = ""
            // orderDetails repeats the form fields as a JSON string under lastName, assignedWord,
            // sex, isSingle and birthday; for example, sex 2 with isSingle 1 yields
            // "sex":2,"isSingle":1 in it.
            detail.orderDetails = JSONObject()
                .put("lastName", orderInfo.lastName)
                .put("assignedWord", orderInfo.assignedWord)
                .put("sex", orderInfo.sex)
                .put("isSingle", orderInfo.isSingle)
                .put("birthday", orderInfo.birthday)
                .toString()
            // The order goes on as a Serializable extra under the same "orderDetail" key this
            // screen reads.
            val intent = Intent(this, OrderCommitActivity::class.java)
            intent.putExtra("orderDetail", detail)
            startActivity(intent)
        }
    }
}
