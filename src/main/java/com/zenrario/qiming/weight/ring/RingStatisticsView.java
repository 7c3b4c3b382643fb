/*
 * Draws a ring chart from a copied list of RingItem. onDraw first paints a full grey ring. It then
 * overlays one arc per item in list order, starting at the top, with each arc beginning where the
 * previous one ended. Finally it stacks one centred label line per item inside the ring. The ring
 * is sized from the smaller padded side, and the stroke width and text size scale with it.
 */
package com.zenrario.qiming.weight.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.config.ring.RingItem;

/**
 * Ring chart: each item takes its share of the ring in its colour, clockwise from the top; a
 * share the items leave over stays grey. The centre lists each item's name and share.
 */
public class RingStatisticsView extends View {
    public List<RingItem> items = new ArrayList<>();
    public Paint ringPaint;
    public Paint textPaint;
    public RectF ringRect = new RectF();

    public RingStatisticsView(Context context) {
        this(context, null);
    }

    public RingStatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * The list is copied, so later changes to it are not drawn until the next call. A null list
     * throws.
     */
    public void setData(List<RingItem> list) {
        items = new ArrayList<>(list);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        // Asks for a 140 dp square unless the parent's specs say otherwise.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        float stroke = diameter * 0.14f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        // Half the stroke lies outside the radius, so the outer edge reaches the diameter. For 140
        // px the stroke is 19.6 and the radius 60.2, and 60.2 + 9.8 = 70.
        float radius = (diameter - stroke) / 2f;
        ringRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        ringPaint.setStrokeWidth(stroke);

        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        // The full grey ring is drawn first, so any part of the circle the items leave uncovered
        // shows grey.
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        float start = -90f;
        for (RingItem item : items) {
            // Each share is clamped to 0..1 on its own; the sum of the shares is not clamped.
            float sweep = Math.max(0f, Math.min(item.percent, 1f)) * 360f;
            // parseColor throws on a colour string it cannot parse.
            ringPaint.setColor(Color.parseColor(item.color));
            canvas.drawArc(ringRect, start, sweep, false, ringPaint);
            start += sweep;
        }

        // With no items only the grey ring is drawn, with no labels.
        if (items.isEmpty()) {
            return;
        }
        textPaint.setTextSize(radius / 4f);
        float lineHeight = textPaint.getFontSpacing();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The lines are centred as a block. With 3 items and a 20 px line height the centres are
        // at centerY - 20, centerY and centerY + 20.
        float firstCenter = centerY - lineHeight * (items.size() - 1) / 2f;
        for (int i = 0; i < items.size(); i++) {
            RingItem item = items.get(i);
            textPaint.setColor(Color.parseColor(item.color));
            // Shows one decimal place: a share of 0.2346 gives 234.6, which rounds to 235 and
            // prints as 23.5%. The label shows the raw share, not the clamped sweep.
            String label = item.name + " " + Math.round(item.percent * 1000) / 10f + "%";
            float lineCenter = firstCenter + lineHeight * i;
            canvas.drawText(label, centerX, lineCenter - (metrics.ascent + metrics.descent) / 2f, textPaint);
        }
    }
}
