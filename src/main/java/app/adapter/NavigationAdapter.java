/*
 * Draws a row of tab titles of equal width and tracks which one is selected. setTitles supplies
 * the titles, the starting selection and the text size. onCreateViewHolder divides the parent's
 * measured width by the item count into itemWidth, which onBindViewHolder applies to each tab. A
 * tap stores the new index, redraws every tab so only one appears selected, and then reports the
 * index to the subclass through onItemSelected.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;

import java.util.List;

public abstract class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> {
    public List<String> titles;
    /**
     * Index of the highlighted tab, changed by setTitles and by taps.
     */
    public int selectedIndex;
    /**
     * Passed to TextView.setTextSize(float), so it is read in scaled pixels.
     */
    public float textSize;
    /**
     * Shared width of every tab; for example, a 1080 px parent with 4 titles gives 270 px. It is
     * recomputed each time a holder is created.
     */
    public int itemWidth;

    public final class NavigationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View lineView;
        public LinearLayout clickRegion;

        public final LinearLayout getClickRegion() {
            return clickRegion;
        }

        public final View getLineView() {
            return lineView;
        }

        public final TextView getTitleText() {
            return titleText;
        }

        public NavigationViewHolder(View itemView) {
            super(itemView);

            View view = itemView.findViewById(R.id.title);
            this.titleText = (TextView) view;
            view = itemView.findViewById(R.id.line);
            this.lineView = view;
            view = itemView.findViewById(R.id.click_region);
            this.clickRegion = (LinearLayout) view;
        }
    }

    /**
     * Called after a tap, once selectedIndex is already updated and a redraw has been requested.
     */
    public abstract void onItemSelected(int selectedIndex);

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(NavigationViewHolder holder, final int position) {
        String text = this.titles.get(position);
        int width = this.itemWidth;
        // The width comes from itemWidth and the height matches the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.getClickRegion().setLayoutParams(params);
        holder.getTitleText().setText(text);
        holder.getTitleText().setTextSize(this.textSize);
        // The selected tab gets white text, the selected background and a visible underline. The
        // others get #F04141 text and an INVISIBLE line, which keeps its space so the layout
        // doesn't shift.
        if (this.selectedIndex == position) {
            holder.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
            holder.getTitleText().setBackgroundResource(R.drawable.bg_title_list_selected);
            holder.getLineView().setVisibility(View.VISIBLE);
        } else {
            holder.getTitleText().setTextColor(Color.parseColor("#F04141"));
            holder.getTitleText().setBackgroundResource(R.drawable.bg_title_list_unselect);
            holder.getLineView().setVisibility(View.INVISIBLE);
        }

        holder.getClickRegion().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // position is the captured bind position; notifyDataSetChanged rebinds all tabs,
                // so the old highlight is cleared before the subclass hears of the change.
                NavigationAdapter.this.selectedIndex = position;
                notifyDataSetChanged();
                onItemSelected(NavigationAdapter.this.selectedIndex);
            }
        });
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation, parent, false);
        this.itemWidth = parent.getMeasuredWidth() / this.getItemCount();
        return new NavigationViewHolder(view);
    }

    /**
     * Replaces titles, selection and text size together, then redraws all tabs.
     */
    public final void setTitles(List<String> list, int selectedIndex, float textSize, Context context) {
        this.titles = list;
        this.selectedIndex = selectedIndex;
        this.textSize = textSize;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.titles == null ? 0 : (this.titles != null ? this.titles.size() : 0);
    }
}
