/*
 * A form fragment for an existing name collects a surname, a given name, a birth time and a
 * gender, and sends them on for analysis. After the view is created, setupViews first restores the
 * last cached form, then copies the field text into properties and attaches listeners. Every edit,
 * dialog completion or gender pick calls saveToCache, which serializes a snapshot of all
 * properties under the "DUPLICATE" key; restoreFromCache reads that key back. The button checks
 * login and completeness, then converts the birth time to a solar timestamp through
 * formatBirthTime and starts TransitionActivity with the built request.
 */
package com.zenrario.qiming.fragment

import android.annotation.SuppressLint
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

class DuplicateFragment : Fragment() {
    private val TAG = "DuplicateFragment"
    private var rootView: View? = null
    //原姓氏
    var lastName: String? = null
    //原名字
    var firstName: String? = null
    //出生时间（暂时用字符串形式，在生成时，进行时间格式转换（对于阴阳历时间进行转换格式与参数设置）
    var birthTime: String? = null
    /**
     * These hold the chosen date parts, set by the dialog, by the cache or by the clock. In lunar
     * input a month above 12 marks a leap month, which formatBirthTime reads as month minus 12.
     */
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    /**
     * Defaults to 1 before any box is touched. selectGender sets 1 or 2 from the checked box's
     * text, and any other text gives -1, which blocks submission.
     */
    var gender = 1
    /**
     * Serves as the group that selectGender unchecks and reads. It is rebuilt on each setupViews
     * so that it holds the current view's boxes.
     */
    private val genderRadios: MutableList<CheckBox> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "创建解名界面")
        rootView = inflater.inflate(R.layout.fragment_duplicate, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        // The restore runs before the fields are read and before any watcher is attached. The
        // reads below therefore see the cached text, and the restore's setText calls cannot fire
        // saveToCache with a half-restored form.
        restoreFromCache()
        //原姓氏
        lastName = requireView().findViewById<EditText>(R.id.last_name_input_text)
            .text.toString()
        //原名字
        firstName = requireView().findViewById<EditText>(R.id.first_name_input_text)
            .text.toString()
        //原出生时间
        birthTime = requireView().findViewById<EditText>(R.id.birth_time_input_text)
            .text.toString()
        //原姓氏输入框改变响应
        requireView().findViewById<EditText>(R.id.last_name_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    // Reads the field from the view instead of the editable argument, then caches
                    // the whole form on every keystroke.
                    lastName = requireView().findViewById<EditText>(R.id.last_name_input_text)
                        .text.toString()
                    saveToCache()
                }
            })

        //原姓氏输入框焦点响应
        requireView().findViewById<EditText>(R.id.last_name_input_text)
            .onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    // On focus, the tip text and its container get the selected colour and
                    // background. On blur, the unselected look returns. The given-name field and
                    // showBirthTimeDialog repeat this pattern.
                    requireView().findViewById<TextView>(R.id.last_name_input_tip)
                        .setTextColor(Color.parseColor("#ff7a9cf6"))
                    requireView().findViewById<LinearLayout>(R.id.last_name_input_layout)
                        .background =
                        resources.getDrawable(R.drawable.bg_give_name_num_selected)
                } else {
                    //失去焦点，取消选中
                    requireView().findViewById<LinearLayout>(R.id.last_name_input_layout)
                        .setFocusableInTouchMode(true)
                    requireView().findViewById<TextView>(R.id.last_name_input_tip)
                        .setTextColor(Color.parseColor("#ffcccccc"))
                    requireView().findViewById<LinearLayout>(R.id.last_name_input_layout)
                        .background = resources.getDrawable(R.drawable.bg_input_info_unselect)
                }
            }

        //原名字输入框改变响应
        requireView().findViewById<EditText>(R.id.first_name_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Mirrors the surname watcher: the given name is kept in sync and the whole
                    // snapshot is cached again.
                    firstName = requireView().findViewById<EditText>(R.id.first_name_input_text)
                        .text.toString()
                    saveToCache()
                }
            })

        //原名字输入框焦点响应
        requireView().findViewById<EditText>(R.id.first_name_input_text)
            .onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    requireView().findViewById<TextView>(R.id.first_name_input_tip)
                        .setTextColor(Color.parseColor("#ff7a9cf6"))
                    requireView().findViewById<LinearLayout>(R.id.first_name_input_layout)
                        .background =
                        resources.getDrawable(R.drawable.bg_give_name_num_selected)
                } else {
                    //失去焦点，取消选中
                    requireView().findViewById<LinearLayout>(R.id.first_name_input_layout)
                        .setFocusableInTouchMode(true)
                    requireView().findViewById<TextView>(R.id.first_name_input_tip)
                        .setTextColor(Color.parseColor("#ffcccccc"))
                    requireView().findViewById<LinearLayout>(R.id.first_name_input_layout)
                        .background = resources.getDrawable(R.drawable.bg_input_info_unselect)
                }
            }

        //判断是否已经设置时间
        if (birthTime.equals("")) {
            //获取当前年月日时
            val now = DateUtils.formatNow("yyyy-MM-dd-HH")
            // With no restored time, the date parts are seeded from the clock by splitting
            // "yyyy-MM-dd-HH" into four numbers, so an hour of "09" becomes 9. birthTime stays
            // empty, so submission is still refused until the dialog supplies a time.
            year = now.split("-")[0].toInt()
            month = now.split("-")[1].toInt()
            day = now.split("-")[2].toInt()
            hour = now.split("-")[3].toInt()
        }
        //待测姓名出生时间输入框
        requireView().findViewById<View>(R.id.birth_time_input_layout)
            .setOnClickListener {
                // Both the container and the text field open the same dialog, so a tap anywhere on
                // the row works.
                showBirthTimeDialog()
            }
        //输入框响应
        requireView().findViewById<EditText>(R.id.birth_time_input_text)
            .setOnClickListener {
                showBirthTimeDialog()
            }
        //性别选择
        // A new view replaces the boxes of the old one.
        genderRadios.clear()
        // Male is added first and female second. selectGender reads the checked text, not the
        // index, so the order does not affect the result.
        genderRadios.add(requireView().findViewById(R.id.male_check))
        genderRadios.add(requireView().findViewById(R.id.female_check))
        requireView().findViewById<CheckBox>(R.id.male_check)
            .setOnClickListener { selectGender(requireView().findViewById(R.id.male_check)) }
        requireView().findViewById<CheckBox>(R.id.female_check)
            .setOnClickListener { selectGender(requireView().findViewById(R.id.female_check)) }
        //点击生成对应的解名
        //脉冲动画
        val startNameAnalysisBtn = requireView().findViewById<TextView>(R.id.give_name_btn)
        PulseAnimator.startPulse(startNameAnalysisBtn)
        requireView().findViewById<TextView>(R.id.give_name_btn)
            .setOnClickListener {
                //判断是否登录，没有登录的弹出登录框
                if (!AppState.isLoggedIn()) {
                    // A user who is not logged in gets the login dialog and nothing is sent. The
                    // form stays cached for later.
                    val loginDialog = WechatLoginDialog(requireActivity())
                    loginDialog.show()
                    return@setOnClickListener
                }
                //如果有部分信息未填写
                if ((lastName != null && lastName == "") || (firstName != null && firstName == "") || gender == -1 || (birthTime != null && birthTime == "")) {
                    ToastUtils.showToast("请输入完整信息")
                    return@setOnClickListener
                }
                //都填写了
                val request = ResolveNameRequest()
                //名字长度
                request.isSingle = if (firstName!!.length == 2) 0 else firstName!!.length
                request.lastName = lastName
                request.firstName = firstName
                // The birth time text is used only to tell solar from lunar input. The numeric
                // parts come from the fragment fields.
                request.time = formatBirthTime(birthTime!!, year, month, day, hour)
                request.gender = gender
                request.isNameParse = 1 //解名
                openResult(request) //直接生成结果
            }
    }

    //从缓存中恢复之前的数据
    fun restoreFromCache() {
        // An empty default means nothing was cached, so the fields keep their layout defaults.
        val serialize = LocalStore.getBytes("DUPLICATE", byteArrayOf())
        if (serialize.size == 0) {
            return
        }
        // saveToCache always fills timeArray with four values, so records it writes satisfy the !!
        // reads below.
        val request = CommonUtils.deserialize(serialize) as ResolveNameRequest
        //原姓氏
        var editText = requireView().findViewById<EditText>(R.id.last_name_input_text)
        editText.setText(request.lastName)
        //原名字
        editText = requireView().findViewById<EditText>(R.id.first_name_input_text)
        editText.setText(request.firstName)
        //原出生时间
        editText = requireView().findViewById<EditText>(R.id.birth_time_input_text)
        // The cached time is the display text, not the converted timestamp, so it is shown again
        // exactly as the user saw it.
        editText.setText(request.time)
        year = request.timeArray!![0]
        month = request.timeArray!![1]
        day = request.timeArray!![2]
        hour = request.timeArray!![3]
        //性别
        when (request.gender) {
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

    fun showBirthTimeDialog() {
        Log.i(TAG, "屏幕宽度" + CommonUtils.getScreenWidth(context))
        //出生时间选择框
        requireView().findViewById<EditText>(R.id.first_name_input_text)
            .clearFocus()
        requireView().findViewById<EditText>(R.id.last_name_input_text)
            .clearFocus()
        requireView().findViewById<TextView>(R.id.birth_time_input_tip)
            .setTextColor(Color.parseColor("#ff7a9cf6"))
        requireView().findViewById<RelativeLayout>(R.id.birth_time_input_layout)
            .background = resources.getDrawable(R.drawable.bg_give_name_num_selected)
        val dialog = BirthTimeDialog(
            activity as Context,
            object : BirthTimeDialog.OnCompleteListener {
                // The dialog returns both display text and numeric parts. The text is written to
                // the field and read back into birthTime, the parts go into the fragment fields,
                // and then the form is cached.
                override fun onComplete(time: String?, year: Int, month: Int, day: Int, hour: Int) {
                    Log.i(TAG, "完成输入$time")
                    requireView().findViewById<EditText>(R.id.birth_time_input_text)
                        .setText(time)
                    birthTime =
                        requireView().findViewById<EditText>(R.id.birth_time_input_text)
                            .text.toString()
                    this@DuplicateFragment.year = year
                    this@DuplicateFragment.month = month
                    this@DuplicateFragment.day = day
                    this@DuplicateFragment.hour = hour
                    saveToCache()
                }
            })
        dialog.setOwnerActivity(requireActivity())
        dialog.show()
        // The dismiss listener is attached after show. It restores the unselected look whether or
        // not a time was completed.
        dialog.setOnDismissListener {
            requireView().findViewById<TextView>(R.id.birth_time_input_tip)
                .setTextColor(Color.parseColor("#ffcccccc"))
            requireView().findViewById<RelativeLayout>(R.id.birth_time_input_layout)
                .background = resources.getDrawable(R.drawable.bg_input_info_unselect)
        }
    }

    //格式化时间转换成解名接口所需要的格式
    fun formatBirthTime(birthTime: String, year: Int, month: Int, day: Int, hour: Int): String {
        Log.i(TAG, "时间为$birthTime")
        // 判断是阳历还是阴历
        var isLeap = false
        var nianChar: Char? = null

        var solarDate: IntArray
        for (i in 0 until birthTime.length) {
            val charAt = birthTime[i]
            if (charAt == '年') {
                nianChar = charAt
                break
            }
        }
        if (nianChar == null) {
            //处理月份
            if (month > 12) {
                //阴历并且是闰月
                isLeap = true
                // For example, month 16 means leap lunar month 4. It is converted with isLeap set
                // to true.
                solarDate = LunarUtils.lunarToSolar(year, month - 12, day, isLeap)
            } else { //其他情况
                solarDate = LunarUtils.lunarToSolar(year, month, day, false)
            }
        } else { //阳历
            // Solar input is used directly, with no conversion.
            solarDate = intArrayOf(year, month, day)
            Log.i(TAG, "时间数组$year:$month:$day:$hour")
        }

        //解析为对应的字符串
        val dateText = "${solarDate[0]}年${solarDate[1]}月${solarDate[2]}日${hour}时"
        @SuppressLint("SimpleDateFormat") val sdf =
            SimpleDateFormat("yyyy年MM月dd日HH时")
        val date = sdf.parse(dateText)
        @SuppressLint("SimpleDateFormat")
        val outputFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val result = outputFormat.format(date)
        Log.i(TAG, "result:$result")
        return result
    }

    //选择性别响应
    fun selectGender(checkBox: CheckBox) {
        // All boxes are unchecked and then the clicked one is checked, so the group acts as a
        // single choice. The gender code is derived from the checked box's text.
        CommonUtils.uncheckAll(genderRadios)
        checkBox.isChecked = true
        val text = CommonUtils.getCheckedText(genderRadios)
        gender = when (text) {
            "男" -> 1
            "女" -> 2
            else -> -1
        }
        saveToCache()
    }

    //开始解析
    fun openResult(resolveNameRequest: ResolveNameRequest) {
        // The request travels as the "sourceData" extra, and "dataType" is set to 3 for the
        // receiving screen. FLAG_ACTIVITY_NEW_TASK is set before starting.
        @SuppressLint("IntentReset") val intent =
            Intent(context, TransitionActivity::class.java)
        intent.putExtra("sourceData", resolveNameRequest)
        intent.putExtra("dataType", 3)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    fun saveToCache() {
        // Builds a fresh request from all current properties, complete or not, and replaces
        // whatever was stored before under the same key. restoreFromCache reads this record when
        // the view is built again.
        val request = ResolveNameRequest()
        request.firstName = firstName
        request.lastName = lastName
        request.time = birthTime
        request.timeArray = intArrayOf(year, month, day, hour)
        request.gender = gender
        LocalStore.putBytes("DUPLICATE", CommonUtils.serialize(request))
    }
}
