package com.lanrivik.library.utils;

import java.util.regex.Pattern;

/**
 * 类描述：格式校验
 */
public class FormatVerificationUtils {

    /**
     * Requires http or https, no whitespace anywhere and a final image extension in any letter
     * case; a query string after the extension fails to match.
     */
    private static final Pattern PICTURE_URL = Pattern.compile(
            "^https?://\\S+\\.(jpg|jpeg|png|gif|bmp|webp)$", Pattern.CASE_INSENSITIVE);

    /**
     * 是否为图片地址：http(s)开头，以图片后缀结尾
     */
    public static boolean matcherPicture(String url) {
        return url != null && PICTURE_URL.matcher(url.trim()).matches();
    }
}
