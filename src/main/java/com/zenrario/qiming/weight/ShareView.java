/*
 * Draws a fixed-layout share card onto the canvas from five public fields. setData fills the name,
 * pinyin, score and summary texts from a ResolveNameDetail, and setBitMap supplies the QR image;
 * both call invalidate so onDraw repaints. onDraw stacks the parts from the top at fixed dp
 * offsets and pins the QR square and its caption to the bottom edge. The summary fills only the
 * space left between them and is cut with an ellipsis. Sizes go through dp and sp, so the card
 * scales with density and font scale.
 */
package com.zenrario.qiming.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenrario.qiming.beans.NameListInfo;
import com.zenrario.qiming.beans.ResolveNameDetail;

/**
 * The share card of a resolved name: a title band, the name with its pinyin, the score, the
 * summary of the analysis and the QR code. The resolve page draws it into a bitmap and shares
 * that, so everything is drawn here on the canvas.
 */
public class ShareView extends View {
    /**
     * The texts start empty rather than null, so a draw before setData still works; the
     * StaticLayout in onDraw needs a non-null summary.
     */
    public String nameText = "";
    public String pinyinText = "";
    public String scoreText = "";
    public String summaryText = "";
    /**
     * Stays null until setBitMap is called; until then onDraw draws only a framed empty square.
     */
    public Bitmap qrBitmap;

    /**
     * All paints are built once in the constructor and reused on every onDraw.
     */
    public Paint backgroundPaint;
    public Paint bandPaint;
    public TextPaint titlePaint;
    public TextPaint namePaint;
    public TextPaint pinyinPaint;
    public TextPaint scorePaint;
    public TextPaint summaryPaint;
    public TextPaint captionPaint;
    public Paint framePaint;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setColor(Color.parseColor("#F04141"));
        titlePaint = textPaint(18, Color.WHITE, true);
        namePaint = textPaint(36, Color.parseColor("#333333"), true);
        pinyinPaint = textPaint(14, Color.parseColor("#999999"), false);
        scorePaint = textPaint(20, Color.parseColor("#F04141"), true);
        summaryPaint = textPaint(13, Color.parseColor("#666666"), false);
        // textPaint centres text by default, but the summary is drawn by a StaticLayout from x 0
        // after a translate, so it needs left alignment to sit inside its margins.
        summaryPaint.setTextAlign(Paint.Align.LEFT);
        captionPaint = textPaint(12, Color.parseColor("#999999"), false);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(1));
        framePaint.setColor(Color.parseColor("#E5E5E5"));
    }

    public final float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public final TextPaint textPaint(float sp, int color, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Uses SP rather than DIP, so the text follows the user's font scale as well as the screen
        // density.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        paint.setColor(color);
        paint.setFakeBoldText(bold);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * Fills the card from the analysis: characters and pinyin of the name, its score and the
     * summary text.
     */
    public void setData(ResolveNameDetail detail) {
        // When nameParse or its nameInfo is missing, the name, pinyin and score keep whatever they
        // held before, while the summary below is always reset. A null detail throws.
        NameListInfo info = detail.nameParse != null ? detail.nameParse.nameInfo : null;
        if (info != null) {
            nameText = info.wordList != null ? TextUtils.join("", info.wordList) : "";
            pinyinText = info.pinyinList != null ? TextUtils.join(" ", info.pinyinList) : "";
            // A score of 95 gives 综合评分：95分.
            scoreText = "综合评分：" + info.score + "分";
        }
        summaryText = detail.baseParse != null && detail.baseParse.summary != null ? detail.baseParse.summary : "";
        invalidate();
    }

    /**
     * The QR code printed at the foot of the card.
     */
    public void setBitMap(Bitmap bitmap) {
        qrBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 320 by 460 dp; resolveSize keeps that size unless the parent's spec is exact or
        // smaller.
        setMeasuredDimension(resolveSize((int) dp(320), widthMeasureSpec), resolveSize((int) dp(460), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2f;
        // An opaque background, so the RGB_565 bitmap the card is drawn into shows white.
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        float band = dp(56);
        canvas.drawRect(0, 0, width, band, bandPaint);
        canvas.drawText("姓名解析", centerX, baseline(titlePaint, band / 2f), titlePaint);

        // Puts the centre lines at 100, 138 and 170 dp from the top, so the summary starts at 194
        // dp.
        float y = band + dp(44);
        canvas.drawText(nameText, centerX, baseline(namePaint, y), namePaint);
        y += dp(38);
        canvas.drawText(pinyinText, centerX, baseline(pinyinPaint, y), pinyinPaint);
        y += dp(32);
        canvas.drawText(scoreText, centerX, baseline(scorePaint, y), scorePaint);
        y += dp(24);

        float qrSize = dp(96);
        // The QR code and caption are anchored to the bottom. On a 460 dp card the caption area
        // starts at 432 dp, the QR square spans 332 to 428 dp and the caption line is centred at
        // 444 dp.
        float captionTop = height - dp(28);
        float qrTop = captionTop - qrSize - dp(4);
        float side = dp(20);
        // Clamped to at least 1, so a view that has not been laid out still gives StaticLayout a
        // positive width.
        int textWidth = (int) Math.max(1, width - side * 2);
        // Lines allowed is the height from the summary top to 12 dp above the QR code, divided by
        // the line spacing, floored and at least 1. On a 460 dp card that height is 126 dp, so
        // with an 18 dp spacing 7 lines show, and the last ends in an ellipsis if the text is
        // longer.
        StaticLayout summary = StaticLayout.Builder.obtain(summaryText, 0, summaryText.length(), summaryPaint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setMaxLines(Math.max(1, (int) ((qrTop - dp(12) - y) / (summaryPaint.getFontSpacing()))))
                .setEllipsize(TextUtils.TruncateAt.END)
                .build();
        // Save and restore keep the translate from shifting the QR code and caption that are drawn
        // afterwards.
        canvas.save();
        canvas.translate(side, y);
        summary.draw(canvas);
        canvas.restore();

        RectF qrRect = new RectF(centerX - qrSize / 2f, qrTop, centerX + qrSize / 2f, qrTop + qrSize);
        if (qrBitmap != null) {
            // With a null source rectangle the whole bitmap is scaled into the 96 dp square,
            // whatever its pixel size.
            canvas.drawBitmap(qrBitmap, null, qrRect, null);
        } else {
            canvas.drawRect(qrRect, framePaint);
        }
        canvas.drawText("扫码查看更多好名", centerX, baseline(captionPaint, captionTop + dp(12)), captionPaint);
    }

    /**
     * Baseline that centres one line of text of the paint on centerY.
     */
    public final float baseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this moves the baseline below centerY. With ascent -20 and
        // descent 5 the baseline is centerY + 7.5.
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }
}
