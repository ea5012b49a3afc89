/*
 * Lists posts saved as local favourites in Hawk under "HAWK_CACHE_THIRD_FRAGMENT" and lets the
 * user open one or remove it from favourites. Loading runs at the end of initViews, and again when
 * the page becomes visible while the list is still empty. Each load reads the stored list on a
 * background thread and replaces dataList on the UI thread. A long-press opens a single reused
 * confirm dialog. Its positive button asks CommonConfig to remove selectedItem under the same key,
 * and the row is dropped from dataList only when the result is true.
 */
package com.lanrivik.hdao.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds
import com.lanrivik.hdao.adapter.PostListAdapter
import com.lanrivik.hdao.base.AppBaseFragment
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.Subject
import com.lanrivik.library.listener.CommonRequestListener
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadLayout
import com.lanrivik.library.views.loadingview.AppLoadStatus
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView

/**
 * 第三页，本地收藏
 */
class ThirdFragment : AppBaseFragment() {
    /**
     * Shared with the adapter and the search screen; refreshData and a confirmed removal modify
     * it, and both do so on the UI thread.
     */
    private val dataList = ArrayList<Subject.DataEntity>()
    private var postListAdapter: PostListAdapter? = null
    /**
     * Built lazily on the first long-press; the same instance and callback serve every later
     * long-press.
     */
    private var dialog: CustomDialog? = null
    /**
     * Set by each long-press and read twice: when removal is requested, and when the removal
     * result comes back.
     */
    private var selectedItem: Subject.DataEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the same fragment_first layout as the other list pages, so the ids used in
        // initViews and refreshThemeView come from that layout.
        mMainView = View.inflate(activity, R.layout.fragment_first, null)
        return mMainView
    }

    override fun onVisibleToUserChanged(isVisibleToUser: Boolean, isFirstVisible: Boolean) {
        super.onVisibleToUserChanged(isVisibleToUser, isFirstVisible)
        // isVisibleToUser这里用途主要用来第一次加载
        if (isVisibleToUser && dataList.size == 0) {
            // A page that already holds favourites is not reloaded on becoming visible; an empty
            // one is read from Hawk again each time.
            refreshData(true, true, false);
        }
    }

    override fun initViews() {
        initThemeView(view?.findViewById(ViewIds.Id.ll_indicator_root), view?.findViewById(ViewIds.Id.recycler_view_base), R.id.rl_item_partition);
        initRecycleView(view?.findViewById(ViewIds.Id.recycler_view_base));
        setAppLoadLayout(view?.findViewById(ViewIds.Id.app_load_layout))
        // The list handed in here is the same dataList that refreshData refills and deletions
        // shrink.
        postListAdapter = PostListAdapter(activity, dataList, false, mDayNightHelper.isNight);
        postListAdapter!!.setPostListAdapterClickListener(object : PostListAdapter.PostListAdapterClickListener {
            override fun onClickEvent(item: Subject.DataEntity, position: Int) {
                CommonConfig.skipToPostDetail(activity, item);
            }

            override fun onLongClickEvent(item: Subject.DataEntity, position: Int) {
                selectedItem = item
                // Only the first long-press builds and configures the dialog; afterwards just
                // selectedItem changes.
                if (dialog == null) {
                    dialog = CustomDialog.newConfirmInstance(activity);
                    dialog!!.setTitle("是否取消到本地收藏");
                    dialog!!.setCancelBtnText("我不");
                    dialog!!.setConfirmBtnText("好的");
                    dialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                        override fun onPositive(dialog: CustomDialog) {
                            super.onPositive(dialog)
                            // Sets the dialog state busy until the removal result arrives; the
                            // result callback turns it off before looking at the outcome.
                            dealDialogStatus(true)
                            // Uses the key that refreshData reads, so removal and loading work on
                            // the same stored list.
                            CommonConfig.removeSubjectToHawk("HAWK_CACHE_THIRD_FRAGMENT", selectedItem, object : CommonRequestListener {
                                override fun getResult(result: Any?) {
                                    // The result may arrive on any thread, so list, adapter and
                                    // toast work is posted to the UI thread.
                                    activity.runOnUiThread(Runnable {
                                        dealDialogStatus(false)
                                        // A result that is null or not a Boolean makes this cast
                                        // throw.
                                        val success = result as Boolean
                                        if (success) {
                                            // remove() deletes the first entry equal to
                                            // selectedItem and leaves the rest in order.
                                            dataList.remove(selectedItem!!)
                                            postListAdapter!!.notifyDataSetChanged()
                                            CustomToast.showToast(activity, "取消收藏成功")
                                        } else {
                                            CustomToast.showToast(activity, "取消收藏失败，估计收藏不存在")
                                        }
                                    })
                                }
                            })
                        }
                    })
                }
                // dialog is non-null here because the block above creates it; isShowing prevents
                // showing it twice.
                if (!dialog?.isShowing!!) {
                    dialog?.show()
                }
            }
        })
        requireView().findViewById<SuperRecyclerView>(ViewIds.Id.recycler_view_base).setAdapter(postListAdapter);
        // Loads once during setup; if the visibility callback also reloads before this fills the
        // list, each load replaces the list with the same stored entries.
        refreshData(true, false, false);
    }

    /**
     * showLoading, clearList and forceRefresh go only to the base class. Example: the call from
     * initViews passes clearList false, yet dataList is still cleared before the refill.
     */
    override fun refreshData(showLoading: Boolean, clearList: Boolean, forceRefresh: Boolean) {
        super.refreshData(showLoading, clearList, forceRefresh)
        // Reads Hawk storage off the main thread; the stored entries replace dataList on the UI
        // thread, where the adapter reads it.
        Thread(object : Runnable {
            override fun run() {
                // With nothing stored, Hawk hands back the empty default list and the page shows
                // EMPTY.
                val stored = Hawk.get("HAWK_CACHE_THIRD_FRAGMENT", ArrayList<Subject.DataEntity>())
                activity.runOnUiThread(Runnable {
                    dataList.clear()
                    dataList.addAll(stored)
                    // A non-empty result shows SUCCESS and redraws the rows; an empty one only
                    // switches the load layout to EMPTY.
                    if (dataList.size > 0) {
                        handleWihtStatus(AppLoadStatus.SUCCESS);
                        postListAdapter!!.notifyDataSetChanged();
                    } else {
                        handleWihtStatus(AppLoadStatus.EMPTY);
                    }
                    // Clears any busy dialog state left from a removal as well.
                    dealDialogStatus(false)
                })
            }
        }).start()
    }

    fun openSearch() {
        // The search screen receives the favourites currently held in dataList, which is empty
        // until a load has completed.
        CommonConfig.skipToSearch(activity, dataList);
    }

    override fun refreshThemeView(isNight: Boolean) {
        super.refreshThemeView(isNight)
        // Sets the load layout and its loading zone to the same day or night soft background.
        requireView().findViewById<AppLoadLayout>(ViewIds.Id.app_load_layout).setBackgroundResource(if (isNight) R.color.base_soft_bg_night else R.color.base_soft_bg_day);
        requireView().findViewById<AppLoadLayout>(ViewIds.Id.app_load_layout).setRlLoadingZoneBackground(if (isNight) R.color.base_soft_bg_night else R.color.base_soft_bg_day);
    }

    override fun refreshItemTheme(isNight: Boolean, currentItemView: ViewGroup) {
        super.refreshItemTheme(isNight, currentItemView)
        // Each lookup is forced non-null below, so a row layout missing any of these ids fails
        // here.
        val tvReplies = currentItemView.findViewById<TextView>(R.id.tv_replies)
        val tvTime = currentItemView.findViewById<TextView>(R.id.tv_time)
        val tvTypeItem = currentItemView.findViewById<TextView>(R.id.tv_type)
        val tvSubject = currentItemView.findViewById<TextView>(R.id.tv_subject)
        // Replies, time and type share the auxiliary color, while the subject gets the main color.
        tvReplies!!.setTextColor(resources.getColor(if (isNight) R.color.global_aux_black_night else R.color.global_aux_black_day))
        tvTime!!.setTextColor(resources.getColor(if (isNight) R.color.global_aux_black_night else R.color.global_aux_black_day))
        tvTypeItem!!.setTextColor(resources.getColor(if (isNight) R.color.global_aux_black_night else R.color.global_aux_black_day))
        tvSubject!!.setTextColor(resources.getColor(if (isNight) R.color.global_main_black_night else R.color.global_main_black_day))
        // Uses mDayNightHelper's flag for the adapter instead of the isNight argument.
        postListAdapter!!.setNight(mDayNightHelper.isNight)
    }
}
