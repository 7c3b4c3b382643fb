/*
 * Refusal dialog tied to a PolicyDialog, forwarding a refusal to its onDisagree and an agreement
 * to its onAgree.
 */
package com.zenrario.qiming.activity;

import android.content.Context;

import app.ui.dialog.PrivacyPolicyRefusalDialog;

public final class RejectDialog extends PrivacyPolicyRefusalDialog {

    public final PolicyDialog policyDialog;

    public RejectDialog(PolicyDialog policyDialog, Context context) {
        super(context);
        this.policyDialog = policyDialog;
    }

    @Override
    public void onRefuse() {
        this.policyDialog.onDisagree();
    }

    @Override
    public void onAgree() {
        this.policyDialog.onAgree();
    }
}
