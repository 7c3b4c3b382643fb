/*
 * Binds ExpertCommentModel.ListDTO entries to rows of item_expert_comment, showing each user's
 * name, avatar, message and a five-star score line. setComments replaces the list by reference and
 * redraws. onBindViewHolder maps each adapter position back to a real entry. getItemCount reports
 * either nothing or the maximum int, so the list never runs out.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.ExpertCommentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows of the expert page. The list they sit in scrolls by itself without end, so the
 * comments repeat in a loop: once there is one, the row count is unbounded and row n shows
 * comment n modulo the number of comments.
 */
public final class ExpertCommentAdapter extends RecyclerView.Adapter<ExpertCommentAdapter.CommentViewHolder> {
    public Context context;
    public List<ExpertCommentModel.ListDTO> comments = new ArrayList<>();

    public ExpertCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Receives every comment loaded so far, not just the last page.
     */
    public final void setComments(List<ExpertCommentModel.ListDTO> list) {
        this.comments = list;
        notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expert_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // The empty case never reaches this division, since getItemCount is 0 then. With 3
        // comments, position 7 gives 7 % 3 = 1, the second comment.
        ExpertCommentModel.ListDTO comment = this.comments.get(position % this.comments.size());
        holder.nameText.setText(comment.username);
        StringBuilder stars = new StringBuilder();
        // Five symbols, filled while i is at most the score: a score of 3 gives ★★★☆☆, a score
        // above 5 fills all five and a score below 1 fills none.
        for (int i = 1; i <= 5; i++) {
            stars.append(i <= comment.score ? "★" : "☆");
        }
        holder.scoreText.setText(stars.toString());
        holder.contentText.setText(comment.message);
        // The holder's own view supplies the Glide context here, so binding does not depend on the
        // stored context field.
        Glide.with(holder.itemView.getContext()).load(comment.avatar).placeholder(R.drawable.ic_placeholder).into(holder.avatarImage);
    }

    @Override
    public int getItemCount() {
        // Stays at Integer.MAX_VALUE however many comments there are, so appending more only
        // changes which comment each position maps to.
        return this.comments.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public final class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public TextView scoreText;
        public TextView contentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.avatarImage = itemView.findViewById(R.id.user_logo);
            this.nameText = itemView.findViewById(R.id.user_name_textview);
            this.scoreText = itemView.findViewById(R.id.comment_score_textview);
            this.contentText = itemView.findViewById(R.id.comment_content_textview);
        }
    }
}
