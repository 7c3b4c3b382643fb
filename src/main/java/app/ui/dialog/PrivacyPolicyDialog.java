/*
 * Abstract consent dialog for the service agreement and the privacy policy; subclasses decide what
 * agreeing and disagreeing do. Two links open GeneralWebViewActivity with a title and a URL whose
 * appId depends on the app channel. The two buttons close the dialog and then call the matching
 * abstract method.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.NameApplication;
import com.zenrario.qiming.activity.GeneralWebViewActivity;

public abstract class PrivacyPolicyDialog extends BaseDialog {


    public PrivacyPolicyDialog(Context context) {
        super(context);
    }

    /**
     * Called right after the agree button dismisses the dialog.
     */
    public abstract void onAgree();

    /**
     * Called right after the disagree button dismisses the dialog.
     */
    public abstract void onDisagree();


    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_privacy_service_policy);

        ((TextView) findViewById(R.id.privcay_service_policy_alert_full_service_policy)).setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), GeneralWebViewActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing GeneralWebViewActivity in the task and
            // clears the activities above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_KEY_TITLE", "服务协议");
            // Channel "002" gets appId 101; any other channel, null included, gets appId 100. The
            // timestamp makes every opened URL different.
            if(TextUtils.equals("002",NameApplication.Companion.getInstance().getChannel())){
                intent.putExtra("EXTRA_KEY_URL", "http://docs.example/service.html?appId=101&t="+System.currentTimeMillis());
                getContext().startActivity(intent);
            }else{
                intent.putExtra("EXTRA_KEY_URL", "http://docs.example/service.html?appId=100&t="+System.currentTimeMillis());
                getContext().startActivity(intent);
            }

        });


        ((TextView) findViewById(R.id.privcay_service_policy_alert_full_privacy_policy)).setOnClickListener((v) -> {

            Intent intent = new Intent(getContext(), GeneralWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_KEY_TITLE", "隐私条款");

            // Uses the same channel rule and timestamp as the service agreement link.
            if (TextUtils.equals("002", NameApplication.Companion.getInstance().getChannel())) {
                intent.putExtra("EXTRA_KEY_URL", "http://docs.example/protocol.html?appId=101&t=" + System.currentTimeMillis());
                getContext().startActivity(intent);
            } else {
                intent.putExtra("EXTRA_KEY_URL", "http://docs.example/protocol.html?appId=100&t=" + System.currentTimeMillis());
                getContext().startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.disagree_btn)).setOnClickListener((v) -> {
            // Dismissing first means the subclass callback runs while the dialog is already
            // closing.
            dismiss();
            onDisagree();
        });
        ((TextView) findViewById(R.id.agree_btn)).setOnClickListener((v) -> {
            dismiss();
            onAgree();
        });

    }


}
