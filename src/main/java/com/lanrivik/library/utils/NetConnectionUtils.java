/*
 * Checks connectivity by asking ConnectivityManager for the active network; a missing service or
 * no active network both count as offline.
 */
package com.lanrivik.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类描述：网络状态
 */
public class NetConnectionUtils {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The network must be connected, not merely connecting.
        return info != null && info.isConnected();
    }
}
