/*
 * Shows a donation screen: initViews fills the tip text, builds one action-sheet dialog and wires
 * three buttons. The first two buttons both open that same dialog, whose choices save a bundled QR
 * image to external storage, copy an account string to the clipboard, or launch an installed app
 * by package name. The third button shows a toast and closes the screen. The dialog field is set
 * only by showActionSheet, so initViews must run before any click reaches onClick.
 */
package com.lanrivik.hdao.activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import com.lanrivik.hdao.R
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.library.utils.AppUtils
import com.lanrivik.library.utils.SDCardUtils
import com.lanrivik.library.views.ActionSheetDialogBuilder
import com.lanrivik.library.views.CustomToast
import kotlinx.android.synthetic.main.activity_contribution.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 捐赠页
 */
class ContributionActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Created once in showActionSheet and reused; the non-null assertions in onClick rely on
     * initViews having run first.
     */
    private var actionSheetDialog: Dialog? = null

    private val tipText = " 温馨提示:\n\n" +
            "  1、请按照下面操作提示进行捐赠。\n\n" +
            "  2、捐赠超过10元，请附上自定义解锁密钥。\n\n" +
            "  3、捐赠后24小时内将开通贴图权限。\n\n" +
            "  4、本软件仅供交流学习使用。\n\n" +
            "  5、捐赠非软件付费行为，操作请三思。\n  "

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_contribution)
    }


    override fun initViews() {
        tv_feed_back_pay!!.text = tipText
        // The dialog is built before the listeners are attached, so a tap can never find
        // actionSheetDialog still null.
        showActionSheet()
        tv_one.setOnClickListener(this)
        tv_two.setOnClickListener(this)
        tv_three.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.tv_one) {
            // The isShowing check keeps a second tap from calling show on a dialog that is already
            // on screen.
            if (!actionSheetDialog!!.isShowing) {
                actionSheetDialog!!.show()
            }
        } else if (v.id == R.id.tv_two) {
            if (!actionSheetDialog!!.isShowing) {
                actionSheetDialog!!.show()
            }
        } else if (v.id == R.id.tv_three) {
            CustomToast.showToast(activity, "您玩得开心就好...")
            finish()
        }
    }

    /**
     * 弹窗选择操作
     */
    private fun showActionSheet() {
        val options = arrayOf("保存二维码", "复制支付账号", "跳转支付宝捐赠", "取消")
        val builder = ActionSheetDialogBuilder(activity)
        builder.setTitleVisibility(true)
        builder.setTitleMessage("捐赠我们")
        builder.setButtons(options, false, object : ActionSheetDialogBuilder.ActionSheetDialogOnClickListener {
            override fun onClick(dialog: Dialog, which: Int) {
                // Indices follow the order of options; index 3 ("取消") has no branch, so choosing it
                // does nothing here.
                when (which) {
                    0 -> saveQrCode()
                    1 -> copyToClipboard("donate@mail.example")
                    // The app is launched only when AppUtils reports that package installed;
                    // otherwise a toast asks the user to install it first.
                    2 -> if (AppUtils.isInstalled(activity, "com.eg.android.AlipayGphone")) {
                        AppUtils.runApp(activity, "com.eg.android.AlipayGphone")
                    } else {
                        CustomToast.showToast(activity, "请先安装支付宝")
                    }
                }
            }
        })
        // create() is called only here, so every later tap calls show on this same instance.
        actionSheetDialog = builder.create()
    }

    /**
     * 保存二维码
     */
    private fun saveQrCode() {
        // Without external storage the method shows a toast and writes nothing.
        if (SDCardUtils.hasSDCard()) {
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_qr_code)
            val output = ByteArrayOutputStream()
            // The bundled image is re-encoded as PNG into memory before any file is opened;
            // Bitmap.compress ignores the quality value for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            val buffer = output.toByteArray()
            val file = File(Environment.getExternalStorageDirectory().absolutePath + "/picture")
            // mkdir creates only the last path element and returns false when the directory
            // already exists, so an existing folder is kept.
            if (!file.isFile) {
                file.mkdir()
            }
            // The file name is fixed, so each save replaces the previous qr_code.png.
            val path = File(file, "qr_code.png")
            try {
                val fos = FileOutputStream(path)
                // FileOutputStream truncates an existing file, then the whole buffer is written
                // from offset 0.
                fos.write(buffer, 0, buffer.size)
                fos.flush()
                fos.close()
                //刷新相册
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(path)
                sendBroadcast(intent) // 发送广播然后媒体库会重新扫描一遍产生我们自己的相册
                CustomToast.showToast(activity, "保存成功")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                CustomToast.showToast(activity, "保存失败")
            } catch (e: IOException) {
                e.printStackTrace()
                CustomToast.showToast(activity, "保存失败")
            }
        } else {
            CustomToast.showToast(activity, "找不到sdcard")
        }
    }

    /**
     * Looked up on the first copy and reused afterwards.
     */
    private var clipboardManager: ClipboardManager? = null

    /**
     * 复制文本到剪切板
     * @param text 需要复制的文字
     */
    private fun copyToClipboard(text: String) {
        if (clipboardManager == null) {
            clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        // The label only describes the clip; the copied content is the text argument.
        val clipData = ClipData.newPlainText(" text", text)
        clipboardManager!!.primaryClip = clipData
        CustomToast.showToast(activity, "复制成功")
    }
}
