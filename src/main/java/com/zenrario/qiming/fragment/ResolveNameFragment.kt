/*
 * Collects a surname, given name, birth time and gender for name analysis, and keeps them both in
 * public fields and in local storage, so the form reappears filled in on the next visit.
 * onViewCreated runs setupViews, which restores the stored request into the views, reads the views
 * back into the fields and then attaches listeners. Each text watcher, the birth-time dialog
 * callback and each gender click updates its field and calls saveState, which writes a
 * ResolveNameRequest under "resolve_name_info", the same key restoreSavedInfo reads. The submit
 * button needs a login and complete input; it then converts the birth time to a solar string and
 * starts TransitionActivity.
 */
package com.zenrario.qiming.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.seltevia.qimingjieming.R
import com.zenrario.qiming.activity.TransitionActivity
import com.zenrario.qiming.beans.ResolveNameRequest

import app.storage.LocalStore

import app.session.AppState
import app.ui.dialog.BirthTimeDialog
import app.ui.dialog.WechatLoginDialog
import app.util.CommonUtils
import app.util.DateUtils
import app.util.LunarUtils
import app.util.PulseAnimator
import app.util.ToastUtils

import java.text.SimpleDateFormat
import java.util.ArrayList

class ResolveNameFragment : Fragment() {
    private var rootView: View? = null

    /**
     * The name and time-text fields are null until setupViews reads the views, and an empty string
     * after that when the input is blank.
     */
    var lastName: String? = null
    var firstName: String? = null
    var birthTime: String? = null
    /**
     * The date parts of the birth time; for a lunar entry a month above 12 marks a leap month,
     * which toSolarTime turns back into month minus 12.
     */
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    /**
     * 1 for the "男" box, 2 for the "女" box, -1 when onGenderChecked finds neither text; only this
     * class can set it.
     */
    var gender = 1
        private set
    val logTag = "com.zenrario.qiming.ResolveNameFrag"

    /**
     * Holds the two gender boxes so CommonUtils can uncheck them together and find the checked
     * one.
     */
    private val genderRadios: MutableList<CheckBox> = ArrayList()


    /**
     * GONE, unlike INVISIBLE, also frees the image's layout space; requireView throws if the view
     * is not created yet.
     */
    fun setBottomDataVisible(visible: Boolean) {
        if (visible) {
            requireView().findViewById<ImageView>(R.id.idBottomData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.idBottomData).visibility = View.GONE
        }
    }

    /**
     * Clearing focus from both name fields fires their focus listeners, which reset their
     * highlight, so only the birth-time block looks selected while the dialog is open.
     */
    fun showBirthTimePicker() {
        Log.i(logTag, "屏幕宽度" + CommonUtils.getScreenWidth(context))
        requireView().findViewById<EditText>(R.id.first_name_input_text).clearFocus()
        requireView().findViewById<EditText>(R.id.last_name_input_text).clearFocus()
        requireView().findViewById<TextView>(R.id.birth_time_input_tip)
            .setTextColor(Color.parseColor("#ff7a9cf6"))
        requireView().findViewById<RelativeLayout>(R.id.birth_time_input_layout).background =
            resources.getDrawable(R.drawable.bg_give_name_num_selected)
        val dialog = BirthTimeDialog(
            activity as Context
        ) { info, year, month, day, hour ->
            Log.i(logTag, "完成输入$info")
            requireView().findViewById<EditText>(R.id.birth_time_input_text)
                .setText(info)

            // The field is read back from the EditText, so birthTime always matches the text
            // shown.
            birthTime = requireView().findViewById<EditText>(R.id.birth_time_input_text).text.toString()

            this@ResolveNameFragment.year = year
            this@ResolveNameFragment.month = month
            this@ResolveNameFragment.day = day
            this@ResolveNameFragment.hour = hour

            // Saving here stores the new text and numbers together, which keeps the stored
            // timeArray in step with the stored time text.
            saveState()
        }
        dialog.setOwnerActivity(requireActivity())
        dialog.show()
        // The dismiss listener resets the birth-time block's highlight however the dialog closes,
        // whether it is confirmed or cancelled.
        dialog.setOnDismissListener {
            requireView().findViewById<TextView>(R.id.birth_time_input_tip)
                .setTextColor(Color.parseColor("#ffcccccc"))
            requireView().findViewById<RelativeLayout>(R.id.birth_time_input_layout).background =
                resources.getDrawable(R.drawable.bg_input_info_unselect)
        }

    }

    /**
     * Acts as a radio group: it unchecks every box, checks the clicked one and derives gender from
     * the checked box's text, then saves.
     */
    fun onGenderChecked(checkBox: CheckBox) {
        CommonUtils.uncheckAll(genderRadios)
        checkBox.isChecked=true
        // 如果是男
        gender = when (CommonUtils.getCheckedText(genderRadios)) {
            "男" -> {
                1
            }
            "女" -> {
                2
            }
            else -> {
                -1
            }
        }
        saveState()
    }

