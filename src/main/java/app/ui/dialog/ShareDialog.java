/*
 * Shows a share dialog whose close button dismisses it and whose commit button passes the share
 * URL from app state to ShareHelper, then opens WeChat. onCreate inflates alert_share before
 * setupListeners, because the listeners look up views in that layout.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.R.id;

import app.session.AppState;
import app.util.ShareHelper;
import app.util.WeChatUtils;

public final class ShareDialog extends BaseDialog {
    public ShareDialog(Context context) {
        super(context);
    }

    public final void setupListeners() {
        ((ImageView) findViewById(id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog.this.dismiss();
            }
        });
        ((TextView) findViewById(id.idCommit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does not dismiss the dialog; only the close button does.
                ShareHelper.INSTANCE.share(AppState.accessor.getShareUrl());
                WeChatUtils.INSTANCE.openWeChat(ShareDialog.this.getContext());
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.alert_share);
        setupListeners();
    }
}
