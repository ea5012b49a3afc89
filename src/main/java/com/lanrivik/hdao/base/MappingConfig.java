/*
 * Maps stored and fetched data onto what the UI shows: avatar resources, the saved nickname, an ad
 * page parsed with Jsoup, and the floor and time label.
 */
package com.lanrivik.hdao.base;

import android.content.Context;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.AdModel;
import com.lanrivik.hdao.model.UserImageModel;
import com.orhanobut.hawk.Hawk;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 类描述：头像、昵称、广告等数据的对应关系。
 */
public class MappingConfig {

    /**
     * 可选的头像，帖子里的 bbsbigimage 为第几个(从 1 开始)
     */
    public static final int[] imageIds = {
            R.mipmap.image1, R.mipmap.image2, R.mipmap.image3, R.mipmap.image4,
            R.mipmap.image5, R.mipmap.image6, R.mipmap.image7, R.mipmap.image8
    };

    /**
     * 保存的昵称，没有保存过时为"= ="
     */
    public static String getEditNickName() {
        // Hawk returns the null default when nothing was saved. A saved model with no nickname
        // returns that null, not the fallback.
        UserImageModel model = Hawk.get("USER_IMAGE_INFO_KEY", null);
        if (model != null) {
            return model.getNickName();
        }
        return "= =";
    }

    /**
     * 解析广告页。广告页的格式：
     * &lt;html&gt;&lt;head&gt;&lt;title&gt;广告标题&lt;/title&gt;&lt;/head&gt;&lt;body&gt;&lt;img src="广告图片地址"&gt;&lt;/body&gt;&lt;/html&gt;
     * 标题取 title，图片取第一张 img(可以没有)；没有标题时不算广告，返回 null。
     */
    public static AdModel interpretingGuangGaoData(String html) {
        Document doc = Jsoup.parse(html, AppConfig.AD_URL);
        String title = doc.title();
        // Jsoup's title() trims the text and gives an empty string when the page has no title or
        // only a blank one.
        if (title.isEmpty()) {
            return null;
        }
        AdModel adModel = new AdModel();
        adModel.setTitle(title);
        Element image = doc.select("img[src]").first();
        if (image != null) {
            adModel.setUrl(image.absUrl("src"));
        }
        return adModel;
    }

    /**
     * 回复的楼层和时间
     */
    public static String getFloorAndTime(Context context, String created_at, int floor) {
        // The floor is passed before the time, so the format string's placeholders must take them
        // in that order.
        return context.getString(R.string.post_detail_floor_time, floor, created_at);
    }
}
