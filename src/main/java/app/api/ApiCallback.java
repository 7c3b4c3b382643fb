/*
 * Turns a Retrofit response into one of two callbacks. A subclass gets onResult with a parsed
 * ApiResult when the HTTP call succeeds and its body is a JSON object. It gets onRequestError for
 * a transport failure, a non-2xx status, an empty or unreadable body, or JSON that fails to parse.
 * onResponse reads the body text and pulls the envelope keys code, msg, data, list, baseQuery,
 * user, token and detail. It rebuilds the nested values as JSONObject or JSONArray before handing
 * them over.
 */
package app.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback implements Callback<ResponseBody> {
    /**
     * Called at most once per response, and only when the envelope parsed; code defaults to -1
     * when the key is missing or not a number, and msg falls back to a fixed default text.
     */
    public abstract void onResult(ApiResult apiResult);

    public void onRequestError() {
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // string() consumes the body, so it is read once here; an IOException leaves bodyString
        // null, which the next check turns into onRequestError.
        ResponseBody body = response.body();
        String bodyString = null;
        if (body != null) {
            try {
                bodyString = body.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!response.isSuccessful() || (bodyString == null || bodyString.length() == 0)) {
            onRequestError();
            return;
        }
        try {
            JSONObject json = new JSONObject(bodyString);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg", "出错了（＞﹏＜）");
            // optString gives an empty string for a missing key and the text of a nested object or
            // array otherwise, which is why each value is re-parsed by its first character; for
            // example "data": 5 yields "5", which matches neither branch, so data stays the empty
            // string.
            String dataString = json.optString("data");
            String listString = json.optString("list");
            String baseQueryString = json.optString("baseQuery");
            String userString = json.optString("user");
            // The token is passed on as its raw string and is not re-parsed like the other values.
            String tokenString = json.optString("token");
            String detailString = json.optString("detail");
            // Nested JSON values become JSONObject/JSONArray; anything else is kept as an empty string.
            Object data = "";
            if (!TextUtils.isEmpty(dataString)) {
                if (dataString.startsWith("{")) {
                    data = new JSONObject(dataString);
                } else if (dataString.startsWith("[")) {
                    data = new JSONArray(dataString);
                }
            }
            Object list = "";
            if (!TextUtils.isEmpty(listString)) {
                if (listString.startsWith("{")) {
                    list = new JSONObject(listString);
                } else if (listString.startsWith("[")) {
                    list = new JSONArray(listString);
                }
            }
            Object baseQuery = "";
            if (!TextUtils.isEmpty(baseQueryString)) {
                if (baseQueryString.startsWith("{")) {
                    baseQuery = new JSONObject(baseQueryString);
                } else if (baseQueryString.startsWith("[")) {
                    baseQuery = new JSONArray(baseQueryString);
                }
            }
            Object user = "";
            if (!TextUtils.isEmpty(userString)) {
                if (userString.startsWith("{")) {
                    user = new JSONObject(userString);
                } else if (userString.startsWith("[")) {
                    user = new JSONArray(userString);
                }
            }
            Object detail = "";
            if (!TextUtils.isEmpty(detailString)) {
                if (detailString.startsWith("{")) {
                    detail = new JSONObject(detailString);
                } else if (detailString.startsWith("[")) {
                    detail = new JSONArray(detailString);
                }
            }
            onResult(new ApiResult(code, msg, data, list, baseQuery, user, tokenString, detail));
        } catch (Exception e) {
            e.printStackTrace();
            onRequestError();
        }
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable throwable) {
        onRequestError();
        // The error callback has already run before this log; String.valueOf prints "null" for a
        // throwable without a message.
        Log.d("onFailure", String.valueOf(throwable.getMessage()));
    }
}
