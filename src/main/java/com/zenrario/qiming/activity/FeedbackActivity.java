/*
 * Screen where the user types feedback and sends it through NamingApi. The confirm button rejects
 * empty text and otherwise submits it. A zero result code shows a thank-you toast and closes the
 * screen. Views are fetched through a per-activity map from id to view that fills on first use.
 */
package com.zenrario.qiming.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;

import com.gyf.immersionbar.ImmersionBar;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.ui.BaseActivity;
import app.util.ToastUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 意见反馈
 */
public final class FeedbackActivity extends BaseActivity {

    /**
     * Map from view id to view, created on the first findViewCached call and filled as ids are
     * looked up.
     */
    public HashMap viewCache;

    /**
     * Adds dark status-bar text and icons through ImmersionBar on top of the base class setup.
     */
    @Override
    public void setupView() {
        super.setupView();

        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarDarkFont(true);
        statusBar.init();
    }

    /**
     * Sends the text unchanged. A zero result code thanks the user and finishes the activity. Any
     * other code shows the server's message and leaves the screen open with its text, so the user
     * can submit again.
     */
    public final void submitFeedback(String content) {
        Intrinsics.checkNotNullParameter(content, "content");
        NamingApi.Companion.getInstance().feedback(content, new ApiCallback() {
            @Override
            public void onResult(final ApiResult result) {
                Intrinsics.checkNotNullParameter(result, "resultData");
                if (result.getCode() != 0) {
                    ToastUtils.showToast(result.getMessage());
                } else {
                    ToastUtils.showToast("感谢您的反馈~");
                    FeedbackActivity.this.finish();
                }
            }
        });

    }

    public final void setupClickListeners() {
        ((ImageView) this.findViewCached(R.id.feedback_toolbar_back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) this.findViewCached(R.id.feedback_confirm_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {


                // Only a length of 0 counts as empty, so whitespace-only input such as three
                // spaces (length 3) is still submitted.
                EditText feedback_edit_text = (EditText) findViewCached(R.id.feedback_edit_text);
                Intrinsics.checkExpressionValueIsNotNull(feedback_edit_text, "feedback_edit_text");
                Editable text = feedback_edit_text.getText();
                Intrinsics.checkExpressionValueIsNotNull(text, "feedback_edit_text.text");
                boolean isEmpty;
                if (text.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }

                if(isEmpty){
                    ToastUtils.showToast("反馈内容不能为空哦~");
                }else{
                    FeedbackActivity activity = FeedbackActivity.this;
                    // Reads the same cached EditText a second time to build the string sent to the
                    // server.
                    EditText editText = (EditText) activity.findViewCached(R.id.feedback_edit_text);
                    Intrinsics.checkExpressionValueIsNotNull(editText, "feedback_edit_text");
                    String feedbackContent = editText.getText().toString();
                    activity.submitFeedback(feedbackContent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupClickListeners, because the view lookups there find
        // nothing until it is inflated.
        this.setContentView(R.layout.activity_feedback);
        this.setupClickListeners();
    }

    /**
     * Looks each id up once and keeps the result in viewCache. An id absent from the layout stores
     * null, so it is searched again on every call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
