/*
 * Shows a user's naming orders in a RecyclerView and acts on each row according to the order's
 * type and state. setData stores the list and a Context, and onBindViewHolder then builds each
 * row's summary text, status button and whole-row click action. Tapping an unpaid row calls the
 * subclass hook and requests a payment order, whose signed fields go to WXManager. Tapping a
 * finished row opens a resolve screen or a duplicate-result screen, or first fetches the order's
 * names through NamingApi, turns the JSON into NameListInfo objects and opens NameListActivity.
 * setData must run before any row is bound, because binding and the callbacks dereference context
 * with !!.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.ui.dialog.LoadingDialog
import app.util.PulseAnimator
import app.util.ToastUtils
import app.wechat.WXManager
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.NameApplication
import com.zenrario.qiming.activity.NameListActivity
import com.zenrario.qiming.activity.OrderInfoDetailActivity
import com.zenrario.qiming.activity.TransitionActivity
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.GiveNameRequest
import com.zenrario.qiming.beans.NameListInfo
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.beans.ResolveNameRequest
import com.zenrario.qiming.beans.WechatPayArgument
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

/**
 * Subclasses supply onStatusButtonClick; payLoadingAlert is shown just before the payment
 * arguments are handed to WXManager.
 */
abstract class OrderDetailAdapter(val payLoadingAlert: LoadingDialog) : RecyclerView.Adapter<OrderDetailAdapter.OrderDetailViewHolder>() {
    /**
     * Null until setData is called; getItemCount reports zero rows while it is null, so no bind
     * can index into it.
     */
    private var orderDetails: List<OrderDetail>? = null
    /**
     * Assigned only by setData and used for drawables and for every startActivity call, here and
     * inside the API callbacks.
     */
    var context: Context? = null

    /**
     * Called when an unpaid row (state 1) is tapped, with the position captured at bind time and
     * before the payment request is sent.
     */
    abstract fun onStatusButtonClick(position: Int)

