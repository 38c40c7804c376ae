/*
 * Serializable download task for one book and address; the start, cancel and finish flags all
 * begin false.
 */
package com.ixdatia.browser.bean.support;

import java.io.Serializable;

public class DownloadQueue implements Serializable {

    public int bookId;
    public String url;
    public boolean isStartDownload = false;
    public boolean isCancel = false;
    public boolean isFinish = false;

    /**
     * Leaves bookId at 0 and url null until they are assigned.
     */
    public DownloadQueue() {
    }

    public DownloadQueue(int bookId, String url) {
        this.bookId = bookId;
        this.url = url;
    }

}
