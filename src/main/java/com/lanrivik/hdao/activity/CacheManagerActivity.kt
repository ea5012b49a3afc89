/*
 * Lets the user back up and restore three lists kept in Hawk (keyword filters, history and
 * favourites) as JSON files in SDCardUtils.SQL_LITE_CACHE_IN_FOLDER. Either button opens one
 * shared confirm dialog and stores the chosen action in pendingTitle. The dialog's positive
 * callback runs exportData or importData on a new thread, then posts back to the UI thread to
 * clear the progress state and toast the result. Both workers fold every write or put into the
 * shared success flag, which is reset to null before each run. Import merges file contents into
 * the stored lists instead of replacing them.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.lanrivik.hdao.R
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.Subject.DataEntity
import com.lanrivik.library.utils.FileUtils
import com.lanrivik.library.utils.GsonUtils
import com.lanrivik.library.utils.SDCardUtils
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast

class CacheManagerActivity : AppBaseActivity(), View.OnClickListener {
    private var confirmDialog: CustomDialog? = null
    /**
     * Each list has one path, which export writes and import reads, so both methods rely on the
     * same key-to-path pairing.
     */
    private val favouritePath = SDCardUtils.SQL_LITE_CACHE_IN_FOLDER + "favourite"
    private val historyPath = SDCardUtils.SQL_LITE_CACHE_IN_FOLDER + "historyKey"
    private val filterPath = SDCardUtils.SQL_LITE_CACHE_IN_FOLDER + "filterKey"

    private val backupTips = "温馨提示： \n备份和还原数据比较耗时，请耐心等待~~ \n备份数据路径为：\n${SDCardUtils.SQL_LITE_CACHE_IN_FOLDER}\n请使用文件管理器查看\n导入数据前，请确保数据路径的数据文件完整性 \n数据包括：历史记录，个人收藏，关键字过滤 \n导入的数据会自动与应用本身的数据合并 \n请使用文件管理器查看\n没什么事情不要随便动导出路径的文件\n最后，妈妈再也不用担心我会丢收藏了>.<\n"
    /**
     * Holds the resource string of the chosen action; the worker thread compares it with the same
     * getString values to pick export or import, so it must equal one of them exactly.
     */
    private var pendingTitle = ""
    /**
     * Set by the background thread and read on the UI thread afterwards. It stays null until a
     * write or put runs, and is true only while every write or put that ran has succeeded.
     */
    private var success: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_cache_manager)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_cache_export_backup).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cache_input_backup).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cache_tips).text = backupTips
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cache_export_backup -> {
                showConfirmDialog(getString(R.string.cache_export_backup))
            }
            R.id.tv_cache_input_backup -> {
                showConfirmDialog(getString(R.string.cache_input_backup))
            }
        }
    }

    private fun showConfirmDialog(action: String) {
        // The question wraps the action text, and it is applied on every call, at creation or
        // through refreshContent, so a reused dialog shows the current action.
        val content = "是否$action？"
        // The dialog and its callback are built once; the callback runs the action last chosen.
        if (confirmDialog == null) {
            confirmDialog = CustomDialog.newConfirmInstance(activity)
            confirmDialog!!.let {
                it.setConfirmBtnText("确定")
                it.setCancelBtnText("取消")
                it.setContent(content)
                it.setIsCancelable(true)
                it.setBtnCallback(object : CustomDialog.ButtonCallback() {
                    override fun onPositive(dialog: CustomDialog) {
                        super.onPositive(dialog)
                        // Progress is switched on here and off inside the runOnUiThread block, so
                        // it stays on for the whole background run.
                        dealDialogStatus(true)
                        Thread {
                            // If pendingTitle matches neither resource string, nothing runs,
                            // success stays null and the toast reports failure.
                            when (pendingTitle) {
                                getString(R.string.cache_export_backup) -> {
                                    exportData()
                                }
                                getString(R.string.cache_input_backup) -> {
                                    importData()
                                }
                            }
                            // This block is posted only after the worker's calls return on the
                            // same thread, so success has its final value when it is read here.
                            runOnUiThread {
                                dealDialogStatus(false)
                                // Only true counts as success; both null (nothing written or put)
                                // and false give the failure suffix.
                                CustomToast.showToast(activity, "$pendingTitle${if (success == true) "成功" else "失败"}")
                            }
                        }.start()
                    }
                })
            }
        } else {
            confirmDialog!!.refreshContent(content)
        }
        confirmDialog!!.let {
            // Success is reset and pendingTitle replaced only while the dialog is hidden, so a tap
            // while it is showing keeps the earlier action.
            if (!it.isShowing) {
                success = null
                pendingTitle = action
                it.show()
            }
        }
    }

    /**
     * 导出过滤关键字、历史记录和收藏
     */
    private fun exportData() {
        // Empty lists are skipped and their files are left as they were, not cleared. If all three
        // lists are empty, success stays null and the toast reports failure.
        val currKeyFilterLists = Hawk.get("HAWK_KEY_WORD_FILTER", arrayListOf<String>())
        if (currKeyFilterLists.size > 0) {
            val currKeyFilterStr = GsonUtils.objectToJson(currKeyFilterLists)
            Logger.d("currKeyFilterLists is $currKeyFilterStr")
            // Worked example: the first write returns true while success is null, giving true. A
            // later false write sets success to false, and it then stays false because success !=
            // false is false. writeFile is evaluated first, so later writes still run after a
            // failure.
            success = FileUtils.writeFile(filterPath, currKeyFilterStr, false) && success != false
        }
        val currHistoryLists = Hawk.get("HAWK_CACHE_SECOND_FRAGMENT", arrayListOf<DataEntity>())
        if (currHistoryLists.size > 0) {
            val currHistoryJson = GsonUtils.objectToJson(currHistoryLists)
            Logger.d("currHistoryJson is $currHistoryJson")
            success = FileUtils.writeFile(historyPath, currHistoryJson, false) && success != false
        }
        val currFavouriteLists = Hawk.get("HAWK_CACHE_THIRD_FRAGMENT", arrayListOf<DataEntity>())
        if (currFavouriteLists.size > 0) {
            val currFavouriteJson = GsonUtils.objectToJson(currFavouriteLists)
            Logger.d("currFavouriteJson is $currFavouriteJson")
            success = FileUtils.writeFile(favouritePath, currFavouriteJson, false) && success != false
        }
    }

    /**
     * 导入过滤关键字、收藏和历史记录，并与现有数据合并
     */
    private fun importData() {
        val currKeyFilterLists = arrayListOf<String>()
        val currKeyFilterListsInHawk = Hawk.get("HAWK_KEY_WORD_FILTER", arrayListOf<String>())
        currKeyFilterLists.addAll(currKeyFilterListsInHawk)
        val currKeyFilterStr = FileUtils.readFileToString(filterPath)
        Logger.d("currKeyFilterStr is $currKeyFilterStr")
        // When parsing yields null, the whole filter step is skipped, Hawk is not written and
        // success is left as it was.
        val list = GsonUtils.newInstance().fromJson<List<String>>(currKeyFilterStr, object : TypeToken<List<String>>() {}.type)
        list?.let {
            for (keyword in it) {
                // Keywords are checked against the stored list, not the growing merged one. For
                // example, stored [a] and file [a, b] give [a, b].
                if (!listContains(keyword, currKeyFilterListsInHawk)) {
                    currKeyFilterLists.add(keyword)
                }
            }
            val put = Hawk.put("HAWK_KEY_WORD_FILTER", currKeyFilterLists)
            success = put && success != false
        }


        val currFavouriteStr = FileUtils.readFileToString(favouritePath)
        Logger.d("currFavouriteStr is $currFavouriteStr")
        // Favourites and history guard on the raw text being empty, while the filter step guards
        // on the parsed list being null.
        if (!TextUtils.isEmpty(currFavouriteStr)) {
            val list = GsonUtils.newInstance().fromJson<List<DataEntity>>(currFavouriteStr, object : TypeToken<List<DataEntity>>() {}.type)
            Logger.d("currFavouriteLists is ${list.size}")
            val newFavouriteList = arrayListOf<DataEntity>()
            val currFavouriteListsInHawk = Hawk.get("HAWK_CACHE_THIRD_FRAGMENT", arrayListOf<DataEntity>())
            newFavouriteList.addAll(currFavouriteListsInHawk)
            list.forEach {
                // An entry is added only when findSubject returns null for it against the list
                // already in Hawk. Stored entries keep their order and new ones are appended.
                val found = CommonConfig.findSubject(it, currFavouriteListsInHawk)
                if (found == null) {
                    newFavouriteList.add(it)
                }
            }
            // The merged list replaces the stored value under the same key.
            val put = Hawk.put("HAWK_CACHE_THIRD_FRAGMENT", newFavouriteList)
            success = put && success != false
        }


        val currHistoryStr = FileUtils.readFileToString(historyPath)
        Logger.d("currHistoryStr is $currHistoryStr")
        // History follows the same merge as favourites, under HAWK_CACHE_SECOND_FRAGMENT, and its
        // put result is combined into the same success flag.
        if (!TextUtils.isEmpty(currHistoryStr)) {
            val list = GsonUtils.newInstance().fromJson<List<DataEntity>>(currHistoryStr, object : TypeToken<List<DataEntity>>() {}.type)
            Logger.d("currHistoryLists is ${list.size}")
            val newHistoryList = arrayListOf<DataEntity>()
            val currHistoryListsInHawk = Hawk.get("HAWK_CACHE_SECOND_FRAGMENT", arrayListOf<DataEntity>())
            newHistoryList.addAll(currHistoryListsInHawk)
            list.forEach {
                val found = CommonConfig.findSubject(it, currHistoryListsInHawk)
                if (found == null) {
                    newHistoryList.add(it)
                }
            }
            val put = Hawk.put("HAWK_CACHE_SECOND_FRAGMENT", newHistoryList)
            success = put && success != false
        }
    }

    /**
     * Uses an exact equals match, so keywords that differ only in case or whitespace are kept as
     * separate entries.
     */
    private fun listContains(item: String, list: List<String>): Boolean {
        return list.contains(item)
    }
}