    /**
     * Keeps the caller's list reference and redraws every row, since notifyDataSetChanged reports
     * no finer change.
     */
    fun setData(data: List<OrderDetail>, context: Context) {
        orderDetails = data
        this.context = context
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return orderDetails?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDetailViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_detail, parent, false)
        return OrderDetailViewHolder(view)
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: OrderDetailViewHolder, position: Int) {
        // Holders are recycled, so the default label is reset first and later branches override it
        // where they need to.
        holder.statusBtnPayed.text = "查看名字"
        val item = orderDetails!![position]
        // Only expert orders show the expert panel, which is hidden otherwise so that a recycled
        // row does not keep another order's expert.
        if (item.type == CommodityType.EXPERT_GIVE_NAME) {
            holder.expertInfoLayout.visibility = View.VISIBLE
            holder.nameTextView.text = item.expertName
            holder.experienceTextView.text = item.expertTitle
            holder.expertInfoLayout.setOnClickListener {
                val intent = Intent(context, OrderInfoDetailActivity::class.java)
                intent.putExtra("orderDetail", item)
                intent.putExtra("status", item.state)
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context!!.startActivity(intent)
            }
        } else {
            holder.expertInfoLayout.visibility = View.GONE
        }

        holder.orderPlanTextView.text = "【" + item.selectOrderPlan.name + "】"
        // The summary line is firstName-secondName-sex plus a name-length label. For example,
        // firstName A, secondName B, sex 1 and isSingle 0 give A-B-男(双名), followed by the date and
        // hour.
        if (item.type == CommodityType.UNLOCK_RESOLVE) {
            var resultString = ""
            resultString += item.firstName + "-"
            resultString += item.secondName + "-"
            // Only sex 1 gives 男; every other value, including 0, gives 女.
            if (item.sex == 1) {
                resultString += "男"
            } else {
                resultString += "女"
            }
            // isSingle 0 gives the 双名 label and any other value gives 单名.
            if (item.isSingle == 0) {
                resultString += "(双名)"
            } else {
                resultString += "(单名)"
            }

            // The birthday must be a date part, a space, then a colon-separated time. A time of
            // 08:30 yields the date, two tabs and 08时, because only the text before the first
            // colon is kept.
            resultString = resultString + " " + item.birthday?.split(" ")?.get(0) + "\t\t" + item.birthday?.split(" ")!![1]?.split(":")!![0] + "时"
            holder.userInfoTextView.text = resultString
        } else if(item.type == CommodityType.DUPLICATE_NAME) {
            holder.statusBtnPayed.text = "查看结果"
            var resultString = ""
            resultString += item.firstName + "-"
            resultString += item.secondName + "-"
            if (item.sex == 1) {
                resultString += "男"
            } else {
                resultString += "女"
            }
            resultString = resultString + " " + item.birthday?.split(" ")?.get(0) + "\t\t" + item.birthday?.split(" ")!![1]?.split(":")!![0] + "时"
            holder.userInfoTextView.text = resultString
        } else {
            // Every other type leaves out secondName and keeps the name-length label.
            var resultString = ""
            resultString += item.firstName + "-"
            if (item.sex == 1) {
                resultString += "男"
            } else {
                resultString += "女"
            }

            if (item.isSingle == 0) {
                resultString += "(双名)"
            } else {
                resultString += "(单名)"
            }
            // A VIP order carries an empty birthday, so its row shows no time.
            if (item.birthday != null && item.birthday != "") resultString = resultString + " " + item.birthday?.split(" ")?.get(0) + "\t\t" + item.birthday?.split(" ")!![1]?.split(":")!![0] + "时"
            holder.userInfoTextView.text = resultString
        }

        // createTime is labelled as the trade time and payTime as the completion time.
        holder.payTimeTextView.text = "交易时间：" + item.createTime
        holder.completeTimeTextView.text = "完成时间：" + item.payTime
        holder.needPriceTextView.text = "实付¥" + item.payPrice

        // State 1 shows the unpaid button, state 2 shows 起名中, and state 5 opens the result. Any
        // other state leaves the visibility as it was and drops a recycled holder's listener.
        when (item.state) {
            1 -> {
                holder.statusBtnUnpay.visibility = View.VISIBLE
                holder.statusBtnPayed.visibility = View.GONE
                holder.idTimeTextView.visibility = View.GONE
                // The listener is set on the whole row, not only on the button, so a tap anywhere
                // on the row starts payment.
                holder.totalLayout.setOnClickListener {
                    onStatusButtonClick(position)
                    requestWechatPay(item.commodityOrderId)
                }
            }
            2 -> {
                holder.statusBtnUnpay.visibility = View.GONE
                holder.statusBtnPayed.visibility = View.VISIBLE
                holder.statusBtnPayed.background = context!!.getDrawable(R.drawable.bg_unlock_layout)
                holder.statusBtnPayed.setTextColor(Color.parseColor("#fff04141"))
                holder.statusBtnPayed.text = "起名中"
                holder.idTimeTextView.visibility = View.VISIBLE
                // An empty listener replaces whatever a recycled holder carried, so tapping an
                // in-progress row does nothing.
                holder.totalLayout.setOnClickListener {}
            }
            5 -> {
                holder.statusBtnUnpay.visibility = View.GONE
                holder.statusBtnPayed.visibility = View.VISIBLE
                holder.statusBtnPayed.background = context!!.getDrawable(R.drawable.bg_feedback_btn)
                holder.statusBtnPayed.setTextColor(Color.parseColor("#ffffffff"))
                holder.idTimeTextView.visibility = View.GONE
                // State 5 is the only branch that starts the pulse on the result button.
                PulseAnimator.startPulse(holder.statusBtnPayed)
                if (item.type == CommodityType.UNLOCK_RESOLVE) {
                    holder.statusBtnPayed.text = "查看解析"
                    // The order's firstName goes into the request's lastName and its secondName
                    // into firstName, with isNameParse set to 1. TransitionActivity receives this
                    // request with dataType 1, whereas duplicate-name rows send only the order id
                    // with dataType 4.
                    holder.totalLayout.setOnClickListener { v ->
                        val resolveNameRequest = ResolveNameRequest()
                        resolveNameRequest.firstName = item.secondName
                        resolveNameRequest.lastName = item.firstName
                        resolveNameRequest.isNameParse = 1
                        resolveNameRequest.isSingle = item.isSingle
                        resolveNameRequest.gender = item.sex
                        resolveNameRequest.time = item.birthday
                        val intent = Intent(context, TransitionActivity::class.java)
                        intent.putExtra("sourceData", resolveNameRequest)
                        intent.putExtra("dataType", 1)
                        context?.startActivity(intent)
                    }
                } else if(item.type == CommodityType.DUPLICATE_NAME) {
                    holder.statusBtnPayed.text = "查看结果"
                    holder.totalLayout.setOnClickListener { v ->
                        val intent = Intent(context, TransitionActivity::class.java)
                        intent.putExtra("orderId", item.commodityOrderId)
                        intent.putExtra("dataType", 4)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(intent)
                    }
                } else {
                    holder.statusBtnPayed.text = "查看名字"
                    // The names are not stored on the order, so the tap first fetches them and
                    // only then navigates.
                    holder.totalLayout.setOnClickListener { v ->
                        loadNameList(item)
                    }
                }
            }
            else -> holder.totalLayout.setOnClickListener(null)
        }

        // This runs after the state branches, so a duplicate-name row in state 2 ends up showing
        // 查看结果, not 起名中, while keeping the state-2 colours.
        if (item.type == CommodityType.DUPLICATE_NAME) {
            holder.statusBtnPayed.text = "查看结果"
        }
    }

    inner class OrderDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row's root view, which receives every click listener set in onBindViewHolder.
         */
        val totalLayout: ConstraintLayout = itemView.findViewById(R.id.total_layout)
        val expertInfoLayout: LinearLayout = itemView.findViewById(R.id.expert_info_layout)
        val nameTextView: TextView = itemView.findViewById(R.id.name_textview)
        val experienceTextView: TextView = itemView.findViewById(R.id.experience_textview)
        val orderPlanTextView: TextView = itemView.findViewById(R.id.order_plan_textview)
        val userInfoTextView: TextView = itemView.findViewById(R.id.user_info_textview)
        val payTimeTextView: TextView = itemView.findViewById(R.id.pay_time)
        val completeTimeTextView: TextView = itemView.findViewById(R.id.complete_time)
        val needPriceTextView: TextView = itemView.findViewById(R.id.need_price_textview)
        val statusBtnPayed: TextView = itemView.findViewById(R.id.status_btn_payed)
        val statusBtnUnpay: TextView = itemView.findViewById(R.id.status_btn_unpay)
        /**
         * Made visible only in state 2 and hidden in states 1 and 5.
         */
        val idTimeTextView: TextView = itemView.findViewById(R.id.id_time_text)
    }

    /**
     * Asynchronous. Nothing happens when the response data is null or the array is empty, and the
     * data must be a JSONArray or the cast throws.
     */
    fun loadNameList(orderDetail: OrderDetail) {
        NamingApi.instance.getOrderNames(orderDetail.commodityOrderId, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                val nameDetailListData = resultData.data ?: return
                var nameInfoList = ArrayList<NameListInfo>()
                val sourceData = GiveNameRequest()
                val nameList = nameDetailListData as JSONArray
                val size = nameList.length()
                if (size > 0) {
                    sourceData.page = 1
                    sourceData.gender = orderDetail.sex
                    // The first entry's isSingle and firstName stand for the whole order in
                    // sourceData, which always starts at page 1.
                    sourceData.isSingle = nameList.getJSONObject(0).optInt("isSingle")
                    sourceData.lastName = nameList.getJSONObject(0).optString("firstName")
                    sourceData.time = orderDetail.birthday

                    for (i in 0 until size) {
                        val nameInfo = NameListInfo()
                        // Each NameListInfo takes its birthday and gender from the order, not from
                        // the JSON entry.
                        nameInfo.birthday = sourceData.time

                        nameInfo.gender = sourceData.gender
                        // org.json's optInt and optDouble return 0 and NaN when a key is missing,
                        // so absent fields do not throw here.
                        nameInfo.nameId = nameList.getJSONObject(i).optInt("nameId")
                        nameInfo.isLock = nameList.getJSONObject(i).optInt("isLock")
                        nameInfo.isCollect = nameList.getJSONObject(i).optInt("isCollect")
                        nameInfo.score = nameList.getJSONObject(i).optDouble("score")
                        nameInfo.scoreStatus = nameList.getJSONObject(i).optInt("scoreStatus")
                        nameInfo.nameCollectId = nameList.getJSONObject(i).optInt("nameCollectId")
                        nameInfo.isSingle = nameList.getJSONObject(i).optInt("isSingle")
                        // Gson needs the TypeToken subclass to keep the List<String> element type
                        // at runtime. Each array is re-serialized to text, parsed into a list and
                        // then turned into an array.
                        nameInfo.pinyinList = com.google.gson.Gson().fromJson<List<String>>(
                                nameList.getJSONObject(i).optJSONArray("pinyinList").toString()
                                , PinyinListType().type
                        ).toTypedArray()
                        nameInfo.wordList = com.google.gson.Gson().fromJson<List<String>>(
                                nameList.getJSONObject(i).optJSONArray("wordList").toString()
                                , WordListType().type
                        ).toTypedArray()
                        nameInfo.wuxingList = com.google.gson.Gson().fromJson<List<String>>(
                                nameList.getJSONObject(i).optJSONArray("wuxingList").toString()
                                , WuxingListType().type
                        ).toTypedArray()
                        nameInfoList.add(nameInfo)
                    }

                    val intent = Intent(context, NameListActivity::class.java)
                    intent.putExtra("listDetail", nameInfoList)
                    intent.putExtra("sourceData", sourceData)
                    // dataType forwards the order's commodity type value, so NameListActivity sees
                    // which kind of order the names belong to.
                    intent.putExtra("dataType", orderDetail.type.value)
                    intent.putExtra("orderDetail", orderDetail)
                    context!!.startActivity(intent)
                }
            }
        })
    }

    fun requestWechatPay(commodityOrderId: Int) {
        // payType is fixed at 1, so the branch below runs for every successful response.
        val payType = 1
        val channel = NameApplication.instance.channel
        NamingApi.instance.payCommodityOrder(commodityOrderId, payType, channel, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // A non-zero code shows the server's message and stops, and the loading dialog is
                // not shown.
                if (resultData.code != 0) {
                    ToastUtils.showToast(resultData.message)
                    return
                }
                val payData = resultData.data ?: return
                val body = payData as JSONObject
                if (payType == 1) {
                    payLoadingAlert.show()
                    val wechatPayArgument = WechatPayArgument()
                    // The response's package key is stored in packageStr, and every other key maps
                    // to a field of the same name.
                    wechatPayArgument.packageStr = body.optString("package")
                    wechatPayArgument.appid = body.optString("appid")
                    wechatPayArgument.sign = body.optString("sign")
                    wechatPayArgument.partnerid = body.optString("partnerid")
                    wechatPayArgument.prepayid = body.optString("prepayid")
                    wechatPayArgument.noncestr = body.optString("noncestr")
                    wechatPayArgument.timestamp = body.optString("timestamp")
                    // WXManager receives the signed arguments together with the adapter's context.
                    WXManager.WechatPayHelper.pay(wechatPayArgument, context)
                }
            }
        })
    }
}
