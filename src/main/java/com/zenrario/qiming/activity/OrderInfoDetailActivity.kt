/*
 * Shows one naming order, passed in the intent as an OrderDetail, and lets the user act on it
 * according to the intent's status value. onCreate reads both extras, then initViews fills the
 * text views and wires the bottom button: status 1 starts a WeChat payment through
 * requestWechatPay, status 5 fetches the order's names through loadNameList and opens
 * NameListActivity, and status 2 only relabels the button. The payment outcome arrives later as
 * EventBus events, and both handlers dismiss the loading dialog that requestWechatPay showed.
 * orderInfo and payLoadingAlert are lateinit and set during onCreate, so every callback and
 * handler relies on onCreate having run first.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.NameApplication
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.GiveNameRequest
import com.zenrario.qiming.beans.NameListInfo
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.beans.WechatPayArgument

import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.event.CommodityPayedEvent
import app.event.PayFailedEvent
import app.ui.BaseActivity
import app.ui.dialog.LoadingDialog
import app.util.PulseAnimator
import app.util.ToastUtils
import app.wechat.WXManager.WechatPayHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class OrderInfoDetailActivity : BaseActivity() {

    /**
     * Set from the "orderDetail" extra in onCreate and later forwarded unchanged to
     * NameListActivity.
     */
    lateinit var orderInfo: OrderDetail
    /**
     * Read from the "status" extra, defaulting to 0; only 1, 2 and 5 change the bottom button, so
     * any other value leaves it as the layout defines it.
     */
    var status:Int = 0

    /**
     * Created in initViews, shown by requestWechatPay and dismissed only by the two payment event
     * handlers.
     */
    lateinit var payLoadingAlert: LoadingDialog

    /**
     * Turns the server's name entries for an order into NameListInfo objects and opens
     * NameListActivity with them. Nothing happens when the result data is null or the array is
     * empty, so the user gets no feedback in those cases.
     */
    fun loadNameList(id: Int,birthday:String,sex:Int) {
        NamingApi.getInstance().getOrderNames(id,object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                val param = resultData.data
                if (param != null){
                    val listDetail = ArrayList<NameListInfo>()
                    val sourceData = GiveNameRequest()
                    // The cast requires the result data to be a JSONArray; any other type throws
                    // ClassCastException.
                    val listArray = param as JSONArray
                    val listCount = listArray.length()
                    if (listCount > 0) {
                        sourceData.page = 1
                        sourceData.gender = sex

                        // isSingle and the "firstName" value of the first entry stand for the
                        // whole request, and the value is stored as lastName.
                        sourceData.isSingle = listArray.getJSONObject(0).optInt("isSingle")
                        sourceData.lastName = listArray.getJSONObject(0).optString("firstName")
                        sourceData.time = birthday
                        for (i in 0  until  listCount) {
                            val nameDetail = NameListInfo()
                            nameDetail.birthday = sourceData.time
                            nameDetail.gender = sourceData.gender
                            nameDetail.nameId = listArray.getJSONObject(i).optInt("nameId")
                            nameDetail.isLock = listArray.getJSONObject(i).optInt("isLock")
                            nameDetail.isCollect = listArray.getJSONObject(i).optInt("isCollect")
                            nameDetail.score = listArray.getJSONObject(i).optDouble("score")
                            nameDetail.scoreStatus = listArray.getJSONObject(i).optInt("scoreStatus")
                            nameDetail.nameCollectId = listArray.getJSONObject(i).optInt("nameCollectId")
                            nameDetail.isSingle = listArray.getJSONObject(i).optInt("isSingle")

                            // Each list field is turned back into JSON text so Gson can parse it
                            // as a List<String>, which is then stored as an array on the entry.
                            val pinyinListArrayStr = listArray.getJSONObject(i)?.optJSONArray("pinyinList").toString()
                            val gson = Gson()
                            val pinyinListItems: List<String> = gson.fromJson(pinyinListArrayStr, object : TypeToken<List<String>>() {}.type)
                            nameDetail.pinyinList = pinyinListItems.toTypedArray()

                            val wordListArrayStr = listArray.getJSONObject(i)?.optJSONArray("wordList").toString()
                            val wordListItems: List<String> = gson.fromJson(wordListArrayStr, object : TypeToken<List<String>>() {}.type)
                            nameDetail.wordList = wordListItems.toTypedArray()

                            val wuxingListArrayStr = listArray.getJSONObject(i)?.optJSONArray("wuxingList").toString()
                            val wuxingListItems: List<String> = gson.fromJson(wuxingListArrayStr, object : TypeToken<List<String>>() {}.type)
                            nameDetail.wuxingList = wuxingListItems.toTypedArray()

                            listDetail.add(nameDetail)
                        }


                        // NameListActivity receives the parsed names, the rebuilt request, the
                        // numeric value of the order type and the order itself.
                        val intent = Intent(this@OrderInfoDetailActivity,
                            NameListActivity::class.java)
                        intent.putExtra("listDetail", listDetail)
                        intent.putExtra("sourceData", sourceData)
                        intent.putExtra("dataType", orderInfo.type.value)
                        intent.putExtra("orderDetail", orderInfo)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }
            }
        })
    }

    fun initViews() {
        payLoadingAlert = LoadingDialog(this)
        val nameTextview:TextView = findViewById(R.id.name_textview)
        nameTextview.text = orderInfo.expertName
        val experienceTextview:TextView = findViewById(R.id.experience_textview)
        experienceTextview.text = orderInfo.expertTitle

        val orderPlanTextview:TextView = findViewById(R.id.order_plan_textview)
        // Wraps the plan name in 【】 brackets.
        orderPlanTextview.text = "【${orderInfo.selectOrderPlan.name}】"
        // Builds the summary label, e.g. firstName "张" with sex 1 gives "张-男"; every sex other
        // than 1 is labelled 女 here.
        val names = "${orderInfo.firstName}-" +
                if (orderInfo.sex == 1) "男" else "女"
        // isSingle 0 appends (双名); any other value appends (单名).
        val namesIsSingle = if (orderInfo.isSingle == 0) "$names(双名)" else "$names(单名)"

        // Expects the birthday as a date and a time separated by one space, e.g. "<date> 08:30"
        // becomes "<date>\t\t08时". A birthday without a space throws IndexOutOfBoundsException at
        // birthdayArray[1].
        val birthdayArray = orderInfo.birthday.split(" ")
        val birthdayStr = "${birthdayArray[0]}\t\t${birthdayArray[1].split(":")[0]}时"
        val userinfotv:TextView = findViewById(R.id.user_info_textview)
        userinfotv.text = "$namesIsSingle $birthdayStr"

        val payTimeTv:TextView = findViewById(R.id.pay_time)
        payTimeTv.text = "下单时间：${orderInfo.createTime}"
        val completeTv:TextView = findViewById(R.id.complete_time)
        // The completion time label shows payTime.
        completeTv.text = "完成时间：${orderInfo.payTime}"


        val backBtn:ImageView = findViewById(R.id.back_btn)
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })


        val firstName:TextView = findViewById(R.id.last_name_textview)
        firstName.text = orderInfo.firstName
        // Unlike the summary above, only 1 and 2 set a gender label here; other values keep the
        // layout's text.
        if (orderInfo.sex == 1){
            val genderTv:TextView = findViewById(R.id.gender_textview)
            genderTv.text = "男"
        }else if(orderInfo.sex == 2){
            val genderTv:TextView = findViewById(R.id.gender_textview)
            genderTv.text = "女"
        }
        // Only 1 and 0 set the single or double name label; other values keep the layout's text.
        if (orderInfo.isSingle == 1){
            val nameTv:TextView = findViewById(R.id.is_single_textview)
            nameTv.text = "单名"
        }else if(orderInfo.isSingle == 0){
            val nameTv:TextView = findViewById(R.id.is_single_textview)
            nameTv.text = "双名"
        }

        val birthTv:TextView = findViewById(R.id.birthday_textview)
        birthTv.text = birthdayStr

        // The expert suggestion panel is shown only for expert naming orders and hidden for every
        // other type.
        when(orderInfo.type){
            CommodityType.EXPERT_GIVE_NAME->{
                val suggestionConstraint:ConstraintLayout = findViewById(R.id.expert_suggestion)
                suggestionConstraint.visibility = View.VISIBLE
                val adviseTv:TextView = findViewById(R.id.id_suggestion_content)
                adviseTv.text = orderInfo.expertAdvise
            }
            else->{
                val suggestionConstraint:ConstraintLayout = findViewById(R.id.expert_suggestion)
                suggestionConstraint.visibility = View.GONE
            }
        }

        val payPrice:TextView = findViewById(R.id.cur_price_textview)
        payPrice.text = "实付款：¥${orderInfo.payPrice}"

        // Picks the bottom button's label and action from status.
        when(status){
            1->{
                val  commitBtnTv:TextView = findViewById(R.id.commit_btn)
                commitBtnTv.text = "去支付"
                commitBtnTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        requestWechatPay(orderInfo.commodityOrderId)
                    }
                })
            }
            2->{
                val  commitBtnTv:TextView = findViewById(R.id.commit_btn)
                commitBtnTv.text = "起名中"
                // Naming still in progress: the button stays clickable but does nothing
                commitBtnTv.setOnClickListener { }
            }
            5->{
                val  commitBtnTv:TextView = findViewById(R.id.commit_btn)
                // Pulses the button to draw attention to the finished names.
                PulseAnimator.startPulse(commitBtnTv)
                commitBtnTv.text = "查看名字"
                commitBtnTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The order's commodityOrderId is the id used to fetch its names.
                        loadNameList(orderInfo.commodityOrderId,orderInfo.birthday,orderInfo.sex)
                    }
                })
            }
        }
    }

    /**
     * Asks the server to pay the order with payType 1 and the app channel, then hands the returned
     * WeChat parameters to WechatPayHelper. A non-zero result code shows the server message and
     * stops. On success the loading dialog is shown before the payment is launched and stays up
     * until a PayFailedEvent or CommodityPayedEvent dismisses it.
     */
    fun requestWechatPay(orderId:Int) {
        var payType = 1
        NamingApi.getInstance().payCommodityOrder(orderId,payType,
            NameApplication.getInstance().getChannel(),
            object : ApiCallback() {
                override fun onResult(resultData: ApiResult) {
                    if (resultData.code != 0) {
                        ToastUtils.showToast(resultData.message)
                        return
                    }

                    val param = resultData.data
                    if (param != null) {
                        // The cast requires the result data to be a JSONObject.
                        val detailJson = param as JSONObject
                        // payType is set to 1 above and not changed, so this branch is the one
                        // taken.
                        if (payType == 1) {
                            // 微信支付
                            payLoadingAlert.show()

                            val argument = WechatPayArgument()
                            // The server's "package" key maps to packageStr.
                            argument.packageStr = detailJson.optString("package")
                            argument.appid = detailJson.optString("appid")
                            argument.sign = detailJson.optString("sign")
                            argument.partnerid = detailJson.optString("partnerid")
                            argument.prepayid = detailJson.optString("prepayid")
                            argument.noncestr = detailJson.optString("noncestr")
                            argument.timestamp = detailJson.optString("timestamp")
                            WechatPayHelper.pay(argument,this@OrderInfoDetailActivity)
                        }
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_info_detail)
        // The cast throws if the extra is missing or not an OrderDetail; orderInfo has to be set
        // before initViews reads it.
        orderInfo = intent.getSerializableExtra("orderDetail") as OrderDetail
        status = intent.getIntExtra("status",0)
        initViews()
        // Registering after initViews means payLoadingAlert exists before any event handler can
        // run.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayFailedEvent(event: PayFailedEvent){
        if (payLoadingAlert.isShowing) {
            payLoadingAlert.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayedEvent(event: CommodityPayedEvent){
        if (payLoadingAlert.isShowing) {
            payLoadingAlert.dismiss()
        }

        when(orderInfo.type){
            CommodityType.EXPERT_GIVE_NAME->{
                // Logs the switch from order details to the order list.
                Log.i("com.zenrario.qiming","订单详情界面跳转订单起名中")
                val intent = Intent(this, OrderListActivity::class.java)
                intent.putExtra("type",1)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()

            }else->{

            }
        }
    }
}
