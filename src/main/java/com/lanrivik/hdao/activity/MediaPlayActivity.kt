/*
 * Plays a single fixed media URL in a JzvdStd player: initViews sets the player up with that URL
 * and a title, and a button starts playback. Back presses go to the player first, and each pause
 * releases all Jzvd players.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.view.View
import android.widget.Button

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds.Id
import com.lanrivik.hdao.base.AppBaseActivity

class MediaPlayActivity : AppBaseActivity() {
    /**
     * The source given to the player in initViews.
     */
    private val videoUrl = "http://vb.wting.info/fiction/wangyou/qzgs/tq4r6um9.mp3?token=YOUR_TOKEN&e=1569036593600&t=2&res=102881658&sign=YOUR_SIGN"
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_media_play)
    }

    override fun initViews() {
        (findCachedView(Id.jzVideo) as JzvdStd).setUp(this.videoUrl, "test")
        (findCachedView(Id.startToRead) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Any exception from startVideo is caught and printed, so a click does not crash
                // the activity.
                try {
                    (findCachedView(Id.jzVideo) as JzvdStd).startVideo()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the activity stays open.
        if (Jzvd.backPress()) {
            return
        }

        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Runs after super.onPause on every pause, including when another activity covers this
        // one.
        Jzvd.releaseAllVideos()
    }

    // Looks up a view by id and caches the result
    fun findCachedView(id: Int): View? {
        var view: View? = null
        // The first call creates the map; later calls reuse a cached view and redo findViewById
        // when the entry is missing or null.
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
            return view
        }
    }
}
