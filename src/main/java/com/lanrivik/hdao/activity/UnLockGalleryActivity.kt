/*
 * Shows unlock instructions and stores a key the user types in. Tapping the commit button reads
 * the text field. An empty entry only shows a toast; otherwise the trimmed text is written to the
 * Hawk store under VIP_USER_NUMBER_KEY.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.orhanobut.hawk.Hawk as KeyValueStore
import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds.Id as ViewIds
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.SimpleButton

class UnLockGalleryActivity : AppBaseActivity() {

    private val unlockTips = " 温馨提示:\n" +
            "\n" +
            "  1、请按照下面操作提示进行解锁。\n" +
            "\n" +
            "  2、输入捐赠时附加的自定义密钥。\n" +
            "\n" +
            "  3、点击写入密钥按钮。\n" +
            "\n" +
            "  4、若操作成功后图库尚未解锁,请于捐赠界面联系开发兔。\n" +
            "\n" +
            "  5、请勿泄漏自定义密钥。"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_unlock_gallery)
    }

    override fun initViews() {
        findViewById<TextView>(ViewIds.tv_unlock_tips).setText(unlockTips)
        findViewById<SimpleButton>(ViewIds.sb_commit).setOnClickListener {
            val vipKey = findViewById<EditText>(ViewIds.et_unlock_key).getText().toString()
            if (TextUtils.isEmpty(vipKey)) {
                CustomToast.showToast(activity, "请先输入自定义密钥")
            } else {
                // Hawk.put returns whether the write succeeded, and that Boolean picks the success
                // or failure toast.
                val result = KeyValueStore.put("VIP_USER_NUMBER_KEY", vipKey.trim())
                if (result) {
                    CustomToast.showToast(activity, "密钥写入成功")
                } else {
                    CustomToast.showToast(activity, "密钥写入失败")
                }
            }
        }
    }
}
