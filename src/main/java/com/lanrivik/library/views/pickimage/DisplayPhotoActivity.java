/*
 * Shows a list of image paths from the launching intent in a swipeable pager and returns a result
 * intent when it closes. initViews reads the extras once. It picks preview mode, with a page
 * indicator and a hidden title bar, or selector mode, where a single pick ends at once and multi
 * pick collects paths in selectedImags up to maxCount. EXTRA_SHOW_TITLE_DEL set to
 * SELECT_SHOW_TITLE adds delete and crop buttons that act on curPosition, which the page listener
 * keeps current. The exits go through finishForResult, which uses selectDel and delType to choose
 * what goes under EXTRA_RESULT.
 */
package com.lanrivik.library.views.pickimage;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.lanrivik.library.R;
import com.lanrivik.library.helper.ThemeModelHelper;
import com.lanrivik.library.views.ActionSheetDialogBuilder;
import com.soundcloud.android.crop.Crop;
import com.lanrivik.library.views.imageselector.adapter.BrowserAdapter;
import com.lanrivik.library.views.imageselector.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

/**
 * 预览页
 */
public class DisplayPhotoActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, BrowserAdapter.OnPaperSelectListener {

    /**
     * Keys of the intent extras read in initViews; EXTRA_RESULT is the key of the returned extra.
     */
    public static final String EXTRA_BROWSER_TYPE =
            "browser_type";
    public static final String EXTRA_IMAGES =
            "images";
    public static final String EXTRA_SELECTED_IMAGES =
            "selected_images";
    public static final String EXTRA_CUR_POSITION =
            "current_position";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "selected_result";

    /**
     * Compared with SELECT_SHOW_TITLE to turn on the delete and crop title-bar buttons.
     */
    public static final String EXTRA_SHOW_TITLE_DEL = "show_title";

    /**
     * Read into delType: 0 deletes from the list here, 1 hides the right-hand buttons, and 2
     * returns the index to delete.
     */
    public static final String EXTRA_HIDDEN_DEL = "hidden_del";
    public static final String EXTRA_RETURN_POSITION = "return_position";

    // image preview page
    public static final int BROWSER_TYPE_PREVIEW = 1;
    // selector page
    public static final int BROWSER_TYPE_SELECTOR = 2;

    /**
     * Values for EXTRA_SELECT_MODE; only the selector browser type uses them.
     */
    public static final int SELECT_MODE_SINGLE = 3;
    public static final int SELECT_MODE_MULTI = 4;

    /**
     * Used both as a selectMode value, which hides the title bar, and as the selectDel value that
     * enables delete and crop.
     */
    public static final int SELECT_SHOW_TITLE = 5;

    private int browserType;
    private BrowserAdapter paperAdapter;
    private HackyViewPager viewpager;
    private ArrayList<String> images = null;
    /**
     * Index of the page shown; delete, crop and the indicator all act on it.
     */
    private int curPosition = 0;
    private TextView textviewIndicator;
    /**
     * Paths picked in selector mode; initViews makes it non-null in that mode before any adapter
     * callback arrives.
     */
    private ArrayList<String> selectedImags;
    private int selectMode;
    private TextView tvTitlebarLeft;

    private TextView tvTitlebarRight, tvTitlebarRightSecond;

    /**
     * Upper bound for multi-select; set only in multi mode, otherwise it stays 0.
     */
    private int maxCount;

    private LinearLayout llLeft;
    private ImageView ivTitleBarleft;
    private RelativeLayout layoutTitle;

    private int selectDel;

    /**
     * outputUri is the crop target file; it must survive recreation, so it is written to the saved
     * state.
     */
    private Uri inputUri, outputUri;

