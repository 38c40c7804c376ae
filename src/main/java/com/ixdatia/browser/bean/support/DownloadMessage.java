/*
 * Download progress message for one book, with text and a flag marking completion.
 */
package com.ixdatia.browser.bean.support;

public class DownloadMessage {

    public int bookId;
    public String message;
    public boolean isFinished = false;

    public DownloadMessage(int id, String msg, boolean isFinish) {
        bookId = id;
        message = msg;
        isFinished = isFinish;
    }
}
