/*
 * Hosts OpenPhotoFragment as an image picker and returns the chosen paths to the caller under
 * EXTRA_RESULT with RESULT_OK. onCreate reads the count limit, mode and camera flag from the
 * launching intent, seeds resultList with any preselected paths and passes all of them to the
 * fragment in a bundle. The fragment reports back through the Callback methods: onImagesRefresh
 * swaps in its current selection and updates the counter, while a single pick or camera shot
 * appends one path and finishes at once. In multi mode the finish button returns the selection
 * only when it is non-empty.
 */
package com.lanrivik.library.views.pickimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivik.library.R;
import com.lanrivik.library.base.BaseActivity;
import com.lanrivik.library.helper.ThemeModelHelper;

import java.util.ArrayList;

/**
 * 图片选择器
 */
public class OpenPhotoActivity extends BaseActivity implements OpenPhotoFragment.Callback {

    /**
     * 最大图片选择次数，int类型
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * 图片选择模式，int类型
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /**
     * 是否显示相机，boolean类型
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * 默认选择的数据集
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /**
     * 单选
     */
    public static final int MODE_SINGLE = 0;
    /**
     * 多选
     */
    public static final int MODE_MULTI = 1;
    /**
     * 返回结果的key,List<String>类型
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Selection used by every return path; onImagesRefresh replaces it with the fragment's list,
     * so each finish returns whatever was last reported plus any path appended by a single pick or
     * camera shot.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private TextView mSubmitButton;
    private TextView tvSelectNum;
    private TextView tvTitlebarLeft, tvTitlebarTitle, tvTitlebarRight;
    private ImageView ivTitlebarLeft;
    private LinearLayout llLeft;
    private RelativeLayout rlBottom;
    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(ThemeModelHelper.getCurrTheme());

        setContentView(R.layout.activity_openphoto);

        initViews();
        if (savedInstanceState == null) {
            initData();
        }
        final Intent intent = getIntent();
        mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        final int mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        if (mode == MODE_SINGLE) {
            // Single mode hides the bottom bar that holds the finish button and counter; a
            // selection there ends through onSingleImageSelected instead.
            rlBottom.setVisibility(View.GONE);
        }
        boolean showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mMaxCount);
        bundle.putInt(EXTRA_SELECT_MODE, mode);
        bundle.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
        // resultList starts with EXTRA_DEFAULT_SELECTED_LIST, so the fragment starts with those
        // preselected.
        ArrayList<String> defaults = (ArrayList<String>) intent.getSerializableExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) resultList.addAll(defaults);
        // The fragment receives the selection under the literal key "default_result", not under
        // EXTRA_DEFAULT_SELECTED_LIST.
        bundle.putSerializable("default_result", resultList);

        // The fragment is added on a fresh start only; after recreation the fragment manager has
        // already restored it into image_grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.image_grid,
                            Fragment.instantiate(this,
                                    OpenPhotoFragment.class.getName(),
                                    bundle))
                    .commit();
        }
        mSubmitButton = findViewById(R.id.btn_finish);
        tvSelectNum = findViewById(R.id.tv_selectNum);
        mSubmitButton.setText("完成");
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing, so the activity stays open.
                if (resultList != null && resultList.size() > 0) {
                    // 返回已选择的图片数据
                    Intent data = new Intent();
                    data.putExtra(EXTRA_RESULT, resultList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    protected void initViews() {
        tvTitlebarLeft = findViewById(R.id.tv_titlebar_left);
        tvTitlebarTitle = findViewById(R.id.tv_titlebar_title);
        rlBottom = findViewById(R.id.rl_bottom);
        tvTitlebarRight = findViewById(R.id.tv_titlebar_right);
        ivTitlebarLeft = findViewById(R.id.iv_titlebar_left);
        llLeft = findViewById(R.id.ll_left);
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing from the left title area sets no result, so the caller sees
                // RESULT_CANCELED.
                finish();
            }
        });
        tvTitlebarRight.setVisibility(View.VISIBLE);
        tvTitlebarLeft.setVisibility(View.VISIBLE);
        tvTitlebarTitle.setVisibility(View.VISIBLE);

        ivTitlebarLeft.setVisibility(View.VISIBLE);
        tvTitlebarLeft.setText("相册");
    }

    protected void initData() {
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();

        // The path is appended to whatever resultList holds, so preselected defaults stay in the
        // result; e.g. defaults [a] followed by picking b returns [a, b].
        resultList.add(path);
        data.putExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCameraShot(String imageFile) {
        Intent data = new Intent();

        // The camera file is added to the current selection and returned right away, with no check
        // against mMaxCount.
        resultList.add(imageFile);
        data.putExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImagesRefresh(ArrayList<String> selectedImages) {
        // A null list is ignored, which keeps the previous selection and counter text.
        if (selectedImages == null) {
            return;
        } else {
            resultList = selectedImages;
            // The counter shows only the number, e.g. a three-item selection sets the text to "3".
            tvSelectNum.setText(String.format("%d", resultList.size()));
        }

    }
}
