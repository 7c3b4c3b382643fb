package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.seltevia.qimingjieming.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.UserLoginEvent;
import app.util.CommonUtils;
import app.wechat.WXManager;

/**
 * Full-screen prompt that starts the WeChat login and keeps a loading dialog open until a UserLoginEvent
 * event arrives.
 */
public final class WechatLoginDialog extends BaseDialog {
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle bundle) {
        WindowManager.LayoutParams layoutParams;
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            layoutParams = window.getAttributes();
        } else {
            layoutParams = null;
        }
        if (layoutParams != null) {
            Context context = getContext();
            // Width is the screen width and height is MATCH_PARENT, so the black_60
            // background dims the whole screen.
            layoutParams.width = CommonUtils.getScreenWidth(context);
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
        }
        Window window2 = getWindow();
        if (window2 != null) {
            window2.setAttributes(layoutParams);
        }
        Window window3 = getWindow();
        if (window3 != null) {
            window3.setBackgroundDrawableResource(R.color.black_60);
        }
        setContentView(R.layout.alert_wechat_login);
        ((Button) findViewById(com.zenrario.qiming.R.id.close_btn)).setOnClickListener(v -> cancel());
        // Closed without logging in (close, back or outside): no UserLoginEvent is awaited.
        setOnCancelListener(d -> EventBus.getDefault().unregister(this));
        ((Button) findViewById(com.zenrario.qiming.R.id.wechat_login_btn)).setOnClickListener(v -> {
            // This dialog closes before the loading dialog shows. The loading dialog stays
            // reachable through loadingDialog so the event handler can close it.
            WXManager.INSTANCE.sendLoginRequest(getContext());
            dismiss();
            Context context = getContext();
            setLoadingDialog(new LoadingDialog(context));
            getLoadingDialog().show();
            getLoadingDialog().setMessage("登陆中...");
        });
        // Registration happens in onCreate, so events posted before then are missed. It ends when
        // the dialog is closed or the UserLoginEvent arrives.
        EventBus.getDefault().register(this);
    }

    public final LoadingDialog getLoadingDialog() {
        return this.loadingDialog;
    }

    public final void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public WechatLoginDialog(Context context) {
        super(context);
    }

    /**
     * Any posted UserLoginEvent closes the loading dialog on the main thread and ends this dialog's
     * subscription. loadingDialog is null if the login button was never pressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onUserLoginEvent(UserLoginEvent event) {
        LoadingDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }
}
