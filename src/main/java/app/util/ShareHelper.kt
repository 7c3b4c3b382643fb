package app.util

import app.wechat.WXManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject

object ShareHelper {
    /**
     * Hands the share content to WeChat as a text message for a chat. The transaction starts with
     * "101", so WXEntryActivity answers it as a share.
     */
    fun share(content: String?) {
        val message = WXMediaMessage(WXTextObject(content))
        message.description = content
        val req = SendMessageToWX.Req()
        req.transaction = "101" + System.currentTimeMillis()
        req.message = message
        req.scene = SendMessageToWX.Req.WXSceneSession
        WXManager.INSTANCE.api.sendReq(req)
    }
}
