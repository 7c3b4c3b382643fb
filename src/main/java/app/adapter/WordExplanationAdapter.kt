/*
 * Shows word explanation items, each as a bulleted title above its body text with the first line
 * removed. setData swaps the list that onBindViewHolder reads by position. The context argument it
 * takes is not kept.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltevia.qimingjieming.R
import com.zenrario.qiming.beans.JiXiongParse

class WordExplanationAdapter: RecyclerView.Adapter<WordExplanationAdapter.WordExplanationViewHolder>() {
    var items = listOf<JiXiongParse.ItemDescription>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WordExplanationViewHolder {
        return WordExplanationViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_word_yinyi,
            parent, false))
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(
        holder: WordExplanationViewHolder,
        position: Int
    ) {
        val yinyi = items[position]
        holder.titleView.text =  "●" + yinyi.title
        // Content is required. A null value throws NullPointerException and fails the bind.
        val content = yinyi.content ?: throw NullPointerException()
        // show only the text after the first line
        val index = content.indexOf("\n")
        holder.contentView.text = content.substring(index + 1)
    }

    override fun getItemCount() = items.size

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger the
     * refresh.
     */
    fun setData(data: List<JiXiongParse.ItemDescription>, context: Context) {
        this.items = data
    }

    inner class WordExplanationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val contentView: TextView = itemView.findViewById(R.id.content)
    }
}
