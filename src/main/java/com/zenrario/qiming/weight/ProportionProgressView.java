/*
 * Shows one row with a name, a progress bar and a count text, inflated from a layout into this
 * horizontal, vertically centred LinearLayout; bindData fills all three at once.
 */
package com.zenrario.qiming.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;

public class ProportionProgressView extends LinearLayout {
    public TextView nameText, countText;
    public ProgressBar progressBar;

    public ProportionProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView(context);
    }

    public final void initView(Context context){
        // Passing this as the root attaches the inflated children to this view and returns this
        // view, so the lookups below search those children.
        View view = inflate(context, R.layout.proportion_progress, this);
        nameText = view.findViewById(R.id.idName);
        progressBar = view.findViewById(R.id.progressBar);
        countText = view.findViewById(R.id.count);
    }

    /**
     * The percent text is shown as given and is not derived from the numbers; the bar fills count
     * out of total, so total 200 and count 50 fill a quarter.
     */
    public void bindData(String name, String percent, int total, int count){
        nameText.setText(name);
        countText.setText(percent);
        progressBar.setMax(total);
        progressBar.setProgress(count);
    }
}
