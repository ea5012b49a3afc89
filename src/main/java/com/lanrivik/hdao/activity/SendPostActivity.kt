/*
 * Composes either a new thread or a reply, chosen by isReply on the SendPostModel passed as
 * PASS_DATA. initViews sets up either the quoted-floor header or the sub-board picker, then offers
 * to restore a draft and asks the server whether adding images is allowed. send either publishes
 * the text directly or first uploads images; after an upload, onUploadSuccessful appends the image
 * tags and publishes. Drafts are keyed by isReply and fid, written in onPause unless a send has
 * succeeded, and deleted on success.
 */
package com.lanrivik.hdao.activity

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.lanrivik.hdao.R
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.MappingConfig
import com.lanrivik.hdao.model.PostReplyCacheModel
import com.lanrivik.hdao.model.PostSendCacheModel
import com.lanrivik.hdao.model.ResultModel
import com.lanrivik.hdao.model.SendPostModel
import com.lanrivik.hdao.model.SubModel
import com.lanrivik.hdao.model.UpLoadImageModel
import com.lanrivik.library.utils.GsonUtils
import com.lanrivik.library.views.ActionSheetDialogBuilder
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.pickimage.AddImageFragment
import kotlinx.android.synthetic.main.activity_send_post.*
import rx.Observable

/**
 * 发新串（isReply false，fid 为版块）或回复（isReply true，fid 为帖子）。
 * 未发出的内容按版块或帖子存为草稿，下次打开时询问是否恢复。
 */
