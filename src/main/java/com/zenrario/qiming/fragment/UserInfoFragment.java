/*
 * Backs the user profile screen: it inflates the layout, shows either a login prompt or a settings
 * button depending on whether AppState holds a token, and attaches click handlers that open
 * activities or a WeChat login dialog. After the view is created it sets up listeners, loads the
 * profile through refreshUserInfo and registers on the EventBus, so that member-change and login
 * events reload the profile on the main thread. Views are looked up through a per-fragment id
 * cache that lives only as long as the current view and is emptied in onDestroyView.
 */
package com.zenrario.qiming.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.CollectionNameListActivity;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.activity.NameRecordListActivity;
import com.zenrario.qiming.activity.OpenVipActivity;
import com.zenrario.qiming.activity.OrderListActivity;
import com.zenrario.qiming.activity.SettingActivity;
import com.zenrario.qiming.beans.MemberType;
import com.zenrario.qiming.beans.UserInfo;
import com.zenrario.qiming.beans.UserServiceData;
import com.zenrario.qiming.beans.UserServiceDataType;

import app.adapter.UserServiceAdapter;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.event.UserLoginEvent;
import app.event.MemberChangeEvent;
import app.ui.dialog.WechatLoginDialog;
import app.session.AppState;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UserInfoFragment extends Fragment {
    /**
     * Used as the tag for the log in onCreateView; refreshUserInfo logs under its own literal tag.
     */
    public String logTag = "com.zenrario.qiming.UserInfo";

    /**
     * Holds the layout inflated in onCreateView, which is also the view returned to the fragment
     * manager.
     */
    public View rootView;

    /**
     * showLoginDialog creates this lazily and reuses it on later calls, while onOpenVipClick
     * replaces it with a new instance each time it runs without a token.
     */
    public WechatLoginDialog loginDialog;

    /**
     * The response goes to ShareUrlCallback, which stores the returned url as the share link.
     */
    public final void requestShareUrl() {
        // Only refreshUserInfo calls this, and only after its token check; nothing is returned,
        // and AppState changes when the callback runs.
        NamingApi.Companion.getInstance().getShareUrl(new ShareUrlCallback());
    }

    /**
     * Builds six fixed rows in display order and binds them to the recycler view with a vertical
     * LinearLayoutManager. It must run after onCreateView, because findCachedViewById returns null
     * until the view exists and the null check below would then throw.
     */
    public final void setupServiceList() {
        List dataList = new ArrayList();
        dataList.add(new UserServiceData("我的会员", "", UserServiceDataType.MY_VIP, R.drawable.icon_vip));
        dataList.add(new UserServiceData("邀请分享", "", UserServiceDataType.INVITATION, R.drawable.icon_share));
        dataList.add(new UserServiceData("用户协议", "", UserServiceDataType.CUSTOMER_SERVICE, R.drawable.icon_service));
        dataList.add(new UserServiceData("隐私保护", "", UserServiceDataType.PRIVACY_PROTECT, R.drawable.icon_private));
        dataList.add(new UserServiceData("意见反馈", "", UserServiceDataType.FEED_BACK, R.drawable.icon_feedback));
        dataList.add(new UserServiceData("专家微信", "helpdesk2048", UserServiceDataType.CONTACT_METHOD, R.drawable.icon_contact));

        // The anonymous subclass keeps the adapter's own showLoginDialog behaviour and then also
        // opens this fragment's shared login dialog.
        UserServiceAdapter userServiceAdapter = new UserServiceAdapter() {
            @Override
            public void showLoginDialog() {
                super.showLoginDialog();
                UserInfoFragment.this.showLoginDialog();
            }
        };

        // requireContext throws IllegalStateException when the fragment is not attached, so
        // setData never receives a null context.
        Context context = requireContext();

        Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
        userServiceAdapter.setData(dataList, context);

        RecyclerView user_service_recyclerview = (RecyclerView) findCachedViewById(R.id.user_service_recyclerview);
        Intrinsics.checkExpressionValueIsNotNull(user_service_recyclerview, "user_service_recyclerview");
        user_service_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        user_service_recyclerview.setAdapter(userServiceAdapter);
    }

    /**
     * Visibility is decided once from the token here, but the collection, record and order
     * handlers check the token again at click time. A login that happens later therefore takes
     * effect without rebinding them.
     */
    public final void setupListeners() {
        // INVISIBLE keeps the login text's layout space, whereas GONE removes the settings button
        // from layout entirely.
        if (AppState.Companion.hasToken()) {
            TextView login_textview = (TextView) findCachedViewById(R.id.login_textview);

            Intrinsics.checkExpressionValueIsNotNull(login_textview, "login_textview");
            login_textview.setVisibility(View.INVISIBLE);

            ImageView setting_btn = (ImageView) findCachedViewById(R.id.setting_btn);
            Intrinsics.checkExpressionValueIsNotNull(setting_btn, "setting_btn");
            setting_btn.setVisibility(View.VISIBLE);
        } else {
            TextView login_textview = (TextView) findCachedViewById(R.id.login_textview);
            Intrinsics.checkExpressionValueIsNotNull(login_textview, "login_textview");
            login_textview.setVisibility(View.VISIBLE);

            ImageView setting_btn = (ImageView) findCachedViewById(R.id.setting_btn);
            Intrinsics.checkExpressionValueIsNotNull(setting_btn, "setting_btn");
            setting_btn.setVisibility(View.GONE);
        }

        ((TextView) findCachedViewById(R.id.login_textview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserInfoFragment.this.showLoginDialog();
            }
        });
        ((ImageView) findCachedViewById(R.id.setting_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserInfoFragment.this.startActivity(new Intent(UserInfoFragment.this.getContext(), SettingActivity.class));
            }
        });
        // The service list is rebuilt every time setupListeners runs, which happens once per
        // created view.
        setupServiceList();
        ((TextView) findCachedViewById(R.id.name_collection_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (AppState.Companion.hasToken()) {
                    UserInfoFragment.this.startActivity(new Intent(UserInfoFragment.this.getContext(), CollectionNameListActivity.class));
                } else {
                    UserInfoFragment.this.showLoginDialog();
                }
            }
        });
        ((TextView) findCachedViewById(R.id.name_record_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (AppState.Companion.hasToken()) {
                    Intent intent = new Intent(UserInfoFragment.this.getContext(), NameRecordListActivity.class);
                    intent.putExtra("type", 0);
                    UserInfoFragment.this.startActivity(intent);
                } else {
                    UserInfoFragment.this.showLoginDialog();
                }
            }
        });
        ((TextView) findCachedViewById(R.id.idOpenVip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The text button and the Lottie animation at the end of this method both route to
                // onOpenVipClick, so their behaviour stays identical.
                onOpenVipClick();
            }
        });
        ((TextView) findCachedViewById(R.id.order_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (AppState.Companion.hasToken()) {
                    Intent intent = new Intent(UserInfoFragment.this.getContext(), OrderListActivity.class);
                    intent.putExtra("type", 0);
                    UserInfoFragment.this.startActivity(intent);
                } else {
                    UserInfoFragment.this.showLoginDialog();
                }
            }
        });

        ((LinearLayout) findCachedViewById(R.id.center_banner)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent startHomeIntent = new Intent(getContext(), MainActivity.class);
                startHomeIntent.putExtra("type", 3);
                // Activities above an existing MainActivity are finished instead of stacking a new
                // one.
                startHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startHomeIntent);
            }
        });

        ((LottieAnimationView) findCachedViewById(R.id.idOpenVipImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onOpenVipClick();
            }
        });
    }

    /**
     * With a token it opens OpenVipActivity; otherwise it builds a fresh WechatLoginDialog on the
     * hosting activity instead of reusing an existing one the way showLoginDialog does.
     */
    public final void onOpenVipClick() {
        if (AppState.Companion.hasToken()) {
            Context context = getContext();
            startActivity(new Intent(context, OpenVipActivity.class));
        } else {
            FragmentActivity activity = requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            loginDialog = new WechatLoginDialog(activity);
            loginDialog.show();
        }
    }

    /**
     * Places the badge to the right of the user name with 10 pixels of padding. A detached
     * fragment or a resource id that resolves to no drawable ends in a NullPointerException thrown
     * through Intrinsics.
     */
    public final void setNameDrawable(int drawableId) {
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Drawable nameDrawable = ContextCompat.getDrawable(context, drawableId);
        if (nameDrawable == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // setCompoundDrawables uses whatever bounds the drawable already has, so without this call
        // the badge would have empty bounds and would not be drawn.
        nameDrawable.setBounds(0, 0, nameDrawable.getMinimumWidth(), nameDrawable.getMinimumHeight());

        TextView user_name_textview = (TextView) findCachedViewById(R.id.user_name_textview);
        Intrinsics.checkExpressionValueIsNotNull(user_name_textview, "user_name_textview");
        user_name_textview.setCompoundDrawablePadding(10);

        ((TextView) findCachedViewById(R.id.user_name_textview)).setCompoundDrawables(null, null, nameDrawable, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        Log.i(logTag, "创建我的界面");
        // Passing the container with attachToRoot false applies its layout params while leaving it
        // to the fragment manager to add the view.
        rootView = inflater.inflate(R.layout.fragment_user_info, root, false);
        return rootView;
    }

    /**
     * Delivered on the main thread, so the view updates inside refreshUserInfo run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMemberChange(MemberChangeEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        refreshUserInfo();
    }

    /**
     * Applies the logged-in visibility directly instead of calling setupListeners again, so the
     * handlers and the service list are not rebuilt, and then reloads the profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onUserLoginEvent(UserLoginEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        TextView login_textview = (TextView) findCachedViewById(R.id.login_textview);
        Intrinsics.checkExpressionValueIsNotNull(login_textview, "login_textview");
        login_textview.setVisibility(View.INVISIBLE);
        ImageView setting_btn = (ImageView) findCachedViewById(R.id.setting_btn);
        Intrinsics.checkExpressionValueIsNotNull(setting_btn, "setting_btn");
        setting_btn.setVisibility(View.VISIBLE);
        Log.i("login", "login success");
        refreshUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The order matters: setupListeners and refreshUserInfo need getView to be non-null, which
        // holds once onCreateView has returned. Events posted before register below are not
        // received.
        super.onViewCreated(view, savedState);
        setupListeners();
        refreshUserInfo();
        EventBus.getDefault().register(this);
    }

    /**
     * The first call creates the dialog on the hosting activity, and later calls show that same
     * instance again.
     */
    public final void showLoginDialog() {
        if (loginDialog == null) {
            FragmentActivity activity = requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            loginDialog = new WechatLoginDialog(activity);
            loginDialog.show();
        } else {
            loginDialog.show();
        }
    }

    /**
     * Does nothing without a token. With a token it starts the share-link request and the
     * user-info request independently of each other; only the user-info callback touches this
     * fragment's views.
     */
    public final void refreshUserInfo() {
        // Token values are kept out of the log
        Log.d("com.zenrario.qiming", "获取用户信息");
        if (AppState.Companion.hasToken()) {
            requestShareUrl();
            NamingApi.Companion.getInstance().getUserInfo(new ApiCallback() {
                @Override
                public void onResult(ApiResult resultData) {
                    try {
                        Intrinsics.checkParameterIsNotNull(resultData, "resultData");
                        // A null data object skips every update, so AppState keeps its previous
                        // user.
                        JSONObject userJson = (JSONObject) resultData.getData();
                        if (userJson != null) {
                            UserInfo userInfo = new UserInfo();
                            // getString and getInt throw JSONException when a key is missing or
                            // has the wrong type. That happens before setUserInfo, so a bad
                            // response leaves AppState unchanged, and the exception is rethrown
                            // from the catch below.
                            userInfo.avatar = userJson.getString("avatar");
                            // The invitation code is not read from the response and is always
                            // stored as empty.
                            userInfo.invitationCode = "";
                            userInfo.memberGrade = userJson.getInt("memberGrade");
                            userInfo.userId = userJson.getString("userId");
                            userInfo.userName = userJson.getString("username");
                            AppState.Companion.setUserInfo(userInfo);
                            // The name is still set if only the cached text view exists, even
                            // though the checks below may stop the avatar and badge updates.
                            TextView user_name_textview = (TextView) findCachedViewById(R.id.user_name_textview);
                            if (user_name_textview != null) {
                                user_name_textview.setText(userInfo.userName);
                            }
                            // A fragment detached or without its view shows nothing more.
                            Context context = getContext();
                            if (context == null || getView() == null) {
                                return;
                            }
                            // Glide.with(context) ties the image load to that context's lifecycle.
                            Glide.with(context).load(userInfo.avatar).into((RoundedImageView) findCachedViewById(R.id.user_logo));
                            // For example, a memberGrade equal to MemberType.GOLD.value selects
                            // icon_user_gold. A grade matching none of the three leaves any badge
                            // set earlier in place.
                            if (userInfo.memberGrade == MemberType.SILVER.value) {
                                setNameDrawable(R.drawable.icon_user_silver);
                            } else if (userInfo.memberGrade == MemberType.GOLD.value) {
                                setNameDrawable(R.drawable.icon_user_gold);
                            } else if (userInfo.memberGrade == MemberType.DIAMONDS.value) {
                                setNameDrawable(R.drawable.icon_user_diamonds);
                            }
                        }
                    } catch (Throwable thrown) {
                        // sneakyThrow never returns, so the outer throw is never reached; it only
                        // lets the compiler see that this branch ends.
                        throw sneakyThrow(thrown);
                    }
                }

                // Rethrows checked exceptions such as JSONException unchanged
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            });
        }
    }

    /**
     * Maps an Integer view id to the View found for it. The map is created lazily and belongs to
     * the current view only.
     */
    public HashMap findViewCache;

    /**
     * Called from onDestroyView so that a recreated view is never served views belonging to the
     * destroyed one.
     */
    public void clearFindViewByIdCache() {
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks up a view once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        View view = (View) this.findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            // Before onCreateView returns or after the view is destroyed, nothing is looked up and
            // nothing is cached.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            // A null lookup result is stored as well, but because get returns null for it, the
            // search is repeated on the next call.
            this.findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, which runs again for a new view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Clearing the cache after super.onDestroyView means the next view's lookups start empty.
        clearFindViewByIdCache();
    }
}
