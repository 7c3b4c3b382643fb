/*
 * Collects the details for a naming order in a full-width dialog: surname text, single or double
 * given name, gender and birth time. It then hands them to ResolveNameActivity as an OrderDetail.
 * onCreate sizes the window and inflates the layout, then setupViews reads the initial field text,
 * wires every listener and seeds the numeric birth parts from the current time. Check-box clicks
 * update nameNumType and gender, a text watcher keeps nameInput current, and the birth-time picker
 * rewrites birthTime and the four numeric parts. The submit button first requires a logged-in
 * session, then rejects any unset or empty field before starting the activity.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.ResolveNameActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.OrderDetail;

import app.session.AppState;
import app.util.BirthTimeConverter;
import app.util.CommonUtils;
import app.util.DateUtils;
import app.util.ToastUtils;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入订单信息的对话框，用来获取姓名等有关信息
 */
public final class GiveNameOrderDialog extends BaseDialog {
    /**
     * Mirrors the name field's text and is kept current by the watcher in setupViews; an empty
     * string blocks submit.
     */
    public String nameInput;
    /**
     * Display text written by the birth-time picker; it is passed to the converter together with
     * the four numeric parts below, and an empty value blocks submit.
     */
    public String birthTime;
    /**
     * Numeric birth parts, seeded from the current time in setupViews and replaced by the picker's
     * onComplete values.
     */
    public int birthYear, birthMonth, birthDay, birthHour;
    public String logTag = "com.zenrario.qiming.OrderInput";
    /**
     * 记录名字数量，0为双名，1为单名，-1为未输入
     */
    public Integer nameNumType = 0;
    /**
     * 记录性别，1为男，2为女，-1为未输入
     */
    public Integer gender = 1;

    /**
     * These lists act as radio groups: the select methods uncheck every box in a list before
     * checking the clicked one, so at most one box per list stays checked.
     */
    public final List<CheckBox> nameNumRadios = new ArrayList<>();
    public final List<CheckBox> genderRadios = new ArrayList<>();

    /**
     * Chooses the dialog title in setupViews and is copied into OrderDetail.type on submit.
     */
    public CommodityType commodityType;

    public GiveNameOrderDialog(CommodityType type, Context context) {
        super(context);
        commodityType = type;
    }

    /**
     * The state comes from the checked box's label text, not from which box was clicked, so the
     * labels in the layout must match the case strings exactly.
     */
    public final void selectNameNum(CheckBox checkBox) {
        //处理姓名单双名选择
        CommonUtils.uncheckAll(nameNumRadios);
        checkBox.setChecked(true);
        String typeStr = CommonUtils.getCheckedText(nameNumRadios);
        // For example, if the checked label is 单名, nameNumType becomes 1; any label other than 双名
        // or 单名 gives -1, which the submit check rejects.
        switch (typeStr) {
            case "双名":
                nameNumType = 0;
                break;
            case "单名":
                nameNumType = 1;
                break;
            default:
                nameNumType = -1;
        }
    }

    /**
     * 选择男女性
     *
     * @param checkBox 被触发的radiobutton
     */
    public final void selectGender(CheckBox checkBox) {
        //处理性别选择
        CommonUtils.uncheckAll(genderRadios);
        checkBox.setChecked(true);
        String typeStr = CommonUtils.getCheckedText(genderRadios);
        // This uses the same label matching as selectNameNum: 男 gives 1, 女 gives 2, and anything
        // else gives -1, which blocks submit.
        switch (typeStr) {
            case "男":
                gender = 1;
                break;
            case "女":
                gender = 2;
                break;
            default:
                gender = -1;
        }
    }

