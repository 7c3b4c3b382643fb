/*
 * Shows step cards in a RecyclerView, each row drawing its background, title image, step number,
 * tip and content from one GiveNameStepCard and holding a horizontal nested list of words. setData
 * stores the cards and the Context. onBindViewHolder then builds a WordListAdapter for the row,
 * gives it the card's words and word styling, and attaches it with a horizontal
 * LinearLayoutManager. setData must run before any row is bound.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.GiveNameStepCard;

import java.util.ArrayList;
import java.util.List;

public final class StepCardAdapter extends RecyclerView.Adapter<StepCardAdapter.StepViewHolder> {
    /**
     * Starts empty so nothing binds before setData; a null list from setData gives zero rows.
     */
    public List<? extends GiveNameStepCard> cards = new ArrayList();
    /**
     * Overwritten on every bind, so it holds only the adapter of the row bound last, not one per
     * row.
     */
    public WordListAdapter wordAdapter;
    public Context context;

    @Override
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public void onBindViewHolder(StepViewHolder stepViewHolder, int i) {
        // No null check here: a null card makes the next line throw.
        GiveNameStepCard giveNameStepCard = cards.get(i);
        stepViewHolder.getLayout().setBackground(giveNameStepCard.cardBg);
        stepViewHolder.getTitleImage().setBackground(giveNameStepCard.title);
        stepViewHolder.getTip().setText(giveNameStepCard.tip);
        stepViewHolder.getTip().setTextColor(giveNameStepCard.textColor);
        stepViewHolder.getContent().setText(giveNameStepCard.content);
        stepViewHolder.getContent().setTextColor(giveNameStepCard.textColor);
        stepViewHolder.getStepNum().setBackground(giveNameStepCard.num);
        // A fresh adapter and layout manager on each bind replace what a recycled row held, so the
        // nested list never keeps another card's words.
        wordAdapter = new WordListAdapter();
        Context context = this.context;
        // The layout manager needs the Context from setData; if setData was never called, binding
        // throws NullPointerException.
        if (context != null) {
            wordAdapter.setWords(giveNameStepCard.wordStrList, giveNameStepCard.wordBg, giveNameStepCard.wordTextColor, context);
            stepViewHolder.getWordList().setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            stepViewHolder.getWordList().setAdapter(wordAdapter);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_give_name_step_card_each, viewGroup, false);
        return new StepViewHolder(inflate);
    }

    /**
     * Stores the list reference and Context without notifying, so visible rows update only after
     * the caller triggers a refresh.
     */
    public final void setData(List<? extends GiveNameStepCard> list, Context context) {
        cards = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        List<? extends GiveNameStepCard> list = cards;
        if (list == null) {
            return 0;
        }
        if (list != null) {
            return list.size();
        }
        throw new NullPointerException();
    }

    public final class StepViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public ImageView titleImage;
        public TextView tip;
        public TextView content;
        public ImageView stepNum;
        public RecyclerView wordList;

        public StepViewHolder(View view) {
            super(view);
            // The casts fix the view type each id must have in item_give_name_step_card_each; a
            // mismatch throws ClassCastException when the holder is created.
            View layoutView = view.findViewById(R.id.total_layout);
            this.layout = (ConstraintLayout) layoutView;
            View titleView = view.findViewById(R.id.title);
            this.titleImage = (ImageView) titleView;
            View tipView = view.findViewById(R.id.tip);
            this.tip = (TextView) tipView;
            View contentView = view.findViewById(R.id.content);
            this.content = (TextView) contentView;
            View stepNumView = view.findViewById(R.id.step_num);
            this.stepNum = (ImageView) stepNumView;
            View wordListView = view.findViewById(R.id.word_list);
            this.wordList = (RecyclerView) wordListView;
        }

        public final ConstraintLayout getLayout() {
            return this.layout;
        }

        public final ImageView getTitleImage() {
            return this.titleImage;
        }

        public final TextView getTip() {
            return this.tip;
        }

        public final TextView getContent() {
            return this.content;
        }

        public final ImageView getStepNum() {
            return this.stepNum;
        }

        public final RecyclerView getWordList() {
            return this.wordList;
        }
    }
}
