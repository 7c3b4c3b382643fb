/*
 * Scrolling wheel built on three pieces of state: data, selected and the float position that
 * drawing follows. While a drag lasts, onTouchEvent moves position directly. On release or cancel
 * it computes a whole target index and calls select, which notifies the listener on a change and
 * starts settleTo's animator to glide position onto the target. onDraw only reads position, so
 * every motion is position changing plus invalidate. stopMotion must run before position is set by
 * hand, or a running settle animation would overwrite it on its next frame. setTextSize drives
 * both text sizes and the row height used by measuring, drawing and touch.
 */
package com.zenrario.qiming.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker of one column of texts (years, months, days or hours). The selected entry sits in
 * the middle between two lines. Dragging or flinging the wheel, or tapping an entry above or
 * below the middle, selects an entry and tells the listener its index. The selected index is
 * kept when new data is set, so it may be set before the data.
 */
public class CalendarView extends View {
    /**
     * Entries shown at once: the selected one and three on each side.
     */
    public static final int VISIBLE_ITEMS = 7;

    public List<String> data = new ArrayList<>();
    /**
     * Index of the chosen entry; setData pulls it back to the last index when it lies beyond the
     * list.
     */
    public int selected;
    /**
     * Position of the wheel in entries: equal to selected when the wheel rests, fractional while
     * it is dragged or settles.
     */
    public float position;
    public OnSelectListener onSelectListener;

    public Paint textPaint;
    public Paint selectedPaint;
    public Paint linePaint;
    /**
     * Row height in pixels, 2.4 times the selected text size; all position arithmetic divides
     * pixel distances by it.
     */
    public float itemHeight;

    public OverScroller scroller;
    public VelocityTracker velocityTracker;
    public ValueAnimator settleAnimator;
    public int touchSlop;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    /**
     * downY is where the finger started, for the slop test; lastY is the previous event, for
     * step-by-step moves.
     */
    public float downY;
    public float lastY;
    public boolean dragging;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setClickable(true);
        // 15sp converted to pixels, so at a scaled density of 3 the text is 45 px and the rows 108
        // px.
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
    }

    /**
     * Replaces the entries. The list is copied, so the caller may clear and refill its own list
     * later. The selected index is kept, pulled back to the last entry when the list got shorter.
     */
    public void setData(List<String> list) {
        // Example: with selected 30 and a new list of 28 entries, selected becomes 27; an empty
        // list gives 0.
        data = new ArrayList<>(list);
        if (selected > data.size() - 1) {
            selected = Math.max(data.size() - 1, 0);
        }
        stopMotion();
        position = selected;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Selects an entry without telling the listener and scrolls the wheel to it. It may be called
     * before setData.
     */
    public void setSelected(int index) {
        // The index is not range-checked here; setData clamps it later if it lies beyond the data.
        selected = index;
        stopMotion();
        position = index;
        invalidate();
    }

    /**
     * Size of the entries' text in pixels; the row height follows it.
     */
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize * 0.9f);
        selectedPaint.setTextSize(textSize);
        itemHeight = textSize * 2.4f;
        requestLayout();
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the widest entry but never less than the sample text, so the column does
        // not jump narrower between short lists.
        float widest = selectedPaint.measureText("0000年");
        for (String item : data) {
            widest = Math.max(widest, selectedPaint.measureText(item));
        }
        int width = resolveSize((int) widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Height fits VISIBLE_ITEMS rows: 7 rows of 108 px need 756 px plus padding.
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre of the content area; the two lines mark the band, one row high around centerY,
        // where the selected entry sits.
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2, getWidth() - getPaddingRight(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2, getWidth() - getPaddingRight(), centerY + itemHeight / 2, linePaint);
        if (data.isEmpty()) {
            return;
        }
        // The rows drawn on each side cover the real height plus one: 756 px with 108 px rows
        // gives 3.5, truncated to 3, plus 1 makes 4. Only indices within that many rows of
        // position are drawn.
        int rowsEachSide = (int) (getHeight() / itemHeight / 2) + 1;
        int first = Math.max(0, (int) Math.floor(position) - rowsEachSide);
        int last = Math.min(data.size() - 1, (int) Math.ceil(position) + rowsEachSide);
        for (int i = first; i <= last; i++) {
            float offset = i - position;
            float y = centerY + offset * itemHeight;
            // The entry nearest the middle, within half a row, gets the bold dark paint.
            Paint paint = Math.abs(offset) < 0.5f ? selectedPaint : textPaint;
            // Entries fade towards the top and bottom edges.
            float fade = Math.max(0f, 1f - Math.abs(offset) / (rowsEachSide + 1));
            // With 4 rows per side, alpha falls by a fifth per row: offset 0 draws at 255 and
            // offset 3 at 102.
            paint.setAlpha((int) (255 * fade));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
            // y.
            canvas.drawText(data.get(i), centerX, y - (metrics.ascent + metrics.descent) / 2, paint);
            paint.setAlpha(255);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel falls back to View's handling and never starts a drag.
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            // The tracker is obtained on first use and recycled on up or cancel, so each gesture
            // gets a fresh one.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The dialog or a scrolling parent must not take the drag away from the wheel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Touching a settling wheel freezes it where it is.
                stopMotion();
                downY = event.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within touchSlop of the start is not a drag, so a tap does not shift
                // the wheel.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up by 54 px with 108 px rows adds 0.5 to position and
                    // shows later entries; clamp keeps it between the first and last index.
                    position = clamp(position - (event.getY() - lastY) / itemHeight);
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    float end = position;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The scroller works out how far the fling would carry the wheel.
                        int start = (int) (position * itemHeight);
                        // Velocity is negated because an upward swipe is negative in screen
                        // coordinates but raises position; the bounds keep the end within the
                        // first and last entry.
                        scroller.fling(0, start, 0, (int) -velocity, 0, 0, 0, (int) ((data.size() - 1) * itemHeight));
                        // The final offset is turned back into entries and the scroller is stopped
                        // at once, since settleTo animates the way there.
                        end = scroller.getFinalY() / itemHeight;
                        scroller.forceFinished(true);
                    }
                    target = Math.round(clamp(end));
                } else {
                    // A tap picks the entry under the finger.
                    float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
                    // Example: at position 5 with 108 px rows, a tap 216 px below the centre picks
                    // 5 + 2 = 7.
                    target = Math.round(clamp(position + (event.getY() - centerY) / itemHeight));
                    performClick();
                }
                select(target);
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                select(Math.round(clamp(position)));
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Selects the entry the user picked, tells the listener when it changed and lets the wheel
     * settle on it.
     */
    public void select(int index) {
        // settleTo runs even when the index is unchanged, so a small drag returns to the current
        // entry.
        dragging = false;
        settleTo(index);
        if (index != selected) {
            selected = index;
            if (onSelectListener != null) {
                onSelectListener.onSelect(index);
            }
        }
    }

    public void settleTo(int index) {
        stopMotion();
        settleAnimator = ValueAnimator.ofFloat(position, index);
        // Duration grows by 40 ms per entry from 120 ms: 3 entries take 240 ms, and 12 or more hit
        // the 600 ms cap.
        settleAnimator.setDuration((long) Math.min(600, 120 + Math.abs(index - position) * 40));
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.start();
    }

    public void stopMotion() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    public float clamp(float value) {
        return Math.max(0f, Math.min(value, data.size() - 1));
    }

    public void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public interface OnSelectListener {
        /**
         * Index of the picked entry in the current data, starting at 0.
         */
        void onSelect(int index);
    }
}
