/*
 * Turns an HTML post string into a text-and-image layout: image URLs fill up to three image views,
 * the remaining text goes into a TextView with tappable link spans, and segments marked as replies
 * become ReplayView children of a LinearLayout. initHtmlData drives it: it resets the shared
 * fields, lets analysis fill images, links and tempSpannableBuilder, loads the images, then splits
 * the text and links each part through translateLinks. Line breaks travel as the ASChangeLine
 * marker, become ASChangeLineExtend and end up as newlines. Image and link taps are reported to
 * the ImageTextListener.
 */
package com.lanrivik.library.views.imageTextView;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImageTextView extends RelativeLayout implements View.OnClickListener{

    private Context context;
    private TextView tvContent;
    private ImageView ivImageOne;
    private ImageView ivImageTwo;
    private ImageView ivImageThree;
    private ImageTextListener imageTextListener;
    /**
     * Filled by analysis and cleared on each initHtmlData; links is the only list translateLinks
     * matches against.
     */
    private List<String> images = new ArrayList<>();
    private List<ImageTextViewLink> links = new ArrayList<>();
    private RelativeLayout rlImageTextView;
    private LinearLayout llContentReplay;
    private String currContent;
    private List<ImageView> imageViews = new ArrayList<>();
    private SpannableStringBuilder lastContentBuilder = new SpannableStringBuilder(); //最后展示在文本的内容
    /**
     * Holds the whole text with every line followed by ASChangeLineExtend, before it is split into
     * main text and replies.
     */
    private SpannableStringBuilder tempSpannableBuilder = new SpannableStringBuilder();  //临时相加的内容

    public ImageTextView(Context context) {
        super(context);
        init(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each image view maps to a fixed index in images; a tap does nothing without a listener or
     * when that index has no URL.
     */
    @Override
    public void onClick(View v) {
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

    /**
     * Inflates the layout and lists the three image views in display order for setImages; failures
     * are shown as a toast, not thrown.
     */
    private void init(Context context){
        try {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.item_image_text_view, this);
            tvContent = findViewById(R.id.tv_content);
            ivImageOne = findViewById(R.id.iv_image_one);
            ivImageTwo = findViewById(R.id.iv_image_two);
            ivImageThree = findViewById(R.id.iv_image_three);
            rlImageTextView = findViewById(R.id.rl_image_text_view);
            llContentReplay = findViewById(R.id.ll_content_replay);
            imageViews.add(ivImageOne);
            imageViews.add(ivImageTwo);
            imageViews.add(ivImageThree);
            ivImageOne.setOnClickListener(this);
            ivImageTwo.setOnClickListener(this);
            ivImageThree.setOnClickListener(this);
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView ERROR in " + e.toString());
        }
    }

    //初始化Html内容
    public void initHtmlData(String htmlStr, boolean isNoPicture, boolean isGifShown, boolean isNightMode, boolean isNightTextStyle, boolean isOwner){
        // Order matters: shared state is reset, analysis fills images, links and
        // tempSpannableBuilder, setImages reads images, and only then is the text split and
        // linked. Clearing first keeps a second call from adding to the previous post. A null
        // htmlStr or any other exception ends in an error toast.
        try {
            Logger.e("initHtmlData htmlStr is " + htmlStr);
            if (isOwner){
                rlImageTextView.setBackgroundColor(getResources().getColor(R.color.color_user_background));
            }else {
                rlImageTextView.setBackground(null);
            }
            lastContentBuilder.clear();
            tempSpannableBuilder.clear();
            images.clear();
            links.clear();
            llContentReplay.removeAllViews();
            // Jsoup's text() drops tags, so turning <br> into a plain-text marker first lets the
            // breaks survive parsing; only the exact text <br> is replaced.
            currContent = htmlStr.replaceAll("<br>", "ASChangeLine"); //先把HTML中含有的换行标签<br>做个标签标识（比如换行）
            analysis(); //先对Content内容匹配过滤及替换

            //设置图片(对图片的View展现处理)
            setImages(isNoPicture, isGifShown);

            //设置内容文字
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
            // Runs after the style block, so for the owner it replaces that choice and only
            // isNightMode decides the color.
            if (isOwner){ //用户自己可以更换背景色，颜色一直用跟夜间模式颜色一致就够了
                if (isNightMode){
                    tvContent.setTextColor(context.getResources().getColor(R.color.global_main_black_night));
                }else {
                    tvContent.setTextColor(context.getResources().getColor(R.color.global_aux_black_night));
                }
            }

            //处理回复内容
            String contentString = tempSpannableBuilder.toString();
            // Example: Body留言☆☆☆Hi№tip留言☆☆☆ASChangeLineExtend splits into Body, Hi№tip and
            // ASChangeLineExtend; Body and the trailing marker (as a newline) go to the main text,
            // and Hi becomes a reply whose tips are №tip留言☆☆☆.
            if (contentString.contains("留言☆☆☆")){
                String[] replayContents = contentString.split("留言☆☆☆");
                for (int i = 0; i < replayContents.length; i++){
                    String replayStr = replayContents[i];
                    if (replayStr.contains("№")){  //跟帖内容
                        String[] everyReplayContents = replayStr.split("№");
                        // Only the first two №-separated segments are used, and a piece with
                        // nothing before № is skipped.
                        if (everyReplayContents.length > 1 && !TextUtils.isEmpty(everyReplayContents[0])){
                            String tempLastContentStr = everyReplayContents[0];  //单条跟帖内容
                            String tempReplayTips = "№" + everyReplayContents[1] + "留言☆☆☆";
                            String lastContentStr = tempLastContentStr.replaceAll("ASChangeLineExtend", "\n");
                            String lastReplayTips = tempReplayTips.replaceAll("ASChangeLineExtend", "\n");
                            // Reply content is linked against the same links list as the main
                            // text.
                            llContentReplay.addView(new ReplayView(context, isNightTextStyle, isOwner, lastReplayTips, translateLinks(lastContentStr))); //创建跟帖View
                        }
                    }else { //不含跟帖标识的内容加入主内容
                        String lastContentStr = replayStr.replaceAll("ASChangeLineExtend", "\n");
                        lastContentBuilder.append(lastContentStr);
                    }
                }
            }else {
                String lastContentStr = contentString.replaceAll("ASChangeLineExtend", "\n");
                lastContentBuilder.append(lastContentStr);
            }

            tvContent.setText(translateLinks(lastContentBuilder.toString()));
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links
            // draw but do not respond.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setHighlightColor(getResources().getColor(R.color.translate_30));
        }catch (Exception e){
            CustomToast.showToastErrorMsg(context, "ImageTextView initHtmlData in " + e.toString());
        }
    }

    //替换连接
    private SpannableStringBuilder translateLinks(String originStr){
        // Wraps each matching link's text in an ImageTextViewClickableSpan whose tap calls
        // onLinkUrlClick with the link's URL. Anchor links search from tempStart: in go X then X
        // with two anchors X, the first binds at 3..4 and the second at 10..11. Any exception
        // yields an empty builder, so nothing is shown.
        try {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(originStr);
            int tempStart = 0;
            // tempStart only moves forward, so two anchors with the same text bind to their first
            // and second occurrences in list order.
            for (ImageTextViewLink currLink : getUrlLinkInStr(originStr)){ //这里必须筛选出在串中存在的Link去做处理，不然后面的str.indexOf可能会有混乱
                String key = currLink.getText();
                String url = currLink.getUrl();
                int start;
                // URLs found in the plain text bind to their first copy that has no span yet, so a
                // URL that appears twice gets a span on each copy.
                if (currLink.isHttpStr()){  //这个过滤进来的http本地字符串，就用普通匹配
                    start = originStr.indexOf(key);
                    while (start >= 0 && spannableString.getSpans(start, start + key.length(), ImageTextViewClickableSpan.class).length > 0) start = originStr.indexOf(key, start + 1);
                }else {
                    start = originStr.indexOf(key, tempStart);
                }
                int end = start + key.length();
                Logger.d(key + " start is  " + start + ", end is  " + end);

                // A -1 from indexOf, or an empty link text where end equals start, sets no span.
                if (start >= 0 && end >= 0 && end > start) { //只对找到的有效区间设置Span
                    spannableString.setSpan(new ImageTextViewClickableSpan(context, url, new ImageTextViewClickableSpan.ImageTextViewSpanClick() {
                        @Override
                        public void urlSpanClick(String url) {
                            if (imageTextListener != null){
                                imageTextListener.onLinkUrlClick(url);
                            }
                        }
                    }), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // max keeps tempStart from moving back when a plain URL span lies before an
                    // earlier anchor match.
                    tempStart = Math.max(tempStart, end); //下次从这个点开始继续搜索
                }
            }
            return spannableString;
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView translateLinks in " + e.toString());
            return new SpannableStringBuilder();
        }
    }

    //解析和过滤出图片地址
    private void analysis(){
        // Collects img URLs and a links, reduces currContent to plain text and rebuilds it in
        // tempSpannableBuilder with a line marker after each segment. Anchors enter links before
        // plain-text URLs, and translateLinks handles them in that order.
        try {
            Document doc = Jsoup.parse(currContent);
            Elements elements = doc.select("[src]");
            Elements anchors = doc.select("a[href]");

            for (Element element : elements) {
                if (element.tagName().equals("img")) {
                    String src = element.attr("abs:src");
                    if (TextUtils.isEmpty(src)) { //获取不到绝对路径时，取原始src
                        src = element.attr("src");
                        if (!TextUtils.isEmpty(src) && !src.contains("http")){ //若src不为空，并且不包含"http"字符串 获取不到协议名
                            src = "http:" + src;
                            images.add(src);
                        }
                    } else {
                        images.add(src);
                    }
                }
            }
            for (Element element : anchors){
                if (element.tagName().equals("a")){
                    String text = element.text().toString();
                    // The link's text is the anchor's visible text; translateLinks later places
                    // the span by searching for exactly that text.
                    String url = element.attr("abs:href").toString();
                    links.add(new ImageTextViewLink(text, url));
                }
            }

            currContent = doc.text().toString();
            removeAllHtml();
            // Runs while the ASChangeLine markers are still in currContent, so a marker also ends
            // a URL found in the text.
            getLocalHtmlUrl(); //匹配本地字符串中的链接并添加到List中

            // Example: a<br>b arrives as aASChangeLineb, splits into a and b, and is rebuilt as
            // aASChangeLineExtendbASChangeLineExtend, shown later as a, newline, b, newline. split
            // drops trailing empty pieces, so text ending in <br> gets one marker, not two.
            String[] contents = currContent.split("ASChangeLine"); //换行标签以内的内容相加后，再跟下一段内容相加
            for (int i = 0; i < contents.length; i++){
                SpannableStringBuilder tempBuilder = new SpannableStringBuilder();
                String str = contents[i];
                tempBuilder.append(str);
                tempSpannableBuilder.append(tempBuilder);
                tempSpannableBuilder.append("ASChangeLineExtend"); //用这个标志作为换行的标识符
            }
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView analysis in " + e.toString());
        }
    }

    //去除一些HTML标签，纯粹只是显示文字
    private void removeAllHtml(){
        currContent = currContent.replaceAll("&lt;", "");
        currContent = currContent.replaceAll("&gt;", "");
        currContent = currContent.replaceAll("<br/>", "");
        currContent = currContent.replaceAll("<br>", "");
    }

    //过滤出本地文本中的URL的连接
    private void getLocalHtmlUrl(){
        try {
            if (currContent.contains("http")){
                String[] httpArray = currContent.split("http");
                for (String httpTemp : httpArray){
                    String[] urlParts = httpTemp.replaceAll("，", "ASChangeLine").replaceAll("。", "ASChangeLine")
                            .replaceAll("！", "ASChangeLine").replaceAll("？", "ASChangeLine").split("ASChangeLine");
                    // Pieces whose cut part lacks ://, such as the text before the first http, are
                    // skipped.
                    if (urlParts.length > 0 && !TextUtils.isEmpty(urlParts[0]) && urlParts[0].contains("://")){
                        String currHttpStr = "http" + urlParts[0];
                        Logger.e("getLocalHtmlUrl is " + currHttpStr);
                        links.add(new ImageTextViewLink(currHttpStr, currHttpStr, true)); //isHttpStr 设置为 true
                    }
                }
            }
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView getLocalHtmlUrl in " + e.toString());
        }
    }

    //添加图片
    private void setImages(boolean isNoPicture, boolean isGifShown){
        // One view is shown per URL for up to three URLs and the rest are hidden; URLs past the
        // third are not shown but still reach the click listener.
        try {
            for (int index = 0; index < imageViews.size(); index++){
                if (images.size() > index){
                    imageViews.get(index).setVisibility(VISIBLE);
                    //图片是否需要显示
                    if (!isNoPicture){
                        // URLs containing gif load animated only when isGifShown is set; all
                        // others load as a static bitmap.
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
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView setImages in " + e.toString());
        }
    }

    public void setImageTextListener(ImageTextListener imageTextListener) {
        this.imageTextListener = imageTextListener;
    }

    //连接字符串如果在里面的，添加到list中，为了筛选出来的Links是在当前content中存在，后面走向判断也是但当前content
    private List<ImageTextViewLink> getUrlLinkInStr(String content){
        // Returns the links whose text occurs in content, in their order in links, so
        // translateLinks only searches for text that exists. A link with empty text always passes.
        List<ImageTextViewLink> list = new ArrayList<>();
        try {
            for (ImageTextViewLink currLink : links){
                String currLinkStr = currLink.getText();
                if (content.contains(currLinkStr)){
                    Logger.e("getUrlLinkInStr currLink is " + currLink.getText());
                    list.add(currLink);
                }
            }
        } catch (Exception e) {
            CustomToast.showToastErrorMsg(context, "ImageTextView getUrlLinkInStr in " + e.toString());
        }
        return list;
    }

    public interface ImageTextListener{
        void onImageUrlClick(List<String> images, int position);
        void onLinkUrlClick(String url);
    }
}
