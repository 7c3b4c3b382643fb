/*
 * Shows title and content pairs from JiXiongParse.ItemDescription entries as RecyclerView rows.
 * setItems swaps in the backing list, onCreateViewHolder inflates one item_word_parse row per
 * holder, and onBindViewHolder copies an entry's title into the word view and its content into the
 * content view. Unlike the word-cell adapter, rows keep the size set by the layout itself.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.JiXiongParse;

import java.util.ArrayList;
import java.util.List;

public final class WordParseAdapter extends RecyclerView.Adapter<WordParseAdapter.ParseViewHolder> {
    /**
     * The wildcard lets this field take a list of any ItemDescription subtype, but the adapter can
     * only read entries from it, not add them.
     */
    public List<? extends JiXiongParse.ItemDescription> items = new ArrayList<>();

    @NonNull
    @Override
    public ParseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view =
                inflater.inflate(R.layout.item_word_parse, parent, false);
        return new ParseViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(ParseViewHolder holder, int position) {

        final JiXiongParse.ItemDescription item = items.get(position);
        // A null entry clears both text views instead of throwing, so the list may contain null
        // slots.
        holder.getWordText().setText(item == null ? null : item.title);
        holder.getContentText().setText(item == null ? null : item.content);
    }

    public final void setItems(@NonNull List<? extends JiXiongParse.ItemDescription> list, @NonNull Context context) {
        // Held by reference, so changes the caller makes to the list show up at the next bind.
        this.items = list;
    }

    @Override
    public int getItemCount(){
        // items is public and can be set to null from outside; zero rows are reported then.
        if (items == null){
            return 0;
        } else {
            return items.size();
        }
    }

    public final class ParseViewHolder extends RecyclerView.ViewHolder {
        public TextView wordText;
        public TextView contentText;

        public final TextView getContentText() {
            return contentText;
        }
        public final TextView getWordText() {
            return wordText;
        }

        public ParseViewHolder(@NonNull View itemView) {
            super(itemView);
            {
                // Both views are resolved once per holder; if item_word_parse lacks either id, the
                // lookup yields null and binding throws.
                wordText = itemView.findViewById(R.id.word);
                contentText = itemView.findViewById(R.id.content);
            }
        }
    }
}
