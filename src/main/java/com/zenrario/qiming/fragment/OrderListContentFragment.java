/*
 * Lists orders of one state in a RecyclerView, loading them from NamingApi page by page, and moves
 * to another order tab after a payment event from EventBus. onViewCreated reads orderType, builds
 * the loading dialog and the adapter, and registers for events. Every onResume then clears
 * selectedPosition and calls refreshOrders, which swaps in a new list and starts loadOrders at
 * page 1. Each non-empty page appends its rows and asks for the next page, and the first empty
 * page calls updateEmptyState, which hands the whole list to the adapter. The adapter's status
 * button stores selectedPosition, which onPayedEvent uses to pick the paid order.
 */
package com.zenrario.qiming.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.OrderListActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.OrderPlan;

import app.adapter.OrderDetailAdapter;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.event.CommodityPayedEvent;
import app.event.PayFailedEvent;
import app.ui.dialog.LoadingDialog;
import app.util.ToastUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public final class OrderListContentFragment extends Fragment {

    public OrderDetailAdapter orderListAdapter;
    /**
     * Replaced, never cleared, on each refresh. A loadOrders chain compares its own list against
     * this field to tell whether it is stale.
     */
    public List<OrderDetail> orderDetailList;
    /**
     * Handed to the adapter and dismissed by both payment event handlers.
     */
    public LoadingDialog payLoadingAlert;
    public View rootView;
    public HashMap viewCache;
    public String TAG = "com.zenrario.qiming.OrderListContent";
    /**
     * -1 means no order is picked; getOrNull then returns null, so onPayedEvent does nothing.
     */
    public int selectedPosition = -1;
    public int orderType;

    /**
     * orderType is sent to getOrderList as the state and copied into each OrderDetail.state.
     */
    public OrderListContentFragment(int orderType) {
        this.orderType = orderType;
        // Kept in the arguments too, so Android can re-create this fragment (rotation, process
        // restore) through the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putInt("orderType", orderType);
        setArguments(arguments);
    }

    /**
     * Fields stay at their defaults until onViewCreated reads orderType from the arguments.
     */
    public OrderListContentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "创建订单列表内容界面");
        rootView = inflater.inflate(R.layout.fragment_order_list_content, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy rather than onDestroyView, so events keep arriving between
        // onDestroyView and a re-created view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Positions refer to rows of the list that is about to be replaced, so the selection is
        // dropped first.
        selectedPosition = -1;
        // Each resume reloads from page 1, so the list reflects changes made while another screen
        // was in front.
        refreshOrders();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException if no arguments were set.
        orderType = requireArguments().getInt("orderType");
        initView();
        // EventBus throws when one subscriber registers twice, and registration lasts until
        // onDestroy, so a second onViewCreated on the same fragment would fail without this check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final void initView() {
        payLoadingAlert = new LoadingDialog(requireContext());
        // Holds an empty list until refreshOrders, called from onResume, replaces it; only
        // updateEmptyState gives the adapter a list.
        orderDetailList = new ArrayList<>();
        // The status button only records which row was tapped, and the paid event reads that
        // position later.
        orderListAdapter = new OrderDetailAdapter(payLoadingAlert) {
            @Override
            public void onStatusButtonClick(int position) {
                OrderListContentFragment.this.setSelectedPosition(position);
            }
        };

        ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.order_list_recycle_view))
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.order_list_recycle_view))
                .setAdapter(orderListAdapter);
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final List<OrderDetail> getOrderDetailList() {
        return orderDetailList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPayedEvent(CommodityPayedEvent event) {
        if (payLoadingAlert.isShowing()) {
            payLoadingAlert.dismiss();
        }
        // getOrNull gives null for -1 or for a position past the end, for example after a refresh
        // shrank the list. state equals the orderType the list was loaded with, so only a list
        // loaded with orderType 1 acts here.
        OrderDetail detail = CollectionsKt.getOrNull(orderDetailList, selectedPosition);
        if (detail != null && detail.state == 1) {
            CommodityType type = orderDetailList.get(selectedPosition).type;
            if (type != null) {
                // EXPERT_GIVE_NAME opens OrderListActivity with type 1, the six types below open
                // it with type 2, and any other type opens nothing. For example, a SINGLE_NAME row
                // in an orderType 1 list opens type 2.
                switch (type) {
                    case EXPERT_GIVE_NAME: {
                        Log.i(TAG, "我的订单界面跳转订单起名中");
                        Intent intent = new Intent(requireContext(), OrderListActivity.class);
                        intent.putExtra("type", 1);
                        // setFlags replaces any flags already on the intent rather than adding to
                        // them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    }
                    case UNLOCK_RESOLVE:
                    case SINGLE_NAME:
                    case UNLOCK_GOOD_NAME:
                    case UNLOCK_HIGH_SCORE_NAME:
                    case POETRY_GIVE_NAME:
                    case UNLOCK_POETY_NAME: {
                        Log.i("com.zenrario.qiming", "我的订单界面跳转订单已完成");
                        Intent intent = new Intent(requireContext(), OrderListActivity.class);
                        intent.putExtra("type", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only the dialog is closed; selectedPosition and the list are kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPayFailedEvent(PayFailedEvent event) {
        if (payLoadingAlert.isShowing()) {
            payLoadingAlert.dismiss();
        }
    }

    /**
     * Loads page after page with the same state. The chain ends after a non-zero code (with a
     * toast), null data or an empty page, and only the empty page calls updateEmptyState. For
     * example, pages 1 and 2 with 10 rows each and an empty page 3 give 20 rows, which are shown
     * when page 3's answer arrives.
     */
    public final void loadOrders(int page, int state) {
        // A refresh started meanwhile replaces the list, and this older chain then stops.
        final List<OrderDetail> pageList = orderDetailList;
        NamingApi.Companion.getInstance().getOrderList(page, state, new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                try {
                    if (pageList != orderDetailList) {
                        return;
                    }
                    // The toast ends the chain without calling updateEmptyState, so the adapter
                    // keeps whatever it showed before this refresh.
                    if (resultData.getCode() != 0) {
                        ToastUtils.showToast(resultData.getMessage());
                        return;
                    }
                    Object data = resultData.getData();
                    // Null data also ends the chain with no change to the view.
                    if (data != null) {
                        // Any data other than a JSONArray throws ClassCastException here.
                        JSONArray arrayObj = (JSONArray) data;
                        int length = arrayObj.length();
                        if (length != 0) {
                            for (int i = 0; i < length; i++) {
                                OrderDetail orderDetail = new OrderDetail();
                                orderDetail.commodityOrderId = arrayObj.getJSONObject(i).optInt("commodityOrderId");
                                // In org.json, optDouble gives NaN and optInt gives 0 for a
                                // missing key, so absent fields do not throw; getJSONObject can.
                                orderDetail.price = (float) arrayObj.getJSONObject(i).optDouble("price");
                                orderDetail.payPrice = (float) arrayObj.getJSONObject(i).optDouble("payPrice");
                                // The state comes from the request, not the JSON, so every row of
                                // a list carries the same orderType.
                                orderDetail.state = state;

                                CommodityType type;
                                // Category codes 1 to 9 map to a CommodityType. Any other code
                                // gives null.
                                switch (arrayObj.getJSONObject(i).optInt("category")) {
                                    case 1:
                                        type = CommodityType.UNLOCK_RESOLVE;
                                        break;
                                    case 2:
                                        type = CommodityType.UNLOCK_GOOD_NAME;
                                        break;
                                    case 3:
                                        type = CommodityType.POETRY_GIVE_NAME;
                                        break;
                                    case 4:
                                        type = CommodityType.EXPERT_GIVE_NAME;
                                        break;
                                    case 5:
                                        type = CommodityType.UNLOCK_HIGH_SCORE_NAME;
                                        break;
                                    case 6:
                                        type = CommodityType.SINGLE_NAME;
                                        break;
                                    case 7:
                                        type = CommodityType.UNLOCK_POETY_NAME;
                                        break;
                                    case 8:
                                        type = CommodityType.VIP_TYPE;
                                        break;
                                    case 9:
                                        type = CommodityType.DUPLICATE_NAME;
                                        break;
                                    default:
                                        type = null;
                                        break;
                                }
                                orderDetail.type = type;

                                orderDetail.createTime = arrayObj.getJSONObject(i).optString("createTime");
                                orderDetail.payTime = arrayObj.getJSONObject(i).optString("payTime");
                                orderDetail.expertId = arrayObj.getJSONObject(i).optInt("expertId");
                                orderDetail.expertName = arrayObj.getJSONObject(i).optString("expertName");
                                orderDetail.expertTitle = arrayObj.getJSONObject(i).optString("expertTitle");
                                orderDetail.firstName = arrayObj.getJSONObject(i).optString("firstName");
                                orderDetail.secondName = arrayObj.getJSONObject(i).optString("secondName");
                                orderDetail.expertAdvise = arrayObj.getJSONObject(i).optString("expertAdvise");
                                orderDetail.birthday = arrayObj.getJSONObject(i).optString("birthday");
                                orderDetail.sex = arrayObj.getJSONObject(i).optInt("sex");
                                orderDetail.isSingle = arrayObj.getJSONObject(i).optInt("isSingle");
                                orderDetail.srcOrderId = arrayObj.getJSONObject(i).optInt("srcOrderId");

                                OrderPlan selectedPlan = new OrderPlan();
                                selectedPlan.name = arrayObj.getJSONObject(i).optString("commodityName");
                                // The plan mirrors the order's prices: price 99 and payPrice 49
                                // give preValue 99 and curValue 49.
                                selectedPlan.curValue = (float) arrayObj.getJSONObject(i).optDouble("payPrice");
                                selectedPlan.preValue = (float) arrayObj.getJSONObject(i).optDouble("price");
                                // commodityId is not read from the JSON and is always 0 for rows
                                // built here.
                                selectedPlan.commodityId = 0;
                                orderDetail.selectOrderPlan = selectedPlan;
                                // Appends to the current list, which the check at the top of this
                                // callback showed is still this chain's list.
                                OrderListContentFragment.this.getOrderDetailList().add(orderDetail);
                            }

                            // The next page is requested only after every row of this page is
                            // added.
                            OrderListContentFragment.this.loadOrders(page + 1, state);
                        } else {
                            OrderListContentFragment.this.updateEmptyState();
                        }
                    }
                } catch (Throwable thrown) {
                    // getJSONObject throws the checked JSONException, and rethrow lets it leave
                    // onResult unchanged.
                    throw rethrow(thrown);
                }
            }

            // Rethrows checked JSON errors without declaring them
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // T is inferred as RuntimeException at the call site and the cast is erased, so
                // the original Throwable is thrown as it is; the method never returns.
                throw (T) thrown;
            }
        });
    }

    /**
     * A new list keeps a reload from duplicating rows that the pages will add again, and leaves
     * the adapter's rows in place until the last page hands the new list over.
     */
    public final void refreshOrders() {
        orderDetailList = new ArrayList<>();
        loadOrders(1, orderType);
    }

    /**
     * Called only once per refresh, on the empty page, so the adapter receives all pages in one
     * setData call.
     */
    public final void updateEmptyState() {
        // The view may be gone when the last page arrives; onResume loads again.
        if (getView() == null) {
            return;
        }
        orderListAdapter.setData(orderDetailList, requireContext());
        // Zero rows across all pages show the empty image and tip and hide the list; otherwise the
        // reverse.
        if (orderDetailList.isEmpty()) {
            ((ImageView) findCachedViewById(com.zenrario.qiming.R.id.empty_image)).setVisibility(View.VISIBLE);
            ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.order_list_recycle_view)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(com.zenrario.qiming.R.id.tip_bottom_textview)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findCachedViewById(com.zenrario.qiming.R.id.empty_image)).setVisibility(View.GONE);
            ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.order_list_recycle_view)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(com.zenrario.qiming.R.id.tip_bottom_textview)).setVisibility(View.GONE);
        }
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Per-id view cache as in the other fragments: null while there is no view, and ids that are
     * not found are searched again.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so that the views of a re-created layout are looked up afresh.
        this.clearViewCache();
    }
}
