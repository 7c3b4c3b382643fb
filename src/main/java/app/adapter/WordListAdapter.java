/*
 * Lays out a short row of words, as used inside each step card, giving every word an equal share
 * of the parent's width. setWords supplies the words, background and text colour.
 * onCreateViewHolder measures the parent and stores the per-item width in itemWidth, which
 * onBindViewHolder applies along with the text, colour and background.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.seltevia.qimingjieming.R;

import java.util.ArrayList;
import java.util.List;

public final class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordViewHolder> {
    public List<String> words = new ArrayList();
    public Drawable bg;
    /**
     * Boxed and unboxed in onBindViewHolder, so setWords must run before any bind.
     */
    public Integer textColor;
    /**
     * Shared by all rows and recomputed on each onCreateViewHolder from the parent's current
     * measured width and item count.
     */
    public int itemWidth;

    @Override
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public void onBindViewHolder(WordViewHolder wordViewHolder, int i) {
        String str = words.get(i);
        wordViewHolder.getWordText().setText(str);
        wordViewHolder.getWordText().setTextColor(textColor.intValue());
        // Width is itemWidth plus the 10dp kept back per item, and the height fills the parent's.
        wordViewHolder.getLayout().setLayoutParams(new LinearLayout.LayoutParams(itemWidth + ((int) CommonUtils.dpToPx(10)), LinearLayout.LayoutParams.MATCH_PARENT));
        TextView wordText = wordViewHolder.getWordText();
        Drawable drawable = bg;
        // bg is not copied, so every word shows the one Drawable passed to setWords.
        wordText.setBackground(drawable);
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_give_name_word_each, viewGroup, false);
        // share the parent width between the items, keeping 10dp per item for spacing
        itemWidth = (int) ((viewGroup.getMeasuredWidth() - getItemCount() * CommonUtils.dpToPx(10)) / getItemCount());
        Log.i("com.example.naming", "每个子控件的大小" + itemWidth);
        return new WordViewHolder(inflate);
    }

    /**
     * StepCardAdapter calls this before attaching the adapter, which is why nothing is notified
     * here.
     */
    public final void setWords(List<String> list, Drawable background, int wordTextColor, Context context) {
        words = list;
        bg = background;
        textColor = wordTextColor;
    }

    @Override
    public int getItemCount() {
        List<String> list = words;
        if (list == null) {
            return 0;
        }
        if (list != null) {
            return list.size();
        }
        throw new NullPointerException();
    }

    public final class WordViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public TextView wordText;

        public WordViewHolder(View view) {
            // The casts require text to be a TextView and total_layout a ConstraintLayout in
            // item_give_name_word_each.
            super(view);
            View textView = view.findViewById(R.id.text);
            this.wordText = (TextView) textView;
            View layoutView = view.findViewById(R.id.total_layout);
            this.layout = (ConstraintLayout) layoutView;
        }

        public final TextView getWordText() {
            return this.wordText;
        }

        public final ConstraintLayout getLayout() {
            return this.layout;
        }
    }
}
