/*
 * Turns an intent extra named "dataType" into one network request to NamingApi, then forwards the
 * parsed result to the matching result screen. dispatchRequest reads the type and the request
 * object from the intent, stores it, and calls one of four loaders. Each loader handles its
 * ApiCallback the same way: code 0 builds beans and starts the next activity; any other code shows
 * the server message and finishes. The name-list and analysis loaders wait 500 ms before
 * navigating. The order and duplicate queries navigate at once.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.ui.BaseActivity
import app.util.GsonUtils
import app.util.ToastUtils
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.R.id
import com.zenrario.qiming.beans.BaseParse
import com.zenrario.qiming.beans.GiveNameRequest
import com.zenrario.qiming.beans.GouzaoParse
import com.zenrario.qiming.beans.JiXiongParse
import com.zenrario.qiming.beans.NameListInfo
import com.zenrario.qiming.beans.NameNumBean
import com.zenrario.qiming.beans.NameParse
import com.zenrario.qiming.beans.OrderDetail
import com.zenrario.qiming.beans.ResolveNameDetail
import com.zenrario.qiming.beans.ResolveNameRequest
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * 中转页，用于接口请求
 * datatype :  0-起名接口；1、2-解名接口；3-查重接口; 4-订单查询
 */
class TransitionActivity : BaseActivity() {

    /**
     * Set once in dispatchRequest from the intent. It chooses which loader runs, and getDataType
     * later passes it on to ResolveNameActivity. It stays -1 when the extra is missing.
     */
    private var dataType = -1 //0-起名接口；1、2-解名接口；3-查重接口；4-订单查询

    //起名接口
    private var giveNameRequest: GiveNameRequest? = null
    /**
     * Each of these empty subclasses captures List<String> as a reified generic type, so Gson can
     * deserialize a JSON string array into strings. All eight tokens in the class resolve to the
     * same type; they differ only by which field they are used for.
     */
    inner class GiveNameWordListToken : TypeToken<List<String>>() {}
    inner class GiveNamePinyinListToken : TypeToken<List<String>>() {}
    inner class GiveNameWuxingListToken : TypeToken<List<String>>() {}


    //解名和查重接口
    private var resolveNameRequest: ResolveNameRequest? = null
    /**
     * Same List<String> capture as the name-list tokens; these are used only when parsing the
     * name-analysis response.
     */
    inner class ResolveNameWordListToken : TypeToken<List<String>>() {} //wordList 姓名字汉字
    inner class ResolveNamePinyinListToken : TypeToken<List<String>>() {} //pinyinList 姓名字拼音
    inner class ResolveNameWuxingListToken : TypeToken<List<String>>() {} //wuxingList 姓名字五行
    inner class ResolveNameWuGeWuXingListToken : TypeToken<List<String>>() {} //wuGeWuXingList 姓名字列表对应五格五行
    inner class ResolveNameWuGeBiHuaListToken : TypeToken<List<String>>() {} //wuGeBiHuaList 姓名字列表对应五格笔划

    /**
     * The layout must be set before dispatchRequest, because dispatchRequest looks up the
     * animation and title views by id straight away.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transition)
        dispatchRequest()
    }

    /**
     * Read inside the delayed navigation of loadResolveDetail, so the result screen learns whether
     * it was opened as type 1 or type 2.
     */
    fun getDataType(): Int {
        return dataType
    }

    /**
     * Starts the logo animation, sets the title text and fires exactly one request for types 0 to
     * 4. For any other value, including the -1 default, no request starts and the activity stays
     * open with the animation running.
     */
    fun dispatchRequest() {
        val fadeView: LottieAnimationView = findViewById(id.transition_logo)
        fadeView.playAnimation()
        // The caller chooses the branch: 0 means name search, 1 or 2 mean name analysis, 3 means
        // duplicate check, and 4 means order lookup.
        dataType = intent.getIntExtra("dataType", -1)
        if (dataType == 0) {
            val titleView: TextView = findViewById(id.title_textview)
            titleView.text = "正在起名…"
            // The "sourceData" extra must hold a GiveNameRequest for type 0 and a
            // ResolveNameRequest for types 1 to 3, because the casts here are unchecked against
            // the type.
            val request = intent.getSerializableExtra("sourceData") as GiveNameRequest
            giveNameRequest = request
            loadNameList(request)
        } else if (dataType == 1 || dataType == 2) {
            val titleView: TextView = findViewById(id.title_textview)
            titleView.text = "正在解名…"
            val request = intent.getSerializableExtra("sourceData") as ResolveNameRequest
            resolveNameRequest = request
            loadResolveDetail(request)
        } else if (dataType == 3) {
            val titleView: TextView = findViewById(id.title_textview)
            titleView.text = "正在查询…"
            val request = intent.getSerializableExtra("sourceData") as ResolveNameRequest
            resolveNameRequest = request
            queryDuplicate(request)
        }else if (dataType == 4) {
            val titleView: TextView = findViewById(id.title_textview)
            titleView.text = "正在查询…"
            // Type 4 needs only the order id and no request object; a missing extra gives 0.
            val orderId = intent.getIntExtra("orderId", 0)
            queryOrderResult(orderId)
        }
    }

