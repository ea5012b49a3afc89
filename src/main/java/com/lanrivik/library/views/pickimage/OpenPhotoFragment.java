/*
 * Shows the device's images in a three-column grid, newest first, with an optional first cell that
 * launches the camera, and reports picks to a host that implements Callback. onCreateView reads
 * the launch arguments, builds the grid and starts loadImages, which queries MediaStore on a
 * worker thread and swaps the results into images on the main thread. A click on the camera cell
 * goes through the permission check, the capture intent and onActivityResult. A click on an image
 * goes to onImageClick: single mode reports it at once, and multi mode toggles it in resultList up
 * to maxCount. The adapter reads images, resultList, mode and showCamera directly, so each later
 * change to the lists is followed by notifyDataSetChanged.
 */
package com.lanrivik.library.views.pickimage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrivik.library.R;
import com.lanrivik.library.utils.SDCardUtils;
import com.lanrivik.library.views.CustomToast;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择网格：设备上的图片（MediaStore，按时间倒序），可选第一格拍照。
 * 单选时点图片即回调onSingleImageSelected；多选时每次勾选变化回调onImagesRefresh；拍照完成回调onCameraShot。
 */
public class OpenPhotoFragment extends Fragment {

    /**
     * Request codes that tell the capture result in onActivityResult apart from the permission
     * answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_CAMERA_PERMISSION = 101;

    /**
     * Set only when the host activity implements Callback; while it is null, image clicks are
     * ignored and capture results are not reported.
     */
    private Callback callback;
    /**
     * Upper bound on resultList size in multi mode; defaults to 9 when the argument is absent.
     */
    private int maxCount;
    private int mode;
    private boolean showCamera;
    /**
     * Paths currently selected, seeded from the default_result argument; the adapter reads it to
     * draw check marks.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * Image paths in query order; grid position p maps to images.get(p - 1) when the camera cell
     * is shown, else to images.get(p).
     */
    private ArrayList<String> images = new ArrayList<>();
    private ImageGridAdapter adapter;
    /**
     * File the camera was told to write to; kept until the result arrives and saved in
     * onSaveInstanceState.
     */
    private String cameraPath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callback leaves callback null rather than failing here.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to the defaults below: 9 images, multi mode, camera cell
        // shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        maxCount = args.getInt(OpenPhotoActivity.EXTRA_SELECT_COUNT, 9);
        mode = args.getInt(OpenPhotoActivity.EXTRA_SELECT_MODE, OpenPhotoActivity.MODE_MULTI);
        showCamera = args.getBoolean(OpenPhotoActivity.EXTRA_SHOW_CAMERA, true);
        // Preselected paths, so a reopened picker shows earlier choices checked; null adds
        // nothing.
        ArrayList<String> defaults = (ArrayList<String>) args.getSerializable("default_result");
        if (defaults != null) {
            resultList.addAll(defaults);
        }

