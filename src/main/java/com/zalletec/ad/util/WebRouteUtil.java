/*
 * Decides where a link tapped in a web page goes. An http(s) link whose path ends in .apk goes to
 * the APK downloader, and any other http(s) link is left for the page to load. A link with another
 * scheme opens in an app that can view it, if one exists.
 */
package com.zalletec.ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalletec.ad.download2.DownloadProcessor2;

public class WebRouteUtil {

    /**
     * apk 地址交给下载，非 http(s) 链接交给能打开它的应用；处理了返回 true，否则由网页自己加载
     */
    public static boolean route(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path != null && path.toLowerCase().endsWith(".apk")) {
                DownloadProcessor2.downloadApk(context, url, null);
                return true;
            }
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
