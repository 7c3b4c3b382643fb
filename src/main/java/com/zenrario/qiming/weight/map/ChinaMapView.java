/*
 * Draws a grid-shaped map in which each PROVINCES entry gets one rounded block in an 8 by 8 cell
 * grid. The grid is sized from the view's padded area on every draw. setChoiceProvice stores a
 * copy of a province list and invalidates the view. During onDraw, choiceIndex matches each block
 * name against that list by prefix, and the position of the match picks the block colour from
 * CHOICE_COLORS. Blocks with no match get fixed grey colours. No state other than the chosen list
 * lasts between draws.
 */
package com.zenrario.qiming.weight.map;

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

/**
 * Plain map of China's provinces: one labelled block per province, placed on a grid roughly
 * where the province lies. The provinces handed to setChoiceProvice are coloured, the first one
 * darkest; the others stay grey.
 */
public class ChinaMapView extends View {
    /**
     * Column and row values in PROVINCES must stay within 0 to 7; a larger value is drawn outside
     * the padded area.
     */
    public static final int COLUMNS = 8;
    public static final int ROWS = 8;

    /**
     * Short name, column and row of every block.
     */
    public static final Object[][] PROVINCES = {
            {"黑龙江", 7, 0},
            {"内蒙古", 4, 1}, {"北京", 5, 1}, {"吉林", 7, 1},
            {"新疆", 0, 2}, {"甘肃", 2, 2}, {"宁夏", 3, 2}, {"山西", 4, 2}, {"河北", 5, 2}, {"天津", 6, 2}, {"辽宁", 7, 2},
            {"青海", 1, 3}, {"陕西", 3, 3}, {"河南", 4, 3}, {"山东", 5, 3},
            {"西藏", 0, 4}, {"四川", 2, 4}, {"重庆", 3, 4}, {"湖北", 4, 4}, {"安徽", 5, 4}, {"江苏", 6, 4}, {"上海", 7, 4},
            {"贵州", 2, 5}, {"湖南", 3, 5}, {"江西", 4, 5}, {"浙江", 5, 5},
            {"云南", 1, 6}, {"广西", 2, 6}, {"广东", 3, 6}, {"福建", 4, 6}, {"台湾", 6, 6},
            {"海南", 2, 7}, {"澳门", 3, 7}, {"香港", 4, 7},
    };

    /**
     * Block colours of the chosen provinces, by their place in the list.
     */
    public static final int[] CHOICE_COLORS = {
            Color.parseColor("#B71C1C"), Color.parseColor("#D32F2F"),
            Color.parseColor("#E53935"), Color.parseColor("#EF5350"),
    };

    /**
     * setChoiceProvice replaces this list rather than changing it, and the order matters because
     * an entry's position picks its colour.
     */
    public List<String> choiceProvinces = new ArrayList<>();
    public Paint blockPaint;
    public Paint labelPaint;
    /**
     * One rectangle is reused for every block, so onDraw allocates none for them.
     */
    public RectF blockRect = new RectF();

    public ChinaMapView(Context context) {
        this(context, null);
    }

    public ChinaMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChinaMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Colours the given provinces. The names are matched with the blocks' short names, so "广东"
     * and "广东省" both colour the 广东 block.
     */
    public void setChoiceProvice(List<String> provinces) {
        // The list is copied, so later changes to the caller's list do not show until the next
        // call. A null list throws.
        choiceProvinces = new ArrayList<>(provinces);
        invalidate();
    }

    /**
     * Place of the province in the chosen list, or -1 when it is not chosen.
     */
    public int choiceIndex(String shortName) {
        for (int i = 0; i < choiceProvinces.size(); i++) {
            String province = choiceProvinces.get(i);
            // Matching works as a prefix in both directions. "广东省" starts with "广东", and a shorter
            // entry such as "内蒙" matches 内蒙古 because the block name starts with it. Null and empty
            // entries colour nothing. When an entry is duplicated, its first position wins.
            if (province != null && !province.isEmpty() && (province.startsWith(shortName) || shortName.startsWith(province))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        // Blocks are a little wider than high.
        int height = resolveSize(width * 3 / 4, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
        // For 120 by 90 px cells the gap is 5.4 px on each side and the corner radius is 10.8 px.
        float gap = Math.min(cellWidth, cellHeight) * 0.06f;
        float corner = gap * 2;
        // Both cell sides cap the text size. For 120 by 90 px cells that is 120/3.4 ≈ 35.3 against
        // 90/2.2 ≈ 40.9, so the size is 35.3 px.
        labelPaint.setTextSize(Math.min(cellWidth / 3.4f, cellHeight / 2.2f));
        // One metrics read serves every label, because the size is the same for every block.
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        for (Object[] province : PROVINCES) {
            String name = (String) province[0];
            int column = (Integer) province[1];
            int row = (Integer) province[2];
            float left = getPaddingLeft() + column * cellWidth;
            float top = getPaddingTop() + row * cellHeight;
            blockRect.set(left + gap, top + gap, left + cellWidth - gap, top + cellHeight - gap);
            int index = choiceIndex(name);
            if (index >= 0) {
                // Positions past the last colour are clamped to it, so the fifth and later chosen
                // provinces share the fourth colour.
                blockPaint.setColor(CHOICE_COLORS[Math.min(index, CHOICE_COLORS.length - 1)]);
                labelPaint.setColor(Color.WHITE);
            } else {
                blockPaint.setColor(Color.parseColor("#E8ECF4"));
                labelPaint.setColor(Color.parseColor("#666666"));
            }
            canvas.drawRoundRect(blockRect, corner, corner, blockPaint);
            // Shifting the baseline by half of ascent plus descent centres the label vertically in
            // its block.
            canvas.drawText(name, blockRect.centerX(), blockRect.centerY() - (metrics.ascent + metrics.descent) / 2f, labelPaint);
        }
    }
}
