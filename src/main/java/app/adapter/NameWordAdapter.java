/*
 * Shows a list of strings as fixed-size RecyclerView cells, three to a row of the parent's width.
 * setWords swaps in the backing list, onCreateViewHolder inflates each cell and sizes it from the
 * parent's measured width, and onBindViewHolder puts the string at that position into the holder's
 * text view.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;

import java.util.ArrayList;
import java.util.List;

public final class NameWordAdapter extends RecyclerView.Adapter<NameWordAdapter.WordViewHolder> {
    /**
     * Public and replaceable, so it can be set to null from outside; getItemCount returns zero in
     * that case.
     */
    public List<String> words = new ArrayList<>();
    public int itemWidth;

    @NonNull
    @Override
    public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view =
                inflater.inflate(R.layout.item_alert_unlock_name_word, parent, false);
        // Three items per row
        itemWidth = parent.getMeasuredWidth() / 3;
        Log.i("com.zenrario.qiming", "每个子控件的大小" + itemWidth);
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * 0.41)));
        return new WordViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {

        final String word = words.get(position);
        holder.getWordText().setText(word);
    }

    public final void setWords(@NonNull List<String> list, @NonNull Context context) {
        // Keeps the given list by reference, so later edits to it show up at the next bind.
        this.words = list;
    }

    @Override
    public int getItemCount(){
        if (words == null){
            return 0;
        } else {
            return words.size();
        }
    }

    public final class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView wordText;

        public final TextView getWordText() {
            return wordText;
        }

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            {
                // Resolved once per holder so that binding doesn't search the view tree again.
                wordText = itemView.findViewById(R.id.text);
            }
        }
    }
}
