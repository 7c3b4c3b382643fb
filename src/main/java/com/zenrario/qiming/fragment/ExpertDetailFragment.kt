/*
 * Shows one expert's profile, picture lists and comments, and opens order entry for that expert.
 * initViews creates expertDetail, the adapters and the click handlers, then starts two separate
 * requests. fetchExpertInfo writes the response into the shared expertDetail and then calls
 * updateViews. loadComments fetches comment pages one after another into the shared comments list.
 * Both callbacks write into objects that initViews creates, so those objects must exist before
 * either request is sent.
 */
package com.zenrario.qiming.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.makeramen.roundedimageview.RoundedImageView
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.R as QimingR
import com.zenrario.qiming.activity.InputOrderInfoActivity
import com.zenrario.qiming.adapter.AutoPollRecycleView
import com.zenrario.qiming.beans.CommodityType
import com.zenrario.qiming.beans.ExpertCommentModel
import com.zenrario.qiming.beans.ExpertInfo
import com.zenrario.qiming.beans.OrderDetail

import app.adapter.ExpertCommentAdapter
import app.adapter.ImageAdapter
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.ui.dialog.CommentDialog
import app.util.PulseAnimator

import org.json.JSONObject

import java.io.Serializable

class ExpertDetailFragment : Fragment() {
    private lateinit var expertDetail: ExpertInfo
    private lateinit var expertDetailPicAdapterTop: ImageAdapter
    private lateinit var expertDetailPicAdapterBottom: ImageAdapter
    /**
     * Stays null when the fragment has no arguments or no "orderDetail" entry.
     */
    private var orderDetail: OrderDetail? = null
    private lateinit var commentAdapter: ExpertCommentAdapter
    /**
     * Kept so repeated taps reopen the same dialog; once a comment succeeds it is cleared, so the
     * next tap builds a new one.
     */
    private var dialog: CommentDialog? = null
    private val TAG = "com.zenrario.qiming.ExpertDetail"
    /**
     * Fixed id sent with every request and in the order intent; the expertId parsed into
     * expertDetail never changes it.
     */
    private val expertId = 1
    /**
     * One-based number of the next comment page to request; it only advances after a successful
     * page.
     */
    private var page = 1
    /**
     * Gathers every loaded page, and the whole list is handed to the adapter after each page.
     */
    private val comments = mutableListOf<ExpertCommentModel.ListDTO>()

    /**
     * Each successful page is appended to comments, and the next page is requested while the page
     * just loaded is below totalPage. A non-zero code ends the chain without moving page.
     */
    private fun loadComments(){
        NamingApi.getInstance().getExpertComments(expertId, page, 10, object : ApiCallback(){
            override fun onResult(resultData: ApiResult) {
                if (resultData.code == 0){
                    // The response data is turned back into its JSON text so Gson can map it onto
                    // ExpertCommentModel.
                    val commentModel = Gson().fromJson(resultData.data.toString(), ExpertCommentModel::class.java)
                    comments.addAll(commentModel.list)
                    commentAdapter.setComments(comments)
                    page++;
                    // With totalPage 3, pages 1, 2 and 3 load, page becomes 4 and the chain stops.
                    // With totalPage 0 the chain stops after the first page.
                    if (page <= commentModel.totalPage){
                        loadComments()
                    }
                }
            }
        })
    }
    private fun fetchExpertInfo(){
        NamingApi.getInstance().getExpertDetail(expertId, object : ApiCallback(){
            override fun onResult(resultData: ApiResult) {
                if (resultData.data != null){
                    resultData.data.let {
                        // Smart-casts the data for the opt* reads below; any other type would make
                        // the cast throw.
                        it as JSONObject
                        with(expertDetail){
                            this.expertId = it.optInt("expertId")
                            this.title = it.optString("title")
                            this.name = it.optString("name")
                            this.headImg = it.optString("headImg")
                            this.introduce = it.optString("introduce")
                            // labels and introduceDetails are read as strings, then parsed by Gson
                            // into List<String>.
                            this.labels = Gson().fromJson(it.optString("labels"), object : TypeToken<List<String>>(){}.type)
                            this.introduceDetails = Gson().fromJson(it.optString("introduceDetails"), object : TypeToken<List<String>>(){}.type)
                        }
                    }
                }
                // This runs even when data is null, so the views then show whatever ExpertInfo
                // held on creation; a view already gone is left alone.
                if (view != null) updateViews()
            }
        })
    }

