/*
 * Shows the about screen: it inflates the about layout, fills one text view with a fixed
 * multi-line acknowledgement text, and loads six bundled mipmap pictures into six circular image
 * views. All the work happens in initViews, which looks up views by id and so needs the about
 * layout to be the content view.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.widget.TextView
import com.lanrivik.hdao.R
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.library.utils.glide.GlideUtils
import com.lanrivik.library.views.circularimage.CircularImage

class AboutActivity : AppBaseActivity() {
    private var catImage: CircularImage? = null
    private var developerImage: CircularImage? = null
    private var firstContributorImage: CircularImage? = null
    private var secondContributorImage: CircularImage? = null
    private var thirdContributorImage: CircularImage? = null
    private var fourthContributorImage: CircularImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews reads ids such as tv_thanks and the cim_ images, so the layout passed here
        // must contain all of them.
        initActivity(R.layout.activity_about)
    }

    override fun initViews() {
        // The cast is to a nullable type, so a missing view gives null here, and the !! on the
        // next line throws a NullPointerException rather than failing at the cast.
        var tv = findViewById(R.id.tv_thanks) as TextView?
        tv!!.text = "提供素材的热心吧友们! \n" + "一堆奇奇怪怪的技术支持： \n"+ "https://bugly.qq.com \n"+
                    "https://github.com/bumptech/glide \n"+
                    "https://github.com/orhanobut/hawk \n"+
                    "https://github.com/greenrobot/EventBus \n"+
                    "https://github.com/JakeWharton/DiskLruCache \n"+
                    "https://github.com/ReactiveX/RxJava \n"+
                    "https://github.com/ReactiveX/Retrofit \n" +
                    "https://github.com/ReactiveX/OkHttp \n" +
                    "https://github.com/ReactiveX/RxAndroid \n" +
                    "\n" + "以及在座各位一脸懵逼，不明真相的观众们.....\n" + "随机附送开发兔邮箱：developer@mail.example\n" + "\n"

        // These casts are non-null, so each lookup throws at once if the id is absent or the view
        // is not a CircularImage. After this block every nullable image field holds a view.
        catImage = findViewById(R.id.cim_cat) as CircularImage
        developerImage = findViewById(R.id.cim_sharing) as CircularImage
        firstContributorImage = findViewById(R.id.cim_mlunonom) as CircularImage
        secondContributorImage = findViewById(R.id.cim_cherror) as CircularImage
        thirdContributorImage = findViewById(R.id.cim_shan) as CircularImage
        fourthContributorImage = findViewById(R.id.cim_qi) as CircularImage


        // Each view is paired with one mipmap by position in these calls. To swap a picture,
        // change its resource id here, not the field.
        GlideUtils.showResource(activity, catImage, R.mipmap.icon_cat)
        GlideUtils.showResource(activity, developerImage, R.mipmap.icon_sharing)
        GlideUtils.showResource(activity, firstContributorImage, R.mipmap.icon_mlunonom)
        GlideUtils.showResource(activity, secondContributorImage, R.mipmap.icon_cherror)
        GlideUtils.showResource(activity, thirdContributorImage, R.mipmap.icon_xiaoshan)
        GlideUtils.showResource(activity, fourthContributorImage, R.mipmap.icon_qiqi)
    }
}
