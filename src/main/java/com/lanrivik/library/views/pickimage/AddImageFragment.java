/*
 * Shows a grid of picked image paths followed by an add cell, and lets the user add images by
 * camera, by a multi-pick album screen, or by typing an image address that SaveGifTask saves
 * locally. The user can also review or remove images in a preview screen. Every source writes into
 * the shared mDataList, which the adapter renders and whose size onResume reports to the host
 * through Callback. compressUpload compares mDataList with the list passed in the arguments:
 * leftover entries go through CompressHelper and UploadHelper and come back via onCompress and the
 * upload callbacks, otherwise the joined paths go straight to the host. The host activity must
 * implement Callback, as onAttach casts it.
 */
package com.lanrivik.library.views.pickimage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.lanrivik.library.R;
import com.lanrivik.library.listener.CommonRequestListener;
import com.lanrivik.library.utils.AvoidFastDoubleClickUtil;
import com.lanrivik.library.utils.FormatVerificationUtils;
import com.lanrivik.library.utils.LocalDisplayUtils;
import com.lanrivik.library.utils.SDCardUtils;
import com.lanrivik.library.views.ActionSheetDialogBuilder;
import com.lanrivik.library.views.CustomDialog;
import com.lanrivik.library.views.CustomToast;
import com.lanrivik.library.views.InnerGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddImageFragment extends Fragment implements OnCompressListener, OnUploadListener {

    public static final String FRAGMENT_TAG = AddImageFragment.class.getName();
    public static final String SP_KEY_IS_FIRST_OPEN_ALBUM = "SP_KEY_IS_FIRST_OPEN_ALBUM";
    /**
     * Separator written after every path in noImageUpload, the last one included, so the list [a,
     * b] becomes "a#_#b#_#".
     */
    public static final  String IMGURL_SPITE               = "#_#";
    public static final  String EXTRA_VIEW_ID              = "EXTRA_VIEW_ID";
    public static final String EXTRA_MAX_COLUMNS = "max_columns";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_ORIGIN_IMAGES_LIST = "origin_list";
    public static final String EXTRA_LEFT_PADDING = "left_padding";
    public static final String EXTRA_DEFAULT_COVER = "default_cover";
    public static final String EXTRA_DEFAULT_IMAGE = "default_image";
    public static final String EXTRA_RIGHT_PADDING = "right_padding";
    public static final String EXTRA_IS_SHOW_HINT_STR = "is_show_hint_str";
    public static final String EXTRA_CUSTOM_HINT_STR = "custom_hint_str";
    public static final String EXTRA_ITEM_EMPTY_CLICK_MODE = "item_click_mode";
    /**
     * Only this value of EXTRA_ITEM_EMPTY_CLICK_MODE makes the add cell open the camera directly;
     * any other value shows the action sheet.
     */
    public static final int ITEM_CLICK_MODE_CAMERA = 1;

    /**
     * callback code 编码
     */
    public static final int REQUEST_CAMERA  = 1;
    public static final int REQUEST_ALBUM   = 2;
    public static final int REQUEST_DISPLAY = 3;
    public static final int REQUEST_CODE_PERMISSION = 4;
    /**
     * Upper bound for mDataList; openAlbum lets the selector add only into the remaining slots.
     */
    private int maxImageSize = 9;
    /**
     * Path the camera is told to write to; it is set before the capture starts and appended to
     * mDataList when REQUEST_CAMERA returns RESULT_OK, so it must hold until that result arrives.
     */
    private String originPath = "";
    /**
     * Refreshed from Hawk each time the album button is chosen; it stays true until the user
     * accepts the album alert.
     */
    private boolean isShowAlertAlbum = true;

    /**
     * The adapter holds this same list object, so after onViewCreated it is changed in place (add,
     * clear, addAll) rather than reassigned, keeping the grid in step.
     */
    public ArrayList<String> mDataList     = new ArrayList<>();
    //接受由外界传递过来的初始化数据
    private ArrayList<String> mOriginList = new ArrayList<>();
    /**
     * Rebuilt on each compressUpload from mDataList minus the entries matched against mOriginList;
     * this is the list CompressHelper works on.
     */
    private ArrayList<String> mUploadList = new ArrayList<>();
    private ImagePublishAdapter  mAdapter;
    /**
     * Last album result, kept so the next album open can preselect it and so those paths can be
     * removed from mDataList before the new result is added, avoiding duplicates.
     */
    private ArrayList<String> mSelectImages;
    /**
     * Size seen at the last onResume; starting at 0 makes the first resume with preloaded images
     * refresh the grid.
     */
    private int                  beforeSize = 0;

    private int viewId;
    private TextView tvHintNum;
    private String token;
    private String                   url;
    private ActionSheetDialogBuilder builder;
    private CustomDialog             loadingDialog;
    private CustomDialog directUrlDialog;
    private Activity  activity;
    private GvAddItemClickListener   gvAddItemClickListener;
    private Callback mCallback;
    /**
     * Compared only against ITEM_CLICK_MODE_CAMERA in onItemEmptyClick.
     */
    private int mEmptyClickMode = 0;
    protected com.tbruyelle.rxpermissions.RxPermissions rxPermissions;
    protected CustomDialog permissionDialog;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement callback");
        }
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gv_add_image, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int maxColumns = 4;
        float leftPadding = 15;
        float rightPadding = 15;
        String customHint = null;
        boolean isShowHint = true;
        if (getArguments() != null) {
            viewId = getArguments().getInt(EXTRA_VIEW_ID, -1);
            maxImageSize = getArguments().getInt(EXTRA_SELECT_COUNT, 9);
            mEmptyClickMode = getArguments().getInt(EXTRA_ITEM_EMPTY_CLICK_MODE, 9);
            leftPadding = getArguments().getFloat(EXTRA_LEFT_PADDING, 15);
            rightPadding = getArguments().getFloat(EXTRA_RIGHT_PADDING, 15);
            maxColumns = getArguments().getInt(EXTRA_MAX_COLUMNS, 4);
            mDataList = getArguments().getStringArrayList(EXTRA_ORIGIN_IMAGES_LIST);
            isShowHint = getArguments().getBoolean(EXTRA_IS_SHOW_HINT_STR, true);
            customHint = getArguments().getString(EXTRA_CUSTOM_HINT_STR);
        }
        if (mDataList != null) {
            // mOriginList is copied before mDataList is changed, so it records the initial images
            // that onlyUploadModifyImageList compares against.
            mOriginList.addAll(mDataList);
        } else {
            // A missing argument bundle or list key leaves mDataList null, so an empty list is
            // created for the adapter.
            mDataList = new ArrayList<>();
        }

        tvHintNum = view.findViewById(R.id.tv_max_hint);
        if (isShowHint) {
            tvHintNum.setVisibility(View.VISIBLE);
            // The default hint is formatted with maxImageSize; a custom hint is shown as given and
            // coloured blue.
            if (TextUtils.isEmpty(customHint))
                tvHintNum.setText(getString(R.string.public_pic_hint_no, maxImageSize));
            else {
                tvHintNum.setText(customHint);
                tvHintNum.setTextColor(getResources().getColor(R.color.dialog_action_sheet_blue));
            }
        } else {
            tvHintNum.setVisibility(View.GONE);
        }

        InnerGridView gv = view.findViewById(R.id.image_grid);
        mAdapter = new ImagePublishAdapter(getActivity(), mDataList, maxImageSize);
        //init screen prop
        int         screenWidthPx  = LocalDisplayUtils.screenWidthPixels;
        int         columnSpace    = LocalDisplayUtils.dp2px(10f);
        int         leftPaddingPx  = LocalDisplayUtils.dp2px(leftPadding);
        int         rightPaddingPx = LocalDisplayUtils.dp2px(rightPadding);
        int totalSpaceWidth = columnSpace * (maxColumns - 1);
        // Example: a 1080px screen at density 3 gives a 30px spacing, 45px per padding and 90px of
        // total spacing, so itemWidth = (1080 - 45 - 45 - 90) / 4 = 225.
        int itemWidth       = (screenWidthPx - leftPaddingPx - rightPaddingPx - totalSpaceWidth) / maxColumns;
        gv.setNumColumns(maxColumns);
        gv.setColumnWidth(itemWidth);
        gv.setVerticalSpacing(columnSpace);
        gv.setHorizontalSpacing(columnSpace);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid is sized to exactly the columns plus spacing (225 * 4 + 90 = 990 in that
        // example), so any remainder from the integer division falls outside it.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(itemWidth * maxColumns + totalSpaceWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        rlParams.setMargins(leftPaddingPx, 0, rightPaddingPx, 0);
        gv.setLayoutParams(rlParams);
        mAdapter.setItemSize(itemWidth);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the data size is the cell after the last image; an external
                // listener, when set, replaces the built-in add handling.
                if (position == getDataSize()) { //“添加图片”的item点击
                    if (gvAddItemClickListener != null) {
                        gvAddItemClickListener.clickEvent();
                    } else {
                        onItemEmptyClick();
                    }
                } else {
                    // The double-click guard keeps one tap from opening two preview screens.
                    if (!AvoidFastDoubleClickUtil.isFastDoubleClick()) {
                        photoDisplay(position);
                    }
                }
            }
        });

        mAdapter.notifyDataSetChanged();
        // openCamera uses this instance, so it can only run after the view is created.
        rxPermissions = new com.tbruyelle.rxpermissions.RxPermissions(getActivity());

    }



	@Override
	public void onResume() {
		super.onResume();
		if (beforeSize != getDataSize()) {
			mAdapter.notifyDataSetChanged();
			beforeSize = getDataSize();
		}
		mCallback.onImageSize(viewId, getDataSize());

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    public void onItemEmptyClick() {
        if (mEmptyClickMode != ITEM_CLICK_MODE_CAMERA)
            showAddImageDialog();
        else
            openCamera(true);
    }


    /**
     * 添加图片对话框
     */
    protected void showAddImageDialog() {
        // The action sheet is built once and reused; its listener reads fragment fields at click
        // time, so later state changes are still seen.
        if (builder == null) {
            builder = new ActionSheetDialogBuilder(getActivity());
            builder.setTitleVisibility(false);
            // Array order matches the switch cases: 0 camera, 1 album, 2 address input, and 3
            // cancel, which falls to default.
            String[] buttons = new String[]{getString(R.string.open_camera), getString(R.string.open_album), getString(R.string.input_git_url), getString(R.string.cancel)};
            builder.setButtons(buttons, false, new ActionSheetDialogBuilder.ActionSheetDialogOnClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    switch (which) {
                        case 0:
                            openCamera(true);
                            break;
                        case 1:
                            // The flag is read from storage on each click, so once the alert is
                            // accepted later clicks open the album directly.
                            isShowAlertAlbum = Hawk.get(SP_KEY_IS_FIRST_OPEN_ALBUM, true);
                            if (isShowAlertAlbum)
                                openAlbumAlert();
                            else
                                openAlbum();
                            break;
                        case 2:
                            // The address dialog is built once; reopening it reuses the same
                            // callback.
                            if (directUrlDialog == null) {
                                directUrlDialog = CustomDialog.newConfirmInstance(activity, false);
                                directUrlDialog.setTitle("请输入图片地址");
                                directUrlDialog.setConfirmBtnText("确定");
                                directUrlDialog.setCancelBtnText("取消");
                                directUrlDialog.setBtnCallback(new CustomDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(CustomDialog dialog, EditText editText) {
                                        super.onPositive(dialog, editText);
                                        String imageUrl = editText.getText().toString();
                                        // An address that fails the picture-format check only
                                        // shows a toast, and nothing is downloaded.
                                        if (!FormatVerificationUtils.matcherPicture(imageUrl)) {
                                            CustomToast.showToast(activity, "请输入正确的图片地址");
                                            return;
                                        }
                                        // SaveGifTask runs with the typed address; a non-null,
                                        // non-empty local path it returns is appended and the grid
                                        // redrawn.
                                        SaveGifTask task = new SaveGifTask(activity, new CommonRequestListener() {
                                            @Override
                                            public void getResult(Object result) {
                                                if (result != null) {
                                                    String localPath = (String) result;
                                                    if (!TextUtils.isEmpty(localPath)) {
                                                        Logger.e("SaveGifTask path is " + localPath);
                                                        mDataList.add(localPath);
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });
                                        task.execute(imageUrl);
                                    }
                                });
                            }
                            if (!directUrlDialog.isShowing()) directUrlDialog.show();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        builder.create().show();

    }

    protected void openCamera(boolean hasPermission) {
        // The camera permission is requested each time; a grant prepares a target file and starts
        // capture, and a denial shows the settings dialog.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGrant) {
                        if (isGrant) {//同意了
                            // The file name is a millisecond timestamp plus ".jpg" from
                            // getStringToday, placed in the SD-card image cache folder.
                            String   path = "/" + getStringToday();
                            File file = new File(SDCardUtils.IMAGE_CACHE_FOLDER, path);
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                            } else if (file.exists()) {
                                file.delete();
                            }
                            originPath = file.getPath();
                            Intent  intent = null;
                            Uri     uri    = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentValues contentValues = new ContentValues(1);
                                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                                uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            } else {
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                uri = Uri.fromFile(file);
                            }
                            // With EXTRA_OUTPUT the camera writes the full image to the Uri, and
                            // originPath then points at that file.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            System.gc();
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else {//拒绝了
                            // After a denial the user can reach the app settings from this dialog
                            // to grant the camera.
                            showPermissionDialog();
                        }
                    }
                });
    }

    /**
     * select from album
     */
    public void openAlbum() {
        Intent intent = new Intent(getActivity(), OpenPhotoActivity.class);
        intent.putExtra(OpenPhotoActivity.EXTRA_SHOW_CAMERA, false);
        // The remaining capacity is offered, plus the previous picks still held, which come back
        // preselected; e.g. 9 max with 4 held, 2 of them picked here before, allows 7.
        if (mSelectImages != null) mSelectImages.retainAll(mDataList);
        intent.putExtra(OpenPhotoActivity.EXTRA_SELECT_COUNT, maxImageSize - mDataList.size() + (mSelectImages == null ? 0 : mSelectImages.size()));
        intent.putExtra(OpenPhotoActivity.EXTRA_SELECT_MODE, OpenPhotoActivity.MODE_MULTI);
        // The preselection list is only sent when it has entries.
        if (mSelectImages != null && mSelectImages.size() > 0)
            intent.putExtra(OpenPhotoActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectImages);
        startActivityForResult(intent, REQUEST_ALBUM);
    }


    /**
     * 相册权限设置提示对话框
     */

    private void openAlbumAlert() {
        // Only the positive button stores the flag and opens the album; dismissing leaves the flag
        // set, so the alert appears again next time.
        CustomDialog dl = CustomDialog.newConfirmInstance(getActivity());
        dl.setIsCancelable(true);
        dl.setTitle(getString(R.string.app_name) + getString(R.string.album_alert));
        dl.setCancelBtnText(getString(R.string.not_allow));
        dl.setConfirmBtnText(getString(R.string.allow));

        dl.setBtnCallback(new CustomDialog.ButtonCallback() {
            @Override
            public void onPositive(CustomDialog dialog) {
                Hawk.put(SP_KEY_IS_FIRST_OPEN_ALBUM, false);
                openAlbum();
                super.onPositive(dialog);
            }
        });
        dl.show();

    }

    public void photoDisplay(int position) {
        // The preview gets the whole list and the tapped index; its result replaces mDataList in
        // REQUEST_DISPLAY.
        Intent displayIntent = new Intent(getActivity(), DisplayPhotoActivity.class);
        displayIntent.putExtra(DisplayPhotoActivity.EXTRA_IMAGES, mDataList);
        displayIntent.putExtra(DisplayPhotoActivity.EXTRA_CUR_POSITION, position);
        displayIntent.putExtra(DisplayPhotoActivity.EXTRA_SHOW_TITLE_DEL, DisplayPhotoActivity.SELECT_SHOW_TITLE);
        startActivityForResult(displayIntent, REQUEST_DISPLAY);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CAMERA:         // 拍照带来的回调
                super.onActivityResult(requestCode, resultCode, data);
                // Only a successful capture adds the photo path; the grid redraw comes from
                // onResume.
                if (resultCode == Activity.RESULT_OK)
                    mDataList.add(originPath);
                break;
            case REQUEST_ALBUM:                 // 相册返回的图片
                if (resultCode == Activity.RESULT_OK) {
                    // Kept so a later album open preselects the previous picks; the result holds
                    // them again when still selected, so it replaces them.
                    if (mSelectImages != null) mDataList.removeAll(mSelectImages);
                    mSelectImages = (ArrayList<String>) data.getSerializableExtra(OpenPhotoActivity.EXTRA_RESULT);
                    for (String s : mSelectImages)
                        mDataList.add(s);
                }

                break;
            case REQUEST_DISPLAY: //预览返回图片
                if (resultCode == Activity.RESULT_OK) {
                    // The preview returns the full list that remains; clear and addAll keep the
                    // adapter's list object while replacing its contents.
                    ArrayList<String> selectedDisplayList = (ArrayList<String>) data.getSerializableExtra(DisplayPhotoActivity.EXTRA_RESULT);
                    mDataList.clear();
                    mDataList.addAll(selectedDisplayList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public int getDataSize() {
        // Null-safe so the click listener and onResume can call it before mDataList is set.
        return mDataList == null ? 0 : mDataList.size();
    }


    /**
     * Builds the camera file name from the current time down to milliseconds, so successive
     * captures get distinct names.
     */
    public static String getStringToday() {
        Date          currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        String            dateString = formatter.format(currentTime);
        return dateString + ".jpg";
    }


    private boolean onlyUploadModifyImageList() {

        mUploadList.clear();
        mUploadList.addAll(mDataList);
        boolean needUploadNetImage = false;
        int i = 0;
        int j = 0;
        while (true) {
            if (i < mOriginList.size() && j < mDataList.size()) {
                if (mOriginList.get(i).equals(mDataList.get(j))) {
                    // Matched items are always the current front of data, which is also the front
                    // of mUploadList, so removing index 0 drops the right entry.
                    mUploadList.remove(0);
                    j++;
                }
                i++;
            } else {
                break;
            }
        }
        needUploadNetImage = needUploadNetImage || (mUploadList.size() != 0);
        return needUploadNetImage;
    }

    private void noImageUpload() {
        // When nothing new was added, the current paths are joined with IMGURL_SPITE and given to
        // the host as the upload result.
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < mDataList.size(); i++) {
            sb.append(mDataList.get(i)).append(IMGURL_SPITE);
        }
        mCallback.onUploadSuccessful(viewId, sb.toString());
    }

    public void compressUpload() {
        // The loading dialog is only created while the activity is alive; the success and failure
        // callbacks close it.
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = CustomDialog.newLoadingInstance(activity);
            loadingDialog.setContent(activity.getString(R.string.upload_hint));
            loadingDialog.show();
        }
        if (onlyUploadModifyImageList()) {
            CompressHelper helper = new CompressHelper(activity, mUploadList, this);
            helper.compressUpload();
        } else noImageUpload();
    }

    @Override
    public void onCompress(ArrayList<String> list) {
        // An empty compress result means no network or nothing compressed; the dialog closes and
        // the host gets the failure callback.
        if (list == null || list.size() == 0) {
            onUploadFailure();
            return;
        }

        // The upload's success and failure both return through this fragment, which closes the
        // dialog and informs the host.
        UploadHelper uploadHelper = new UploadHelper(activity, this);
        uploadHelper.uploadImage(list);
    }

    @Override
    public void onUploadImageSuccessful(Object list) {
        // Null check needed because compressUpload skips the dialog when the activity is
        // finishing.
        if (loadingDialog != null) loadingDialog.dismiss();
        mCallback.onUploadSuccessful(viewId, list);
    }

    @Override
    public void onUploadFailure() {
        if (loadingDialog != null) loadingDialog.dismiss();
        mCallback.onUploadFail(viewId);
    }


    /**
     * viewId, from EXTRA_VIEW_ID (default -1), tells the host which of several fragments a
     * callback came from.
     */
    public interface Callback {
        public void onImageSize(int viewId, int size);

        public void onUploadSuccessful(int viewId, Object result);

        public void onUploadFail(int viewId);
    }

    public void setGvAddItemClickListener(GvAddItemClickListener gvAddItemClickListener) {
        this.gvAddItemClickListener = gvAddItemClickListener;
    }

    public interface GvAddItemClickListener {
        void clickEvent();
    }

    /**
     * 权限弹框
     */
    protected void showPermissionDialog() {
        // Built once; its positive button opens this app's details page in system settings so the
        // camera permission can be granted there.
        if (permissionDialog == null) {
            permissionDialog = CustomDialog.newConfirmInstance(getActivity());
            permissionDialog.setTitle(R.string.help);
            permissionDialog.setContent(getString(R.string.string_help_text));
            permissionDialog.setConfirmBtnText(getString(R.string.settings));
            permissionDialog.setCancelBtnText(getString(R.string.quit));
            permissionDialog.setBtnCallback(new CustomDialog.ButtonCallback() {
                @Override
                public void onPositive(CustomDialog dialog) {
                    super.onPositive(dialog);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(intent);
                }
            });
        }
        if (!permissionDialog.isShowing()) permissionDialog.show();
    }


}