    private lateinit var rootView: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "创建专家起名界面")
        rootView = inflater.inflate(R.layout.fragment_expert_detail, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The cast is nullable, so a missing entry leaves orderDetail null. A present one has
            // its type forced to EXPERT_GIVE_NAME before it is passed to the order screen.
            orderDetail = it.getSerializable("orderDetail") as OrderDetail?
            orderDetail?.type = CommodityType.EXPERT_GIVE_NAME
        }
        initViews()
    }

    private fun initViews() {
        // Created before the requests start, because fetchExpertInfo's callback fills this object
        // and updateViews reads it. A lateinit read before this line would throw.
        expertDetail = ExpertInfo()
        expertDetailPicAdapterTop = ImageAdapter()
        expertDetailPicAdapterBottom = ImageAdapter()
        requireView().findViewById<RecyclerView>(QimingR.id.pic_recycleview_top).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = expertDetailPicAdapterTop
        }
        requireView().findViewById<RecyclerView>(QimingR.id.pic_recycleview_bottom).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = expertDetailPicAdapterBottom
        }
        requireView().findViewById<TextView>(QimingR.id.click_btn_text).apply {
            PulseAnimator.startPulse(this)
        }
        requireView().findViewById<LinearLayout>(QimingR.id.click_btn).apply {
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    //跳转到填写订单信息页面
                    val intent = Intent(this@ExpertDetailFragment.context, InputOrderInfoActivity::class.java)
                    intent.putExtra("expertId", expertId)
                    // Forwards the same OrderDetail that came in through the arguments, with the
                    // type set in onViewCreated.
                    intent.putExtra("orderDetail", orderDetail as Serializable)
                    startActivity(intent)
                }

            })
        }
        requireView().findViewById<TextView>(QimingR.id.id_commit_comment).apply {
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    showCommentDialog()
                }

            })
        }
        requireView().findViewById<ImageView>(QimingR.id.id_comment_icon).apply {
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    showCommentDialog()
                }

            })
        }
        requireView().findViewById<AutoPollRecycleView>(QimingR.id.id_comment_view).apply {
            layoutManager = LinearLayoutManager(this@ExpertDetailFragment.context, LinearLayoutManager.VERTICAL, false)
            // commentAdapter is assigned here, before loadComments runs, because every comment
            // page is pushed into it.
            commentAdapter = ExpertCommentAdapter(this@ExpertDetailFragment.context)
            adapter = commentAdapter
            startPolling()
        }
        // Both requests start only after all adapters and views are wired, since their callbacks
        // use them.
        fetchExpertInfo()
        loadComments()
    }

    /**
     * Copies expertDetail into the views. requireView throws once the view is gone, which is why
     * fetchExpertInfo checks view first.
     */
    private fun updateViews(){
        requireView().findViewById<TextView>(QimingR.id.name_textview).apply {
            text = expertDetail.name
        }
        requireView().findViewById<TextView>(QimingR.id.experience_textview).apply {
            text = expertDetail.title
        }
        requireView().findViewById<TextView>(QimingR.id.introduction_textview).apply {
            text = expertDetail.introduce
        }
        Glide.with(requireContext()).load(expertDetail.headImg)
            .into(requireView().findViewById<RoundedImageView>(QimingR.id.expert_logo))
        // The first introduceDetails image goes to the top list and the rest to the bottom list;
        // none (or no list) leaves both empty. For example, four URLs give one top image and three
        // bottom images.
        val topList = expertDetail.introduceDetails.orEmpty().take(1)
        expertDetailPicAdapterTop.setImages(topList, requireContext())
        val bottomList = expertDetail.introduceDetails.orEmpty().drop(1)
        expertDetailPicAdapterBottom.setImages(bottomList, requireContext())
    }

    private fun showCommentDialog(){
        if (dialog == null){
            // An anonymous subclass, so that a successful comment clears this fragment's cached
            // dialog.
            dialog = object : CommentDialog(requireContext(), expertId){
                override fun onCommentSuccess() {
                    super.onCommentSuccess()
                    this@ExpertDetailFragment.dialog = null
                }
            }
        }
        // Not null here, because the branch above assigns dialog whenever it was null.
        dialog!!.show()
    }
}