    /**
     * 点击到对话框外面，关闭键盘
     *
     * @param ev dispatch event
     * @return result
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on press-down, so a drag that starts inside the focused field keeps
        // the keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (CommonUtils.isTouchOutside(v, ev)) {
                if (v != null) {
                    v.clearFocus();
                }
                CommonUtils.hideKeyboard(getContext(), v.getWindowToken());
            }
        }
        // The event is always forwarded, so touches outside the field still reach their views
        // after the keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * This must run after setContentView, because every findViewById here needs the inflated
     * layout.
     */
    public final void setupViews() {
        // The current text is captured once here, so a field left unedited still has its value
        // checked on submit.
        nameInput = ((EditText) findViewById(R.id.name_input_text)).getText().toString();
        birthTime = ((EditText) findViewById(R.id.birth_time_input_text)).getText().toString();
        // Only the three listed commodity types get a title; any other type gets an empty title.
        switch (commodityType) {
            case POETRY_GIVE_NAME:
                ((TextView) findViewById(R.id.title_textview)).setText("获取诗词好名");
                break;
            case UNLOCK_GOOD_NAME:
            case UNLOCK_HIGH_SCORE_NAME:
                ((TextView) findViewById(R.id.title_textview)).setText("获取高分吉名");
                break;
            default:
                ((TextView) findViewById(R.id.title_textview)).setText("");
                break;
        }
        ((ImageView) findViewById(R.id.close_btn)).setOnClickListener((v) -> dismiss());
        // Both check boxes go into the list before listeners fire, so uncheckAll in selectNameNum
        // covers the pair.
        nameNumRadios.add(findViewById(R.id.single_name_num));
        nameNumRadios.add(findViewById(R.id.double_name_num));
        //设置单双名点击事件监听
        ((CheckBox) findViewById(R.id.single_name_num))
                .setOnClickListener((v) -> selectNameNum(findViewById(R.id.single_name_num)));
        ((CheckBox) findViewById(R.id.double_name_num))
                .setOnClickListener((v) -> selectNameNum(findViewById(R.id.double_name_num)));

        //name输入监听
        ((EditText) findViewById(R.id.name_input_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No trimming is done, so a name made only of spaces counts as filled in.
                nameInput = ((EditText) findViewById(R.id.name_input_text)).getText().toString();
            }
        });
        //姓名编辑框点击或离开，边框颜色变化事件
        ((EditText) findViewById(R.id.name_input_text)).setOnFocusChangeListener((view, hasFocus) -> {
            // Focus swaps the tip colour and the border drawable between highlighted and plain.
            if (hasFocus) {
                ((TextView) findViewById(R.id.name_input_tip))
                        .setTextColor(Color.parseColor("#ff7a9cf6"));
                LinearLayout layout = findViewById(R.id.name_input_layout);
                layout.setBackground(getContext().getDrawable(R.drawable.bg_give_name_num_selected));
            } else {
                ((LinearLayout) findViewById(R.id.name_input_layout)).setFocusableInTouchMode(true);
                ((TextView) findViewById(R.id.name_input_tip))
                        .setTextColor(Color.parseColor("#ffcccccc"));
                ((LinearLayout) findViewById(R.id.name_input_layout))
                        .setBackground(getContext().getDrawable(R.drawable.bg_input_info_unselect));
            }
        });

        //默认生日为当前时间
        String currentDay = DateUtils.formatNow("yyyy-MM-dd-HH");
        // The pattern yields four dash-separated numbers, read as year, month, day and hour by
        // index 0 to 3; for example, a last part of 09 parses to hour 9.
        birthYear = Integer.parseInt(StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(0));
        birthMonth = Integer.parseInt(StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(1));
        birthDay = Integer.parseInt(StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(2));
        birthHour = Integer.parseInt(StringsKt.split(currentDay, new String[]{"-"}, false, 0).get(3));
        ((RelativeLayout) findViewById(R.id.birth_time_input_layout)).setOnClickListener((v) -> showBirthTimePicker());
        ((EditText) findViewById(R.id.birth_time_input_text)).setOnClickListener((v) -> showBirthTimePicker());

        //性别单选设置监听
        genderRadios.add(findViewById(R.id.male_check));
        genderRadios.add(findViewById(R.id.female_check));
        ((CheckBox) findViewById(R.id.male_check))
                .setOnClickListener((v) -> selectGender(findViewById(R.id.male_check)));
        ((CheckBox) findViewById(R.id.female_check))
                .setOnClickListener((v) -> selectGender(findViewById(R.id.female_check)));

