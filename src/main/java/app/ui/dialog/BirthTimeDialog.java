/*
 * A picker dialog for a birth time that sits at the bottom of the screen. It has year, month, day
 * and hour wheels, which show either the solar or the lunar calendar. The year, month, day and
 * hour fields are the shared state. convertToSolar and convertToLunar read these fields in the
 * other calendar, convert them and rebuild all four wheels. The update methods rebuild only the
 * month or day wheel after a wheel changes. The wheel listeners write the chosen index back into
 * the fields. The complete button formats the fields and hands them to the OnCompleteListener.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrario.qiming.R;
import com.zenrario.qiming.common.view.CalendarView;

import app.util.CommonUtils;
import app.util.DateUtils;
import app.util.LunarUtils;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class BirthTimeDialog extends BaseDialog {
    /**
     * Receives the formatted text and the raw fields when the complete button is pressed; if it is
     * null, the dialog just closes.
     */
    public BirthTimeDialog.OnCompleteListener completeListener;
    /**
     * Log tag for the screen-width message and the before/after messages of each conversion.
     */
    public final String tag = "com.zenrario.qiming.BirthTimeSelect";
    /**
     * In lunar mode, month is 1..12 for a regular month and the regular month + 12 for a leap
     * month. Both conversions clamp year to 1901..2050, the range the year wheel covers.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Hour 0..23. Neither conversion touches it, so it carries over when the calendar is switched.
     */
    public int hour;
    /**
     * Labels behind the four wheels. Each rebuild clears and refills them before handing them to
     * the matching CalendarView.
     */
    public ArrayList<String> yearItems;
    public ArrayList<String> monthItems;
    public ArrayList<String>dayItems;
    public ArrayList<String>hourItems;
    /**
     * Filled in onCreate with the left box first and the right box second. It is treated as one
     * group, so only the clicked box stays checked.
     */
    public final List<CheckBox> calendarCheckBoxes;
    // 0 = solar calendar, 1 = lunar calendar
    public int calendarType;

    public BirthTimeDialog(Context context,OnCompleteListener completeListner){
        super(context);
        completeListener = completeListner;
        yearItems = new ArrayList();
        monthItems = new ArrayList();;
        dayItems = new ArrayList();
        hourItems = new ArrayList();
        calendarCheckBoxes = new ArrayList();
    }



    /**
     * Runs on each calendar checkbox click. The fields are converted only when the type flips
     * between 0 and 1, so tapping the box that is already checked leaves the wheels and fields
     * unchanged.
     */
    public final void selectCalendarType(CheckBox checkBox) {
        CommonUtils.uncheckAll(this.calendarCheckBoxes);
        checkBox.setChecked(true);
        String checkedText = CommonUtils.getCheckedText(this.calendarCheckBoxes);
        int previousType = this.calendarType;
        int newType;
        // Any other label gives -1, and from -1 no conversion runs in either direction.
        switch (checkedText) {
            case "公历":
                newType = 0;
                break;
            case "农历":
                newType = 1;
                break;
            default:
                newType = -1;
        }

        this.calendarType = newType;
        if (this.calendarType == 0 && previousType == 1) {
            this.convertToSolar();
        } else if (this.calendarType == 1 && previousType == 0) {
            this.convertToLunar();
        }
    }

    public final int getCalendarType() {
        return this.calendarType;
    }

    public final int getDay() {
        return this.day;
    }

    public final int getHour() {
        return this.hour;
    }

    public final int getMonth() {
        return this.month;
    }

    public final int getYear() {
        return this.year;
    }

    /**
     * Rebuilds the day wheel for the current lunar year and month, naming each day with
     * getLunarDayName. It runs after every lunar year or month change, so the day count follows
     * the month the wheel now holds.
     */
    public final void updateLunarDays() {
        this.dayItems.clear();
        // One past the month's day count, used as the exclusive loop bound.
        int dayLimit = LunarUtils.getLunarMonthDays(this.year, this.month) + 1;

        for(int dayNum = 1; dayNum < dayLimit; ++dayNum) {
            this.dayItems.add(LunarUtils.getLunarDayName(dayNum));
        }

        CalendarView dayView = findViewById(R.id.day);
        // After a move to a shorter month, the old selected index may be past the end. For
        // example, index 29 is out of range in a 29-day month. It is pulled back to the last day
        // before the new data is set, and the day follows it.
        if (dayView.getSelected() > this.dayItems.size() - 1) {
            dayView = findViewById(R.id.day);
            dayView.setSelected(this.dayItems.size() - 1);
        }
        this.day = Math.min(this.day, this.dayItems.size());

        ((CalendarView)findViewById(R.id.day)).setData(this.dayItems);
    }

    /**
     * Rebuilds the lunar month wheel for this.year and selects the entry that matches this.month
     * while adding items. Example with leap month 4: the order is 1, 2, 3, 4, leap 4, 5 … 12,
     * which is thirteen entries, and month 16 selects index 4.
     */
    public final void updateLunarMonths() {
        this.monthItems.clear();
        int leapMonth = LunarUtils.getLeapMonth(this.year);
        // Boundary between the two regular-month loops. When getLeapMonth gives 0 it is 1, so the
        // first loop adds nothing and the last loop adds all twelve months.
        int afterLeap = leapMonth + 1;
        // A leap month the new year lacks falls back to its regular month.
        if (this.month > 12 && this.month - 12 != leapMonth) {
            // For example, month 16 (leap 4) in a new year whose leap month is 6, or that has
            // none, becomes 4.
            this.month -= 12;
        }

        CalendarView monthView;
        for(int monthNum = 1; monthNum < afterLeap; ++monthNum) {
            this.monthItems.add(LunarUtils.getLunarMonthName(monthNum));
            if (monthNum == this.month) {
                monthView = findViewById(R.id.month);
                monthView.setSelected(this.monthItems.size() - 1);
            }
        }

        // the leap month follows its regular month and is stored as month + 12
        if (leapMonth > 0) {
            this.monthItems.add(LunarUtils.getLunarMonthName(leapMonth + 12));
            if (leapMonth == this.month - 12) {
                monthView = findViewById(R.id.month);
                monthView.setSelected(this.monthItems.size() - 1);
            }
        }

        for(int monthNum = afterLeap; monthNum < 13; ++monthNum) {
            this.monthItems.add(LunarUtils.getLunarMonthName(monthNum));
            if (monthNum == this.month) {
                monthView = findViewById(R.id.month);
                monthView.setSelected(this.monthItems.size() - 1);
            }
        }

        ((CalendarView)findViewById(R.id.month)).setData(this.monthItems);
    }

    /**
     * Solar counterpart of updateLunarDays. It rebuilds the labels 1日..N日, where N comes from
     * DateUtils.getMaxDay for the year and month, so a year change re-evaluates February's length.
     */
    public final void updateSolarDays() {
        this.dayItems.clear();
        int dayLimit = DateUtils.getMaxDay(this.year, this.month) + 1;

        for(int dayNum = 1; dayNum < dayLimit; ++dayNum) {
            this.dayItems.add(String.valueOf(dayNum) + "日");
        }

        CalendarView dayView = findViewById(R.id.day);
        // Same clamp as in updateLunarDays, so neither the selection nor the day points past the
        // last day.
        if (dayView.getSelected() > this.dayItems.size() - 1) {
            dayView = findViewById(R.id.day);
            dayView.setSelected(this.dayItems.size() - 1);
        }
        this.day = Math.min(this.day, this.dayItems.size());

        ((CalendarView)findViewById(R.id.day)).setData(this.dayItems);
    }

    public final void setDay(int day) {
        this.day = day;
    }

    public final void setHour(int hour) {
        this.hour = hour;
    }

    public final void setMonth(int month) {
        this.month = month;
    }

    /**
     * Sizes and places the window, wires the buttons and checkboxes, seeds the fields from the
     * current time and builds the solar wheels.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Stays null when the dialog has no window; the edits below and setAttributes are then
        // skipped.
        WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
        if (attributes != null) {
            // The full screen width, so the dialog spans the bottom edge.
            attributes.width = CommonUtils.getScreenWidth(this.getContext());
            Log.i(this.tag, "屏幕宽度" + attributes.width);
        }

        if (attributes != null) {
            // The dialog sits at the bottom of the screen.
            attributes.gravity = Gravity.BOTTOM;
        }

        Window currentWindow = this.getWindow();
        if (currentWindow != null) {
            currentWindow.setAttributes(attributes);
        }

        this.setContentView(com.seltevia.qimingjieming.R.layout.alert_birth_time_selector);
        // Touching outside closes the dialog without calling the listener, the same as the cancel
        // button.
        this.setCanceledOnTouchOutside(true);
        ((TextView)this.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BirthTimeDialog.this.dismiss();
            }
        });
        ((TextView)this.findViewById(R.id.complete_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Solar mode gives numeric text in the form year年month月day日hour时. Lunar mode uses
                // the getGanZhiYear name and the lunar month and day names, and getLunarMonthName
                // receives month + 12 for a leap month. The hour is numeric in both modes.
                String birthTime = BirthTimeDialog.this.getCalendarType() == 0 ? BirthTimeDialog.this.getYear() + "年" + BirthTimeDialog.this.getMonth() + "月" + BirthTimeDialog.this.getDay() + "日" + BirthTimeDialog.this.getHour() + "时" : LunarUtils.getGanZhiYear(BirthTimeDialog.this.getYear()) + LunarUtils.getLunarMonthName(BirthTimeDialog.this.getMonth()) + LunarUtils.getLunarDayName(BirthTimeDialog.this.getDay()) + BirthTimeDialog.this.getHour() + "时";
                OnCompleteListener listener = BirthTimeDialog.this.completeListener;
                if (listener != null) {
                    // The raw fields are passed in the current calendar's terms, so a lunar leap
                    // month arrives as month + 12.
                    listener.onComplete(birthTime ,BirthTimeDialog.this.getYear(), BirthTimeDialog.this.getMonth(), BirthTimeDialog.this.getDay(), BirthTimeDialog.this.getHour());
                }

                // Runs whether or not a listener is set.
                BirthTimeDialog.this.dismiss();
            }
        });
        // The order here is the order selectCalendarType sees when it unchecks and reads back the
        // group.
        List<CheckBox> checkBoxes = calendarCheckBoxes;
        CheckBox checkBox = findViewById(R.id.calendar_left);
        checkBoxes.add(checkBox);
        checkBox = findViewById(R.id.calendar_right);
        checkBoxes.add(checkBox);
        ((CheckBox)this.findViewById(R.id.calendar_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BirthTimeDialog dialog = BirthTimeDialog.this;
                CheckBox leftBox = dialog.findViewById(R.id.calendar_left);
                dialog.selectCalendarType(leftBox);
            }
        });
        ((CheckBox)this.findViewById(R.id.calendar_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BirthTimeDialog dialog = BirthTimeDialog.this;
                CheckBox rightBox = dialog.findViewById(R.id.calendar_right);
                dialog.selectCalendarType(rightBox);
            }
        });
        // The current time as four dash-separated numbers, read back by index: 0 is the year, 1
        // the month, 2 the day and 3 the hour.
        String currentDay = DateUtils.formatNow("yyyy-MM-dd-HH");
        year = Integer.parseInt((String) StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(0));
        month = Integer.parseInt((String) StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(1));
        day = Integer.parseInt((String) StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(2));
        hour = Integer.parseInt((String) StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(3));
        // The date is turned into lunar first because convertToSolar reads the fields as lunar.
        // Converting back yields the solar date and builds the solar wheels, which matches
        // calendarType's initial 0.
        int[] lunarDate = LunarUtils.solarToLunar(year, month, day);
        year = lunarDate[0];
        month = lunarDate[1];
        day = lunarDate[2];
        this.convertToSolar();
    }
    public final void setYear(int year) {
        this.year = year;
    }

    /**
     * Reads the fields as a solar date, converts them to lunar, and rebuilds all four wheels with
     * lunar labels and listeners. Only the year is clamped, so it always has an entry on the year
     * wheel.
     */
    public final void convertToLunar() {
        Log.i(this.tag, "before:" + this.year + ":" + this.month + ":" + this.day + ":" + this.hour);
        this.yearItems.clear();
        this.monthItems.clear();
        this.dayItems.clear();
        this.hourItems.clear();
        int[] lunarDate = LunarUtils.solarToLunar(this.year, this.month, this.day);
        this.year = Math.min(Math.max(lunarDate[0], 1901), 2050);
        this.month = lunarDate[1];
        this.day = lunarDate[2];
        Log.i(this.tag, "after:" + this.year + ":" + this.month + ":" + this.day + ":" + this.hour);
        CalendarView calendarView;
        int firstYear = 1901;
        int lastYear = 2050;
        int yearNum = firstYear;
        if (firstYear <= lastYear) {
            // Adds one label per year from 1901 to 2050 inclusive (150 entries), so a wheel index
            // equals year - 1901, as the year listener assumes.
            while (true) {
                this.yearItems.add(LunarUtils.getGanZhiYear(yearNum));
                if (yearNum == this.year) {
                    calendarView = findViewById(R.id.year);
                    calendarView.setSelected(this.yearItems.size() - 1);
                }

                if (yearNum == lastYear) {
                    break;
                }

                ++yearNum;
            }
        }

        ((CalendarView)findViewById(R.id.year)).setData(this.yearItems);
        ((CalendarView)findViewById(R.id.year)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.year)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                // The months are rebuilt before the days because the new year may have a different
                // leap month, or none, and the day count depends on the month that results.
                BirthTimeDialog.this.setYear(it + 1901);
                BirthTimeDialog.this.updateLunarMonths();
                BirthTimeDialog.this.updateLunarDays();
            }
        });
        this.updateLunarMonths();
        ((CalendarView)findViewById(R.id.month)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.month)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                // map the list position back to a month number, the leap month being month + 12
                int leap = LunarUtils.getLeapMonth(BirthTimeDialog.this.getYear());
                if (leap == 0) {
                    BirthTimeDialog.this.setMonth(it + 1);
                } else if (it < leap) {
                    BirthTimeDialog.this.setMonth(it + 1);
                } else if (it == LunarUtils.getLeapMonth(BirthTimeDialog.this.getYear())) {
                    BirthTimeDialog.this.setMonth(it + 12);
                } else {
                    BirthTimeDialog.this.setMonth(it);
                }

                // A new month can have a different length, so the day wheel is rebuilt and
                // clamped.
                BirthTimeDialog.this.updateLunarDays();
            }
        });
        this.updateLunarDays();
        ((CalendarView)findViewById(R.id.day)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.day)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                // Day labels start at 1, so index + 1 is the day number.
                BirthTimeDialog.this.setDay(it + 1);
            }
        });
        // The hour wheel lists 0..23, so its index equals the hour and this.hour selects its own
        // entry.
        int hourCount = 24;
        int hourNum = 0;
        if (hourCount > 0) {
            while (true) {
                this.hourItems.add(String.valueOf(hourNum) + "时");
                if (hourNum == this.hour) {
                    calendarView = findViewById(R.id.hour);
                    calendarView.setSelected(this.hourItems.size() - 1);
                }

                if (hourNum == hourCount - 1) {
                    break;
                }

                ++hourNum;
            }
        }

        ((CalendarView)findViewById(R.id.hour)).setData(this.hourItems);
        ((CalendarView)findViewById(R.id.hour)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.hour)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                BirthTimeDialog.this.setHour(it);
            }
        });
    }

    /**
     * Reads the fields as a lunar date, where a month above 12 is the leap version of month - 12.
     * It converts them to solar and rebuilds all four wheels with solar labels and listeners.
     * onCreate relies on this to show the first wheels.
     */
    public final void convertToSolar() {
        Log.i(this.tag, "before:" + this.year + ":" + this.month + ":" + this.day + ":" + this.hour);
        int[] solarDate;
        if (this.month > 12) {
            solarDate = LunarUtils.lunarToSolar(this.year, this.month - 12, this.day, true);
        } else {
            solarDate = LunarUtils.lunarToSolar(this.year, this.month, this.day, false);
        }

        // The same 1901..2050 clamp as in convertToLunar, so the year wheel always has a matching
        // entry.
        this.year = Math.min(Math.max(solarDate[0], 1901), 2050);
        this.month = solarDate[1];
        this.day = solarDate[2];
        Log.i(this.tag, "after:" + this.year + ":" + this.month + ":" + this.day + ":" + this.hour);
        this.yearItems.clear();
        this.monthItems.clear();
        this.dayItems.clear();
        this.hourItems.clear();
        CalendarView calendarView;
        int firstYear = 1901;
        int lastYear = 2050;
        int yearNum = firstYear;
        if (firstYear <= lastYear) {
            while (true) {
                this.yearItems.add(String.valueOf(yearNum) + "年");
                if (yearNum == this.year) {
                    calendarView = findViewById(R.id.year);
                    calendarView.setSelected(this.yearItems.size() - 1);
                }

                if (yearNum == lastYear) {
                    break;
                }

                ++yearNum;
            }
        }

        ((CalendarView)findViewById(R.id.year)).setData(this.yearItems);
        ((CalendarView)findViewById(R.id.year)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.year)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                BirthTimeDialog.this.setYear(it + 1901);
                // After a solar year change only the days need rebuilding; the twelve month labels
                // do not depend on the year.
                BirthTimeDialog.this.updateSolarDays();
            }
        });

        for(int monthNum = 1; monthNum < 13; ++monthNum) {
            this.monthItems.add(String.valueOf(monthNum) + "月");
            if (monthNum == this.month) {
                calendarView = findViewById(R.id.month);
                calendarView.setSelected(this.monthItems.size() - 1);
            }
        }

        ((CalendarView)findViewById(R.id.month)).setData(this.monthItems);
        ((CalendarView)findViewById(R.id.month)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.month)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                // Solar months map one to one: index 0 is month 1.
                BirthTimeDialog.this.setMonth(it + 1);
                BirthTimeDialog.this.updateSolarDays();
            }
        });
        // The first day list is built here rather than through updateSolarDays so that this.day
        // can be selected while the items are added.
        int dayLimit = DateUtils.getMaxDay(this.year, this.month) + 1;

        for(int dayNum = 1; dayNum < dayLimit; ++dayNum) {
            this.dayItems.add(String.valueOf(dayNum) + "日");
            if (dayNum == this.day) {
                calendarView = findViewById(R.id.day);
                calendarView.setSelected(this.dayItems.size() - 1);
            }
        }

        ((CalendarView)findViewById(R.id.day)).setData(this.dayItems);
        ((CalendarView)findViewById(R.id.day)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.day)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                BirthTimeDialog.this.setDay(it + 1);
            }
        });
        // The same 24-entry hour wheel as in the lunar build.
        int hourCount = 24;
        int hourNum = 0;
        if (hourCount > 0) {
            while (true) {
                this.hourItems.add(String.valueOf(hourNum) + "时");
                if (hourNum == this.hour) {
                    calendarView = findViewById(R.id.hour);
                    calendarView.setSelected(this.hourItems.size() - 1);
                }

                if (hourNum == hourCount - 1) {
                    break;
                }

                ++hourNum;
            }
        }

        ((CalendarView)findViewById(R.id.hour)).setData(this.hourItems);
        ((CalendarView)findViewById(R.id.hour)).setTextSize(CommonUtils.spToPx(this.getContext(), 15.0F));
        ((CalendarView)findViewById(R.id.hour)).setOnSelectListener(new CalendarView.OnSelectListener() {
            @Override
            public final void onSelect(int it) {
                BirthTimeDialog.this.setHour(it);
            }

        });
    }

    /**
     * Callback for the complete button. selectedTime is the formatted text, and the integers are
     * the raw fields in the calendar that was showing.
     */
    public interface OnCompleteListener {
        void onComplete(String selectedTime,int year, int month, int day, int hour);
    }
}
