/*
 * Shows a swipeable pager of the post images passed in the launching Intent, with a
 * "current/total" hint and buttons to save the visible image, share it through a WeChat dialog, or
 * jump to its floor. initViews wires the click listeners first and then calls initData, which
 * reads the "images" and "position" extras and builds the pager once. The position field is the
 * shared cursor: initData seeds it, onPageSelected updates it, and every action reads
 * images[position]. Save and share both run SaveGifTaskHelper, treat a non-empty String result as
 * success, and switch back to the UI thread before touching views.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds.Id
import com.lanrivik.hdao.adapter.ViewPageAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.PostImageModel
import com.lanrivik.library.helper.SaveGifTaskHelper
import com.lanrivik.library.listener.CommonRequestListener
import com.lanrivik.library.rxbus.ParamsBean
import com.lanrivik.library.share.WxShareManager
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.ViewPagerFixed

class ImageBrowseActivity : AppBaseActivity(), ViewPager.OnPageChangeListener {
    private var images: ArrayList<PostImageModel>? = null
    private var position: Int = 0
    private var pagerAdapter: ViewPageAdapter? = null
    /**
     * Created lazily by findCachedView on its first call; maps view ids to the views found for
     * them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_image_browse)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageScrollStateChanged(state: Int) { }

    /**
     * Keeps position in step with the pager so the buttons act on the visible image; the hint is
     * one-based, e.g. index 2 of 5 images shows "3/5".
     */
    override fun onPageSelected(position: Int) {
        this.position = position
        (findCachedView(Id.hint) as TextView).text = "${position + 1}/${images!!.size}"
    }

    override fun initViews() {
        (findCachedView(Id.photo_save) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The progress dialog goes on before the background save, and the callback turns
                // it off on both outcomes.
                dealDialogStatus(true)
                val imgUrl = images!![position].imgUrl

                SaveGifTaskHelper(activity, object : CommonRequestListener {
                    override fun getResult(result: Any?) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                dealDialogStatus(false)
                                // A null or empty String result counts as failure; any non-empty
                                // result counts as success.
                                if (result == null || TextUtils.isEmpty(result as String)) {
                                    CustomToast.showToast(activity, "图片保存失败")
                                } else {
                                    CustomToast.showToast(activity, "图片保存成功")
                                }
                            }
                        })
                    }
                }).execute(imgUrl)
            }
        })
        (findCachedView(Id.go_floor) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val floor = images!![position].floor
                val bean = ParamsBean()
                // Posts the current image's floor on the RxBus under this dealType and closes this
                // screen; nothing here performs the jump itself.
                bean.dealType = "SKIP_TO_FLOOR_IN_PICTURE"
                bean.handleResult = floor
                CommonConfig.sendRxBus(bean)
                finish()
            }
        })

        (findCachedView(Id.rl_share_picture) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A new share dialog is built on every click and stored in wxDialog; the chosen
                // share type is handed to shareByType.
                wxDialog = WxShareManager.createShareDialog(activity, object : WxShareManager.ShareDialogListener {
                    override fun shareByType(shareType: Int) {
                        // The share call is given the task's String result as a picture path, so
                        // the image is fetched first; a null or empty result shows a failure toast
                        // instead.
                        val imgUrl = images!![position].imgUrl

                        SaveGifTaskHelper(activity, object : CommonRequestListener {
                            override fun getResult(result: Any?) {
                                activity.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        if (result == null || TextUtils.isEmpty(result as String)) {
                                            CustomToast.showToast(activity, "分享图片失败")
                                        } else {
                                            wxShareManager.shareByWeixin(wxShareManager.ShareContentPicPath(result), shareType)
                                        }
                                    }
                                })
                            }
                        }).execute(imgUrl)
                    }
                })

                if (!wxDialog!!.isShowing) {
                    wxDialog!!.show()
                }
            }
        })

        // Runs after the listeners exist, which only read images and position when clicked.
        initData()
    }

    private fun initData() {
        // Both extras are optional: a missing "images" leaves images null, and a missing
        // "position" gives 0.
        images = intent.getSerializableExtra("images") as ArrayList<PostImageModel>?
        position = intent.getIntExtra("position", 0)
        setupViewPager(images, position)
    }

    private fun setupViewPager(images: ArrayList<PostImageModel>?, position: Int) {
        // Builds the pager at most once; with a null or empty list nothing is set up and the hint
        // is left untouched.
        if (pagerAdapter != null || images == null || images.size == 0) {
            return
        }

        // The page listener is attached only after currentItem is set, so the first hint is
        // written directly by the last line rather than through onPageSelected.
        pagerAdapter = ViewPageAdapter(this, images)
        (findCachedView(Id.viewPagerFix) as ViewPagerFixed).adapter = pagerAdapter
        (findCachedView(Id.viewPagerFix) as ViewPagerFixed).currentItem = position

        (findCachedView(Id.viewPagerFix) as ViewPagerFixed).addOnPageChangeListener(this)
        (findCachedView(Id.hint) as TextView).text = "${position+1}/${images.size}"
    }

    // Looks up a view by id and caches the result
    fun findCachedView(id: Int): View? {
        var view: View? = null
        // The cache is read once into it: the first call creates the map and stores this id; later
        // calls look up the id, and a missing or null entry triggers a new findViewById whose
        // result is stored, so an id that is not found is searched again on every call.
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
            // Returning from inside let exits findCachedView itself.
            return view
        }
    }
}
