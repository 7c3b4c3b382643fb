/*
 * Sends the app's naming, order, payment, favourites, expert, feedback and login requests to one
 * backend service, with each reply going to an ApiCallback. A fixed set of device and app
 * parameters is built once per instance and copied into each JSON body. Each public request method
 * builds that body, calls createRetrofit(true) for a new client, creates the ApiService proxy and
 * enqueues the call. The interceptor added in createRetrofit adds the common fields to form,
 * multipart and query requests but passes JSON bodies on unchanged, so JSON requests get these
 * fields only from the copied body. Methods that check AppState.accessor.isLoggedIn() send nothing
 * when it is false, and their callback is then never invoked.
 */
package app.api

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.session.AppState
import app.util.DeviceUtils
import base.app.AppContext
import com.google.gson.Gson
import com.zenrario.qiming.NameApplication
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * @Description 取名相关请求接口
 */
class NamingApi {
    /**
     * Read once when the instance is built; the next field converts it with toLong(), which throws
     * NumberFormatException if the channel string is not a whole number, so construction fails
     * with it.
     */
    private val channelId: String = NameApplication.getInstance().getChannel()
    /**
     * Shared by two paths: it seeds baseJson for JSON bodies, and createRetrofit's interceptor
     * copies it for form, multipart and query requests. It is read-only, and each reader copies it
     * before adding keys, so the fields stay the same across calls.
     */
    private val baseParams: Map<String, Any> = mapOf(
        "appId" to 1L,
        "os" to Build.VERSION.SDK_INT.toString(),
        "channelId" to channelId.toLong(),
        "deviceId" to DeviceUtils.getDeviceId(AppContext.get()),
        "version" to "1.1.3"
    )
    /**
     * Template for every JSON body. Callers copy it through JSONObject(baseJson.toString()) before
     * calling put, because put on this object itself would change every later request.
     */
    private val baseJson = JSONObject(baseParams)

    /**
     * Holds the single instance that the companion exposes, so every caller shares the same
     * baseParams and template.
     */
    object Holder {
        val instance = NamingApi()
    }

    /**
     * Runs createRetrofit() once with the default of false when the instance is created and
     * discards the result; the request methods do not reuse it and build their own client.
     */
    init {
        createRetrofit()
    }

    companion object {
        /**
         * Callers use this property or getInstance(); both return the object created in Holder.
         */
        val instance = Holder.instance

        /**
         * The same instance for Kotlin callers that write NamingApi.getInstance(). Java keeps
         * reaching the property through NamingApi.Companion.getInstance().
         */
        @JvmName("instanceForKotlin")
        fun getInstance(): NamingApi = instance
    }

    /**
     * 生成order接口，下单
     */
    fun createOrder(
        firstName: String,
        secondName: String,
        sex: Int,
        birthday: String,
        isSingle: Int,
        commodityId: Int,
        channelId: String,
        remark: String,
        orderDetails: String,
        isMember: Int,
        callback: ApiCallback
    ) {
        // The channelId argument is put under the same key as the base field, so it replaces the
        // Long from baseParams with this String. For example, a base value of 12 and an argument
        // of "34" send "channelId":"34".
        val params = JSONObject(baseJson.toString())
            .put("firstName", firstName)
            .put("secondName", secondName)
            .put("sex", sex)
            .put("birthday", birthday)
            .put("isSingle", isSingle)
            .put("commodityId", commodityId)
            .put("channelId", channelId)
            .put("remark", remark)
            .put("orderDetails", orderDetails)
            .put("isMember", isMember)
            .toString()
        // Every request method sends its JSON this way. The interceptor sees "json" in the content
        // type and forwards the body as is.
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .createOrder(body)
            .enqueue(callback)
    }


    /**
     * 根据源订单重新下单
     * @srcOrderId 源订单id
     */
    fun createRepeatOrder(srcOrderId: Int, callback: ApiCallback) {
        // The body is only the base fields plus srcOrderId; the server takes the rest of the order
        // from the source order.
        val params = JSONObject(baseJson.toString())
            .put("srcOrderId", srcOrderId)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .createRepeatOrder(body)
            .enqueue(callback)
    }

    /**
     * 获取后台配置的消息
     */
    fun getAppConfig(callback: ApiCallback) {
        // No request-specific fields: the body is the copied base template alone. getShareUrl,
        // getExpertList, getMemberHistory, getMemberInfo and cancelMemberAccount do the same.
        val params = JSONObject(baseJson.toString())
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .getConfigMessage(body)
            .enqueue(callback)
    }

