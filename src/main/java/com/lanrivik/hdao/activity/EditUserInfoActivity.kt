/*
 * Lets the user pick an avatar image from a four-column grid and enter a nickname, then saves the
 * choice. refreshData builds the image list from MappingConfig.imageIds on a worker thread,
 * restores the saved nickname, and fills the adapter on the UI thread. A grid tap sets
 * selectedImage. The save button checks that an image is chosen and the nickname is not blank,
 * copies the nickname into the model, stores it in Hawk under USER_IMAGE_INFO_KEY, posts
 * CHANGE_IMAGE_INFO_CODE on the Rx bus and closes.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.adapter.EditImageAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.base.MappingConfig
import com.lanrivik.hdao.model.UserImageModel
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadStatus
import kotlinx.android.synthetic.main.activity_edit_user_info.*

/**
 * 编辑用户信息页
 */
class EditUserInfoActivity : AppBaseActivity() {

    private var nickName: String? = null
    // Null until the user taps a grid item; the save handler refuses to save while it is null.
    private var selectedImage: UserImageModel? = null

    // Backing list shared with imageAdapter; refreshData replaces its contents on the UI thread.
    private val imageList = ArrayList<UserImageModel>()

    private var imageAdapter: EditImageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_edit_user_info)
    }

    override fun initViews() {
        imageAdapter = EditImageAdapter(mContext, imageList)
        recycler_view_base.setRefreshEnabled(false)
        recycler_view_base.setLoadMoreEnabled(false)
        recycler_view_base.setLayoutManager(GridLayoutManager(activity, 4))
        recycler_view_base.setAdapter(imageAdapter)
        imageAdapter!!.setItemClickListener(object : EditImageAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, model: UserImageModel) {
                selectedImage = model
            }
        })
        tv_edit_user_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The text is trimmed, so a nickname made only of spaces counts as empty.
                nickName = et_nick_name.text.toString().trim()
                if (selectedImage == null) {
                    CustomToast.showToast(activity, "请先选择头像")
                    return
                }
                if (TextUtils.isEmpty(nickName)) {
                    CustomToast.showToast(activity, "昵称不可以为空")
                    return
                }
                selectedImage!!.nickName = nickName!!
                //存到本地
                Hawk.put("USER_IMAGE_INFO_KEY", selectedImage)
                //发广播更换头像信息
                CommonConfig.sendRxBus("CHANGE_IMAGE_INFO_CODE")
                finish()
            }
        })
        // Loads the grid once at start; refresh and load-more are disabled above, so nothing else
        // here triggers a reload.
        refreshData(true, false, false, false)
    }

    override fun refreshData(isPullToRefresh: Boolean, isShowDialog: Boolean, isShowFailView: Boolean, isLoadMore: Boolean) {
        super.refreshData(isPullToRefresh, isShowDialog, isShowFailView, isLoadMore)
        // Loading runs on a worker thread; the text field and the adapter's list are changed only
        // on the UI thread.
        Thread(Runnable {
            val model: UserImageModel? = Hawk.get("USER_IMAGE_INFO_KEY", null)
            val images = ArrayList<UserImageModel>()
            for (imageId in MappingConfig.imageIds) {
                // The position is indexOf plus one, so ids get 1, 2, 3 in list order. With
                // duplicate ids, every copy gets the position of the first one.
                images.add(UserImageModel(imageId, MappingConfig.imageIds.indexOf(imageId) + 1))
            }
            activity.runOnUiThread {
                if (model != null) {
                    nickName = model.nickName
                    et_nick_name.setText(nickName)
                } else {
                    // With nothing saved, the field gets a placeholder while nickName stays null
                    // until save reads the field.
                    et_nick_name.setText("= =")
                }
                imageList.clear()
                imageList.addAll(images)
                imageAdapter!!.notifyDataSetChanged()
                // Marks loading as finished and successful; there is no failure path, since the
                // worker only reads local data.
                dealDialogStatus(false)
                handleWithStatus(AppLoadStatus.SUCCESS)
            }
        }).start()
    }

}
