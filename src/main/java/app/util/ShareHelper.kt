/*
 * Sends plain text to a WeChat chat through WXManager, which must already be registered; the same
 * text also serves as the message's description.
 */
package app.util

import app.wechat.WXManager
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject

object ShareHelper {
    /**
     * Hands the share content to WeChat as a text message for a chat.
     */
    fun share(content: String?) {
        val message = WXMediaMessage(WXTextObject(content))
        message.description = content
        WXManager.INSTANCE.shareToChat(message)
    }
}
