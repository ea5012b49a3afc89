/*
 * Classifies one URL met in a WebView and returns true or false. A null or empty URL gives true.
 * Any URL containing "mailto:" also gives true and is handed to an external VIEW intent. So does
 * any URL naming an office or archive file extension. One fixed address opens an external viewer
 * from the hosting Activity but still returns false.
 */
package com.lanrivik.library.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import java.util.Locale;

public class WebViewUrlManager {
    private WebView mWebview;
    private String mUrl;

    public WebViewUrlManager(WebView view, String url) {
        this.mWebview = view;
        this.mUrl = url;
    }

    /**
     * The URL is fixed at construction, so each instance answers for one URL. The checks run in
     * order and the first match decides.
     */
    public boolean dealUrl(){
        if(mUrl == null || "".equals(mUrl)){
            return true;
        }
        // Matches "mailto:" anywhere in the URL, not only as the scheme, and hands the whole URL
        // to an external VIEW intent; with no app for it, nothing is opened.
        if(mUrl.contains("mailto:")){
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            Uri mailto = Uri.parse(mUrl);
            it.setData(mailto);
            try {
                mWebview.getContext().startActivity(it);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }
        MimeTypeMap.getFileExtensionFromUrl(mUrl);
        // Lower-cased with the default locale so that, for example, ".PDF" matches ".pdf".
        String urlTmp = mUrl.toLowerCase(Locale.getDefault());
        //".doc&" is not treated as a document link
        if(urlTmp.contains(".doc&")){
            return false;
        } else if (urlTmp.contains(".doc") || urlTmp.contains(".docx") ||
                urlTmp.contains(".xls") || urlTmp.contains(".xlsx") ||
                urlTmp.contains(".ppt") || urlTmp.contains(".pptx") || urlTmp.contains(".pdf") ||
                urlTmp.contains(".rar") || urlTmp.contains(".zip")
        ) {
            return true;
        }
        if(mUrl.equalsIgnoreCase("http://www.baidu.com")){
            Context context = mWebview.getContext();
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // is not set here, so the launch is only tried from an Activity.
            if(context != null && context instanceof Activity){
                Activity activity = ((Activity) context);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUrl));
                activity.startActivity(intent);
            }
        }
        return false;
    }
}