    /**
     * dataType 1 goes with the request to TransitionActivity; the new-task flag lets the start
     * work even from a non-activity context.
     */
    fun startTransitionActivity(resolveNameRequest: ResolveNameRequest) {
        val intent = Intent(context, TransitionActivity::class.java)
        intent.putExtra("sourceData", resolveNameRequest)
        intent.putExtra("dataType", 1)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(logTag, "创建解名界面")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_resolve_name, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        // Restoring runs before any watcher is added, so the setText calls in restoreSavedInfo do
        // not trigger saveState, and the fields below pick up the restored text.
        restoreSavedInfo()
        lastName = requireView().findViewById<EditText>(R.id.last_name_input_text).text.toString()
        firstName =
            requireView().findViewById<EditText>(R.id.first_name_input_text).text.toString()
        birthTime =
            requireView().findViewById<EditText>(R.id.birth_time_input_text).text.toString()
        // 姓
        requireView().findViewById<EditText>(R.id.last_name_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Every edit, one character at a time, rewrites the whole stored request through
                // saveState.
                override fun afterTextChanged(s: Editable?) {
                    lastName =
                        requireView().findViewById<EditText>(R.id.last_name_input_text).text.toString()
                    saveState()
                }
            })
        // With focus the block gets the selected colour and background; on losing it the block
        // turns unselected and the layout is made focusable in touch mode.
        requireView().findViewById<EditText>(R.id.last_name_input_text)
            .setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {

                    requireView().findViewById<TextView>(R.id.last_name_input_tip)
                        .setTextColor(Color.parseColor("#ff7a9cf6"))
                    requireView().findViewById<LinearLayout>(R.id.last_name_input_layout).background =
                        resources.getDrawable(R.drawable.bg_give_name_num_selected)
                } else {

                    requireView().findViewById<LinearLayout>(R.id.last_name_input_layout).isFocusableInTouchMode =
                        true
                    requireView().findViewById<TextView>(R.id.last_name_input_tip)
                        .setTextColor(Color.parseColor("#ffcccccc"))
                    requireView().findViewById<LinearLayout>(R.id.last_name_input_layout).background =
                        resources.getDrawable(R.drawable.bg_input_info_unselect)
                }
            }

        // 名
        requireView().findViewById<EditText>(R.id.first_name_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    firstName =
                        requireView().findViewById<EditText>(R.id.first_name_input_text).text.toString()
                    saveState()
                }
            })
        requireView().findViewById<EditText>(R.id.first_name_input_text)
            .setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {

                    requireView().findViewById<TextView>(R.id.first_name_input_tip)
                        .setTextColor(Color.parseColor("#ff7a9cf6"))
                    requireView().findViewById<LinearLayout>(R.id.first_name_input_layout).background =
                        resources.getDrawable(R.drawable.bg_give_name_num_selected)
                } else {

                    requireView().findViewById<LinearLayout>(R.id.first_name_input_layout).isFocusableInTouchMode =
                        true
                    requireView().findViewById<TextView>(R.id.first_name_input_tip)
                        .setTextColor(Color.parseColor("#ffcccccc"))
                    requireView().findViewById<LinearLayout>(R.id.first_name_input_layout).background =
                        resources.getDrawable(R.drawable.bg_input_info_unselect)
                }
            }

        // 时间
        if (birthTime.equals("")) {
            // With no stored time, the numbers start from now: the formatted string splits on "-"
            // into year, month, day and hour, in that order.
            val format = "yyyy-MM-dd-HH"
            val dStr = DateUtils.formatNow(format)
            year = dStr.split("-")[0].toInt()
            month = dStr.split("-")[1].toInt()
            day = dStr.split("-")[2].toInt()
            hour = dStr.split("-")[3].toInt()
        }
        // Both the surrounding layout and the text itself open the picker, so a tap anywhere on
        // the block works.
        requireView().findViewById<RelativeLayout>(R.id.birth_time_input_layout)
            .setOnClickListener {
                showBirthTimePicker()
            }
        requireView().findViewById<EditText>(R.id.birth_time_input_text).setOnClickListener {
            showBirthTimePicker()
        }


        // 性别
        // A new view replaces the boxes of the old one.
        genderRadios.clear()
        // A new view brings new CheckBox objects, so the list is refilled on each setup, male
        // first and female second.
        genderRadios.add(requireView().findViewById(R.id.male_check))
        genderRadios.add(requireView().findViewById(R.id.female_check))

        requireView().findViewById<CheckBox>(R.id.male_check).setOnClickListener {
            onGenderChecked(requireView().findViewById(R.id.male_check))
        }
        requireView().findViewById<CheckBox>(R.id.female_check).setOnClickListener {
            onGenderChecked(requireView().findViewById(R.id.female_check))
        }

        // Only starts the button's pulse animation; the click handler follows.
        PulseAnimator.startPulse(requireView().findViewById(R.id.give_name_btn))
        requireView().findViewById<TextView>(R.id.give_name_btn).setOnClickListener {

            // A user who is not logged in only gets the login dialog and no request is built; the
            // next check rejects an empty name or time and a gender of -1.
            if (!AppState.accessor.isLoggedIn()) {
                WechatLoginDialog(requireActivity()).show()
            } else {
                // 数据检测
                if (lastName == "" || firstName == "" || gender == -1 || birthTime == "") {
                    ToastUtils.showToast("请输入完整信息")
                } else {
                    val request = ResolveNameRequest()
                    // A two-character given name maps to 0 and any other length is sent as is, so
                    // one character gives 1 and three give 3.
                    request.isSingle = firstName!!.length.let { if (it == 2) 0 else it.toInt() }
                    request.lastName = lastName
                    request.firstName = firstName
                    // The display text only picks the calendar; the date itself comes from the
                    // stored numbers.
                    request.time = toSolarTime(birthTime!!, year, month, day, hour)
                    request.gender = gender
                    request.isNameParse = 1
                    startTransitionActivity(request)
                }
            }
        }
    }

    /**
     * An empty default from LocalStore means nothing is saved yet, and the form is left as laid
     * out.
     */
    fun restoreSavedInfo() {
        val resolveNameInfo = LocalStore.getBytes("resolve_name_info", ByteArray(0))
        if (resolveNameInfo.isNotEmpty()) {
            val baziRequest = CommonUtils.deserialize(resolveNameInfo) as ResolveNameRequest
            requireView().findViewById<EditText>(R.id.last_name_input_text)
                .setText(baziRequest.lastName)
            requireView().findViewById<EditText>(R.id.first_name_input_text)
                .setText(baziRequest.firstName)
            // The time box gets back the display text that saveState stored, not the converted
            // solar string.
            requireView().findViewById<EditText>(R.id.birth_time_input_text)
                .setText(baziRequest.time)
            // The stored array must exist and hold four numbers in the order year, month, day,
            // hour, the order saveState writes.
            baziRequest.timeArray!!.let {
                year = it!![0]
                month = it!![1]
                day = it!![2]
                hour = it!![3]
            }



            // Only 1 and 2 restore the boxes; any other stored value leaves the boxes and the
            // gender field unchanged.
            when (baziRequest.gender) {
                1 -> {
                    requireView().findViewById<CheckBox>(R.id.male_check).isChecked = true
                    requireView().findViewById<CheckBox>(R.id.female_check).isChecked = false
                    gender = 1
                }
                2 -> {
                    requireView().findViewById<CheckBox>(R.id.male_check).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.female_check).isChecked = true
                    gender = 2
                }
            }

        }
    }


    /**
     * Returns the birth moment as "yyyy-MM-dd HH:mm:ss" in the solar calendar; minutes and seconds
     * are always 00.
     */
    fun toSolarTime(birthTime: String, year: Int, month: Int, day: Int, hour: Int): String {
        Log.i(
            logTag,
            "时间为$birthTime"
        )
        // A '年' anywhere in the text marks it as solar, and its numbers are used directly; without
        // one the date is treated as lunar and converted.
        val isSolarTime = !birthTime.none { it == '年' }
        var result = ""
        val solarTimeArray = if (!isSolarTime) {
            // For example month 16 is passed as lunar month 4 with the leap flag set, and month 4
            // as month 4 without it.
            if (month > 12) {
                LunarUtils.lunarToSolar(year, month - 12, day, true)
            } else {
                LunarUtils.lunarToSolar(year, month, day, false)
            }

        } else {
            Log.i(
                logTag,
                "时间数组${year}:${month}:${day}:${hour}"
            )
            intArrayOf(year, month, day)
        }
        val outputFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Parsing with MM and dd also accepts unpadded numbers, so a month of 3 reads like 03.
        val inputFormat = SimpleDateFormat("yyyy年MM月dd日HH时");
        val date = inputFormat
            .parse("${solarTimeArray[0]}年${solarTimeArray[1]}月${solarTimeArray[2]}日${hour}时")
        result = outputFormat.format(date!!)
        Log.i(
            logTag,
            "result:$result"
        )
        return result
    }

    /**
     * Stores a snapshot of every field under one key, replacing the previous one, so the latest
     * call always wins.
     */
    fun saveState() {

        val resolveNameRequest = ResolveNameRequest()
        resolveNameRequest.firstName = this@ResolveNameFragment.firstName
        resolveNameRequest.lastName = this@ResolveNameFragment.lastName
        resolveNameRequest.time = this@ResolveNameFragment.birthTime
        // The element order here must match the indices restoreSavedInfo reads.
        resolveNameRequest.timeArray = intArrayOf(
            this@ResolveNameFragment.year,
            this@ResolveNameFragment.month,
            this@ResolveNameFragment.day,
            this@ResolveNameFragment.hour
        )
        resolveNameRequest.gender = this@ResolveNameFragment.gender
        val serialize = CommonUtils.serialize(resolveNameRequest)
        LocalStore.putBytes("resolve_name_info", serialize)
    }
}