class SendPostActivity : AppBaseActivity(), AddImageFragment.Callback {
    /**
     * Set before initActivity, since initToolBar and initViews read it with !!.
     */
    private var sendPostModel: SendPostModel? = null
    private val subModels = ArrayList<SubModel>()
    /**
     * The chosen sub-board id, sent unchanged with a new thread. It stays 0 until loadSubModels or
     * a restored draft sets it.
     */
    private var subId = 0
    private var addImageFragment: AddImageFragment? = null
    /**
     * Set on a successful publish, so the onPause that runs as finish() closes the screen does not
     * write the draft back.
     */
    private var isSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendPostModel = intent.getSerializableExtra("PASS_DATA") as SendPostModel?
        initActivity(R.layout.activity_send_post)
    }

    override fun initToolBar() {
        super.initToolBar()
        toolbar.title = getString(if (sendPostModel!!.isReply) R.string.screen_send_reply_title else R.string.screen_send_post_title, sendPostModel!!.title)
        setSupportActionBar(toolbar)
    }

    override fun initViews() {
        val model = sendPostModel!!
        if (model.isReply) {
            // 回复时显示被引用的楼层，不需要标题和子版块
            rl_subject_word.visibility = View.GONE
            tv_board_type.visibility = View.GONE
            rl_item_replay_root.visibility = View.VISIBLE
            // trueId is a 1-based index into MappingConfig.imageIds. Example: trueId 3 shows
            // imageIds[2], while 0, a negative value or one past the array shows the first image.
            if (model.trueId > 0 && model.trueId <= MappingConfig.imageIds.size) {
                iv_user_image.setImageResource(MappingConfig.imageIds[model.trueId - 1])
            } else {
                iv_user_image.setImageResource(MappingConfig.imageIds[0])
            }
            tv_replay_tips.text = model.nickName + "  " + MappingConfig.getFloorAndTime(activity, model.replyTime, model.floorNum)
            tv_replay_content.text = model.replyContent
        } else {
            rl_item_replay_root.visibility = View.GONE
            tv_board_type.setOnClickListener { showSubModelDialog() }
            loadSubModels()
        }
        sb_commit.setOnClickListener { send() }
        // The sub-board request is still running here, so a restored subId shows at once and
        // loadSubModels keeps it later if the list contains that id.
        restoreDraft()
        checkVip()
    }

    override fun onPause() {
        super.onPause()
        saveDraft()
    }

    /**
     * 子版块列表，默认选第一个
     */
    private fun loadSubModels() {
        CookieRequest().getSubModels(sendPostModel!!.fid).subscribe({ list ->
            subModels.clear()
            if (list != null) {
                subModels.addAll(list)
            }
            // Keeps the current subId when the list contains it, for example one from a draft;
            // otherwise the first entry is chosen. An empty or null list leaves subId unchanged
            // and shows the hint.
            if (subModels.isNotEmpty() && subModels.none { it.id == subId }) {
                subId = subModels[0].id
            }
            showSubModel()
        }) { throwable ->
            Logger.w(throwable.toString())
        }
    }

    private fun showSubModel() {
        // Shows the hint text whenever subId is not in the list, including before the list has
        // loaded.
        val selected = subModels.firstOrNull { it.id == subId }
        tv_board_type.text = selected?.name ?: getString(R.string.screen_send_board_hint)
    }

    private fun showSubModelDialog() {
        if (subModels.isEmpty()) {
            CustomToast.showToast(activity, "没有可选的子版块")
            return
        }
        // Entries with a null name show as blank buttons, keeping the indexes aligned with
        // subModels.
        val names = subModels.map { it.name ?: "" }.toTypedArray()
        val builder = ActionSheetDialogBuilder(activity)
        builder.setButtons(names, false, object : ActionSheetDialogBuilder.ActionSheetDialogOnClickListener {
            override fun onClick(dialog: Dialog?, which: Int) {
                // The bounds check ignores any button index past the list.
                if (which < subModels.size) {
                    subId = subModels[which].id
                    showSubModel()
                }
            }
        })
        builder.create().show()
    }

    /**
     * 图片只对解锁了图库的用户开放，由服务器按 UnLockGalleryActivity 存的密钥判断
     */
    private fun checkVip() {
        val key = Hawk.get("VIP_USER_NUMBER_KEY", "")
        // A null result, a result with isVip false, and a failed request all end in refuseImage,
        // each with whatever message it has.
        CookieRequest().checkVip(key).subscribe({ result ->
            if (result != null && result.isVip) {
                showAddImage()
            } else {
                refuseImage(result?.message)
            }
        }) { throwable ->
            refuseImage(throwable.message)
        }
    }

    private fun showAddImage() {
        // Stops the fragment from being added twice or added after the screen starts closing.
        // commitAllowingStateLoss lets the commit go through even if the state was saved before
        // the async check returned.
        if (isFinishing || addImageFragment != null) {
            return
        }
        tv_tips.visibility = View.GONE
        fl_gv.visibility = View.VISIBLE
        addImageFragment = AddImageFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_gv, addImageFragment!!, AddImageFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    private fun refuseImage(message: String?) {
        fl_gv.visibility = View.GONE
        tv_tips.visibility = View.VISIBLE
        // The server's reason is appended to the fixed text only when there is one.
        tv_tips.text = if (TextUtils.isEmpty(message)) "图库未解锁，不能添加图片" else "图库未解锁，不能添加图片：" + message
    }

    private fun send() {
        val content = et_body_words.text.toString()
        // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(content.trim())) {
            CustomToast.showToast(activity, "内容不能为空")
            return
        }
        // 有图片时先上传，上传结果在 onUploadSuccessful 里加到内容后再发
        if (addImageFragment != null && addImageFragment!!.dataSize > 0) {
            addImageFragment!!.compressUpload()
        } else {
            publish(content)
        }
    }

    private fun publish(content: String) {
        val model = sendPostModel!!
        dealDialogStatus(true)
        val request = CookieRequest()
        // A reply posts the content to model.fid as the thread id. A new thread sends the title,
        // content, chosen subId and board fid.
        val observable: Observable<ResultModel> = if (model.isReply) {
            request.publishComment(content, model.fid)
        } else {
            request.publishTopic(et_subject_words.text.toString(), content, subId, model.fid)
        }
        observable.subscribe({ result ->
            dealDialogStatus(false)
            if (result == null) {
                CustomToast.showToast(activity, "发送失败")
            } else {
                // Code 0 means success. The server message is shown when present, otherwise a
                // default text, and on failure the screen and the draft both stay.
                val success = result.code == 0
                CustomToast.showToast(activity, if (TextUtils.isEmpty(result.message)) (if (success) "发送成功" else "发送失败") else result.message)
                if (success) {
                    isSent = true
                    // The draft is removed before finish, and isSent keeps onPause from saving it
                    // again.
                    Hawk.delete(getDraftKey())
                    finish()
                }
            }
        }) { throwable ->
            dealDialogStatus(false)
            CustomToast.showToast(activity, throwable.message)
        }
    }

    override fun onImageSize(viewId: Int, size: Int) {
    }

    override fun onUploadSuccessful(viewId: Int, result: Any?) {
        // 每张图片的上传结果是一段 json，读成 UpLoadImageModel，图片地址以 img 加到内容后面
        val content = StringBuilder(et_body_words.text.toString())
        // A result that is not a List adds no images, but the text is still published.
        if (result is List<*>) {
            for (answer in result) {
                try {
                    val imageModel = GsonUtils.jsonToBean(answer.toString(), UpLoadImageModel::class.java)
                    if (imageModel != null && !TextUtils.isEmpty(imageModel.linkurl)) {
                        content.append("<br><img src=\"").append(imageModel.linkurl).append("\">")
                    }
                } catch (e: Exception) {
                    Logger.e("upload answer is not an image model: $answer")
                }
            }
        }
        publish(content.toString())
    }

    override fun onUploadFail(viewId: Int) {
        // Nothing is published, and the text stays in the editor for another try.
        CustomToast.showToast(activity, "图片上传失败")
    }

    private fun getDraftKey(): String {
        // Replies and new threads use different prefixes, so a reply draft for thread 12 and a
        // new-thread draft for board 12 never share a key.
        return if (sendPostModel!!.isReply) "HAWK_CACHE_REPLY_POST_BY_ID" + sendPostModel!!.fid
        else "HAWK_CACHE_SEND_POST_BY_ID" + sendPostModel!!.fid
    }

    /**
     * 没发出去的内容存为草稿，内容和标题都为空时删除草稿
     */
    private fun saveDraft() {
        if (isSent) {
            return
        }
        val model = sendPostModel!!
        val content = et_body_words.text.toString()
        if (model.isReply) {
            // A reply draft stores the quoted avatar and floor with the body. An empty body
            // removes the draft.
            if (TextUtils.isEmpty(content)) {
                Hawk.delete(getDraftKey())
            } else {
                Hawk.put(getDraftKey(), PostReplyCacheModel(model.trueId, model.floorNum, content))
            }
        } else {
            val title = et_subject_words.text.toString()
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
                Hawk.delete(getDraftKey())
            } else {
                // The chosen sub-board is saved so restoreDraft can select it again.
                Hawk.put(getDraftKey(), PostSendCacheModel(model.fid, subId, title, content))
            }
        }
    }

    /**
     * 同一版块或帖子有草稿时询问是否恢复
     */
    private fun restoreDraft() {
        val replyDraft: PostReplyCacheModel?
        val sendDraft: PostSendCacheModel?
        if (sendPostModel!!.isReply) {
            replyDraft = Hawk.get<PostReplyCacheModel>(getDraftKey(), null)
            sendDraft = null
            if (replyDraft == null || TextUtils.isEmpty(replyDraft.content)) return
        } else {
            sendDraft = Hawk.get<PostSendCacheModel>(getDraftKey(), null)
            replyDraft = null
            if (sendDraft == null) return
        }
        val dialog = CustomDialog.newConfirmInstance(activity)
        dialog.setContent("有上次没发出去的内容，是否恢复？")
        dialog.setConfirmBtnText("恢复")
        dialog.setCancelBtnText("不用")
        dialog.setBtnCallback(object : CustomDialog.ButtonCallback() {
            override fun onPositive(dialog: CustomDialog) {
                super.onPositive(dialog)
                // Only one of the two drafts is non-null, depending on isReply.
                if (replyDraft != null) {
                    et_body_words.setText(replyDraft.content)
                } else if (sendDraft != null) {
                    et_subject_words.setText(sendDraft.title)
                    et_body_words.setText(sendDraft.content)
                    // A restored subId is shown now and then kept by loadSubModels if the loaded
                    // list contains it.
                    if (sendDraft.subId != null) {
                        subId = sendDraft.subId!!
                        showSubModel()
                    }
                }
            }
        })
        dialog.show()
    }
}
