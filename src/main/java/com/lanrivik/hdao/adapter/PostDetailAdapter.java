/*
 * Binds each reply of a thread to a row with avatar, author, floor and time, an HTML body and
 * action buttons, and offers static helpers that open a URL. Display flags fixed at construction
 * (no pictures, animated pictures, export, night, user background) shape every row, while convert
 * attaches click callbacks that forward to one optional listener. dealUrlClickLocalSkip first
 * parses a URL for an in-app jump; when parsing fails, the user may confirm falling back to
 * dealUrlClickDefault, which hands the URL to an outside browser.
 */
package com.lanrivik.hdao.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.base.CommonConfig;
import com.lanrivik.hdao.base.MappingConfig;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.library.utils.AppUtils;
import com.lanrivik.library.views.CustomDialog;
import com.lanrivik.library.views.CustomToast;
import com.lanrivik.library.views.imageTextView.HtmlDataModel;
import com.lanrivik.library.views.imageTextView.ImageTextViewExtend;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.util.List;

public class PostDetailAdapter extends SuperBaseAdapter<PostDetailModel.ReplyEntity.DataEntity> {
    /**
     * One listener receives row, reply and copy taps; it may stay null, in which case those taps
     * do nothing.
     */
    private OnClickListener onClickListener;
    private Activity activity;
    private boolean isExport;
    private boolean isNight;
    private boolean isUserBackground;
    private boolean isAnimationPicture;
    private boolean isNoPicture;
    /**
     * Passed to the body view on each bind, so rows bound before it is set keep the earlier value.
     */
    private ImageTextViewExtend.ImageTextListener imageTextListener;

    public PostDetailAdapter(Activity mContext, List<PostDetailModel.ReplyEntity.DataEntity> mData, boolean isNoPicture, boolean isAnimationPicture, boolean isExport, boolean isUserBackground, boolean isNight) {
        super(mContext, mData);
        this.activity = mContext;

        this.isExport = isExport;
        this.isNight = isNight;
        this.isUserBackground = isUserBackground;
        this.isNoPicture = isNoPicture;
        this.isAnimationPicture = isAnimationPicture;
    }

    @Override
    protected int getItemViewLayoutId(int position, PostDetailModel.ReplyEntity.DataEntity obj) {
        return R.layout.item_post_detail;
    }

    @Override
    protected void convert(BaseViewHolder holder, final PostDetailModel.ReplyEntity.DataEntity item, final int position) {
        if (item != null) {
            // Any exception while binding is caught below and shown as an error toast, leaving the
            // row partly bound.
            try {
                // The avatar index is one-based: a value of 3 picks imageIds[2], while 0 or a
                // negative value picks the first image; a value above the array length throws and
                // reaches the catch.
                if (item.getBbsbigimage() > 0) {
                    holder.setImageRes(R.id.iv_post_detail_head, MappingConfig.imageIds[item.getBbsbigimage() - 1]);
                } else {
                    holder.setImageRes(R.id.iv_post_detail_head, MappingConfig.imageIds[0]);
                }
                holder.setText(R.id.tv_post_detail_author, item.getUsername());
                holder.setText(R.id.tv_post_detail_data, MappingConfig.getFloorAndTime(activity, item.getCreated_at(), item.getFloor()));
                // In export mode the reply button shows no text.
                holder.setText(R.id.tv_post_detail_replay, isExport ? "" : "回复");

                holder.setText(R.id.tv_post_detail_copy, "复制");
                holder.setText(R.id.tv_post_detail_hide, activity.getString(R.string.post_detail_hide));
                holder.setText(R.id.tv_post_detail_report, "举报");
                //// subject
                holder.setVisible(R.id.tv_post_detail_subject, false);
                // An empty body hides its view; a non-empty one is shown, and its content is set
                // only when the item carries a parsed HTML model.
                if (!TextUtils.isEmpty(item.getContent())) {
                    holder.setVisible(R.id.tv_post_detail_body, true);
                    HtmlDataModel htmlDataModel = item.getHtmlDataModel();
                    if (htmlDataModel != null) {
                        holder.setImageViewExtendText(R.id.tv_post_detail_body, htmlDataModel, isNoPicture, isAnimationPicture, false, isNight, isUserBackground, imageTextListener);
                    }
                } else {
                    holder.setVisible(R.id.tv_post_detail_body, false);
                }
                holder.setOnClickListener(R.id.rl_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onItemClick(v, position, item);
                        }
                    }
                });

