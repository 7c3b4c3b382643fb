/*
 * Shows a list of generated names in a RecyclerView and handles buying more of them. The list
 * comes from the fragment arguments, then from a paged name search or from the names of an
 * existing order. dataType picks the mode: 0 is search mode with paging and an unlock-all button,
 * the EXPERT_GIVE_NAME value shows expert advice and a repeat-purchase button, and any other value
 * hides the bottom bar. Payment runs in a chain: startRepeatBuy creates a repeat order,
 * startWechatPay fetches the WeChat arguments and opens the client, and EventBus events close the
 * loading dialog afterwards. onViewCreated runs initViews before registering with EventBus, so the
 * lateinit dialog is assigned before any event arrives.
 */
package com.zenrario.qiming.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NameListAdapter
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.event.CommodityPayedEvent
import app.event.VipPayedEvent
import app.event.PayFailedEvent
import app.session.AppState
import app.ui.dialog.LoadingDialog
import app.ui.dialog.UnlockNameDialog
import app.util.PulseAnimator
import app.util.ToastUtils
import app.wechat.WXManager.WechatPayHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.NameApplication
import com.zenrario.qiming.activity.MainActivity
import com.zenrario.qiming.activity.OrderListActivity
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.GiveNameRequest
import com.zenrario.qiming.beans.NameListInfo
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.beans.WechatPayArgument
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class GiveNameListFragment : Fragment()
{
    /**
     * The inflated layout from onCreateView. Views are looked up later through requireView(), not
     * through this field.
     */
    var rootView : View? = null
    /**
     * The list currently shown. Each load replaces it as a whole and then calls refreshAdapter.
     */
    var nameList : List<NameListInfo>? = null
    /**
     * The search parameters. The change-page button increments page, and loadNameList overwrites
     * the fields from the server's baseQuery echo.
     */
    var giveNameRequest : GiveNameRequest? = null
    var nameAdapter : NameListAdapter? = null
    /**
     * Must be set whenever dataType is nonzero, because reloadData and startRepeatBuy dereference
     * it with !!.
     */
    var orderDetail: OrderDetail? = null
    /**
     * 0 means search results. Other values are compared against CommodityType values in initViews.
     */
    var dataType = 0

    /**
     * Assigned in initViews. Shown in startWechatPay and dismissed by the payment event handlers.
     */
    lateinit var payLoadingAlert : LoadingDialog

    val TAG = "com.zenrario.qiming.GiveNameList"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        Log.i(TAG, "创建起名列表界面")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_name_list, container, false)
        return rootView
    }

    /**
     * A failed payment only closes the loading dialog, so the user stays on this page and can try
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayFailedEvent(event: PayFailedEvent) {
        if(payLoadingAlert.isShowing)
            payLoadingAlert.dismiss()
    }

    /**
     * VIP payment events reach this subscriber but cause no action here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayedEvent(event: VipPayedEvent) {

    }

    /**
     * After a paid commodity, a single-name purchase or an expert order opens OrderListActivity
     * with type 2 and finishes the host activity. Other order types only close the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayedEvent(event: CommodityPayedEvent) {
        if(payLoadingAlert.isShowing)
            payLoadingAlert.dismiss()
        if(event.commodityType == CommodityType.SINGLE_NAME)
        {
            Log.i("com.zenrario.qiming", "订单详情界面跳转订单起名中")
            val intent = Intent(requireContext(), OrderListActivity::class.java)
            intent.putExtra("type", 2)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            getActivity()?.finish()

        }
        else
        {
            // For commodities other than a single name, the fragment's own orderDetail type
            // decides, not the event.
            when(orderDetail?.type)
            {
                CommodityType.EXPERT_GIVE_NAME->{
                    Log.i("com.zenrario.qiming", "订单详情界面跳转订单起名中")
                    val intent = Intent(requireContext(), OrderListActivity::class.java)
                    intent.putExtra("type", 2)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    getActivity()?.finish()
                }
                else->{}
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keys that are missing leave the fields null and dataType at 0. The casts are unchecked,
        // so a wrong serialized type fails only when the value is used.
        arguments?.let { args ->
            nameList = args.getSerializable("listDetail") as List<NameListInfo>?
            giveNameRequest = args.getSerializable("sourceData") as GiveNameRequest?
            dataType = args.getInt("dataType", 0)
            orderDetail = args.getSerializable("orderDetail") as OrderDetail?
        }
        initViews()
        // Registered after initViews so that the handlers find payLoadingAlert assigned.
        // onDestroyView undoes this.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    fun refreshAdapter()
    {
        // initViews calls this before any list may exist, so it does nothing until both the list
        // and the adapter are present, nor once the fragment has left its activity.
        if(nameList != null && nameAdapter != null && context != null)
            nameAdapter?.updateData(nameList!!, requireContext())
    }

    fun startRepeatBuy()
    {
        // This requires orderDetail to be set. The repeat order made from it supplies the
        // commodityOrderId that is actually paid.
        NamingApi.getInstance().createRepeatOrder(orderDetail?.commodityOrderId!!, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // A nonzero code shows the server's message, and no payment is started.
                if(resultData.code != 0)
                {
                    ToastUtils.showToast(resultData.message)
                    return
                }
                if(resultData.data != null)
                {
                    val jsonObj = resultData.data as JSONObject
                    // optInt returns 0 when the key is absent, and that 0 would be passed on as
                    // the order id.
                    startWechatPay(jsonObj.optInt("commodityOrderId"))
                }
            }
        })
    }

    /**
     * Requests payment parameters for orderId with pay type 1 and the application's channel, then
     * hands them to the WeChat helper.
     */
    fun startWechatPay(orderId: Int)
    {
        // Fixed at 1, so the WeChat branch below is the only one that can run.
        val payType = 1
        val channel = NameApplication.getInstance().channel
        NamingApi.getInstance().payCommodityOrder(orderId, payType, channel, object :

            ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                if(resultData.code != 0)
                {
                    ToastUtils.showToast(resultData.message)
                    return
                }

                if(resultData.data != null)
                {
                    val jsonObj = resultData.data as JSONObject
                    if(payType == 1)
                    {
                        // The dialog stays up while the WeChat client runs. It is closed by the
                        // PayFailedEvent or CommodityPayedEvent events.
                        payLoadingAlert.show()
                        // The run block returns this, so wechatArgument is the filled-in
                        // WechatPayArgument and not the result of the last assignment.
                        val wechatArgument = WechatPayArgument().run {
                            packageStr = jsonObj.optString("package")
                            appid = jsonObj.optString("appid")
                            sign = jsonObj.optString("sign")
                            partnerid = jsonObj.optString("partnerid")
                            prepayid = jsonObj.optString("prepayid")
                            noncestr = jsonObj.optString("noncestr")
                            timestamp = jsonObj.optString("timestamp")
                            this
                        }

                        WechatPayHelper.pay(wechatArgument, requireContext())
                    }
                }
            }
        })
    }

    /**
     * Builds the dialog and the adapter, then wires the buttons according to dataType. It runs
     * from onViewCreated before EventBus registration.
     */
    fun initViews()
    {
        payLoadingAlert = LoadingDialog(requireContext())
        // The adapter calls reloadData to ask the fragment for fresh data. Nonzero dataType needs
        // orderDetail, because of the !! dereferences.
        nameAdapter = object : NameListAdapter() {
            override fun reloadData() {
                // Search results page through the request; order results are reloaded from the order
                if(dataType != 0)
                    loadNamesForOrder(orderDetail!!.commodityOrderId, orderDetail!!.birthday, orderDetail!!.sex)
                else
                    loadNameList()
            }
        }
        // Fills the adapter with the list passed in the arguments, if there is one, before the
        // adapter is attached to the RecyclerView.
        refreshAdapter()
        requireView().findViewById<RecyclerView>(R.id.name_list_recycle_view).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.name_list_recycle_view).adapter =
            nameAdapter
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
        // task and brings it forward with type 3.
        requireView().findViewById<ImageView>(R.id.expert_btn).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?) {
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("type",3)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }

        })
        // Search mode: paging, and an unlock-all button that opens a purchase dialog.
        if(dataType == 0)
        {
            requireView().findViewById<TextView>(R.id.change_page_btn).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?) {
                    if(giveNameRequest != null)
                        // Moves to the next page and reloads. For example, page 1 becomes a
                        // request for page 2, then the server's baseQuery sets page to whatever it
                        // reports. With no request, loadNameList returns at once.
                        giveNameRequest!!.page = giveNameRequest?.page!! + 1
                    loadNameList()
                }
            })
            PulseAnimator.startPulse(requireView().findViewById(R.id.unlock_all_btn))
            requireView().findViewById<LinearLayout>(R.id.unlock_all_btn).setOnClickListener {

                // Builds an UNLOCK_GOOD_NAME order from the current search. The local orderDetail
                // is an empty JSONObject, so orderDetails is "{}", and it shadows the field of the
                // same name.
                val order = OrderDetail()
                val orderDetail = JSONObject()
                order.run{
                    firstName = giveNameRequest?.lastName
                    secondName = ""
                    birthday = giveNameRequest?.time
                    // These !! dereferences require giveNameRequest to be non-null when the button
                    // is pressed.
                    sex = giveNameRequest!!.gender
                    isSingle = giveNameRequest!!.isSingle
                    selectOrderPlan = null
                    orderDetails = orderDetail.toString()
                    remark = ""
                    type = CommodityType.UNLOCK_GOOD_NAME
                    expertName = ""
                    expertTitle = ""
                }

                // The dialog gets the host activity as its owner before it is shown.
                val unlockNameDialog = UnlockNameDialog(order, requireContext())
                unlockNameDialog.setOwnerActivity(requireActivity())
                unlockNameDialog.show()
            }
        }
        else if(dataType == CommodityType.EXPERT_GIVE_NAME.value)
        {
            requireView().findViewById<ConstraintLayout>(R.id.bottom_bar).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.expert_suggestion).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.id_suggestion_content).text = orderDetail?.expertAdvise
            PulseAnimator.startPulse(requireView().findViewById(R.id.id_repeat_buy_discount_layout))
            // A null or nonzero srcOrderId gets the first label, and exactly 0 gets the second.
            // Both branches differ only in the text, and both call startRepeatBuy.
            if(orderDetail?.srcOrderId == null || orderDetail!!.srcOrderId != 0)
            {
                // Only users with memberGrade 1 or lower see the button. Otherwise its visibility
                // is left as the layout defines it.
                if(AppState.accessor.userInfo.memberGrade <= 1)
                {
                    requireView().findViewById<ConstraintLayout>(R.id.id_repeat_buy_discount_layout).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.id_repeat_buy_text).text = "继续购买"
                    requireView().findViewById<ConstraintLayout>(R.id.id_repeat_buy_discount_layout).setOnClickListener(object :
                        View.OnClickListener
                    {
                        override fun onClick(view: View?) {
                            startRepeatBuy()
                        }
                    })
                }
            }
            else
            {
                if(AppState.accessor.userInfo.memberGrade <= 1)
                {
                    requireView().findViewById<ConstraintLayout>(R.id.id_repeat_buy_discount_layout).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.id_repeat_buy_text).text = "5折继续购买"
                    requireView().findViewById<ConstraintLayout>(R.id.id_repeat_buy_discount_layout).setOnClickListener(object :
                        View.OnClickListener
                    {
                        override fun onClick(view: View?) {
                            startRepeatBuy()
                        }
                    })
                }
            }
        }
        else
        {
            // Any other nonzero dataType shows the list without purchase controls.
            requireView().findViewById<ConstraintLayout>(R.id.bottom_bar).visibility = View.GONE
        }

    }

    /**
     * Loads the names already attached to an order. birthday and sex come from the order, because
     * the server entries do not carry them.
     */
    fun loadNamesForOrder(orderId: Int, birthday : String, sex : Int)
    {
        NamingApi.getInstance().getOrderNames(orderId, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // The result code is not checked. Null data or an empty array leaves the current
                // list on screen unchanged.
                if(resultData.data != null)
                {
                    val list = ArrayList<NameListInfo>()
                    val jsonArray = resultData.data as JSONArray
                    val length = jsonArray.length()
                    if(length > 0)
                    {
                        // If a request object exists, it is rewritten from the first entry so that
                        // it describes this order: page 1, the given sex and birthday, and the
                        // entry's isSingle and firstName.
                        giveNameRequest?.run {
                            page = 1
                            gender = sex
                            isSingle = jsonArray.getJSONObject(0).optInt("isSingle")
                            lastName = jsonArray.getJSONObject(0).optString("firstName")
                            time = birthday
                        }

                        for(i in 0 until length) {
                            val nameInfo = NameListInfo()
                            nameInfo.run {
                                this.birthday = giveNameRequest?.time
                                this.gender = giveNameRequest!!.gender
                                nameId = jsonArray.getJSONObject(i).optInt("nameId")
                                isLock = jsonArray.getJSONObject(i).optInt("isLock")
                                isCollect = jsonArray.getJSONObject(i).optInt("isCollect")
                                score = jsonArray.getJSONObject(i).optDouble("score")
                                scoreStatus = jsonArray.getJSONObject(i).optInt("scoreStatus")
                                nameCollectId = jsonArray.getJSONObject(i).optInt("nameCollectId")
                                isSingle = jsonArray.getJSONObject(i).optInt("isSingle")
                                var gson = Gson()
                                // Gson turns each JSON array of strings into a List<String>
                                // through the token's type, which is then copied into an array.
                                pinyinList = gson.fromJson<List<String>>(jsonArray.getJSONObject(i).optJSONArray("pinyinList").toString(), LoadPinyinToken().type).toTypedArray()

                                gson = Gson()
                                wordList = gson.fromJson<List<String>>(jsonArray.getJSONObject(i).optJSONArray("wordList").toString(), LoadWordToken().type).toTypedArray()

                                gson = Gson()
                                wuxingList = gson.fromJson<List<String>>(jsonArray.getJSONObject(i).optJSONArray("wuxingList").toString(), LoadWuxingToken().type).toTypedArray()
                            }
                            list.add(nameInfo)
                        }
                        nameList = list
                        refreshAdapter()
                    }
                }
            }
        })
    }

    /**
     * Runs the search for the current page of giveNameRequest. With no request it does nothing.
     */
    fun loadNameList(){
        if(giveNameRequest == null)
            return

        NamingApi.getInstance().searchNames(giveNameRequest!!.page, giveNameRequest!!.gender, giveNameRequest!!.isSingle, giveNameRequest!!.time, giveNameRequest!!.lastName, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // This refers to the same object as giveNameRequest, so the edits below change the
                // field directly. The later assignment back is therefore the same reference.
                val updateRequest = giveNameRequest
                val list = ArrayList<NameListInfo>()
                // The server echoes the query under other names: sex maps to gender, firstName to
                // lastName and birthday to time.
                if(resultData.baseQuery != null)
                {
                    val baseQuery = resultData.baseQuery as JSONObject
                    // updateRequest!! assumes giveNameRequest is still set when the response
                    // arrives.
                    updateRequest!!.run {
                        page = baseQuery.optInt("page")
                        gender = baseQuery.optInt("sex")
                        lastName = baseQuery.optString("firstName")
                        isSingle = baseQuery.optInt("isSingle")
                        time = baseQuery.optString("birthday")
                    }
                }

                // Without data the list stays empty.
                if(resultData.data != null)
                {
                    Log.i(TAG, "重新获取名字列表")
                    val jsonArray = resultData.data as JSONArray
                    val length = jsonArray.length()
                    for(i in 0 until length) {
                        val nameInfo = NameListInfo()
                        nameInfo.run {
                            birthday = updateRequest?.time
                            gender = updateRequest!!.gender
                            nameId = jsonArray.getJSONObject(i).optInt("nameId")
                            isLock = jsonArray.getJSONObject(i).optInt("isLock")
                            isCollect = jsonArray.getJSONObject(i).optInt("isCollect")
                            score = jsonArray.getJSONObject(i).optDouble("score")
                            scoreStatus = jsonArray.getJSONObject(i).optInt("scoreStatus")
                            nameCollectId = jsonArray.getJSONObject(i).optInt("nameCollectId")
                            isSingle = jsonArray.getJSONObject(i).optInt("isSingle")
                            var gson = Gson()
                            pinyinList = gson.fromJson<List<String>>(jsonArray.getJSONObject(i).optJSONArray("pinyinList").toString(), RefreshPinyinToken().type).toTypedArray()

                            gson = Gson()
                            wordList = gson.fromJson<List<String>>(jsonArray.getJSONObject(i).optJSONArray("wordList").toString(), RefreshWordToken().type).toTypedArray()

                            gson = Gson()
                            wuxingList = gson.fromJson<List<String>>(jsonArray.getJSONObject(i).optJSONArray("wuxingList").toString(), RefreshWuxingToken().type).toTypedArray()
                        }
                        list.add(nameInfo)
                    }
                }
                // Unlike loadNamesForOrder, this always replaces the list, so a response without
                // data clears the screen.
                nameList = list
                giveNameRequest = updateRequest
                refreshAdapter()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, which runs again for a new view.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    /**
     * Each subclass fixes List<String> as a runtime type for Gson. All six describe the same type,
     * and any one of them would work for each field.
     */
    class LoadPinyinToken : TypeToken<List<String>>()
    class LoadWordToken : TypeToken<List<String>>()
    class LoadWuxingToken : TypeToken<List<String>>()

    class RefreshPinyinToken : TypeToken<List<String>>()
    class RefreshWordToken : TypeToken<List<String>>()
    class RefreshWuxingToken : TypeToken<List<String>>()

}
