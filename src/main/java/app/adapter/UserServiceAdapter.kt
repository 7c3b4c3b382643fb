/*
 * Shows a list of account and service rows in a RecyclerView and turns each tap into the action
 * the row's type selects. Those actions are opening an agreement page in a web view, copying
 * contact text, opening feedback or membership screens, sharing, or deleting the account. The
 * caller passes the rows and a Context to setData. That stored context later loads icons and
 * launches some screens, so it must be set before rows with icons are bound or those actions run.
 * Login-gated actions check AppState.accessor.isLoggedIn() at tap time, so a login made after
 * binding takes effect without a rebind.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.session.AppState
import app.ui.dialog.CancelAccountDialog
import app.ui.dialog.ShareDialog
import app.ui.dialog.WechatLoginDialog
import app.util.ToastUtils
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.NameApplication
import com.zenrario.qiming.activity.FeedbackActivity
import com.zenrario.qiming.activity.GeneralWebViewActivity
import com.zenrario.qiming.activity.MainActivity
import com.zenrario.qiming.activity.MyVipActivity
import com.zenrario.qiming.beans.UserServiceData
import com.zenrario.qiming.beans.UserServiceDataType

    open class UserServiceAdapter: RecyclerView.Adapter<UserServiceAdapter.ServiceViewHolder>() {
    /**
     * Replaced wholesale by setData. Nothing here notifies the RecyclerView, so the caller has to
     * refresh the list after a change.
     */
    var items = listOf<UserServiceData>()
    var context: Context? = null

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ServiceViewHolder {
        return ServiceViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_user_service,
                parent, false))
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(
            holder: ServiceViewHolder,
            position: Int
    ) {
        val serviceData = items[position]
        // A resDrawable of 0 means the row has no icon. Any other value is loaded as a drawable
        // resource through the stored context.
        serviceData.resDrawable.let {
            if(it != 0) {
                val drawable = this.context?.let { it1 -> ContextCompat.getDrawable(it1, it) }!!
                // setCompoundDrawables draws only drawables that already have bounds, so each icon
                // is sized to its own minimum width and height.
                drawable.setBounds(0,0, drawable.minimumWidth, drawable.minimumHeight)
                holder.titleView.setCompoundDrawables(drawable,null,null,null)
            } else {
                // A recycled holder may still carry another row's icon.
                holder.titleView.setCompoundDrawables(null,null,null,null)
            }
        }

        holder.titleView.compoundDrawablePadding = 15
        // Only INVITATION rows show the share image. Setting GONE on every other row also clears
        // it from a recycled holder.
        if(serviceData.type == UserServiceDataType.INVITATION) holder.shareImg.visibility = View.VISIBLE else holder.shareImg.visibility = View.GONE
        holder.titleView.text = serviceData.title
        holder.contentView.text = serviceData.content
        // The last row hides its divider. For example, with 6 items only position 5 hides it.
        if(position == items.size - 1) {
            holder.lineView.visibility = View.GONE
        } else {
            holder.lineView.visibility = View.VISIBLE
        }
        // Each bind sets a new listener, replacing the one left from the holder's previous row and
        // capturing this row's serviceData.
        holder.itemView.setOnClickListener {
            when(serviceData.type) {
                UserServiceDataType.CUSTOMER_SERVICE -> {
                    val intent = Intent(it.context, GeneralWebViewActivity::class.java)
                    // With both flags, an existing instance of the web view activity in the task
                    // is reused and the activities above it are cleared, so no second copy is
                    // stacked.
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                    intent.putExtra("EXTRA_KEY_TITLE", "服务协议")
                    // Channel "002" selects appId 101 and every other channel selects 100. The t
                    // parameter carries the current time in milliseconds, so each tap builds a
                    // different URL.
                    if(TextUtils.equals("002", NameApplication.getInstance().channel)){
                        intent.putExtra("EXTRA_KEY_URL", "http://pages.example/service.html?appId=101&t=${System.currentTimeMillis()}")
                    }else{
                        intent.putExtra("EXTRA_KEY_URL", "http://pages.example/service.html?appId=100&t=${System.currentTimeMillis()}")

                    }
                    it.context?.startActivity(intent)
                }
                UserServiceDataType.PRIVACY_PROTECT -> {
                    val intent = Intent(context, GeneralWebViewActivity::class.java)
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                    intent.putExtra("EXTRA_KEY_TITLE", "隐私条款")
                    if(TextUtils.equals("002", NameApplication.getInstance().channel)){
                        intent.putExtra("EXTRA_KEY_URL", "http://pages.example/protocol.html?appId=101&t=${System.currentTimeMillis()}")
                    }else{
                        intent.putExtra("EXTRA_KEY_URL", "http://pages.example/protocol.html?appId=100&t=${System.currentTimeMillis()}")

                    }
                    context?.startActivity(intent)
                }
                UserServiceDataType.FEED_BACK -> {
                    // A logged-out user reaches showLoginDialog, which does nothing in this class
                    // unless a subclass overrides it.
                    if(AppState.accessor.isLoggedIn()) {
                        val intent = Intent(it.context, FeedbackActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                        it.context?.startActivity(intent)
                    } else {
                        showLoginDialog()
                    }
                }
                UserServiceDataType.UPDATE_CHECK -> {
                    //更新检查

                }
                UserServiceDataType.CONTACT_METHOD -> {
                    //复制到剪切板
                    val clipData: ClipData = ClipData.newPlainText("Label", serviceData.content)
                    val clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(clipData)
                    ToastUtils.showToast("复制成功")
                }
                UserServiceDataType.MY_VIP -> {

                    // Unlike FEED_BACK, this row and INVITATION open the login dialog directly
                    // instead of going through the showLoginDialog hook.
                    if(AppState.accessor.isLoggedIn()){
                        val intent = Intent(it.context, MyVipActivity::class.java)
                        it.context?.startActivity(intent)
                    }else{
                        WechatLoginDialog(it.context).show()
                    }
                }
                UserServiceDataType.INVITATION -> {

                    if(AppState.accessor.isLoggedIn()){
                        ShareDialog(it.context).show()
                    }else{
                        WechatLoginDialog(it.context).show()
                    }
                }
                UserServiceDataType.DELETE_ACCOUNT -> {
                    // A logged-out user gets only a toast, and return@setOnClickListener ends the
                    // tap before any dialog is built.
                    if(!AppState.accessor.isLoggedIn()){
                        ToastUtils.showToast("您未登录，无法注销")
                        return@setOnClickListener
                    }
                    // Requires the context from setData. When the dialog reports confirmation, the
                    // callback logs out through NameApplication and then starts MainActivity from
                    // that same context.
                    val cancelDialog = CancelAccountDialog(context ?: throw NullPointerException())
                    cancelDialog.setCallback(object :CancelAccountDialog.CancelCallback{
                        override fun onCancelled() {
                            NameApplication.getInstance().logout()
                            (context ?: throw NullPointerException()).startActivity(Intent(context,MainActivity::class.java))
                        }

                    })
                    cancelDialog.show()
                }
            }
        }
    }

    /**
     * Empty hook for the feedback row's logged-out case. Because the class is open, a subclass can
     * supply its own login prompt here.
     */
    open fun showLoginDialog() {

    }

    override fun getItemCount() = items.size

    /**
     * Stores both the rows and the context used later for icons, the clipboard and some launches.
     */
    fun setData(data: List<UserServiceData>, context: Context) {
        this.items = data
        this.context = context
    }

    /**
     * Looks up the row's views once per holder, so each bind reuses them instead of searching the
     * layout again.
     */
    inner class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val contentView: TextView = itemView.findViewById(R.id.content)
        val lineView: View = itemView.findViewById(R.id.line)
        val shareImg: View = itemView.findViewById(R.id.idShareImg)
        val arrowView: View = itemView.findViewById(R.id.arrow)
    }
}
