/*
 * Star rating view whose state is the float rating, between 1 and 5 once a touch has set it.
 * onDraw lays out five equal slots across the padded width and fills every star whose index is
 * below rating. It rebuilds one shared Path per star with buildStar. Touch handling maps each x
 * position to a slot through rateAt, which changes rating only when the slot differs, then redraws
 * and notifies the listener.
 */
package com.zenrario.qiming.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a rating from 1 to 5. It starts at 5. While clickable, touching or
 * sliding over the row sets the rating to the star under the finger and tells the listener.
 */
public class RatingBar extends View {
    public static final int STAR_COUNT = 5;

    /**
     * Starts with all five stars filled until a touch or a direct assignment changes it.
     */
    public float rating = STAR_COUNT;
    public OnRatingChangeListener onRatingChangeListener;
    public Paint fillPaint;
    public Paint emptyPaint;
    /**
     * One Path is reused for all five stars; buildStar resets it before each star so the paths do
     * not pile up.
     */
    public Path starPath = new Path();

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#F2B441"));
        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star wants a 28 dp square; at a density of 3 that is 84 px, so five stars need 420
        // px plus padding.
        int star = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        int width = resolveSize(star * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Width of the slot each star takes.
     */
    public float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = slotWidth();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The star fits within the smaller of 90 percent of its slot and the content height, so it
        // keeps a gap to its neighbours.
        float radius = Math.min(slot * 0.9f, contentHeight) / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float centerX = getPaddingLeft() + slot * i + slot / 2f;
            buildStar(centerX, centerY, radius);
            // Example: rating 3 fills stars 0, 1 and 2 and draws stars 3 and 4 empty.
            canvas.drawPath(starPath, i < rating ? fillPaint : emptyPaint);
        }
    }

    /**
     * Five-pointed star around the given centre, first point upwards.
     */
    public void buildStar(float centerX, float centerY, float radius) {
        starPath.reset();
        float inner = radius * 0.4f;
        for (int point = 0; point < 10; point++) {
            // Ten points 36 degrees apart alternate between the outer and inner radius; the minus
            // 90 degrees puts point 0 straight above the centre.
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float r = point % 2 == 0 ? radius : inner;
            float x = centerX + (float) (Math.cos(angle) * r);
            float y = centerY + (float) (Math.sin(angle) * r);
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeping the parent from intercepting lets a slide along the row stay with
                    // the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                rateAt(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                rateAt(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                rateAt(event.getX());
                // Cancel is not handled, so a cancelled gesture keeps whatever rating the last
                // move set.
                performClick();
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
     * Sets the rating to the star at x (1 at the left end, 5 at the right end) and tells the
     * listener when it changed.
     */
    public void rateAt(float x) {
        // Example: with 84 px slots and no padding, x = 100 gives 1.19, rounded up to 2; any x
        // left of the first slot gives 0 or less.
        int star = (int) Math.ceil((x - getPaddingLeft()) / slotWidth());
        // Clamping maps positions before the first star to 1 and past the last to 5, so a touch
        // cannot clear the rating.
        float newRating = Math.max(1, Math.min(star, STAR_COUNT));
        if (newRating != rating) {
            rating = newRating;
            invalidate();
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChange(rating);
            }
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }
}
