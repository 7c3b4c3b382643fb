/*
 * Startup gate that shows the policy dialog until a stored flag records agreement. Once the flag
 * is set, it opens MainActivity without animation and finishes itself, so back does not return
 * here.
 */
package com.zenrario.qiming.activity;

import android.content.Intent;
import android.os.Bundle;

import app.storage.LocalStore;
import app.ui.BaseActivity;

public final class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.checkPolicyAgreement();
    }

    public final void checkPolicyAgreement() {
        if (!LocalStore.getBoolean("MMKV_HAS_AGREED_POLICY", false)) {
            new PolicyDialog(this, this).show();
        } else {
            this.startActivity(new Intent(this, MainActivity.class));
            this.overridePendingTransition(0, 0);
            this.finish();
        }
    }
}
