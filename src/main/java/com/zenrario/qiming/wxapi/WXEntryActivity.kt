/*
 * Receives WeChat OpenSDK callbacks when login, share or payment requests return to the app.
 * onCreate and onNewIntent hand the intent to the shared WXManager API, which calls onReq or
 * onResp on this activity. onResp shows a toast, starts a server login for successful login
 * authorizations, and then closes the activity.
 */
package com.zenrario.qiming.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.storage.LocalStore
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.event.UserLoginEvent
import app.session.AppState
import app.ui.BaseActivity
import app.util.ToastUtils
import app.wechat.WXManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("com.zenrario.qiming", "选择头像昵称")
        // Without this call, onResp is never reached, and only onResp finishes this activity.
        WXManager.INSTANCE.getApi().handleIntent(intent, this)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new delivery, not the one
        // that created this reused instance.
        setIntent(intent)
        WXManager.INSTANCE.getApi().handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        Log.i("com.zenrario.qiming", "收到代码" + baseReq?.type)
    }

    override fun onResp(baseResp: BaseResp?) {
        Log.i("com.zenrario.qiming", "收到回复代码${baseResp?.errCode},回复类型${baseResp?.type}")


        // Payments are handled first and always end the activity, so the auth and share branches
        // below only see other response types.
        if (baseResp != null && baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                ToastUtils.showToast("支付失败")
            } else {
                ToastUtils.showToast("支付成功，跳转订单页面")
                //支付成功，跳转订单页面
            }

            finish()
            return
        }

        // A null response also lands here, because its safe-call errCode is null and not ERR_OK.
        // No toast matches it, and finish still runs.
        if (baseResp?.errCode != BaseResp.ErrCode.ERR_OK) {
            if (baseResp is SendAuth.Resp) {
                val authResp = baseResp
                when (authResp.state) {
                    "wx_login" -> ToastUtils.showToast("微信登录失败")
                    "wx_bind" -> ToastUtils.showToast("微信绑定失败")
                }
            } else if (baseResp is SendMessageToWX.Resp) {
                // Only share transactions whose id starts with 101 produce a toast. Others fail
                // without feedback.
                if (baseResp.transaction.startsWith("101")) {
                    ToastUtils.showToast("分享失败")
                }
            }
        } else {
            if (baseResp is SendAuth.Resp) {
                val authResp = baseResp

                Log.d(
                    "WXEntryActivity", "resp.state:"
                            + authResp.state + ", resp.url:"
                            + authResp.url
                )

                // The state string set on the auth request selects the flow. An unmatched state
                // falls through to finish with no further action.
                when (authResp.state) {
                    "wx_login" -> requestLogin(authResp.code)
                    "wx_bind" -> {
                        bindAccount(authResp.code)
                        // Returns before finish, so in the bind flow this activity stays open.
                        return
                    }

                }
            } else if (baseResp is SendMessageToWX.Resp) {
                if (baseResp.transaction.startsWith("101")) {
                    ToastUtils.showToast("分享成功~")
                }
            }
        }

        finish()
    }

    fun requestLogin(code: String) {
        Log.i("com.zenrario.qiming", "请求登陆")

        NamingApi.getInstance().loginWeixin(code, null, null, LoginResultCallback())
    }

    /**
     *
     * 微信登录结果回调
     */
    class LoginResultCallback : ApiCallback() {
        /**
         * On code 0, stores the returned token in AppState and under login_token in LocalStore,
         * then posts UserLoginEvent.
         */
        override fun onResult(resultData: ApiResult) {
            try {
                if (resultData.code == 0) {
                    AppState.accessor.token = resultData.token as String
                    LocalStore.put("login_token", AppState.accessor.token)

                    Log.i(
                        "com.zenrario.qiming",
                        "微信登陆：logintoken saved"
                    )

                    EventBus.getDefault().post(UserLoginEvent())
                }
            } catch (e: JSONException) {
                ToastUtils.showToast("登录失败")
            }
            // The server message is shown for every result, success or not, after any failure
            // toast.
            ToastUtils.showToast(resultData.message)
        }
    }

    fun bindAccount(code: String) {


    }

}