        // 2dp gap between cells, e.g. 4px at density 2.0; the cast truncates, so 2 × 1.5 gives 3.
        int space = (int) (2 * getResources().getDisplayMetrics().density);
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setBackgroundColor(Color.BLACK);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCameraWithPermission();
                } else {
                    // Shifts past the camera cell: with the camera shown, position 3 is
                    // images.get(2).
                    onImageClick(images.get(showCamera ? position - 1 : position));
                }
            }
        });
        // The grid starts with only the camera cell, or with no cells, and fills when the query
        // finishes.
        loadImages();
        return gridView;
    }

    /**
     * 在后台线程查询设备图片，完成后回到主线程刷新
     */
    private void loadImages() {
        // The worker uses the application context, so the query itself does not depend on the
        // activity staying alive.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> found = queryImages(context);
                Activity activity = getActivity();
                // The fragment may have been detached during the query; its results are then
                // dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // images is changed only here, on the main thread, where the adapter also
                        // reads it.
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the paths of images with a size above 0, newest DATE_ADDED first, keeping only files
     * that still exist; the list is empty when the cursor is null or the query throws
     * SecurityException.
     */
    private static ArrayList<String> queryImages(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.SIZE + ">0", null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor ends the loop at once and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows can name files that are gone; the existence check keeps them out of the
                // grid.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (SecurityException e) {
            // 没有读取存储的权限时显示空列表
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private void onImageClick(String path) {
        if (callback == null) {
            return;
        }
        // Single mode reports the click and leaves resultList and the grid untouched.
        if (mode == OpenPhotoActivity.MODE_SINGLE) {
            callback.onSingleImageSelected(path);
            return;
        }
        // Clicking a selected image unselects it even when the list is full, so the limit never
        // blocks a deselection.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() >= maxCount) {
            CustomToast.showToast(getActivity(), getString(R.string.msg_amount_limit));
            return;
        } else {
            resultList.add(path);
        }
        // Redraws the check marks, then hands the host resultList itself rather than a copy.
        adapter.notifyDataSetChanged();
        callback.onImagesRefresh(resultList);
    }

    private void openCameraWithPermission() {
        // Camera permission is checked at runtime; when it is missing, the answer to the request
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                CustomToast.showToast(getActivity(), "没有相机权限");
            }
        }
    }

    /**
     * 拍照写入图片缓存目录，方式同AddImageFragment.openCamera
     */
    private void openCamera() {
        // The file is named by AddImageFragment.getStringToday() and placed in the image cache
        // folder; mkdirs makes sure that folder exists before the camera app writes.
        File file = new File(SDCardUtils.IMAGE_CACHE_FOLDER, AddImageFragment.getStringToday());
        file.getParentFile().mkdirs();
        // Recorded before launching so onActivityResult knows which file to report or clean up.
        cameraPath = file.getPath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, and results that arrive with no recorded target path.
        if (requestCode != REQUEST_CAMERA || cameraPath == null) {
            return;
        }
        File file = new File(cameraPath);
        // A successful shot reports the path; otherwise an empty file left by the camera is
        // deleted, while a non-empty one is kept.
        if (resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCameraShot(cameraPath);
            }
        } else if (file.exists() && file.length() == 0) {
            file.delete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity can be recreated while the camera app runs; onActivityCreated reads this
        // key back into cameraPath.
        outState.putString("camera_path", cameraPath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("camera_path");
        }
    }

    /**
     * Adapter over images with an optional leading camera cell; getItem returns null for that
     * cell, which is how getView tells it apart from an image.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 20 images with the camera shown give 21 cells.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (showCamera) {
                return position == 0 ? null : images.get(position - 1);
            }
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when it is one of this grid's cells, otherwise builds a new one.
            SquareLayout cell = convertView instanceof SquareLayout ? (SquareLayout) convertView : new SquareLayout(parent.getContext());
            String path = (String) getItem(position);
            if (path == null) {
                // A reused view may still have an image load pending; clearing it keeps that image
                // from landing in the camera cell.
                Glide.clear(cell.image);
                cell.image.setImageDrawable(null);
                cell.image.setBackgroundColor(Color.DKGRAY);
                cell.label.setText("拍照");
                cell.label.setVisibility(View.VISIBLE);
                return cell;
            }
            // Undoes the camera cell's gray background when a view that held the camera cell is
            // reused for an image.
            cell.image.setBackgroundColor(Color.TRANSPARENT);
            Glide.with(OpenPhotoFragment.this).load(new File(path)).centerCrop().into(cell.image);
            boolean selected = resultList.contains(path);
            cell.label.setText(selected ? "✓" : "");
            // The check mark shows only in multi mode and only for selected paths.
            cell.label.setVisibility(mode == OpenPhotoActivity.MODE_MULTI && selected ? View.VISIBLE : View.GONE);
            return cell;
        }
    }

    /**
     * 正方形的格子：图片加上角标文字（拍照/已选中）
     */
    private static class SquareLayout extends FrameLayout {

        final ImageView image;
        final TextView label;

        SquareLayout(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setTextSize(16);
            label.setShadowLayer(2, 0, 0, Color.BLACK);
            label.setPadding(8, 4, 8, 4);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes every cell as tall as it is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /**
     * Implemented by the host activity, which onAttach picks up.
     */
    public interface Callback {
        void onSingleImageSelected(String path);

        void onCameraShot(String imageFile);

        void onImagesRefresh(ArrayList<String> selectedImages);
    }
}
