/*
 * Settings screen that lists fixed user service entries, shows a version label and offers logout
 * and back buttons. Logout ends the session through the application instance and then opens
 * MainActivity without a transition animation. The logout handler does not finish this screen,
 * whereas back finishes it.
 */
package com.zenrario.qiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.NameApplication;
import com.zenrario.qiming.beans.UserServiceData;
import com.zenrario.qiming.beans.UserServiceDataType;

import app.adapter.UserServiceAdapter;
import app.ui.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingActivity extends BaseActivity {
    public HashMap viewCache;

    /**
     * Memoizes findViewById per resource id. A cached null reads back as null, so that id is
     * looked up again.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_setting);
        this.setupViews();
    }

    public final void setupViews() {
        this.setupUserServiceList();
        ((TextView)this.findCachedViewById(R.id.version_textview)).setText("版本:1.1.3");
        ((TextView)this.findCachedViewById(R.id.logout_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                NameApplication.Companion.getInstance().logout();
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, MainActivity.class));
                // Zero resources turn off the transition animation for the MainActivity launch.
                SettingActivity.this.overridePendingTransition(0, 0);
            }
        });
        ((ImageView)this.findCachedViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
    }

    /**
     * Builds five entries in display order. The type of each entry tells the adapter what the row
     * is, and only the contact entry carries a non-empty second value. The adapter receives this
     * activity as its context, and the list is laid out vertically.
     */
    public final void setupUserServiceList() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new UserServiceData("用户协议", "", UserServiceDataType.CUSTOMER_SERVICE));
        arrayList.add(new UserServiceData("隐私保护", "", UserServiceDataType.PRIVACY_PROTECT));
        arrayList.add(new UserServiceData("意见反馈", "", UserServiceDataType.FEED_BACK));
        arrayList.add(new UserServiceData("注销账户", "", UserServiceDataType.DELETE_ACCOUNT));
        arrayList.add(new UserServiceData("专家微信", "contact1234", UserServiceDataType.CONTACT_METHOD));
        UserServiceAdapter userServiceAdapter = new UserServiceAdapter();
        userServiceAdapter.setData(arrayList, this);
        RecyclerView recyclerView = (RecyclerView)this.findCachedViewById(R.id.user_service_recyclerview);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "user_service_recyclerview");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(userServiceAdapter);
    }
}
