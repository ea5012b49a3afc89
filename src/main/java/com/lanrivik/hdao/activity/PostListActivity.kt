/*
 * Shows a paged list of posts for one forum taken from the launching intent, with buttons to step
 * through the list, refresh, write a post, search, open a post by id, or save a post to local
 * favorites. initViews wires the listeners and the adapter, then starts the first load. Every load
 * goes through refreshData: an optional Hawk-cached list is concatenated with the network page for
 * currPage, posts matching stored filter keywords are dropped while a hit count is kept per
 * keyword, and on the main thread the result replaces or extends dataList. currPage is shared by
 * the refresh and load-more callbacks and refreshData, and is rolled back when a page arrives
 * empty or fails, so the next load-more asks for the same page again. Most handlers dereference
 * forumEntity with !!, so the code relies on initToolBar having already set it.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.lanrivik.hdao.R
import com.lanrivik.hdao.adapter.PostListAdapter
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.Island
import com.lanrivik.hdao.model.SendPostModel
import com.lanrivik.hdao.model.Subject.DataEntity
import com.lanrivik.library.listener.CommonRequestListener
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadStatus
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView
import kotlinx.android.synthetic.main.activity_post_list.*
import rx.Observable
import rx.Subscription

class PostListActivity : AppBaseActivity(), View.OnClickListener, View.OnLongClickListener {
    private var forumEntity: Island.ForumsEntity? = null
    private var adapter: PostListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds only the latest read; refreshData reloads it from Hawk for every post it filters, so
     * keyword edits take effect on the next load.
     */
    private var filterKeywords: ArrayList<String>? = null
    /**
     * 1-based page number: reset to 1 on refresh and incremented before each load-more.
     */
    private var currPage = 0
    /**
     * Only the most recent load is kept here; onDestroy unsubscribes it so no result reaches the
     * views after the activity is gone.
     */
    private var listSubscription: Subscription? = null
    private var sendByIdDialog: CustomDialog? = null
    private var favoriteDialog: CustomDialog? = null
    /**
     * Set on every long press so the single reused favorite dialog saves the post pressed last,
     * not the one pressed when the dialog was built.
     */
    private var selectedItem: DataEntity? = null
    /**
     * The adapter receives this same list, so it is changed in place and then notifyDataSetChanged
     * is called; it is never reassigned.
     */
    private val dataList = ArrayList<DataEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_post_list)
    }

    override fun onDestroy() {
        super.onDestroy()
        listSubscription?.unsubscribe()
        forumEntity = null
    }

    override fun initToolBar() {
        super.initToolBar()
        // The cast allows null, but the toolbar title uses !!, so a missing extra throws here.
        forumEntity = intent.getSerializableExtra("PASS_DATA") as Island.ForumsEntity?
        toolbar.title = forumEntity!!.name
        setSupportActionBar(toolbar)
    }

    override fun initViews() {
        iv_navigation_up.setOnClickListener(this)
        iv_navigation_up.setOnLongClickListener(this)
        iv_refresh.setOnClickListener(this)
        iv_navigation_down.setOnClickListener(this)
        iv_navigation_down.setOnLongClickListener(this)
        iv_send_post.setOnClickListener(this)
        rl_search.setOnClickListener(this)
        adapter = PostListAdapter(activity, dataList, true, mDayNightHelper.isNight())
        adapter!!.setPostListAdapterClickListener(object : PostListAdapter.PostListAdapterClickListener {
            override fun onClickEvent(item: DataEntity, position: Int) {
                item.isExit = true
                CommonConfig.skipToPostDetail(activity, item)
            }

            override fun onLongClickEvent(item: DataEntity, position: Int) {
                selectedItem = item
                // Built once on the first long press and reused afterwards; its callback reads
                // selectedItem, not the item captured by this closure.
                if (favoriteDialog == null) {
                    favoriteDialog = CustomDialog.newConfirmInstance(activity)
                    favoriteDialog!!.setTitle("是否添加到本地收藏")
                    favoriteDialog!!.setCancelBtnText("我不")
                    favoriteDialog!!.setConfirmBtnText("好的")
                    favoriteDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                        override fun onPositive(dialog: CustomDialog) {
                            super.onPositive(dialog)
                            // Shows the loading state; it is cleared inside the result callback
                            // once the save finishes.
                            dealDialogStatus(true)
                            CommonConfig.addSubjectToHawk("HAWK_CACHE_THIRD_FRAGMENT", selectedItem, object : CommonRequestListener {
                                override fun getResult(obj: Any?) {
                                    // Posted to the UI thread so the dialog state and toast are
                                    // changed there whatever thread the listener is called on.
                                    activity.runOnUiThread {
                                        dealDialogStatus(false)
                                        // A false result is reported to the user as the post
                                        // probably being saved already.
                                        val state = obj as Boolean
                                        if (state) {
                                            CustomToast.showToast(activity, "添加收藏成功")
                                        } else {
                                            CustomToast.showToast(activity, "添加收藏失败，估计收藏已存在")
                                        }
                                    }
                                }
                            })
                        }
                    })
                }
                if (!favoriteDialog!!.isShowing) {
                    favoriteDialog!!.show()
                }
            }
        })
        recycler_view_base.setRefreshEnabled(true)
        recycler_view_base.setLoadMoreEnabled(true)
        recycler_view_base.isNestedScrollingEnabled = false
        recycler_view_base.itemAnimator = null
        recycler_view_base.setRefreshProgressStyle(23)
        recycler_view_base.setLoadingMoreProgressStyle(23)
        layoutManager = LinearLayoutManager(activity)
        layoutManager!!.isSmoothScrollbarEnabled = true
        layoutManager!!.isAutoMeasureEnabled = true
        recycler_view_base.layoutManager = layoutManager
        recycler_view_base.setLoadingListener(object : SuperRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Pull-to-refresh: page 1, clear the list, skip reading the cache, and overwrite
                // the cached list.
                currPage = 1
                refreshData(false, true, false,true)
            }

            override fun onLoadMore() {
                // Incremented before loading; if the page comes back empty or fails, the
                // subscriber in refreshData decrements it again.
                currPage++
                refreshData(false, false, false,false)
            }
        })
        recycler_view_base.adapter = adapter
        currPage = 1
        // First load when the screen opens, with firstTime true and otherwise the same arguments
        // as pull-to-refresh.
        refreshData(true, true, false,true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.post_list_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send_by_id) {
            if (sendByIdDialog == null) {
                sendByIdDialog = CustomDialog.newConfirmInstance(activity, false)
                sendByIdDialog!!.setTitle("请输入帖子ID")
                sendByIdDialog!!.setConfirmBtnText("确定")
                sendByIdDialog!!.setCancelBtnText("取消")
                sendByIdDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                    override fun onPositive(dialog: CustomDialog, editText: EditText) {
                        super.onPositive(dialog, editText)
                        val id = editText.text.toString()
                        // Blank input is ignored and the dialog simply closes without opening
                        // anything.
                        if (!TextUtils.isEmpty(id)) {
                            CommonConfig.skipToPostDetail(activity, forumEntity!!.id, id)
                        }
                    }
                })
            }
            if (!sendByIdDialog!!.isShowing) {
                sendByIdDialog!!.show()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLongClick(v: View?): Boolean {
        when (v!!.id) {
            R.id.iv_navigation_up -> CommonConfig.moveToPosition(layoutManager, recycler_view_base, 0)
            // Long press on down targets index dataList.size + 1, one past the number of posts.
            R.id.iv_navigation_down -> CommonConfig.moveToPosition(layoutManager, recycler_view_base, dataList.size + 1)
        }
        return true
    }

    override fun onClick(v: View?) {
        var position: Int
        when (v!!.id) {
            R.id.iv_navigation_up -> {
                // Steps one item above the first visible one: if item 5 is first visible, position
                // is 4 and the list moves there; if item 1 is first visible, 1 > 1 fails and the
                // toast is shown.
                position = layoutManager!!.findFirstVisibleItemPosition() - 1
                Logger.e("firstItemPosition is " + (position + 1) + "")
                if (position + 1 > 1 && dataList.size > position) {
                    CommonConfig.moveToPosition(layoutManager!!, recycler_view_base, position)
                } else {
                    CustomToast.showToast(activity, "已经不能再往上了")
                }
            }
            R.id.iv_navigation_down -> {
                position = layoutManager!!.findLastVisibleItemPosition()
                Logger.e("lastItemPosition is $position")
                // findLastVisibleItemPosition returns -1 when nothing is laid out; it is treated
                // as 1 so the check below still has a sane value.
                if (position < 0) {
                    position = 1
                }
                // Moves one below the last visible item: last visible 7 with 10 posts moves to 8;
                // with 8 posts, 8 > 8 fails and the toast is shown.
                if (dataList.size > position + 1) {
                    CommonConfig.moveToPosition(layoutManager!!, recycler_view_base, position + 1)
                } else {
                    CustomToast.showToast(activity, "已经不能再往下了")
                }
            }

            R.id.iv_refresh -> {
                currPage = 1
                refreshData(true, true, false,true)
            }

            R.id.iv_send_post -> {
                val sendPostEntity = SendPostModel(forumEntity!!.id, forumEntity!!.name!!, false)
                CommonConfig.skipToSendPostDetail(activity, sendPostEntity)
            }

            R.id.rl_search -> CommonConfig.skipToSearch(activity, forumEntity!!.id)
        }
    }

    //true 代表清除列表
    override fun refreshData(firstTime: Boolean, clearList: Boolean, useCache: Boolean, saveCache: Boolean) {
        super.refreshData(firstTime, clearList, useCache, saveCache)
        Logger.d("refreshData currPage $currPage")
        // Cached list first (if requested), then the network list
        listSubscription = Observable.concat(Observable.create<List<DataEntity>> { subscriber ->
            if (useCache) {
                val postList = Hawk.get<List<DataEntity>>("HAWK_CACHE_POST_LIST_BY_ID" + forumEntity!!.id, null)
                if (postList != null) {
                    Logger.d("读取本地缓存存在")
                    subscriber.onNext(postList)
                } else {
                    Logger.d("读取本地缓存不存在,加载网络数据")
                    subscriber.onCompleted()
                }
            } else {
                Logger.d("强制刷新，不加载本地缓存")
                subscriber.onCompleted()
            }
        }.map { cachedPosts ->
            val subjectEntitys = ArrayList<DataEntity>()
            for (subjectEntity in cachedPosts) {
                // An empty keyword list lets every post through unchanged.
                filterKeywords = Hawk.get("HAWK_KEY_WORD_FILTER", ArrayList<String>())
                if (!filterKeywords!!.isEmpty()) {
                    // Cached posts are matched on their whole toString text, whereas network posts
                    // below are matched on the title only.
                    val matchedKeyword = matchFilterWord(subjectEntity.toString(), filterKeywords!!)
                    if (TextUtils.isEmpty(matchedKeyword)) {
                        subjectEntitys.add(subjectEntity)
                    } else {
                        // Keeps a hit count for each keyword under its own key, e.g. a stored
                        // count of 2 becomes 3 when one more post is dropped.
                        val keyCount = Hawk.get("HAWK_KEY_WORD_COUNT_FILTER_" + matchedKeyword, 0)
                        Hawk.put("HAWK_KEY_WORD_COUNT_FILTER_" + matchedKeyword, keyCount + 1)
                    }
                } else {
                    subjectEntitys.add(subjectEntity)
                }
            }
            subjectEntitys
        }.subscribeOn(rx.schedulers.Schedulers.io()), Observable.create<List<DataEntity>> { subscriber ->
            Logger.d("加载网络数据")
            val request = CookieRequest()
            // Requests the current page; a null result is turned into an empty list and a request
            // error is passed on as an error to the final subscriber.
            request.getSubjectData(forumEntity!!.id, currPage).subscribe({ posts ->
                if (posts != null) {
                    subscriber.onNext(posts)
                } else {
                    // A null response counts as an empty page, so the subscriber below rolls
                    // currPage back and ends the loading state.
                    subscriber.onNext(ArrayList())
                }
            }) { throwable ->
                Logger.d(throwable.message)
                subscriber.onError(throwable)
            }
        }.map { subjectEntities ->
            val postList = ArrayList<DataEntity>()
            for (subjectEntity in subjectEntities) {
                filterKeywords = Hawk.get("HAWK_KEY_WORD_FILTER", ArrayList<String>())
                if (!filterKeywords!!.isEmpty()) {
                    // A post with a null title throws here, and map turns that into an error, so
                    // it ends in the error branch that rolls back currPage.
                    val matchedKeyword = matchFilterWord(subjectEntity.title!!, filterKeywords!!)
                    if (TextUtils.isEmpty(matchedKeyword)) {
                        postList.add(subjectEntity)
                    } else {
                        Logger.d("存在关键字$matchedKeyword")
                        val keyCount = Hawk.get("HAWK_KEY_WORD_COUNT_FILTER_" + matchedKeyword, 0)
                        Hawk.put("HAWK_KEY_WORD_COUNT_FILTER_" + matchedKeyword, keyCount + 1)
                    }
                } else {
                    postList.add(subjectEntity)
                }
            }
            postList
        }.doOnNext { subjectEntitys ->
            if (subjectEntitys != null) {
                // Stores the filtered page under a key per forum id; only calls with saveCache
                // true (refresh and first load) write it, so load-more pages never overwrite the
                // cache.
                if (saveCache) {
                    Hawk.put("HAWK_CACHE_POST_LIST_BY_ID" + forumEntity!!.id, subjectEntitys)
                }
            }
        }.subscribeOn(rx.schedulers.Schedulers.io())).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    if (clearList) {
                        // Clearing happens before the empty check, so a refresh that returns
                        // nothing still leaves an empty list and the empty status.
                        dataList.clear()
                    }
                    if (list != null && list.isNotEmpty()) {
                        Logger.d("获取数据成功")
                        dataList.addAll(list)
                        adapter!!.notifyDataSetChanged()
                    } else {
                        CustomToast.showToast(activity, getString(R.string.no_more_data))
                        // An empty page undoes the increment: if page 3 is empty, currPage goes
                        // back to 2 and the next load-more asks for page 3 again. After an empty
                        // refresh it drops to 0.
                        currPage--
                    }
                    updateLoadStatus()
                }) { throwable ->
                    Logger.w(throwable.toString())
                    // Errors undo the page increment just like an empty page and still end the
                    // loading state.
                    currPage--
                    updateLoadStatus()
                }
    }

    /**
     * Hides the loading dialog and picks SUCCESS or EMPTY from the whole list, not from the last
     * page, so an empty load-more keeps SUCCESS.
     */
    private fun updateLoadStatus() {
        dealDialogStatus(false)
        if (dataList.size > 0) {
            handleWithStatus(AppLoadStatus.SUCCESS)
        } else {
            handleWithStatus(AppLoadStatus.EMPTY)
        }
    }

    /**
     * Returns the first non-empty keyword contained in checkStr, matched case-sensitively, or ""
     * when none matches; callers treat "" as keep the post.
     */
    private fun matchFilterWord(checkStr: String, filterKeywords: ArrayList<String>): String {
        var target: String? = null
        for (keyword in filterKeywords) {
            if (!TextUtils.isEmpty(keyword) && checkStr.contains(keyword)) {
                target = keyword
                break
            }
        }
        return target ?: ""
    }
}
