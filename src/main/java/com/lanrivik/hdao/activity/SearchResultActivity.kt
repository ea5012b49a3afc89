/*
 * Lets the user search posts either across a forum through the server or inside a list of posts
 * handed in by the caller, and shows the matches in one list. The launching intent picks the mode:
 * an Int extra sets the forum id for a network search, and anything else is taken as the list to
 * filter locally. Each search reads the text field and records the keyword in a short history
 * stored with Hawk. It then either filters the passed list on a worker thread or asks the server
 * for one page. The page field drives paging: 0 starts over, refresh resets it and load-more
 * advances it, while results keeps growing across pages and backs the post adapter.
 */
package com.lanrivik.hdao.activity

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds.Id as ViewIds
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.adapter.HistoryKeyAdapter
import com.lanrivik.hdao.adapter.PostListAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.SeachResult
import com.lanrivik.hdao.model.Subject
import com.lanrivik.library.views.ActionSheetDialogBuilder
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadLayout
import com.lanrivik.library.views.loadingview.AppLoadStatus
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView
import rx.functions.Action1

/**
 * 搜索结果界面
 */
class SearchResultActivity : AppBaseActivity() {
    /**
     * Posts supplied by the caller; when non-null the screen filters these locally instead of
     * calling the server.
     */
    private var passedData: ArrayList<Subject.DataEntity>? = null

    private var forumId: Int = 0
    /**
     * Zero-based page index for network search; 0 means a fresh search that clears earlier
     * results.
     */
    private var page: Int = 0
    /**
     * Search type sent to the server; the default 1 matches the first entry of searchTypes and
     * typeLabels.
     */
    private var searchType = 1
    private var typeDialog: Dialog? = null

    private var postAdapter: PostListAdapter? = null
    private var historyAdapter: HistoryKeyAdapter? = null
    /**
     * Shared with PostListAdapter and changed in place, so notifyDataSetChanged shows the current
     * contents.
     */
    private val results = ArrayList<Subject.DataEntity>()
    private val historyKeys = ArrayList<String>()
    private var keyword: String? = null

    /**
     * Index-aligned with typeLabels; the labels have a fourth cancel entry with no type, which
     * selectSearchType skips through its bounds check.
     */
    private val searchTypes = intArrayOf(1, 2, 3)
    private val typeLabels = arrayOf("标题", "主体贴内容", "回复内容", "取消")

