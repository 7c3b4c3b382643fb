/*
 * Dialog offering member options. It inflates its layout, wires a close icon and two buttons that
 * relaunch MainActivity with different type extras, and can swap its badge image by member level.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.beans.MemberType;

public final class VipOpenDialog extends BaseDialog {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before bindClickListeners, because findViewById finds the views
        // only once it is set.
        setContentView(R.layout.dialog_vip_open);
        bindClickListeners();
    }

    public VipOpenDialog(Context context) {
        super(context);
    }

    /**
     * Compares the number against each MemberType's value; any other number leaves the current
     * image. Call it after the dialog is created so the image view exists.
     */
    public final void updateVipIcon(int memberType) {
        if (memberType == MemberType.SILVER.value) {
            ((ImageView) findViewById(com.zenrario.qiming.R.id.idVipImg)).setImageResource(R.drawable.icon_silver_vip);
        } else if (memberType == MemberType.GOLD.value) {
            ((ImageView) findViewById(com.zenrario.qiming.R.id.idVipImg)).setImageResource(R.drawable.icon_vip_gold);
        } else if (memberType == MemberType.DIAMONDS.value) {
            ((ImageView) findViewById(com.zenrario.qiming.R.id.idVipImg)).setImageResource(R.drawable.icon_vip_diamonds);
        }
    }

    public final void bindClickListeners() {
        ((ImageView) findViewById(com.zenrario.qiming.R.id.idClose)).setOnClickListener(v -> dismiss());
        // Both buttons restart MainActivity with a different "type" and close the owner activity.
        ((TextView) findViewById(com.zenrario.qiming.R.id.idGetNam)).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("type", 3);
            getOwnerActivity().startActivity(intent);
            getOwnerActivity().finish();
        });
        ((TextView) findViewById(com.zenrario.qiming.R.id.idOpenNam)).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("type", 2);
            getOwnerActivity().startActivity(intent);
            getOwnerActivity().finish();
        });
    }
}
