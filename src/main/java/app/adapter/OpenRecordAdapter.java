/*
 * Lists purchase records; each row shows a record's name, its time, and its validity prefixed with
 * "有效期：". setRecords swaps in a new list and redraws. The list starts empty, so the adapter can be
 * attached before any data arrives.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.OpenRecordBean;

import java.util.ArrayList;
import java.util.List;

public final class OpenRecordAdapter extends RecyclerView.Adapter<OpenRecordAdapter.OpenRecordViewHolder> {
    /**
     * getItemCount reads this list directly, so it is expected to stay non-null.
     */
    public List<OpenRecordBean> records = new ArrayList<>();

    @Override
    public void onBindViewHolder(OpenRecordAdapter.OpenRecordViewHolder holder, int index) {
        OpenRecordBean bean = this.records.get(index);
        holder.getTypeText().setText(bean.getName());
        holder.getBuyTimeText().setText(bean.getTime());
        holder.getTimeText().setText("有效期：" + bean.getTermValidity());
    }

    @Override
    public OpenRecordAdapter.OpenRecordViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_record, parent, false);
        return new OpenRecordAdapter.OpenRecordViewHolder(view);
    }

    /**
     * Keeps the caller's list itself and redraws all rows.
     */
    public final void setRecords(List<OpenRecordBean> itemList) {
        this.records = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    /**
     * Holds the row's three text views, found once when the row is inflated.
     */
    public final class OpenRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText;
        public TextView buyTimeText;
        public TextView timeText;

        public final TextView getBuyTimeText() {
            return buyTimeText;
        }

        public final TextView getTimeText() {
            return timeText;
        }

        public final TextView getTypeText() {
            return typeText;
        }

        public OpenRecordViewHolder(View itemView) {
            super(itemView);

            View view = itemView.findViewById(R.id.idOpenType);
            this.typeText = (TextView) view;
            view = itemView.findViewById(R.id.idBuyTime);
            this.buyTimeText = (TextView) view;
            view = itemView.findViewById(R.id.idTime);
            this.timeText = (TextView) view;
        }
    }
}