                // Applied only when the flag is set; otherwise the layout's own background is left
                // untouched.
                if (isUserBackground) {
                    holder.setBackgroundResource(R.id.rl_item_root, R.color.color_user_background);
                }

                holder.setOnClickListener(R.id.tv_post_detail_replay, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onReplyClick(v, position, item);
                        }
                    }
                });

                holder.setOnClickListener(R.id.tv_post_detail_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onCopyClick(v, position, item);
                        }
                    }
                });

                holder.setVisible(R.id.tv_post_detail_report, false);
                holder.setOnClickListener(R.id.tv_post_detail_report, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                        }
                    }
                });

                // The toggle keeps its state in the button's text. When the text reads the hide
                // string, the body is hidden and the text switches to the open string; any other
                // text reverses both. Because binding resets the text to the hide string, a
                // rebound row starts with the hide label.
                holder.setOnClickListener(R.id.tv_post_detail_hide, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null && v instanceof TextView) {
                            TextView textView = (TextView) (v);
                            if (textView.getText().toString().equals(activity.getString((R.string.post_detail_hide)))) {
                                textView.setText((activity.getString(R.string.post_detail_open)));
                                holder.setVisible(R.id.tv_post_detail_body, false);
                            } else {
                                textView.setText((activity.getString(R.string.post_detail_hide)));
                                holder.setVisible(R.id.tv_post_detail_body, true);
                            }

                        }
                    }
                });
            } catch (Exception e) {
                CustomToast.showToastErrorMsg(activity,"PostDetailAdapter ERROR in convert " + e.toString());
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItemClick(View view, int position, PostDetailModel.ReplyEntity.DataEntity item);

        void onCopyClick(View view, int position, PostDetailModel.ReplyEntity.DataEntity item);

        void onReplyClick(View view, int position, PostDetailModel.ReplyEntity.DataEntity item);
    }

    //////////// 监听 url click
    public void setImageTextListener(ImageTextViewExtend.ImageTextListener imageTextListener) {
        this.imageTextListener = imageTextListener;
    }

    public static void dealUrlClickLocalSkip(final Activity activity, final String url) {
        try {
            String[] segments = url.split("/");
            if (segments.length > 7) {
                String forumId = segments[5];
                String tid = segments[7];

                // A forum segment that is not an integer throws NumberFormatException, which the
                // catch turns into an error toast.
                CommonConfig.skipToPostDetail(activity, Integer.parseInt(forumId), tid);

            } else {
                // With fewer segments no in-app jump is possible, so a confirm dialog asks whether
                // to open the URL outside the app; only the positive button proceeds.
                final CustomDialog dialog = CustomDialog.newConfirmInstance(activity);
                dialog.setContent("网址解析失败了，做不了内部跳转，直接跳外部网站可以吗？");
                dialog.setConfirmBtnText("好吧");
                dialog.setCancelBtnText("卧槽");
                dialog.setBtnCallback(new CustomDialog.ButtonCallback() {
                    @Override
                    public void onPositive(CustomDialog dialog) {
                        super.onPositive(dialog);

                        dealUrlClickDefault(activity, url);
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(activity,"PostDetailAdapter ERROR in dealUrlClickLocalSkip " + e.toString());
        }
    }

    public static void dealUrlClickDefault(Activity activity, String url) {
        try {
            // When the named browser package is installed, its launch intent is resolved to an
            // activity class and the URL is sent straight to that class. If the package is absent,
            // or no class name comes back, the platform's default ACTION_VIEW handling picks the
            // app.
            if (AppUtils.isInstalled(activity, "com.UCMobile")) {
                //跳转到UC
                PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                Intent resolveIntent = packageManager.getLaunchIntentForPackage("com.UCMobile");
                ComponentName ucInfo = resolveIntent.resolveActivity(packageManager);
                String className = ucInfo.getClassName();
                if (!TextUtils.isEmpty(className)) {
                    Intent ucIntent = new Intent();
                    ucIntent.setAction(Intent.ACTION_VIEW);
                    ucIntent.setData(Uri.parse(url));
                    ucIntent.setClassName("com.UCMobile", className);
                    activity.startActivity(ucIntent);
                    return;
                }
            }
            //跳转到默认
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tagging the intent with this app's package lets a browser reuse the same window for
            // repeated links from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CustomToast.showToastErrorMsg(activity,"PostDetailAdapter ERROR in dealUrlClickDefault " + e.toString());
        }
    }
}
