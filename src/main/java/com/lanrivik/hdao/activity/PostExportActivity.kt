/*
 * Lists posts saved for offline reading and lets the user open or delete them. refreshData reads
 * every file in the local post cache directory on a worker thread and merges each file's pages
 * into one PostDetailModel. It then hands the results to the UI thread, which fills models and
 * sets the load status. A tap opens the saved post; a long press asks for confirmation, deletes
 * the file and removes the entry from models, which the adapter shares.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.orhanobut.logger.Logger
import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds
import com.lanrivik.hdao.adapter.PostExportAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.AppConfig
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.PostDetailModel
import com.lanrivik.library.utils.FileUtils
import com.lanrivik.library.utils.GsonUtils
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadStatus
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView

import java.io.File

class PostExportActivity : AppBaseActivity() {

    /**
     * Shared with the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val models = ArrayList<PostDetailModel>()

    private var adapter: PostExportAdapter? = null

    private var dialog: CustomDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_post_export_list)
    }

    override fun initViews() {
        adapter =
                PostExportAdapter(activity, models, mDayNightHelper.isNight)
        adapter!!.setPostListAdapterClickListener(object :
                PostExportAdapter.PostListAdapterClickListener {
            override fun onClickEvent(model: PostDetailModel?, position: Int) {
                CommonConfig.skipToExportPostDetail(activity, model)
            }

            override fun onLongClickEvent(postModel: PostDetailModel?, position: Int) {
                // The confirm dialog is built again for each long press while none is showing, so
                // its callback deletes the post that was long-pressed.
                if (dialog?.isShowing != true) {
                    dialog = CustomDialog.newConfirmInstance(activity)
                    dialog!!.setContent("是否删除该离线帖子")
                    dialog!!.setConfirmBtnText("是的")
                    dialog!!.setCancelBtnText("不是")
                    dialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                        override fun onPositive(dialog: CustomDialog) {
                            super.onPositive(dialog)
                            val model = postModel as PostDetailModel
                            // The file name is the topic's fid and tid joined by an underscore, so
                            // fid 12 and tid 3456 give the cache path followed by 12_3456.
                            val filePath = AppConfig.CACHE_LOCAL_POST_PATH + model.topic!!.fid + "_" + model.topic!!.tid
                            val success = FileUtils.deleteFile(filePath)
                            CustomToast.showToast(activity, if (success) "删除成功" else "删除失败")
                            if (success) {
                                // The entry is dropped only when the file was really deleted,
                                // keeping the list in step with the directory the next refresh
                                // reads.
                                models.remove(model)
                                adapter!!.notifyDataSetChanged()
                            }
                        }
                    })
                }
                // Runs for both a newly built dialog and one still on screen; the check keeps show
                // from being called twice.
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                }
            }
        })

        // Pull-to-refresh and load-more are off; the whole list comes from one pass over the cache
        // directory.
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setRefreshEnabled(false)
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setLoadMoreEnabled(false)
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setNestedScrollingEnabled(false)
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setItemAnimator(null)
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setRefreshProgressStyle(23)
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setLoadingMoreProgressStyle(23)
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setLayoutManager(LinearLayoutManager(activity))
        findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setAdapter(adapter)
        // isRefresh is true, so any models already shown are cleared before the loaded ones are
        // added.
        refreshData(true, true, false, false)
    }

    override fun refreshData(
            changeLoadingStatus: Boolean,
            isRefresh: Boolean,
            isLoadMore: Boolean,
            isUserV: Boolean
    ) {
        super.refreshData(changeLoadingStatus, isRefresh, isLoadMore, isUserV)

        // Files are read and parsed on a worker thread; models, which the adapter reads, is
        // changed only on the UI thread.
        Thread(Runnable {
            // listFiles returns null when the directory does not exist, and the check below treats
            // that like an empty directory, ending in the EMPTY status.
            val fileArr = File(AppConfig.CACHE_LOCAL_POST_PATH).listFiles()
            val loaded = ArrayList<PostDetailModel>()
            if (fileArr != null && fileArr.isNotEmpty()) {
                for (file in fileArr) {
                    val currFileStr = FileUtils.readFileToString(file.absolutePath)
                    Logger.d(" currFileStr is $currFileStr")
                    // Each file holds a JSON array of pages; PostListTypeToken keeps the element
                    // type so Gson builds PostDetailModel items.
                    val pages = GsonUtils.newInstance()
                        .fromJson<List<PostDetailModel>>(currFileStr, PostListTypeToken().type)
                    var topic: PostDetailModel.TopicEntity? = null
                    var replyEntity: PostDetailModel.ReplyEntity? = null
                    var datas: MutableList<PostDetailModel.ReplyEntity.DataEntity> =
                            ArrayList()
                    // The first topic and reply are kept and every page's reply data is appended,
                    // so pages with 20, 20 and 5 replies become one model with 45 replies under
                    // the first page's topic. Every page needs reply data and the file at least
                    // one page, or the !! assertions throw.
                    for (element in pages) {
                        if (topic == null) {
                            topic = element.topic
                        }
                        if (replyEntity == null) {
                            replyEntity = element.reply
                        }
                        datas.addAll(element.reply!!.data!!)
                    }
                    replyEntity!!.data = datas
                    val model = PostDetailModel()
                    model.topic = topic
                    model.reply = replyEntity
                    loaded.add(model)
                }
            }
            activity.runOnUiThread {
                if (isRefresh) {
                    models.clear()
                }
                models.addAll(loaded)
                if (models.size > 0) {
                    handleWithStatus(AppLoadStatus.SUCCESS)
                    adapter!!.notifyDataSetChanged()
                } else {
                    handleWithStatus(AppLoadStatus.EMPTY)
                }

            }
        }).start()

    }


}
