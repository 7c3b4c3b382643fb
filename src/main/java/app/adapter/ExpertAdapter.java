/*
 * Binds a list of ExpertInfo records to rows of item_expert, one row per record in list order.
 * setExperts swaps in the list and the Context together and redraws everything. onBindViewHolder
 * then reads both: it fills four text views and loads the head picture with Glide. The adapter
 * keeps no copy of the data, so the caller's list is what the rows show.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.ExpertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the expert list: picture, name, title, introduction and labels of each expert.
 */
public final class ExpertAdapter extends RecyclerView.Adapter<ExpertAdapter.ExpertViewHolder> {
    /**
     * Starts empty so getItemCount works before setExperts is called.
     */
    public List<ExpertInfo> experts = new ArrayList<>();
    /**
     * Used only by Glide in onBindViewHolder. It stays null until setExperts, and no row is bound
     * before then because the initial list is empty.
     */
    public Context context;

    /**
     * The list is kept as passed, so the caller may fill it and call this again to refresh.
     */
    public final void setExperts(List<ExpertInfo> list, Context context) {
        this.experts = list;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public ExpertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies the layout params, but RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expert, parent, false);
        return new ExpertViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExpertViewHolder holder, int position) {
        ExpertInfo expert = this.experts.get(position);
        holder.nameText.setText(expert.name);
        holder.titleText.setText(expert.title);
        holder.introduceText.setText(expert.introduce);
        // labels is null when the reply carried none.
        holder.labelsText.setText(expert.labels != null ? TextUtils.join("  ", expert.labels) : "");
        // Calling into on a recycled view cancels that view's earlier Glide request, so an old
        // picture does not land in the reused row.
        Glide.with(this.context).load(expert.headImg).placeholder(R.drawable.ic_placeholder).into(holder.logoImage);
    }

    @Override
    public int getItemCount() {
        return this.experts.size();
    }

    public final class ExpertViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoImage;
        public TextView nameText;
        public TextView titleText;
        public TextView introduceText;
        public TextView labelsText;

        public ExpertViewHolder(View itemView) {
            super(itemView);
            this.logoImage = itemView.findViewById(R.id.expert_logo);
            this.nameText = itemView.findViewById(R.id.name_textview);
            this.titleText = itemView.findViewById(R.id.experience_textview);
            this.introduceText = itemView.findViewById(R.id.introduction_textview);
            this.labelsText = itemView.findViewById(R.id.labels_textview);
        }
    }
}
