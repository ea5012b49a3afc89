/*
 * Shows a thread page by page. initViews wires the adapter and the list, then refreshData fetches
 * page currPage through CookieRequest and appends its replies to dataList, with the topic as a
 * floor-0 first row. Each fetched page that has replies is also kept whole in pages, and so is a
 * first page whose reply list is empty; exportPost serialises pages to a per-thread file for the
 * offline viewer. Pull-to-refresh resets currPage to 1 and clears both lists, while load-more
 * advances currPage and steps it back after an empty or failed page. The first topic seen also
 * fills in the passed thread entity and records it in browsing history.
 */
package com.lanrivik.hdao.activity

import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.lanrivik.hdao.R
import com.lanrivik.hdao.adapter.PostDetailAdapter
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.AppConfig
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.BgWelcome
import com.lanrivik.hdao.model.PostDetailModel
import com.lanrivik.hdao.model.PostImageModel
import com.lanrivik.hdao.model.SendPostModel
import com.lanrivik.hdao.model.Subject.DataEntity
import com.lanrivik.library.rxbus.ParamsBean
import com.lanrivik.library.utils.ActivityUtil
import com.lanrivik.library.utils.FileUtils
import com.lanrivik.library.utils.GsonUtils
import com.lanrivik.library.utils.glide.GlideUtils
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.imageTextView.ImageTextViewExtend
import com.lanrivik.library.views.loadingview.AppLoadStatus
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView
import kotlinx.android.synthetic.main.activity_post_detail.*
import java.io.File

/**
 * 帖子详情：主题和回复按页加载（PASS_DATA = 帖子，至少带 fid 和 tid），
 * 已加载的页可以离线保存到 CACHE_LOCAL_POST_PATH + fid_tid，供离线帖子列表读取。
 */
