/*
 * Shows the forum partitions in a RecyclerView with favourites pinned at the top, and opens
 * PostListActivity for a tapped partition. Favourite ids are kept in Hawk, and toggling one
 * through the confirm dialog saves them and calls refreshData. refreshData concatenates the
 * Hawk-cached list with the server list, which CacheSaveAction stores on arrival, reads both on
 * the io scheduler, and rebuilds the shared forums list on the main thread for each list received.
 * The first load runs when the fragment becomes visible with an empty list.
 */
package com.lanrivik.hdao.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.activity.PostListActivity
import com.lanrivik.hdao.adapter.PartitionAdapter
import com.lanrivik.hdao.base.AppBaseFragment
import com.lanrivik.hdao.model.Island
import com.lanrivik.hdao.model.Island.ForumsEntity
import com.lanrivik.library.utils.ActivityUtil
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadStatus
import kotlinx.android.synthetic.main.fragment_first.*
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.Serializable
import java.util.Collections

class FirstFragment : AppBaseFragment() {


    /**
     * This is the same instance the adapter was given, so it is only edited in place, with
     * notifyDataSetChanged called afterwards.
     */
    private val forums = ArrayList<ForumsEntity>()
    /**
     * Partition ids the user follows. They are loaded from Hawk in initViews, written back after
     * each toggle and sorted again on every emitted list.
     */
    private var favouriteIds = ArrayList<Int>()
    private lateinit var partitionAdapter: PartitionAdapter
    private var subscription: Subscription? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mMainView = View.inflate(activity, R.layout.fragment_first, null)
        return mMainView
    }

    override fun initViews() {
        //配置主题
        initThemeView(ll_indicator_root, recycler_view_base, R.id.rl_item_partition)

        initRecycleView(recycler_view_base)
        setAppLoadLayout(app_load_layout)

        // 获取本地缓存
        favouriteIds = Hawk.get("HAWK_CACHE_FIRST_FRAGMENT_FAVOURITE_ID", ArrayList<Int>())

        partitionAdapter = PartitionAdapter(activity, forums)
        partitionAdapter.setOnPartitionClickListener( object : PartitionAdapter.OnPartitionClickListener{
            override fun onItemClick(view: View?, entity: Island.ForumsEntity?) {
                if (entity != null) {
                    val intent = Intent(activity, PostListActivity::class.java)
                    // The cast to Serializable fails at runtime unless ForumsEntity implements it.
                    intent.putExtra("PASS_DATA", entity as Serializable)
                    ActivityUtil.startActivityByAnim(activity,intent)

                } else {
                    CustomToast.showToast(activity,"分区数据有误")
                }
            }

        })

        partitionAdapter.setOnPartitionFavouriteClickListener(object : PartitionAdapter.OnPartitionFavouriteClickListener {
            override fun onItemFavouriteClick(view: View?, entity: ForumsEntity?) {
                if (entity != null) {
                    Logger.d("partitionAdapter setOnPartitionClickListener is " + entity.name)
                    val dialog: CustomDialog = CustomDialog.newConfirmInstance(activity)
                    dialog.setConfirmBtnText("好的")
                    dialog.setCancelBtnText("我不")
                    dialog.setIsCancelable(true)
                    dialog.setBtnCallback(object : CustomDialog.ButtonCallback() {
                        override fun onPositive(positiveDialog: CustomDialog) {
                            super.onPositive(positiveDialog)
                            // Toggles membership: an id already followed is removed, and any other
                            // id is appended.
                            if (favouriteIds.contains(entity.id)) {
                                favouriteIds.remove(entity.id)
                            }else {
                                favouriteIds.add(entity.id)
                            }

                            Hawk.put("HAWK_CACHE_FIRST_FRAGMENT_FAVOURITE_ID", favouriteIds)
                            // Reloads without the loading view and with the cache allowed, so the
                            // new order appears from the cached list before the server list
                            // arrives.
                            refreshData(false, true, false)

                        }

                    })
                    // The prompt is chosen from the state before the toggle, so it names the
                    // action that confirming will take.
                    if (favouriteIds.contains(entity.id)) {
                        dialog.setContent("是否取消关注" + entity.name)
                    }else {
                        dialog.setContent("是否关注" + entity.name)
                    }

                    dialog.show()

                } else {
                    CustomToast.showToast(activity,"分区数据有误")
                }
            }

        })

        recycler_view_base.setAdapter(partitionAdapter)
    }


    override fun onVisibleToUserChanged(isVisible: Boolean,
                                        inResumeOrPause: Boolean) {
        Logger.d("invokeInResumeOrPause is $inResumeOrPause")
        // Loads only while the list is empty, so returning to a filled tab does not fetch again.
        if (isVisible && forums.size == 0) {
            refreshData(true, true, false)
        }
    }

    override fun refreshData(showLoading: Boolean, clearList: Boolean, forceRefresh: Boolean) {


        super.refreshData(showLoading, clearList, forceRefresh)
        // Each list that arrives (the cache, then the server's) also replaces what is shown.
        if (clearList) {
            forums.clear()
        }
        // Local cache (skipped on forced refresh), then the server list, which is cached on arrival
        subscription = Observable.concat(
            Observable.create(CacheOnSubscribe(forceRefresh)).map(ListIdentityFunc).subscribeOn(Schedulers.io()),
            Observable.create(NetworkOnSubscribe).map(ListPassThroughFunc).doOnNext(CacheSaveAction).subscribeOn(Schedulers.io())
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                // 对关注列表排序
                Collections.sort(favouriteIds,DescendingIntComparator)
                // Each emission replaces the list, so the server list overwrites the cached one
                // rather than adding to it.
                forums.clear()

                for (entity in list){
                    // 局部排序
                 if (favouriteIds.contains(entity.id)) {
                     // Example: with favouriteIds sorted to [3, 7] and a list of ids 7, 1, 3, id 7
                     // goes to position 0 and id 1 is appended. Id 3 then counts no earlier
                     // favourite and goes to position 0, giving 3, 7, 1.
                     entity.isFavourite = true
                     // Inserts after the listed favourites that rank before it, so the pinned
                     // block follows favouriteIds whatever order the list gives.
                     forums.add(forums.count { favouriteIds.indexOf(it.id) in 0 until favouriteIds.indexOf(entity.id) },entity)

                 } else {
                     // Non-favourites keep the order their source gave them and follow the pinned
                     // block.
                     forums.add(entity)

                 }


                }

                partitionAdapter.notifyDataSetChanged()
                // Runs for every emission, so a cached list already switches the layout to SUCCESS
                // before the server answers.
                updateLoadStatus()
            }) { error ->
                Logger.w(error.toString())
                // After a failure the status follows whatever forums still holds: a cached list
                // stays shown, and an empty list shows EMPTY.
                updateLoadStatus()
            }


    }

    /**
     * Closes the loading dialog, then shows SUCCESS when any partition is listed and EMPTY
     * otherwise.
     */
    private fun updateLoadStatus() {
        dealDialogStatus(false)
        if (forums.size > 0) {
            handleWihtStatus(AppLoadStatus.SUCCESS)
        } else {
            handleWihtStatus(AppLoadStatus.EMPTY)
        }
    }

    override fun refreshThemeView(isNight: Boolean) {
        super.refreshThemeView(isNight)
        app_load_layout.setBackgroundResource(if (isNight) R.color.base_soft_bg_night else R.color.base_soft_bg_day)
        app_load_layout.setRlLoadingZoneBackground(if (isNight) R.color.base_soft_bg_night else R.color.base_soft_bg_day)
    }

    override fun refreshItemTheme(isNight: Boolean, viewGroup: ViewGroup) {
        super.refreshItemTheme(isNight, viewGroup)
        //修改recycleView的条目主题
        val tvPartitionNumber: TextView = viewGroup.findViewById(R.id.tv_partition_number)
        val tvPartitionTitle: TextView = viewGroup.findViewById(R.id.tv_partition_title)
        // The partition number uses the main black and the title the auxiliary black for the
        // current mode.
        tvPartitionNumber.setTextColor(resources.getColor(if (isNight) R.color.global_main_black_night else R.color.global_main_black_day))
        tvPartitionTitle.setTextColor(resources.getColor(if (isNight) R.color.global_aux_black_night else R.color.global_aux_black_day))
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Unsubscribing also cancels the board request that NetworkOnSubscribe linked to this
        // subscription.
        subscription?.unsubscribe()
    }
}
