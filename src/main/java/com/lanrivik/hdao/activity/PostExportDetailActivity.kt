/*
 * Displays one saved PostDetailModel from the Intent without network access. initViews builds the
 * same row layout as the live screen: the topic row first via PostDetailActivity.topicToRow, then
 * that page's replies. Refresh and load-more are turned off, so the list never changes after it is
 * bound.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.adapter.PostDetailAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.model.PostDetailModel
import kotlinx.android.synthetic.main.activity_post_export_detail.*

/**
 * 离线帖子详情（PASS_DATA = 从离线文件读出的 PostDetailModel）：主题和全部回复，不联网。
 */
class PostExportDetailActivity : AppBaseActivity() {
    private var postDetailModel: PostDetailModel? = null
    private var adapter: PostDetailAdapter? = null
    private val dataList = ArrayList<PostDetailModel.ReplyEntity.DataEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before initActivity, because initActivity runs initToolBar and initViews, which
        // both read the model. A null model gives an empty title and an empty list.
        postDetailModel = intent.getSerializableExtra("PASS_DATA") as PostDetailModel?
        initActivity(R.layout.activity_post_export_detail)
    }

    override fun initToolBar() {
        super.initToolBar()
        toolbar.title = postDetailModel?.topic?.title ?: ""
        setSupportActionBar(toolbar)
    }

    override fun initViews() {
        val topic = postDetailModel?.topic
        if (topic != null) {
            dataList.add(PostDetailActivity.topicToRow(topic))
        }
        val replies = postDetailModel?.reply?.data
        if (replies != null) {
            dataList.addAll(replies)
        }
        adapter = PostDetailAdapter(activity, dataList, Hawk.get("NO_PICTURE_MODEL_OPEN", false),
                Hawk.get("ANIMATION_PICTURE_MODEL_OPEN", false), true, false, mDayNightHelper.isNight)
        recycler_view_base.setRefreshEnabled(false)
        recycler_view_base.setLoadMoreEnabled(false)
        recycler_view_base.isNestedScrollingEnabled = false
        recycler_view_base.itemAnimator = null
        recycler_view_base.layoutManager = LinearLayoutManager(activity)
        recycler_view_base.adapter = adapter
    }
}