        ((TextView) findViewById(R.id.give_name_btn)).setOnClickListener((v) -> {
            // A session is required first; without one, the login dialog is shown and validation
            // is skipped.
            if (!AppState.isLoggedIn()) {
                //未登录，请先登录
                Activity ownerActivity = getOwnerActivity();
                if (ownerActivity == null) {
                    // The login dialog is built on the owner activity, so a click with no owner
                    // activity set throws here.
                    throw new NullPointerException();
                }
                WechatLoginDialog dialog = new WechatLoginDialog(ownerActivity);
                dialog.show();
                return;
            }
            // -1 marks an unset check-box group. The text fields must be non-empty; because of the
            // defaults, a user who never touches the check boxes still passes with a double name
            // and male.
            if (nameNumType == -1 || "".equals(nameInput) || gender == -1 || birthTime.equals("")) {
                ToastUtils.showToast("请输入完整信息");
            } else {
                OrderDetail orderDetail = new OrderDetail();
                orderDetail.isSingle = nameNumType;
                orderDetail.firstName = nameInput;
                // Both the display text and the numeric parts go to the converter, and its result
                // is stored as a string.
                orderDetail.birthday = String.valueOf(BirthTimeConverter.INSTANCE.convertToSolar(birthTime, birthYear,
                        birthMonth, birthDay, birthHour));
                orderDetail.sex = gender;
                orderDetail.type = commodityType;
                Context context = getContext();
                Intent intent = new Intent(context, ResolveNameActivity.class);
                intent.putExtra("dataType", 3);
                intent.putExtra("orderDetail", orderDetail);
                // This flag lets the start succeed even when the dialog's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                // The dialog closes only after the activity start is issued; failed validation
                // leaves it open for correction.
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The dialog gets the full screen width and height, centred, before the content is set.
        WindowManager.LayoutParams layoutParams = window != null ? window.getAttributes() : null;
        if (layoutParams != null) {
            layoutParams.width = CommonUtils.getScreenWidth(getContext());
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
        }
        if (window != null) {
            // Clearing these flags lets the EditTexts take focus and bring up the soft keyboard
            // inside the dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (window != null) {
            window.setAttributes(layoutParams);
        }
        // The content view must be set before setupViews, whose lookups depend on it.
        setContentView(R.layout.alert_input_give_name_order);
        setupViews();
    }

    public final Integer getNameNumType() {
        return nameNumType;
    }

    public final String getNameInput() {
        return nameInput;
    }

    public final void setNameInput(String nameInput) {
        this.nameInput = nameInput;
    }

    public final String getBirthTime() {
        return birthTime;
    }

    public final void setBirthTime(String birthTime) {
        this.birthTime = birthTime;
    }

    /**
     * 显示出生年月日的输入框
     */
    public final void showBirthTimePicker() {
        Log.i(logTag, "屏幕宽度" + CommonUtils.getScreenWidth(getContext()));
        ((EditText) findViewById(R.id.name_input_text)).clearFocus();
        ((TextView) findViewById(R.id.birth_time_input_tip))
                .setTextColor(Color.parseColor("#ff7a9cf6"));
        // The birth field is highlighted while the picker is open; the dismiss listener below
        // restores the plain style.
        RelativeLayout birthTimeLayout = findViewById(R.id.birth_time_input_layout);
        birthTimeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_give_name_num_selected));
        String beforeValue = birthYear + "年" + birthMonth + "月" + birthDay + "日" + birthHour + "时";
        // The picker reports the formatted text and the numeric parts. The text is shown in the
        // field and read back into birthTime, and the parts replace the seeded year, month, day
        // and hour.
        Dialog dialog = new BirthTimeDialog(getContext(), new BirthTimeDialog.OnCompleteListener() {
            @Override
            public void onComplete(String result, int year, int month, int day, int hour) {
                Log.i(logTag, "完成输入" + result);
                ((EditText) findViewById(R.id.birth_time_input_text)).setText(result);
                setBirthTime(((EditText) findViewById(R.id.birth_time_input_text)).getText().toString());
                setBirthYear(year);
                setBirthMonth(month);
                setBirthDay(day);
                setBirthHour(hour);
            }
        });
        dialog.show();
        // The listener is attached after show() but still fires when the picker is later
        // dismissed, whether or not a value was completed.
        dialog.setOnDismissListener(dialogInterface -> {
            ((TextView) findViewById(R.id.birth_time_input_tip))
                    .setTextColor(Color.parseColor("#ffcccccc"));
            RelativeLayout layout = findViewById(R.id.birth_time_input_layout);
            layout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_input_info_unselect));
        });
    }

    public final int getBirthYear() {
        return birthYear;
    }

    public final void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public final int getBirthMonth() {
        return birthMonth;
    }

    public final void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public final int getBirthDay() {
        return birthDay;
    }

    public final void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public final int getBirthHour() {
        return birthHour;
    }

    public final void setBirthHour(int birthHour) {
        this.birthHour = birthHour;
    }

    public final String getLogTag() {
        return logTag;
    }

    public final CommodityType getCommodityType() {
        return commodityType;
    }

    public final Integer getGender() {
        return gender;
    }
}
