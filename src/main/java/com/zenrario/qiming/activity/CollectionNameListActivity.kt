/*
 * Shows the user's collected names in a vertical list, fetched page by page from NamingApi.
 * onCreate sets the layout, then initViews wires the adapter and buttons and calls reload. reload
 * swaps in a fresh list, and loadPage chains requests, appending each parsed page until an empty
 * page arrives. It then hands the whole list to the adapter and shows either the list or the empty
 * image. The current nameList reference also identifies the active load, so callbacks from an
 * older chain are ignored.
 */
package com.zenrario.qiming.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zenrario.qiming.R
import com.zenrario.qiming.beans.NameListInfo

import app.adapter.NameListAdapter
import app.api.ApiCallback
import app.api.ApiResult
import app.api.NamingApi
import app.ui.BaseActivity

import org.json.JSONArray

class CollectionNameListActivity: BaseActivity() {

    /**
     * Replaced rather than cleared on each reload, so loadPage can compare references to tell the
     * current request chain from an older one.
     */
    var nameList = mutableListOf<NameListInfo>()

    /**
     * Null until initViews runs; its reloadData override restarts loading through reload.
     */
    var adapter: NameListAdapter? = null

    /**
     * A new list matters because loadPage only appends; without it a reload would duplicate every
     * entry. The adapter keeps the old rows until the last page hands the new list over.
     */
    fun reload() {
        nameList = mutableListOf()
        loadPage(1)
    }

    // Loads pages one after another until an empty page arrives, then shows the collected list
    fun loadPage(page: Int) {
        // A reload started meanwhile replaces the list, and this older chain then stops.
        val pageList = nameList
        NamingApi.getInstance().getNameCollectList(page, object: ApiCallback() {
            override fun onResult(resultData: ApiResult) {
                // This compares references, not contents: if a reload ran after this request was
                // sent, pageList is the older list, so the result is dropped and no further page
                // is requested.
                if (pageList !== nameList) return
                val list = mutableListOf<NameListInfo>()
                // When data is null nothing happens, and the chain ends without touching the
                // views.
                resultData.data?.let { data ->
                    data as JSONArray
                    val count = data.length()
                    // An empty page marks the end. For example, pages 1 and 2 with ten rows each,
                    // then an empty page 3, show all twenty rows and the bottom tip.
                    if (count == 0) {
                        adapter?.updateData(nameList, this@CollectionNameListActivity)
                        if (nameList.isNotEmpty()) {
                            findViewById<ImageView>(R.id.empty_image).visibility = ImageView.GONE
                            findViewById<RecyclerView>(R.id.name_list_recycle_view).visibility = RecyclerView.VISIBLE
                            findViewById<TextView>(R.id.tip_bottom_textview).text = "到底了~"
                        } else {
                            findViewById<ImageView>(R.id.empty_image).visibility = ImageView.VISIBLE
                            findViewById<RecyclerView>(R.id.name_list_recycle_view).visibility = RecyclerView.GONE
                            findViewById<TextView>(R.id.tip_bottom_textview).text = "还没有相关收藏"
                        }

                    } else {
                        for (i in 0 until count) {
                            // Missing numeric keys fall back to 0 from optInt and NaN from
                            // optDouble.
                            val nameListInfo = NameListInfo()
                            data.getJSONObject(i).apply {
                                nameListInfo.nameId = optInt("nameId")
                                nameListInfo.isLock = optInt("isLock")
                                nameListInfo.isCollect = optInt("isCollect")
                                nameListInfo.score = optDouble("score")
                                nameListInfo.scoreStatus = optInt("scoreStatus")
                                nameListInfo.nameCollectId =
                                    optInt("nameCollectId")
                                // 解析JSON数组数据
                                var json = optJSONArray("pinyinList").toString()
                                // The org.json array is turned back into text so Gson can parse it
                                // as List<String>, using the element type captured by the token
                                // subclass.
                                Gson().fromJson<List<String>>(
                                    json,
                                    PinyinListToken().type
                                ).toTypedArray().let {
                                    nameListInfo.pinyinList = it
                                }

                                json = optJSONArray("wordList").toString()
                                Gson().fromJson<List<String>>(
                                    json,
                                    WordListToken().type
                                ).toTypedArray().let {
                                    nameListInfo.wordList = it
                                }

                                json = optJSONArray("wuxingList").toString()
                                Gson().fromJson<List<String>>(
                                    json,
                                    WuxingListToken().type
                                ).toTypedArray().let {
                                    nameListInfo.wuxingList = it
                                }

                                list.add(nameListInfo)
                            }

                        }
                        // Rows are appended only after the whole page has parsed, and then the
                        // next page is requested from within the same callback.
                        nameList.addAll(list)
                        loadPage(page + 1)

                    }
                }
            }
        })
    }


    fun initViews() {
        adapter = object: NameListAdapter() {
            override fun reloadData() {
                reload()
            }
        }
        // Gives the adapter the initial empty list so it has data before the first load finishes.
        adapter!!.updateData(nameList, this)
        val mLayoutManger = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.name_list_recycle_view).layoutManager = mLayoutManger
        findViewById<RecyclerView>(R.id.name_list_recycle_view).adapter = adapter

        reload()

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }



        findViewById<ImageView>(R.id.expert_btn).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // With CLEAR_TOP, if MainActivity is already in the back stack, the activities above
            // it, including this one, are finished.
            intent.putExtra("type", 3)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.seltevia.qimingjieming.R.layout.activity_collection_name_list)
        // initViews looks up views with findViewById, so the layout must be set first.
        initViews()
    }


}