    //查询订单
    fun queryOrderResult(orderId: Int) {
        // The result is shown in the same DuplicateActivity used by queryDuplicate. The name and
        // birthday extras are sent as empty strings, and isOrder is true, so that screen can tell
        // it was reached from an order rather than from the form.
        NamingApi.getInstance().checkDuplicateOrder(orderId, object : ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // Only code 0 counts as success. Any other code falls through to the toast and
                // finish below.
                if (resultData.code == 0) {
                    var data = resultData.data.toString()
                    var jsonData = GsonUtils.fromJson(data, NameNumBean::class.java)
                    Log.e("DuplicateActivity", "onResponseSucceed")
                    val intent = Intent(this@TransitionActivity, DuplicateActivity::class.java)
                    intent.putExtra("data", jsonData)
                    intent.putExtra("firstName", "")
                    intent.putExtra("otherName", "")
                    intent.putExtra("birthday", "")
                    intent.putExtra("isOrder", true)
                    // NEW_TASK together with finish() means this transition screen is not left on
                    // the back stack behind the result screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                } else {
                    // On failure the screen closes, so the user returns to whatever launched it.
                    ToastUtils.showToast(resultData?.message)
                    finish()
                }
            }

        })
    }

    //查询重名
    fun queryDuplicate(request: ResolveNameRequest) {
        // Sends the surname, given name, gender and time from the form, and on success opens
        // DuplicateActivity with them.
        NamingApi.getInstance().checkDuplicateName(
            request.lastName,
            request.firstName,
            request.gender,
            request.time,
            object : ApiCallback() {
                override fun onResult(resultData: ApiResult) {
                    if (resultData.code == 0) {
                        // The raw data is turned back into a string and parsed with Gson into
                        // NameNumBean, which is then passed whole as the "data" extra.
                        var data = resultData.data.toString()
                        var jsonData = GsonUtils.fromJson(data, NameNumBean::class.java)
                        Log.e("DuplicateActivity", "onResponseSucceed")
                        val intent = Intent(this@TransitionActivity, DuplicateActivity::class.java)
                        intent.putExtra("data", jsonData)
                        // The extra named firstName carries request.lastName, and otherName
                        // carries request.firstName. DuplicateActivity reads these keys, so the
                        // pairing has to stay as it is.
                        intent.putExtra("firstName", request.lastName)
                        intent.putExtra("otherName", request.firstName)
                        intent.putExtra("birthday", request.time)
                        // The gender picked in the form, for the unlock order.
                        intent.putExtra("sex", request.gender)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        ToastUtils.showToast(resultData?.message)
                        finish()
                    }
                }

            })
    }

    //接口：起名
    fun loadNameList(request: GiveNameRequest) {
        // Requests one page of suggested names and turns each item of the data array into a
        // NameListInfo. It then opens NameListActivity with the list, the possibly updated
        // request, and an OrderDetail built from it.
        NamingApi.getInstance()
            .searchNames(request.page, request.gender, request.isSingle, request.time, request.lastName, object : ApiCallback() {
                override fun onResult(resultData: ApiResult) {
                    if (resultData.code == 0) {
                        val listDetail: MutableList<NameListInfo> = mutableListOf<NameListInfo>()
                        // If the server echoes baseQuery, it overwrites the request fields before
                        // the loop, so every list item and the forwarded request use the server's
                        // values. If baseQuery is absent, the request keeps the caller's values.
                        // If a key is missing inside it, optInt writes 0 and optString writes an
                        // empty string.
                        var baseQuery = resultData.baseQuery as JSONObject?
                        baseQuery?.apply {
                            request.page = optInt("page")
                            request.gender = optInt("sex")
                            // The server key firstName is stored in request.lastName. This is the
                            // same field that is later copied to OrderDetail.firstName.
                            request.lastName = optString("firstName")
                            request.isSingle = optInt("isSingle")
                            request.time = optString("birthday")
                        }
                        // A null data array still navigates, with an empty list. For example, a
                        // three-element array yields three NameListInfo entries in the same order.
                        var jsonArray = resultData.data as JSONArray?
                        jsonArray?.apply {
                            for (index in 0 until length()) {
                                // Birthday and gender are copied into each item from the request,
                                // after the baseQuery merge above.
                                val detail = NameListInfo().apply {
                                    birthday = request.time //出生年月日
                                    gender = request.gender
                                }
                                val data = jsonArray.getJSONObject(index)
                                detail.nameId = data.optInt("nameId") //名字ID
                                detail.isLock = data.optInt("isLock") //是否锁定权限
                                detail.isCollect = data.optInt("isCollect") //是否收藏
                                // The numeric fields use opt* getters, so a missing key gives 0,
                                // or NaN for score, instead of throwing.
                                detail.score = data.optDouble("score") //评分
                                //scoreStatus 评分状态
                                detail.scoreStatus = data.optInt("scoreStatus")
                                detail.nameCollectId = data.optInt("nameCollectId") //收藏id
                                //isSingle 姓名类型
                                detail.isSingle = data.optInt("isSingle")
                                // Each string list goes through JSONArray.toString and then Gson
                                // with a TypeToken, and the result is stored as an array. The key
                                // must be present, because a null array becomes the string "null",
                                // Gson returns null, and toTypedArray would then throw.
                                var pinyinListArray = data.opt("pinyinList") as? JSONArray
                                var pinyinList = pinyinListArray.toString()
                                var list = Gson().fromJson<List<String>>(pinyinList, GiveNamePinyinListToken().type)
                                detail.pinyinList = list.toTypedArray()

                                var wordListArray = data.opt("wordList") as? JSONArray
                                var wordList = wordListArray.toString()
                                list = Gson().fromJson<List<String>>(wordList, GiveNameWordListToken().type)
                                detail.wordList = list.toTypedArray()

                                var wuxing =data.opt("wuxingList") as? JSONArray
                                var wuxingList = Gson().fromJson<List<String>>(wuxing.toString(), GiveNameWuxingListToken().type)
                                detail.wuxingList = wuxingList.toTypedArray()

                                listDetail.add(detail)
                            }
                        }
                        // The new Handler is bound to the calling thread's Looper. It delays
                        // navigation by 500 ms, which gives the loading animation time to play
                        // after a fast response.
                        Handler().postDelayed({
                            // OrderDetail repeats the search parameters, including the baseQuery
                            // overrides, for the next screen.
                            var orderDetail = OrderDetail()
                            orderDetail.apply {
                                isSingle = request.isSingle
                                firstName = request.lastName
                                birthday = request.time
                                sex = request.gender
                            }
                            val intent = Intent(this@TransitionActivity, NameListActivity::class.java)
                            // The MutableList is passed as Serializable, so the NameListInfo
                            // elements must be serializable for the extra to be stored.
                            intent.putExtra("listDetail", listDetail as Serializable)
                            intent.putExtra("sourceData", request)
                            intent.putExtra("orderDetail", orderDetail)
                            // Type 0 is passed on so that NameListActivity knows this list came
                            // from the name search.
                            intent.putExtra("dataType", 0)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            finish()
                        }, 500)
                    } else {
                        ToastUtils.showToast(resultData?.message)
                        finish()
                    }
                }

            })
    }

    //接口：解名
    fun loadResolveDetail(request: ResolveNameRequest) {
        // Requests a full analysis of one name and builds a ResolveNameDetail from five sections:
        // nameParse.nameInfo, baseParse, jiXiongParse, nameParse word lists and gouZaoParse. It
        // then opens ResolveNameActivity.
        NamingApi.getInstance().fetchNameAnalysis(
            request.gender, request.isSingle, request.time,
            request.lastName, request.firstName, request.isNameParse, object : ApiCallback() {
                override fun onResult(resultData: ApiResult) {
                    if (resultData.code == 0) {
                        val detail = ResolveNameDetail()
                        // If data is null, the apply block is skipped and an empty
                        // ResolveNameDetail is still forwarded after the delay.
                        var jsonObject = resultData.data as JSONObject?
                        jsonObject?.apply {

                            val gouzaoParse = GouzaoParse()
                            val jiXiongParse = JiXiongParse()
                            //baseParse
                            val baseParse = BaseParse()
                            //nameParse
                            val nameParse = NameParse()
                            //名字信息
                            val nameInfo = NameListInfo()
                            // nameInfo lives under nameParse. The !! calls below require both
                            // nameParse and nameInfo to be present, or a NullPointerException is
                            // thrown inside the callback.
                            var nameParseObject =  optJSONObject("nameParse")
                            var nameInfoObject = nameParseObject?.optJSONObject("nameInfo")
                            // The same nameId goes both on nameInfo and on the top-level detail.
                            nameInfo.nameId = nameInfoObject?.optInt("nameId")!!
                            detail.nameId = nameInfoObject?.optInt("nameId")!!
                            nameInfo.isLock = nameInfoObject?.optInt("isLock")!!
                            nameInfo.isSingle = nameInfoObject?.optInt("isSingle")!!
                            nameInfo.isCollect = nameInfoObject?.optInt("isCollect")!!
                            nameInfo.score = nameInfoObject?.optDouble("score")!!
                            nameInfo.scoreStatus = nameInfoObject?.optInt("scoreStatus")!!
                            nameInfo.nameCollectId = nameInfoObject?.optInt("nameCollectId")!!

                            // These are parsed in the same way as the name list: JSONArray to
                            // string, then Gson to List<String>, then an array. This covers the
                            // word, pinyin, wuxing, wuGe wuxing and wuGe stroke lists.
                            var wordListArray = nameInfoObject?.opt("wordList") as? JSONArray
                            var wordList = wordListArray.toString()
                            var list = Gson().fromJson<List<String>>(wordList, ResolveNameWordListToken().type)
                            nameInfo.wordList = list.toTypedArray()

                            var pinyinListArray = nameInfoObject?.opt("pinyinList") as? JSONArray
                            var pinyinList = pinyinListArray.toString()
                            list = Gson().fromJson<List<String>>(pinyinList, ResolveNamePinyinListToken().type)
                            nameInfo.pinyinList = list.toTypedArray()

                            var wuxingListArray = nameInfoObject?.opt("wuxingList") as? JSONArray
                            var wuxingList = wuxingListArray.toString()
                            list = Gson().fromJson<List<String>>(wuxingList, ResolveNameWuxingListToken().type)
                            nameInfo.wuxingList = list.toTypedArray()

                            var wuGeWuXingListArray = nameInfoObject?.opt("wuGeWuXingList") as? JSONArray
                            var wuGeWuXingList = wuGeWuXingListArray.toString()
                            list = Gson().fromJson<List<String>>(wuGeWuXingList, ResolveNameWuGeWuXingListToken().type)
                            nameInfo.wuGeWuXingList = list.toTypedArray()

                            var wuGeBiHuaListArray = nameInfoObject?.opt("wuGeBiHuaList") as? JSONArray
                            var wuGeBiHuaList = wuGeBiHuaListArray.toString()
                            list = Gson().fromJson<List<String>>(wuGeBiHuaList, ResolveNameWuGeBiHuaListToken().type)
                            nameInfo.wuGeBiHuaList = list.toTypedArray()

                            // Explicit fallbacks are used here: 0 when isShici is missing, and an
                            // empty string when shici is missing.
                            nameInfo.isShici = nameInfoObject!!.optInt("isShici", 0)
                            nameInfo.shici = nameInfoObject?.optString("shici", "")


                            //baseParse
                            var baseParseObject = optJSONObject("baseParse")
                            // Every baseParse field is read with a safe call, so a missing
                            // baseParse object leaves these fields null instead of throwing.
                            baseParse.apply {
                                summary = baseParseObject?.optString("summary")
                                xiangKe = baseParseObject?.optString("xiangKe")
                                explain = baseParseObject?.optString("explain")
                                proposal = baseParseObject?.optString("proposal")
                                xiangSheng = baseParseObject?.optString("xiangSheng")
                                wuXingSummary = baseParseObject?.optString("wuXingSummary")
                            }

                            //jiXiongParse
                            var jiXiongParseObject = optJSONObject("jiXiongParse")

                            //三才
                            var sancaiParse = jiXiongParse.SanCaiParse()
                            // sanCaiParse and wuGeParse sit inside jiXiongParse. Their string
                            // fields are null when either level is missing.
                            var sanCaiParseObject = jiXiongParseObject?.optJSONObject("sanCaiParse")
                            sancaiParse.apply {
                                tian = sanCaiParseObject?.optString("tian")
                                di = sanCaiParseObject?.optString("di")
                                ren = sanCaiParseObject?.optString("ren")
                            }

                            //五格
                            var wuGeParse = jiXiongParse.WuGeParse()
                            var wuGeParseObject = jiXiongParseObject?.optJSONObject("wuGeParse")
                            wuGeParse.apply {
                                tian = wuGeParseObject?.optString("tian")
                                di = wuGeParseObject?.optString("di")
                                zong = wuGeParseObject?.optString("zong")
                                ren = wuGeParseObject?.optString("ren")
                                wai = wuGeParseObject?.optString("wai")

                                var wordMapList = mutableListOf<JiXiongParse.WuGeParse.WordMap>()
                                var wordMapArray = wuGeParseObject?.optJSONArray("wordMap")
                                // Unlike the string fields, this loop needs the wordMap array: the
                                // !! on its length throws if the array is absent. An empty array
                                // gives an empty wordMapList.
                                for (i in 0 until wordMapArray?.length()!!) {
                                    val wordMap = wuGeParse.WordMap()
                                    val wordMapObj = wordMapArray?.getJSONObject(i)
                                    wordMap.num = wordMapObj?.optInt("num")!!
                                    wordMap.word = wordMapObj?.optString("word")!!
                                    wordMapList.add(wordMap)
                                }
                                this.wordMapList = wordMapList

                            }
                            //descriptionList
                            var descriptionList = jiXiongParse.DescriptionList()
                            // The numeric fields use !!, so the descriptionList object has to
                            // exist even though its string fields would survive without it.
                            var descriptionListObject = jiXiongParseObject?.optJSONObject("descriptionList")
                            descriptionList.apply {
                                // The id and the two timestamps are read with optInt and optLong,
                                // so missing keys become 0 as long as the object itself exists.
                                id = descriptionListObject?.optInt("id")!!
                                createTime = descriptionListObject?.optLong("createTime")!!
                                updateTime = descriptionListObject?.optLong("updateTime")!!
                                sancai = descriptionListObject?.optString("sancai")
                                generalRemarks = descriptionListObject?.optString("generalRemarks")
                                characters = descriptionListObject?.optString("characters")
                                will = descriptionListObject?.optString("will")
                                cause = descriptionListObject?.optString("cause")
                                family = descriptionListObject?.optString("family")
                                marriage = descriptionListObject?.optString("marriage")
                                children = descriptionListObject?.optString("children")
                                socialContact = descriptionListObject?.optString("socialContact")
                                spirit = descriptionListObject?.optString("spirit")
                                fortune = descriptionListObject?.optString("fortune")
                                healthy = descriptionListObject?.optString("healthy")
                                oldLuck = descriptionListObject?.optString("oldLuck")
                                baseEvalaute = descriptionListObject?.optString("baseEvalaute")
                                baseLuck = descriptionListObject?.optString("baseLuck")
                                relationEvalaute = descriptionListObject?.optString("relationEvalaute")
                                relationLuck = descriptionListObject?.optString("relationLuck")
                                successEvalaute = descriptionListObject?.optString("successEvalaute")
                                successLuck = descriptionListObject?.optString("successLuck")
                                evalaute = descriptionListObject?.optString("evalaute")
                                disposition = descriptionListObject?.optString("disposition")
                            }
                            // The same nameInfo instance is attached here and to nameParse below,
                            // so both sections share one object.
                            jiXiongParse.nameInfo = nameInfo
                            jiXiongParse.sanCaiParse = sancaiParse
                            jiXiongParse.wuGeParse = wuGeParse
                            jiXiongParse.descriptionList = descriptionList
                            //nameParse
                            nameParseObject = optJSONObject("nameParse")
                            nameParse.nameInfo = nameInfo

                            var wordParseList = mutableListOf<NameParse.WordParse>()
                            var wordParseArray = nameParseObject?.optJSONArray("wordParse")
                            // Both nameParse arrays are required for the same reason as wordMap: a
                            // missing array throws at length().
                            for (i in 0 until wordParseArray?.length()!!) {
                                val wordParse = nameParse.WordParse()
                                val wordParseObj = wordParseArray?.getJSONObject(i)
                                wordParse.wordParse = wordParseObj?.optString("wordParse")!!
                                wordParse.word = wordParseObj?.optString("word")!!
                                wordParseList.add(wordParse)
                            }
                            nameParse.wordParseList = wordParseList

                            var wordYinYiList = mutableListOf<NameParse.WordYinYi>()
                            var wordYinYiArray = nameParseObject?.optJSONArray("wordYinYi")
                            for (i in 0 until wordYinYiArray?.length()!!) {
                                val wordYinYi = nameParse.WordYinYi()
                                val wordYinYiObj = wordYinYiArray?.getJSONObject(i)
                                wordYinYi.title = wordYinYiObj?.optString("title")!!
                                wordYinYi.content = wordYinYiObj?.optString("content")!!
                                wordYinYiList.add(wordYinYi)
                            }
                            nameParse.wordYinYiList = wordYinYiList

                            // gouZaoParse fields are optional through safe calls, but its gouZao
                            // array is required by the loop's !!.
                            var gouZaoParseObject = optJSONObject("gouZaoParse")
                            gouzaoParse.apply {
                                daPeiComment = gouZaoParseObject?.optString("daPeiComment")
                                shuXieParse = gouZaoParseObject?.optString("shuXieParse")
                                comments = gouZaoParseObject?.optString("comments")
                                daPeiTips = gouZaoParseObject?.optString("daPeiTips")
                                shuXieComment = gouZaoParseObject?.optString("shuXieComment")
                                daPeiParse = gouZaoParseObject?.optString("daPeiParse")

                                var gouZaoList = mutableListOf<GouzaoParse.GouZao>()
                                var gouZaoArray = gouZaoParseObject?.optJSONArray("gouZao")
                                // Each element gives stroke count, radical, character and
                                // structure text. For example, a two-character given name would
                                // normally give two GouZao entries, in array order.
                                for (i in 0 until gouZaoArray?.length()!!) {
                                    val gouzao = gouzaoParse.GouZao()
                                    val gouZaoObj = gouZaoArray?.getJSONObject(i)
                                    gouzao.biHua = gouZaoObj?.optInt("biHua")!!
                                    gouzao.pianPang = gouZaoObj?.optString("pianPang")!!
                                    gouzao.word = gouZaoObj?.optString("word")!!
                                    gouzao.gouZao = gouZaoObj?.optString("gouZao")!!
                                    gouZaoList.add(gouzao)
                                }
                                this.gouZaoList = gouZaoList
                            }

                            // The four section beans are attached to the detail only after all of
                            // them are fully filled.
                            detail.apply {
                                this.baseParse = baseParse
                                this.gouzaoParse = gouzaoParse
                                this.jiXiongParse = jiXiongParse
                                this.nameParse = nameParse
                            }
                        }
                        // Navigation is delayed by the same 500 ms as the name list. The
                        // OrderDetail is built from the request as the caller passed it, because
                        // this endpoint's response is not merged back into the request.
                        Handler().postDelayed({
                            var orderDetail = OrderDetail()
                            orderDetail.apply {
                                isSingle = request.isSingle
                                firstName = request.lastName
                                birthday = request.time
                                sex = request.gender
                            }
                            val intent = Intent(this@TransitionActivity, ResolveNameActivity::class.java)
                            // This forwards 1 or 2 unchanged, so ResolveNameActivity can tell the
                            // two analysis modes apart.
                            intent.putExtra("dataType", getDataType())
                            intent.putExtra("listDetail", detail)
                            intent.putExtra("sourceData", request)
                            intent.putExtra("orderDetail", orderDetail)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            finish()
                        }, 500)
                    } else {
                        // A failed analysis closes the screen without opening ResolveNameActivity.
                        ToastUtils.showToast(resultData?.message)
                        finish()
                    }
                }

            })
    }
}
