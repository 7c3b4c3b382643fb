/*
 * Refusal prompt that hands agree and refuse back to the PolicyDialog that opened it. For
 * MainActivity, refusing therefore opens a new SecondPolicyDialog.
 */
package com.zenrario.qiming.activity;

import android.content.Context;

import app.ui.dialog.PrivacyPolicyRefusalDialog;

public final class SecondPolicyDialog extends PrivacyPolicyRefusalDialog {

    public final PolicyDialog policyDialog;

    @Override
    public void onAgree() {
        this.policyDialog.onAgree();
    }

    @Override
    public void onRefuse() {
        this.policyDialog.onDisagree();
    }

    public SecondPolicyDialog(PolicyDialog policyDialog, Context context) {
        super(context);
        this.policyDialog = policyDialog;
    }
}
