/*
 * Renders a post that has already been parsed into an HtmlDataModel, so no HTML is parsed here.
 * initHtmlData binds the model: it copies the model's built text, image URLs and links into
 * fields, picks colors, loads up to three images, fills each reply's lastContent with link spans
 * for a ReplayAdapter in the RecyclerView, and finally sets the main text with links.
 * translateLinks matches against the links of the bound model only, and image taps read the image
 * list from the same model.
 */
package com.lanrivik.library.views.imageTextView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrivik.library.R;
import com.lanrivik.library.utils.glide.GlideUtils;
import com.lanrivik.library.views.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ImageTextViewExtend extends RelativeLayout implements View.OnClickListener{

    private Context context;
    private ImageTextListener imageTextListener;
    private TextView tvContent;
    private ImageView ivImageOne;
    private ImageView ivImageTwo;
    private ImageView ivImageThree;
    private RecyclerView recyclerView;
    private RelativeLayout rlImageTextView;
    private List<ImageView> imageViews = new ArrayList<>();

    private List<String> images = new ArrayList<>();
    private List<ImageTextViewLink> links = new ArrayList<>();
    private List<HtmlDataModel.ReplayViewModel> replayViewModels = new ArrayList<>();
    /**
     * Taken by reference from the model in initHtmlData, not built here; it stays null until then.
     */
    private SpannableStringBuilder lastContentBuilder; //最后展示在文本的内容

    //用于暂时保存的临时的数据
    private HtmlDataModel htmlDataModel;


    public ImageTextViewExtend(Context context) {
        super(context);
        init(context);
    }

    public ImageTextViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageTextViewExtend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface ImageTextListener{
        void onImageUrlClick(List<String> images, int position);
        void onLinkUrlClick(String url);
    }

    /**
     * Reads images from the bound model rather than the field, so taps do nothing before a model
     * is bound or when its list is null; otherwise each view maps to index 0, 1 or 2 if that many
     * URLs exist.
     */
    @Override
    public void onClick(View v) {
        if (htmlDataModel != null){
            List<String> images = htmlDataModel.getImages();
            if (images != null){
                if (v.getId() == R.id.iv_image_one){
                    if (imageTextListener != null && images.size() > 0){
                        imageTextListener.onImageUrlClick(images, 0);
                    }
                }else if (v.getId() == R.id.iv_image_two){
                    if (imageTextListener != null && images.size() > 1){
                        imageTextListener.onImageUrlClick(images, 1);
                    }
                }else if (v.getId() == R.id.iv_image_three){
                    if (imageTextListener != null && images.size() > 2){
                        imageTextListener.onImageUrlClick(images, 2);
                    }
                }
            }
        }
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_image_text_view, this);
        tvContent = findViewById(R.id.tv_content);
        ivImageOne = findViewById(R.id.iv_image_one);
        ivImageTwo = findViewById(R.id.iv_image_two);
        ivImageThree = findViewById(R.id.iv_image_three);

        //跟帖列表
        recyclerView = findViewById(R.id.recycler_view_content_replay);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(context, false));
        rlImageTextView = findViewById(R.id.rl_image_text_view);
        imageViews.add(ivImageOne);
        imageViews.add(ivImageTwo);
        imageViews.add(ivImageThree);
        ivImageOne.setOnClickListener(this);
        ivImageTwo.setOnClickListener(this);
        ivImageThree.setOnClickListener(this);
    }

    //初始化Html内容
    public void initHtmlData(HtmlDataModel htmlDataModel, boolean isNoPicture, boolean isGifShown, boolean isNightMode, boolean isNightTextStyle, boolean isOwner){
        // The model is stored before the null check, so a null model makes later image taps do
        // nothing while the views keep showing the previous content.
        this.htmlDataModel = htmlDataModel;
        try {
            if (this.htmlDataModel != null){
                Logger.e("initHtmlData htmlStr is " + this.htmlDataModel.getHtmlStr());
                // These fields now point at the model's own objects, and setImages and
                // translateLinks read them. The builder must be non-null, since its toString is
                // linked as the main text at the end, and spans already in it are not carried
                // over.
                lastContentBuilder = this.htmlDataModel.getLastContentBuilder();
                images = this.htmlDataModel.getImages();
                links = this.htmlDataModel.getLinks();
                // The owner gets the user background and owner-specific text colors chosen by
                // isNightMode alone; everyone else gets one of four colors from isNightTextStyle
                // and isNightMode.
                if (isOwner){
                    rlImageTextView.setBackgroundColor(getResources().getColor(R.color.color_user_background));
                    if (isNightMode){
                        tvContent.setTextColor(context.getResources().getColor(R.color.global_main_black_night_owner_background));
                    }else {
                        tvContent.setTextColor(context.getResources().getColor(R.color.global_aux_black_owner_background));
                    }
                }else {
                    rlImageTextView.setBackground(null);
                    if (isNightTextStyle){
                        if (isNightMode){
                            tvContent.setTextColor(context.getResources().getColor(R.color.global_main_black_night));
                        }else {
                            tvContent.setTextColor(context.getResources().getColor(R.color.global_aux_black_night));
                        }
                    }else {
                        if (isNightMode){
                            tvContent.setTextColor(context.getResources().getColor(R.color.global_main_black_day));
                        }else {
                            tvContent.setTextColor(context.getResources().getColor(R.color.global_aux_black_day));
                        }
                    }
                }
                //设置图片(对图片的View展现处理)
                setImages(isNoPicture, isGifShown);

                //加载内容(要单独拎出跟帖内容的展示)
                //1.显示留言内容跟帖列表recyclerView
                List<HtmlDataModel.ReplayViewModel> replayViewModels = this.htmlDataModel.getReplayViewModels();
                // Each reply's lastContent is filled before the adapter is created, so the adapter
                // gets replies that already carry link spans built from the model's links; with no
                // replies the list is hidden.
                if (replayViewModels != null && replayViewModels.size() > 0){
                    for (HtmlDataModel.ReplayViewModel tempModel : replayViewModels){
                        String currReplayContent = tempModel.replayContent;
                        tempModel.lastContent = translateLinks(currReplayContent);
                    }
                    recyclerView.setAdapter(new ReplayAdapter(context, replayViewModels, isOwner, isNightTextStyle));
                    recyclerView.setVisibility(VISIBLE);
                }else {
                    recyclerView.setVisibility(GONE);
                }

                //2.主回复内容
                tvContent.setText(translateLinks(lastContentBuilder.toString()));
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                tvContent.setHighlightColor(getResources().getColor(R.color.translate_80));
            }
        }catch (Exception e){
            CustomToast.showToastErrorMsg(context, "ImageTextView initHtmlData in " + e.toString());
        }
    }

    //替换连接
    public SpannableStringBuilder translateLinks(String originStr){
        // Public, so text outside initHtmlData can be linked, but it matches only links of the
        // bound model; before any model is bound it returns the text without spans. On any
        // exception it returns an empty builder.
        try {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(originStr);
            int tempStart = 0;
            for (ImageTextViewLink currLink : getUrlLinkInStr(originStr)){ //这里必须筛选出在串中存在的Link去做处理，不然后面的str.indexOf可能会有混乱
                String key = currLink.getText();
                String url = currLink.getUrl();
                int start;
                if (currLink.isHttpStr()){
                    start = originStr.indexOf(key);
                    while (start >= 0 && spannableString.getSpans(start, start + key.length(), ImageTextViewClickableSpan.class).length > 0) start = originStr.indexOf(key, start + 1);
                }else {
                    // Anchor links search from tempStart, so two anchors with the same text X in
                    // go X then X bind at 3..4 and then 10..11 instead of both at 3.
                    start = originStr.indexOf(key, tempStart);
                }
                // A -1 from indexOf, or an empty link text where end equals start, fails the check
                // below and sets no span.
                int end = start + key.length();
                Logger.d(key + " start is  " + start + ", end is  " + end);

                //只对找到的有效区间设置Span
                if (start >= 0 && end >= 0 && end > start) {
                    // After the span is set, tempStart becomes the larger of itself and end, so
                    // the anchor search never moves back when a plain URL span was set before an
                    // anchor.
                    spannableString.setSpan(new ImageTextViewClickableSpan(context, url, new ImageTextViewClickableSpan.ImageTextViewSpanClick() {
                        @Override
                        public void urlSpanClick(String url) {
                            if (imageTextListener != null){
                                imageTextListener.onLinkUrlClick(url);
                            }
                        }
                    }), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    //下次开始搜索的起点
                    tempStart = Math.max(tempStart, end);
                }
            }
            return spannableString;
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView translateLinks in " + e.toString());
            return new SpannableStringBuilder();
        }
    }

    //添加图片
    private void setImages(boolean isNoPicture, boolean isGifShown){
        // A null image list leaves the three image views as they were; otherwise one view is shown
        // per URL up to three and the rest are hidden.
        try {
            if (images != null){
                for (int index = 0; index < imageViews.size(); index++){
                    if (images.size() > index){
                        imageViews.get(index).setVisibility(VISIBLE);
                        //图片是否需要显示
                        if (!isNoPicture){
                            // Animated loading only when isGifShown is set and the URL contains
                            // gif; otherwise a static bitmap.
                            if (isGifShown && images.get(index).contains("gif")){ //gif时间长，数据量大 可以让用户选择要不要加载
                                Glide.with(context).load(images.get(index)).asGif().dontAnimate().thumbnail(0.5f).placeholder(R.drawable.image_selector_default_img).error(R.drawable.image_selector_default_img).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViews.get(index));
                            }else {
                                Glide.with(context).load(images.get(index)).asBitmap().dontAnimate().thumbnail(0.5f).placeholder(R.drawable.image_selector_default_img).error(R.drawable.image_selector_default_img).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViews.get(index));
                            }
                        }else {
                            // With isNoPicture the view stays visible with the no-picture icon.
                            GlideUtils.showResource(context, imageViews.get(index), R.mipmap.icon_load_no_picture, R.mipmap.icon_load_no_picture);
                        }
                    }else {
                        imageViews.get(index).setVisibility(GONE);
                    }
                }
            }
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView setImages in " + e.toString());
        }
    }

    public void setImageTextListener(ImageTextListener imageTextListener) {
        this.imageTextListener = imageTextListener;
    }

    //连接字符串如果在里面的，过滤出来的Links是在当前content中存在
    private List<ImageTextViewLink> getUrlLinkInStr(String content){
        // Keeps only links whose text occurs in content, in list order, so translateLinks never
        // searches for absent text; a null links list throws inside the try and yields an empty
        // list.
        List<ImageTextViewLink> list = new ArrayList<>();
        try {
            for (ImageTextViewLink currLink : links){
                String currLinkStr = currLink.getText();
                if (content.contains(currLinkStr)){
                    Logger.e("getUrlLinkInStr currLink is " + currLinkStr);
                    list.add(currLink);
                }
            }
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView getUrlLinkInStr in " + e.toString());
        }
        return list;
    }
}
