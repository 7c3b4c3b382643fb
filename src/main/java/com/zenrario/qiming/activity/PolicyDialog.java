package com.zenrario.qiming.activity;

import android.content.Context;
import android.content.Intent;

import app.ui.dialog.PrivacyPolicyDialog;
import app.storage.LocalStore;

/**
 * First privacy-policy prompt, shown by MainActivity or by the splash screen. Agreeing stores the
 * acceptance, then starts Umeng (MainActivity) or replaces the splash with MainActivity.
 * Disagreeing opens SecondPolicyDialog (MainActivity) or RejectDialog (splash).
 */
public final class PolicyDialog extends PrivacyPolicyDialog {

    public final MainActivity mainActivity;
    public final SplashActivity splashActivity;

    @Override
    public void onAgree() {
        // Written before navigating, so later launches skip the prompt.
        LocalStore.putBoolean("MMKV_HAS_AGREED_POLICY", true);
        if (this.splashActivity != null) {
            Intent intent = new Intent(this.splashActivity, MainActivity.class);
            this.splashActivity.startActivity(intent);
            this.splashActivity.overridePendingTransition(0, 0);
            this.splashActivity.finish();
            return;
        }
        this.mainActivity.initUmeng();
    }

    @Override
    public void onDisagree() {
        if (this.splashActivity != null) {
            // Declining opens a RejectDialog that offers agreement again, rather than leaving.
            new RejectDialog(this, this.splashActivity).show();
            return;
        }
        (new SecondPolicyDialog(this,this.mainActivity)).show();
    }

    public PolicyDialog(MainActivity mainActivity, Context context) {
        super(context);
        this.mainActivity = mainActivity;
        this.splashActivity = null;
    }

    public PolicyDialog(SplashActivity splashActivity, Context context) {
        super(context);
        this.mainActivity = null;
        this.splashActivity = splashActivity;
    }
}
