/*
 * Shows an order confirmation screen for a naming-service purchase, built from the OrderDetail
 * passed in the launching intent, and turns it into a created and paid order. bindOrderView fills
 * the title, the customer summary and the plan picker. For types other than expert naming it
 * fetches plans through loadOrderPlans; choosing a plan in the adapter updates
 * orderDetail.selectOrderPlan and redraws prices by member grade through updateVipPriceViews. The
 * pay button runs submitOrder, which creates the order and then either posts CommodityPayedEvent
 * at once or calls requestPayment to start a WeChat payment. EventBus handlers on the main thread
 * close the loading dialog and choose the next screen by commodity type.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.NameApplication
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.MemberType
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.beans.OrderPlan
import com.zenrario.qiming.beans.WechatPayArgument

import app.adapter.OrderPlanAdapter
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.ui.BaseActivity
import app.event.CommodityPayedEvent
import app.event.DuplicateNameEvent
import app.event.PayFailedEvent
import app.event.VipPayedEvent
import app.event.ResolveUnlockedEvent
import app.ui.dialog.LoadingDialog
import app.wechat.WXManager.WechatPayHelper
import app.session.AppState
import app.util.CommonUtils
import app.util.PulseAnimator
import app.util.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class OrderCommitActivity : BaseActivity() {
    /**
     * Set from the "orderDetail" serializable extra in onCreate before any binding. submitOrder
     * writes the server's order id, prices and state into it, and requestPayment reads the id
     * back.
     */
    lateinit var orderDetail: OrderDetail
    private var logTag = "com.zenrario.qiming.OrderCommit"
    /**
     * 1 for "wechat", 2 for "ali", -1 when the checked text matches neither, as mapped in
     * selectPayMethod. It starts at 1, so a user who never taps a checkbox pays through WeChat.
     */
    var payMethod = 1
    /**
     * bindOrderView appends the two pay-method checkboxes on every call; entries may repeat, but
     * they refer to the same two views.
     */
    private val payMethodChecks: MutableList<CheckBox> = ArrayList()
    lateinit var payOrderPlanAdapter: OrderPlanAdapter
    /**
     * Created only in the non-expert branch of bindOrderView, so only code paths for other
     * commodity types may touch it.
     */
    lateinit var orderPlanList: MutableList<OrderPlan>
    /**
     * Created once and shown just before the WeChat hand-off; the pay-failed and commodity-paid
     * handlers dismiss it.
     */
    lateinit var payLoadingAlert: LoadingDialog

    /**
     * Makes the checkboxes act as a single choice: it clears all, checks the tapped one, then maps
     * the text CommonUtils.getCheckedText reports to payMethod.
     */
    fun selectPayMethod(checkBox: CheckBox) {
        CommonUtils.uncheckAll(payMethodChecks)
        checkBox.isChecked = true
        val methodValue = CommonUtils.getCheckedText(payMethodChecks)
        payMethod = when (methodValue) {
            "wechat" -> 1
            "ali" -> 2
            else -> -1
        }
    }

    /**
     * Creates the server order for the selected plan, then decides whether payment is needed. A
     * plan whose curValue is exactly 0f is first marked isMember 1, so both free plans and plans
     * the server flagged isMember 1 skip payment. Example: curValue 0.0 with isMember 0 becomes
     * isMember 1; createOrder receives 1, and on success CommodityPayedEvent is posted instead of
     * calling requestPayment.
     */
    fun submitOrder() {
        var isMember = 0
        if (orderDetail.selectOrderPlan.curValue == 0f) {
            orderDetail.selectOrderPlan.isMember = 1
        }
        if (orderDetail.selectOrderPlan.isMember == 1) {
            isMember = 1
        } else {
            if (orderDetail.selectOrderPlan.curValue == 0f) {
                isMember = 1
            }
        }
        // Sends the customer fields, the chosen commodity and the app channel; the callback reads
        // the same captured isMember value.
        NamingApi.instance.createOrder(
            orderDetail.firstName,
            orderDetail.secondName,
            orderDetail.sex,
            orderDetail.birthday,
            orderDetail.isSingle,
            orderDetail.selectOrderPlan.commodityId,
            NameApplication.instance.channel,
            orderDetail.remark,
            orderDetail.orderDetails,
            isMember,
            object : ApiCallback() {
                override fun onResult(resultData: ApiResult) {
                    // A nonzero code means the server refused the order; its message is shown and
                    // orderDetail is left unchanged.
                    if (resultData.code != 0) {
                        ToastUtils.showToast(resultData.message)
                    } else {
                        // With code 0 but no data, nothing further happens and the user stays on
                        // this screen.
                        if (resultData.data != null) {
                            val orderObj = resultData.data as JSONObject?
                            orderDetail.commodityOrderId = orderObj!!.optInt("commodityOrderId")
                            orderDetail.price = orderObj.optDouble("price").toFloat()
                            orderDetail.payPrice = orderObj.optDouble("payPrice").toFloat()
                            orderDetail.state = orderObj.optInt("state")
                            // Member or free orders count as paid at once; onPayedEvent in this
                            // same activity receives the event and routes by type.
                            if (isMember == 1) {
                                if (orderDetail.type == CommodityType.SINGLE_NAME) {
                                    // For SINGLE_NAME the event is posted 500 ms later through a
                                    // view's postDelayed, so it runs on the main thread. That
                                    // CommodityPayedEvent carries commodityType; the one posted for
                                    // other types does not.
                                    findViewById<LinearLayout>(R.id.expert_info_layout).postDelayed(
                                        Runnable {
                                            val event = CommodityPayedEvent()
                                            event.commodityType = CommodityType.SINGLE_NAME
                                            EventBus.getDefault()
                                                .post(event)
                                            ToastUtils.showToast("支付成功")
                                        }, 500
                                    )
                                } else {
                                    EventBus.getDefault().post(CommodityPayedEvent())
                                    ToastUtils.showToast("支付成功")
                                }
                            } else {
                                // Paid orders go to the payment request, which uses payMethod as
                                // it stands at this moment.
                                requestPayment()
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Fetches the plans for the current type (second argument fixed at 0) and rebuilds
     * orderPlanList from the reply. The list is cleared before the data check, so a reply without
     * data leaves it empty and leaves the adapter untouched.
     */
    fun loadOrderPlans() {
        NamingApi.instance.getCommodityList(orderDetail.type.value, 0, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                orderPlanList.clear()
                if (resultData.data != null) {
                    val plans: MutableList<OrderPlan> = ArrayList()
                    // The data is cast to a JSONArray and each element is read with org.json opt
                    // getters. Missing integer keys read as 0, missing strings as "", and missing
                    // prices as NaN from optDouble.
                    val plansArr = resultData.data as JSONArray?
                    for (i in 0 until plansArr!!.length()) {
                        val plan = OrderPlan()
                        plan.commodityId = plansArr.getJSONObject(i).optInt("commodityId")
                        plan.name = plansArr.getJSONObject(i).optString("name")
                        plan.curValue =
                            plansArr.getJSONObject(i).optDouble("discountPrice").toFloat()
                        plan.preValue = plansArr.getJSONObject(i).optDouble("price").toFloat()
                        plan.discountExpirationTime =
                            plansArr.getJSONObject(i).optInt("discountExpirationTime")
                        plan.residueNum = plansArr.getJSONObject(i).optInt("residueNum")
                        plan.nonMemberPrice =
                            plansArr.getJSONObject(i).optDouble("nonMemberPrice").toFloat()
                        plan.isMember = plansArr.getJSONObject(i).optInt("isMember")
                        plan.residueNum = plansArr.getJSONObject(i).optInt("residueNum")
                        plans.add(plan)
                        // This runs once per plan; the adapter's selection below then shows the
                        // chosen plan's price.
                        updateVipPriceViews(plan)
                    }
                    // Example for the selection below: if the previously chosen commodityId sits
                    // at index 2, the adapter selects 2. If it is absent, indexOfFirst gives -1
                    // and maxOf turns that into 0, the first plan.
                    orderPlanList.addAll(plans)
                    // A plan chosen before a reload (onStart binds again) stays chosen.
                    payOrderPlanAdapter.setPlans(orderPlanList, maxOf(0, orderPlanList.indexOfFirst { it.commodityId == orderDetail.selectOrderPlan?.commodityId }), this@OrderCommitActivity)
                }
            }
        })
    }

    /**
     * Redraws the price breakdown for one plan according to AppState.userInfo.memberGrade compared
     * with MemberType values. idPrice shows the deduction, idNeedPlay the full price, and
     * need_price_textview and pay_btn the amount due. Prices are Floats joined into strings, so
     * 99f shows as "¥99.0". This text is display only; submitOrder decides on payment from the
     * plan's curValue and isMember.
     */
    fun updateVipPriceViews(
        orderPlan: OrderPlan
    ) {
        // The member rows are made visible up front; only the non-member branch hides them again.
        findViewById<Group>(R.id.idVipView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.idDiscountTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.idDiscount).visibility = View.VISIBLE
        // Diamond members see the whole nonMemberPrice as a deduction but are still charged
        // curValue.
        if (MemberType.DIAMONDS.value == AppState.userInfo.memberGrade) {
            findViewById<ImageView>(R.id.idVipImg).setImageResource(R.drawable.icon_user_diamonds)
            if (orderDetail.type == CommodityType.EXPERT_GIVE_NAME) {
                findViewById<TextView>(R.id.idName).text = "免费起名"
            } else {
                showFreeNameLabel()
            }
            findViewById<TextView>(R.id.idPrice).text = "-¥" + orderPlan.nonMemberPrice
            findViewById<TextView>(R.id.idNeedPlay).text = "¥" + orderPlan.nonMemberPrice
            findViewById<TextView>(R.id.idDiscount).text = "¥" + orderPlan.nonMemberPrice
            findViewById<TextView>(R.id.need_price_textview).text = "¥" + orderPlan.curValue
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
            findViewById<TextView>(R.id.pay_btn).text = "立即支付¥" + orderPlan.curValue
            findViewById<Group>(R.id.idVipView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.idDiscountTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.idDiscount).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
        } else if (MemberType.GOLD.value == AppState.userInfo.memberGrade) {
            findViewById<ImageView>(R.id.idVipImg).setImageResource(R.drawable.icon_user_gold)
            if (orderDetail.type == CommodityType.EXPERT_GIVE_NAME) {
                findViewById<TextView>(R.id.idName).text =
                    "剩余免费起名次数" + orderPlan.residueNum
            } else {
                showFreeNameLabel()
            }
            if (orderDetail.type != CommodityType.EXPERT_GIVE_NAME || orderPlan.residueNum > 0) {
                findViewById<TextView>(R.id.idPrice).text = "-¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.idNeedPlay).text = "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.idDiscount).text = "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.need_price_textview).text = "¥0"
                findViewById<TextView>(R.id.pay_btn).text = "立即支付¥0"
            } else {
                findViewById<TextView>(R.id.idPrice).text = "-¥0"
                findViewById<TextView>(R.id.idNeedPlay).text = "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.idDiscount).text = "¥0"
                findViewById<TextView>(R.id.need_price_textview).text =
                    "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.pay_btn).text = "立即支付¥" + orderPlan.nonMemberPrice
            }
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
            findViewById<Group>(R.id.idVipView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.idDiscountTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.idDiscount).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
        } else if (MemberType.SILVER.value == AppState.userInfo.memberGrade) {
            findViewById<ImageView>(R.id.idVipImg).setImageResource(R.drawable.icon_user_silver)
            if (orderDetail.type == CommodityType.EXPERT_GIVE_NAME) {
                findViewById<TextView>(R.id.idName).text = "升级会员即可免费起名"
                findViewById<TextView>(R.id.idPrice).text = "-¥0"
                findViewById<TextView>(R.id.idNeedPlay).text = "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.idDiscount).text = "¥0"
                findViewById<TextView>(R.id.need_price_textview).text =
                    "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.pay_btn).text = "立即支付¥" + orderPlan.nonMemberPrice
            } else {
                showFreeNameLabel()
                findViewById<TextView>(R.id.idPrice).text = "-¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.idNeedPlay).text = "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.idDiscount).text = "¥" + orderPlan.nonMemberPrice
                findViewById<TextView>(R.id.need_price_textview).text = "¥" + orderPlan.curValue
                findViewById<TextView>(R.id.pay_btn).text = "立即支付¥" + orderPlan.curValue
            }
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
            findViewById<Group>(R.id.idVipView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.idDiscountTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.idDiscount).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
        } else {
            // Any other grade is treated as non-member: the member rows are hidden, the upgrade
            // animation is shown and curValue is charged.
            findViewById<TextView>(R.id.idNeedPlay).text = "¥" + orderPlan.curValue
            findViewById<Group>(R.id.idVipView).visibility = View.GONE
            findViewById<TextView>(R.id.idDiscountTitle).visibility = View.GONE
            findViewById<TextView>(R.id.idDiscount).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.need_price_textview).text = "¥" + orderPlan.curValue
            findViewById<TextView>(R.id.pay_btn).text = "立即支付¥" + orderPlan.curValue
        }
    }

    /**
     * Rebinds the whole screen on every start, including right after onCreate. When the user
     * returns, for example from OpenVipActivity, plans reload and prices are redrawn from the
     * current member grade.
     */
    public override fun onStart() {
        super.onStart()
        bindOrderView()
        // Runs after bindOrderView, so for expert orders it overrides the animation visibility set
        // by updateVipPriceViews. For other types, the plan load that bindOrderView started may
        // set it again when the reply arrives.
        if (AppState.userInfo.memberGrade < 1) {
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.VISIBLE
        } else {
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
        }
    }

    /**
     * Fills every view from orderDetail and wires the click handlers. Expert naming prices the
     * preselected plan directly. All other types hide the plan panel, build a new list and
     * adapter, and load plans from the server; their prices are drawn when the reply arrives.
     */
    fun bindOrderView() {
        // Kept across onStart's rebinds, so the pay events can still close a dialog already shown.
        if (!this::payLoadingAlert.isInitialized) payLoadingAlert = LoadingDialog(this)
        val title = findViewById<TextView>(R.id.title_textview)
        // Types not listed get an empty title.
        when (orderDetail.type) {
            CommodityType.DUPLICATE_NAME -> title.text = "重名查询"
            CommodityType.EXPERT_GIVE_NAME -> title.text = "购买专家起名"
            CommodityType.UNLOCK_GOOD_NAME, CommodityType.UNLOCK_HIGH_SCORE_NAME -> title.text =
                "购买高分大吉名"
            CommodityType.POETRY_GIVE_NAME -> title.text = "购买诗词起名"
            CommodityType.UNLOCK_RESOLVE -> title.text = "购买名字解析"
            CommodityType.SINGLE_NAME -> title.text = "购买一个高分吉名"
            else ->
                title.text = ""
        }
        if (orderDetail.type == CommodityType.EXPERT_GIVE_NAME) { //购买专家起名
            findViewById<LinearLayout>(R.id.expert_info_layout).visibility = View.VISIBLE
            val expertTextview = findViewById<TextView>(R.id.name_textview)
            expertTextview.text = orderDetail.expertName
            val experience = findViewById<TextView>(R.id.experience_textview)
            experience.text = orderDetail.expertTitle
            val orderPlanTextview = findViewById<TextView>(R.id.order_plan_textview)
            orderPlanTextview.text = "【" + orderDetail.selectOrderPlan.name + "】"
            // The plan picker stays hidden for expert orders, and the chosen plan's name appears
            // only in order_plan_textview.
            findViewById<ConstraintLayout>(R.id.order_plan_layout).visibility = View.GONE
            updateVipPriceViews(
                orderDetail.selectOrderPlan
            )
        } else {
            findViewById<LinearLayout>(R.id.expert_info_layout).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.order_plan_layout).visibility = View.GONE
            orderPlanList = ArrayList()
            // Selecting a plan makes it the one submitOrder will buy and redraws its prices;
            // selectedPlan comes from OrderPlanAdapter.
            payOrderPlanAdapter = object : OrderPlanAdapter() {
                override fun onItemSelected(position: Int) {
                    orderDetail.selectOrderPlan = selectedPlan
                    findViewById<TextView>(R.id.order_plan_textview).text =
                        "【" + orderDetail.selectOrderPlan.name + "】"
                    updateVipPriceViews(selectedPlan)
                }
            }
            findViewById<RecyclerView>(R.id.order_plan_recycleview).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.order_plan_recycleview)
                .setAdapter(payOrderPlanAdapter)
            // Starts the fetch without waiting for it; until the reply arrives, the price views
            // keep what the layout or a previous bind set.
            loadOrderPlans()
        }
        // These labels stay in place: updateVipPriceViews sets idName only for expert naming or,
        // through showFreeNameLabel, for four other types.
        if (orderDetail.type == CommodityType.UNLOCK_RESOLVE) {
            findViewById<TextView>(R.id.idName).text = "免费解名"
        }
        if (orderDetail.type == CommodityType.DUPLICATE_NAME) {
            findViewById<TextView>(R.id.idName).text = "免费查重名"
        }
        // Builds a one-line summary: "first-second-", then 男 when sex is 1 and 女 otherwise, then
        // (双名) when isSingle is 0 and (单名) otherwise.
        if (orderDetail.type == CommodityType.UNLOCK_RESOLVE) {
            val userInfoTextview = findViewById<TextView>(R.id.user_info_textview)
            var userInfo = orderDetail.firstName + "-"
            userInfo += orderDetail.secondName + "-"
            if (orderDetail.sex == 1) {
                userInfo += "男"
            } else {
                userInfo += "女"
            }
            if (orderDetail.isSingle == 0) {
                userInfo += "(双名)"
            } else {
                userInfo += "(单名)"
            }
            // The birthday must contain a space followed by a time. The part before the space is
            // kept, and the part of the time before its first colon becomes the hour. Example: "X
            // 08:30" appends " X", two tabs, then "08时".
            if (orderDetail.birthday != null && !orderDetail.birthday.equals("")) {
                val timeOfBirthday = orderDetail.birthday?.split(" ")!![0]
                val hourOfBirthday = orderDetail.birthday?.split(" ")!![1]?.split(":")!![0]
                userInfo += " " + timeOfBirthday + "\t\t" + hourOfBirthday + "时"
            }
            userInfoTextview.text = userInfo
        } else if (orderDetail.type == CommodityType.DUPLICATE_NAME) {
            // The duplicate-name summary shows both names and the birthday, without the sex or
            // single/double marks.
            val userInfoTextview = findViewById<TextView>(R.id.user_info_textview)
            var userInfo = orderDetail.firstName + "-"
            userInfo += orderDetail.secondName
            if (orderDetail.birthday != null && !orderDetail.birthday.equals("")) {
                val timeOfBirthday = orderDetail.birthday?.split(" ")!![0]
                val hourOfBirthday = orderDetail.birthday?.split(" ")!![1]?.split(":")!![0]
                userInfo += " " + timeOfBirthday + "\t\t" + hourOfBirthday + "时"
            }
            userInfoTextview.text = userInfo
        } else {
            // Other types show the first name only, followed by sex and single/double marks.
            val userInfoTextview = findViewById<TextView>(R.id.user_info_textview)
            var userInfo = orderDetail.firstName + "-"
            if (orderDetail.sex == 1) {
                userInfo += "男"
            } else {
                userInfo += "女"
            }
            if (orderDetail.isSingle == 0) {
                userInfo += "(双名)"
            } else {
                userInfo += "(单名)"
            }
            // Same empty check and space-and-time requirement as above.
            if (orderDetail.birthday != null && !orderDetail.birthday.equals("")) {
                userInfo += " " + orderDetail.birthday?.split(" ")!![0] + "\t\t" + orderDetail.birthday?.split(
                    " "
                )!![1]?.split(":")!![0] +
                        "时"
            }
            userInfoTextview.text = userInfo
        }
        // The discount row is hidden for every type.
        findViewById<LinearLayout>(R.id.discount_layout).visibility = View.GONE
        // selectPayMethod clears and checks through this list, so both checkboxes must be in it
        // before either can be tapped.
        payMethodChecks.add(findViewById<CheckBox>(R.id.wechat_method_check))
        payMethodChecks.add(findViewById<CheckBox>(R.id.ali_method_check))
        findViewById<CheckBox>(R.id.wechat_method_check).setOnClickListener { selectPayMethod(findViewById<CheckBox>(R.id.wechat_method_check)) }
        findViewById<CheckBox>(R.id.ali_method_check).setOnClickListener { selectPayMethod(findViewById<CheckBox>(R.id.ali_method_check)) }
        PulseAnimator.startPulse(findViewById(R.id.pay_btn))
        // Paying always begins by creating a new server order through submitOrder.
        findViewById<TextView>(R.id.pay_btn).setOnClickListener { submitOrder() }
        findViewById<ImageView>(R.id.back_btn).setOnClickListener { finish() }
        // The upgrade animation opens OpenVipActivity; on return, onStart rebinds and reprices the
        // screen.
        findViewById<LottieAnimationView>(R.id.idImgView)
            .setOnClickListener {
                val intent = Intent(this@OrderCommitActivity, OpenVipActivity::class.java)
                startActivity(intent)
            }
    }

    /**
     * Asks the server to pay the order that submitOrder created, using the current payMethod. Only
     * payMethod 1 acts on the reply: it shows the loading dialog and passes the server's fields to
     * WechatPayHelper.pay. The PayFailedEvent and CommodityPayedEvent handlers below dismiss that
     * dialog.
     */
    fun requestPayment() {
        NamingApi.instance.payCommodityOrder(
            orderDetail.commodityOrderId,
            payMethod,
            NameApplication.instance.channel, object : ApiCallback() {
                override fun onResult(resultData: ApiResult) {
                    if (resultData.code != 0) {
                        ToastUtils.showToast(resultData.message)
                    } else if (resultData.data != null) {
                        val payResult = resultData.data as JSONObject?
                        if (payMethod == 1) { //微信支付
                            payLoadingAlert.show()
                            val argument = WechatPayArgument()
                            // The JSON key "package" goes to packageStr; every other key maps to
                            // the field of the same name.
                            argument.packageStr = payResult!!.optString("package")
                            argument.appid = payResult.optString("appid")
                            argument.sign = payResult.optString("sign")
                            argument.partnerid = payResult.optString("partnerid")
                            argument.prepayid = payResult.optString("prepayid")
                            argument.noncestr = payResult.optString("noncestr")
                            argument.timestamp = payResult.optString("timestamp")
                            WechatPayHelper.pay(argument, this@OrderCommitActivity)
                        }
                    }
                }
            })
    }

    /**
     * Sets the free-name label for four types only; for any other type idName keeps its current
     * text.
     */
    fun showFreeNameLabel() {
        if (orderDetail.type == CommodityType.UNLOCK_GOOD_NAME || orderDetail.type == CommodityType.POETRY_GIVE_NAME || orderDetail.type == CommodityType.UNLOCK_HIGH_SCORE_NAME || orderDetail.type == CommodityType.SINGLE_NAME) {
            findViewById<TextView>(R.id.idName).text = "免费起名"
        }
    }

    /**
     * The extra cast throws if "orderDetail" is absent or not an OrderDetail. EventBus
     * registration comes before the first bind, so the pay handlers are active from the start.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commit_order)
        orderDetail = intent.getSerializableExtra("orderDetail") as OrderDetail
        EventBus.getDefault().register(this)
        bindOrderView()
        if (AppState.userInfo.memberGrade < 1) {
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.VISIBLE
        } else {
            findViewById<LottieAnimationView>(R.id.idImgView).visibility = View.GONE
        }
    }

    public override fun onDestroy() {
        // Unregisters before super so events stop being delivered to a finishing activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayFailedEvent(payFailed: PayFailedEvent) {
        // A failed payment only closes the loading dialog and leaves the user on this screen to
        // try again.
        if (payLoadingAlert.isShowing) {
            payLoadingAlert.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayedEvent(event: VipPayedEvent) {
        // A VIP purchase reported while this activity is registered simply closes it.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayedEvent(event: CommodityPayedEvent) {
        // Handles success from both the free path in submitOrder and the payment flow. It closes
        // the dialog, then routes by orderDetail.type, not by the event's commodityType.
        if (payLoadingAlert.isShowing) {
            payLoadingAlert.dismiss()
        }
        when (orderDetail.type) {
            CommodityType.UNLOCK_RESOLVE -> {
                Log.i("com.zenrario.qiming", "填写订单界面跳转解析")
                // Posts ResolveUnlockedEvent for its subscribers before closing; the
                // duplicate-name case posts DuplicateNameEvent the same way.
                EventBus.getDefault().post(ResolveUnlockedEvent())
                finish()
            }
            CommodityType.DUPLICATE_NAME -> {
                Log.i("com.zenrario.qiming", "填写订单界面跳转解析")
                EventBus.getDefault().post(DuplicateNameEvent())
                finish()
            }
            CommodityType.SINGLE_NAME -> {
                Log.i("com.zenrario.qiming", "填写订单界面跳转名字列表")
                finish()
            }
            CommodityType.EXPERT_GIVE_NAME -> {
                Log.i(logTag, "填写订单界面跳转订单起名中")
                // Expert orders open OrderListActivity with "type" 1; FLAG_ACTIVITY_NEW_TASK is
                // set before starting it.
                val intent = Intent(this, OrderListActivity::class.java)
                intent.putExtra("type", 1)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            // The two unlock types and poetry naming open OrderListActivity with "type" 2; any
            // type not listed leaves this screen open.
            CommodityType.UNLOCK_GOOD_NAME, CommodityType.UNLOCK_HIGH_SCORE_NAME, CommodityType.POETRY_GIVE_NAME -> run {
                Log.i("com.zenrario.qiming", "填写订单界面跳转订单已完成")
                val intent = Intent(this, OrderListActivity::class.java)
                intent.putExtra("type", 2)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            else -> {
            }
        }
    }
}
