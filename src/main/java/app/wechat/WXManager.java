/*
 * Wraps the WeChat SDK for the whole app. register must run once before anything else, because
 * every send goes through the api field it fills. Each request method builds one SDK request type
 * and marks it so the answer can be told apart. It then passes the request to sendReq, and the
 * results come back asynchronously rather than as return values.
 */
package app.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.WechatPayArgument;

import app.naming.core.Constants;

/**
 * Holds the app's one IWXAPI, registered with WeChat at start, and sends the app's requests to
 * WeChat: login, pay and share. WeChat answers through the wxapi activities.
 */
public final class WXManager {
    public static final WXManager INSTANCE = new WXManager();

    /**
     * Stays null until register runs, so every send method depends on that call having happened.
     */
    private IWXAPI api;

    /**
     * Called once by NameApplication at start.
     */
    public void register(Context context) {
        // Creates the api and registers the same app id from Constants with WeChat.
        api = WXAPIFactory.createWXAPI(context, Constants.INSTANCE.getAppId(), true);
        api.registerApp(Constants.INSTANCE.getAppId());
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Asks WeChat to sign in. Only the state "wx_login" makes WXEntryActivity log in with the
     * returned code.
     */
    public void sendLoginRequest(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        api.sendReq(req);
    }

    /**
     * Sends the message to a WeChat chat. The transaction starts with "101", which the
     * WXEntryActivity answers as a share.
     */
    public void shareToChat(WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time suffix gives each share its own transaction, while the fixed "101" prefix marks
        // it as a share; a send at time t ms gets "101" followed by t.
        req.transaction = "101" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a chat rather than to the timeline or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static final class WechatPayHelper {
        /**
         * Asks WeChat to pay the order the server prepared. extData carries the commodity type's
         * value (UNKNOWN's when none is set), which WXPayEntryActivity reads back as a number.
         */
        public static void pay(WechatPayArgument argument, Context context) {
            PayReq req = new PayReq();
            // Every field, the signature included, is copied as the server prepared it; nothing is
            // signed on the device.
            req.appId = argument.appid;
            req.partnerId = argument.partnerid;
            req.prepayId = argument.prepayid;
            req.packageValue = argument.packageStr;
            req.nonceStr = argument.noncestr;
            req.timeStamp = argument.timestamp;
            req.sign = argument.sign;
            // A null type sends UNKNOWN's value as text, so the pay answer still has a number to
            // read.
            req.extData = String.valueOf((argument.type != null ? argument.type : CommodityType.UNKNOWN).value);
            INSTANCE.api.sendReq(req);
        }

        /**
         * Shares the image to a WeChat chat.
         */
        public static void shareImage(Activity activity, Bitmap bitmap) {
            // Goes through shareToChat, so it gets the same "101" transaction and chat scene as a
            // text share.
            INSTANCE.shareToChat(new WXMediaMessage(new WXImageObject(bitmap)));
        }
    }
}
