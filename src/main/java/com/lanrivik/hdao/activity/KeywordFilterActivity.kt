/*
 * Lets the user list, add and delete keyword filters that Hawk stores as a string list under
 * "HAWK_KEY_WORD_FILTER". refreshData reads that list on a worker thread, pairs each keyword with
 * its count from the "HAWK_KEY_WORD_COUNT_FILTER_" + keyword entry, and appends the models to
 * keywords on the UI thread. The displayed keywords list and the stored string list are kept in
 * step by hand: adding and deleting each change both and then notify the adapter. Tapping a row
 * asks for confirmation before deleting, and the add button opens a text-entry dialog that is
 * built once and reused.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds.Id
import com.lanrivik.hdao.adapter.KeyWordAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.model.KeyWordModel
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadStatus
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView

class KeywordFilterActivity : AppBaseActivity() {
    private var adapter: KeyWordAdapter? = null
    /**
     * Passed to KeyWordAdapter in initViews; every change to it is followed by
     * notifyDataSetChanged.
     */
    private val keywords = java.util.ArrayList<KeyWordModel>()
    /**
     * Created on first use by showAddKeywordDialog and reused after that.
     */
    private var addKeywordDialog: CustomDialog? = null
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_keyword_filter)
    }

    override fun initViews() {
        (findCachedView(Id.recycler_view_base) as SuperRecyclerView).setRefreshEnabled(false)
        (findCachedView(Id.recycler_view_base) as SuperRecyclerView).setLoadMoreEnabled(false)
        (findCachedView(Id.recycler_view_base) as SuperRecyclerView).setNestedScrollingEnabled(false)
        (findCachedView(Id.recycler_view_base) as SuperRecyclerView).itemAnimator = null
        (findCachedView(Id.recycler_view_base) as SuperRecyclerView).setLayoutManager(LinearLayoutManager(activity))

        adapter = KeyWordAdapter(activity, keywords)

        // A row click casts the model to KeyWordModel and trims its keyword, which is used both in
        // the dialog title and for matching on confirm.
        adapter!!.setOnItemClickListener(object : SuperBaseAdapter.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, model: Any?, position: Int) {
                val keyword = (model as KeyWordModel).keyword
                val trimmedKeyword = keyword.toString().trim()

                val confirmDialog = CustomDialog.newConfirmInstance(activity)
                confirmDialog.setIsCancelable(false)
                confirmDialog.setTitle("确认删除" + trimmedKeyword + "关键字吗")
                confirmDialog.setCancelBtnText("取消")
                confirmDialog.setConfirmBtnText("确定")
                confirmDialog.setBtnCallback(object : CustomDialog.ButtonCallback() {
                    override fun onPositive(dialog: CustomDialog) {
                        super.onPositive(dialog)
                        // The stored list is read again at confirm time, so the removal is applied
                        // to what Hawk currently holds.
                        val storedKeywords = Hawk.get("HAWK_KEY_WORD_FILTER", java.util.ArrayList<String>())
                        if(containsKeyword(trimmedKeyword)) {
                            // Finds the first row whose keyword equals the trimmed text, e.g. rows
                            // "a", "b" and keyword "b" give index 1; no match maps to -1.
                            val uniqueIndex = keywords.indices.firstOrNull { keywords[it].keyword == trimmedKeyword }
                            val dealIndex = uniqueIndex ?: -1

                            // On a match the row and the stored string are both removed, and the
                            // shortened list is written back before the adapter refresh.
                            if(dealIndex >= 0) {
                                keywords.removeAt(dealIndex)
                                storedKeywords.remove(trimmedKeyword)
                                Hawk.put("HAWK_KEY_WORD_FILTER", storedKeywords)
                                adapter!!.notifyDataSetChanged()
                            }
                        } else {
                            // Reached only when no row's keyword equals the trimmed text.
                            CustomToast.showToast(activity, "关键字不存在")
                        }
                    }
                })

                confirmDialog.show()
            }
        })

        (findCachedView(Id.recycler_view_base) as SuperRecyclerView).setAdapter(adapter)

        (findCachedView(Id.rl_add_key) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showAddKeywordDialog()
            }
        })

        // Loads the stored filters once the views are set up.
        refreshData(true, false, false, false)
    }

    override fun refreshData(isRefresh: Boolean, isLoadMore: Boolean, isShowLoading: Boolean,
                             isFromCache: Boolean) {
        super.refreshData(isRefresh, isLoadMore, isShowLoading, isFromCache)
        // Hawk is read on a background thread. The list is filled, the adapter notified and the
        // status set only on the UI thread.
        Thread(object : Runnable {
            override fun run() {
                val keywordFilters = Hawk.get("HAWK_KEY_WORD_FILTER", java.util.ArrayList<String>())
                val loaded = ArrayList<KeyWordModel>()

                for (filter in keywordFilters) {
                    // A keyword with no stored count entry gets 0.
                    val keywordFilterCount = Hawk.get("HAWK_KEY_WORD_COUNT_FILTER_" + filter, 0)

                    loaded.add(KeyWordModel(filter, keywordFilterCount))
                }

                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        keywords.addAll(loaded)
                        adapter!!.notifyDataSetChanged()
                        handleWithStatus(AppLoadStatus.SUCCESS)
                    }
                })
            }
        }).start()
    }

    private fun showAddKeywordDialog() {
        // The dialog and its callback are built only the first time; later calls just show it
        // again.
        if (this.addKeywordDialog == null) {
            addKeywordDialog = CustomDialog.newConfirmInstance(activity, false)
            addKeywordDialog!!.setIsCancelable(false)
            addKeywordDialog!!.setTitle("请输入需要过滤的关键字")
            addKeywordDialog!!.setCancelBtnText("取消")
            addKeywordDialog!!.setConfirmBtnText("确定")
            addKeywordDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                override fun onPositive(dialog: CustomDialog, editText: EditText) {
                    super.onPositive(dialog, editText)
                    // Strips every leading and trailing char with a code up to a space, e.g. "
                    // ab\t" becomes "ab".
                    var keyword = editText.text.toString().trim { it <= ' ' }

                    // Empty input and input over 24 chars are rejected with a toast and an early
                    // return; 24 chars pass, 25 are refused.
                    if (TextUtils.isEmpty(keyword)) {
                        CustomToast.showToast(activity, "关键字不能为空")
                        return
                    } else if (keyword.length > 24) {
                        CustomToast.showToast(activity, "关键字长度不能超过25")
                        return
                    }

                    var keywordFilters = Hawk.get("HAWK_KEY_WORD_FILTER", java.util.ArrayList<String>())

                    // Duplicates are checked against the stored list rather than the rows on
                    // screen.
                    if(!containsInList(keyword, keywordFilters)) {
                        keywordFilters.add(keyword)
                        // New rows get a count of -1, while rows loaded by refreshData default to
                        // 0.
                        keywords.add(KeyWordModel(keyword,-1))

                        Hawk.put("HAWK_KEY_WORD_FILTER", keywordFilters)
                        adapter!!.notifyDataSetChanged()
                    } else {
                        CustomToast.showToast(activity, "关键字已存在")
                        return
                    }
                }
            })
        }

        if (!this.addKeywordDialog!!.isShowing) {
            this.addKeywordDialog!!.show()
        }
    }

    /**
     * Exact, case-sensitive match of the keyword against the in-memory rows; an empty list gives
     * false.
     */
    private fun containsKeyword(keyword: String): Boolean {
        if (keywords.size > 0) {
            val keywordModel = keywords.firstOrNull { keyword == it.keyword }

            if (keywordModel != null) {
                return true
            }
        }

        return false
    }

    /**
     * Same check as containsKeyword, but against a string list passed in, which shadows the
     * keywords field.
     */
    private fun containsInList(keyword: String,keywords: java.util.ArrayList<String>): Boolean {
        if (keywords.size > 0) {
            val keywordFilter = keywords.firstOrNull { keyword == it }

            if (keywordFilter != null) {
                return true
            }
        }

        return false
    }

    // Looks up a view by id and caches the result
    fun findCachedView(id: Int): View? {
        var view: View? = null
        // The first call creates the map and stores this id; later calls reuse a cached view and
        // redo findViewById when the entry is missing or null.
        viewCache.let {
            when (it) {
                null -> {
                    viewCache = HashMap()
                    view = findViewById(id)
                    viewCache!![id] = view
                }
                else -> {
                    view = it[id]
                    if (view == null) {
                        view = findViewById(id)
                        it.put(id,view)
                    }
                }
            }
            return view
        }
    }
}
