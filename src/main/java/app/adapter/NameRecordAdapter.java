/*
 * Shows a list of saved naming records and lets the user reopen one. setRecords stores the list
 * and the context, then redraws. onBindViewHolder turns each record into a name label, a
 * date-and-hour label and a type label, and wires the type label and the arrow to one of two paths
 * chosen by the record's type. Type 0 goes through startGiveName to launchGiveName, and type 1
 * goes through startResolveName to launchResolveName. Each path builds a request object from the
 * record and starts TransitionActivity with it, using the context stored by setRecords.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.TransitionActivity;
import com.zenrario.qiming.beans.GiveNameRequest;
import com.zenrario.qiming.beans.NameRecordHistory;
import com.zenrario.qiming.beans.ResolveNameRequest;

import java.util.List;

import kotlin.text.StringsKt;

public final class NameRecordAdapter extends RecyclerView.Adapter<NameRecordAdapter.NameRecordViewHolder> {
    /**
     * Set only through setRecords; while it is null the list shows no rows, because getItemCount
     * returns 0.
     */
    public List<? extends NameRecordHistory> records;
    /**
     * Used to start TransitionActivity from the click handlers; when it is null, the launch
     * methods skip startActivity.
     */
    public Context context;

    /**
     * Holds the five views of one row layout, looked up once when the row is created so binding
     * doesn't search the view tree again.
     */
    public final class NameRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView birthdayText;
        public ImageView arrowImage;
        public TextView typeText;
        public View bottomLine;

        public final View getBottomLine() {
            return bottomLine;
        }

        public final ImageView getArrowImage() {
            return arrowImage;
        }

        public final TextView getTypeText() {
            return typeText;
        }

        public final TextView getNameText() {
            return nameText;
        }

        public final TextView getBirthdayText() {
            return birthdayText;
        }

        public NameRecordViewHolder(View itemView) {
            super(itemView);

            View view = itemView.findViewById(R.id.name_textview);
            this.nameText = (TextView) view;
            view = itemView.findViewById(R.id.birthday_textview);
            this.birthdayText = (TextView) view;
            view = itemView.findViewById(R.id.right_arrow);
            this.arrowImage = (ImageView) view;
            view = itemView.findViewById(R.id.type_textview);
            this.typeText = (TextView) view;
            view = itemView.findViewById(R.id.bottom_line);
            this.bottomLine = view;
        }
    }

    /**
     * Copies the record's fields into a fresh naming request and asks for result page 1; note that
     * the record's firstName goes into the request's lastName.
     */
    public final void startGiveName(NameRecordHistory nameRecordHistory) {
        GiveNameRequest request = new GiveNameRequest();
        request.isSingle = nameRecordHistory.isSingle;
        request.lastName = nameRecordHistory.firstName;
        request.time = nameRecordHistory.time;
        request.gender = nameRecordHistory.sex;
        request.page = 1;
        launchGiveName(request);
    }

    /**
     * Like startGiveName but keeps both name parts: firstName goes into the request's lastName,
     * secondName goes into its firstName, and isNameParse is set to 1.
     */
    public final void startResolveName(NameRecordHistory nameRecordHistory) {
        ResolveNameRequest request = new ResolveNameRequest();
        request.isSingle = nameRecordHistory.isSingle;
        request.lastName = nameRecordHistory.firstName;
        request.firstName = nameRecordHistory.secondName;
        request.time = nameRecordHistory.time;
        request.gender = nameRecordHistory.sex;
        request.isNameParse = 1;
        launchResolveName(request);
    }

    /**
     * The request travels as the "sourceData" extra, and "dataType" 0 marks the naming kind, where
     * launchResolveName uses 1. FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is
     * not an Activity.
     */
    public final void launchGiveName(GiveNameRequest giveNameRequest) {
        Intent intent = new Intent(this.context, TransitionActivity.class);
        intent.putExtra("sourceData", giveNameRequest);
        intent.putExtra("dataType", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (this.context != null) {
            this.context.startActivity(intent);
        }
    }

    /**
     * Differs from launchGiveName only in the request type and in dataType being 1.
     */
    public final void launchResolveName(ResolveNameRequest resolveNameRequest) {
        Intent intent = new Intent(this.context, TransitionActivity.class);
        intent.putExtra("sourceData", resolveNameRequest);
        intent.putExtra("dataType", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (this.context != null) {
            this.context.startActivity(intent);
        }
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(NameRecordViewHolder holder, int i) {
        // Records are read by adapter position, so the list must not change size without
        // setRecords or another notify call.
        final NameRecordHistory history = this.records.get(i);
        String nameString;
        // The type decides the label format and which launch path the clicks take; any type other
        // than 0 or 1 sets none of the three texts or listeners, so a recycled row keeps what it
        // last showed.
        switch (history.type) {
            case 0:

                // For firstName "X", sex 1 and isSingle 0 this builds "X-男(双名)"; any sex other
                // than 1 shows "女", and any isSingle other than 0 shows "(单名)".
                nameString = history.firstName + "-";
                nameString += history.sex == 1 ? "男" : "女";
                nameString = history.isSingle == 0 ? nameString + "(双名)" : nameString + "(单名)";
                holder.getNameText().setText(nameString);
                // A null or empty time clears the label, because the recycled row may still hold
                // an earlier record's text.
                if (history.time != null && !history.time.equals("")) {
                    // Date part of the time, followed by its hour
                    String timeString = history.time;
                    // For a time of the form "<date> 08:30", the first space-separated token is
                    // the date, and the hour "08" is the second token up to its first colon, so
                    // the label reads "<date>", two tabs, then "08时".
                    timeString = StringsKt.split(timeString, new String[]{" "}, false, 0).get(0);
                    timeString = timeString + "\t\t" + StringsKt.split(StringsKt.split(history.time, new String[]{" "}, false, 0).get(1)
                            , new String[]{":"}, false, 0).get(0) + "时";
                    holder.getBirthdayText().setText(timeString);
                } else {
                    holder.getBirthdayText().setText("");
                }
                holder.getTypeText().setText("起名");
                // The type label and the arrow open the same record, so either can be tapped;
                // history is final, so each listener keeps its own row's record.
                holder.getTypeText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        startGiveName(history);
                    }
                });
                holder.getArrowImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        startGiveName(history);
                    }
                });
                break;
            // Same layout as type 0 but with secondName added, e.g. "X-Y-男(单名)" when isSingle is
            // 1; clicks go to startResolveName.
            case 1:

                nameString = history.firstName + "-";
                nameString += history.secondName + "-";
                nameString = history.sex == 1 ? nameString + "男" : nameString + "女";
                nameString = history.isSingle == 0 ? nameString + "(双名)" : nameString + "(单名)";
                holder.getNameText().setText(nameString);
                if (history.time != null && !history.time.equals("")) {
                    // Date part of the time, followed by its hour
                    String timeString = history.time;
                    timeString = StringsKt.split(timeString, new String[]{" "}, false, 0).get(0);
                    timeString = timeString + "\t\t" + StringsKt.split(StringsKt.split(history.time, new String[]{" "}, false, 0).get(1), new String[]{":"}, false, 0).get(0) + "时";
                    holder.getBirthdayText().setText(timeString);
                } else {
                    holder.getBirthdayText().setText("");
                }
                holder.getTypeText().setText("解名");
                holder.getTypeText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        startResolveName(history);
                    }
                });
                holder.getArrowImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        startResolveName(history);
                    }
                });
        }

        // Hides the divider under the last row only; the other rows are made visible explicitly,
        // because a recycled holder may have been the last row before.
        if (i == this.records.size() - 1) {
            holder.getBottomLine().setVisibility(View.GONE);
        } else {
            holder.getBottomLine().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public NameRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name_record_list, parent, false);
        return new NameRecordViewHolder(view);
    }

    /**
     * Replaces the list and the context together and redraws every row; the launches rely on the
     * context stored here.
     */
    public final void setRecords(List<? extends NameRecordHistory> list, Context context) {
        this.records = list;
        this.context = context;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.records == null ? 0 : this.records.size();
    }
}
