/*
 * Shows JiXiongParse.ItemDescription entries in a RecyclerView, one row each with a title and a
 * content text. setDescriptions swaps in the list that getItemCount and onBindViewHolder read.
 * onCreateViewHolder inflates item_jixiong_description, and DescriptionViewHolder finds the two
 * TextViews once so that binding only sets text.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.JiXiongParse;

import java.util.ArrayList;
import java.util.List;

public final class DescriptionAdapter extends RecyclerView.Adapter<DescriptionAdapter.DescriptionViewHolder> {
    /**
     * Starts empty, so no rows show before setDescriptions; a null list set later counts as zero
     * rows.
     */
    public List<? extends JiXiongParse.ItemDescription> descriptions = new ArrayList();

    @Override
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public void onBindViewHolder(DescriptionViewHolder holder, int position) {
        // A null entry is allowed: both texts are then set to null, which clears a recycled row
        // instead of leaving its old text.
        JiXiongParse.ItemDescription itemDescription = descriptions.get(position);
        holder.getTitleText().setText(itemDescription != null ? itemDescription.title : null);
        holder.getContentText().setText(itemDescription != null ? itemDescription.content : null);
    }

    @Override
    public DescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false so the RecyclerView adds the row itself, while passing the parent
        // still lets the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_jixiong_description, parent, false);
        return new DescriptionViewHolder(view);
    }

    /**
     * Stores the list reference without copying or notifying, so rows already on screen change
     * only after the caller calls a notify method.
     */
    public final void setDescriptions(List<? extends JiXiongParse.ItemDescription> list, Context context) {
        descriptions = list;
    }

    @Override
    public int getItemCount() {
        List<? extends JiXiongParse.ItemDescription> list = descriptions;
        if (list == null) {
            return 0;
        }
        if (list != null) {
            return list.size();
        }
        throw new NullPointerException();
    }

    public final class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView contentText;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            // Both ids must name TextViews in item_jixiong_description or the casts throw.
            View titleView = itemView.findViewById(R.id.title);
            this.titleText = (TextView) titleView;
            View contentView = itemView.findViewById(R.id.content);
            this.contentText = (TextView) contentView;
        }

        public final TextView getTitleText() {
            return this.titleText;
        }

        public final TextView getContentText() {
            return this.contentText;
        }
    }
}
