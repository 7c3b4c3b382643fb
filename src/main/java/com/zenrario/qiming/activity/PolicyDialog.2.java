package com.zenrario.qiming.activity;

import android.content.Context;
import android.content.Intent;

import app.common.data.store.kv.LocalStore;
import app.ui.dialog.PrivacyPolicyDialog2;

/**
 * Policy prompt tied to the splash screen. Agreeing stores the flag and replaces the splash with
 * MainActivity.
 */
public final class PolicyDialog extends PrivacyPolicyDialog2 {

    public final SplashActivity splashActivity;

    public PolicyDialog(SplashActivity splashActivity2, Context context) {
        super(context);
        this.splashActivity = splashActivity2;
    }

    @Override
    public void onDisagree() {
        // Declining opens a RejectDialog that offers agreement again, rather than leaving.
        new RejectDialog(this, this.splashActivity).show();
    }

    @Override
    public void onAgree() {
        // Written before navigating, so later launches skip the prompt.
        LocalStore.putBoolean("MMKV_HAS_AGREED_POLICY", true);
        Intent intent = new Intent(this.splashActivity, MainActivity.class);
        this.splashActivity.startActivity(intent);
        this.splashActivity.overridePendingTransition(0, 0);
        this.splashActivity.finish();
    }
}
