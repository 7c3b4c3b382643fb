/*
 * Draws a line chart on a canvas: a column of Y texts with a dashed line through each row, an X
 * label under each column, and a dot per data point joined by a path. setYItemText and setData
 * supply the rows and points. onMeasure turns the exact view size into rowHeight and columnWidth.
 * onDraw paints the Y rows before the line, because the X labels reuse yLabelY, the last row's
 * baseline. A size given as AT_MOST throws, and nothing is drawn until both rows and points exist;
 * with isLong set, X labels are drawn rotated and extra height is kept free for them.
 */
package com.zenrario.qiming.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NameBrokenLineView extends View {
    public Paint linePaint, textPaint, dashPaint;
    public Path linePath;
    /**
     * 12sp in pixels, also used as textPaint's text size; getContext() works here because field
     * initialisers run after the View constructor has stored the Context.
     */
    public int textSize = spToPx(12);
    /**
     * Bounds of the first point's label as measured with linePaint; half its width shifts every
     * dot and path vertex to the right of its column position.
     */
    public Rect firstLabelBounds = new Rect();
    public Rect yLabelBounds = new Rect();

    public String[] yItemTexts = new String[]{};
    public int viewHeight;
    public int bottomPadding = 40; //底部的上下左右padding
    public int rowHeight = 100; //每行高度
    public int columnWidth = 100; //每列宽度
    /**
     * Written by drawYLabels for each row, so once that has run it holds rowHeight times the
     * number of Y rows.
     */
    public int yLabelY;
    public int viewWidth;
    /**
     * Allocated by setYItemText with one slot per row and filled by drawYLabels on each draw.
     */
    public int[] yLabelPositions; //y轴标题高度位置

    public List<BrokenLinePoint> points = new ArrayList<BrokenLinePoint>();
    /**
     * Zero stops drawBrokenLine after the first X label, before any division by it.
     */
    public int maxValue; // 折线最大值定高

    public boolean isLong = false;


    /**
     * One data point: label is drawn under its column and value is scaled against maxValue.
     */
    public static class BrokenLinePoint {
        public String label;
        public int value;

        public BrokenLinePoint(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }

    public NameBrokenLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameBrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isLong = false;
        initPaints(context);
    }

    /**
     * 单位DP转化为PX
     */
    public final int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 3dp at density
        // 2.75 gives 8.25 + 0.5 = 8.75, so 8.
        return (int) (dp * density + 0.5);
    }


    /**
     * 画曲折线
     */
    public final void drawBrokenLine(Canvas canvas) {
        // The same Path object is reused on every draw, so the previous frame's segments are
        // cleared first.
        linePath.reset();
        linePaint.getTextBounds(points.get(0).label, 0, points.get(0).label.length(), firstLabelBounds);
        // Reads index 0 of both lists; onDraw only calls this when neither is empty.
        linePaint.getTextBounds(yItemTexts[0], 0, yItemTexts[0].length(), yLabelBounds);
        for (int i = 0; i < points.size(); i++) {
            //绘制X轴文字
            int moveX = (i + 1) * columnWidth;
            if (!isLong) {
                // yLabelY still holds the bottom row's baseline from drawYLabels, so X labels sit
                // in the bottom padding below it; onDraw must call drawYLabels first.
                canvas.drawText(points.get(i).label, moveX, yLabelY + bottomPadding, textPaint);
            } else {
                String label = points.get(i).label;
                Rect rect = getTextRect(label, textPaint);
                textPaint.setStyle(Paint.Style.FILL);

                // The pivot is the label's horizontal middle, one text height above the view
                // bottom; rotating by -80 degrees and back by 80 after the draw leaves later
                // drawing unrotated.
                float fulcrumX = (moveX + rect.width() / 2);
                float fulcrumY = (viewHeight - rect.height());
                canvas.rotate(-80, fulcrumX, fulcrumY);
                canvas.drawText(label, moveX + 30, yLabelY + 80, textPaint);
                canvas.rotate(80, fulcrumX, fulcrumY);
            }

            //绘制折线点，纵坐标按4行行高计算
            if (maxValue == 0) {
                // Returning inside the loop leaves only the first X label drawn, with no dots or
                // path, and avoids dividing by zero below.
                return;
            }
            // Maps value onto the four rows between the top and the bottom dashed line,
            // multiplying before dividing so integer division keeps precision. With rowHeight 100
            // and maxValue 50: value 50 lies on the top line, 25 two rows lower, 0 on the bottom.
            int yPointPosition = rowHeight * 4 - (points.get(i).value * rowHeight * 4 / maxValue) + rowHeight - spToPx(12) / 2;
            // Dots are filled; the style is set back to STROKE after the loop so the path is drawn
            // as a line and not as a filled shape.
            linePaint.setStyle(Paint.Style.FILL);
            float positionX = moveX + (firstLabelBounds.width() / 2);
            canvas.drawCircle(positionX, yPointPosition, dpToPx(3), linePaint);
            // The first vertex starts the path and each later one adds a segment, so points are
            // joined in list order.
            if (i == 0) {
                linePath.moveTo(moveX + (firstLabelBounds.width() / 2), yPointPosition);
            } else {
                linePath.lineTo(moveX + (firstLabelBounds.width() / 2), yPointPosition);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(linePath, linePaint);
    }

    /**
     * 画Y轴虚线和Y轴文字
     */
    public final void drawYLabels(Canvas canvas) {
        for (int i = 0; i < yItemTexts.length; i++) {
            // Row i's baseline is rowHeight * (i + 1); with rowHeight 104 that gives 104, 208, 312
            // and so on.
            yLabelY = (rowHeight * (i + 1));
            canvas.drawText(yItemTexts[i], 0, yLabelY, textPaint);
            // The dash starts a fixed 100 px from the left and is raised half a text size so it
            // runs through the middle of the row's text.
            canvas.drawLine(100, yLabelY - spToPx(12) / 2, viewWidth, yLabelY - spToPx(12) / 2, dashPaint);
            yLabelPositions[i] = yLabelY;
        }
    }

    /**
     * 获取字体矩形宽高
     */
    public final Rect getTextRect(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }


    /**
     * sp转化为px
     */
    public int spToPx(float sp) {
        // scaledDensity includes the user's font scale, so sizes set in sp follow the system font
        // setting.
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }

    /**
     * 初始化画笔
     */
    public final void initPaints(Context context) {
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.parseColor("#DDDDDD"));
        dashPaint.setStrokeWidth(3);
        // Dashes 3dp long separated by 3dp gaps.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dpToPx(3), dpToPx(3)}, 0));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(textSize);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#6FA7E2"));
        // Text size 40 px; this paint measures only the first label, and that width sets the dot
        // offset.
        linePaint.setTextSize(40);
        linePaint.setStrokeWidth(dpToPx(2));
        linePath = new Path();
    }

    /**
     * 初始化数据
     */
    public void setData(List<BrokenLinePoint> data, int maxValue) {
        // Keeps the caller's list itself, so later changes to it appear on the next draw.
        this.points = data;
        //最大值
        this.maxValue = maxValue;
        //根据数据集合来决定分配的总长 (as in onMeasure: point i sits at (i + 1) * columnWidth)
        columnWidth = viewWidth / (points.size() + 1);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawBrokenLine reads index 0 of both lists, so either one being empty skips all drawing.
        if (yItemTexts.length == 0 || points.size() == 0) {
            return;
        }
        // drawYLabels must run first because it sets yLabelY, which the X labels read.
        drawYLabels(canvas);
        drawBrokenLine(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        //控件宽高
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            viewWidth = specWidthSize;
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            viewHeight = specHeightSize;
        }
        // AT_MOST in either direction is rejected, so both sizes must reach this view as EXACTLY.
        if (heightSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.AT_MOST) {
            throw new IllegalArgumentException("参数异常，请输入指定大小，例如：200dp");
        }
        setMeasuredDimension(viewWidth, viewHeight);

        //如果没有输入Y轴的值则直接返回
        if (yItemTexts.length == 0) {
            return;
        }
        //设置每行的行高
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full line height from the font's top to its bottom, subtracted from the space left for
        // the rows.
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        if (isLong) {
            // Keeps 30 px more free for the rotated X labels.
            textHeight += 30;
        }

        // For example, viewHeight 600, textHeight 40 and bottomPadding 40 over 5 rows give (600 -
        // 40 - 40) / 5 = 104.
        rowHeight = (int) ((viewHeight - textHeight - bottomPadding) / yItemTexts.length);

        if (points.size() == 0) {
            return;
        }
        // One column more than there are points leaves a margin at both ends: width 1080 and 8
        // points give 120, placing points at 120 through 960.
        columnWidth = viewWidth / (points.size() + 1);

        if (isLong) {
            columnWidth -= 2;
        }
    }

    /**
     * 是否是长文本，是的话，X轴文字旋转绘制
     */
    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
    }

    public void setYItemText(String[] stringText) {
        yItemTexts = stringText;
        // Reallocated to match the new row count, since drawYLabels writes one entry per row.
        yLabelPositions = new int[yItemTexts.length];
        // invalidate only redraws; rowHeight is recomputed from the new row count on the next
        // measure pass.
        invalidate();
    }
}