class PostDetailActivity : AppBaseActivity() {
    /**
     * The thread passed in as PASS_DATA. It is read in initToolBar, which initActivity runs before
     * initViews, so the later !! uses find it set.
     */
    private var dataEntity: DataEntity? = null
    /**
     * Topic of the page that first filled an empty list. The reply screen uses it for the thread
     * id and title, and exportPost uses it for the file name.
     */
    private var topic: PostDetailModel.TopicEntity? = null
    private var adapter: PostDetailAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * 1-based number of the page last requested. It is set to 1 before the first load and before
     * every refresh.
     */
    private var currPage = 0
    /**
     * Rows bound by the adapter. Index 0 is the topic row when a topic came back, followed by
     * replies in load order.
     */
    private val dataList = ArrayList<PostDetailModel.ReplyEntity.DataEntity>()
    // 已加载的页，原样保存为离线帖子
    private val pages = ArrayList<PostDetailModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 接收图片浏览页的"跳到该楼"事件
        needToRxBus = true
        // initActivity subscribes to RxBus only if needToRxBus is already true, so the flag has to
        // be set before this call.
        initActivity(R.layout.activity_post_detail)
    }

    override fun initToolBar() {
        super.initToolBar()
        // The toolbar falls back to the thread id when the passed entity has no title.
        // recordHistory later replaces it with the topic title.
        dataEntity = intent.getSerializableExtra("PASS_DATA") as DataEntity?
        toolbar.title = dataEntity!!.title ?: dataEntity!!.tid
        setSupportActionBar(toolbar)
    }

    override fun initViews() {
        // The picture flags come from stored settings. showUserBackground also makes the
        // background view visible as a side effect, and its result is passed on to the adapter.
        adapter = PostDetailAdapter(activity, dataList, Hawk.get("NO_PICTURE_MODEL_OPEN", false),
                Hawk.get("ANIMATION_PICTURE_MODEL_OPEN", false), false, showUserBackground(), mDayNightHelper.isNight)
        adapter!!.setOnClickListener(object : PostDetailAdapter.OnClickListener {
            override fun onItemClick(view: View?, position: Int, item: PostDetailModel.ReplyEntity.DataEntity?) {
            }

            override fun onCopyClick(view: View?, position: Int, item: PostDetailModel.ReplyEntity.DataEntity?) {
                // Copies the same text the reply screen quotes: the parsed text first, then the
                // raw content.
                clipboardManager?.primaryClip = ClipData.newPlainText("content", getItemText(item!!))
                CustomToast.showToast(activity, "已复制")
            }

            override fun onReplyClick(view: View?, position: Int, item: PostDetailModel.ReplyEntity.DataEntity?) {
                // 回复发往该帖，引用被点的楼层
                val sendPostModel = SendPostModel(topic?.id ?: dataEntity!!.id, topic?.title ?: (dataEntity!!.title ?: ""), true)
                sendPostModel.floorNum = item!!.floor
                sendPostModel.replyContent = getItemText(item)
                sendPostModel.replyTime = item.created_at
                // bbsbigimage travels as trueId, which SendPostActivity reads as a 1-based index
                // into MappingConfig.imageIds for the quoted avatar.
                sendPostModel.trueId = item.bbsbigimage
                sendPostModel.nickName = item.username ?: "= ="
                CommonConfig.skipToSendPostDetail(activity, sendPostModel)
            }
        })
        adapter!!.setImageTextListener(object : ImageTextViewExtend.ImageTextListener {
            override fun onImageUrlClick(images: List<String>?, position: Int) {
                openImages(images, position)
            }

            override fun onLinkUrlClick(url: String?) {
                // 与首页"直达"相同：站内帖子链接在本应用内打开，其余交给浏览器
                if (url!!.contains("https://www.nmmnm.co/showmsg/forumid/") || url.contains("https://nmmnm.co/showmsg/forumid/")) {
                    PostDetailAdapter.dealUrlClickLocalSkip(activity, url)
                } else {
                    PostDetailAdapter.dealUrlClickDefault(activity, url)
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
        recycler_view_base.layoutManager = layoutManager
        recycler_view_base.setLoadingListener(object : SuperRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Refresh passes clearList true, so the callback empties dataList and pages before
                // adding page 1.
                currPage = 1
                refreshData(false, true, false, false)
            }

            override fun onLoadMore() {
                // If this page comes back empty or the request fails, the callback decrements
                // currPage again, so the next load-more asks for the same page.
                currPage++
                refreshData(false, false, false, false)
            }
        })
        recycler_view_base.adapter = adapter
        currPage = 1
        // firstTime true makes the base class show its loading state for this first load only.
        refreshData(true, true, false, false)
    }

    override fun rxBusCallResult(eParams: ParamsBean?) {
        super.rxBusCallResult(eParams)
        // handleResult is cast to Int and matched against each row's floor. For example, floor 0
        // is the topic row at index 0, so the list scrolls to position 1.
        if (eParams!!.dealType == "SKIP_TO_FLOOR_IN_PICTURE") {
            val floor = eParams.handleResult as Int
            val index = dataList.indexOfFirst { it.floor == floor }
            // 列表位置 0 是刷新头，数据从位置 1 开始
            if (index >= 0) {
                CommonConfig.moveToPosition(layoutManager, recycler_view_base, index + 1)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.post_detail_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_export_post) {
            exportPost()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only fid, tid and currPage shape the request. useCache and saveCache are handed to the base
     * class and not read here.
     */
    override fun refreshData(firstTime: Boolean, clearList: Boolean, useCache: Boolean, saveCache: Boolean) {
        super.refreshData(firstTime, clearList, useCache, saveCache)
        Logger.d("refreshData currPage $currPage")
        CookieRequest().getPostDetail(dataEntity!!.fid, dataEntity!!.tid, currPage).subscribe({ model ->
            if (clearList) {
                dataList.clear()
                pages.clear()
            }
            // 主题作为第一行，只加一次
            if (dataList.isEmpty() && model?.topic != null) {
                topic = model.topic
                dataList.add(topicToRow(topic!!))
                recordHistory(topic!!)
            }
            val replies = model?.reply?.data
            // A page with an empty reply list is kept only while pages is still empty, so a thread
            // without replies can still be exported with its topic.
            if (replies != null && (replies.isNotEmpty() || pages.isEmpty())) {
                pages.add(model)
            }
            // Example: page 3 returns no replies, so currPage goes back to 2 and the next
            // load-more requests page 3 again.
            if (replies != null && replies.isNotEmpty()) {
                dataList.addAll(replies)
            } else {
                CustomToast.showToast(activity, getString(R.string.no_more_data))
                // 空页回退页码，下次加载更多仍请求这一页
                currPage--
            }
            adapter!!.notifyDataSetChanged()
            updateLoadStatus()
        }) { throwable ->
            Logger.w(throwable.toString())
            // A failed request gives its page number back. The rows already loaded then decide
            // between SUCCESS and EMPTY, and no separate error state is shown.
            currPage--
            updateLoadStatus()
        }
    }

    /**
     * Both calls below stop the list's refresh and load-more indicators, so every load path ends
     * through this method.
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
     * 记入浏览历史（第二页签），以主题的 id 为准
     */
    private fun recordHistory(topic: PostDetailModel.TopicEntity) {
        // Changes the entity passed in the intent. Its id always becomes the topic id, but title,
        // username, created_at and content are filled only where still null, so passed-in values
        // win.
        val entity = dataEntity!!
        entity.id = topic.id
        if (entity.title == null) {
            entity.title = topic.title
            toolbar.title = topic.title
        }
        if (entity.username == null) entity.username = topic.username
        if (entity.created_at == null) entity.created_at = topic.created_at
        if (entity.content == null) entity.content = topic.content
        CommonConfig.addSubjectToHawk("HAWK_CACHE_SECOND_FRAGMENT", entity, null)
    }

    /**
     * 已加载的页以 PostDetailModel 的 JSON 列表写入 CACHE_LOCAL_POST_PATH + fid_tid
     */
    private fun exportPost() {
        // A topic is required as well as a saved page, because the file name is built from the
        // topic's fid and tid.
        if (pages.isEmpty() || topic == null) {
            CustomToast.showToast(activity, "帖子还没有加载完成")
            return
        }
        // Example: fid 4 and tid 1200 give CACHE_LOCAL_POST_PATH + "4_1200". Exporting the same
        // thread again targets the same path.
        val filePath = AppConfig.CACHE_LOCAL_POST_PATH + topic!!.fid + "_" + topic!!.tid
        // The JSON is built on the UI thread from a copy of pages, so loads that finish while the
        // writer thread runs do not change what gets written.
        val json = GsonUtils.objectToJson(ArrayList(pages))
        dealDialogStatus(true)
        // The write runs on a plain thread. runOnUiThread then hides the dialog and shows the
        // result toast.
        Thread(Runnable {
            val success = FileUtils.writeFile(filePath, json, false)
            activity.runOnUiThread {
                dealDialogStatus(false)
                CustomToast.showToast(activity, if (success) "离线保存成功" else "离线保存失败")
            }
        }).start()
    }

    /**
     * 打开图片浏览：本帖已加载的所有图片（带楼层），从被点的那张开始
     */
    private fun openImages(images: List<String>?, position: Int) {
        // Builds one flat list of every image in all loaded rows, each tagged with its row's
        // floor. The start index is the count of images before the tapped row plus the tapped
        // position. Example: row A has 2 images and row B has 3; tapping B's third image (position
        // 2) gives current 4.
        val postImages = ArrayList<PostImageModel>()
        var current = 0
        for (item in dataList) {
            // Rows without parsed HTML or without images add nothing and are skipped.
            val itemImages = item.htmlDataModel?.images ?: continue
            // === compares references, so only the exact list instance held by the tapped row
            // matches. If none matches, browsing starts at 0.
            if (itemImages === images) {
                current = postImages.size + position
            }
            for (url in itemImages) {
                postImages.add(PostImageModel(item.floor, url))
            }
        }
        val intent = Intent(activity, ImageBrowseActivity::class.java)
        intent.putExtra("images", postImages)
        intent.putExtra("position", current)
        ActivityUtil.startActivityByAnim(activity, intent)
    }

    /**
     * 看帖背景模式打开且设置过背景时显示背景图
     */
    private fun showUserBackground(): Boolean {
        val bg = Hawk.get<BgWelcome>("BG_POST_DETAIL_PATH_KEY", null)
        // Returns false without touching the view when the setting is off or no background was
        // saved.
        if (!Hawk.get("DETAIL_BACKGROUND_SETTING", false) || bg == null) {
            return false
        }
        iv_owner_background.visibility = View.VISIBLE
        val url: String? = bg.localPictureUrl
        // An empty path, or one containing "local_pci", loads the bundled resource id. Any other
        // path is loaded as a file.
        if (TextUtils.isEmpty(url) || url!!.contains("local_pci")) {
            GlideUtils.showResource(activity, iv_owner_background, bg.resId)
        } else {
            GlideUtils.showResource(activity, iv_owner_background, File(url))
        }
        return true
    }

    private fun getItemText(item: PostDetailModel.ReplyEntity.DataEntity): String {
        // Prefers the text built by htmlDataModel, then the raw content, then an empty string.
        return item.htmlDataModel?.lastContentBuilder?.toString() ?: (item.content ?: "")
    }

    companion object {
        /**
         * 主题显示为列表第一行（0 楼）
         */
        fun topicToRow(topic: PostDetailModel.TopicEntity): PostDetailModel.ReplyEntity.DataEntity {
            // Shared with PostExportDetailActivity, so the live and offline screens show the topic
            // the same way. Only id, floor 0, author, time, content and bbsbigimage are copied.
            val row = PostDetailModel.ReplyEntity.DataEntity()
            row.id = topic.id
            row.floor = 0
            row.username = topic.username
            row.created_at = topic.created_at
            row.content = topic.content
            row.bbsbigimage = topic.bbsbigimage
            return row
        }
    }
}
