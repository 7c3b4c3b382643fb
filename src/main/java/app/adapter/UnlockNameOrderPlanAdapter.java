/*
 * Shows order plans as a single-choice list of item_unlock_good_name_order_plan rows, each with a
 * name, a current price, the former price and a check mark. The selection lives in selectedIndex:
 * updatePlans sets it along with a new list, and a row tap changes it. Both paths then call
 * onSelectionChanged and redraw every row, so only one mark stays checked. Prices also depend on
 * the signed-in user's member grade, which is read from AppState at bind time.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.session.AppState;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.MemberType;
import com.zenrario.qiming.beans.OrderPlan;

import java.util.List;

/**
 * Lists order plans with exactly one selected row; subclasses react to selection changes through
 * onSelectionChanged. The selection starts at the first plan.
 */
public abstract class UnlockNameOrderPlanAdapter extends RecyclerView.Adapter<UnlockNameOrderPlanAdapter.PlanViewHolder> {
    /**
     * Held by reference and only read; the wildcard lets a list of any OrderPlan subtype be passed
     * in.
     */
    public List<? extends OrderPlan> plans;
    /**
     * Not clamped when the list changes; only updatePlans and row taps write it.
     */
    public int selectedIndex = 0;

    public abstract void onSelectionChanged(int index);

    /**
     * Returns null when there are no plans. Otherwise it reads selectedIndex directly, so that
     * index must be in range for the current list.
     */
    public final OrderPlan getSelectedPlan(){
        if (getItemCount() == 0){
            return null;
        }
        return plans.get(selectedIndex);
    }

    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view =
                inflater.inflate(R.layout.item_unlock_good_name_order_plan, parent, false);

        return new PlanViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, int position) {
        // Binding only happens for positions below getItemCount, which is 0 while plans is null.
        assert plans != null;
        final OrderPlan plan = plans.get(position);

        // Free when the plan still has remaining uses or the member is a diamond member
        if (plan.residueNum > 0 || AppState.accessor.getUserInfo().memberGrade == MemberType.DIAMONDS.value){
            holder.getNeedPriceText().setText("¥0");
        } else {
            holder.getNeedPriceText().setText("¥" + plan.curValue);
        }
        holder.getContentText().setText(plan.name);
        // The former price is shown on every row; for example, a preValue of 99 gives "(原价¥99)".
        holder.getPrePriceText().setText("(原价¥" + plan.preValue + ")");

        // Exactly one position equals selectedIndex, so only that row's mark is checked.
        holder.getStatusButton().setChecked(selectedIndex == position);
        // Tapping a row selects it and tells the subclass. The whole list is then redrawn so the
        // previously checked row is unchecked.
        holder.getTotalLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored before the callback, so getSelectedPlan called from
                // onSelectionChanged already returns the tapped plan.
                selectedIndex = position;
                UnlockNameOrderPlanAdapter.this.onSelectionChanged(selectedIndex);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound and getSelectedPlan returns null.
        if (plans == null){
            return 0;
        } else {
            return plans.size();
        }
    }

    /**
     * Replaces the plans and the selection, and notifies the subclass before redrawing. When the
     * list is non-empty, idx must be a valid index into it.
     */
    public final void updatePlans(@NonNull List<? extends OrderPlan> list, int idx, @NonNull Context context) {
        this.plans = list;
        this.selectedIndex = idx;
        // Called even when idx equals the old selection. Both fields are set first, so the
        // subclass sees the new plan through getSelectedPlan; with an empty list, that returns
        // null.
        onSelectionChanged(selectedIndex);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once so binding does not search the layout again.
     */
    public final class PlanViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout totalLayout;
        public CheckedTextView statusButton;
        public TextView needPriceText;
        public TextView prePriceText;
        public TextView contentText;

        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            {
                totalLayout = itemView.findViewById(R.id.total_layout);
                statusButton = itemView.findViewById(R.id.status_btn);
                needPriceText = itemView.findViewById(R.id.need_price_textview);
                prePriceText = itemView.findViewById(R.id.pre_price_textview);
                contentText = itemView.findViewById(R.id.content);
            }
        }

        public final CheckedTextView getStatusButton() {
            return statusButton;
        }

        public final ConstraintLayout getTotalLayout() {
            return totalLayout;
        }

        public final TextView getPrePriceText() {
            return prePriceText;
        }

        public final TextView getNeedPriceText() {
            return needPriceText;
        }

        public final TextView getContentText() {
            return contentText;
        }
    }
}
