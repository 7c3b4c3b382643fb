/*
 * Binds a list of candidate names to rows in a RecyclerView, with up to four character slots per
 * row, each showing pinyin, the character and its five-element tag. Data arrives through
 * updateData, which must run before any binding because onBindViewHolder dereferences nameList and
 * the click handlers start activities from the stored context. Unlocked rows offer collect or
 * uncollect and name analysis, locked rows open an order screen, and every row shows a score
 * label. After a collect or uncollect call succeeds, the row defers to the subclass's reloadData
 * to refresh the list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.OrderCommitActivity;
import com.zenrario.qiming.activity.TransitionActivity;
import com.zenrario.qiming.beans.CommodityType;
import com.zenrario.qiming.beans.NameListInfo;
import com.zenrario.qiming.beans.OrderDetail;
import com.zenrario.qiming.beans.ResolveNameRequest;

import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.util.PulseAnimator;
import app.util.ToastUtils;

import org.json.JSONObject;

abstract class NameListAdapter : RecyclerView.Adapter<NameListAdapter.NameInfoViewHolder>() {
    /**
     * Null until updateData runs, and getItemCount reports zero while it stays null.
     */
    @JvmField var nameList:List<NameListInfo>?=null
    /**
     * Used both to load drawables and to start activities from click handlers, so it must be set
     * before any row is clicked.
     */
    @JvmField var context: Context?=null
    /**
     * Replaces the list and context together and redraws every row with notifyDataSetChanged
     * rather than diffing item changes.
     */
    final fun updateData(list: List<NameListInfo>, context:Context){
        this.nameList=list
        this.context=context
        notifyDataSetChanged()
    }

    /**
     * Called only after an addCollect or cancelCollect response with code 0, so the subclass can
     * fetch fresh collect state.
     */
    abstract fun reloadData()

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: NameInfoViewHolder, position: Int) {
        // The !! relies on updateData having run before the first bind.
        val nameListInfo= nameList!![position]
        val wordNum=nameListInfo.wordList.size
        // The collect button is shown only when pinyin is present, and this happens before the
        // lock check below, which may hide it again inside bottomLayout.
        if(nameListInfo.pinyinList!=null){
            holder.collectionButton.visibility=View.VISIBLE
            var index=0
            // Pinyin fills slots by position, so slot 0 pairs with the first character.
            for (pinyin in nameListInfo.pinyinList){
                holder.pinyinViews[index].visibility=View.VISIBLE
                holder.pinyinViews[index].text=pinyin
                index++
            }
        }else{
            for (view in holder.pinyinViews){
                view.visibility=View.GONE
            }
            holder.collectionButton.visibility=View.GONE
        }
        //字
        var index=0
        for(word in nameListInfo.wordList){
            holder.wordInfoLayouts[index].visibility=View.VISIBLE
            holder.wordViews[index].text=word
            index++
        }
        if(nameListInfo.wuxingList!=null){
            index=0
            for (wuxing in nameListInfo.wuxingList){
                holder.fiveElementViews[index].visibility=View.VISIBLE
                // Five-element values are shown wrapped in square brackets, so "x" is shown as
                // "[x]".
                holder.fiveElementViews[index].text="[" + wuxing + "]"
                index++
            }
        }else{
            for (view in holder.fiveElementViews){
                view.visibility=View.GONE
            }
        }
        //隐藏多余的字位
        for (i in wordNum until 4){
            holder.wordInfoLayouts[i].visibility=View.GONE
        }
        //已经解锁
        if(nameListInfo.isLock==0){
            holder.nameDetailLayout.visibility=View.VISIBLE
            holder.bottomLayout.visibility=View.VISIBLE
            holder.lockedNamePic.visibility=View.GONE
            holder.lockedNameButton.visibility=View.GONE
            //收藏状态
            when(nameListInfo.isCollect){
                //未收藏
                0->{
                    holder.collectionButton.background=context?.getDrawable(R.drawable.bg_name_list_uncollect)
                    holder.collectionButton.text="收藏"
                    // The listener captures this row's nameListInfo and is replaced on every bind,
                    // so a recycled row never acts on its old name.
                    holder.collectionButton.setOnClickListener {
                        NamingApi.getInstance().addCollect(nameListInfo.nameId,object :ApiCallback(){
                            override fun onResult(resultData: ApiResult) {
                                // A nonzero code shows the server message and skips reloadData, so
                                // the button keeps its current state.
                                if(resultData.code!=0){
                                    ToastUtils.showToast(resultData.message)
                                    return
                                }
                                reloadData()
                            }
                        })
                    }
                }
                //已收藏
                1->{
                    holder.collectionButton.background = context?.getDrawable(R.drawable.bg_name_list_collected)
                    holder.collectionButton.text=""
                    holder.collectionButton.setOnClickListener{
                        // Uncollecting is keyed by nameCollectId rather than nameId.
                        NamingApi.getInstance().cancelCollect(nameListInfo.nameCollectId,object :ApiCallback(){
                            override fun onResult(resultData: ApiResult) {
                                if(resultData.code!=0){
                                    ToastUtils.showToast(resultData.message)
                                    return
                                }
                                reloadData()
                            }
                        })
                    }
                }
            }
            //解析名字
            if(nameListInfo.birthday==null||nameListInfo.birthday==""){
                holder.resolveNameButton.visibility=View.GONE
            }else{
                holder.resolveNameButton.visibility=View.VISIBLE
                holder.resolveNameButton.setOnClickListener{
                    val resolveNameRequest= ResolveNameRequest()
                    resolveNameRequest.isSingle=nameListInfo.isSingle
                    //按单双名拆分姓与名
                    val lastNameLength = when(nameListInfo.isSingle){
                        0 -> {wordNum-2}
                        1 -> {wordNum-1}
                        2 -> {wordNum}
                        else -> {wordNum}
                    }
                    var lastName=""
                    var firstName=""
                    var i=0
                    for(word in nameListInfo.wordList){
                        // The post-increment compares the old index, so with lastNameLength 2 the
                        // words at indexes 0 and 1 go to lastName and the rest go to firstName.
                        if(i++<lastNameLength){
                            lastName+=word
                        }else{
                            firstName+=word
                        }
                    }
                    resolveNameRequest.lastName=lastName
                    resolveNameRequest.firstName=firstName
                    resolveNameRequest.time=nameListInfo.birthday
                    resolveNameRequest.gender=nameListInfo.gender
                    // isNameParse 0 and the dataType 2 set in openResolveActivity travel with the
                    // request to TransitionActivity.
                    resolveNameRequest.isNameParse=0
                    openResolveActivity(resolveNameRequest)
                }
            }
        }
        else{
            // Locked rows keep the detail layout but hide the bottom buttons and cover the row
            // with the blur view and the unlock button.
            holder.nameDetailLayout.visibility= View.VISIBLE
            holder.bottomLayout.visibility= View.GONE
            holder.lockedNamePic.visibility= View.VISIBLE
            holder.lockedNameButton.visibility= View.VISIBLE
            // The pulse is started again each time a locked row is bound.
            PulseAnimator.startPulse(holder.lockedNameButton)
            holder.lockedNameButton.setOnClickListener{
                val orderDetail= OrderDetail()
                val nameDetails = JSONObject()
                // Same split rule as the analysis request, written as a subtraction: 4 characters
                // with isSingle 0 give 4 - 2 = 2.
                val lastNameLength=wordNum-when(nameListInfo.isSingle){
                    0 -> 2
                    1 -> 1
                    2 -> 0
                    else -> 0
                }
                orderDetail.nameId=nameListInfo.nameId
                orderDetail.firstName=""
                orderDetail.secondName=""
                var index=0
                for(word in nameListInfo.wordList){
                    // Here the leading lastNameLength characters go into orderDetail.firstName and
                    // the remaining ones into secondName.
                    if( index++ < lastNameLength) {
                        orderDetail.firstName += word
                    }else {
                        orderDetail.secondName += word
                    }
                }
                orderDetail.birthday=nameListInfo.birthday
                orderDetail.sex=nameListInfo.gender
                orderDetail.isSingle=nameListInfo.isSingle
                orderDetail.selectOrderPlan=null
                // nameDetails is never filled, so this is always the empty JSON object string
                // "{}".
                orderDetail.orderDetails=nameDetails.toString()
                orderDetail.remark=""
                orderDetail.type=CommodityType.SINGLE_NAME
                orderDetail.expertName =""
                orderDetail.expertTitle=""

                // Unlike openResolveActivity, this adds no NEW_TASK flag and requires a non-null
                // context.
                val intent=Intent(getContext(), OrderCommitActivity::class.java)
                intent.putExtra("orderDetail", orderDetail)
                getContext()!!.startActivity(intent)
            }
        }
        // scoreStatus 1 to 3 picks the label, its text colour and the row background; other values
        // leave these views as the recycled row had them.
        when(nameListInfo.scoreStatus){
            1->{
                //末吉名
                holder.scoreStateText.text="末吉名"
                holder.scoreStateText.setTextColor(Color.parseColor("#333333"))
                holder.totalLayout.background =context?.getDrawable(R.drawable.bg_name_info_list_state_normal)
            }
            2->{
                //小吉名
                holder.scoreStateText.text="小吉名"
                holder.scoreStateText.setTextColor(Color.parseColor("#333333"))
                holder.totalLayout.background =context?.getDrawable(R.drawable.bg_name_info_list_state_normal)
            }
            3->{
                //大吉名
                holder.scoreStateText.text="大吉名"
                holder.scoreStateText.setTextColor(Color.parseColor("#F04141"))
                holder.totalLayout.background = context?.getDrawable(R.drawable.bg_name_info_list_state_better)
            }
        }
        // The score is shown as the number's plain toString form.
        holder.scoreNumText.text = nameListInfo.score.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NameInfoViewHolder {
        // The row is inflated with attachToRoot false, because RecyclerView attaches item views
        // itself.
        val view=LayoutInflater.from(parent.context).inflate(R.layout.item_name_info_list,parent,false)
        return NameInfoViewHolder(view)
    }

    /**
     * Each list holds the four slot views in position order, so index i in every list refers to
     * character i of the name.
     */
    inner class NameInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pinyinViews= mutableListOf(
            itemView.findViewById<TextView>(R.id.first_word_pinyin),
            itemView.findViewById(R.id.second_word_pinyin),
            itemView.findViewById(R.id.third_word_pinyin),
            itemView.findViewById(R.id.fourth_word_pinyin))
        val wordViews= mutableListOf(
            itemView.findViewById<TextView>(R.id.first_word_text),
            itemView.findViewById(R.id.second_word_text),
            itemView.findViewById(R.id.third_word_text),
            itemView.findViewById(R.id.fourth_word_text))
        val fiveElementViews= mutableListOf(
            itemView.findViewById<TextView>(R.id.first_word_five_element),
            itemView.findViewById(R.id.second_word_five_element),
            itemView.findViewById(R.id.third_word_five_element),
            itemView.findViewById(R.id.fourth_word_five_element))
        val wordInfoLayouts= mutableListOf(
            itemView.findViewById<LinearLayout>(R.id.first_word_info),
            itemView.findViewById(R.id.second_word_info),
            itemView.findViewById(R.id.third_word_info),
            itemView.findViewById(R.id.fourth_word_info))
        val scoreStateText:TextView=itemView.findViewById(R.id.score_state_text)
        val scoreNumText:TextView=itemView.findViewById(R.id.score_num_text)
        val collectionButton:TextView=itemView.findViewById(R.id.collection_btn)
        val resolveNameButton:TextView=itemView.findViewById(R.id.resolve_name_btn)
        val totalLayout:ConstraintLayout=itemView.findViewById(R.id.total_layout)
        val nameDetailLayout:LinearLayout=itemView.findViewById(R.id.name_detail_layout)
        val bottomLayout:ConstraintLayout=itemView.findViewById(R.id.bottom_layout)
        val lockedNamePic:RealtimeBlurView=itemView.findViewById(R.id.locked_name_pic)
        val lockedNameButton:ImageView =itemView.findViewById(R.id.locked_name_btn)
    }

    /**
     * Returns the context last passed to updateData, or null before that.
     */
    fun getContext(): Context? {
        return context
    }

    /**
     * Sends the request to TransitionActivity as extras, and startActivity is skipped if context
     * is null.
     */
    final fun openResolveActivity(resolveNameRequest:ResolveNameRequest) {
        val intent = Intent(context,TransitionActivity::class.java)
        intent.putExtra("sourceData", resolveNameRequest)
        intent.putExtra("dataType", 2)
        // NEW_TASK lets startActivity work when the stored context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(intent)
    }

    override fun getItemCount(): Int {
        // Elvis fallback keeps the adapter empty until a list is supplied.
        return nameList?.size?:0
    }
}
