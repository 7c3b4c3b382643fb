/*
 * Static helpers for screen metrics, groups of check boxes, touch tests, the soft keyboard, unit
 * conversion and Java object serialization. None of them keep state; each reads what it needs from
 * the Context, view or list passed in.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public final class CommonUtils {
    /**
     * @return the screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void uncheckAll(List<CheckBox> checkBoxes) {
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(false);
        }
    }

    /**
     * @return the text of the first checked box, or "" when none is checked
     */
    public static String getCheckedText(List<CheckBox> checkBoxes) {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                return checkBox.getText().toString();
            }
        }
        return "";
    }

    /**
     * @return true when the event lies outside the given view on screen; false for no view
     */
    public static boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Both sides use screen coordinates, and the edges count as inside. For a view 50 pixels
        // wide at x 100, a touch at x 150 is inside and one at 151 is outside.
        return x < location[0] || x > location[0] + view.getWidth() || y < location[1] || y > location[1] + view.getHeight();
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(float dp) {
        // Uses the system display metrics, so no Context is needed, unlike spToPx, which reads the
        // given context's metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Java serialization of a Serializable object, for LocalStore.
     */
    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // toByteArray runs only after the try block has closed the stream, which flushes its
        // buffered data first.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            // A non-Serializable object makes writeObject throw NotSerializableException, which is
            // an IOException, so it surfaces here as IllegalStateException.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * The inverse of serialize.
     */
    public static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Corrupt bytes or a class that cannot be found are rethrown unchecked in the same
            // way.
            throw new IllegalStateException(e);
        }
    }
}
