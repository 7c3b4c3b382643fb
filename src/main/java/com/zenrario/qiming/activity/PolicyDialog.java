package com.zenrario.qiming.activity;

import android.content.Context;

import app.ui.dialog.PrivacyPolicyDialog2;
import modules.tools.base.storage.kv.LocalStore;

/**
 * First privacy-policy prompt. Agreeing stores the acceptance and starts Umeng. Disagreeing opens
 * SecondPolicyDialog.
 */
public final class PolicyDialog extends PrivacyPolicyDialog2 {

    public final MainActivity mainActivity;

    @Override
    public void onAgree() {
        LocalStore.putBoolean("MMKV_HAS_AGREED_POLICY", true);
        this.mainActivity.initUmeng();
    }

    @Override
    public void onDisagree() {
        (new SecondPolicyDialog(this,this.mainActivity)).show();
    }

    public PolicyDialog(MainActivity mainActivity, Context context) {
        super(context);
        this.mainActivity = mainActivity;
    }
}
