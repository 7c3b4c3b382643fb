/*
 * Sells one unlock commodity for an order: it lists purchasable plans, creates an order for the
 * chosen plan, starts WeChat payment and reacts to payment results arriving as EventBus events.
 * onCreate registers the dialog on the default bus until dismiss, fills title, logo and feature
 * words from the commodity type, and loads plans into the plan adapter. Picking a plan writes it
 * into orderDetail, which createOrder reads. createOrder then either treats a member plan as paid
 * or stores the server's order fields and calls requestWechatPay. A CommodityPayedEvent opens the
 * order list and closes the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.NameApplication;
import com.zenrario.qiming.R.id;
import com.zenrario.qiming.activity.OpenVipActivity;
import com.zenrario.qiming.activity.OrderListActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.OrderPlan;
import com.zenrario.qiming.beans.WechatPayArgument;

import app.adapter.NameWordAdapter;
import app.adapter.UnlockNameOrderPlanAdapter;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.event.CommodityPayedEvent;
import app.event.VipPayedEvent;
import app.event.PayFailedEvent;
import app.session.AppState;
import app.util.CommonUtils;
import app.util.PulseAnimator;
import app.util.ToastUtils;
import app.wechat.WXManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnlockNameDialog extends BaseDialog {
    /**
     * Created in onCreate, so it is null until then; loadOrderPlans clears and refills it on every
     * reply.
     */
    public List<OrderPlan> orderPlanList;
    /**
     * Created in onCreate; its onSelectionChanged writes the chosen plan back into orderDetail.
     */
    public UnlockNameOrderPlanAdapter unlockNameOrderPlanAdapter;
    /**
     * Shared record for the whole purchase: onCreate reads its type, the plan adapter writes
     * selectOrderPlan and isMember, createOrder reads the user's input and writes back the
     * server's order id, prices and state, and requestWechatPay reads the order id.
     */
    public OrderDetail orderDetail;

    public UnlockNameDialog(OrderDetail orderDetail, Context context) {
        super(context);
        this.orderDetail = orderDetail;
    }

    /**
     * Precondition: selectOrderPlan must already be set by the plan adapter, since its commodityId
     * and isMember are read here.
     */
    public final void createOrder() {
        NamingApi api = NamingApi.Companion.getInstance();
        String firstName = this.orderDetail.firstName;
        String secondName = this.orderDetail.secondName;
        OrderDetail detail = this.orderDetail;
        int sex = detail.sex;
        String birthday = detail.birthday;
        int isSingle = detail.isSingle;
        int commodityId = detail.selectOrderPlan.commodityId;
        // The channel comes from the application instance and is sent again with the payment
        // request.
        String channel = NameApplication.Companion.getInstance().getChannel();
        String remark = this.orderDetail.remark;
        String orderDetails = this.orderDetail.orderDetails;
        api.createOrder(firstName, secondName, sex, birthday, isSingle, commodityId, channel, remark, orderDetails,
                this.orderDetail.selectOrderPlan.isMember, new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                // A non-zero code shows the server message and stops; orderDetail is left
                // unchanged and no payment starts.
                if (resultData.getCode() != 0) {
                    ToastUtils.showToast(resultData.getMessage());
                    return;
                }
                // A plan flagged isMember == 1 needs no payment: the commodity-paid handler is
                // called directly, which opens the order list and dismisses, the same as when the
                // event arrives on the bus.
                if (UnlockNameDialog.this.getOrderDetail().selectOrderPlan.isMember == 1) {
                    ToastUtils.showToast("支付成功");
                    UnlockNameDialog.this.onPayedEvent(new CommodityPayedEvent());
                    return;
                }
                // If data is null nothing is stored and no payment is requested.
                Object data = resultData.getData();
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    // optInt gives 0 and optDouble gives NaN for a missing key, so a reply without
                    // price stores NaN as the price.
                    UnlockNameDialog.this.getOrderDetail().commodityOrderId = jsonObject.optInt("commodityOrderId");
                    UnlockNameDialog.this.getOrderDetail().price = (float) jsonObject.optDouble("price");
                    UnlockNameDialog.this.getOrderDetail().payPrice = (float) jsonObject.optDouble("payPrice");
                    UnlockNameDialog.this.getOrderDetail().state = jsonObject.optInt("state");
                    // Must come after commodityOrderId is stored, because requestWechatPay reads
                    // it from orderDetail.
                    UnlockNameDialog.this.requestWechatPay();
                }
            }
        });
    }

    public final OrderDetail getOrderDetail() {
        return this.orderDetail;
    }

    public final List<OrderPlan> getOrderPlanList() {
        return this.orderPlanList;
    }

    /**
     * Fetches plans for the commodity type's value. Each reply clears the shared list first, so a
     * repeat call after a VIP purchase replaces the plans rather than appending; if data is null
     * the list stays empty and the adapter is not refreshed.
     */
    public final void loadOrderPlans() {
        NamingApi.Companion.getInstance().getCommodityList(this.orderDetail.type.value, 0, new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                try {
                    UnlockNameDialog.this.getOrderPlanList().clear();
                    Object data = resultData.getData();
                    if (data != null) {
                        List<OrderPlan> list = new ArrayList<>();
                        JSONArray array = (JSONArray) data;
                        int length = array.length();
                        // Plans keep server order, so a three-element array yields three plans at
                        // positions 0 to 2; missing numeric keys become 0 or NaN and a missing
                        // name becomes an empty string.
                        for (int i = 0; i < length; i++) {
                            OrderPlan plan = new OrderPlan();
                            plan.commodityId = array.getJSONObject(i).optInt("commodityId");
                            plan.name = array.getJSONObject(i).optString("name");
                            plan.curValue = (float) array.getJSONObject(i).optDouble("discountPrice");
                            plan.preValue = (float) array.getJSONObject(i).optDouble("price");
                            plan.discountExpirationTime = array.getJSONObject(i).optInt("discountExpirationTime");
                            plan.isMember = array.getJSONObject(i).optInt("isMember");
                            plan.residueNum = array.getJSONObject(i).optInt("residueNum");
                            list.add(plan);
                        }
                        // Parsing into a local list first means the shared list gets nothing if
                        // any element fails to parse.
                        UnlockNameDialog.this.getOrderPlanList().addAll(list);
                        UnlockNameOrderPlanAdapter adapter = UnlockNameDialog.this.getUnlockNameOrderPlanAdapter();
                        List<OrderPlan> plans = UnlockNameDialog.this.getOrderPlanList();
                        Context context = UnlockNameDialog.this.getContext();
                        // The adapter is refreshed only on this path, after every element parsed
                        // successfully.
                        adapter.updatePlans(plans, 0, context);
                    }
                } catch (JSONException e) {
                    // JSONException is checked and onResult cannot declare it, so it is rethrown
                    // unwrapped; the shared list is left empty because addAll never ran.
                    throw sneakyThrow(e);
                }
            }

            // Rethrows the checked exception unchanged through the callback
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased at runtime, so the original throwable is
                // thrown as is; the RuntimeException return type only lets the caller write throw.
                throw (T) thrown;
            }
        });
    }

    public final UnlockNameOrderPlanAdapter getUnlockNameOrderPlanAdapter() {
        return this.unlockNameOrderPlanAdapter;
    }

    /**
     * Reads commodityOrderId, so it must follow a successful createOrder reply.
     */
    public final void requestWechatPay() {
        // The loading layer shown here is hidden only by the PayFailedEvent and CommodityPayedEvent
        // handlers.
        LinearLayout loadingLayout = (LinearLayout) findViewById(id.id_load);
        loadingLayout.setVisibility(View.VISIBLE);
        // payment type 1 is WeChat Pay
        final int payType = 1;
        // The same channel value as in createOrder is sent with the pay request.
        NamingApi.Companion.getInstance().payCommodityOrder(this.orderDetail.commodityOrderId, payType,
                NameApplication.Companion.getInstance().getChannel(), new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                if (resultData.getCode() != 0) {
                    ToastUtils.showToast(resultData.getMessage());
                    return;
                }
                Object data = resultData.getData();
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    // payType is the final local set to 1 above, so this branch is taken on every
                    // successful reply with data.
                    if (payType == 1) {
                        // Copies the server's prepay fields one by one; a missing key becomes an
                        // empty string through optString.
                        WechatPayArgument argument = new WechatPayArgument();
                        argument.packageStr = jsonObject.optString("package");
                        argument.appid = jsonObject.optString("appid");
                        argument.sign = jsonObject.optString("sign");
                        argument.partnerid = jsonObject.optString("partnerid");
                        argument.prepayid = jsonObject.optString("prepayid");
                        argument.noncestr = jsonObject.optString("noncestr");
                        argument.timestamp = jsonObject.optString("timestamp");
                        // The outcome comes back later as a PayFailedEvent or CommodityPayedEvent
                        // on the bus, not through this callback.
                        WXManager.WechatPayHelper.pay(argument, UnlockNameDialog.this.getContext());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Register here and unregister in the dismiss listener, so events reach the dialog only
        // while it is shown; this class has three subscriber methods.
        EventBus.getDefault().register(this);
        // A Dialog holds one dismiss listener, so setting another one later would replace this
        // unregister step.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(UnlockNameDialog.this);
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
        if (attributes != null) {
            attributes.width = CommonUtils.getScreenWidth(getContext());
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (attributes != null) {
            attributes.gravity = Gravity.CENTER;
        }
        Window window2 = getWindow();
        if (window2 != null) {
            window2.setAttributes(attributes);
        }
        Window window3 = getWindow();
        if (window3 != null) {
            // Repeats centre gravity through the window itself, in addition to the attributes set
            // just above.
            window3.setGravity(Gravity.CENTER);
        }
        Window window4 = getWindow();
        if (window4 != null) {
            window4.setBackgroundDrawableResource(R.color.black_60);
        }
        setContentView(R.layout.alert_unlock_high_score_name);
        ((ImageView) findViewById(id.close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnlockNameDialog.this.dismiss();
            }
        });
        // For a null type or any other value, the title, logo and tip keep whatever the layout
        // defines.
        CommodityType commodityType = this.orderDetail.type;
        if (commodityType != null) {
            switch (commodityType) {
                case UNLOCK_GOOD_NAME: {
                    TextView titleView = (TextView) findViewById(id.title_textview);
                    titleView.setText("\u89e3\u9501\u9ad8\u5206\u5927\u5409\u540d");
                    ((ImageView) findViewById(id.high_score_logo)).setBackgroundResource(R.drawable.ic_alert_high_score_name_logo);
                    TextView tipView = (TextView) findViewById(id.tip_high_score_name);
                    tipView.setText("高分大吉名");
                    break;
                }
                case UNLOCK_POETY_NAME: {
                    TextView titleView = (TextView) findViewById(id.title_textview);
                    titleView.setText("\u89e3\u9501\u8bd7\u8bcd\u597d\u540d");
                    ((ImageView) findViewById(id.high_score_logo)).setBackgroundResource(R.drawable.ic_alert_poetry_name_logo);
                    TextView tipView = (TextView) findViewById(id.tip_high_score_name);
                    tipView.setText("诗词好名");
                    break;
                }
                default:
                    break;
            }
        }
        CommodityType commodityType2 = this.orderDetail.type;
        // Starts empty, so a type other than the two below shows an empty word grid.
        ArrayList<String> words = new ArrayList<>();
        if (commodityType2 != null) {
            switch (commodityType2) {
                case UNLOCK_GOOD_NAME:
                    words = new ArrayList<>(Arrays.asList("高分好名", "韵律优美", "结构平衡", "时代前沿", "意境高雅", "凝聚意蕴"));
                    break;
                case UNLOCK_POETY_NAME:
                    words = new ArrayList<>(Arrays.asList("诗词好名", "吉祥如意", "引经据典", "国学内涵", "意境唯美", "选字讲究"));
                    break;
                default:
                    break;
            }
        }
        NameWordAdapter nameWordAdapter = new NameWordAdapter();
        Context context = getContext();
        nameWordAdapter.setWords(words, context);
        // Three columns, so each six-word list fills two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        RecyclerView wordRecyclerView = (RecyclerView) findViewById(id.word_recycleview);
        wordRecyclerView.setLayoutManager(gridLayoutManager);
        RecyclerView wordRecyclerView2 = (RecyclerView) findViewById(id.word_recycleview);
        wordRecyclerView2.setAdapter(nameWordAdapter);
        // Created before the adapter and before loadOrderPlans, whose reply clears and fills it.
        this.orderPlanList = new ArrayList<>();
        this.unlockNameOrderPlanAdapter = new UnlockNameOrderPlanAdapter() {
            @Override
            public void onSelectionChanged(int position) {
                OrderDetail detail = UnlockNameDialog.this.getOrderDetail();
                if (detail != null) {
                    // The adapter's current selection becomes the plan createOrder will buy.
                    detail.selectOrderPlan = getSelectedPlan();
                }
                OrderDetail selectedDetail = UnlockNameDialog.this.getOrderDetail();
                OrderPlan selectedPlan = getSelectedPlan();
                // isMember is also copied onto orderDetail itself, besides being part of the
                // selected plan.
                selectedDetail.isMember = selectedPlan.isMember;
            }
        };
        RecyclerView planRecyclerView = (RecyclerView) findViewById(id.order_plan_recycleview);
        planRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        RecyclerView planRecyclerView2 = (RecyclerView) findViewById(id.order_plan_recycleview);
        planRecyclerView2.setAdapter(this.unlockNameOrderPlanAdapter);
        // Called only after both the list and the adapter exist, since its reply writes to both.
        loadOrderPlans();
        PulseAnimator pulseAnimator = PulseAnimator.INSTANCE;
        LinearLayout unlockAllButton = (LinearLayout) findViewById(id.unlock_all_btn);
        // Starts the pulse on the unlock button when the dialog is created; nothing here stops it.
        pulseAnimator.startPulse(unlockAllButton);
        ((LinearLayout) findViewById(id.unlock_all_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press creates a new order; nothing here blocks a second press while one is
                // in flight.
                UnlockNameDialog.this.createOrder();
            }
        });
        // The linear interpolator keeps the spin speed constant; the icon keeps spinning even
        // while its layer is hidden.
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        loadAnimation.setInterpolator(new LinearInterpolator());
        ((ImageView) findViewById(id.id_load_pic)).startAnimation(loadAnimation);
        LinearLayout loadingLayout = (LinearLayout) findViewById(id.id_load);
        // The loading layer starts hidden until a payment is requested.
        loadingLayout.setVisibility(View.GONE);
        // A memberGrade above 0 hides the open-VIP animation and 0 or less shows it; this is
        // checked only once, in onCreate.
        if (AppState.accessor.getUserInfo().memberGrade > 0) {
            LottieAnimationView openVipView = (LottieAnimationView) findViewById(id.idOpenVip);
            openVipView.setVisibility(View.GONE);
        } else {
            LottieAnimationView openVipView = (LottieAnimationView) findViewById(id.idOpenVip);
            openVipView.setVisibility(View.VISIBLE);
        }
        ((LottieAnimationView) findViewById(id.idOpenVip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the dialog's context; the dialog stays open behind the new screen.
                Intent intent = new Intent(UnlockNameDialog.this.getContext(), OpenVipActivity.class);
                UnlockNameDialog.this.getContext().startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPayFailedEvent(PayFailedEvent event) {
        LinearLayout loadingLayout = (LinearLayout) findViewById(id.id_load);
        loadingLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPayedEvent(VipPayedEvent event) {
        loadOrderPlans();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPayedEvent(CommodityPayedEvent event) {
        LinearLayout loadingLayout = (LinearLayout) findViewById(id.id_load);
        loadingLayout.setVisibility(View.GONE);
        Log.i("com.zenrario.qiming", "高分吉名弹窗跳转订单已完成");
        Intent intent = new Intent(getContext(), OrderListActivity.class);
        // The type extra is passed to OrderListActivity with the value 2 as given.
        intent.putExtra("type", 2);
        // startActivity needs FLAG_ACTIVITY_NEW_TASK when the dialog's context is
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        // Dismissing last also fires the dismiss listener, which unregisters the dialog from the
        // bus.
        dismiss();
    }
}
