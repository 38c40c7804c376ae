/*
 * Looks up one DownloadManager row by id and reads its status column.
 */
package com.zalletec.ad.download;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadStatusChecker {

    /**
     * 下载任务当前的 DownloadManager.STATUS_*；查不到该任务时返回 -1
     */
    public static int checkStatus(DownloadManager downloadManager, long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            // An unknown id gives an empty cursor, so moveToFirst fails and -1 is returned. The
            // finally block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            cursor.close();
        }
    }
}
