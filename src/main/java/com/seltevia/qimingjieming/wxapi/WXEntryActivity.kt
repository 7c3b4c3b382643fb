/*
 * Receives WeChat OpenSDK callbacks for login, share and pay, and turns them into toasts or a
 * server login before closing. onCreate and onNewIntent both hand the current intent to the shared
 * API from WXManager, which then calls onReq or onResp. onResp branches first on response type,
 * then on error code, then on the concrete response class and its state tag. A successful login
 * code goes to NamingApi. Its LoginCallback stores the token in AppState and LocalStore and posts
 * UserLoginEvent on EventBus.
 */
package com.seltevia.qimingjieming.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.storage.LocalStore
import app.naming.core.Constants
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.ui.BaseActivity
import app.event.UserLoginEvent
import app.session.AppState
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

class WXEntryActivity: BaseActivity(), IWXAPIEventHandler {

    /**
     * Sends the auth code together with the configured app id and secret, and the result arrives
     * in LoginCallback.
     */
    fun requestLogin(code: String) {
        Log.i("com.zenrario.qiming","请求登陆")
        NamingApi.instance.loginWeixin(code, Constants.INSTANCE.appId, Constants.INSTANCE.appSecret, LoginCallback())
    }

    fun bindAccount(code: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("com.zenrario.qiming","选择头像昵称")
        WXManager.INSTANCE.getApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see the new one, not the intent
        // the activity was created with.
        this.intent = intent
        WXManager.INSTANCE.getApi().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        Log.i("com.zenrario.qiming","收到代码${req?.type}")
    }

    override fun onResp(resp: BaseResp?) {
        Log.i("com.zenrario.qiming","收到回复代码${resp?.errCode},回复类型${resp?.type}")
        // Pay responses are handled by type alone, and every other type falls through to the
        // error-code branch below.
        when (resp?.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                if (resp?.errCode != BaseResp.ErrCode.ERR_OK) {
                    ToastUtils.showToast("支付失败")
                } else {
                    ToastUtils.showToast("支付成功，跳转订单页面")
                }
            }
            else -> {
                when (resp?.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        // For SendAuth, the state string picks the action: wx_login starts the
                        // server login, and wx_bind calls bindAccount and returns early, which
                        // skips finish. Any other state does nothing.
                        when (resp) {
                            is SendAuth.Resp -> {
                                Log.d("WXEntryActivity", "resp.code:***, resp.state:${resp.state}, resp.url:${resp.url}")
                                when (resp.state) {
                                    "wx_login" -> requestLogin(resp.code)
                                    "wx_bind" -> {
                                        bindAccount(resp.code)
                                        return
                                    }
                                }
                            }
                            is SendMessageToWX.Resp -> {
                                // Only shares whose transaction contains 101 get a success toast,
                                // and other shares end silently.
                                val transaction: String = resp.transaction
                                if (transaction.contains("101")) {
                                    ToastUtils.showToast("分享成功~")
                                }
                            }
                        }
                    }
                    else -> {
                        when (resp) {
                            is SendAuth.Resp -> {
                                when (resp.state) {
                                    "wx_login" -> ToastUtils.showToast("微信登录失败")
                                    "wx_bind" -> ToastUtils.showToast("微信绑定失败")
                                }
                            }
                            is SendMessageToWX.Resp -> {
                                val transaction: String = resp.transaction
                                if (transaction.contains("101")) {
                                    ToastUtils.showToast("分享失败")
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached for every response except a successful wx_bind, so the entry activity closes
        // after each callback.
        finish()
    }

    class LoginCallback : ApiCallback()  {
        override fun onResult(resultData: ApiResult) {
            try {
                // Only code 0 stores the token, first in memory and then persisted under
                // login_token, before subscribers are notified.
                if(resultData.code==0){
                    AppState.token=resultData.token as String
                    LocalStore.put("login_token", AppState.token)
                    Log.i("com.zenrario.qiming","微信登陆：logintoken: ***,HBMMKV token: ***")
                    EventBus.getDefault().post(UserLoginEvent())
                }
            } catch (e: JSONException) {
                ToastUtils.showToast("登录失败")
            }
            // Shown for every result, whether successful or not, and after the failure toast when
            // the catch ran.
            ToastUtils.showToast(resultData.message)

        }
    }

}
