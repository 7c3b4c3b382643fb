/*
 * Shows the user's membership card: a button that leads to the membership purchase screen and a
 * panel filled from a member-info request. onViewCreated wires the button first and then starts
 * the request. The callback switches between an empty state and the member panel, and a parsed
 * MyMemberInfo goes through onMemberInfoLoaded into bindVipInfo. bindVipInfo picks images and
 * texts by grade and calls showRenewalPrompt, which overwrites the deadline, upgrade and button
 * texts when fewer than seven whole days remain. Views are fetched through findCachedView, whose
 * map is cleared in onDestroyView.
 */
package com.zenrario.qiming.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.OpenVipActivity;
import com.zenrario.qiming.beans.MemberType;
import com.zenrario.qiming.beans.MyMemberInfo;

import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.util.GsonUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class MyOpenVipFragment extends Fragment {

    /**
     * Set in onCreateView; findCachedView looks views up through getView() instead.
     */
    public View rootView;
    // Views looked up by id, kept until the view is destroyed
    public HashMap viewCache;

    /**
     * Requests the member info.
     */
    public final void loadMemberInfo() {
        // Only a result code of 0 changes the screen; any other code leaves the views as they are.
        // An empty data string hides idVipGroup and shows empty_image.
        NamingApi.Companion.getInstance().getMemberInfo(new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                Intrinsics.checkParameterIsNotNull(resultData, "resultData");
                if (resultData.getCode() == 0) {
                    if (TextUtils.isEmpty(resultData.getData().toString())) {
                        Group hiddenGroup = (Group) MyOpenVipFragment.this.findCachedView(R.id.idVipGroup);
                        Intrinsics.checkExpressionValueIsNotNull(hiddenGroup, "idVipGroup");
                        hiddenGroup.setVisibility(View.GONE);
                        TextView emptyView = (TextView) MyOpenVipFragment.this.findCachedView(R.id.empty_image);
                        Intrinsics.checkExpressionValueIsNotNull(emptyView, "empty_image");
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // Non-empty data shows the member group before parsing, so if parsing
                        // yields null the group stays visible alongside empty_image.
                        Group vipGroup = (Group) MyOpenVipFragment.this.findCachedView(R.id.idVipGroup);
                        Intrinsics.checkExpressionValueIsNotNull(vipGroup, "idVipGroup");
                        vipGroup.setVisibility(View.VISIBLE);
                        MyMemberInfo memberInfo = GsonUtils.fromJson(resultData.getData().toString(), MyMemberInfo.class);
                        if (memberInfo == null) {
                            TextView emptyImage = (TextView) MyOpenVipFragment.this.findCachedView(R.id.empty_image);
                            Intrinsics.checkExpressionValueIsNotNull(emptyImage, "empty_image");
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            TextView emptyImage = (TextView) MyOpenVipFragment.this.findCachedView(R.id.empty_image);
                            Intrinsics.checkExpressionValueIsNotNull(emptyImage, "empty_image");
                            emptyImage.setVisibility(View.GONE);
                        }

                        // Binding happens only for a parsed object; for null, the texts keep
                        // whatever they showed before.
                        if (memberInfo != null) {
                            MyOpenVipFragment.onMemberInfoLoaded(MyOpenVipFragment.this, memberInfo);
                        }
                    }
                }

            }
        });
    }

    public final void setupOpenVipButton() {
        ((TextView) this.findCachedView(R.id.idOpenVipBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Starts the purchase screen, then finishes the hosting activity, so going back
                // does not return here. A null context or activity ends in NullPointerException,
                // and the activity is checked only after startActivity has run.
                Intent intent = new Intent(MyOpenVipFragment.this.getContext(), OpenVipActivity.class);
                Context context = MyOpenVipFragment.this.getContext();
                if (context != null) {
                    context.startActivity(intent);
                    Activity activity = MyOpenVipFragment.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    } else {
                        Intrinsics.throwNpe();
                        throw (NullPointerException) null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw (NullPointerException) null;
                }
            }
        });
    }

    /**
     * Sets the button to the upgrade label first, then fills the panel for SILVER, GOLD or
     * DIAMONDS; any other grade changes only that button text. Order matters here. For SILVER and
     * GOLD, the upgrade price text is written after showRenewalPrompt, so it replaces the prompt's
     * renewal line while the prompt's deadline and button texts stay. For DIAMONDS the prompt runs
     * last and can replace the congratulation line.
     */
    public final void bindVipInfo(MyMemberInfo info) {
        TextView openVipBtn = (TextView) this.findCachedView(R.id.idOpenVipBtn);
        Intrinsics.checkExpressionValueIsNotNull(openVipBtn, "idOpenVipBtn");
        openVipBtn.setText("立即升级");
        int grade = info.getGrade();
        if (grade == MemberType.SILVER.value) {
            ((ImageView) this.findCachedView(R.id.idVipBg)).setImageResource(R.drawable.bg_my_silver);
            ((ImageView) this.findCachedView(R.id.idVipTypeIcon)).setImageResource(R.drawable.icon_my_silver);
            TextView deadline = (TextView) this.findCachedView(R.id.idDeadline);
            Intrinsics.checkExpressionValueIsNotNull(deadline, "idDeadline");
            StringBuilder deadlineText = new StringBuilder();
            deadlineText.append("到期时间：");
            deadlineText.append(info.getExpirationTime());
            deadline.setText(deadlineText.toString());
            this.showRenewalPrompt(info, "白银会员");
            TextView upgrade = (TextView) this.findCachedView(R.id.idUpgrade);
            Intrinsics.checkExpressionValueIsNotNull(upgrade, "idUpgrade");
            StringBuilder upgradeText = new StringBuilder();
            upgradeText.append("升级至黄金会员仅需支付：¥");
            upgradeText.append(info.getPrice());
            upgrade.setText(upgradeText.toString());
        } else if (grade == MemberType.GOLD.value) {
            ((ImageView) this.findCachedView(R.id.idVipBg)).setImageResource(R.drawable.bg_my_gold);
            ((ImageView) this.findCachedView(R.id.idVipTypeIcon)).setImageResource(R.drawable.icon_my_gold);
            TextView deadline = (TextView) this.findCachedView(R.id.idDeadline);
            Intrinsics.checkExpressionValueIsNotNull(deadline, "idDeadline");
            StringBuilder deadlineText = new StringBuilder();
            deadlineText.append("到期时间：");
            deadlineText.append(info.getExpirationTime());
            deadline.setText(deadlineText.toString());
            this.showRenewalPrompt(info, "黄金会员");
            TextView upgrade = (TextView) this.findCachedView(R.id.idUpgrade);
            Intrinsics.checkExpressionValueIsNotNull(upgrade, "idUpgrade");
            StringBuilder upgradeText = new StringBuilder();
            upgradeText.append("升级至钻石会员仅需支付：¥");
            upgradeText.append(info.getPrice());
            upgrade.setText(upgradeText.toString());
        } else if (grade == MemberType.DIAMONDS.value) {
            ((ImageView) this.findCachedView(R.id.idVipBg)).setImageResource(R.drawable.bg_my_diamonds);
            ((ImageView) this.findCachedView(R.id.idVipTypeIcon)).setImageResource(R.drawable.icon_my_diamonds);
            TextView label = (TextView) this.findCachedView(R.id.idUpgrade);
            Intrinsics.checkExpressionValueIsNotNull(label, "idUpgrade");
            label.setText("恭喜成为钻石会员，可免费起名解名。");
            label = (TextView) this.findCachedView(R.id.idDeadline);
            Intrinsics.checkExpressionValueIsNotNull(label, "idDeadline");
            StringBuilder deadlineText = new StringBuilder();
            deadlineText.append("到期时间：");
            deadlineText.append(info.getExpirationTime());
            label.setText(deadlineText.toString());
            this.showRenewalPrompt(info, "钻石会员");
            // DIAMONDS always ends with the renewal label, whatever showRenewalPrompt did.
            openVipBtn = (TextView) this.findCachedView(R.id.idOpenVipBtn);
            Intrinsics.checkExpressionValueIsNotNull(openVipBtn, "idOpenVipBtn");
            openVipBtn.setText("立即续费");
        }

    }

    /**
     * Leaves all views unchanged when 7 or more whole days remain. days is remaining divided by
     * 86,400,000 ms per day, truncated toward zero: 3.5 days left gives 3, and 12 hours past
     * expiry gives -43,200,000 / 86,400,000 = 0.
     */
    public final void showRenewalPrompt(MyMemberInfo memberInfo, String name) {
        Intrinsics.checkParameterIsNotNull(memberInfo, "memberInfo");
        Intrinsics.checkParameterIsNotNull(name, "name");
        long currentTimeMillis = System.currentTimeMillis();
        long remaining = memberInfo.getExpirationTimestamp() - currentTimeMillis;
        long days = remaining / (long) 86400000;
        StringBuilder message;
        // Fewer than 7 whole days left, or already expired
        if (days < (long) 7) {
            // remaining, not days, decides expiry, so any positive remainder under a day shows 0
            // days left, and exactly 0 ms still counts as not yet expired.
            if (remaining >= (long) 0) {
                TextView deadline = (TextView) this.findCachedView(R.id.idDeadline);
                Intrinsics.checkExpressionValueIsNotNull(deadline, "idDeadline");
                message = new StringBuilder();
                message.append("您的");
                message.append(name);
                message.append("还有");
                message.append(days);
                message.append("天到期");
                deadline.setText(message.toString());
            } else {
                TextView expired = (TextView) this.findCachedView(R.id.idDeadline);
                Intrinsics.checkExpressionValueIsNotNull(expired, "idDeadline");
                message = new StringBuilder();
                message.append("您的");
                message.append(name);
                message.append("已到期");
                expired.setText(message.toString());
            }

            // Both branches then set the renewal line and the button label.
            TextView upgrade = (TextView) this.findCachedView(R.id.idUpgrade);
            Intrinsics.checkExpressionValueIsNotNull(upgrade, "idUpgrade");
            upgrade.setText("续费后，可继续免费起名解名。");
            TextView openVipBtn = (TextView) this.findCachedView(R.id.idOpenVipBtn);
            Intrinsics.checkExpressionValueIsNotNull(openVipBtn, "idOpenVipBtn");
            openVipBtn.setText("立即续费");
        }

    }

    /**
     * Static entry that the member-info callback calls with the outer instance to bind a parsed
     * result.
     */
    public static final void onMemberInfoLoaded(MyOpenVipFragment fragment, MyMemberInfo info) {
        fragment.bindVipInfo(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false; the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_my_open_vip, container, false);
        this.rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached before the request starts, so the button works while the result
        // is pending.
        this.setupOpenVipButton();
        this.loadMemberInfo();
    }

    /**
     * Empties the map but keeps it, so findCachedView reuses the same HashMap afterwards.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Caches lookups by boxed id. Returns null when getView() is null, which makes the callers'
     * not-null checks throw, for example when the member-info result arrives after the view is
     * destroyed.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            cache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so a recreated layout is looked up fresh.
        this.clearViewCache();
    }
}
