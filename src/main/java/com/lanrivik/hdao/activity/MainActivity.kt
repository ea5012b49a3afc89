/*
 * Runs the home screen, which has a three-page ViewPager with a tab strip, a navigation drawer and
 * a toolbar options menu. onCreate turns on the base class's bus handling, starts an update check
 * and hands the layout to initActivity. The header label of the direct-URL button is shared state:
 * onPageSelected writes it for each page, and onClick reads it to choose between a page search and
 * the URL input dialog. The drawer header shows the avatar, the nickname and a remotely fetched
 * banner. The last banner is kept in currentAd so that a later theme change can reload it in the
 * day or night style without another request.
 */
package com.lanrivik.hdao.activity

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds.Id
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.api.HttpHelper
import com.lanrivik.hdao.adapter.FragmentAdapter
import com.lanrivik.hdao.adapter.PostDetailAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.AppBaseFragment
import com.lanrivik.hdao.base.AppConfig
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.base.MappingConfig
import com.lanrivik.hdao.fragment.FirstFragment
import com.lanrivik.hdao.fragment.SecondFragment
import com.lanrivik.hdao.fragment.ThirdFragment
import com.lanrivik.hdao.model.AdModel
import com.lanrivik.hdao.model.UpdateModel
import com.lanrivik.hdao.model.UserImageModel
import com.lanrivik.library.network.owner.JsonCommand
import com.lanrivik.library.network.owner.RspListener
import com.lanrivik.library.rxbus.ParamsBean
import com.lanrivik.library.utils.ActivityUtil
import com.lanrivik.library.utils.glide.GlideUtils
import com.lanrivik.library.views.ActionSheetDialogBuilder
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.circularimage.CircularImage
import rx.Subscription
import rx.functions.Action1