    /**
     * 注销账户
     */
    fun cancelMemberAccount(callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .cancelMemberAccount(body)
            .enqueue(callback)
    }

    /**
     * 提交反馈内容（需登录）
     */
    fun feedback(substance: String, callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .put("substance", substance)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        // The body is built before this check but is only sent when the user is logged in. When
        // logged out, the call returns quietly and the callback is never invoked, so callers
        // cannot wait on it.
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .createFeedback(body)
                .enqueue(callback)
        }
    }


    /**
     * 按姓名、性别和生日查询
     */
    fun checkDuplicateName(firstName: String, secondName: String, sex: Int, birthday: String, callback: ApiCallback) {
        // Sends the name, sex and birthday, with no login check, unlike fetchNameAnalysis and
        // searchNames.
        val params = JSONObject(baseJson.toString())
            .put("firstName", firstName)
            .put("secondName", secondName)
            .put("sex", sex)
            .put("birthday", birthday)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .checkDuplicateName(body)
            .enqueue(callback)
    }


    /**
     * 名字解析（需登录）
     */
    fun fetchNameAnalysis(
        sex: Int,
        isSingle: Int,
        birthday: String,
        firstName: String,
        secondName: String,
        isNameParse: Int,
        callback: ApiCallback
    ) {
        // Same fields as checkDuplicateName plus isSingle and isNameParse, sent only when logged
        // in.
        val params = JSONObject(baseJson.toString())
            .put("firstName", firstName)
            .put("secondName", secondName)
            .put("sex", sex)
            .put("birthday", birthday)
            .put("isSingle", isSingle)
            .put("isNameParse", isNameParse)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .parseName(body)
                .enqueue(callback)
        }
    }

    /**
     * 收藏列表
     */
    fun getNameCollectList(page: Int, callback: ApiCallback) {
        // page is sent as given; no range is checked here.
        val params = JSONObject(baseJson.toString())
            .put("page", page)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .listCollectedNames(body)
                .enqueue(callback)
        }
    }

    /**
     * 商品列表
     */
    fun getCommodityList(category: Int, expertId: Int, callback: ApiCallback) {
        // Both ids go into the body as integers; this call is made whether or not the user is
        // logged in.
        val params = JSONObject(baseJson.toString())
            .put("category", category)
            .put("expertId", expertId)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .listCommodities(body)
            .enqueue(callback)
    }

    /**
     * 取消收藏
     */
    fun cancelCollect(nameCollectId: Int, callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .put("nameCollectId", nameCollectId)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        // Like addCollect, removing a favourite is sent only when logged in.
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .cancelNameCollect(body)
                .enqueue(callback)
        }
    }

    /**
     * 专家评论
     */
    fun getExpertComments(expertId: Int, page: Int, limit: Int, callback: ApiCallback) {
        // Paging uses both page and limit here, while the other list calls send only page.
        val params = JSONObject(baseJson.toString())
            .put("expertId", expertId)
            .put("page", page)
            .put("limit", limit)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .listExpertComments(body)
            .enqueue(callback)
    }


    /**
     * 名字点击收藏
     */
    fun addCollect(nameId: Int, callback: ApiCallback) {
        // The request is sent only when logged in, and the interceptor then adds the token header.
        val params = JSONObject(baseJson.toString())
            .put("nameId", nameId)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .createNameCollect(body)
                .enqueue(callback)
        }
    }

    /**
     * Uses the same base-only body as getAppConfig.
     */
    fun getShareUrl(callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .getShareUrl(body)
            .enqueue(callback)
    }

    fun getExpertList(callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .listExperts(body)
            .enqueue(callback)
    }

    /**
     * 专家详情
     */
    fun getExpertDetail(expertId: Int, callback: ApiCallback) {
        // Looks up one expert by expertId; getExpertList takes no id.
        val params = JSONObject(baseJson.toString())
            .put("expertId", expertId)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .getExpertDetail(body)
            .enqueue(callback)
    }


    /**
     * 按商品id查询
     */
    fun checkDuplicateOrder(commodityId: Int, callback: ApiCallback) {
        // Queries only by commodityId, plus the base fields.
        val params = JSONObject(baseJson.toString())
            .put("commodityId", commodityId)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .checkDuplicateOrder(body)
            .enqueue(callback)
    }

    /**
     * 微信登录接口
     * @weixinAppId 微信应用id
     * @weixinAppSecret 微信应用secret
     */
    fun loginWeixin(code: String, weixinAppId: String?, weixinAppSecret: String?, callback: ApiCallback) {
        // JSONObject.put with a null value removes the key, so a null weixinAppId or
        // weixinAppSecret is left out of the body rather than sent as JSON null.
        val params = JSONObject(baseJson.toString())
            .put("code", code)
            .apply { put("weixinAppSecret",weixinAppSecret) }
            .apply { put("weixinAppId",weixinAppId) }
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        // No login check here, since this request is what logs the user in.
        createRetrofit(true)
            .create(ApiService::class.java)
            .wechatLogin(body)
            .enqueue(callback)
    }


    /**
     * 订单下的名字列表
     */
    fun getOrderNames(commodityOrderId : Int, callback: ApiCallback){
        // Fetches the names for one order by its commodityOrderId.
        val params = JSONObject(baseJson.toString())
            .put("commodityOrderId", commodityOrderId)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .listOrderNames(body)
            .enqueue(callback)
    }
    /**
     * 获取用户信息（需登录）
     */
    fun getUserInfo(callback: ApiCallback) {
        // No body at all. With no JSON content type, the interceptor either rebuilds the request
        // as a form or adds the common fields as query parameters, depending on the HTTP method
        // that ApiService declares.
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .getUserInfo()
                .enqueue(callback)
        }
    }

    /**
     * 会员历史记录
     */
    fun getMemberHistory(callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
          .toString()

        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .getMemberHistory(body)
            .enqueue(callback)
    }

    /**
     * 订单支付
     * @commodityOrderId 订单id
     * @paymentType 支付类型
     * @channelId  渠道号（未使用）
     */
    fun payCommodityOrder(commodityOrderId: Int, paymentType: Int, channelId: String, callback: ApiCallback) {
        // The body holds only the order id and paymentType, plus the base fields.
        val params = JSONObject(baseJson.toString())
            .put("commodityOrderId", commodityOrderId)
            .put("paymentType", paymentType)
            .toString()

        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .payByApp(body)
            .enqueue(callback)
    }

    /**
     * 获取会员信息
     */
    fun getMemberInfo(callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .toString()

        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .getMemberMessage(body)
            .enqueue(callback)
    }


    /**
     * 用户订单列表
     */
    fun getOrderList(page: Int, state: Int, callback: ApiCallback) {
        // Both page and state filter the order list; no login check is made before sending.
        val params = JSONObject(baseJson.toString())
            .put("page", page)
            .put("state", state)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        createRetrofit(true)
            .create(ApiService::class.java)
            .listUserOrders(body)
            .enqueue(callback)
    }


    /**
     * 取名记录
     */
    fun getNameRecords(page: Int, callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .put("page", page)
            .toString()

        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .listGiveNameHistory(body)
                .enqueue(callback)
        }
    }


    /**
     * 名字解析记录
     */
    fun getNameParseRecords(page: Int, callback: ApiCallback) {
        val params = JSONObject(baseJson.toString())
            .put("page", page)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        if (AppState.accessor.isLoggedIn()) {
            createRetrofit(true)
                .create(ApiService::class.java)
                .listNameParseHistory(body)
                .enqueue(callback)
        }

    }

    /**
     * 查询名字列表（需登录）
     */
    fun searchNames(page: Int, sex: Int, isSingle: Int, birthday: String, firstName: String, callback: ApiCallback) {
        // Sent only when logged in, like the other calls that need a login.
        val params = JSONObject(baseJson.toString())
            .put("page",page)
            .put("sex",sex)
            .put("isSingle",isSingle)
            .put("birthday",birthday)
            .put("firstName",firstName)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
        if (AppState.accessor.isLoggedIn()) {
        createRetrofit(true)
            .create(ApiService::class.java)
            .listNames(body)
            .enqueue(callback)
        }
    }

    /**
     * 添加专家评论接口
     * @expertId 专家id
     * @score 专家评分
     * @message  添加的评论
     * @callback 回调接口
     */
    fun submitExpertReview(expertId: Int, score: Int, message: String, callback: ApiCallback) {
        // score and message are sent as given; no range or length check is made here.
        val params = JSONObject(baseJson.toString())
            .put("expertId", expertId)
            .put("score", score)
            .put("message", message)
            .toString()
        val body = params.toRequestBody("application/json; charset=utf-8".toMediaType())
            createRetrofit(true)
                .create(ApiService::class.java)
                .createExpertComment(body)
                .enqueue(callback)
    }

    /**
     * @params isJsonContentType 是否是json类型
     */
    fun createRetrofit(isJsonContentType: Boolean = false): Retrofit {
        // Each call builds a new OkHttpClient and interceptor, so nothing is pooled or shared
        // between requests. Only the connect timeout is set; the read and write timeouts keep
        // OkHttp's defaults.
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(60, TimeUnit.SECONDS)
        // Rewrites each outgoing request before it is sent, in this order: first the body or URL
        // gets the common fields, then the headers are added, then the request is sent with
        // proceed.
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val originRequest = chain.request()
                //公共参数
                val commonParams: MutableMap<String, Any> = HashMap(baseParams)
                // Seconds since the epoch, truncated: 12345678 ms becomes "12345". It only reaches
                // form, multipart and query requests, since JSON bodies are forwarded without it.
                commonParams["timestamp"] = (System.currentTimeMillis() / 1000).toString()

                val newBuilder = when (originRequest.method) {
                    "POST" -> {
                        // A multipart body is rebuilt as form-data holding only its first part,
                        // followed by one part per common field. part(0) throws if the body has no
                        // parts.
                        if (originRequest.body is MultipartBody) {
                            val newBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                            val originBody = originRequest.body as MultipartBody?
                            newBuilder.addPart(originBody!!.part(0))
                            //添加新的参数
                            for ((key, value) in commonParams) {
                                newBuilder.addFormDataPart(key, value.toString())
                            }
                            //新的请求体
                            originRequest.newBuilder().post(newBuilder.build())
                        } else {
                            // The body is forced with !!, so a POST with no body throws here. Any
                            // content type containing "json" is forwarded unchanged.
                            if (originRequest.body!!.contentType().toString().contains("json")) {
                                Log.d("com.zenrario.qiming", "传入的json body" + Gson().toJson(originRequest.body))
                                originRequest.newBuilder().post(originRequest.body!!)
                            } else {
                                Log.d("com.zenrario.qiming", "传入的原始body" + originRequest.body!!.contentType())
                                // Non-JSON POST bodies become a new FormBody. The original fields
                                // are copied first and then the common fields are added. A key
                                // present in both is sent twice, not replaced.
                                val newBuilder: FormBody.Builder = FormBody.Builder()
                                //获取原post body中的参数
                                if (originRequest.body is FormBody) {
                                    val originFormBody = originRequest.body as FormBody?
                                    //把原来的body参数取出来
                                    for (i in 0 until originFormBody!!.size) {
                                        newBuilder.add(originFormBody.name(i), originFormBody.value(i))
                                        Log.d("com.zenrario.qiming", "传入body:" + originFormBody.name(i) + "," + originFormBody.value(i))
                                    }
                                }
                                //添加新的参数
                                for ((key, value) in commonParams) {
                                    newBuilder.add(key, value.toString())
                                }
                                //新的请求体
                                originRequest.newBuilder().post(newBuilder.build())
                            }
                        }
                    }
                    else -> { //其他请求
                        // For every other method, the common fields are added to the URL.
                        // addQueryParameter also appends, so an existing key of the same name
                        // stays and a second one is added.
                        val urlBuilder = originRequest.url.newBuilder()
                        for ((key, value) in commonParams) {
                            urlBuilder.addQueryParameter(key, value.toString())
                        }
                        originRequest.newBuilder().url(urlBuilder.build())
                    }
                }

                // addHeader changes newBuilder in place, so the discarded build() result does not
                // matter. The header is still present when the request is built below.
                if (isJsonContentType) newBuilder.addHeader("Content-Type", "application/json; charset=utf-8").build()

                // Added only while a login is active. Logged-out requests go out with no token
                // header.
                if (AppState.accessor.isLoggedIn()) newBuilder.addHeader("token", "${AppState.accessor.getToken()}").build()

                return chain.proceed(newBuilder.build())
            }
        })
        // Built after the client, so this Retrofit uses the interceptor and timeout set above.
        val retrofitBuilder = Retrofit.Builder()
        // Retrofit requires the base URL to end in "/", and it throws IllegalArgumentException
        // otherwise.
        // The system property "naming.api.baseUrl" points runs and tests at another server.
        retrofitBuilder.baseUrl(System.getProperty("naming.api.baseUrl", "https://api.naming.example/"))
        // Binds this call's own client. Because of that, the isJsonContentType value captured by
        // the interceptor applies to every request that this Retrofit instance makes.
        retrofitBuilder.client(builder.build())
        // Replies reach the callbacks on the main thread, as Retrofit does by itself on a phone.
        retrofitBuilder.callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        // Returns a new Retrofit each time. Callers then create ApiService from it for a single
        // call.
        return retrofitBuilder.build()
    }
}
