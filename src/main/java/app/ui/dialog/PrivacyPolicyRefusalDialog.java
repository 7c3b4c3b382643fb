/*
 * Builds a dialog from alert_privacy_service_policy_disagree with two buttons wired in onCreate.
 * One button closes it and opens a PrivacyPolicyDialog whose answers go to this subclass's onAgree
 * or onRefuse. The other closes it and finishes the activities behind its context. The layout
 * comes from com.seltevia.qimingjieming.R, while the button ids come from the imported
 * com.zenrario.qiming.R.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrario.qiming.R;

/**
 * Subclasses decide what agreeing and refusing do.
 */
public abstract class PrivacyPolicyRefusalDialog extends BaseDialog {

    public abstract void onAgree();

    public abstract void onRefuse();

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before the findViewById calls below, which return null until a
        // layout is in place.
        this.setContentView(com.seltevia.qimingjieming.R.layout.alert_privacy_service_policy_disagree);
        ((TextView)this.findViewById(R.id.check_policy_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // This dialog closes first. The follow-up dialog's answers are forwarded to this
                // instance's onAgree and onRefuse.
                PrivacyPolicyRefusalDialog.this.dismiss();
                Context context = PrivacyPolicyRefusalDialog.this.getContext();
                new PrivacyPolicyDialog(context) {
                    @Override
                    public void onAgree() {
                        PrivacyPolicyRefusalDialog.this.onAgree();
                    }

                    @Override
                    public void onDisagree() {
                        PrivacyPolicyRefusalDialog.this.onRefuse();
                    }
                }.show();
            }
        });
        ((TextView)this.findViewById(R.id.disagree_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // onRefuse is not called on this path. Every activity found on the dialog's
                // context chain is finished instead.
                PrivacyPolicyRefusalDialog.this.dismiss();
                // The themed Dialog constructor wraps the context it is given, so getContext
                // returns a wrapper rather than the activity itself; that is why the loop below
                // unwraps it.
                Context context = PrivacyPolicyRefusalDialog.this.getContext();
                if (context != null) {
                    // walk the wrapper chain and finish every activity found on it
                    while(context instanceof ContextWrapper) {
                        // The walk stops at the first context that is not a ContextWrapper, so a
                        // null base context also ends it.
                        if (context instanceof Activity) {
                            ((Activity)context).finish();
                        }

                        context = ((ContextWrapper)context).getBaseContext();
                    }

                }
            }
        });
    }

    public PrivacyPolicyRefusalDialog(Context context) {
        super(context);
    }
}
