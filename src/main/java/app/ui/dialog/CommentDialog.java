/*
 * Shows a full-width, dimmed dialog that collects a star rating and a free-text comment for the
 * expert given at construction, then sends both to the naming API. onCreate sizes the window,
 * inflates the layout and wires three listeners. The close button dismisses the dialog. The rating
 * bar updates the rating field and a grade label. The commit button reads the rating field and the
 * input text at click time and submits them. A result code of 0 shows a success toast, dismisses
 * the dialog and then calls onCommentSuccess; any other code shows the server message and leaves
 * the dialog open.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.R.id;
import com.zenrario.qiming.common.view.RatingBar;

import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.util.CommonUtils;
import app.util.ToastUtils;

/**
 * Dialog that posts a star rating and free text for one expert. Subclasses override
 * onCommentSuccess to react after a successful post.
 */
public class CommentDialog extends BaseDialog {
    /**
     * Starts at 5, so submitting without touching the stars sends a five-star rating; only the
     * rating bar listener changes it.
     */
    public int rating = 5;
    /**
     * Passed unchanged to submitExpertReview to say which expert the review belongs to.
     */
    public int expertId;

    public CommentDialog(Context context, int expertId) {
        super(context);
        this.expertId = expertId;
    }

    /**
     * Empty hook that runs only after a post returned code 0, and after dismiss has already been
     * called.
     */
    public void onCommentSuccess() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // getWindow can return null, which is why every window access below is guarded.
        WindowManager.LayoutParams layoutParams = window != null ? window.getAttributes() : null;
        if (layoutParams != null) {
            // Full screen width, MATCH_PARENT height and centre gravity make the
            // black_60 background dim the whole screen.
            layoutParams.width = CommonUtils.getScreenWidth(getContext());
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
        }
        Window window2 = getWindow();
        if (window2 != null) {
            // Clearing both flags lets the comment
            // EditText take focus and raise the soft keyboard.
            window2.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        Window window3 = getWindow();
        if (window3 != null) {
            // Handing the edited attributes back to the window is what applies the new width,
            // height and gravity.
            window3.setAttributes(layoutParams);
        }
        Window window4 = getWindow();
        if (window4 != null) {
            window4.setBackgroundDrawableResource(R.color.black_60);
        }
        // Must run before the findViewById calls below, because those views exist only in this
        // layout.
        setContentView(R.layout.alert_commit_comment);
        ((ImageView) findViewById(id.id_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentDialog.this.dismiss();
            }
        });
        RatingBar ratingBar = (RatingBar) findViewById(id.id_star);
        ratingBar.setClickable(true);
        ((RatingBar) findViewById(id.id_star)).setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The float is truncated, so a rating of 3.5 becomes 3 and picks the third label;
                // a value outside 1 to 5, such as 0, is stored but falls to default and leaves the
                // label unchanged.
                CommentDialog.this.rating = (int) ratingCount;
                switch (CommentDialog.this.rating) {
                    case 1: {
                        TextView gradeView = (TextView) findViewById(id.id_grade);
                        gradeView.setText("\u4e0d\u63a8\u8350");
                        break;
                    }
                    case 2: {
                        TextView gradeView = (TextView) findViewById(id.id_grade);
                        gradeView.setText("\u4e0d\u6ee1\u610f");
                        break;
                    }
                    case 3: {
                        TextView gradeView = (TextView) findViewById(id.id_grade);
                        gradeView.setText("\u611f\u89c9\u4e00\u822c");
                        break;
                    }
                    case 4: {
                        TextView gradeView = (TextView) findViewById(id.id_grade);
                        gradeView.setText("\u975e\u5e38\u6ee1\u610f");
                        break;
                    }
                    case 5: {
                        TextView gradeView = (TextView) findViewById(id.id_grade);
                        gradeView.setText("\u5f3a\u70c8\u63a8\u8350");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        ((TextView) findViewById(id.id_commit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NamingApi api = NamingApi.Companion.getInstance();
                // Read when the button is pressed, so the most recent star choice is the one sent.
                int rating = CommentDialog.this.rating;
                EditText input = (EditText) findViewById(id.id_input_content);
                // The input text is sent as typed, including an empty string; no length or blank
                // check happens here.
                api.submitExpertReview(CommentDialog.this.expertId, rating, input.getText().toString(), new ApiCallback() {
                    @Override
                    public void onResult(ApiResult resultData) {
                        // Only code 0 counts as success; every other code keeps the dialog open so
                        // the user can retry.
                        if (resultData.getCode() == 0) {
                            ToastUtils.showToast("\u8bc4\u8bba\u53d1\u8868\u6210\u529f");
                            // Dismiss runs before the hook, so an override sees the dialog already
                            // closing.
                            CommentDialog.this.dismiss();
                            CommentDialog.this.onCommentSuccess();
                        } else {
                            ToastUtils.showToast(resultData.getMessage());
                        }
                    }
                });
            }
        });
    }
}
