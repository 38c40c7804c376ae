/*
 * Builds the path of the ad image cache folder; it does not create the folder.
 */
package com.zalletec.ad.util;

import android.os.Environment;

import com.zalletec.ad.Zalletec;

import java.io.File;

public class FileUtils {

    /**
     * 图片缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录
     */
    public static File getDiskCacheDir() {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = Zalletec.application.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage reports mounted, so this check
        // covers both cases.
        if (cacheDir == null) {
            cacheDir = Zalletec.application.getCacheDir();
        }
        return new File(cacheDir, "zalletec");
    }
}
