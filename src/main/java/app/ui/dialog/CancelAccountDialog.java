/*
 * Confirmation dialog for deleting the member account. The close and cancel buttons only dismiss
 * it. The commit button sends cancelMemberAccount through NamingApi, and on result code 0 it calls
 * the optional CancelCallback before dismissing. A request error or any nonzero code shows a retry
 * toast and leaves the dialog open.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.util.ToastUtils;

import com.seltevia.qimingjieming.R;

import org.jetbrains.annotations.NotNull;

public final class CancelAccountDialog extends BaseDialog {
	public interface CancelCallback {
		void onCancelled();
	}

	/**
	 * Optional; if it stays null, a successful cancellation just dismisses the dialog.
	 */
	public CancelCallback callback;

	public final CancelCallback getCallback() {
		return callback;
	}

	public final void setCallback(CancelCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before the findViewById calls below, which look up their views in this
		// layout.
		setContentView(R.layout.dialog_cancle_account);

		findViewById(com.zenrario.qiming.R.id.idClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(com.zenrario.qiming.R.id.idCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(com.zenrario.qiming.R.id.idCommit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NamingApi.Companion.getInstance().cancelMemberAccount(new ApiCallback() {
					@Override
					public void onRequestError() {
						// The base handling runs first, then the failure toast; the dialog stays
						// shown so the user can press commit again.
						super.onRequestError();
						ToastUtils.showToast("注销失败，请重试");
					}

					@Override
					public void onResult(@NotNull ApiResult resultData) {
						// Only code 0 counts as success; any other code falls through to the toast
						// and keeps the dialog open.
						if (resultData.getCode() == 0) {
							if (getCallback() != null) {
								getCallback().onCancelled();
							}
							dismiss();
						} else {
							ToastUtils.showToast("注销失败，请重试");
						}
					}
				});
			}
		});
	}

	public CancelAccountDialog(Context context) {
		super(context);
	}


}
