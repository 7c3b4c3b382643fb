/*
 * Receives WeChat OpenSDK pay results and turns them into EventBus events for the rest of the app.
 * Intents arriving in onCreate or onNewIntent go to the shared WXManager API, which calls onResp.
 * Only pay-type responses are acted on, and the activity finishes after any response.
 */
package com.seltevia.qimingjieming.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.ui.BaseActivity
import app.event.CommodityPayedEvent
import app.event.VipPayedEvent
import app.event.PayFailedEvent
import app.util.ToastUtils
import app.wechat.WXManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenrario.qiming.beans.CommodityType
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity: BaseActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXManager.INSTANCE.getApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps the activity's intent in step with the one that is handed to the SDK.
        this.intent = intent
        WXManager.INSTANCE.getApi().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        Log.i("com.zenrario.qiming","收到代码${req?.type}")
    }

    override fun onResp(resp: BaseResp?) {
        Log.i("com.zenrario.qiming","收到回复代码${resp?.errCode},回复类型${resp?.type}")
        when (resp?.type) {
            // 支付请求时的返回（app -> wx）
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                Log.i("com.zenrario.qiming","onPayFinish,errCode=${resp?.errCode}")
                // Any code other than ERR_OK shows a failure toast and posts PayFailedEvent.
                if (resp?.errCode != BaseResp.ErrCode.ERR_OK) {
                    ToastUtils.showToast("支付失败")
                    EventBus.getDefault().post(PayFailedEvent())
                } else {
                    // extData returns the value attached to the pay request and is parsed as an
                    // Int. For example, a value equal to CommodityType.VIP_TYPE.value posts
                    // VipPayedEvent, and any other number posts CommodityPayedEvent.
                    val extData = (resp as PayResp).extData
                    if (extData.toInt() == CommodityType.VIP_TYPE.value) {
                        EventBus.getDefault().post(VipPayedEvent())
                    } else {
                        EventBus.getDefault().post(CommodityPayedEvent())
                    }
                    ToastUtils.showToast("支付成功")
                }

            }
        }

        // Runs for pay and non-pay responses alike, so this activity never stays on screen.
        finish()
    }

}