class MainActivity : AppBaseActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Created once in setupHomePager and kept so that the refresh button, the header search action
     * and refreshTheme can reach each page directly; they stay null until then.
     */
    private var firstFragment: FirstFragment? = null
    private var secondFragment: SecondFragment? = null

    private var thirdFragment: ThirdFragment? = null

    private var fragmentAdapter: FragmentAdapter? = null

    /**
     * A new input dialog is built on every tap of the header action when neither search label is
     * showing.
     */
    private var confirmDialog: CustomDialog? = null

    private var updateDialog: CustomDialog? = null
    /**
     * Kept so that onDestroy can unsubscribe, which stops the update result from showing a dialog
     * or toast after the activity is gone.
     */
    private var updateSubscription: Subscription? = null

    private var userInfoLayout: RelativeLayout? = null

    private var headImage: CircularImage? = null

    private var navSubTitle: TextView? = null

    private var nickNameView: TextView? = null

    private var myCollectView: TextView? = null

    /**
     * Holds the last banner returned by the ad request; refreshTheme reads it to reload the drawer
     * background, and it is set back to null on failure or when the result is not an AdModel.
     */
    private var currentAd: AdModel? = null

    /**
     * Assigned in initTheme; refreshTheme dereferences it, so it depends on initTheme having run
     * before any theme event.
     */
    private var navHeaderLayout: RelativeLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flag read by the base class; the bus callbacks overridden below receive its events.
        needToRxBus = true
        // The update request starts before the layout is set; its result only shows a dialog or
        // toast and touches no views from initViews.
        checkUpdate()
        initActivity(R.layout.activity_main)
    }

    override fun onDestroy() {
        super.onDestroy()
        updateSubscription?.unsubscribe()
    }

    override fun enableSlideFinish(): Boolean {
        return false
    }

    override fun rxBusCallResult(eParams: ParamsBean?) {
        super.rxBusCallResult(eParams)
        Logger.d("rxBusCallResult eParams is" + eParams!!.dealType)
        // Dispatches on the event's type string: an image-info change reloads the drawer header, a
        // theme change recolours the screen, and any other type is only logged.
        if (eParams.dealType == "CHANGE_IMAGE_INFO_CODE") {
            refreshUserInfo()
        } else if (eParams.dealType == "CHANGE_THEME_CODE") {
            refreshTheme()
        }
    }

    override fun rxBusCallError(e: Throwable?) {
        super.rxBusCallError(e)
        Logger.e("rxBusCallError :" + e!!.toString())
    }


    override fun initViews() {
        // Page 0 is shown first, so the button starts with the same label onPageSelected writes
        // for position 0.
        findViewById<TextView>(Id.tv_direct_url).text = "直达"
        findViewById<RelativeLayout>(Id.rl_direct_url).setOnClickListener(this)
        // Links the drawer to the toolbar's navigation icon; syncState comes after
        // addDrawerListener so the icon matches the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(Id.drawer_layout), toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(Id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        setupHomePager()
        // Every header view comes from header 0 of the navigation view and is cached in a field,
        // because refreshUserInfo and refreshTheme update these views later.
        userInfoLayout = findViewById<NavigationView>(Id.nav_view).getHeaderView(0).findViewById(R.id.rl_user_info) as RelativeLayout
        headImage = findViewById<NavigationView>(Id.nav_view).getHeaderView(0).findViewById(R.id.iv_head) as CircularImage
        navSubTitle = findViewById<NavigationView>(Id.nav_view).getHeaderView(0).findViewById(R.id.tv_nav_header_sub) as TextView
        nickNameView = findViewById<NavigationView>(Id.nav_view).getHeaderView(0).findViewById(R.id.tv_nick_name) as TextView
        myCollectView = findViewById<NavigationView>(Id.nav_view).getHeaderView(0).findViewById(R.id.tv_my_collect) as TextView
        myCollectView!!.setOnClickListener(this)
        findViewById<NavigationView>(Id.nav_view).setNavigationItemSelectedListener(this)
        findViewById<FloatingActionButton>(Id.fab_refresh).setOnClickListener(this)
        userInfoLayout!!.setOnClickListener(this)
        // Fills the header once at startup; after that, only the image-info bus event refreshes
        // it.
        refreshUserInfo()
    }

    override fun initToolBar() {
        super.initToolBar()
        // The toolbar comes from the base class and is installed as the support action bar only
        // when it exists.
        if (null != toolbar) {
            toolbar.setLogoDescription(R.string.app_name)
            this.setSupportActionBar(toolbar)
        }
    }

    /**
     * 添加首页viewpager
     */
    private fun setupHomePager() {
        // Title i from the string array is paired with page i of the adapter, and the pages are
        // always these three fragments in this order.
        val fragmentList = ArrayList<AppBaseFragment>()
        val fragmentTags = ArrayList<String>()
        val tabArray = resources.getStringArray(R.array.home_head_items)
        for (i in tabArray.indices) {
            fragmentTags.add(tabArray[i])
            findViewById<TabLayout>(Id.tab_layout_home).addTab(findViewById<TabLayout>(Id.tab_layout_home).newTab().setText(tabArray[i]))
        }
        firstFragment = FirstFragment()
        secondFragment = SecondFragment()
        thirdFragment = ThirdFragment()
        fragmentList.add(firstFragment!!)
        fragmentList.add(secondFragment!!)
        fragmentList.add(thirdFragment!!)
        fragmentAdapter = FragmentAdapter(supportFragmentManager, fragmentList, fragmentTags)
        fragmentAdapter!!.setContext(mContext)
        findViewById<ViewPager>(Id.view_pager_home).adapter = fragmentAdapter
        //添加资源页面viewpager缓存页面数 默认是1
        findViewById<ViewPager>(Id.view_pager_home).offscreenPageLimit = 3
        // This listener only switches the header label. Position 1 gives the second page's search
        // label, position 2 the third page's, and position 0 or any other value gives the first
        // label.
        findViewById<ViewPager>(Id.view_pager_home).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> findViewById<TextView>(Id.tv_direct_url).text = "直达"


                    1 -> findViewById<TextView>(Id.tv_direct_url).text = "搜索历史"

                    2 -> findViewById<TextView>(Id.tv_direct_url).text = "搜索收藏"

                    else -> findViewById<TextView>(Id.tv_direct_url).text = "直达"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // setupWithViewPager connects tab taps and page swipes in both directions; it also
        // rebuilds the tab list from the adapter, so the tabs added in the loop above are
        // replaced.
        findViewById<TabLayout>(Id.tab_layout_home).setupWithViewPager(findViewById<ViewPager>(Id.view_pager_home))
        findViewById<TabLayout>(Id.tab_layout_home).setTabsFromPagerAdapter(fragmentAdapter)
    }

    override fun initTheme() {
        super.initTheme()

        // Colours the toolbar, tab strip and drawer menu text for day or night, and is where
        // navHeaderLayout is assigned. Unlike refreshTheme, it leaves the header texts, the drawer
        // background and the fragments unchanged.
        val night = mDayNightHelper.isNight
        //主题色
        toolbar.setBackgroundColor(if (night) resources.getColor(R.color.tool_bar_color_night) else resources.getColor(R.color.tool_bar_color_day))
        findViewById<TabLayout>(Id.tab_layout_home).setBackgroundColor(if (night) resources.getColor(R.color.tool_bar_color_night) else resources.getColor(R.color.tool_bar_color_day))
        findViewById<TabLayout>(Id.tab_layout_home).setSelectedTabIndicatorColor(if (night) resources.getColor(R.color.tab_select_color_night) else resources.getColor(R.color.tab_select_color_day))
        // The first argument is the colour for unselected tabs, which here matches the indicator;
        // the selected tab's text is white.
        findViewById<TabLayout>(Id.tab_layout_home).setTabTextColors(if (night) resources.getColor(R.color.tab_select_color_night) else resources.getColor(R.color.tab_select_color_day), resources.getColor(R.color.common_white))
        val headerTextColor: ColorStateList
        headerTextColor = if (night) {
            resources.getColorStateList(R.color.navigation_menu_item_color_night)
        } else {
            resources.getColorStateList(R.color.navigation_menu_item_color_day)
        }
        findViewById<NavigationView>(Id.nav_view).itemTextColor = headerTextColor
        navHeaderLayout = findViewById<NavigationView>(Id.nav_view).getHeaderView(0).findViewById(R.id.rl_nav_header_main) as RelativeLayout
        navHeaderLayout!!.setBackgroundResource(if (night) R.drawable.side_nav_bar_night else R.drawable.side_nav_bar_day)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity's own
        // back handling run.
        if (findViewById<DrawerLayout>(Id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(Id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_about -> {
                ActivityUtil.startActivityByAnim(activity, AboutActivity::class.java)
                true
            }
            R.id.action_share_app -> {
                // The share title, text and link are fixed; this branch returns from the function
                // directly instead of yielding true from the when.
                CommonConfig.share(activity, wxShareManager, "欢迎使用HDao", "欢迎进入HDao下载页，开启H岛之旅", "https://download.example/app")
                return true
            }
            else-> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each listed item opens its screen, and the drawer is then closed. The nav_six item instead
     * shows an action sheet and returns early, so the drawer stays open behind it.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_two -> ActivityUtil.startActivityByAnim(activity, CacheManagerActivity::class.java)
            R.id.nav_three -> ActivityUtil.startActivityByAnim(activity, ModelManagerActivity::class.java)
            R.id.nav_night -> ActivityUtil.startActivityByAnim(activity, CookieManagerActivity::class.java)
            R.id.nav_four -> ActivityUtil.startActivityByAnim(activity, CheckUpdateActivity::class.java)
            R.id.nav_five -> ActivityUtil.startActivityByAnim(activity, KeywordFilterActivity::class.java)
            R.id.nav_six -> {
                val options = arrayOf("开屏设置", "看帖背景设置", " 取消")
                val actionSheetDialog = ActionSheetDialogBuilder(activity)
                // which is an index into options: 0 passes 0 and 1 passes 1 to
                // skipToSettingBackground, and the third entry does nothing beyond closing the
                // sheet.
                actionSheetDialog.setButtons(options, false) { dialog, which ->
                    val chosen = options[which]
                    if (chosen == options[0]) {
                        CommonConfig.skipToSettingBackground(activity, 0)
                    } else if (chosen == options[1]) {
                        CommonConfig.skipToSettingBackground(activity, 1)
                    }
                }
                actionSheetDialog.create().show()
                return true
            }
            R.id.nav_seven ->
                ActivityUtil.startActivityByAnim(activity, ContributionActivity::class.java)

            R.id.nav_eight ->
                ActivityUtil.startActivityByAnim(activity, UnLockGalleryActivity::class.java)
            else -> {
            }
        }

        findViewById<DrawerLayout>(Id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * One handler for the header action, the refresh button, the user-info area and the collection
     * link, chosen by view id.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rl_direct_url -> {
                // Decides by the label onPageSelected last wrote: the third-page label opens the
                // third page's search, the second-page label opens the second page's, and anything
                // else opens the URL dialog.
                val headerTxt = findViewById<TextView>(Id.tv_direct_url).text
                if (headerTxt.contains("搜索收藏")) {
                    thirdFragment!!.openSearch()
                } else if (headerTxt.contains("搜索历史")) {
                    secondFragment!!.openSearch()
                } else {
                    // Pre-fills the dialog from the clipboard. The text is split on every
                    // occurrence of "http", and the piece after the first occurrence gets the
                    // prefix back: "abc httpXYZ" splits into "abc " and "XYZ", giving "httpXYZ".
                    // Clipboard text without "http" leaves the field empty.
                    var url = ""
                    clipboardManager?.text?.let {
                       url =  it.toString()
                    }

                    if (url.contains("http")) {
                        val urlSpan = url.split("http".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (urlSpan.size > 1) {
                            url = "http" + urlSpan[1]
                        }
                    } else {
                        url = ""
                    }
                    confirmDialog = CustomDialog.newConfirmInstance(activity, false)
                    confirmDialog!!.setTitle("请输入站内网址")
                    confirmDialog!!.setInputDefaultText(url)
                    confirmDialog!!.setConfirmBtnText("确定")
                    confirmDialog!!.setCancelBtnText("取消")
                    confirmDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                        // Input without "http" is refused with a toast. Input containing either of
                        // the two site thread-URL prefixes goes to dealUrlClickLocalSkip, and any
                        // other link goes to dealUrlClickDefault.
                        override fun onPositive(dialog: CustomDialog, editText: EditText) {
                            super.onPositive(dialog, editText)
                            val inputUrl = editText.text.toString()
                            if (!inputUrl.contains("http")) {
                                CustomToast.showToast(activity, "连接有误，不能跳转")
                            } else {
                                if (inputUrl.contains("https://www.nmmnm.co/showmsg/forumid/") || inputUrl.contains("https://nmmnm.co/showmsg/forumid/")) {
                                    PostDetailAdapter.dealUrlClickLocalSkip(activity, inputUrl)
                                } else {
                                    PostDetailAdapter.dealUrlClickDefault(activity, inputUrl)
                                }

                            }
                        }
                    })

                    if (!confirmDialog!!.isShowing) {
                        confirmDialog!!.show()
                    }
                }
            }
            // Refreshes whichever page FragmentAdapter reports as current by comparing it with the
            // stored fragments; any other value, including null, falls through to the first page.
            R.id.fab_refresh ->
                if (FragmentAdapter.mCurrentFragment == secondFragment) {
                    Logger.d("刷新历史记录")
                    secondFragment!!.refreshData(true, true, true)
                } else if (FragmentAdapter.mCurrentFragment == thirdFragment) {
                    Logger.d("刷新个人收藏")
                    thirdFragment!!.refreshData(true, true, true)
                } else {
                    Logger.d("刷新最常查看")
                    firstFragment!!.refreshData(true, true, true)
                }

            R.id.rl_user_info ->
                ActivityUtil.startActivityByAnim(activity, EditUserInfoActivity::class.java)
            R.id.tv_my_collect
            //我的收藏帖子
            -> ActivityUtil.startActivityByAnim(activity, PostExportActivity::class.java)
            else -> {
            }
        }

    }

    /**
     * 刷新用户头像和昵称， 广告条等
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUserInfo() {

        // The avatar comes from the image choice stored under USER_IMAGE_INFO_KEY, or a bundled
        // default when nothing is stored; the nickname is read again on every call.
        val userInfo = Hawk.get("USER_IMAGE_INFO_KEY", null) as UserImageModel?
        nickNameView!!.text = "昵称 ： " + MappingConfig.getEditNickName()

        if (userInfo != null) {
            //设置背景

            GlideUtils.setBackgroundResource(activity, headImage, userInfo.resourceId)
        } else {

            GlideUtils.setBackgroundResource(activity, headImage, R.mipmap.image1)
        }
        // The subtitle shows the fixed placeholder until the ad request answers. It goes back to
        // the placeholder on failure or when the result is not an AdModel.
        navSubTitle!!.text = "被码农猫长期出售的广告位"
        HttpHelper.requestAd(AppConfig.AD_URL, object : RspListener {
            override fun onSuccess(cmd: JsonCommand, result: Any) {
                if (result is AdModel) {
                    currentAd = result
                    navSubTitle!!.text = currentAd!!.title
                    Logger.e("currAd.url is " + currentAd!!.url)
                    // The banner is loaded only for a non-empty URL; at night the sepia-filter
                    // loader is used, the same choice refreshTheme makes for the stored banner.
                    if (!TextUtils.isEmpty(currentAd!!.url)) {
                        if (mDayNightHelper.isNight) {
                            GlideUtils.loadUrlToViewBgBySepiaFilter(activity, findViewById<NavigationView>(Id.nav_view), currentAd!!.url)
                        } else {
                            GlideUtils.loadUrlToViewBg(activity, findViewById<NavigationView>(Id.nav_view), currentAd!!.url)
                        }
                    }

                } else {
                    currentAd = null
                    navSubTitle!!.text = "被码农猫长期出售的广告位"
                }
            }

            override fun onFailure(cmd: JsonCommand) {
                currentAd = null
                navSubTitle!!.text = "被码农猫长期出售的广告位"
            }
        })

    }

    /**
     * 刷新日夜间模式
     */
    private fun refreshTheme() {
        // Runs on the theme-change bus event. It repeats initTheme's colours, also recolours the
        // header texts and the drawer background, reloads the stored banner in the matching style
        // and passes the new mode to each fragment.
        val isNight = mDayNightHelper.isNight

        //主题色
        toolbar.setBackgroundColor(if (isNight) resources.getColor(R.color.tool_bar_color_night) else resources.getColor(R.color.tool_bar_color_day))
        findViewById<TabLayout>(Id.tab_layout_home).setBackgroundColor(if (isNight) resources.getColor(R.color.tool_bar_color_night) else resources.getColor(R.color.tool_bar_color_day))
        findViewById<TabLayout>(Id.tab_layout_home).setSelectedTabIndicatorColor(if (isNight) resources.getColor(R.color.tab_select_color_night) else resources.getColor(R.color.tab_select_color_day))
        findViewById<TabLayout>(Id.tab_layout_home).setTabTextColors(if (isNight) resources.getColor(R.color.tab_select_color_night) else resources.getColor(R.color.tab_select_color_day), resources.getColor(R.color.common_white))
        navHeaderLayout!!.setBackgroundResource(if (isNight) R.drawable.side_nav_bar_night else R.drawable.side_nav_bar_day)
        navSubTitle!!.setTextColor(if (isNight) resources.getColor(R.color.global_main_black_night) else resources.getColor(R.color.global_main_black_day))
        nickNameView!!.setTextColor(if (isNight) resources.getColor(R.color.global_main_black_night) else resources.getColor(R.color.global_main_black_day))
        myCollectView!!.setTextColor(if (isNight) resources.getColor(R.color.global_main_black_night) else resources.getColor(R.color.global_main_black_day))
        findViewById<NavigationView>(Id.nav_view).setBackgroundColor(if (isNight) resources.getColor(R.color.base_soft_bg_night) else resources.getColor(R.color.base_soft_bg_day))

        //修改文字颜色
        val headerTextColor: ColorStateList
        headerTextColor = if (isNight) {
            resources.getColorStateList(R.color.navigation_menu_item_color_night)
        } else {
            resources.getColorStateList(R.color.navigation_menu_item_color_day)
        }
        findViewById<NavigationView>(Id.nav_view).itemTextColor = headerTextColor
        // Reuses the banner remembered by refreshUserInfo instead of requesting it again; when
        // there is none, the drawer background is left as it is.
        if (currentAd != null && !TextUtils.isEmpty(currentAd!!.url)) {
            if (isNight) {
                GlideUtils.loadUrlToViewBgBySepiaFilter(activity, findViewById<NavigationView>(Id.nav_view), currentAd!!.url)
            } else {

                GlideUtils.loadUrlToViewBg(activity, findViewById<NavigationView>(Id.nav_view), currentAd!!.url)
            }
        }
        // The fragments are created in setupHomePager, so these calls rely on initViews having run
        // before any theme event arrives.
        firstFragment!!.refreshThemeView(isNight)
        secondFragment!!.refreshThemeView(isNight)
        thirdFragment!!.refreshThemeView(isNight)
    }

    private fun checkUpdate() {

        // The result arrives as Any and is cast to UpdateModel; errors go to the shared
        // ErrorLogger instance, which only logs them.
        updateSubscription = CookieRequest().checkUpdate().subscribe(object : Action1<Any?> {
            override fun call(t: Any?) {
                handleUpdate(t as UpdateModel?)
            }

            private fun handleUpdate(updateResult: UpdateModel?) {
                // Acts only when the server's build number is above 130: a value of "131" leads to
                // a prompt, while "130" leads to nothing. If the description contains the
                // forced-update marker, a dialog is shown; otherwise a toast is shown.
                if (updateResult!!.data!!.buildVersionNo!!.toInt() > 130) {
                    if (updateResult.data!!.buildUpdateDescription!!.contains("强制更新")) {
                        // The dialog is built on the first forced-update result and reused after
                        // that, and the isShowing check stops a repeated result from showing it a
                        // second time.
                        if (updateDialog == null) {
                            updateDialog = CustomDialog.newConfirmInstance(activity)
                            updateDialog!!.setTitle("您的版本过低，请先更新!!")
                            updateDialog!!.setConfirmBtnText("去更新")
                            updateDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                                override fun onPositive(dialog: CustomDialog) {
                                    // The confirm button opens the fixed download link through the
                                    // same default URL handler the header dialog uses.
                                    PostDetailAdapter.dealUrlClickDefault(activity, "https://download.example/app")
                                }
                            })
                        }
                        if (!updateDialog!!.isShowing) {
                            updateDialog!!.show()
                        }
                    } else {
                        CustomToast.showToast(activity, "新版本发布了，去更新吧")
                    }

                }
            }
        }, ErrorLogger.instance)

    }


}
