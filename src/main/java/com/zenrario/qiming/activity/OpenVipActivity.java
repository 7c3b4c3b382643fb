/*
 * Lets the user pick one of up to three VIP tiers and pay for it through WeChat. onCreate
 * registers on the EventBus, wires the click handlers and fetches the tier list. The first three
 * fetched tiers fill the silver, gold and diamond cards by list position, and the first becomes
 * the default selection. Pressing the open button checks the selected tier against the user's
 * current member grade, creates an order, requests payment parameters for it and hands them to the
 * WeChat helper while a loading dialog shows. onResume dismisses that dialog, and a VipPayedEvent
 * shows the success dialog and posts a UserLoginEvent.
 */
package com.zenrario.qiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.NameApplication;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.OrderBean;
import com.zenrario.qiming.beans.VipType;
import com.zenrario.qiming.beans.WechatPayArgument;
import com.zenrario.qiming.weight.VipOpenBrief;

import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.ui.BaseActivity;
import app.session.AppState;
import app.event.VipPayedEvent;
import app.event.UserLoginEvent;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.VipOpenDialog;
import app.util.GsonUtils;
import app.util.PulseAnimator;
import app.util.ToastUtils;
import app.wechat.WXManager;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class OpenVipActivity extends BaseActivity {

    /**
     * Payment channel sent with the pay request. requestWechatPay only launches the WeChat flow
     * when it equals 1, and nothing in this class assigns another value.
     */
    public int payType = 1;
    /**
     * Tier the open button will buy. It stays null until the tier list arrives with at least one
     * entry, and a card click replaces it after that. updateOpenButtonBackground, createOrder and
     * onPayedEvent all read it.
     */
    public VipType selectedVip;
    /**
     * Tiers in server order. Indexes 0, 1 and 2 map to the silver, gold and diamond cards, and any
     * further entries have no card.
     */
    public List<VipType> vipTypes = new ArrayList();
    /**
     * Created on the first WeChat pay attempt and reused on later attempts.
     */
    public LoadingDialog loadingDialog;
    public HashMap viewCache;

    /**
     * Memoizes findViewById by resource id so repeated lookups skip the view tree walk. A null
     * result is stored as well, but it reads back as null, so that id is searched again on the
     * next call.
     */
    public View findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final int getPayType() {
        return this.payType;
    }

    public final VipType getSelectedVip() {
        return this.selectedVip;
    }

    public final void setSelectedVip(VipType vipType) {
        this.selectedVip = vipType;
    }

    public final List<VipType> getVipTypes() {
        return this.vipTypes;
    }

    public final void setVipTypes(List<VipType> list) {
        // The Kotlin intrinsic throws on a null list, so vipTypes stays non-null after
        // construction.
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.vipTypes = list;
    }

    public final LoadingDialog getLoadingDialog() {
        return this.loadingDialog;
    }

    public final void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_open_vip);
        // Pairs with the unregister in onDestroy. Without it, onPayedEvent would not receive
        // payment results.
        EventBus.getDefault().register(this);
        setupClickListeners();
        loadVipTypes();
    }

    /**
     * Fetches the VIP commodity list asynchronously. On code 0 the JSON data is parsed into
     * VipType objects, which replace vipTypes. Non-zero codes are ignored without a message, which
     * leaves the list empty, so every card click does nothing and the open button has no tier.
     */
    public final void loadVipTypes() {
        int value = CommodityType.VIP_TYPE.value;
        NamingApi companion = NamingApi.Companion.getInstance();
        final OpenVipActivity openVipActivity = this;
        companion.getCommodityList(value, 0, new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                Intrinsics.checkParameterIsNotNull(resultData, "resultData");
                if (resultData.getCode() == 0) {
                    List parseList = GsonUtils.jsonToList(resultData.getData().toString(), VipType.class);
                    Intrinsics.checkExpressionValueIsNotNull(parseList, "GsonUtils.jsonToList(res…g(), VipType::class.java)");
                    openVipActivity.setVipTypes(parseList);
                    // Each card is priced only if its index exists. For example, a two-entry list
                    // prices the silver and gold cards, leaves the diamond card as laid out, and
                    // selects entry 0.
                    if (openVipActivity.getVipTypes().size() > 0) {
                        VipType vipType = (VipType) openVipActivity.getVipTypes().get(0);
                        ((VipOpenBrief) openVipActivity.findCachedViewById(R.id.idSilverVIP)).setMoney(String.valueOf(vipType.getDiscountPrice()));
                        // The default selection is made without calling setChoice, so the
                        // highlighted card at this point comes from the layout, not from this
                        // code.
                        openVipActivity.setSelectedVip((VipType) openVipActivity.getVipTypes().get(0));
                    }
                    if (openVipActivity.getVipTypes().size() > 1) {
                        VipType vipType2 = (VipType) openVipActivity.getVipTypes().get(1);
                        ((VipOpenBrief) openVipActivity.findCachedViewById(R.id.idGoldVIP)).setMoney(String.valueOf(vipType2.getDiscountPrice()));
                    }
                    if (openVipActivity.getVipTypes().size() > 2) {
                        VipType vipType3 = (VipType) openVipActivity.getVipTypes().get(2);
                        ((VipOpenBrief) openVipActivity.findCachedViewById(R.id.idDiamondsVIP)).setMoney(String.valueOf(vipType3.getDiscountPrice()));
                    }
                    // Recolours the button for the new default tier. If the list came back empty,
                    // selectedVip is still null and nothing changes.
                    OpenVipActivity.refreshOpenButton(openVipActivity);
                }
            }
        });
    }

    /**
     * Static forwarder to updateOpenButtonBackground, used from the list callback.
     */
    public static final void refreshOpenButton(OpenVipActivity openVipActivity) {
        openVipActivity.updateOpenButtonBackground();
    }

    public final void setupClickListeners() {
        ((TextView) findCachedViewById(R.id.idMyVip)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(OpenVipActivity.this, MyVipActivity.class);
                OpenVipActivity.this.startActivity(intent);
            }
        });
        ((VipOpenBrief) findCachedViewById(R.id.idSilverVIP)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Each card handler acts only when its index exists in vipTypes. It clears the
                // other two cards' choice state, selects that tier and recolours the button. The
                // silver card needs at least one tier.
                if (OpenVipActivity.this.getVipTypes().size() != 0) {
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idSilverVIP)).setChoice(true);
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idGoldVIP)).setChoice(false);
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idDiamondsVIP)).setChoice(false);
                    OpenVipActivity.this.setSelectedVip((VipType) OpenVipActivity.this.getVipTypes().get(0));
                    OpenVipActivity.this.updateOpenButtonBackground();
                }
            }
        });
        ((VipOpenBrief) findCachedViewById(R.id.idGoldVIP)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The gold card needs at least two tiers, because it reads index 1.
                if (OpenVipActivity.this.getVipTypes().size() > 1) {
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idSilverVIP)).setChoice(false);
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idGoldVIP)).setChoice(true);
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idDiamondsVIP)).setChoice(false);
                    OpenVipActivity.this.setSelectedVip((VipType) OpenVipActivity.this.getVipTypes().get(1));
                    OpenVipActivity.this.updateOpenButtonBackground();
                }
            }
        });
        ((VipOpenBrief) findCachedViewById(R.id.idDiamondsVIP)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The diamond card needs at least three tiers, because it reads index 2.
                if (OpenVipActivity.this.getVipTypes().size() > 2) {
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idSilverVIP)).setChoice(false);
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idGoldVIP)).setChoice(false);
                    ((VipOpenBrief) OpenVipActivity.this.findCachedViewById(R.id.idDiamondsVIP)).setChoice(true);
                    OpenVipActivity.this.setSelectedVip((VipType) OpenVipActivity.this.getVipTypes().get(2));
                    OpenVipActivity.this.updateOpenButtonBackground();
                }
            }
        });
        ((TextView) findCachedViewById(R.id.idOpenVipBtn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Does nothing until a tier is selected. The grade test matches
                // updateOpenButtonBackground, so the gray button is the one that refuses. An equal
                // grade passes, so buying the user's current tier goes on to createOrder.
                if (OpenVipActivity.this.getSelectedVip() != null) {
                    VipType selectedVip = OpenVipActivity.this.getSelectedVip();
                    if (selectedVip == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else if (selectedVip.getGrade() < AppState.accessor.getUserInfo().memberGrade) {
                        // A tier below the current membership cannot be bought
                        ToastUtils.showToast("请选择更高级别的会员");
                    } else {
                        OpenVipActivity.this.createOrder();
                    }
                }
            }
        });
        ((ImageView) findCachedViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                OpenVipActivity.this.finish();
            }
        });
    }

    /**
     * Creates an order for the selected tier's commodity id and the app channel; the other
     * arguments are fixed literals. It throws when no tier is selected, which the open button
     * handler rules out. On success the data is parsed into an OrderBean and passed to
     * requestWechatPay. On failure the server message is toasted. A success with null data does
     * nothing.
     */
    public final void createOrder() {
        NamingApi companion = NamingApi.Companion.getInstance();
        String str = "王";
        String str2 = "测";
        String str3 = "";
        int i = 1;
        VipType vipType = this.selectedVip;
        if (vipType == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        companion.createOrder(str, str2, i, str3, i, vipType.getCommodityId(), NameApplication.Companion.getInstance().getChannel(), str3, str3, 0, new ApiCallback() {

            @Override
            public void onResult(ApiResult apiResult) {
                Intrinsics.checkParameterIsNotNull(apiResult, "resultData");
                if (apiResult.getCode() != 0) {
                    ToastUtils.showToast(apiResult.getMessage());
                    return;
                }
                Object data = apiResult.getData();
                if (data != null) {
                    OrderBean orderBean = (OrderBean) GsonUtils.fromJson(data.toString(), OrderBean.class);
                    Intrinsics.checkExpressionValueIsNotNull(orderBean, "gsonToBean");
                    OpenVipActivity.this.requestWechatPay(orderBean);
                }
            }
        });
    }

    /**
     * Picks the gray drawable when the selected tier's grade is below the user's member grade, and
     * the normal drawable otherwise. For example, with member grade 2, a grade 1 tier turns the
     * button gray, while grade 2 or 3 keeps the normal background. With no selection the
     * background is left unchanged.
     */
    public final void updateOpenButtonBackground() {
        if (this.selectedVip != null) {
            VipType vipType = this.selectedVip;
            if (vipType == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (vipType.getGrade() < AppState.accessor.getUserInfo().memberGrade) {
                ((TextView) findCachedViewById(R.id.idOpenVipBtn)).setBackgroundResource(R.drawable.bg_buy_gray_btn);
            } else {
                ((TextView) findCachedViewById(R.id.idOpenVipBtn)).setBackgroundResource(R.drawable.bg_buy_btn);
            }
        }
    }

    /**
     * Asks the server to pay the order with payType and the app channel. The success data must be
     * a JSONObject, because it is cast directly. Each WeChat field is read with optString, so a
     * missing key becomes an empty string rather than an error. Failures toast the server message.
     */
    public final void requestWechatPay(OrderBean orderBean) {
        Intrinsics.checkParameterIsNotNull(orderBean, "gsonToBean");
        final OpenVipActivity openVipActivity = this;
        NamingApi.Companion.getInstance().payCommodityOrder(orderBean.getCommodityOrderId(), getPayType(), NameApplication.Companion.getInstance().getChannel(), new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                Intrinsics.checkParameterIsNotNull(resultData, "resultData");
                if (resultData.getCode() != 0) {
                    ToastUtils.showToast(resultData.getMessage());
                    return;
                }
                Object data = resultData.getData();
                if (data != null) {
                    JSONObject jSONObject = (JSONObject) data;
                    // Pay type 1 is WeChat Pay
                    if (openVipActivity.getPayType() == 1) {
                        // Builds the dialog only once. Later payments reuse the same instance.
                        if (openVipActivity.getLoadingDialog() == null) {
                            openVipActivity.setLoadingDialog(new LoadingDialog(openVipActivity));
                        }
                        LoadingDialog loadingDialog = openVipActivity.getLoadingDialog();
                        if (loadingDialog == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        // Shown before control passes to WeChat. onResume dismisses it when the
                        // user comes back.
                        loadingDialog.show();
                        WechatPayArgument wechatPayArgument = new WechatPayArgument();
                        wechatPayArgument.packageStr = jSONObject.optString("package");
                        wechatPayArgument.appid = jSONObject.optString("appid");
                        wechatPayArgument.sign = jSONObject.optString("sign");
                        wechatPayArgument.partnerid = jSONObject.optString("partnerid");
                        wechatPayArgument.prepayid = jSONObject.optString("prepayid");
                        wechatPayArgument.noncestr = jSONObject.optString("noncestr");
                        wechatPayArgument.timestamp = jSONObject.optString("timestamp");
                        // Tags the argument as a VIP purchase before it goes to the WeChat helper
                        // together with this activity.
                        wechatPayArgument.type = CommodityType.VIP_TYPE;
                        WXManager.WechatPayHelper.pay(wechatPayArgument, openVipActivity);
                    }
                }
            }
        });
    }

    /**
     * Restarts the open button pulse on every resume. It also dismisses any loading dialog left
     * from a payment round-trip, so coming back from WeChat clears it whether or not the payment
     * went through.
     */
    @Override
    public void onResume() {
        super.onResume();
        PulseAnimator pulseAnimator = PulseAnimator.INSTANCE;
        TextView textView = (TextView) findCachedViewById(R.id.idOpenVipBtn);
        Intrinsics.checkExpressionValueIsNotNull(textView, "idOpenVipBtn");
        pulseAnimator.startPulse(textView);
        LoadingDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Stops the pulse that onResume started, so the animation runs only while the screen is
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        PulseAnimator pulseAnimator = PulseAnimator.INSTANCE;
        TextView textView = (TextView) findCachedViewById(R.id.idOpenVipBtn);
        Intrinsics.checkExpressionValueIsNotNull(textView, "idOpenVipBtn");
        pulseAnimator.stopPulse(textView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering payment events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any VipPayedEvent on the bus is treated as a finished VIP payment, delivered on the main
     * thread. The dialog shows the selected tier's grade, then a UserLoginEvent is posted. If no tier is
     * selected, this throws after the dialog is already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPayedEvent(VipPayedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        final VipOpenDialog dialog = new VipOpenDialog(this);
        dialog.setOwnerActivity(this);
        dialog.show();
        VipType vipType = this.selectedVip;
        if (vipType != null) {
            dialog.updateVipIcon((int) vipType.getGrade());
            EventBus.getDefault().post(new UserLoginEvent());
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
