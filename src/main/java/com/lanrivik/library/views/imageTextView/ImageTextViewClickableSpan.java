/*
 * A clickable span that draws its text range in one fixed color, fake bold and underlined, and on
 * tap hands the URL given at construction to the callback. With a null callback, taps do nothing.
 */
package com.lanrivik.library.views.imageTextView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ImageTextViewClickableSpan extends ClickableSpan {

    private Context context;
    private ImageTextViewSpanClick imageTextViewSpanClick;
    private String url;

    public interface ImageTextViewSpanClick{
        void urlSpanClick(String url);
    }

    public ImageTextViewClickableSpan(Context context, String url, ImageTextViewSpanClick urlSpanClick){
        this.context = context;
        this.url = url;
        this.imageTextViewSpanClick = urlSpanClick;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link color and underline first; the lines below then override the color.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#FF9999"));
        ds.setFakeBoldText(true);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        if (imageTextViewSpanClick != null){
            imageTextViewSpanClick.urlSpanClick(url);
        }
    }
}