    // ---------------------------------------------------------------------
    // 生命周期与初始化
    // ---------------------------------------------------------------------

    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)
        // An Int extra means a forum-wide network search; any other extra is cast to the post
        // list, and a null extra leaves passedData null, so the network mode is used.
        val extra = intent.getSerializableExtra("PASS_DATA")
        if (extra is Int) {
            forumId = extra
        } else {
            passedData = extra as ArrayList<Subject.DataEntity>?
        }
        initActivity(R.layout.activity_search)
    }

    override fun initToolBar() {
        super.initToolBar()
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
    }

    override fun initViews() {
        val tipsView = findViewById<TextView>(ViewIds.tv_type)
        val resultListView = findViewById<SuperRecyclerView>(ViewIds.recycler_view_search)
        // Only network search can page, so only it shows the type selector and enables
        // pull-to-refresh and load-more.
        if (!isLocalSearch()) {
            tipsView.setVisibility(View.VISIBLE)
            resultListView.setRefreshEnabled(true)
            resultListView.setLoadMoreEnabled(true)
        } else {
            tipsView.setVisibility(View.GONE)
            resultListView.setRefreshEnabled(false)
            resultListView.setLoadMoreEnabled(false)
        }
        recycleViewBase = findViewById<SuperRecyclerView>(ViewIds.recycler_view_search)
        // Must run before setAdapter below, because postAdapter is null until selectResultAdapter
        // builds it.
        selectResultAdapter()
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search).setLayoutManager(LinearLayoutManager(mContext))
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search).setNestedScrollingEnabled(false)
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search).setItemAnimator(null)
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search).setLoadingMoreProgressStyle(23)
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search).setRefreshProgressStyle(23)
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search).setAdapter(postAdapter)
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search).setLoadingListener(object : SuperRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Refresh starts again from page 0, which makes doNetReq clear the list.
                page = 0
                searchByCondition()
            }

            override fun onLoadMore() {
                // Load-more asks for the next page; handleResult appends it to the existing
                // results.
                page++
                searchByCondition()
            }
        })

        // 历史关键字列表
        historyAdapter = HistoryKeyAdapter(activity, historyKeys)
        // historyAdapter has to exist before loadHistoryKeys runs at the end of initViews, which
        // dereferences it.
        historyAdapter!!.setOnItemClickListener(object : SuperBaseAdapter.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, item: Any?, position: Int) {
                // A tapped history key fills the search field and starts a fresh search. The key
                // is already in historyKeys, so saving it again leaves the history order
                // unchanged.
                if (!TextUtils.isEmpty(item!!.toString())) {
                    findViewById<EditText>(ViewIds.et_search).setText(item.toString())
                    page = 0
                    searchByCondition()
                }
            }
        })
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search_key).setRefreshEnabled(false)
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search_key).setLoadMoreEnabled(false)
        // History keys are laid out five per row, and the grid itself never scrolls vertically.
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search_key).setLayoutManager(object : GridLayoutManager(mContext, 5) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        })
        findViewById<SuperRecyclerView>(ViewIds.recycler_view_search_key).setAdapter(historyAdapter)
        findViewById<EditText>(ViewIds.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 0
                    searchByCondition()
                }
                // Returning false lets the default handling of the editor action go on after the
                // search starts.
                return false
            }
        })
        // Retry repeats the search with whatever page is current.
        findViewById<AppLoadLayout>(ViewIds.app_load_layout).setRetryListener(View.OnClickListener { searchByCondition() })

        findViewById<TextView>(ViewIds.tv_search).setOnClickListener { page = 0; searchByCondition() }
        findViewById<TextView>(ViewIds.tv_type).setOnClickListener { showTypeSelectDialog() }
        loadHistoryKeys()
    }

    // ---------------------------------------------------------------------
    // 网络与本地检索
    // ---------------------------------------------------------------------

    private fun searchByCondition() {
        val etSearch = findViewById<EditText>(ViewIds.et_search)
        keyword = etSearch.getText().toString()
        // An empty keyword only shows a toast; nothing is saved and no search runs.
        if (TextUtils.isEmpty(keyword)) {
            CustomToast.showToast(mContext, "搜索内容不能为空")
        } else {
            saveSearchHistory(keyword!!)
            doNetReq(keyword!!)
        }
    }

    /**
     * 保存搜索历史
     *
     * @param key 关键字
     */
    private fun saveSearchHistory(key: String) {
        // Reads the stored history, puts a new key in front and keeps only the first five. For
        // example, stored [a,b,c,d,e] plus key f becomes [f,a,b,c,d]. The duplicate check is made
        // against the in-memory historyKeys, not the stored list.
        val tempKeys = Hawk.get("SEARCH_HISTORY_KEY",
                ArrayList<String>())
        if (!CommonConfig.isStringInList(historyKeys, key)) {
            tempKeys.add(0, key)
            val newestKeys = ArrayList<String>()
            for (i in tempKeys.indices) {
                if (i < 5) {
                    newestKeys.add(tempKeys.get(i))
                } else {
                    break
                }
            }
            Hawk.put("SEARCH_HISTORY_KEY", newestKeys)
            historyKeys.clear()
            historyKeys.addAll(newestKeys)
            historyAdapter!!.notifyDataSetChanged()
            // Makes the history list visible, since loadHistoryKeys hides it when no keys were
            // stored.
            findViewById<SuperRecyclerView>(ViewIds.recycler_view_search_key).setVisibility(View.VISIBLE)
        }
    }

    private fun doNetReq(keyword: String) {
        // The first page clears old results and shows the loading state; later pages keep what is
        // already listed.
        if (page == 0) {
            results.clear()
            handleWithStatus(AppLoadStatus.LOADING)
        }
        if (isLocalSearch()) {
            // The filter runs on a background thread; the matches replace the results, and the UI
            // is updated, on the UI thread.
            Thread(Runnable {
                val found = ArrayList<Subject.DataEntity>()
                // A post matches when its content or title contains the keyword as a
                // case-sensitive substring; null fields never match.
                for (dataEntity in passedData!!) {
                    if (dataEntity.content != null && dataEntity.content!!.contains(keyword)
                            || dataEntity.title != null && dataEntity.title!!.contains(keyword)
                    ) {
                        found.add(dataEntity)
                    }
                }

                activity.runOnUiThread {
                    // Results are cleared again on the UI thread, so only the local matches are
                    // shown even if the list changed while the worker ran.
                    results.clear()
                    results.addAll(found)
                    if (results.size > 0) {
                        postAdapter!!.notifyDataSetChanged()
                        handleWithStatus(AppLoadStatus.SUCCESS)
                    } else {
                        CustomToast.showToast(activity, "没有查询到结果")
                        handleWithStatus(AppLoadStatus.EMPTY)
                    }
                }
            }).start()
        } else {
            // Queries the forum with the current page, keyword and type; success goes to
            // handleResult and failure goes to handleError.
            CookieRequest()
                    .searchPosts(forumId, page, keyword, searchType)
                    .subscribe(object : Action1<SeachResult> {
                        override fun call(seachResult: SeachResult?) {
                            handleResult(seachResult)
                        }
                    }, object : Action1<Throwable> {
                        override fun call(throwable: Throwable) {
                            handleError(throwable)
                        }
                    })
        }
    }

    private fun handleResult(seachResult: SeachResult?) {
        // Safe calls turn a null result or a null data field into null, so nothing is appended and
        // the status check below still runs.
        val docsBeanList = seachResult?.data?.docs
        if (docsBeanList != null) {
            if (docsBeanList.size > 0) {
                for (docsBean in docsBeanList) {
                    val dataEntity = Subject.DataEntity()
                    // fid arrives as a string; a null value fails the !! check and a non-numeric
                    // value makes parseInt throw.
                    dataEntity.setFid(Integer.parseInt(docsBean.fid!!))
                    dataEntity.setTid(docsBean.tid)
                    dataEntity.title = docsBean.title
                    dataEntity.content = docsBean.content
                    dataEntity.created_at = docsBean.created_at
                    dataEntity.username = docsBean.username
                    results.add(dataEntity)
                }
            } else if (page > 0) {
                // An empty later page undoes the page++ from load-more, so the next load-more asks
                // for the same page again.
                page--
            }
        }
        dealDialogStatus(false)
        // The status depends on all accumulated results, so an empty later page still shows
        // SUCCESS with the earlier items.
        if (results.size > 0) {
            postAdapter!!.notifyDataSetChanged()
            handleWithStatus(AppLoadStatus.SUCCESS)
        } else {
            CustomToast.showToast(activity, "没有查询到结果")
            handleWithStatus(AppLoadStatus.EMPTY)
        }
    }

    private fun handleError(throwable: Throwable) {
        dealDialogStatus(false)
        CustomToast.showToast(activity, throwable.message)
        // Any failure, on any page, switches the load layout to the error state, whose retry
        // listener searches again.
        handleWithStatus(AppLoadStatus.ERROR)
    }

    /**
     * 加载搜索历史关键字
     */
    private fun loadHistoryKeys() {
        historyKeys.clear()
        val keyList = Hawk.get("SEARCH_HISTORY_KEY",
                ArrayList<String>())
        if (keyList.size > 0) {
            val size = keyList.size
            // Copies stored keys in order and stops once the index passes 5.
            for (index in 0 until size) {
                historyKeys.add(keyList.get(index))
                if (index > 5) {
                    break
                }
            }
            findViewById<SuperRecyclerView>(ViewIds.recycler_view_search_key).setVisibility(View.VISIBLE)
            historyAdapter!!.notifyDataSetChanged()
        } else {
            findViewById<SuperRecyclerView>(ViewIds.recycler_view_search_key).setVisibility(View.GONE)
        }
    }

    /**
     * The mode is fixed by what onCreate received: a passed list means local filtering.
     */
    private fun isLocalSearch(): Boolean {
        return passedData != null
    }

    // ---------------------------------------------------------------------
    // 适配器与交互
    // ---------------------------------------------------------------------

    private fun selectResultAdapter() {
        // The adapter is built with the current night-mode flag.
        val currentMode = mDayNightHelper.isNight()
        postAdapter = PostListAdapter(mContext, results, currentMode)
        postAdapter!!.setPostListAdapterClickListener(object : PostListAdapter.PostListAdapterClickListener {
            override fun onClickEvent(item: Subject.DataEntity, position: Int) {
                CommonConfig.skipToPostDetail(activity, item)
            }

            // Long press is accepted but does nothing.
            override fun onLongClickEvent(item: Subject.DataEntity, position: Int) {
            }
        })
    }

    private fun showTypeSelectDialog() {
        // The action sheet is built once and reused on later taps.
        if (typeDialog == null) {
            val builder = ActionSheetDialogBuilder(activity)
            builder.setButtons(typeLabels,
                    false, object : ActionSheetDialogBuilder.ActionSheetDialogOnClickListener {
                override fun onClick(dialog: Dialog?, which: Int) {
                    selectSearchType(which)
                }
            })
            typeDialog = builder.create()
        }
        typeDialog?.show()
    }

    private fun selectSearchType(which: Int) {
        // The cancel label sits past the end of searchTypes, so choosing it leaves the type and
        // label unchanged.
        if (searchTypes.size > which) {
            searchType = searchTypes[which]
            val typeView = findViewById<TextView>(ViewIds.tv_type)
            typeView.setText(typeLabels[which])
        }
    }
}
