/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Each method yields an unexecuted
 * Call whose raw ResponseBody is meant for ApiCallback, which parses the shared JSON envelope.
 * Every method except getUserInfo is a POST that takes a RequestBody built by the caller and
 * declares a JSON content type.
 */
package app.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Paths start with a slash, so Retrofit resolves them against the host of the base URL and drops
 * any path the base URL has. A returned Call can be executed only once; clone it to send the same
 * request again.
 */
public interface ApiService {
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/commodity/list")
    Call<ResponseBody> listCommodities(@Body RequestBody requestBody);

    /**
     * The only GET: it takes no arguments, so this interface adds no body, query or header to the
     * request.
     */
    @GET("/api/user/getUserInfo")
    Call<ResponseBody> getUserInfo();

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/user/appWinXinLogin")
    Call<ResponseBody> wechatLogin(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/share/url")
    Call<ResponseBody> getShareUrl(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/config/msg")
    Call<ResponseBody> getConfigMessage(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/name/queryNameList")
    Call<ResponseBody> listNames(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/name/queryGiveNameHistoryList")
    Call<ResponseBody> listGiveNameHistory(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/name/queryNameParseHistoryList")
    Call<ResponseBody> listNameParseHistory(@Body RequestBody requestBody);

    /**
     * Each order and payment endpoint takes its own independent body; nothing in this interface
     * links a create call to a later payByApp call, so any ordering is left to the caller.
     */
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/pay/payByApp")
    Call<ResponseBody> payByApp(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/order/userOrderList")
    Call<ResponseBody> listUserOrders(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/order/create")
    Call<ResponseBody> createOrder(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/order/repeatCreate")
    Call<ResponseBody> createRepeatOrder(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/order/orderNameList")
    Call<ResponseBody> listOrderNames(@Body RequestBody requestBody);

    /**
     * Paths must match the server routes character for character, including the "duplicat"
     * spelling here and in checkDuplicateName.
     */
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/order/duplicat")
    Call<ResponseBody> checkDuplicateOrder(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/feedback/create")
    Call<ResponseBody> createFeedback(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/nameCollect/create")
    Call<ResponseBody> createNameCollect(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/nameCollect/cancel")
    Call<ResponseBody> cancelNameCollect(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/nameCollect/list")
    Call<ResponseBody> listCollectedNames(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/expert/list")
    Call<ResponseBody> listExperts(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/expert/detail")
    Call<ResponseBody> getExpertDetail(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/name/duplicatName")
    Call<ResponseBody> checkDuplicateName(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/member/msg")
    Call<ResponseBody> getMemberMessage(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/member/history")
    Call<ResponseBody> getMemberHistory(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/name/parse")
    Call<ResponseBody> parseName(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/expertComment/list")
    Call<ResponseBody> listExpertComments(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/expertComment/create")
    Call<ResponseBody> createExpertComment(@Body RequestBody requestBody);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/member/accountCancel")
    Call<ResponseBody> cancelMemberAccount(@Body RequestBody requestBody);
}
