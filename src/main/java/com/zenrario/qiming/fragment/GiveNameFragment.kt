/*
 * Collects the inputs for a naming request (surname, single or double given name, gender and birth
 * time) in the fragment's fields, and copies every change into LocalStore as a serialized
 * GiveNameRequest under "give_name_info". When the view is created, setupViews first restores that
 * saved snapshot into the widgets and fields, then wires the listeners so that later edits call
 * saveInfo. Three buttons read the same fields. If every field is set, each one builds a
 * GiveNameRequest or OrderDetail with a converted birth time and starts an activity. Otherwise it
 * shows a toast or an order dialog.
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
import com.zenrario.qiming.activity.ResolveNameActivity
import com.zenrario.qiming.activity.TransitionActivity
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.GiveNameRequest
import com.zenrario.qiming.beans.OrderDetail

import app.session.AppState
import app.storage.LocalStore
import app.ui.dialog.BirthTimeDialog
import app.ui.dialog.GiveNameOrderDialog
import app.ui.dialog.WechatLoginDialog
import app.util.BirthTimeConverter
import app.util.CommonUtils
import app.util.DateUtils
import app.util.PulseAnimator
import app.util.ToastUtils

class GiveNameFragment : Fragment(){

    /**
     * Set in onCreateView; the other methods look views up through requireView() instead.
     */
    var rootView: View? = null
    /**
     * 0 means double name and 1 means single name, matching how selectNameNum maps the labels. -1
     * marks an unrecognised choice and blocks all three buttons.
     */
    var nameType: Int = 0
    var lastName: String? = null
    /**
     * Raw text shown in birth_time_input_text. It is only converted to a solar time when a request
     * is submitted, never when it is saved.
     */
    var birthTimeText: String? = null
    var birthYear: Int = 0
    var birthMonth: Int = 0
    var birthDay: Int = 0
    var birthHour: Int = 0

    /**
     * 1 is male, 2 is female and -1 is unrecognised. It starts at 1 even before any box is
     * checked.
     */
    var gender = 1

    val logTag = "com.zenrario.qiming.GiveNameFrag"

    /**
     * These lists act as radio groups. Each select method unchecks every box in its list and then
     * reads back which label is checked.
     */
    private val nameNumRadios: MutableList<CheckBox> = ArrayList()
    private val genderRadios: MutableList<CheckBox> = ArrayList()

    /**
     * GONE also removes the image from layout, unlike INVISIBLE. It uses requireView, so call it
     * only while the view exists.
     */
    fun setBottomBgVisible(show: Boolean) {
        if (show) {
            requireView().findViewById<ImageView>(com.zenrario.qiming.R.id.idBottomBg).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(com.zenrario.qiming.R.id.idBottomBg).visibility = View.GONE
        }
    }

    /**
     * Highlights the birth-time row while the dialog is open. The dismiss listener puts back the
     * unselected style whether or not a time was confirmed.
     */
    fun showBirthTimePicker() {
        Log.i(logTag, "屏幕宽度"+CommonUtils.getScreenWidth(context).toString())
        // Taking focus away from the surname field makes its focus listener reset that field's
        // highlight, so only the birth-time row looks selected.
        requireView().findViewById<EditText>(com.zenrario.qiming.R.id.name_input_text).clearFocus()
        requireView().findViewById<TextView>(com.zenrario.qiming.R.id.birth_time_input_tip).setTextColor(Color.parseColor("#ff7a9cf6"))
        requireView().findViewById<RelativeLayout>(com.zenrario.qiming.R.id.birth_time_input_layout).background = resources.getDrawable(R.drawable.bg_give_name_num_selected)
        // On completion the formatted text goes into the EditText and is then read back, so
        // birthTimeText always equals what is displayed. The four date parts are stored separately
        // and the whole form is saved.
        val dialog = BirthTimeDialog(activity as Context, BirthTimeDialog.OnCompleteListener { time, year, month, day, hour ->
            Log.i(logTag, "完成输入" + time)
            requireView().findViewById<EditText>(com.zenrario.qiming.R.id.birth_time_input_text).setText(time)
            birthTimeText = requireView().findViewById<EditText>(com.zenrario.qiming.R.id.birth_time_input_text).text.toString()
            birthYear = year
            birthMonth = month
            birthDay = day
            birthHour = hour
            Log.i("输入日期", "$birthYear"+"年"+"$birthMonth"+"月"+"$birthDay"+"日"+"$birthHour"+"时")
            saveInfo()
        })
        // Ties the dialog to the hosting activity before it is shown.
        dialog.ownerActivity = requireActivity()
        dialog.show()
        dialog.setOnDismissListener {
            requireView().findViewById<TextView>(com.zenrario.qiming.R.id.birth_time_input_tip).setTextColor(Color.parseColor("#ffcccccc"))
            requireView().findViewById<RelativeLayout>(com.zenrario.qiming.R.id.birth_time_input_layout).background = resources.getDrawable(R.drawable.bg_input_info_unselect)
        }
    }

    /**
     * Unchecking the whole list before checking the clicked box leaves exactly one box checked, so
     * the text read back belongs to that box.
     */
    fun selectGender(checkBox: CheckBox) {
        CommonUtils.uncheckAll(genderRadios)
        checkBox.isChecked = true
        // The value follows the label text, not the view id. "男" gives 1 and "女" gives 2; any
        // other text gives -1, which fails the completeness check in every button handler.
        when (CommonUtils.getCheckedText(genderRadios)) {
            "男" -> {
                gender = 1
            }
            "女" -> {
                gender = 2
            }
            else -> {
                gender = -1
            }
        }
        saveInfo()
    }

    /**
     * Same single-selection pattern as selectGender, applied to the name-length boxes.
     */
    fun selectNameNum(checkBox: CheckBox) {
        CommonUtils.uncheckAll(nameNumRadios)
        checkBox.isChecked = true

        // "双名" (double) maps to 0 and "单名" (single) maps to 1. This 0/1 value is sent as isSingle
        // and matched again in restoreSavedInfo.
        when (CommonUtils.getCheckedText(nameNumRadios)) {
            "双名" -> {
                nameType = 0
            }
            "单名" -> {
                nameType = 1
            }
            else -> {
                nameType = -1
            }
        }
        saveInfo()
    }

    /**
     * dataType 0 together with the "sourceData" extra is how this request is passed to
     * TransitionActivity. The two ResolveNameActivity launches use dataType 3 with "orderDetail"
     * instead.
     */
    fun openTransitionActivity(giveNameRequest: GiveNameRequest) {
        val intent = Intent(context, TransitionActivity::class.java)
        intent.putExtra("sourceData", giveNameRequest)
        intent.putExtra("dataType", 0)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        Log.i(logTag,"创建起名界面")
        // inflate XML layout
        rootView = inflater.inflate(R.layout.fragment_give_name, container, false)
        return rootView
    }

    /**
     * setupViews depends on requireView(), which only succeeds once onCreateView has returned a
     * non-null view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        // Restoring has to come first. The two reads below then pick up the restored texts, or
        // empty strings if nothing was saved. Because the text watcher is attached afterwards, the
        // restore does not trigger a save.
        restoreSavedInfo()

        // After these reads lastName and birthTimeText are non-null strings, so the later
        // null-tolerant checks in effect test only for an empty string.
        lastName = requireView().findViewById<EditText>(com.zenrario.qiming.R.id.name_input_text).text.toString()
        birthTimeText = requireView().findViewById<EditText>(com.zenrario.qiming.R.id.birth_time_input_text).text.toString()

        // The click handlers below depend on these lists, because uncheckAll and getCheckedText
        // only see boxes that were added to them. A new view replaces the boxes of the old one.
        nameNumRadios.clear()
        nameNumRadios.add(requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.single_name_num))
        nameNumRadios.add(requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.double_name_num))
        requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.single_name_num).setOnClickListener { view ->
            this@GiveNameFragment.selectNameNum(
                requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.single_name_num)
            )
        }
        requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.double_name_num).setOnClickListener { view ->
            this@GiveNameFragment.selectNameNum(
                requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.double_name_num)
            )
        }
        // Every keystroke rewrites the whole stored snapshot through saveInfo.
        requireView().findViewById<EditText>(com.zenrario.qiming.R.id.name_input_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(edit: Editable?) {
                lastName = requireView().findViewById<EditText>(com.zenrario.qiming.R.id.name_input_text).text.toString()
                saveInfo()
            }

        })
        // Swaps the tip colour and background between the selected and unselected styles as the
        // surname field gains or loses focus.
        requireView().findViewById<EditText>(com.zenrario.qiming.R.id.name_input_text).setOnFocusChangeListener(View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<TextView>(com.zenrario.qiming.R.id.name_input_tip).setTextColor(Color.parseColor("#ff7a9cf6"))
                requireView().findViewById<LinearLayout>(com.zenrario.qiming.R.id.name_input_layout).background = resources.getDrawable(R.drawable.bg_give_name_num_selected)
            } else {
                requireView().findViewById<LinearLayout>(com.zenrario.qiming.R.id.name_input_layout).isFocusableInTouchMode = true
                requireView().findViewById<TextView>(com.zenrario.qiming.R.id.name_input_tip).setTextColor(Color.parseColor("#ffcccccc"))
                requireView().findViewById<LinearLayout>(com.zenrario.qiming.R.id.name_input_layout).background = resources.getDrawable(R.drawable.bg_input_info_unselect)

            }
        })
        // No birth time entered yet: default the date parts to the current hour
        if (birthTimeText.equals("")) {
            // The string is split on "-" into year, month, day and hour. For example, an hour part
            // of "09" becomes 9. birthTimeText stays empty, so the buttons still reject the form
            // until a time is picked. However, these defaults are stored by any later saveInfo
            // call.
            val now = DateUtils.formatNow("yyyy-MM-dd-HH")
            birthYear = now.split("-")[0].toInt()
            birthMonth = now.split("-")[1].toInt()
            birthDay = now.split("-")[2].toInt()
            birthHour = now.split("-")[3].toInt()
        }
        // The row and the text field both open the picker, so a tap on either part of the row
        // opens it.
        requireView().findViewById<RelativeLayout>(com.zenrario.qiming.R.id.birth_time_input_layout).setOnClickListener { view ->
            showBirthTimePicker()
        }
        requireView().findViewById<EditText>(com.zenrario.qiming.R.id.birth_time_input_text).setOnClickListener { view ->
            showBirthTimePicker()
        }
        // Cleared and refilled on each view creation so the list holds only the current view's
        // boxes.
        genderRadios.clear()
        genderRadios.add(requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.male_check))
        genderRadios.add(requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.female_check))
        requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.male_check).setOnClickListener { view ->
            this@GiveNameFragment.selectGender(
                requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.male_check)
            )
        }
        requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.female_check).setOnClickListener { view ->
            this@GiveNameFragment.selectGender(
                requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.female_check)
            )
        }

        val giveNameBtn = requireView().findViewById<TextView>(com.zenrario.qiming.R.id.give_name_btn)
        // Starts the pulse animation on the give-name button.
        PulseAnimator.startPulse(giveNameBtn)

        requireView().findViewById<TextView>(com.zenrario.qiming.R.id.give_name_btn).setOnClickListener {
            // Only this button requires a login. The poetry and high-score buttons go straight to
            // validation.
            if (!AppState.accessor.isLoggedIn()) { WechatLoginDialog(requireActivity()).show() }
            else {
            // A request is built only if both choices are recognised (not -1) and both texts are
            // non-empty. page is fixed at 1 for a new request.
            if ((nameType != -1) && (lastName?.equals("") != true) && (gender != -1) && (birthTimeText?.equals("") != true)
            ) {
                val giveNameRequest = GiveNameRequest().apply {
                    page = 1
                    isSingle = nameType
                    lastName = this@GiveNameFragment.lastName
                    // The stored date parts, together with the display text, go through
                    // BirthTimeConverter. The result's string form is what the request carries.
                    time = BirthTimeConverter.convertToSolar(birthTimeText!!, birthYear, birthMonth, birthDay, birthHour).toString()
                    gender = this@GiveNameFragment.gender
                }
                openTransitionActivity(giveNameRequest)
            } else {
                ToastUtils.showToast("请输入完整信息")
            }}
        }
        // If the form is complete, this opens ResolveNameActivity with a POETRY_GIVE_NAME order,
        // where the surname goes into firstName. If not, it shows an order dialog for the same
        // commodity type instead of a toast.
        requireView().findViewById<ImageView>(com.zenrario.qiming.R.id.poetry_btn).setOnClickListener {
            if ((nameType != -1) && (lastName?.equals("") != true) && (gender != -1) && (birthTimeText?.equals("") != true)
            ) {
                val orderDetail = OrderDetail().apply {
                    isSingle = nameType
                    firstName = this@GiveNameFragment.lastName
                    birthday = BirthTimeConverter.convertToSolar(birthTimeText!!, birthYear, birthMonth, birthDay, birthHour).toString()
                    sex = this@GiveNameFragment.gender
                    type = CommodityType.POETRY_GIVE_NAME
                }
                val intent = Intent(requireContext(), ResolveNameActivity::class.java)
                intent.putExtra("dataType", 3)
                intent.putExtra("orderDetail", orderDetail)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                val giveNameOrderDialog = GiveNameOrderDialog(
                    CommodityType.POETRY_GIVE_NAME,
                    (requireContext())
                )
                giveNameOrderDialog.ownerActivity = requireActivity()
                giveNameOrderDialog.show()
            }
        }
        // Same flow as the poetry button, but the order type is UNLOCK_HIGH_SCORE_NAME. When the
        // form is incomplete, the dialog is given UNLOCK_GOOD_NAME.
        requireView().findViewById<ImageView>(com.zenrario.qiming.R.id.high_score_btn).setOnClickListener {
            if ((nameType != -1) && (lastName?.equals("") != true) && (gender != -1) && (birthTimeText?.equals("") != true)
            ) {
                val orderDetail = OrderDetail().apply {
                    isSingle = nameType
                    firstName = this@GiveNameFragment.lastName
                    birthday = BirthTimeConverter.convertToSolar(birthTimeText!!, birthYear, birthMonth, birthDay, birthHour).toString()
                    sex = this@GiveNameFragment.gender
                    type = CommodityType.UNLOCK_HIGH_SCORE_NAME
                }
                val intent = Intent(requireContext(), ResolveNameActivity::class.java)
                intent.putExtra("dataType", 3)
                intent.putExtra("orderDetail", orderDetail)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                val giveNameOrderDialog = GiveNameOrderDialog(
                    CommodityType.UNLOCK_GOOD_NAME,
                    (requireContext())
                )
                giveNameOrderDialog.ownerActivity = requireActivity()
                giveNameOrderDialog.show()
            }
        }
    }

    /**
     * Sets the checkboxes directly rather than through the select methods, so restoring does not
     * write the snapshot back.
     */
    fun restoreSavedInfo() {
        // The default is an empty array, so an empty result means nothing was stored yet, and the
        // widgets and fields keep their layout and initial values.
        val seriGiveName = LocalStore.getBytes("give_name_info", ByteArray(0))
        if (seriGiveName.isNotEmpty()) {
            val giveNameRequest = CommonUtils.deserialize(seriGiveName) as GiveNameRequest

            requireView().findViewById<EditText>(com.zenrario.qiming.R.id.name_input_text).setText(giveNameRequest.lastName)
            requireView().findViewById<EditText>(com.zenrario.qiming.R.id.birth_time_input_text).setText(giveNameRequest.time)
            // timeArray is read as year, month, day, hour at indices 0 to 3, which is the order
            // saveInfo writes them in.
            birthYear = giveNameRequest.timeArray!![0]
            birthMonth = giveNameRequest.timeArray!![1]
            birthDay = giveNameRequest.timeArray!![2]
            birthHour = giveNameRequest.timeArray!![3]
            Log.i("读取日期", "$birthYear"+"年"+"$birthMonth"+"月"+"$birthDay"+"日"+"$birthHour"+"时")

            // Only 0 and 1 are applied. A saved -1 leaves the boxes as the layout defines them and
            // nameType unchanged.
            when (giveNameRequest.isSingle) {
                0 -> {
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.single_name_num).isChecked = false
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.double_name_num).isChecked = true
                    nameType = 0
                }
                1 -> {
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.single_name_num).isChecked = true
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.double_name_num).isChecked = false
                    nameType = 1
                }
            }
            // Only 1 and 2 are applied. A saved -1 leaves gender at its current value, which is 1
            // on a fresh fragment.
            when (giveNameRequest.gender) {
                1 -> {
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.male_check).isChecked = true
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.female_check).isChecked = false
                    gender = 1
                }
                2 -> {
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.male_check).isChecked = false
                    requireView().findViewById<CheckBox>(com.zenrario.qiming.R.id.female_check).isChecked = true
                    gender = 2
                }
            }
        }
    }

    /**
     * Called after each picker confirmation, selection change and surname edit. It overwrites the
     * single "give_name_info" entry with a snapshot of the current fields.
     */
    fun saveInfo(){
        val giveNameRequest = GiveNameRequest().apply {
            isSingle = nameType
            lastName = this@GiveNameFragment.lastName
            // The raw display text is stored, not the converted time, so restoreSavedInfo can put
            // it straight back into the EditText.
            time = birthTimeText
            timeArray = intArrayOf(birthYear, birthMonth, birthDay, birthHour)
            gender = this@GiveNameFragment.gender
        }

        Log.i("存储日期", "$birthYear"+"年"+"$birthMonth"+"月"+"$birthDay"+"日"+"$birthHour"+"时")
        val seriGiveName = CommonUtils.serialize(giveNameRequest)
        LocalStore.putBytes("give_name_info", seriGiveName)
    }
}
