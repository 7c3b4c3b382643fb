/*
 * Passes DialogTheme to the Dialog constructor so every subclass starts from one shared style; the
 * class adds no behaviour of its own.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.seltevia.qimingjieming.R;

/**
 * Base of the app's dialogs: no title and a clear window. Each subclass sets its own size,
 * gravity and background in onCreate.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.DialogTheme);
    }
}
