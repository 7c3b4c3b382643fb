/*
 * Immutable holder for one parsed response envelope, built by ApiCallback and compared by value
 * across all eight fields. The nested fields are typed Object because ApiCallback fills each with
 * a JSONObject, a JSONArray or the empty string, while token holds the raw string.
 */
package app.api;

import java.util.Objects;

public final class ApiResult {
    public final Object baseQuery;
    public final int code;
    public final Object data;
    public final Object detail;
    public final String message;
    /**
     * Typed Object, although ApiCallback passes the raw token String here.
     */
    public final Object token;
    public final Object user;
    public final Object list;

    @Override
    public boolean equals(Object other) {
        // The same reference counts as equal; otherwise the other object must be an ApiResult
        // whose code matches and whose seven other fields match by Objects.equals, which treats
        // two nulls as equal.
        if (this != other) {
            if (other instanceof ApiResult) {
                ApiResult apiResult = (ApiResult) other;
                if (!(this.code == apiResult.code) || !Objects.equals(this.message, apiResult.message) || !Objects.equals(this.data, apiResult.data) || !Objects.equals(this.list, apiResult.list) || !Objects.equals(this.baseQuery, apiResult.baseQuery) || !Objects.equals(this.user, apiResult.user) || !Objects.equals(this.token, apiResult.token) || !Objects.equals(this.detail, apiResult.detail)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain over the same eight fields equals uses, in constructor order, with
        // null counting as 0 and int overflow wrapping; with code 0 and every field null the
        // result is 0.
        int result = this.code * 31;
        String message = this.message;
        int detailHash = 0;
        int h1 = (result + (message != null ? message.hashCode() : 0)) * 31;
        Object data = this.data;
        int h2 = (h1 + (data != null ? data.hashCode() : 0)) * 31;
        Object list = this.list;
        int h3 = (h2 + (list != null ? list.hashCode() : 0)) * 31;
        Object baseQuery = this.baseQuery;
        int h4 = (h3 + (baseQuery != null ? baseQuery.hashCode() : 0)) * 31;
        Object user = this.user;
        int h5 = (h4 + (user != null ? user.hashCode() : 0)) * 31;
        Object token = this.token;
        int h6 = (h5 + (token != null ? token.hashCode() : 0)) * 31;
        Object detail = this.detail;
        if (detail != null) {
            detailHash = detail.hashCode();
        }
        return h6 + detailHash;
    }

    @Override
    public String toString() {
        // Labels the message as msg, the JSON key, rather than by its field name.
        return "ResultData(code=" + this.code + ", msg=" + this.message + ", data=" + this.data + ", list=" + this.list + ", baseQuery=" + this.baseQuery + ", user=" + this.user + ", token=" + this.token + ", detail=" + this.detail + ")";
    }

    public ApiResult(int code, String msg, Object data, Object list, Object baseQuery, Object user, Object token, Object detail) {
        this.code = code;
        this.message = msg;
        this.data = data;
        this.list = list;
        this.baseQuery = baseQuery;
        this.user = user;
        this.token = token;
        this.detail = detail;
    }

    /**
     * Getters exist for only five fields; list, user and detail are read through their public
     * fields.
     */
    public final Object getBaseQuery() {
        return this.baseQuery;
    }

    public final int getCode() {
        return this.code;
    }

    public final Object getData() {
        return this.data;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Object getToken() {
        return this.token;
    }
}
