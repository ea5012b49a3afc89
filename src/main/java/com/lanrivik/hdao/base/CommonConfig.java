/*
 * Static helpers shared across screens: they open other activities with one payload under the
 * extra key "PASS_DATA", scroll a RecyclerView to an item, keep lists of DataEntity in Hawk
 * storage, post events on RxBus, hash strings to MD5 hex and open a WeChat share dialog. The Hawk
 * add and remove methods each read the whole stored list, change it and write it back on a
 * background thread, locking on the class so they run one at a time. Both use findSubject for the
 * id match. The methods keep no state of their own between calls.
 */
package com.lanrivik.hdao.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.lanrivik.hdao.activity.BackGroundSetting;
import com.lanrivik.hdao.activity.PostDetailActivity;
import com.lanrivik.hdao.activity.PostExportDetailActivity;
import com.lanrivik.hdao.activity.SearchResultActivity;
import com.lanrivik.hdao.activity.SendPostActivity;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.hdao.model.SendPostModel;
import com.lanrivik.hdao.model.Subject.DataEntity;
import com.lanrivik.library.listener.CommonRequestListener;
import com.lanrivik.library.rxbus.ParamsBean;
import com.lanrivik.library.rxbus.RxBus;
import com.lanrivik.library.share.WxShareManager;
import com.lanrivik.library.utils.ActivityUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CommonConfig {

    /**
     * Builds a DataEntity holding only fid and tid, so the detail screen gets no other fields
     * filled in, then opens it through the overload below.
     */
    public static void skipToPostDetail(Activity currAct, int fid, String tid) {
        DataEntity dataEntity = new DataEntity();
        dataEntity.setFid(fid);
        dataEntity.setTid(tid);
        skipToPostDetail(currAct, dataEntity);
    }

    /**
     * Every skip method puts its payload under the same key "PASS_DATA"; the target activity must
     * read that key with the same type that was put.
     */
    public static void skipToPostDetail(Activity currAct, DataEntity dataEntity) {
        Intent intent = new Intent(currAct, PostDetailActivity.class);
        intent.putExtra("PASS_DATA", dataEntity);
        ActivityUtil.startActivityByAnim(currAct, intent);
    }

    public static void skipToSearch(Activity currAct, ArrayList<DataEntity> subjects) {
        Intent intent = new Intent(currAct, SearchResultActivity.class);
        intent.putExtra("PASS_DATA", subjects);
        ActivityUtil.startActivityByAnim(currAct, intent);
    }

    /**
     * Puts an int under the same key the list overload uses, so SearchResultActivity has to tell
     * which of the two types it received.
     */
    public static void skipToSearch(Activity currAct, int recOrFav) {
        Intent intent = new Intent(currAct, SearchResultActivity.class);
        intent.putExtra("PASS_DATA", recOrFav);
        ActivityUtil.startActivityByAnim(currAct, intent);
    }

    public static void skipToSettingBackground(Activity currAct, int curr) {
        Intent intent = new Intent(currAct, BackGroundSetting.class);
        intent.putExtra("PASS_DATA", curr);
        ActivityUtil.startActivityByAnim(currAct, intent);
    }

    /**
     * 跳转到出口查看信息
     * @param currAct
     * @param postDetailModel
     */
    public static void skipToExportPostDetail(Activity currAct, PostDetailModel postDetailModel) {
        Intent intent = new Intent(currAct, PostExportDetailActivity.class);
        intent.putExtra("PASS_DATA", postDetailModel);
        ActivityUtil.startActivityByAnim(currAct, intent);
    }

    /**
     * 跳转到出口处发贴
     * @param currAct
     * @param sendPostModel
     */
    public static void skipToSendPostDetail(Activity currAct, SendPostModel sendPostModel) {
        Intent intent = new Intent(currAct, SendPostActivity.class);
        intent.putExtra("PASS_DATA", sendPostModel);
        ActivityUtil.startActivityByAnim(currAct, intent);
    }

    /**
     * Scrolls so item n becomes visible, aligning it to the top when it is already on screen.
     * Example with items 5 to 12 visible: n = 3 or n = 20 goes to scrollToPosition, while n = 8
     * reads child 8 - 5 = 3 and scrolls by its top offset so it sits at the top edge.
     */
    public static void moveToPosition(LinearLayoutManager linearLayoutManager, RecyclerView recyclerView, int n) {
        Logger.e("MoveToPosition position is " + n);

        //得到要移动的位置的最上一个项目和最后一个项目
        // 然后从顶部滚动到可见
        try {
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            if (n <= firstItem) {
                recyclerView.scrollToPosition(n);
            } else if (n <= lastItem) {
                // getChildAt counts from the first attached child, not from the adapter start,
                // hence the subtraction; a null child or any other exception is caught and only
                // logged.
                int top = recyclerView.getChildAt(n - firstItem).getTop();
                recyclerView.scrollBy(0, top);
            } else {
                recyclerView.scrollToPosition(n);
            }
        }catch (Exception e){
            Logger.e("in MoveToPosition " + e.toString());
        }
    }

    /**
     * 添加贴子
     *
     * @param hawkKey
     * @param curr
     * @param commonRequestListener
     */
    public static void addSubjectToHawk(final String hawkKey, final DataEntity curr, final CommonRequestListener commonRequestListener) {
        // The read, change and write run on a new thread, and the listener is called on that
        // thread, not on the UI thread. Adds and removals take turns, so none is lost.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (CommonConfig.class) {
                    boolean isSuc = false;
                    Logger.e("addSubjectToHawk curr is " + curr.getId());
                    // Entities with an id of zero or less are never stored; the listener hears
                    // false without storage being read.
                    if (curr.getId() > 0) {
                        List<DataEntity> subjects = Hawk.get(hawkKey, new ArrayList<DataEntity>());
                        // An entity whose id is already in the list is not added again, and the
                        // result stays false.
                        DataEntity dataEntity = findSubject(curr, subjects);
                        if (dataEntity == null) {
                            // Inserting at index 0 keeps the list newest first.
                            subjects.add(0, curr);
                            // isSuc takes what Hawk.put returns, so the listener learns whether
                            // the write succeeded.
                            isSuc = Hawk.put(hawkKey, subjects);
                            if (commonRequestListener!=null){
                                commonRequestListener.getResult(isSuc);
                            }
                        } else {
                            if (commonRequestListener!=null){
                                commonRequestListener.getResult(isSuc);
                            }
                        }
                    }else {
                        if (commonRequestListener!=null){
                            commonRequestListener.getResult(isSuc);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 移除喜欢或者感兴趣的
     *
     * @param hawkKey
     * @param curr
     * @param commonRequestListener
     */
    public static void removeSubjectToHawk(final String hawkKey, final DataEntity curr, final CommonRequestListener commonRequestListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (CommonConfig.class) {
                    boolean isSuc = false;
                    // Hawk.get falls back to a new empty list when nothing is stored, so a removal
                    // before any add finds nothing and reports false.
                    List<DataEntity> subjects = Hawk.get(hawkKey, new ArrayList<DataEntity>());
                    // Matching is by id through findSubject, so curr need not be the same object
                    // that was stored; an id of zero or less never matches.
                    DataEntity dataEntity = findSubject(curr, subjects);
                    if (dataEntity != null) {
                        // Removes the entity taken from the list itself, which is the first entry
                        // with that id.
                        subjects.remove(dataEntity);
                        isSuc = Hawk.put(hawkKey, subjects);
                        if (commonRequestListener!=null){
                            commonRequestListener.getResult(isSuc);
                        }
                    } else {
                        if (commonRequestListener!=null){
                            commonRequestListener.getResult(isSuc);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 是否在该列表中
     *
     * @param curr
     * @param subjectsRecList
     * @return
     */
    public static DataEntity findSubject(DataEntity curr, List<DataEntity> subjectsRecList) {
        // Returns the first entry whose id equals curr's id, or null. When curr's id is zero or
        // less nothing matches, even an entry with the same id. Example: curr id 7 with stored ids
        // 3, 7 returns the second entry.
        for (DataEntity dataEntity : subjectsRecList) {
            if (curr.getId() > 0 && dataEntity.getId() == curr.getId()) {
                return dataEntity;
            }
        }
        return null;
    }

    /**
     * 是否在该列表中
     *
     * @param hotList
     * @param str
     * @return
     */
    public static boolean isStringInList(List<String> hotList, String str) {
        // A null or empty list gives false; a null str also gives false, since equals(null) is
        // false for each element.
        if (hotList != null && hotList.size() > 0) {
            for (String string : hotList) {
                if (string.equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 发送
     *
     * @param paramsBean
     */
    public static void sendRxBus(ParamsBean paramsBean) {
        RxBus.getDefault().post(paramsBean);
    }

    /**
     * Wraps the deal type in a fresh ParamsBean with no other fields set and posts it on the
     * default bus.
     */
    public static void sendRxBus(String dealType) {
        ParamsBean paramsBean = new ParamsBean();
        paramsBean.setDealType(dealType);
        sendRxBus(paramsBean);
    }

    /**
     * Returns the lowercase hex of the MD5 digest of the UTF-8 bytes of s, two characters per
     * byte, so 32 characters for the 16-byte digest. A null s throws NullPointerException.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte byteData[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(byteData.length * 2);
            for (byte aByteData : byteData) {
                // Masking with 0xFF turns the signed byte into 0 to 255; for example byte -1
                // becomes 255 and prints as "ff".
                int b = aByteData & 0xFF;
                // Integer.toHexString drops leading zeros, so values under 16 get a "0" in front:
                // byte 10 becomes "0a", not "a", keeping every byte at two characters.
                if (b < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked so callers need no try block.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * 分享
     *
     * @param mActivity
     * @param wxShare
     * @param title
     * @param description
     * @param url
     */
    public static void share(Activity mActivity, final WxShareManager wxShare, final String title, final String description, final String url) {
        // A new dialog is built on every call; the share type picked in the dialog is passed to
        // shareByWeixin along with a webpage built from title, description and url.
        Dialog shareDialog = WxShareManager.createShareDialog(mActivity, new WxShareManager.ShareDialogListener() {
            @Override
            public void shareByType(int shareType) {
                wxShare.shareByWeixin(wxShare.new ShareContentWebpage(title, description, url, -1), shareType);
            }
        });

        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

}
