/*
 * Shows a centred, full-screen waiting dialog with a dimmed background, a continuously rotating
 * image and a message line. onCreate sizes the window, inflates the layout and starts the
 * rotation, and setMessage changes the text afterwards.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;

import app.util.CommonUtils;

public final class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * @param data 要显示的等待提示文字
     */
    public final void setMessage(String data) {
        // The view exists only after onCreate has set the content, so this must be called after
        // the dialog is shown.
        TextView idWaitInfo = findViewById(R.id.idWaitInfo);
        idWaitInfo.setText(data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window currentWindow = getWindow();
        WindowManager.LayoutParams layoutParams = currentWindow != null ? currentWindow.getAttributes() : null;
        if (layoutParams != null) {
            layoutParams.width = CommonUtils.getScreenWidth(getContext());
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
        }

        // The window is fetched again before each change, and every step is skipped when there is
        // no window.
        currentWindow = getWindow();
        if (currentWindow != null) {
            currentWindow.setAttributes(layoutParams);
        }

        currentWindow = getWindow();
        if (currentWindow != null) {
            currentWindow.setGravity(Gravity.CENTER);
        }

        currentWindow = getWindow();
        if (currentWindow != null) {
            // This replaces the default dialog background with a translucent black fill over the
            // whole screen.
            currentWindow.setBackgroundDrawableResource(R.color.black_60);
        }

        setContentView(R.layout.alert_pay_loading);

        Context context = getContext();
        Animation operationAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        // A linear interpolator keeps the spin at constant speed, with no easing at the ends of
        // each turn.
        operationAnim.setInterpolator(new LinearInterpolator());
        ((ImageView) findViewById(R.id.id_load_pic)).startAnimation(operationAnim);


    }
}
