/*
 * Shows selectable payment plans side by side and tracks the chosen one. setPlans supplies the
 * plans, the starting index and a context, and reports that index at once through onItemSelected.
 * onCreateViewHolder sizes each row from the parent's width, and onBindViewHolder shows the name
 * and price and picks the selected or unselected background. A tap updates selectedIndex, notifies
 * the subclass, then redraws; getSelectedPlan returns the plan at selectedIndex.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.OrderPlan;

import java.util.List;

public abstract class OrderPlanAdapter extends RecyclerView.Adapter<OrderPlanAdapter.OrderPlanViewHolder> {
    public List<? extends OrderPlan> plans;
    public int selectedIndex;
    /**
     * Used only to load the two background drawables; when it is null, rows get no background.
     */
    public Context context;
    /**
     * Width given to each row, computed in onCreateViewHolder.
     */
    public int itemWidth;

    public final class OrderPlanViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout totalLayout;
        public ConstraintLayout buttonLayout;
        public TextView needPriceText;
        public TextView contentText;

        public final ConstraintLayout getButtonLayout() {
            return buttonLayout;
        }

        public final TextView getContentText() {
            return contentText;
        }

        public final TextView getNeedPriceText() {
            return needPriceText;
        }

        public final ConstraintLayout getTotalLayout() {
            return totalLayout;
        }

        public OrderPlanViewHolder(View itemView) {
            super(itemView);

            View view = itemView.findViewById(R.id.total_layout);
            this.totalLayout = (ConstraintLayout) view;
            view = itemView.findViewById(R.id.button_layout);
            this.buttonLayout = (ConstraintLayout) view;
            view = itemView.findViewById(R.id.need_price_textview);
            this.needPriceText = (TextView) view;
            view = itemView.findViewById(R.id.content);
            this.contentText = (TextView) view;
        }
    }

    /**
     * Called from setPlans and from each tap, with the index already stored and before the redraw.
     */
    public abstract void onItemSelected(int selectedIndex);

    /**
     * Returns null for an empty or null list; otherwise it returns the plan at selectedIndex,
     * which must lie within the list.
     */
    public final OrderPlan getSelectedPlan() {
        if (this.getItemCount() == 0) {
            return null;
        } else {
            List<? extends OrderPlan> planList = this.plans;
            return planList != null ? planList.get(this.selectedIndex) : null;
        }
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(OrderPlanViewHolder holder, final int position) {
        OrderPlan plan = this.plans.get(position);
        holder.getContentText().setText(plan.name);
        // curValue is appended after the yuan sign in its string form, so 30 shows as "¥30".
        holder.getNeedPriceText().setText("¥" + plan.curValue);
        // The selected row gets bg_pay_order_plan_selected and the rest get
        // bg_pay_order_plan_unselect; both branches set a background, so a recycled row never
        // keeps the other one.
        if (this.selectedIndex == position) {
            ViewGroup layout = holder.getButtonLayout();
            Drawable background;
            Context currentContext = this.context;
            if (currentContext != null) {
                background = currentContext.getDrawable(R.drawable.bg_pay_order_plan_selected);
            } else {
                background = null;
            }


            layout.setBackground(background);
        } else {
            ViewGroup layout = holder.getButtonLayout();
            Drawable background;
            Context currentContext = this.context;
            if (currentContext != null) {
                background = currentContext.getDrawable(R.drawable.bg_pay_order_plan_unselect);
            } else {
                background = null;
            }


            layout.setBackground(background);
        }

        holder.getTotalLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The subclass is told before the redraw, and getSelectedPlan already returns the
                // new plan inside that callback.
                OrderPlanAdapter.this.selectedIndex = position;
                onItemSelected(selectedIndex);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public OrderPlanViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_order_plan, parent, false);
        // Splits the parent width evenly, for example 900 px across 3 plans gives 300 px each. A
        // single plan wraps its content's width instead of taking the full width. The height always
        // wraps its content.
        this.itemWidth = parent.getMeasuredWidth() / this.getItemCount();
        // Logs the computed width under the app's tag.
        Log.i("com.zenrario.qiming", "每个子控件大小" + this.itemWidth);
        view.setLayoutParams(this.getItemCount() != 1 ? new ViewGroup.LayoutParams(this.itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT) : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OrderPlanViewHolder(view);
    }

    /**
     * onItemSelected runs here too, so the subclass learns the starting plan without waiting for a
     * tap.
     */
    public final void setPlans(List<? extends OrderPlan> list, int selectedIndex, Context context) {
        this.plans = list;
        this.selectedIndex = selectedIndex;
        this.context = context;
        onItemSelected(selectedIndex);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also makes getSelectedPlan return null.
        return plans == null ? 0 : (plans != null ? plans.size() : 0);
    }
}