    /**
     * Created on the first delete request and reused after that.
     */
    private ActionSheetDialogBuilder builder;
    /**
     * Index confirmed for deletion when delType is not 0; stays -1 until then.
     */
    private int delPosition = -1;
    private int delType = 0;
    private boolean isReturnDelPosition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(ThemeModelHelper.getCurrTheme());
        setContentView(R.layout.activity_displayphoto);
        changeStateBarColor(R.color.tool_bar_color_day);
        initViews();
        // Restores the crop target so that onActivityResult can read it if the activity was
        // recreated while the crop screen was open.
        if (savedInstanceState != null) outputUri = savedInstanceState.getParcelable("output_uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("output_uri", outputUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 6709: crop request
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // outputUri is only assigned by the crop click in onClick, and kept in the saved state
            // when the activity is recreated while the crop screen is open.
            Logger.e("onActivityResult outputUri is " + outputUri.getPath());
            // Replaces the shown page's path with the cropped file, then returns the whole list at
            // once.
            images.set(curPosition, outputUri.getPath());
            for (String curr : images) {
                Logger.e("onActivityResult curr is " + curr);
            }
            finishForResult();

        }
    }

    /**
     * init view
     */
    private void initViews() {
        viewpager = findViewById(R.id.viewpager);
        llLeft = findViewById(R.id.ll_left);
        ivTitleBarleft = findViewById(R.id.iv_titlebar_left);
        layoutTitle = findViewById(R.id.layout_title);
        tvTitlebarLeft = findViewById(R.id.tv_titlebar_left);
        tvTitlebarRightSecond = findViewById(R.id.tv_titlebar_right_second);
        textviewIndicator = findViewById(R.id.tv_titlebar_title);
        tvTitlebarRight = findViewById(R.id.tv_titlebar_right);
        ivTitleBarleft.setVisibility(View.VISIBLE);
        tvTitlebarLeft.setText("返回");
        Intent intent = getIntent();

        browserType = intent.getIntExtra(EXTRA_BROWSER_TYPE,
                BROWSER_TYPE_PREVIEW);
        curPosition = intent.getIntExtra(EXTRA_CUR_POSITION, 0);
        selectMode = intent.getIntExtra(EXTRA_SELECT_MODE,
                SELECT_MODE_SINGLE);

        selectDel = intent.getIntExtra(EXTRA_SHOW_TITLE_DEL, 0);

        delType = intent.getIntExtra(EXTRA_HIDDEN_DEL, 0);
        isReturnDelPosition = intent.getBooleanExtra(EXTRA_RETURN_POSITION, false);

        // delType 1 hides both right-hand buttons; any other value shows crop and labels the right
        // button as delete.
        if (delType == 1) {
            tvTitlebarRightSecond.setVisibility(View.GONE);
            tvTitlebarRight.setVisibility(View.GONE);
        } else {
            tvTitlebarRightSecond.setVisibility(View.VISIBLE);
            tvTitlebarRight.setText(getApplication().getString(R.string.common_delete));
            tvTitlebarRightSecond.setText("裁剪");
        }
        // A selectMode of SELECT_SHOW_TITLE hides the title bar, but the selectDel check below can
        // show it again.
        if (selectMode == SELECT_SHOW_TITLE) {
            layoutTitle.setVisibility(View.GONE);
        }

        images = (ArrayList<String>) intent
                .getSerializableExtra(EXTRA_IMAGES);
        // With no images there is nothing to page, so the activity ends without calling setResult
        // and the caller gets RESULT_CANCELED.
        if (images == null || images.size() == 0) {
            finish();
            return;
        }
        paperAdapter = new BrowserAdapter(this, browserType);

        paperAdapter.setData(images);
        // preview mode
        if (browserType == BROWSER_TYPE_PREVIEW) {
            layoutTitle.setVisibility(View.GONE);
            if (images.size() > 1) {
                // The indicator is 1-based; curPosition 0 with 3 images shows "1/3".
                textviewIndicator.setText(String.format("%d/%d",
                        curPosition + 1, images.size()));
                textviewIndicator.setVisibility(View.VISIBLE);
            } else {
                textviewIndicator.setVisibility(View.GONE);
            }
            viewpager.setOnPageChangeListener(this);

        }
        // select mode
        else if (browserType == BROWSER_TYPE_SELECTOR) {
            layoutTitle.setVisibility(View.VISIBLE);
            textviewIndicator.setVisibility(View.GONE);
            // Re-reads the mode so that the single and multi branches decide what the adapter
            // shows.
            selectMode = intent.getIntExtra(EXTRA_SELECT_MODE,
                    SELECT_MODE_SINGLE);
            if (selectMode == SELECT_MODE_SINGLE) {
                tvTitlebarRight.setVisibility(View.GONE);
                paperAdapter.setSelectMode(SELECT_MODE_SINGLE);

            } else if (selectMode == SELECT_MODE_MULTI) {
                // maxCount defaults to 9; previously picked paths are passed on so the adapter
                // marks them.
                maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9);
                selectedImags = (ArrayList<String>) intent
                        .getSerializableExtra(EXTRA_SELECTED_IMAGES);
                paperAdapter.setMaxCount(maxCount);
                paperAdapter.setSelectedImages(selectedImags);
                paperAdapter.setSelectMode(SELECT_MODE_MULTI);
                tvTitlebarRight.setVisibility(View.VISIBLE);
                setSelectStatus();
            }
            // Guarantees a list, so that onSelected and finishForResult can work on it in single
            // mode or when no list was passed.
            if (selectedImags == null) {
                selectedImags = new ArrayList<String>();
            }
        }
        // Delete mode overrides the visibility set above and needs the page listener so that
        // curPosition follows swipes.
        if (selectDel == SELECT_SHOW_TITLE) {
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitlebarRight.setVisibility(View.VISIBLE);
            textviewIndicator.setVisibility(View.VISIBLE);
            viewpager.setOnPageChangeListener(this);
        }
        // Keeps two pages on each side of the current one loaded.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(paperAdapter);
        paperAdapter.setOnselectListener(this);
        paperAdapter.notifyDataSetChanged();
        // Jumping to the start page only works after the adapter is attached.
        viewpager.setCurrentItem(curPosition, true);

        tvTitlebarRight.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        tvTitlebarRightSecond.setOnClickListener(this);
    }

    /**
     * get the Image which is selected
     */
    @Override
    public void onSelected(String uri) {
        // Pick callbacks only matter in selector mode.
        if (browserType != BROWSER_TYPE_SELECTOR)
            return;
        if (selectMode == SELECT_MODE_SINGLE) {
            if (!selectedImags.contains(uri)) {
                selectedImags.add(uri);
            }
            finishForResult();
        } else if (selectMode == SELECT_MODE_MULTI) {
            // At the limit nothing is added, even a path not yet picked; with maxCount 9 and 9
            // picked, a toast is shown instead.
            if (selectedImags.size() >= maxCount) {
                Toast.makeText(this, R.string.msg_amount_limit,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!selectedImags.contains(uri)) {
                selectedImags.add(uri);
            }
            // The adapter is given the list again so that it redraws the marks, and the done
            // button count is refreshed.
            paperAdapter.setSelectedImages(selectedImags);
            setSelectStatus();
        }

    }

    /**
     * get the image which is unselected
     */
    @Override
    public void onUnselected(String uri) {
        if (browserType != BROWSER_TYPE_SELECTOR)
            return;
        // Unpicking only applies to multi mode; in single mode the first pick has already finished
        // the activity.
        if (selectMode == SELECT_MODE_MULTI) {
            if (selectedImags.contains(uri)) {
                selectedImags.remove(uri);
                paperAdapter.setSelectedImages(selectedImags);
                setSelectStatus();
            }
        }
    }


    @Override
    public void onClicked() {
        // A tap on a page closes the viewer with the current result.
        finishForResult();
    }

    @Override
    public void onLongClicked(int position) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_titlebar_right) {
            // In delete mode the right button asks to confirm a delete; otherwise it acts as the
            // done button.
            if (selectDel == SELECT_SHOW_TITLE) {
                showAddImageDialog();
            } else
                finishForResult();
        } else if (v.getId() == R.id.tv_titlebar_right_second) {
            if (selectDel == SELECT_SHOW_TITLE) {
                // The crop works on the page shown and writes a square PNG next to the source
                // file, named with the current time so that earlier results are not overwritten.
                String curr = images.get(curPosition);
                File file = new File(curr);
                inputUri = Uri.fromFile(file);
                outputUri = Uri.fromFile(new File(file.getParent(), System.currentTimeMillis() + "cropped.png"));
                Logger.e("onClick inputUri is " + inputUri.toString());
                Logger.e("onClick outputUri is " + outputUri.toString());
                Crop.of(inputUri, outputUri).asSquare().start(this);
            }
        } else if (v.getId() == R.id.ll_left) {
            finishForResult();
        }
    }

    /**
     * set select status
     */
    private void setSelectStatus() {
        // The done label shows the count against the limit, for example "完成(2/9)", and is disabled
        // while nothing is picked.
        if (selectedImags != null && selectedImags.size() > 0) {
            tvTitlebarRight.setText(String.format("完成(%d/%d)",
                    selectedImags.size(), maxCount));
            tvTitlebarRight.setEnabled(true);
        } else {
            tvTitlebarRight.setText("完成");
            tvTitlebarRight.setEnabled(false);
        }
    }

    /**
     * finish result
     */
    private void finishForResult() {
        Intent intent = new Intent();
        // delType 0 returns the possibly edited or cropped path list; 2 returns the index to
        // delete; 1 returns -1. Outside delete mode the picked paths are returned.
        if (selectDel == SELECT_SHOW_TITLE) {
            if (delType == 0) {
                intent.putExtra(EXTRA_RESULT, images);
            } else if (delType == 2) {
                intent.putExtra(EXTRA_RESULT, delPosition);
            } else if (delType == 1) {
                intent.putExtra(EXTRA_RESULT, -1);
            }

        } else
            intent.putExtra(EXTRA_RESULT, selectedImags);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps curPosition in step with swipes so that delete and crop act on the visible image.
        curPosition = position;
        textviewIndicator.setText(String.format("%d/%d", curPosition + 1,
                images.size()));
    }

    private void showAddImageDialog() {
        // The listener is built only once, so it reads curPosition and delType when clicked, not
        // when it was created.
        if (builder == null) {

            builder = new ActionSheetDialogBuilder(this);
            builder.setTitleMessage("确定删除这张照片吗");
            builder.setTitleVisibility(true);
            String[] values = new String[]{"确定删除这张照片吗", "删除", "取消"};
            builder.setButtons(values,
                    new ActionSheetDialogBuilder.ActionSheetDialogOnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int itemOrder) {
                            // Only itemOrder 1 acts; any other order does nothing.
                            switch (itemOrder) {
                                case 1:
                                    if (delType == 0) {
                                        // Deletes locally and keeps a valid position. With 3
                                        // images at index 2, removal leaves 2, curPosition equals
                                        // the size, so it moves to 1 and the indicator shows
                                        // "2/2".
                                        images.remove(curPosition);
                                        // Removing the first page keeps index 0; if that was the
                                        // last image, the now empty list is returned at once.
                                        if (curPosition == 0) {
                                            if (images.size() == 0) {
                                                finishForResult();
                                            }

                                        } else {
                                            if (curPosition == images.size())
                                                curPosition = curPosition - 1;
                                        }
                                        textviewIndicator.setText(String.format("%d/%d", curPosition + 1, images.size()));
                                        paperAdapter.notifyDataSetChanged();
                                        viewpager.setCurrentItem(curPosition, true);
                                    } else {
                                        // For a non-zero delType the list is left unchanged and
                                        // the caller is told which index to remove.
                                        delPosition = curPosition;
                                        finishForResult();
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }
                    });

        }
        builder.create().show();
    }

    /**
     * 修改状态栏颜色，支持5.0以上版本
     *
     * @param colorId
     */
    private void changeStateBarColor(int colorId) {
        // Window.setStatusBarColor exists only from API 21, so older versions keep the default
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set and the activity finished before the default back handling runs, so
        // the caller always gets a result.
        finishForResult();
        super.onBackPressed();
    }
}
